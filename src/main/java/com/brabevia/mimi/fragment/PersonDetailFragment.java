/*
 * Shows another user's profile, lets the viewer change their follow or blacklist relation with
 * that user, and, when opened from a circle, offers circle-management actions from a popup menu.
 * onCreateView reads the launching intent's extras, builds the title bar and popup, and requests
 * the profile. Each request goes through loadData with an async tag, and its reply comes back to
 * userDoInUI, which dispatches on that tag. The profile reply fills the views and turns the
 * server's relation code into stateTag, which initButton and the change-button listener both read.
 * Popup rows carry string tags that onClick matches to pick a confirmation dialog and the request
 * it sends.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog.OnSweetClickListener;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.ui.MyRecommendActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * Handles the popup menu rows itself through onClick, while every other clickable view gets its
 * own anonymous listener in setListener or initTitleBar.
 */
public class PersonDetailFragment extends BaseFragment implements OnClickListener {

    /**
     * Request identifiers passed to loadData and matched in userDoInUI to route each reply to its
     * handler, so every value in this block must stay distinct.
     */
    private static final int GET_FRIEND_DETAIL = 1001;
    private static final int MAKE_FRIEND_TO_BLACKLIST = 1002;
    private static final int MAKE_FRIEND_OUT_BLACKLIST = 1003;
    private static final int ADD_ATTENTION = 1004;
    private static final int CANCLE_ATTENTION = 1005;
    private static final int ASYNC_NUM_GROUP_USER_SET_AS_MANAGER = 1006;
    private static final int ASYNC_NUM_GROUP_KICK_OUT = 1007;
    private static final int ASYNC_NUM_GROUP_EXIT_GROUP = 1008;
    private static final int ASYNC_NUM_GROUP_USER_NOT_MANAGER = 1009;
    private static final int ASYNC_SEND_OK = 1010;
    private static final int ASYNC_NUM_GROUP_TRANSFER_CIRCLE = 1011;
    private static final int ASYNC_NUM_GROUP_DISMISS_GROUP = 1012;
    private static final int ASYNC_NUM_GROUP_AGGRE_IN = 1013;
    private static final int ASYNC_NUM_GROUP_REFUSE_IN = 1014;
    /**
     * View tags attached to the popup rows in initTitleBar and compared with equals in onClick;
     * only their identity matters, and the text is never shown to the user.
     */
    private static final String CIRCLE_INVITE_TAG = "邀请好友加入的标签10001";
    private static final String CIRCLE_EXIT_TAG = "退出圈子的标签10000";
    private static final String CIRCLE_DISMISS_TAG = "解散10004";
    private static final String CIRCLE_CANCLE_TAG = "取消10007";
    private static final String CIRCLE_NOT_MANAGER_TAG = "取消管理员10003";
    private static final String CIRCLE_BE_MANAGER_TAG = "设为管理员10002";
    private static final String CIRCLE_KICK_OUT_TAG = "踢出圈子10006";
    private static final String CIRCLE_TRANSFER_TAG = "转让10005";
    private static final String CIRCLE_CHECK_IN = "圈主审核通过10008";
    private static final String CIRCLE_CHECK_REFUSE = "审核不通过10009";
    /**
     * Id of the profile being shown, taken from the intent; it is sent as userId, friendId, id or
     * uid depending on which endpoint is called.
     */
    private String friendId;
    /**
     * Views bound by ViewUtils.inject in onCreateView; they are null until that call has run, so
     * nothing may touch them before the layout is inflated and injected.
     */
    @ViewInject(R.id.topbar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;
    @ViewInject(R.id.iv_detail_touxiang)
    private ImageView iv_detail_touxiang;
    @ViewInject(R.id.tv_detail_nickname)
    private TextView tv_detail_nickname;
    @ViewInject(R.id.tv_signature)
    private TextView tv_signature;
    @ViewInject(R.id.tv_sex_age)
    private TextView tv_sex_age;
    @ViewInject(R.id.btn_detail_change)
    private Button btn_detail_change;
    @ViewInject(R.id.btn_detail_to_leave_word)
    private Button btn_detail_to_leave_word;
    @ViewInject(R.id.btn_detail_to_blacklist)
    private Button btn_detail_to_blacklist;
    @ViewInject(R.id.tv_detail_classify)
    private TextView tv_detail_classify;
    @ViewInject(R.id.tv_detail_qq)
    private TextView tv_detail_qq;
    @ViewInject(R.id.tv_detail_weixin)
    private TextView tv_detail_weixin;
    @ViewInject(R.id.tv_detail_momo)
    private TextView tv_detail_momo;
    @ViewInject(R.id.tv_detail_school)
    private TextView tv_detail_school;
    /**
     * Bottom action bar; initButton makes it visible for every relation except "myself" and
     * unknown values, which leave it as the layout defines it.
     */
    @ViewInject(R.id.ll_bottom_btn)
    private LinearLayout ll_bottom_btn;
    @ViewInject(R.id.myscrollview)
    private ScrollView myscrollview;
    /**
     * Opens this user's trends list; the click passes the nickname and friendId.
     */
    @ViewInject(R.id.rl_detail_state)
    private RelativeLayout rl_detail_state;
    @ViewInject(R.id.rl_detail_recommend)
    private RelativeLayout rl_detail_recommend;

    @ViewInject(R.id.sex_bg)
    private LinearLayout sex_bg;
    /**
     * Circle id from the intent, sent with every circle request and with the invite screen.
     */
    private String groupId;//圈子id
    /**
     * Built once in initPopupWindow and reused on each press of the title-bar button; the row
     * views below belong to its content.
     */
    private PopupWindow permissionPopupWindow;
    /**
     * Row containers in the popup, hidden for role and target combinations that need fewer than
     * four entries.
     */
    private LinearLayout ll_tv1;
    private LinearLayout ll_tv2;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_4;
    /**
     * Relation label set from the profile reply; while it is still empty, a tap on the change
     * button matches no branch and sends nothing.
     */
    private String stateTag = "";
    /**
     * Only "circle" enables the circle menu button, together with isOpen "1".
     */
    private String from_tag = "";
    /**
     * Viewer's role ("0", "1" or "2") and the target member's role ("0", "1", "2" or "4") as
     * passed in the intent; together they decide which entries the popup shows.
     */
    private String role = "";
    private String toRole = "";
    private String isOpen = "0";
    /**
     * Starts as an empty model so its getters can be called before the profile arrives; it is
     * replaced by the parsed reply.
     */
    private UserModel user = new UserModel();
    private UserModel currentUesr = new UserModel();
    // Dims a view while it is pressed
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
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires after the alpha change.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads every extra through getExtras() without a null check, so the launching intent must
     * carry a Bundle; the profile request is sent here and the scroll view is made visible only
     * once it succeeds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.person_info, null);
        ViewUtils.inject(this, view);
        friendId = getActivity().getIntent().getExtras().getString("friendId");
        from_tag = getActivity().getIntent().getExtras().getString("from_tag");
        currentUesr = MiMiApplication.getInstance().getUser_2();
        role = getActivity().getIntent().getExtras().getString("role");
        toRole = getActivity().getIntent().getExtras().getString("toRole");
        isOpen = getActivity().getIntent().getExtras().getString("isOpen");
        groupId = getActivity().getIntent().getExtras().getString("groupId");
        // The title bar is set up before the popup is built, but its button listener reads the
        // popup fields only when tapped, after initPopupWindow has run.
        initTitleBar();
        initPopupWindow(inflater);
        // Fetches the profile; its reply arrives in userDoInUI under GET_FRIEND_DETAIL.
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("userId", friendId);
        loadData(GET_FRIEND_DETAIL, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/user/getUserInfo", rp, true, false);
        setListener();
        return view;
    }

