/*
 * Shows the users enrolled in one activity, with the creator's profile in a header, and loads the
 * list page by page from the enrollList endpoint. onCreate reads the activity id and the owner
 * flag from the launching intent and builds the row adapter over the shared users list.
 * onCreateView binds the views and requests the first page. userDoInUI handles both the list
 * response and the pass response, telling them apart by async tag. When the flag is "true",
 * pending rows get a pass button that posts to enrollPass and stores the row in mPosition, so the
 * response can mark that user as passed.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.OldCircularImage;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：报名用户列表
 */
public class ActMemberFragment extends BaseListFragment implements XListView.IXListViewListener
{
    // /////////////////////////////异步任务ID
    private static final int ASYNC_TAG_GET_JOIN_MEMBER_LIST = 1;
    /**
     * Tags passed to loadData and compared in userDoInUI to tell the two request kinds apart.
     */
    private static final int ASYNC_TAG_MAKE_MEMBER_PASS = 2;
    /**
     * Intent extra key; its value is compared against the exact string "true".
     */
    public static final String STATUE_TAG_IS_MY_ACT = "IS_MY_ACT";

    private TitleBarViewControllerNew titleBarViewController;

    @ViewInject(R.id.topbar)
    private View topbar;

    @ViewInject(android.R.id.list)
    private XListView listView;

    @ViewInject(R.id.act_member_header)
    private OldCircularImage act_member_header;

    @ViewInject(R.id.act_member_creatname)
    private TextView creatName;

    @ViewInject(R.id.act_member_creatage)
    private TextView creatAge;

    @ViewInject(R.id.act_member_creatdest)
    private TextView creatdest;

    private UserModel creatUser;
    /**
     * Replaced by each list response; onLoadMore reads the next page number from it.
     */
    private PageModel page = new PageModel();
    /**
     * Holds every loaded page in order and is never cleared, so each list response appends to it.
     */
    private List<UserModel> users = new ArrayList<UserModel>();
    private BaseAdapter adapterMember;

    private BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
    /**
     * Only the exact string "true" turns on the pass-button branch in getView; a missing extra
     * leaves it null.
     */
    private String isMyAct = ""; // 当前活动是否为该用户的活动
    private String id; // 所选择的活动的ID
    /**
     * A value of -1 means no pass click yet; userDoInUI updates a row only when this is zero or
     * more.
     */
    private int mPosition = -1; // 所选择的报名用户列表项位置
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 接收值
        isMyAct = getActivity().getIntent().getStringExtra(STATUE_TAG_IS_MY_ACT);
        id = getActivity().getIntent().getStringExtra("id");
        
