/*
 * Shows one circle's detail screen with a scrolling header and a paged list of circle messages
 * below it. onCreateView reads the circle, its id and a membership flag from the arguments, builds
 * the header and asks for the group info. When that info arrives in userDoInUI, mCircle is
 * replaced and fillCircleData fills the header. While isLoadMsg is still true, onLoadMore then
 * asks for the first page of messages. Each request passes one of the tag constants to loadData,
 * and userDoInUI branches on that tag. Joining, praising, posting a message and coming back from
 * the member list lead to new info or message loads.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.CircleMsgAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.CircleMsgModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.MyRecommendActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.HorizontalListView;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.NsTextView;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子详情
 *
 */
public class CircleDetailFragment extends BaseFragment implements
        View.OnClickListener, XListView.IXListViewListener {
    /**
     * Tags for the network requests; userDoInUI tells the responses apart by these values, so each
     * must differ from the others.
     */
    private static final int ASYNC_NUM_GET_CIRCLE_MSG = 10000;
    private static final int ASYNC_NUM_GROUP_INFO = 10001;// 圈子信息

    private static final int ASYNC_NUM_GROUP_APPLY_TO_GROUP = 10003;// 申请加入圈子
    private static final int ASYNC_NUM_CIRCLE_PRAISE = 10004;// 圈子点赞

    /**
     * Used as the request code when opening the leave-message screen; onActivityResult refreshes
     * the messages when that screen returns RESULT_OK.
     */
    private static final int ASYNC_SEND_OK = 10005;// 发送成功

    /**
     * Request code for the member list screen; a RESULT_OK return reloads the group info.
     */
    private static final int ASYNC_MEMBER_OK = 10006;// 成员列表返回

    // 页面初始化参数
    public static final String TAG_ARG_CIRCLE_ID = "TAG_ARG_CIRCLE_ID";

    // 点击返回时设置的结果码
    public static final int TAG_PRESS_BACK_RESULT = 10007;

    /**
     * Sent as "id" for the group info and as "groupId" for the message list, praise and album
     * requests.
     */
    private String circleId;
    @ViewInject(android.R.id.list)
    private XListView xListView;
    @ViewInject(R.id.btn_leaveMsg)
    private Button btn_leaveMsg;// 留言

    private ImageView iv_circle_head;// 圈子头像
    private TextView tv_circle_name;// 圈子名称
    private TextView tv_user_show_name;// 用户名称
    private TextView tv_fans_num;// 乐粉人数
    private TextView tv_store_name;// 店铺名称
    private LinearLayout ll_recommend_num;//点击推荐数量的布局
    private TextView tv_recommend_num;// 推荐数量
    private ImageView iv_no_msg;// 没有留言图片
    private TextView tv_recommend;// 推荐
    private TextView tv_circle_album;// 圈子相册
    private NsTextView tv_group_desc;// 圈子描述
    private TextView tv_group_area;// 圈子地址
    private HorizontalListView circle_member;// 圈子成员

    private ScrollView sc_screen;

    private BitmapUtils bitmapUtils;

    /**
     * Last message page parsed from the server; it stays null until the first page arrives, so
     * onLoadMore asks for page 1 until then.
     */
    private PageModel pageModule;


    private CircleMsgAdapter circleMsgAdapter;

    /**
     * Starts as an empty model, is replaced by the argument in onCreateView and again by each
     * parsed info response; the header, the member adapter and several click handlers all read it.
     */
    private CircleModel mCircle = new CircleModel();

    /**
     * The same list object is handed to circleMsgAdapter, so it is cleared and appended in place
     * and notifyDataSetChanged makes the changes visible.
     */
    private List<CircleMsgModel> circleMsgList = new ArrayList<CircleMsgModel>();// 圈子

    /**
     * Set just before each message request: true from onRefresh makes the next page replace the
     * list, false from onLoadMore makes it append.
     */
    private boolean isClear = false;// 是否清空

    /**
     * Stays true for the first info load only; the reloads after a join or a member-list return
     * set it false, so those refresh the header without asking for another message page.
     */
    private boolean isLoadMsg = true;//是否从网络加载消息

    /**
     * Number of messages that were in the list before the last appended page; used as the scroll
     * position after an update.
     */
    int temp = 0;

    /**
     * Only the exact string "1" hides the join button; null or any other value shows it.
     */
    private String isMyJoin;//为"1"时不展示申请加入
    @ViewInject(R.id.title_bar)
    private View title_barView;
    TitleBarViewControllerNew titleBarViewController;

    /**
     * The current activity is added to it just before the member list is opened.
     */
    private ExitApplication exitApplication = ExitApplication.getInstance();

    /**
     * 圈子成员adapter
     */
    private BaseAdapter memAdapter = new BaseAdapter() {

        // Inflates a new row on every call and ignores convertView; the avatar is loaded
        // asynchronously and then gets rounded corners, or the default image if loading fails.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.old_member_item, null);
            ImageView ivUserAvatar = (ImageView) view.findViewById(R.id.iv_user_avatar);

            // The image address is the member's image URL passed through CustomUtils.get1b1Img;
            // the callback, not this call, sets what the ImageView finally shows.
            bitmapUtils.display(ivUserAvatar,
                    CustomUtils.get1b1Img(((UserModel) mCircle.getMember().get(position))
                            .getImgUrl()), new BitmapLoadCallBack<View>() {

                        @Override
                        public void onLoadCompleted(View container, String uri,
                                                    Bitmap bitmap,
                                                    BitmapDisplayConfig config,
                                                    BitmapLoadFrom from) {
                            ((ImageView) container).setImageBitmap(PhotoUtil
                                    .toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
                        }

                        @Override
                        public void onLoadFailed(View container, String uri,
                                                 Drawable drawable) {
                            ((ImageView) container)
                                    .setImageResource(R.drawable.default_img);
                        }

                    });
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mCircle.getMember().get(position);
        }

        @Override
        public int getCount() {
            // Reads the current mCircle each time, so after a new info response replaces mCircle
            // the row count follows the new member list.
            return mCircle.getMember().size();
        }
    };

    /**
     * TouchListener 使按钮点击变得透明
     */
    private View.OnTouchListener touch = new View.OnTouchListener() {
        // Returns false so the click listener on the same view still receives the click; CANCEL
        // restores full opacity when the press is dropped, for example when the finger slides out.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //如果按下
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha((float) 0.4);
                //手指抬起
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha((float) 1);
                //如果手指移出按钮的范围
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha((float) 1);
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below run in order because later steps need earlier ones: injection fills
        // xListView, btn_leaveMsg and title_barView, and isMyJoin must be read before initTitleBar
        // checks it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.circle_detail_new, null);
        ViewUtils.inject(this, view);

        //初始化传值之前的传参
        Bundle bundle = getArguments();
        // getArguments must be non-null here; the circle passed in is shown until the info
        // response replaces it.
        mCircle = (CircleModel) bundle.getSerializable("currentCircle");
        circleId = bundle.getString(TAG_ARG_CIRCLE_ID);
        isMyJoin = bundle.getString("isMyJoin");

        // Pull-to-refresh stays off, and load-more is switched on only when a received page
        // reports hasNextPage.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);

        initTitleBar();

        // Must be set before any member row or fillCircleData loads an image.
        bitmapUtils = MiMiApplication.getGlobalBitmapUtils();

        // The response is handled later in userDoInUI, which writes into the header fields
        // assigned further down.
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", circleId);
        loadData(ASYNC_NUM_GROUP_INFO, HttpRequest.HttpMethod.GET,
                "http://api.circles.example/mobile/group/groupInfo", params, false,
                true);// 圈子信息

        // The header is inflated on its own and added as a list header, so the circle info scrolls
        // together with the messages.
        View headView = inflater.inflate(R.layout.new_circle_detail_fragment, null);

        //隐藏头部布局里的标题栏
        View view_title_bar_ref = headView.findViewById(R.id.view_title_bar_ref);
        // The header layout has its own title bar placeholder; it is hidden because the injected
        // title_barView already serves as the title bar.
        view_title_bar_ref.setVisibility(View.GONE);


        sc_screen = (ScrollView) headView.findViewById(R.id.sc_screen);

        iv_circle_head = (ImageView) headView.findViewById(R.id.iv_circle_head);
        tv_circle_name = (TextView) headView.findViewById(R.id.tv_circle_name);
        tv_user_show_name = (TextView) headView.findViewById(R.id.tv_user_show_name);
        tv_fans_num = (TextView) headView.findViewById(R.id.tv_fans_num);
        tv_recommend_num = (TextView) headView.findViewById(R.id.tv_recommend_num);
        ll_recommend_num = (LinearLayout) headView.findViewById(R.id.ll_recommend_num);
        tv_store_name = (TextView) headView.findViewById(R.id.tv_store_name);
        tv_group_area = (TextView) headView.findViewById(R.id.tv_group_area);
        tv_group_desc = (NsTextView) headView.findViewById(R.id.tv_group_desc);
        circle_member = (HorizontalListView) headView.findViewById(R.id.circle_member);
        iv_no_msg = (ImageView) headView.findViewById(R.id.iv_no_msg);
        tv_recommend = (TextView) headView.findViewById(R.id.tv_recommend);
        tv_circle_album = (TextView) headView.findViewById(R.id.tv_circle_album);

        // Has to come after the header lookups and the injection, since it registers listeners on
        // those views.
        initListener();

        // The header is added before setAdapter, then this fragment receives the list's refresh
        // and load-more callbacks.
        xListView.addHeaderView(headView);
        xListView.setXListViewListener(this);

        //设置留言列表适配器
        circleMsgAdapter = new CircleMsgAdapter(getActivity(), circleMsgList);
        xListView.setAdapter(circleMsgAdapter);
        return view;
    }

    @Override
    public void onRefresh() {
        // Page 1 is asked for again and isClear makes the response replace the list;
        // onActivityResult calls this after a message is posted.
        isClear = true;
        RequestParams params = new RequestParams();
        // groupId is sent only when circleId is not the empty string.
        if (!"".equals(circleId)) {
            params.addBodyParameter("groupId",
                    circleId);
        }
        params.addBodyParameter("page", "1");
        loadData(ASYNC_NUM_GET_CIRCLE_MSG, HttpRequest.HttpMethod.POST,
                "http://api.circles.example/mobile/group/groupMsgList", params, false,
                true);
    }

    @Override
    public void onLoadMore() {
        // Appends to the list. The first call, triggered by the info response, asks for page 1;
        // later calls ask for pageModule.getNextPage().
        isClear = false;
        RequestParams params = new RequestParams();
        if (!"".equals(circleId)) {
            params.addBodyParameter("groupId",
                    circleId);
        }
        params.addBodyParameter("page", pageModule == null ? "1"
                : "" + pageModule.getNextPage());// 如果page==null，page=1 否则获取下一页page
        loadData(ASYNC_NUM_GET_CIRCLE_MSG, HttpRequest.HttpMethod.POST,
                "http://api.circles.example/mobile/group/groupMsgList", params, true,
                true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When the user is not logged in, the login screen opens with request code 0, which
            // onActivityResult passes to super. When logged in, the message editor opens, but only
            // if circleId is not empty.
            case R.id.btn_leaveMsg:
                if (!MiMiApplication.getInstance().isLogin()) {
                    Intent intent = FragmentContainerActivity
                            .getFragmentContainerActivityIntent(
                                    getActivity(),
                                    LoginFragment.class);
                    // 判断从哪个页面跳转到登录页面
                    intent.putExtra("fromLoginTag", "CircleDetailFragment");
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = FragmentContainerActivity
                            .getFragmentContainerActivityIntent(
                                    getActivity(),
                                    ActLeaveMsgFragment.class);
                    intent.putExtra("kind", "circle");// 圈子留言
                    if (!"".equals(circleId)) {
                        intent.putExtra("id", circleId);
                        // 进入到发表留言的界面
                        startActivityForResult(intent, ASYNC_SEND_OK);// 等待跳转界面返回的值
                    }
                }
                break;
            // Opens the store detail for the store id held by mCircle.
            case R.id.tv_store_name:// 点击进入店铺详情页面
                Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), StoreDetailFragmentNew.class);
                intent.putExtra("id", mCircle.getStoreId());
                startActivity(intent);
                break;
            // When logged in, the layout is made unclickable until the praise response handler
            // enables it again, so only one praise toggle can be pending at a time.
            case R.id.ll_recommend_num:// 点击圈子详情推荐数量
                RequestParams circleparams = new RequestParams();
                if (!"".equals(circleId)) {
                    circleparams.addBodyParameter("groupId", circleId);
                }
                if (!MiMiApplication.getInstance().isLogin()) {
                    Intent intentlog = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
                    // 判断从哪个页面跳转到登录页面
                    intentlog.putExtra("fromLoginTag", "CircleDetailFragment");
                    startActivityForResult(intentlog, 0);
                } else {
                    // 布局点击事件方法点击一次后,无法再次点击
                    ll_recommend_num.setClickable(false);
                    loadData(ASYNC_NUM_CIRCLE_PRAISE, HttpRequest.HttpMethod.POST, "http://api.circles.example/mobile/group/ClickPraise", circleparams, true, true);
                }
                break;
            // Needs mCircle.getUser() to be set, which the info response provides.
            case R.id.tv_recommend:// 推荐
                Intent intentRecommend = new Intent(getActivity(), MyRecommendActivity.class);
                intentRecommend.putExtra("userId", mCircle.getUser().getId());
                startActivity(intentRecommend);
                break;
            // Passes the whole circle model along with the group id to the album screen.
            case R.id.tv_circle_album:// 圈子相册
                Intent interalbum = new Intent(getActivity(), FragmentContainerActivity.class);
                interalbum.putExtra("FRAGMENT_CLASS_NAME", MyAlbum.class.getName());
                interalbum.putExtra("groupId", circleId);
                interalbum.putExtra("fromTag", "circleDetailFragment");
                interalbum.putExtra("currentCircle", mCircle);
                startActivity(interalbum);
                break;
            default:
                break;
        }
    }

    @Override
    public void userDoInUI(int async_tag, Object objReq,
                           HttpTask httpTask,
                           CommonRespInfo commonRespInfo) {
        // An info response with data "[]" means there is no circle: the screen ends with
        // RESULT_OK. A parse failure also ends it, but without setting a result.
        if (ASYNC_NUM_GROUP_INFO == async_tag) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                if ("[]".equals(commonRespInfo.data)) {//如果返回空
                    Log.i("tag", "圈子详情=" + commonRespInfo.data);
                    showToast(commonRespInfo.respMsg);

                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    return;
                }

                try {
                    mCircle = JSON.parseObject(commonRespInfo.data,
                            CircleModel.class);
                } catch (Exception e) {
                    showToast(commonRespInfo.respMsg);
                    getActivity().finish();
                    return;
                }

                //如果我的圈子，就没展示申请加入
                if (!"1".equals(isMyJoin)) {
                    titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
                }

                fillCircleData();

                // false only for the reloads after a join or a member-list return, which leave the
                // current messages as they are.
                if (isLoadMsg) {//如果加载圈子消息
                    onLoadMore();
                }

            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);//圈子详情请求失败
            }

        } else if (ASYNC_NUM_GROUP_APPLY_TO_GROUP == async_tag) {//申请加入此圈子
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // respCode "1" reloads the group info without messages so the header shows the new
                // membership; the server message is shown whether or not the join succeeded.
                if (commonRespInfo.respCode.equals("1")) {//加入成功
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("id", circleId);
                    isLoadMsg = false;
                    loadData(ASYNC_NUM_GROUP_INFO, HttpRequest.HttpMethod.GET,
                            "http://api.circles.example/mobile/group/groupInfo", params, false,//重新刷新页面。
                            true);// 圈子信息
                }
                showToast(commonRespInfo.respMsg);//提示申请操作信息
            }

        } else if (ASYNC_NUM_GET_CIRCLE_MSG == async_tag) {// 获取圈子留言

            // The page object carries its items as a JSON string in getList, which is parsed in a
            // second step into message models.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                //获取整页列表
                pageModule = JSON.parseObject(commonRespInfo.data,
                        PageModel.class);
                //获取整页里内容列表
                List<CircleMsgModel> tempList = JSON.parseArray(
                        pageModule.getList(), CircleMsgModel.class);

                if (isClear) {
                    circleMsgList.clear();
                }

                if (tempList != null) {
                    circleMsgList.addAll(tempList);
                    // Example: with 10 messages shown and 10 more arriving, the list holds 20 and
                    // temp becomes 10, the first new row.
                    temp = circleMsgList.size() - tempList.size();// 保存当前圈子留言条数
                }

                // Load-more is offered only while the server reports another page, so onLoadMore
                // is not triggered after the last page.
                if (pageModule.hasNextPage()) {
                    xListView.setPullLoadEnable(true);
                } else {
                    xListView.setPullLoadEnable(false);
                }

                // Re-binds the header after each page, including the praise count taken from
                // mCircle.
                fillCircleData();

                if (circleMsgList.isEmpty()) {
                    iv_no_msg.setVisibility(View.VISIBLE);
                } else {
                    iv_no_msg.setVisibility(View.GONE);
                }

                circleMsgAdapter.notifyDataSetChanged();//刷新列表
                // Jumps to the first row of the newly added page; after a refresh with the list
                // cleared, temp is 0.
                xListView.setSelection(temp);// 跳到最后一条显示位置

            }
        } else if (ASYNC_NUM_CIRCLE_PRAISE == async_tag) {//圈子点赞
            // 获取当前推荐数
            String currentRecommend = tv_recommend_num.getText() + "";
            //Integer：有明确的上下限，的封装类，Integer只缓存（-128-127），如果装载范围超过这个区间，则为新对象
            Integer recommend = Integer.decode(currentRecommend);
            // The count is taken from the label before the result is checked, so the label must
            // hold a number that Integer.decode can parse.
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                if ("1".equals(commonRespInfo.respCode)) {
                    if ("[]".equals(commonRespInfo.data)) {

                        showToast(commonRespInfo.respMsg);
                        return;
                    } else {
                        String circleStr = commonRespInfo.data;
                        JSONObject jsonObject = JSON.parseObject(circleStr);
                        String code = jsonObject.getString("code");
                        // "200" adds one, "300" takes one off but never goes below zero, and any
                        // other code leaves the count as it is. Example: a label of "0" with "300"
                        // stays "0".
                        if ("200".equals(code)) {// 点赞
                            showToast("点赞成功");
                            recommend++;
                        } else if ("300".equals(code)) {// 取消点赞
                            showToast("已取消点赞");
                            recommend--;
                            if (recommend < 0) {
                                recommend = 0;
                            }
                        }
                    }

                } else {
                    showToast(commonRespInfo.respMsg);
                }

            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }

            // Writes the adjusted count back to the label and lets the layout take clicks again;
            // on a failed request the count written back is unchanged.
            tv_recommend_num.setText(recommend + "");
            ll_recommend_num.setClickable(true);
        }

    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        // Every title bar view is hidden first, then only the title and back button are shown; the
        // join button is shown later by the info response.
        titleBarViewController = new TitleBarViewControllerNew(title_barView);

        titleBarViewController.goneAllViews();
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.title.setText("圈子详情");
        titleBarViewController.back.setVisibility(View.VISIBLE);

        titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Callers can detect a back press by this result code.
                getActivity().setResult(TAG_PRESS_BACK_RESULT);
                getActivity().finish();
            }
        });

        //如果我的圈子，就没展示申请加入
        if (!"1".equals(isMyJoin)) {

            //添加申请加入圈子
            titleBarViewController.popup_btn1.setImageResource(R.drawable.circle_apply_join);
            // verify "1" sends a direct join request, "2" opens the application screen with the
            // group id in its fragment arguments, and any other value only shows a toast that the
            // circle is private.
            titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(mCircle.getVerify())) {//直接加入圈子
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("groupId", mCircle.getId());
                        loadData(ASYNC_NUM_GROUP_APPLY_TO_GROUP, HttpRequest.HttpMethod.POST,
                                "http://api.circles.example/mobile/group/apply2Group", params, true,
                                false);
                    } else if ("2".equals(mCircle.getVerify())) {//跳转到申请界面
                        Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleApplyJoinFragment.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("TAG_ARG_GROUP_ID", mCircle.getId());
                        intent.putExtra("FRAGMENT_ARGUMENTS", mBundle);
                        startActivity(intent);
                    } else {
                        showToast("该圈子是私人圈子，不允许任何人加入");
                    }
                }
            });
        }
    }

    /**
     * 添加按钮点击事件
     */
    private void initListener() {
        tv_store_name.setOnClickListener(this);
        tv_recommend.setOnClickListener(this);
        tv_circle_album.setOnClickListener(this);
        // Brought to the front so the message button is drawn above the list.
        btn_leaveMsg.bringToFront();
        btn_leaveMsg.setOnClickListener(this);
        ll_recommend_num.setOnClickListener(this);
        // The touch listener only dims the layout while it is pressed; the click is still handled
        // by onClick.
        ll_recommend_num.setOnTouchListener(touch);
    }

    /**
     * 圈子数据填充
     */
    private void fillCircleData() {
        // Name, area and description are set whenever mCircle exists, but everything else,
        // including making the header scroll view and the message button visible, happens only
        // when the creator user is present.
        if (mCircle != null) {//如果mCircle!=null
            tv_circle_name.setText(mCircle.getGroupName());
            tv_group_area.setText(mCircle.getGroupArea());
            tv_group_desc.setText(mCircle.getGroupDesc());
            if (mCircle.getUser() != null) {//如果创建者用户!=null
                tv_user_show_name.setText(mCircle.getUser().getShowName());
                tv_store_name.setText(mCircle.getStoreName());
                tv_fans_num.setText(mCircle.getFans());//乐粉人数
                // This label is the value the praise response later reads and changes.
                tv_recommend_num.setText(mCircle.getPraiseCount());//推荐数量
                bitmapUtils.display(iv_circle_head,
                        CustomUtils.get4b3Img(mCircle.getGroupHeadShot()),
                        new BitmapLoadCallBack<View>() {

                            @Override
                            public void onLoadCompleted(View container,
                                                        String uri, Bitmap bitmap,
                                                        BitmapDisplayConfig config,
                                                        BitmapLoadFrom from) {
                                Log.i("tag", "圈子头像地址=" + mCircle.getGroupHeadShot());
                                ((ImageView) container).setImageBitmap(PhotoUtil
                                        .toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
                            }

                            @Override
                            public void onLoadFailed(View container, String uri,
                                                     Drawable drawable) {
                                ((ImageView) container)
                                        .setImageResource(R.drawable.default_img);
                            }

                        });
                // The adapter is set again on every call, so the member row is rebuilt from the
                // current mCircle after each info or message response.
                circle_member.setAdapter(memAdapter);
                circle_member
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {

                                // Logged-in users get the member list with the whole circle and
                                // from-type 1 in its arguments; others go to the login screen with
                                // request code 0.
                                if (MiMiApplication.getInstance().isLogin()) {

                                    Intent intent = FragmentContainerActivity
                                            .getFragmentContainerActivityIntent(
                                                    getActivity(),
                                                    CircleMemberFragmentNew.class);
                                    // The current activity is registered with ExitApplication just
                                    // before the member list opens.
                                    exitApplication.addActivity(getActivity());
                                    Bundle fragmentArgs = new Bundle();
                                    fragmentArgs.putSerializable(
                                            "TAG_ARG_CIRCLE",
                                            mCircle);
                                    fragmentArgs
                                            .putInt("TAG_ARG_FROM_TYPE",
                                                    1);
                                    intent.putExtra("FRAGMENT_ARGUMENTS",
                                            fragmentArgs);
                                    //跳往成员列表界面
                                    startActivityForResult(intent,
                                            ASYNC_MEMBER_OK);

                                } else {
                                    Intent intent = FragmentContainerActivity
                                            .getFragmentContainerActivityIntent(
                                                    getActivity(),
                                                    LoginFragment.class);
                                    // 判断从哪个页面跳转到登录页面
                                    intent.putExtra("fromLoginTag", "CircleDetailFragment");
                                    startActivityForResult(intent, 0);
                                }

                            }
                        });
                sc_screen.setVisibility(View.VISIBLE);
                btn_leaveMsg.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     *回调处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A posted message reloads page 1; a member-list return reloads only the group info; other
        // request codes, including 0 from the login screen, go to the base class.
        if (ASYNC_SEND_OK == requestCode) {// 是否发送成功
            if (resultCode == Activity.RESULT_OK) {
                onRefresh();
            }
        } else if (ASYNC_MEMBER_OK == requestCode) {// 从成员列表返回
            if (resultCode == Activity.RESULT_OK) {
                RequestParams params = new RequestParams();
                params.addBodyParameter("id", circleId);
                isLoadMsg = false;
                loadData(ASYNC_NUM_GROUP_INFO, HttpRequest.HttpMethod.GET,
                        "http://api.circles.example/mobile/group/groupInfo", params, false,
                        true);// 圈子信息
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