    /**
     * Sets the change button's label to match the action the change-button listener will take for
     * the same stateTag, and hides the blacklist button where that action makes no sense.
     */
    private void initButton() {
        // Friend and attention both read "cancel follow" and post cancelFollow; fans and stranger
        // read "follow" and post addFollow.
        if ("friend".equals(stateTag) || "attention".equals(stateTag)) {
            btn_detail_change.setText("取消关注");
            ll_bottom_btn.setVisibility(View.VISIBLE);
        } else if ("fans".equals(stateTag)) {
            btn_detail_change.setText("关注");
            ll_bottom_btn.setVisibility(View.VISIBLE);
        } else if ("blacklist".equals(stateTag)) {
            btn_detail_change.setText("解除黑名单");
            // A blocked user offers only the unblock action, so the block button is hidden.
            btn_detail_to_blacklist.setVisibility(View.GONE);
            ll_bottom_btn.setVisibility(View.VISIBLE);
        } else if ("stranger".equals(stateTag)) {
            btn_detail_change.setText("关注");
            btn_detail_to_blacklist.setVisibility(View.GONE);
            ll_bottom_btn.setVisibility(View.VISIBLE);
        } else if ("myself".equals(stateTag)) {

        } else {
            // Any relation code outside "0" to "5" leaves stateTag as it was and shows the raw
            // relation and tag as a toast.
            showToast(user.getRelation() + "     >>>>      " + stateTag);
        }
    }

