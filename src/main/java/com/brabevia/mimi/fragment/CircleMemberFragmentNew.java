/*
 * Shows the members of one circle, split into owner, admins, ordinary members and members awaiting
 * review, plus a horizontal strip of sort categories and a name search. onCreateView reads the
 * CircleModel argument and posts the first member-list request, and userDoInUI parses each
 * response by its tag into the shared lists that the four CircleMemAdapters display. Clicks on
 * sort categories and the search button post further requests to the same endpoint, and their
 * results replace only the ordinary-member list. The footer refresh appends the next page, and
 * onResume reloads everything when a shared-preferences flag is set. Tapping a member opens a
 * detail screen whose OK result makes ExitApplication finish the registered activities.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.ExitApplication;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.CircleMemAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleMemberModel;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.CircleSortModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.HorizontalListView;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.ListViewInScrollView;
import com.brabevia.mimi.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子成员
 *
 */
public class CircleMemberFragmentNew extends BaseListFragment implements PullToRefreshView.OnFooterRefreshListener{

    public static final String TAG_ARG_CIRCLE = "TAG_ARG_CIRCLE";
    public static final String TAG_ARG_FROM_TYPE = "TAG_ARG_FROM_TYPE";

    /**
     * 圈子管理中进入
     */
    public static final int FROM_TYPE_MEMBER_MANAGE = 1;

    /**
     * Tag for name-search responses; userDoInUI tells its three response kinds apart by these tag
     * constants.
     */
    private static final int ASYC_SEARCH_MEMBER = 10008;
    
    @ViewInject(R.id.title_bar)
    private View titleBarView;
    private TitleBarViewControllerNew titleBarViewControllerNew;
    private MiMiApplication mMiMiApplication;

    /**
     * 圈主
     */
    @ViewInject(android.R.id.list)
	private ListViewInScrollView circle_owner;
    /**
     * 管理员
     */
    @ViewInject(R.id.circle_admin)
	private ListViewInScrollView circle_admin;
    /**
     * 圈内成员(一般成员)
     */
    @ViewInject(R.id.circle_comm_mem)
    private ListViewInScrollView circle_comm_mem;
    /**
     * 待审核成员
     */
    @ViewInject(R.id.circle_need_check)
    private ListViewInScrollView circle_need_check;
    
    /**
     * 显示圈主信息的listview的adpater
     */
    private CircleMemAdapter circleOwnerAdapter;
    /**
     * 显示 管理员信息的listview的adpater
     */
    private CircleMemAdapter circleAdminAdapter;
    /**
     * 显示圈内普通成员信息的listview的adpater
     */
    private CircleMemAdapter circleCommMemAdapter;
    /**
     * 显示待审核成员信息的listview的adpater
     */
    private CircleMemAdapter needCheckAdapter;
    /**
     * 圈子中圈主的集合
     */
    private List<CircleMemberModel> ownerList = new ArrayList<CircleMemberModel>();
    /**
     * 圈子中管理员的集合
     */
    private List<CircleMemberModel> adminList = new ArrayList<CircleMemberModel>();
    /**
     * 圈子中正常的一般成员的集合
     */
    private List<CircleMemberModel> commMemList = new ArrayList<CircleMemberModel>();
    /**
     * 圈子中待审核的成员的集合
     */
    private List<CircleMemberModel> needCheckList = new ArrayList<CircleMemberModel>();
    /**
     * 圈子排序列表
     */
    private List<CircleSortModel> sortList = new ArrayList<CircleSortModel>();
    /**
     * 圈子中所有的成员信息的集合
     */
    private List<CircleMemberModel> messages = new ArrayList<CircleMemberModel>();