        adapterMember = new BaseAdapter() {
            @Override
            public View getView(final int position, View convertView, ViewGroup arg2)
            {
                // Each row view is inflated once and keeps its holder in the view tag, so recycled
                // views skip the inflation and injection.
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.act_member_item, null);
                    ViewHolder viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                // The adapter position indexes users directly.
                final UserModel user = users.get(position);
                viewHolder.tv_nickname.setText(user.getNickname());
                // An age of 25, for example, shows as "25 | ", followed by the sex icon drawn on
                // the right.
                viewHolder.tv_age.setText(user.getAge() + " | ");
                Drawable drawable = null;
                if ("1".equals(user.getSex())) // 性别0-男;1-女;
                {
                    drawable = getResources().getDrawable(R.drawable.sex_girl);
                }
                else
                {
                    drawable = getResources().getDrawable(R.drawable.sex_boy);
                }
                // setCompoundDrawables draws only drawables that have bounds, so the bounds are
                // set to the drawable's natural size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.tv_age.setCompoundDrawables(null, null, drawable, null);

                // A null or empty signature falls back to a placeholder text.
                if (user.getSignature() != null && !"".equals(user.getSignature()))
                {
                    viewHolder.tv_dest.setText(user.getSignature());
                }
                else
                {
                    viewHolder.tv_dest.setText("暂无个性签名。");
                }
                if ("true".equals(isMyAct)) // 判断是否为当前用户创建的活动
                {
                    viewHolder.btn_pass.setVisibility(View.VISIBLE);
                    // Status "0" gets an enabled pass button; status "1" gets a disabled "passed"
                    // button.
                    if("0".equals(user.getEnrollStatus()))
                    {
                        viewHolder.btn_pass.setEnabled(true);
                        viewHolder.btn_pass.setBackgroundResource(R.color.topbar_bg);
                        viewHolder.btn_pass.setText("通过");
                        
                        viewHolder.btn_pass.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // Records which row was submitted so userDoInUI can update that
                                // user. Only one position is kept, so a later click replaces it.
                                mPosition = position;
                                RequestParams paramsPass = new RequestParams();
                                paramsPass.addBodyParameter("id", id);
                                paramsPass.addBodyParameter("userId", user.getUserId());
                                loadData(ASYNC_TAG_MAKE_MEMBER_PASS, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/act/enrollPass", paramsPass, true, true);
                                
                                // The button is disabled and greyed at once, so the same row
                                // cannot be submitted again while the request runs.
                                v.setEnabled(false);
                                v.setBackgroundResource(R.color.act_btn_gray);
                                ((TextView) v).setText("提交中…");
                            }
                        });
                    }
                    else if("1".equals(user.getEnrollStatus()))
                    {
                        viewHolder.btn_pass.setEnabled(false);
                        viewHolder.btn_pass.setBackgroundResource(R.color.act_btn_gray);
                        viewHolder.btn_pass.setText("已通过");
                    }
                }
                
                
                // 先由BitmapUtils加载图片
                bitmapUtils.display(viewHolder.iv_img, user.getImgUrl(), new BitmapLoadCallBack<View>() {
                    @Override
                    public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from)
                    {
                        ((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable)
                    {
                        ((ImageView) container).setImageResource(R.drawable.default_img);
                    }
                });
                return convertView;
            }

            @Override
            public long getItemId(int arg0)
            {
                // Row ids and items are not used; onListItemClick reads users directly.
                return 0;
            }

            @Override
            public Object getItem(int arg0)
            {
                return null;
            }

            @Override
            public int getCount()
            {
                // A null list counts as zero rows.
                return users == null ? 0 : users.size();
            }

            class ViewHolder
            {
                @ViewInject(R.id.iv_img)
                private ImageView iv_img;
                @ViewInject(R.id.tv_title)
                private TextView tv_nickname;
                @ViewInject(R.id.tv_age)
                private TextView tv_age;
                @ViewInject(R.id.tv_dest)
                private TextView tv_dest;
                @ViewInject(R.id.btn_pass)
                private Button btn_pass;
                private View view;

                /**
                 * ViewUtils.inject binds the annotated fields to the matching child views of the
                 * row.
                 */
                public ViewHolder(View view)
                {
                    this.view = view;
                    ViewUtils.inject(this, view);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.act_member_list, null);
        // Binds topbar, list and the header views, which initTitleBar and the list setup below use
        // right away.
        ViewUtils.inject(this, view);

        initTitleBar();
        // Both pull actions start off; userDoInUI turns on load-more only when a response reports
        // another page.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapterMember);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        // The first request sends only the activity id and no page parameter.
        loadData(ASYNC_TAG_GET_JOIN_MEMBER_LIST, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/act/enrollList", params, true, true);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // 点击查看个人信息
        Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), PersonDetailFragment.class);
        // Subtracts one from the list position to index users, treating position 0 as the list's
        // header row.
        intent.putExtra("friendId", users.get(position - 1).getUserId());
        startActivity(intent);
    }

    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo)
    {
        if (async_tag == ASYNC_TAG_GET_JOIN_MEMBER_LIST)
        {
            if (commonHandleHttpError(httpTask, commonRespInfo))
            {
                // The response data is a page object; its list field is itself JSON and is parsed
                // again into users.
                page = JSON.parseObject(commonRespInfo.data, PageModel.class);
                creatUser = page.getUser();
                List<UserModel> list1 = JSON.parseArray(page.getList(), UserModel.class);
                // The new page is appended, so the rows from earlier pages stay.
                users.addAll(list1);
                // The creator header is filled only from the first page's response.
                if (page.getCurrentPage() == 1)
                {
                    creatName.setText(creatUser.getNickname());
                    creatAge.setText(creatUser.getAge() + " | ");
                    Drawable drawable = null;
                    if ("1".equals(creatUser.getSex()))// 性别0-男,1-女
                    {
                        drawable = getResources().getDrawable(R.drawable.sex_girl);
                    } else
                    {
                        drawable = getResources().getDrawable(R.drawable.sex_boy);
                    }
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    creatAge.setCompoundDrawables(null, null, drawable, null);

                    // The header's third line shows the creator's distance field.
                    // TextUtils.isEmpty covers both null and empty, which show the placeholder.
                    if (TextUtils.isEmpty(creatUser.getDistance()))
                    {
                        creatdest.setText("暂无签名");
                    } else
                    {
                        creatdest.setText(creatUser.getDistance());
                    }

                    bitmapUtils.display(act_member_header, creatUser.getImgUrl(), new BitmapLoadCallBack<View>() {

                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from)
                        {
                            ((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable)
                        {
                            ((ImageView) container).setImageResource(R.drawable.default_img);
                        }
                    });
                }
                adapterMember.notifyDataSetChanged();
                // Load-more stays enabled only while the server reports a next page, so the last
                // page turns it off.
                if (page.hasNextPage())
                {
                    listView.setPullLoadEnable(true);
                } else
                {
                    listView.setPullLoadEnable(false);
                }
            }
        }
        else if(async_tag == ASYNC_TAG_MAKE_MEMBER_PASS)
        {
            // The row is marked passed only when the server accepted the request.
            if(commonHandleHttpError(httpTask, commonRespInfo) && mPosition >= 0)
            {
                // Shows the server's response message.
                showToast(commonRespInfo.respMsg);
                // Changing the status to "1" makes getView redraw this row with the disabled
                // "passed" button.
                users.get(mPosition).setEnrollStatus("1");
            }
            // Resetting the adapter and notifying redraws every row whether or not the request
            // succeeded. After a failure the clicked row's status is still "0", so its button
            // returns from "submitting" to an enabled "pass".
            listView.setAdapter(adapterMember);
            adapterMember.notifyDataSetChanged();
        }
    }

    /**
     * Sets up the top bar with a back button that finishes the host activity, and a fixed title.
     */
    public void initTitleBar()
    {
        titleBarViewController = new TitleBarViewControllerNew(topbar);
        titleBarViewController.view.setVisibility(View.VISIBLE);
        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        titleBarViewController.title.setText("报名用户");
        titleBarViewController.title.setVisibility(View.VISIBLE);
    }

    /**
     * Left empty; pull-to-refresh is switched off in onCreateView.
     */
    @Override
    public void onRefresh()
    {
    }

    @Override
    public void onLoadMore()
    {
        // Requests the page after the last one received. For example, if the last response named 2
        // as its next page, page "2" is sent, and userDoInUI appends the result to users.
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("page", page.getNextPage() + "");
        loadData(ASYNC_TAG_GET_JOIN_MEMBER_LIST, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/act/enrollList", params, false, true);
    }
}