    /**
     * Hides every title-bar view and then re-shows only back, title and, for circle entry, the
     * popup button, so items stay hidden unless this method turns them on.
     */
    private void initTitleBar() {
        titleBarViewController = new TitleBarViewControllerNew(titleBarView);
        titleBarViewController.goneAllViews();
        titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new OnClickListener() {

                                                           @Override
                                                           public void onClick(View v) {
                                                               // Back closes the whole hosting activity, not just
                                                               // this fragment.
                                                               getActivity().finish();
                                                           }
                                                       }
        );
        titleBarViewController.title.setText("个人资料");
        titleBarViewController.title.setVisibility(View.VISIBLE);
        // from_tag is tested first, so isOpen is only dereferenced when the screen was opened from
        // a circle.
        if ("circle".equals(from_tag) && isOpen.equals("1")) {
            titleBarViewController.popup_btn3.setVisibility(View.VISIBLE);
            titleBarViewController.popup_btn3.setOnClickListener(new OnClickListener() {

                                                                     @Override
                                                                     public void onClick(View v) {
                                                                         // Fills the popup rows for this role pair each time
                                                                         // the button is pressed. The role fields never
                                                                         // change after onCreateView, so every opening takes
                                                                         // the same branch and the rows' GONE state stays
                                                                         // consistent.
                                                                         if ("0".equals(role)) {
                                                                             ll_tv1.setVisibility(View.GONE);
                                                                             ll_tv2.setVisibility(View.GONE);
                                                                             tv_3.setText("退出圈子");
                                                                             tv_3.setTag(CIRCLE_EXIT_TAG);
                                                                             tv_4.setText("取消");
                                                                             tv_4.setTag(CIRCLE_CANCLE_TAG);
                                                                         } else if ("1".equals(role)) {
                                                                             // For a viewer with role "1" and a target with role
                                                                             // "0": invite, kick out, exit and cancel, using all
                                                                             // four rows.
                                                                             if ("0".equals(toRole)) {
                                                                                 tv_1.setText("邀请好友加入圈子");
                                                                                 tv_1.setTag(CIRCLE_INVITE_TAG);
                                                                                 tv_2.setText("将该成员踢出圈子");
                                                                                 tv_2.setTag(CIRCLE_KICK_OUT_TAG);
                                                                                 tv_3.setText("退出圈子");
                                                                                 tv_3.setTag(CIRCLE_EXIT_TAG);
                                                                                 tv_4.setText("取消");
                                                                                 tv_4.setTag(CIRCLE_CANCLE_TAG);
                                                                             } else if ("1".equals(toRole)) {
                                                                                 ll_tv1.setVisibility(View.GONE);
                                                                                 tv_2.setText("邀请好友加入圈子");
                                                                                 tv_2.setTag(CIRCLE_INVITE_TAG);
                                                                                 tv_3.setText("退出圈子");
                                                                                 tv_3.setTag(CIRCLE_EXIT_TAG);
                                                                                 tv_4.setText("取消");
                                                                                 tv_4.setTag(CIRCLE_CANCLE_TAG);
                                                                             } else if ("2".equals(toRole)) {
                                                                                 ll_tv1.setVisibility(View.GONE);
                                                                                 tv_2.setText("邀请好友加入圈子");
                                                                                 tv_2.setTag(CIRCLE_INVITE_TAG);
                                                                                 tv_3.setText("退出圈子");
                                                                                 tv_3.setTag(CIRCLE_EXIT_TAG);
                                                                                 tv_4.setText("取消");
                                                                                 tv_4.setTag(CIRCLE_CANCLE_TAG);
                                                                             } else if ("4".equals(toRole)) {
                                                                                 ll_tv1.setVisibility(View.GONE);
                                                                                 tv_2.setText("同意加入圈子");
                                                                                 tv_2.setTag(CIRCLE_CHECK_IN);
                                                                                 tv_3.setText("拒绝加入圈子");
                                                                                 tv_3.setTag(CIRCLE_CHECK_REFUSE);
                                                                                 tv_4.setText("取消");
                                                                                 tv_4.setTag(CIRCLE_CANCLE_TAG);
                                                                             }
                                                                         } else if ("2".equals(role)) {
                                                                             if ("0".equals(toRole)) {
                                                                                 tv_1.setText("邀请好友加入圈子");
                                                                                 tv_1.setTag(CIRCLE_INVITE_TAG);
                                                                                 tv_2.setText("设为管理员");
                                                                                 tv_2.setTag(CIRCLE_BE_MANAGER_TAG);
                                                                                 tv_3.setText("将该成员踢出圈子");
                                                                                 tv_3.setTag(CIRCLE_KICK_OUT_TAG);
                                                                                 tv_4.setText("取消");
                                                                                 tv_4.setTag(CIRCLE_CANCLE_TAG);
                                                                             } else if ("1".equals(toRole)) {
                                                                                 tv_1.setText("转让圈子");
                                                                                 tv_1.setTag(CIRCLE_TRANSFER_TAG);
                                                                                 tv_2.setText("取消管理员");
                                                                                 tv_2.setTag(CIRCLE_NOT_MANAGER_TAG);
                                                                                 tv_3.setText("将该成员踢出圈子");
                                                                                 tv_3.setTag(CIRCLE_KICK_OUT_TAG);
                                                                                 tv_4.setText("取消");
                                                                                 tv_4.setTag(CIRCLE_CANCLE_TAG);
                                                                             } else if ("2".equals(toRole)) {
                                                                                 ll_tv1.setVisibility(View.GONE);
                                                                                 tv_2.setText("邀请好友加入圈子");
                                                                                 tv_2.setTag(CIRCLE_INVITE_TAG);
                                                                                 tv_3.setText("解散圈子");
                                                                                 tv_3.setTag(CIRCLE_DISMISS_TAG);
                                                                                 tv_4.setText("取消");
                                                                                 tv_4.setTag(CIRCLE_CANCLE_TAG);
                                                                             } else if ("4".equals(toRole)) {
                                                                                 ll_tv1.setVisibility(View.GONE);
                                                                                 tv_2.setText("同意加入圈子");
                                                                                 tv_2.setTag(CIRCLE_CHECK_IN);
                                                                                 tv_3.setText("拒绝加入圈子");
                                                                                 tv_3.setTag(CIRCLE_CHECK_REFUSE);
                                                                                 tv_4.setText("取消");
                                                                                 tv_4.setTag(CIRCLE_CANCLE_TAG);
                                                                             }
                                                                         }


                                                                         // Drops the popup from under the title bar; since it
                                                                         // is MATCH_PARENT in both directions, it covers the
                                                                         // screen below that point.
                                                                         permissionPopupWindow.showAsDropDown(titleBarViewController.view, 0, 0);
                                                                     }
                                                                 }

            );
        }
    }

    /**
     * Inflates the popup layout once and keeps its rows in fields so initTitleBar can relabel and
     * retag them before each showing.
     */
    private void initPopupWindow(LayoutInflater inflater) {
        View popupView_permission = inflater.inflate(R.layout.circle_permission, null);
        ll_tv1 = (LinearLayout) popupView_permission.findViewById(R.id.ll_tv1);
        ll_tv2 = (LinearLayout) popupView_permission.findViewById(R.id.ll_tv2);
        tv_1 = (TextView) popupView_permission.findViewById(R.id.tv_1);
        tv_2 = (TextView) popupView_permission.findViewById(R.id.tv_2);
        tv_3 = (TextView) popupView_permission.findViewById(R.id.tv_3);
        tv_4 = (TextView) popupView_permission.findViewById(R.id.tv_4);
        // The final true makes the popup focusable, so it takes key input such as back while
        // shown.
        permissionPopupWindow = new PopupWindow(popupView_permission, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        permissionPopupWindow.setTouchable(true);
        // Outside touches don't close it; a row tap, including the cancel row, is what closes it
        // through onClick.
        permissionPopupWindow.setOutsideTouchable(false);
        permissionPopupWindow.setAnimationStyle(R.style.AnimBottom);
        // A transparent background drawable is set so the window has a background at all, letting
        // the layout's own colours show through.
        permissionPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // All four rows route to this fragment's onClick, which tells them apart only by their
        // tag.
        tv_1.setOnClickListener(this);
        tv_2.setOnClickListener(this);
        tv_3.setOnClickListener(this);
        tv_4.setOnClickListener(this);
    }

    /**
     * Wires the profile screen's own controls; these listeners read user and stateTag when tapped,
     * so they reflect whatever the latest profile reply set.
     */
    private void setListener() {
        iv_detail_touxiang.setOnClickListener(new OnClickListener() {

                                                  @Override
                                                  public void onClick(View v) {
                                                      // Removes any query string before handing the
                                                      // address to the pager, e.g. "a.jpg?w=100" becomes
                                                      // "a.jpg"; an address with no "?" passes unchanged.
                                                      String url = user.getHeadShot();
                                                      if (url.indexOf("?") >= 0) {
                                                          url = url.substring(0, url.indexOf("?"));
                                                      }
                                                      Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                                                      // image urls
                                                      String[] images = {url};
                                                      // image index
                                                      intent.putExtra("images", images);
                                                      intent.putExtra("image_index", 0);
                                                      startActivity(intent);
                                                  }
                                              }

        );
        // Chooses the request from stateTag: cancelFollow for attention or friend, addFollow for
        // fans or stranger, moveOutBlackList for blacklist; "myself" or an empty tag sends
        // nothing.
        btn_detail_change.setOnClickListener(new OnClickListener() {

                                                 @Override
                                                 public void onClick(View view) {
                                                     RequestParams rp = new RequestParams();
                                                     rp.addBodyParameter("friendId", friendId);
                                                     if ("attention".equals(stateTag) || "friend".equals(stateTag)) {
                                                         loadData(CANCLE_ATTENTION, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/follow/cancelFollow", rp, true, false);
                                                     } else if ("fans".equals(stateTag) || "stranger".equals(stateTag)) {
                                                         loadData(ADD_ATTENTION, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/follow/addFollow", rp, true, false);
                                                     } else if ("blacklist".equals(stateTag)) {
                                                         loadData(MAKE_FRIEND_OUT_BLACKLIST, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/follow/moveOutBlackList", rp, true, false);
                                                     }
                                                 }
                                             }

        );
        // Opens the chat screen for this user, using the id from the loaded profile rather than
        // the intent's friendId.
        btn_detail_to_leave_word.setOnClickListener(new OnClickListener() {

                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), ChatFragmentNew.class);
                                                            intent.putExtra("friendId", user.getUserId());
                                                            startActivity(intent);
                                                        }
                                                    }

        );
        // Posts add2BlackList, but tags the request MAKE_FRIEND_OUT_BLACKLIST, so its reply is
        // handled by that branch, which reloads the screen.
        btn_detail_to_blacklist.setOnClickListener(new OnClickListener() {

                                                       @Override
                                                       public void onClick(View view) {
                                                           RequestParams rp = new RequestParams();
                                                           rp.addBodyParameter("friendId", friendId);
                                                           loadData(MAKE_FRIEND_OUT_BLACKLIST, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/follow/add2BlackList", rp, true, false);
                                                       }
                                                   }

        );
        // Opens the trends list through the generic fragment container by naming the fragment
        // class in an extra.
        rl_detail_state.setOnClickListener(new OnClickListener() {

                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
                                                   intent.putExtra("FRAGMENT_CLASS_NAME", MyTrendsFragment.class.getName());
                                                   intent.putExtra("nickName", user.getNickname());

                                                   intent.putExtra("id", friendId);
                                                   startActivity(intent);
                                               }
                                           }
        );

        // Opens the recommendations screen keyed by friendId.
        rl_detail_recommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyRecommendActivity.class);
                intent.putExtra("userId", friendId);
                startActivity(intent);
            }
        });

    }

    /**
     * Receives every reply started by loadData and branches on async_tag; each branch acts only
     * when commonHandleHttpError returns true, and most of them close the activity when done.
     */
    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        // Profile reply: parses data into user, fills every field, derives stateTag, and only then
        // shows the scroll view and lays out the buttons.
        if (async_tag == GET_FRIEND_DETAIL) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                user = JSON.parseObject(commonRespInfo.data, UserModel.class);
                tv_detail_nickname.setText(user.getNickname());
                String age = user.getAge();
                // Sex "0" gets the girl background and "♀" before the age, "1" the boy background
                // and "♂"; any other value leaves both views as the layout set them.
                if ("0".equals(user.getSex())) {
                    sex_bg.setBackgroundResource(R.drawable.sex_bg_girl);
                    tv_sex_age.setText("♀" + age);
                } else if ("1".equals(user.getSex())) {
                    sex_bg.setBackgroundResource(R.drawable.sex_bg_boy);
                    tv_sex_age.setText("♂" + age);
                }
                // A new BitmapUtils is created per profile load with the default image as its
                // loading placeholder.
                BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
                bitmapUtils.configDefaultLoadingImage(R.drawable.default_img);
                Log.i("tag", "用户头像地址=" + CustomUtils.get1b1Img(user.getHeadShot()));
                Log.i("tag", "用户头像原地址=" + user.getHeadShot());
                bitmapUtils.display(iv_detail_touxiang, CustomUtils.get1b1Img(user.getHeadShot()), new BitmapLoadCallBack<View>() {

                                        // Rounds the downloaded avatar's corners by the app-wide
                                        // radius before showing it.
                                        @Override
                                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                                                    BitmapLoadFrom from) {
                                            ((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
                                        }

                                        // On failure, the view falls back to the same default
                                        // image used while loading.
                                        @Override
                                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                                            ((ImageView) container).setImageResource(R.drawable.default_img);
                                        }
                                    }
                );
                tv_signature.setText(user.getSignature());
                tv_detail_classify.setText(user.getUserTag());
                tv_detail_qq.setText(user.getQq());
                tv_detail_weixin.setText(user.getWx());
                tv_detail_momo.setText(user.getMm());
                tv_detail_school.setText(user.getSchool());

                // Relation codes map as "0" stranger, "1" attention, "2" friend, "3" fans, "4"
                // blacklist and "5" myself; any other code leaves stateTag unchanged.
                String relation = user.getRelation();

                if ("0".equals(relation)) {
                    stateTag = "stranger";
                } else if ("1".equals(relation)) {
                    stateTag = "attention";
                } else if ("2".equals(relation)) {
                    stateTag = "friend";
                } else if ("3".equals(relation)) {
                    stateTag = "fans";
                } else if ("4".equals(relation)) {
                    stateTag = "blacklist";
                } else if ("5".equals(relation)) {
                    stateTag = "myself";
                }
                // initButton must run after stateTag is set, since its labels depend on it.
                initButton();
                myscrollview.setVisibility(View.VISIBLE);
            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }
        } else if (async_tag == MAKE_FRIEND_TO_BLACKLIST) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast(commonRespInfo.respMsg);
                Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
                intent.putExtra("FRAGMENT_CLASS_NAME", PersonDetailFragment.class.getName());
                intent.putExtra("friendId", friendId);
                getActivity().finish();
                startActivity(intent);

            }
        } else if (async_tag == MAKE_FRIEND_OUT_BLACKLIST) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast(commonRespInfo.respMsg);
                Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
                intent.putExtra("FRAGMENT_CLASS_NAME", PersonDetailFragment.class.getName());
                intent.putExtra("friendId", friendId);
                getActivity().finish();
                startActivity(intent);

            }
        } else if (async_tag == ADD_ATTENTION) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast(commonRespInfo.respMsg);

                Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
                intent.putExtra("FRAGMENT_CLASS_NAME", PersonDetailFragment.class.getName());
                intent.putExtra("friendId", friendId);
                getActivity().finish();
                startActivity(intent);
            }
        } else if (async_tag == CANCLE_ATTENTION) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast(commonRespInfo.respMsg);

                Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
                intent.putExtra("FRAGMENT_CLASS_NAME", PersonDetailFragment.class.getName());
                intent.putExtra("friendId", friendId);
                getActivity().finish();
                startActivity(intent);
            }
        } else if (async_tag == ASYNC_NUM_GROUP_USER_SET_AS_MANAGER) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                showToast("设为管理员成功！");
                // Leaves circle_per = true in the "circle_set_as_manager" preferences before
                // closing, as a change marker for whatever screen reads it.
                final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("circle_set_as_manager", Activity.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("circle_per", true);
                // commit writes synchronously, so the flag is stored before finish runs.
                editor.commit();
                getActivity().finish();
            } else if (commonRespInfo != null) {
                showToast(commonRespInfo.respMsg);
            }
        } else if (async_tag == ASYNC_NUM_GROUP_KICK_OUT) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                // respCode is compared with a literal on its left-hand side, so a reply whose
                // respCode is null throws here.
                if (commonRespInfo.respCode.equals("1")) {
                    showToast(commonRespInfo.respMsg);
                    final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("circle_set_as_manager", Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("circle_per", true);
                    editor.commit();
                    getActivity().finish();
                }
            }
        } else if (async_tag == ASYNC_NUM_GROUP_EXIT_GROUP) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                if (commonRespInfo.respCode.equals("1")) {
                    showToast(commonRespInfo.respMsg);
                    final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("circle_set_as_manager", Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("circle_per", true);
                    editor.commit();
                    getActivity().finish();
                }
            }
        } else if (async_tag == ASYNC_NUM_GROUP_USER_NOT_MANAGER) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                if (commonRespInfo.respCode.equals("1")) {
                    showToast("已成功取消管理官！");
                    final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("circle_set_as_manager", Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("circle_per", true);
                    editor.commit();
                    getActivity().finish();
                } else {
                    showToast(commonRespInfo.respMsg);
                }
            }

        } else if (async_tag == ASYNC_NUM_GROUP_TRANSFER_CIRCLE) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                if (commonRespInfo.respCode.equals("1")) {
                    showToast(commonRespInfo.respMsg);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    showToast(commonRespInfo.respMsg);
                }
            }
        } else if (async_tag == ASYNC_NUM_GROUP_DISMISS_GROUP) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                if (commonRespInfo.respCode.equals("1")) {
                    showToast(commonRespInfo.respMsg);
                    // Dismissal uses its own preference file and key, isDismiss, and also returns
                    // RESULT_OK, so the caller can tell it apart from the other changes.
                    final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("circle_dismiss", Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isDismiss", true);
                    editor.commit();
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    showToast(commonRespInfo.respMsg);
                }
            }

        } else if (async_tag == ASYNC_NUM_GROUP_AGGRE_IN) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                if (commonRespInfo.respCode.equals("1")) {
                    showToast(commonRespInfo.respMsg);
                    final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("circle_set_as_manager", Activity.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("circle_per", true);
                    editor.commit();
                    getActivity().finish();
                } else {
                    showToast(commonRespInfo.respMsg);
                }
            }

        } else if (async_tag == ASYNC_NUM_GROUP_REFUSE_IN) {
            if (commonHandleHttpError(httpTask, commonRespInfo)) {
                if (commonRespInfo.respCode.equals("1")) {
                    SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE);
                    alertDialog.setTitleText(commonRespInfo.respMsg)
                            .show();
                } else {
                    showToast(commonRespInfo.respMsg);
                }
            }

        }
    }

    /**
     * Handles the four popup rows. The tag is read first and the popup closed, then the tag picks
     * a confirmation dialog whose confirm button sends the request; the cancel tag matches no
     * branch, so that row only closes the popup.
     */
    @Override
    public void onClick(View v) {
        // Rows whose role pair was never matched in initTitleBar keep a null tag, and the equals
        // calls below need a non-null one.
        String tag = (String) v.getTag();
        // Closing before any dialog or screen opens keeps the popup from sitting over it.
        permissionPopupWindow.dismiss();
        // Each dialog's confirm listener builds the request params only on confirmation, so
        // cancelling sends nothing.
        if (tag.equals(CIRCLE_BE_MANAGER_TAG)) {//设为管理员
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("确定要将该成员设为管理员？")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            final RequestParams params = new RequestParams();
                            params.addBodyParameter("groupId", groupId);
                            params.addBodyParameter("id", friendId);
                            // The userSetManager endpoint takes rid: "1" here, "0" when revoking
                            // and "2" when transferring, all with the same groupId and id.
                            params.addBodyParameter("rid", "1");
                            loadData(ASYNC_NUM_GROUP_USER_SET_AS_MANAGER, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/group/userSetManager", params, true, false);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText("取消")
                    .showCancelButton(true)
                    .setCancelClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    }).show();
        } else if (tag.equals(CIRCLE_DISMISS_TAG)) {//解散圈子
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("确定要解散该圈子？")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            final RequestParams params = new RequestParams();
                            params.addBodyParameter("groupId", groupId);
                            loadData(ASYNC_NUM_GROUP_DISMISS_GROUP, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/group/dismissGroup", params, true, false);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText("取消")
                    .showCancelButton(true)
                    .setCancelClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    }).show();
        } else if (tag.equals(CIRCLE_NOT_MANAGER_TAG)) {//取消管理员
            // Not logged in: opens the login screen for a result with request code ASYNC_SEND_OK
            // and returns without showing the dialog.
            if (!MiMiApplication.getInstance().isLogin()) {
                Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
                intent.putExtra("fromLoginTag", "PersonDetailFragment");
                startActivityForResult(intent, ASYNC_SEND_OK);
                return;
            }
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("确定要取消他为管理员吗？")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            final RequestParams params = new RequestParams();
                            params.addBodyParameter("groupId", groupId);
                            params.addBodyParameter("id", friendId);
                            params.addBodyParameter("rid", "0");
                            loadData(ASYNC_NUM_GROUP_USER_NOT_MANAGER, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/group/userSetManager", params, true, false);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText("取消")
                    .showCancelButton(true)
                    .setCancelClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    }).show();


        } else if (tag.equals(CIRCLE_EXIT_TAG)) {//退出圈子
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("确定要退出圈子吗？")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            final RequestParams params = new RequestParams();
                            params.addBodyParameter("groupId", groupId);
                            loadData(ASYNC_NUM_GROUP_EXIT_GROUP, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/group/exitGroup", params, true, false);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText("取消")
                    .showCancelButton(true)
                    .setCancelClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    }).show();


        } else if (tag.equals(CIRCLE_INVITE_TAG)) {//邀请好友加入圈子
            Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), CircleInviteFragment.class);
            intent.putExtra("TAG_ARG_CIRCLE", groupId);
            startActivity(intent);
        } else if (tag.equals(CIRCLE_KICK_OUT_TAG)) {//踢出圈子
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("确定要踢出该成员？")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            final RequestParams params = new RequestParams();
                            params.addBodyParameter("groupId", groupId);
                            params.addBodyParameter("uid", friendId);
                            // status "2" for kick-out; approve sends "0" and refuse sends "5".
                            params.addBodyParameter("status", "2");
                            loadData(ASYNC_NUM_GROUP_KICK_OUT, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/group/operations", params, true, false);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText("取消")
                    .showCancelButton(true)
                    .setCancelClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    }).show();
        } else if (tag.equals(CIRCLE_TRANSFER_TAG)) {//转让圈子
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("确定要转让圈子吗？")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            final RequestParams params = new RequestParams();
                            params.addBodyParameter("groupId", groupId);
                            params.addBodyParameter("id", friendId);
                            params.addBodyParameter("rid", "2");
                            loadData(ASYNC_NUM_GROUP_TRANSFER_CIRCLE, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/group/userSetManager", params, true, false);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText("取消")
                    .showCancelButton(true)
                    .setCancelClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    }).show();
        } else if (tag.equals(CIRCLE_CHECK_IN)) {//圈主审核通过
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("确定要同意他加入圈子吗？")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            final RequestParams params = new RequestParams();
                            params.addBodyParameter("groupId", groupId);
                            params.addBodyParameter("uid", friendId);
                            params.addBodyParameter("status", "0");
                            loadData(ASYNC_NUM_GROUP_AGGRE_IN, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/group/operations", params, true, false);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText("取消")
                    .showCancelButton(true)
                    .setCancelClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    }).show();

        } else if (tag.equals(CIRCLE_CHECK_REFUSE)) {//圈主审核不同意
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("确定要拒绝将他加入圈子吗？")
                    .setConfirmText("确定")
                    .setConfirmClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            final RequestParams params = new RequestParams();
                            params.addBodyParameter("groupId", groupId);
                            params.addBodyParameter("uid", friendId);
                            params.addBodyParameter("status", "5");
                            loadData(ASYNC_NUM_GROUP_REFUSE_IN, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/group/operations", params, true, false);
                            sweetAlertDialog.dismiss();
                        }
                    }).setCancelText("取消")
                    .showCancelButton(true)
                    .setCancelClickListener(new OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();

                        }
                    }).show();
        }
    }

}