    /**
     * 显示圈子排序信息
     */
    @ViewInject(R.id.circle_member)
    private HorizontalListView sortListView;
    /**
     * 有分页加载更多功能的ScrollView
     */
    @ViewInject(R.id.ll_circle_member)
    private PullToRefreshView ll_circle_member;
    /**
     * 显示待审核的LinearLayout
     */
    @ViewInject(R.id.ll_need_check)
    private LinearLayout ll_need_check;
    /**
     * 显示管理员的LinearLayout
     */
    @ViewInject(R.id.ll_admin)
    private LinearLayout ll_admin;
    /**
     * 显示一般成员的LinearLayout
     */
    @ViewInject(R.id.ll_comm_mem)
    private LinearLayout ll_comm_mem;
    /**
     * 显示网络访问得到的所有的圈子成员信息
     */
    @ViewInject(R.id.sc_screen)
    private ScrollView sc_screen;
    /**
     * 圈子成员的分页模型
     */
    private PageModel mPageModule;
    /**
     * 圈子模型
     */
    private CircleModel mCircle;

    /**
     * 当前用户点击的排序
     */
    private CircleSortModel currentSort;

    
    /**
     * The activity is registered here in toPersonDetail so onActivityResult can later finish it
     * through finishAllActivity.
     */
    private ExitApplication exitApplication = ExitApplication.getInstance();

	BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	
	/**重新加载时是否清空列表数据；
	 * 加载下一页时不清空
	 * */
	private boolean isClear = false;
	/**是否打开弹出层
	 * */
	private String openPopupWindow ="0";
	
	/**
	 * 搜索框
	 * */
	@ViewInject(R.id.tv_kw)
	private EditText tv_kw;
	/**
	 * 搜索按钮
	 * */
	@ViewInject(R.id.to_search)
	private ImageView to_search;
	/**
	 * 群成员TextView名称
	 * */
	@ViewInject(R.id.tv_circl_member_title)
	private TextView tv_circl_member_title;
	
	 /**
	  * Tag for responses filtered by a sort category.
	  */
	 private static final int ASYC_GET_SORT_MEMBER = 10007;
    /**
     * 获取群组用户列表
     */
    private static final int ASYNC_NUM_GROUP_USER_LIST = 10001;
    /**
     *  异步操作(发送)成功
     */
    private static final int ASYNC_SEND_OK = 10005;
    
