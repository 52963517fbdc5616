/*
 * Shows the detail screen for one circle (group) and lets the user view its members and album,
 * join it, leave it, or manage it. onCreateView works out the circle id and the starting
 * membership state, then builds the title bar, text views, popup menu and click handlers. Each
 * onResume posts a group-info request through loadData. userDoInUI dispatches every response by
 * its async tag; the group-info branch replaces mCircle, isMyjoin and groupUserRole and then calls
 * fillCircleData, which calls circleOperation to set button visibility. Most click handlers check
 * isMyjoin first ("0" not joined, "1" joined, "2" pending review) and then open other screens
 * through FragmentContainerActivity.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.adapters.FuckCircleDetailAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.HorizontalListView;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.DrawableCenterTextView;
import com.brabevia.mimi.widget.XListView;

import java.util.List;
import java.util.Map;

//圈子详情界面
public class CircleDetailFragmentNew extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener{

    /**
     * Argument key for a bare circle id. onCreateView reads the same key as a literal string when
     * no serialized circle was passed.
     */
    public static final String TAG_ARG_CIRCLE_ID = "TAG_ARG_CIRCLE_ID";
    /**
     * Tags passed to loadData and matched again in userDoInUI. ASYNC_SEND_OK and ASYNC_MEMBER_OK
     * are used as request codes in onActivityResult instead. The values are all different, so each
     * response reaches only one branch.
     */
    private static final int ASYNC_NUM_GROUP_INFO = 10001;
    private static final int ASYNC_NUM_GROUP_APPLY_TO_GROUP = 10003;
    private static final int ASYNC_NUM_CIRCLE_PRAISE = 10004;
    private static final int ASYNC_SEND_OK = 10005;
    private static final int ASYNC_MEMBER_OK = 10006;
    /**
     * Result code the title-bar back button sets on the host activity. It is kept apart from
     * RESULT_OK, which is set when the server returns an empty circle.
     */
    public static final int TAG_PRESS_BACK_RESULT = 10007;
    public static final int ASYNC_EXIT_GROUP = 10008;
    private static final int ASYNC_NUM_GET_CIRCLE_MSG = 10000;
    private BitmapUtils bitmapUtils;
    /**
     * Role of the current user in this circle, taken from each group-info response. It stays null
     * until the first response is parsed. circleOperation and fillCircleData compare it with "1"
     * and "2", so they must run only after it is set.
     */
    private String groupUserRole = null;
    /**
     * Paging state for onLoadMore; getNextPage supplies the page number that is sent.
     */
    private PageModel pageModule = new PageModel();
    TitleBarViewControllerNew titleBarViewController;
    @ViewInject(R.id.title_bar)
    private View title_barView;
    /**
     * Current circle model, shared by the member adapter and every click handler. It is replaced
     * by the "currentCircle" argument, which can make it null when that argument is missing, and
     * again by every parsed group-info response. Handlers read it at click time, so they always
     * see the latest data.
     */
    private CircleModel mCircle = new CircleModel();
    private String circleId;
    private View popupView;
    private LinearLayout ll_group_member_list;
    private boolean isClear = false;
    private boolean isLoadMsg = true;
    /**
     * Membership state kept as a string. The literals "0", "1" and "2" mean not joined, joined and
     * pending, judging by the messages the handlers show. Every gate in the class compares against
     * these exact strings.
     */
    private String isMyjoin = "";
    private PopupWindow mPopupWindowCRS;
    private RelativeLayout rl_collect;
    private RelativeLayout rl_share;
    private RelativeLayout rl_recommend;
    private RelativeLayout rl_add_friends;
    private RelativeLayout rl_modify_circle;
    private TextView fans;
    private TextView groutName,storeName,groupArea,groupDesc;
    private DrawableCenterTextView drawablecentertextview;
    private XListView xListView;
    private HorizontalListView circle_member;
    private GridView gridview;
    private ImageView iv_circle_detail;
	private LinearLayout ll_gv;
	private LinearLayout circle_jion_new;
	/**
	 * Value of the "FromTag" argument. When it equals "MsgListFragment", circleOperation shows the
	 * join button again for users who are not members.
	 */
	private String isCircleComeFrom = null;
	private LinearLayout ll_storeName;
	private ExitApplication exitApplication = ExitApplication.getInstance();

    // 按下时半透明，抬起或取消时恢复
    private View.OnTouchListener touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.4F);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1.0F);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0F);
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent. ViewUtils.inject then fills the @ViewInject
        // fields, so title_barView is set before initTitleBar uses it.
        View view = inflater.inflate(R.layout.circle_detail_new, null);
        ViewUtils.inject(this, view);
		ll_gv = (LinearLayout)view.findViewById(R.id.ll_gv);

		iv_circle_detail = (ImageView)view.findViewById(R.id.iv_circle_detail);
		circle_jion_new = (LinearLayout)view.findViewById(R.id.circle_jion_new);

		// The circle id is resolved in this order: the serialized model, then TAG_ARG_CIRCLE_ID,
		// then the "circleId" extra on the host activity's intent. Only the first source present
		// is used. If none is present, circleId stays null.
		Bundle bgl = getArguments();
		if(bgl != null){
			mCircle = (CircleModel) bgl.getSerializable("currentCircle");
			if(mCircle!=null){
				circleId = mCircle.getId();
			}else if(bgl.getString("TAG_ARG_CIRCLE_ID") != null){
				circleId = bgl.getString("TAG_ARG_CIRCLE_ID");
			}else if(getActivity().getIntent().getStringExtra("circleId")!=null) {
				circleId = getActivity().getIntent().getStringExtra("circleId");
				Log.i("ID", "getActivity().getIntent().getStringExtra(circleId)==>" + circleId);
			}
			if(bgl.getString("FromTag")!=null){
				isCircleComeFrom = bgl.getString("FromTag");
				Log.i("ID","isCircleComeFrom===>"+isCircleComeFrom);
			}
		}

		// Sets the starting membership. An intent extra "isMyJoin" of "0" gives "1", and any other
		// value gives "2". A circle passed in the arguments overrides this with its own isJoin.
		// For example, extra "0" with no model gives "1", which hides the join button until the
		// group-info response replaces the value.
		isMyjoin = getActivity().getIntent().getStringExtra("isMyJoin").equals("0")?"1":"2";
		if(mCircle!=null){
			isMyjoin = mCircle.getIsJoin()+"";
		}

        // The call order matters. initComponet must run before addApplyForJoinCircleClick because
        // that method uses drawablecentertextview. initPopup creates popupView and its rows before
        // initPopupWindowStoreType wraps them and initPopupClick attaches listeners.
        initTitleBar();
        initComponet(view);
        initPopup(inflater, view);
		fans = (TextView)view.findViewById(R.id.tv_fans);
		addStoreClick(view);
        gridview = (GridView)view.findViewById(R.id.circle_detail_gridview);
        //圈子成员添加点击事件
        circleMemberAddClick(view);
        initPopupWindowStoreType(popupView);
        initPopupClick();
        addApplyForJoinCircleClick(view);
		return view;
    }

    /**
     * Wires the two popup rows that are visible. Each dismisses the popup first and then opens its
     * screen. Invite sends only the id. Modify copies mCircle's current name, description, store
     * and verify setting, so the edit form starts from the latest group info.
     */
    private void initPopupClick(){
		//邀请好友
        rl_add_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowCRS.dismiss();

                Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleInviteFragment.class);
                intent.putExtra("TAG_ARG_CIRCLE",circleId);
                startActivity(intent);
            }
        });
		//修改圈子
        rl_modify_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowCRS.dismiss();

                Intent intent= FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),CircleAlertFragment.class);

				String groupName = mCircle.getGroupName();
				String groupDesc = mCircle.getGroupDesc();
				String storeName = mCircle.getStoreName();
				String storeId = mCircle.getStoreId();
				String verify = mCircle.getVerify();

				intent.putExtra("circleId", circleId);
				intent.putExtra("groupName",groupName);
				intent.putExtra("groupDesc", groupDesc);
				intent.putExtra("storeName", storeName);
				intent.putExtra("storeId", storeId);
				intent.putExtra("verify", verify);

                startActivity(intent);
            }
        });
    }

    /**
     * Builds the overflow menu. Collect, share and recommend are hidden, leaving only invite and
     * modify. Injecting again binds any annotated fields inside the popup layout.
     */
    private void initPopup(LayoutInflater inflater, View view){
        popupView = inflater.inflate(R.layout.popup_detail_crs, null);
        ViewUtils.inject(this, popupView);
        rl_collect = (RelativeLayout)popupView.findViewById(R.id.rl_collect);
        rl_share = (RelativeLayout)popupView.findViewById(R.id.rl_share);
        rl_recommend = (RelativeLayout)popupView.findViewById(R.id.rl_recommend);
        rl_add_friends = (RelativeLayout)popupView.findViewById(R.id.rl_add_friends);
        rl_modify_circle = (RelativeLayout)popupView.findViewById(R.id.rl_modify);

        rl_collect.setVisibility(View.GONE);
        rl_recommend.setVisibility(View.GONE);
        rl_share.setVisibility(View.GONE);
        rl_add_friends.setVisibility(View.VISIBLE);
        rl_modify_circle.setVisibility(View.VISIBLE);
    }

    private void initComponet(View view){
        groutName = (TextView)view.findViewById(R.id.tv_groupName);
        storeName = (TextView)view.findViewById(R.id.tv_storeName);
        groupArea = (TextView)view.findViewById(R.id.tv_groupArea);
        groupDesc = (TextView)view.findViewById(R.id.tv_groupDesc);
		drawablecentertextview = (DrawableCenterTextView)view.findViewById(R.id.drawablecentertextview);
    }

    /**
     * Applies the same login and membership gate as circleMemberAddClick, but to the member-list
     * container. The login screen gets the tag "CircleDetailFragment" instead of
     * "CircleDetailFragmentNew".
     */
    private void addClickCircleMember(View v){
        ll_group_member_list = (LinearLayout)v.findViewById(R.id.ll_group_member_list);
        ll_group_member_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MiMiApplication.getInstance().isLogin()) {
                    if (isMyjoin.equals("0")) {
						showToast("您还没有加入该圈子，不能查看成员！");
					}else if(isMyjoin.equals("2")){
						showToast("您还没有加入该圈子，圈主正在审核中，不能查看成员！");
					}else {
						Intent intent= FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),CircleMemberFragmentNew.class);
						exitApplication.addActivity(getActivity());
						Bundle bl = new Bundle();
						bl.putSerializable("TAG_ARG_CIRCLE",mCircle);
						bl.putInt("TAG_ARG_FROM_TYPE",1);
						intent.putExtra("FRAGMENT_ARGUMENTS",bl);
						startActivityForResult(intent,ASYNC_MEMBER_OK);
					}
                } else {
                    Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
                    intent.putExtra("fromLoginTag", "CircleDetailFragment");
                    startActivityForResult(intent, 0);
                }
            }
        });
    }
	/**
	 * Handles a tap on any member avatar. A logged-out user is sent to login with request code 0.
	 * A user who is not a member, or whose application is pending, sees a toast. A member opens
	 * the member screen with mCircle and from-type 1, using ASYNC_MEMBER_OK so that
	 * onActivityResult can reload the group info.
	 */
	private void circleMemberAddClick(View v){
		circle_member = (HorizontalListView)v.findViewById(R.id.hlv_circle_member);
		circle_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (MiMiApplication.getInstance().isLogin()) {
					if (isMyjoin.equals("0")) {
						showToast("您还没有加入该圈子，不能查看成员！");
					}else if(isMyjoin.equals("2")){
						showToast("您还没有加入该圈子，圈主正在审核中，不能查看成员！");
					}else {
						Intent intent= FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),CircleMemberFragmentNew.class);
						// The host activity is registered with ExitApplication before the member
						// screen is started.
						exitApplication.addActivity(getActivity());
						Bundle bl = new Bundle();
						bl.putSerializable("TAG_ARG_CIRCLE",mCircle);
						bl.putInt("TAG_ARG_FROM_TYPE",1);
						intent.putExtra("FRAGMENT_ARGUMENTS",bl);
						startActivityForResult(intent,ASYNC_MEMBER_OK);
					}
				} else {
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
					intent.putExtra("fromLoginTag", "CircleDetailFragmentNew");
					startActivityForResult(intent, 0);
				}
			}
		});
	}
	/**
	 * Sets the join button's visibility from isMyjoin as it stands when the view is created;
	 * circleOperation updates it after each response. A click sends a request only when the state
	 * is "0". Verify "1" posts an immediate join handled under ASYNC_NUM_GROUP_APPLY_TO_GROUP,
	 * verify "2" opens the application form, and any other verify value shows the private-circle
	 * toast.
	 */
	private void addApplyForJoinCircleClick(View v){
        circle_jion_new = (LinearLayout)v.findViewById(R.id.circle_jion_new);
		// 刚进来页面对加入圈子按钮状态设置
        circle_jion_new.setVisibility(View.GONE);
		if(!isMyjoin.equals("1")){
            circle_jion_new.setVisibility(View.VISIBLE);
            drawablecentertextview.setVisibility(View.VISIBLE);
		}else {
            circle_jion_new.setVisibility(View.GONE);
            drawablecentertextview.setVisibility(View.GONE);
        }

        drawablecentertextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("0".equals(isMyjoin)){
					if("1".equals(mCircle.getVerify())){
                        //允许任何人加入
						Log.i("ID","ALLOWmCircle.getVerify()===>"+mCircle.getVerify());
						RequestParams params = new RequestParams();
	            		params.addBodyParameter("groupId", mCircle.getId());
	            		loadData(ASYNC_NUM_GROUP_APPLY_TO_GROUP, HttpRequest.HttpMethod.POST, "http://api.circle-server.example/mobile/group/apply2Group", params,true, false);
					}else if("2".equals(mCircle.getVerify())){
                        //需要申请才能加入
						Log.i("ID","NEEDmCircle.getVerify()===>"+mCircle.getVerify());
						Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),CircleApplyJoinFragment.class);
			    		Bundle bl = new Bundle();
			    		bl.putString("TAG_ARG_GROUP_ID", mCircle.getId());
			    		intent.putExtra("FRAGMENT_ARGUMENTS", bl);
			    		startActivity(intent);
					}else {
                        //私人圈子，不允许任何人加入
                        showToast("该圈子是私人圈子，不允许任何人加入");
                    }
				}else if("1".equals(isMyjoin)){
					showToast("您已加入该圈子！");
				}else if("2".equals(isMyjoin)){
					showToast("您申请加入的圈子正在审核中！");
				}
			}

		});
	}
    /**
     * Opens the store detail screen with the store id read from mCircle at click time.
     */
    private void addStoreClick(View v){
        ll_storeName = (LinearLayout)v.findViewById(R.id.ll_storeName);
        ll_storeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), StoreDetailFragmentNew.class);
                intent.putExtra("id", mCircle.getStoreId());
                startActivity(intent);
            }
        });
    }
    /**
     * Group info is requested on every resume. Coming back from the invite, modify, album or
     * application screens therefore refreshes the page.
     */
    @Override
    public void onResume() {
		getGroupInfo();
		Log.i("ID","圈子详情onResume。。。。。");
        super.onResume();
    }

	/**
	 * Posts the circle id under the key "id". The response arrives in userDoInUI under
	 * ASYNC_NUM_GROUP_INFO.
	 */
	private void getGroupInfo(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", circleId);
        Log.i("ID", "circleId==getGroupInfo()==>" + circleId);
        loadData(ASYNC_NUM_GROUP_INFO, HttpRequest.HttpMethod.POST, "http://api.circle-server.example/mobile/group/groupInfo", params, true, false);

    }

	/**
	 * The popup wraps its content in both directions and is created focusable through the fourth
	 * constructor argument. circleOperation shows it below the title bar only for role "2".
	 */
	public void initPopupWindowStoreType(View popupView) {

		mPopupWindowCRS = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindowCRS.setTouchable(true);
		mPopupWindowCRS.setOutsideTouchable(false);
		mPopupWindowCRS.setBackgroundDrawable(new BitmapDrawable());
	}

    @Override
    public void onRefresh() {

    }

    /**
     * 老成员列表适配器
     */
    private BaseAdapter memAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mCircle.getMember().size();
        }

        @Override
        public Object getItem(int position) {
            return mCircle.getMember().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.old_member_item, null);
            Log.i("ID","mCircle.getMember().get(position).getImgUrl()===>"+((UserModel) mCircle.getMember().get(position)).getImgUrl());
            Log.i("ID","mCircle===>"+mCircle.getMember());
            ImageView img = (ImageView) v.findViewById(R.id.iv_user_avatar);
            // The avatar is loaded through the shared BitmapUtils. On success it is cut to rounded
            // corners of ROUND_CORNER_PIXELS. On failure the default image is shown together with
            // a toast.
            MiMiApplication.getGlobalBitmapUtils().display(img,CustomUtils.get1b1Img(((UserModel) mCircle.getMember().get(position)).getImgUrl()), new BitmapLoadCallBack<View>() {

                @Override
                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    ((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {
                    ((ImageView) container).setImageResource(R.drawable.default_img);
                    showToast("加载失败！");
                }
            });

            return v;

        }
    };

	/**
	 * Sets up the title-bar buttons from membership and role. Members never see the join button.
	 * Role "2" gets a menu button that opens the manage popup. Any other member role gets an exit
	 * button that asks for confirmation first.
	 */
	private void circleOperation(){
		if(isMyjoin.equals("1")){
            drawablecentertextview.setVisibility(View.GONE);
			circle_jion_new.setVisibility(View.GONE);
			if(groupUserRole.equals("2")){
				titleBarViewController.popup_btn3.setVisibility(View.VISIBLE);
				titleBarViewController.popup_btn3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindowCRS.showAsDropDown(title_barView,(MiMiApplication.getInstance().getScreenWidth()-popupView.getWidth()),0);
					}
				});
			}else{
				titleBarViewController.popup_btn2.setImageResource(R.drawable.exit_circle);
				titleBarViewController.popup_btn2.setVisibility(View.VISIBLE);
				titleBarViewController.popup_btn2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The exit button is hidden while the dialog is open and shown again on
						// cancel. On confirm, a GET exitGroup request is sent with the circle id;
						// its ASYNC_EXIT_GROUP response closes the activity on success.
						titleBarViewController.popup_btn2.setVisibility(View.GONE);
						new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
								.setTitleText("您确定要退出该圈子？")
								.setConfirmText("确定")
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									//提醒退出圈子模态框
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										RequestParams params = new RequestParams();
                                        //圈子ID
										params.addBodyParameter("groupId",CircleDetailFragmentNew.this.circleId);
                                        Log.i("ID","发送网络请求circleId===>"+circleId);
										loadData(ASYNC_EXIT_GROUP, HttpRequest.HttpMethod.GET, "http://api.circle-server.example/mobile/group/exitGroup", params, false, true);
										sDialog.dismiss();
									}
								})
								.setCancelText("取消")
								.showCancelButton(true)
								.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener(){
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										titleBarViewController.popup_btn2.setVisibility(View.VISIBLE);
									}
								})
								.show();

					}
				});
			}
		}else {
			titleBarViewController.popup_btn2.setVisibility(View.GONE);
		}
        // A user who is not a member and arrived from the message list always gets the join
        // button, whatever addApplyForJoinCircleClick set earlier.
        if(!isMyjoin.equals("1")) {
			if (isCircleComeFrom != null && isCircleComeFrom.equals("MsgListFragment")){
				drawablecentertextview.setVisibility(View.VISIBLE);
				circle_jion_new.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Bounds must be set by hand because setCompoundDrawables uses the drawable's own bounds. The
	 * drawable is placed to the right of the circle name.
	 */
	private void circleGradeDrawable(int id){
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		groutName.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Runs only after a group-info response has set mCircle and groupUserRole. It fills the text
	 * views and the member list, then chooses how to show the album. Roles "1" and "2" with no
	 * images get an add-image button that opens MyAlbum. In every other case the images go to the
	 * grid adapter.
	 */
	private void fillCircleData(){

		if(mCircle != null){
            //确定几个按钮的显示状态
			circleOperation();

			groutName.setText(mCircle.getGroupName());
			storeName.setText(mCircle.getStoreName());
			groupArea.setText(mCircle.getGroupArea());
			groupDesc.setText(mCircle.getGroupDesc());
			fans.setText(mCircle.getFans());
			circle_member.setAdapter(memAdapter);//老成员列表

			//圈子相册图片
			List<Map<String, String>> list = mCircle.getGroupImg();
            //角色为1或2且相册为空时显示加图片按钮
            if (groupUserRole.equals("1")||groupUserRole.equals("2")) {
                if (list.size() == 0) {
                    gridview.setVisibility(View.GONE);
                    //添加图片按钮
                    iv_circle_detail.setVisibility(View.VISIBLE);
                    iv_circle_detail.setImageResource(R.drawable.add_img_new);
                    iv_circle_detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyAlbum.class);
                            intent.putExtra("groupId",circleId);
                            intent.putExtra("fromTag", "circleDetailFragment");
                            intent.putExtra("currentCircle", mCircle);
                            intent.putExtra("groupUserRole", groupUserRole);
                            Log.i("tag", "圈子详情groupUserRole="+groupUserRole);
                            startActivity(intent);
                        }
                    });
                } else {
                    FuckCircleDetailAdapter albumAdapter = new FuckCircleDetailAdapter(getActivity(), list);
                    gridview.setAdapter(albumAdapter);
                }
            } else{
				FuckCircleDetailAdapter albumAdapter = new FuckCircleDetailAdapter(getActivity(), list);
                gridview.setAdapter(albumAdapter);
			}
			// Album taps use the same gate as member taps: states "0" and "2" get a toast, and any
			// other state opens MyAlbum with the circle, id and role.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if (isMyjoin.equals("0")) {
						showToast("您还没有加入该圈子，不能查看相册！");
					}else if(isMyjoin.equals("2")){
						showToast("您还没有加入该圈子，圈主正在审核中，不能查看相册！");
					}else{
                        //相册
						Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyAlbum.class);
						intent.putExtra("groupId",circleId);
						intent.putExtra("fromTag", "circleDetailFragment");
						intent.putExtra("currentCircle", mCircle);
						Log.i("ID","mCircle=111==>"+mCircle);
						intent.putExtra("groupUserRole", groupUserRole);
						startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * On RESULT_OK from the member screen, group info is requested again with GET. That response
	 * goes through the same ASYNC_NUM_GROUP_INFO branch, so the screen is refilled. The
	 * ASYNC_SEND_OK branch only calls onRefresh.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(ASYNC_SEND_OK == requestCode){
			if (resultCode == getActivity().RESULT_OK) {
				onRefresh();
			}
		}else if(ASYNC_MEMBER_OK == requestCode){

			if (resultCode == getActivity().RESULT_OK) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("id",circleId);
				Log.i("ID", "circleId==发送网络请求==>"+circleId);
				isLoadMsg = false;
				loadData(ASYNC_NUM_GROUP_INFO, HttpRequest.HttpMethod.GET, "http://api.circle-server.example/mobile/group/groupInfo", params, false, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
	/**
	 * Requests the next page of circle messages. pageModule is never null here since it is created
	 * with the field, so the page is getNextPage. The "1" fallback applies only if pageModule is
	 * null.
	 */
	@Override
    public void onLoadMore() {
        	isClear = false;
        RequestParams params = new RequestParams();
		// The group id is left out only for an empty string. A null circleId passes this check.
		if(!"".equals(circleId)){
			params.addBodyParameter("groupId", circleId);
		}
        params.addBodyParameter("page", pageModule == null?"1":pageModule.getNextPage() + "");
        loadData(ASYNC_NUM_GET_CIRCLE_MSG, HttpRequest.HttpMethod.POST, "http://api.circle-server.example/mobile/group/groupMsgList",params, true, true);
    }
	/**
	 * Handles responses by tag. For group info, a payload that is the literal "[]" means there is
	 * no circle: the message is shown, RESULT_OK is set and the screen closes. A payload that
	 * fails to parse also shows the message and closes the screen. Otherwise membership and role
	 * are refreshed before fillCircleData.
	 */
	@Override
    public void userDoInUI(int async_tag, Object result,HttpTask httpTask, CommonRespInfo commonRespInfo) {

		if (ASYNC_NUM_GROUP_INFO == async_tag) {

			if(commonHandleHttpError(httpTask, commonRespInfo)) {
				if ("[]".equals(commonRespInfo.data)) {
					Log.i("ID","commonRespInfo.data===>"+commonRespInfo.data);
					showToast(commonRespInfo.respMsg);
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
					return;
				}
				try{
					mCircle = JSON.parseObject(commonRespInfo.data,CircleModel.class);
					isMyjoin = mCircle.getIsJoin()+"";
					groupUserRole = mCircle.getGroupUserRole();
					Log.i("ID","最新的isMyJoin===》"+isMyjoin);
				}catch (Exception e){
					showToast(commonRespInfo.respMsg);
					getActivity().finish();
					return;
				}
				fillCircleData();
			}else if (commonRespInfo != null) {
				showToast(commonRespInfo.respMsg);
			}
		}else if(ASYNC_NUM_GROUP_APPLY_TO_GROUP == async_tag){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				// A join counts as successful only when respCode is "1". The chat screen then
				// opens and this one closes. isMyjoin is passed as it stands, because this branch
				// does not update it. The server message is shown whether or not the join
				// succeeded.
				if(commonRespInfo.respCode.equals("1")){
					Log.i("ID","加入成功。。。。");
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleChatFragment.class);
					intent.putExtra("isMyJoin", isMyjoin);
					intent.putExtra("circleId",circleId);
					intent.putExtra("groupName",mCircle.getGroupName());
					startActivity(intent);
					getActivity().finish();
				}
                showToast(commonRespInfo.respMsg);
			}
		}else if(ASYNC_EXIT_GROUP == async_tag) {
			// A successful exit closes the screen. The message is shown for success and failure
			// alike, as long as a response object came back.
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				getActivity().finish();
			}
			if(commonRespInfo != null){
				showToast(commonRespInfo.respMsg);
			}
		}
    }

    /**
     * Hides every title-bar view and then shows only the title and back button. popup_btn2 and
     * popup_btn3 are made visible later by circleOperation. Back sets TAG_PRESS_BACK_RESULT so the
     * caller can tell a back press apart from the RESULT_OK of an empty circle.
     */
    private void initTitleBar(){
        titleBarViewController = new TitleBarViewControllerNew(title_barView);
        titleBarViewController.goneAllViews();
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.title.setText("圈子详情");
        titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(TAG_PRESS_BACK_RESULT);
				getActivity().finish();
			}
		});
    }
}