    /**
     * Inflates and injects the views, then requests the first page with only the circle id. The
     * arguments must hold a CircleModel under TAG_ARG_CIRCLE, or mCircle.getId() throws. The
     * member area stays GONE until the first response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.circle_member,null);
    	ViewUtils.inject(this,view);
        mMiMiApplication = MiMiApplication.getInstance();
        // Starting with no page model makes onFooterRefresh fall back to page "1".
        mPageModule = null;
        ll_circle_member.setVisibility(View.GONE);
        initTitleBar();
        mCircle = (CircleModel) getArguments().getSerializable(TAG_ARG_CIRCLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", mCircle.getId());
        loadData(ASYNC_NUM_GROUP_USER_LIST,HttpRequest.HttpMethod.POST, "http://app.example/mobile/group/groupUserList", params, true, false);
		return view;
    }

    /**
     * Dispatches on async_tag. The full-list branch rebuilds all four sections and the adapters.
     * The sort and search branches refill only commMemList and reuse circleCommMemAdapter, which
     * exists only after a full-list response has arrived.
     */
    @Override
    public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
        if (async_tag == ASYNC_NUM_GROUP_USER_LIST) {
        	//清空list
    		if(isClear){
    			adminList.clear();
    			commMemList.clear();
    			needCheckList.clear();
    		}
        	
            mPageModule = JSON.parseObject(commonRespInfo.data, PageModel.class);
            // messages is replaced by the latest page rather than appended to, and toPersonDetail
            // scans only this list.
            messages = JSON.parseArray(mPageModule.getMember(), CircleMemberModel.class);
            sortList = JSON.parseArray(mPageModule.getSort(), CircleSortModel.class);
            // Each member goes into at most one list. Role "0" with status other than "4" is
            // ordinary, role "1" is admin, and any other role with status "4" is pending. For
            // example, role "0" with status "4" fails the first test, is not "1", and lands in
            // needCheckList. Role "2" with status "1" matches none of the tests and is dropped.
            for(CircleMemberModel userModel : messages ){
                if(userModel.getRole().equals("0") && !userModel.getGroupUserStatus().equals("4"))
                	commMemList.add(userModel);
                else 
                	if(userModel.getRole().equals("1")) 
                		adminList.add(userModel);
                	 else 
                		 if(userModel.getGroupUserStatus().equals("4")) 
                			 needCheckList.add(userModel);
            }
            // The owner comes from a separate field of the page. ownerList is cleared every time,
            // so it always holds exactly this one entry.
            CircleMemberModel ownerUser = JSON.parseObject(mPageModule.getAdmin(), CircleMemberModel.class);
            ownerList.clear();
            ownerList.add(ownerUser);
            // A fresh CircleSortAdapter reads sortList, which was just reassigned above.
            if(sortList.size() !=0){
            	sortListView.setVisibility(View.VISIBLE);
                sortListView.setAdapter(new CircleSortAdapter());
            } else {
            	sortListView.setVisibility(View.GONE);
            }
            

            // Sections are only made visible here, never hidden. onResume hides them before a
            // reload so that empty sections stay hidden.
            if (adminList.size() != 0)
            	ll_admin.setVisibility(View.VISIBLE);
            if (commMemList.size() !=0 )
            	ll_comm_mem.setVisibility(View.VISIBLE);
            if (needCheckList.size() != 0)
            	ll_need_check.setVisibility(View.VISIBLE);
            
            sc_screen.setVisibility(View.VISIBLE);
            ll_circle_member.setVisibility(View.VISIBLE);
            // New adapters are built on every full-list response around the current list objects.
            // The list views are non-focusable until initListener makes them focusable again.
            circleOwnerAdapter = new CircleMemAdapter(ownerList, getActivity());
            circle_owner.setFocusable(false);
            circle_owner.setAdapter(circleOwnerAdapter);
            circleAdminAdapter = new CircleMemAdapter(adminList, getActivity());
            circle_admin.setFocusable(false);
            circle_admin.setAdapter(circleAdminAdapter);
            circleCommMemAdapter = new CircleMemAdapter(commMemList, getActivity());
            circle_comm_mem.setFocusable(false);
            circle_comm_mem.setAdapter(circleCommMemAdapter);
            needCheckAdapter = new CircleMemAdapter(needCheckList, getActivity());
            circle_need_check.setFocusable(false);
            circle_need_check.setAdapter(needCheckAdapter);

            circleOwnerAdapter.notifyDataSetChanged();
            circleAdminAdapter.notifyDataSetChanged();
            circleCommMemAdapter.notifyDataSetChanged();
            needCheckAdapter.notifyDataSetInvalidated();
            initListener();
            // The footer listener is attached only while the server reports a further page.
            // Otherwise it is detached so no more page requests are made.
            if (mPageModule.hasNextPage()) {
            	ll_circle_member.setLoad(true);
            	ll_circle_member.setOnFooterRefreshListener(this);
            } else {
            	ll_circle_member.setLoad(false);
            	ll_circle_member.setOnFooterRefreshListener(null);
            }
        
		} else if (async_tag == ASYC_GET_SORT_MEMBER) {// 根据排序id获取群成员
			// commonHandleHttpError returns true when the response can be used. Otherwise the
			// current lists stay unchanged.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				PageModel sortPage = JSON.parseObject(commonRespInfo.data,
						PageModel.class);
				if (commMemList != null) {
					// Refilling commMemList in place keeps the list object that
					// circleCommMemAdapter was built from, so notifying that adapter redraws the
					// filtered members.
					commMemList.clear();
					commMemList.addAll(JSON.parseArray(sortPage.getMember(),
							CircleMemberModel.class));
					
					if (commMemList.size() != 0){
						ll_comm_mem.setVisibility(View.VISIBLE);
						// The section header shows the chosen category name. currentSort was set
						// by the click that sent this request.
						tv_circl_member_title.setText(currentSort.getSortName());
						circleCommMemAdapter.notifyDataSetChanged();
					} else {
						ll_comm_mem.setVisibility(View.GONE);
					}
					
				}
			}

		} else if (async_tag == ASYC_SEARCH_MEMBER) {
			// Same flow as the sort branch, except the header switches to the search-result label.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				PageModel sortPage = JSON.parseObject(commonRespInfo.data,
						PageModel.class);
				if (commMemList != null) {
					commMemList.clear();
					commMemList.addAll(JSON.parseArray(sortPage.getMember(),
							CircleMemberModel.class));
					if (commMemList.size() != 0){
						ll_comm_mem.setVisibility(View.VISIBLE);
						tv_circl_member_title.setText("搜索结果");
						circleCommMemAdapter.notifyDataSetChanged();
					} else {
						ll_comm_mem.setVisibility(View.GONE);
					}
				}
			}
		}
    }

    /**
     * 初始化TitleBar控件
     */
    private void initTitleBar() {
    	// Hides every title-bar view, then shows only back and title. Back reports RESULT_OK to
    	// the caller before finishing.
    	titleBarViewControllerNew = new TitleBarViewControllerNew(titleBarView);
    	titleBarViewControllerNew.goneAllViews();
        titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
        titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getActivity().setResult(Activity.RESULT_OK);
               getActivity().finish();
            }
        });
        titleBarViewControllerNew.title.setText("圈子成员");
        titleBarViewControllerNew.title.setVisibility(View.VISIBLE);
    }
    
    /**
     * Another screen can set the circle_per flag in the circle_set_as_manager preferences. When it
     * is set, the whole first page is reloaded without a spinner.
     */
    @Override
	public void onResume() {
    	super.onResume();
    	SharedPreferences sp = getActivity().getSharedPreferences("circle_set_as_manager",0);
		Boolean isCRL = sp.getBoolean("circle_per",false);
		if (isCRL) {
			//重新加载管理员列表
			ll_admin.setVisibility(View.GONE);
			ll_comm_mem.setVisibility(View.GONE);
			ll_need_check.setVisibility(View.GONE);
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", mCircle.getId());
			loadData(ASYNC_NUM_GROUP_USER_LIST,HttpRequest.HttpMethod.POST, "http://app.example/mobile/group/groupUserList", params, false, false);
			// The flag is removed so the reload happens once per change, not on every resume.
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("circle_per");
			editor.commit();
			// This makes the next full-list response clear the admin, ordinary and pending lists
			// before refilling them, so no member appears twice.
			isClear = true;
			
		}
	}

    /**
     * Called after each full-list response, so the listeners read the lists at click time. Each
     * member tap passes its section's role code as toRole: owner "2", admin "1", ordinary "0",
     * pending "4".
     */
    private void initListener() {
        circle_owner.setFocusable(true);
        circle_admin.setFocusable(true);
        circle_comm_mem.setFocusable(true);
        circle_need_check.setFocusable(true);
        circle_owner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toPersonDetail(ownerList.get(position),"2");
            }
        });

        circle_admin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toPersonDetail(adminList.get(position),"1");
            }
        });

        circle_comm_mem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toPersonDetail(commMemList.get(position),"0");
            }
        });
        
        circle_need_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toPersonDetail(needCheckList.get(position),"4");
            }
        });
        
        // Picking a category hides the admin section and requests members filtered by sortId. The
        // response goes through the ASYC_GET_SORT_MEMBER branch.
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				ll_admin.setVisibility(View.GONE);
				currentSort = sortList.get(position);
				RequestParams params = new RequestParams();
				params.addBodyParameter("id", mCircle.getId());
				params.addBodyParameter("sortId", currentSort.getId());
				loadData(ASYC_GET_SORT_MEMBER,HttpRequest.HttpMethod.POST, "http://app.example/mobile/group/groupUserList", params, true, false);
			}
		});
        
        to_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The keyword is trimmed, so whitespace-only input counts as empty and shows a
				// toast without sending a request.
				String searchUserName = tv_kw.getText().toString().trim();
				if (TextUtils.isEmpty(searchUserName)) {
					showToast("搜索内容不能为空");
					return;
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("id", mCircle.getId());
					params.addBodyParameter("userName", searchUserName);
					loadData(ASYC_SEARCH_MEMBER, HttpRequest.HttpMethod.POST, "http://app.example/mobile/group/groupUserList", params, true, false);
				}
			}
		});
    }
    
    /**
     * For a logged-in user, searches messages for the current user. If found, isOpen becomes "1"
     * and role is that member's role, with the last match winning. Otherwise both stay "0".
     * Without a login, the login screen opens and no result is awaited.
     */
    private void toPersonDetail(CircleMemberModel user,String toRole) {
        String role = "0";
    	String userId = user.getId();
    	exitApplication.addActivity(getActivity());
		if (mMiMiApplication.isLogin()) {
			openPopupWindow = "0";
    		UserModel currentUser = mMiMiApplication.getUser_2();
    		for( CircleMemberModel temp : messages){
    			if(temp.getId().equals(currentUser.getUserId()) ){
    				openPopupWindow = "1";
    				role = temp.getRole();
    			}
    		}
			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),PersonDetailFragment.class);
			intent.putExtra("friendId",userId);
			intent.putExtra("from_tag","circle");
			intent.putExtra("toRole",toRole);
			intent.putExtra("role",role);
			intent.putExtra("isOpen",openPopupWindow);
			intent.putExtra("groupId", mCircle.getId());
			// ASYNC_SEND_OK doubles as the request code that onActivityResult checks.
			startActivityForResult(intent, ASYNC_SEND_OK);
		} else {
			Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
            intent.putExtra("fromLoginTag", "circleMemberFragment");
            startActivity(intent);
		}
    }
    
    /**
     * Only an OK result from the detail screen makes ExitApplication finish its registered
     * activities. Other results leave this screen open.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ASYNC_SEND_OK) {
			if (resultCode == Activity.RESULT_OK) {
				exitApplication.finishAllActivity();
            }
        }
	}
    /**
     * 底部滚动事件，加载下一页数据
     * @param view
     */
	public void onFooterRefresh(PullToRefreshView view) { 
		// The page parameter is the server's next page, or "1" before any page has loaded. For
		// example, getNextPage() of 3 sends "3".
		RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("page", mPageModule == null ? "1":""+ mPageModule.getNextPage());
        requestParams.addBodyParameter("id", mCircle.getId());
        loadData(ASYNC_NUM_GROUP_USER_LIST, HttpRequest.HttpMethod.POST, "http://app.example/mobile/group/groupUserList", requestParams, true, false);
        // Appending mode: the response adds to the lists instead of clearing them.
        isClear = false;
        // 延时1000毫秒后结束底部加载状态
        ll_circle_member.postDelayed(new Runnable() {
            public void run() {
            	ll_circle_member.onFooterRefreshComplete();
            }
        }, 1000);
	}
    /**
     * 圈子排序
     *
     */
    class CircleSortAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return sortList != null ? sortList.size() :0;
		}

		@Override
		public Object getItem(int arg0) {
			return sortList != null ? sortList.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			SortViewHolder holder;
			// New cells get a SortViewHolder stored as the view tag. Recycled cells reuse it, so
			// injection runs only once per cell view.
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.circle_member_sort_item, null);
				holder = new SortViewHolder(convertView);
				convertView.setTag(holder);
			}
			holder = (SortViewHolder) convertView.getTag();
			CircleSortModel sort = sortList.get(position);
			
			bitmapUtils.display(holder.iv_sort_avatar, sort.getSortImg());
			holder.tv_sort_show_name.setText(sort.getSortName());
			
			return convertView;
		}
    	
		class SortViewHolder{
			@ViewInject(R.id.iv_sort_avatar)
			private ImageView iv_sort_avatar;
			@ViewInject(R.id.tv_sort_show_name)
			private TextView tv_sort_show_name;
			public SortViewHolder(View view) {
				ViewUtils.inject(this, view);
			}
		}
    	
    }
}
