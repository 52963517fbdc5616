/*
 * Shows one of four member lists (friends, followed users, fans and the blacklist) in a single
 * ListView, with a row of buttons to switch between them. Each time the fragment starts it posts
 * four requests to the same friendList URL, differing only in the tp body parameter. userDoInUI
 * tells the responses apart by request tag and parses each into its own page and list fields, then
 * refreshes the matching adapter. The four adapters, built in onCreate, read those list fields on
 * every call, so replacing a list object is enough to show new rows. stateTag is shared by the
 * button listeners, the response handler and the row click, so each knows which list is on screen.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.FriendModel;
import com.brabevia.mimi.model.OldPageModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab state lives entirely in instance fields. Nothing here saves or restores it from
 * savedInstanceState, so a recreated fragment starts again on the followed list.
 */
public class MyFriendListFragment extends BaseListFragment {
	 @ViewInject(R.id.ll_choose)
	private LinearLayout ll_choose;
	 @ViewInject(R.id.ll_my_friends)
	 private LinearLayout ll_my_friends;
	 @ViewInject(R.id.btn_my_friends)
	 private Button btn_my_friends;
	 @ViewInject(R.id.btn_my_attention)
	 private Button btn_my_attention;
	 @ViewInject(R.id.btn_my_fans)
	 private Button btn_my_fans;
	 @ViewInject(R.id.btn_my_blacklist)
	 private Button btn_my_blacklist;
	 /**
	  * 存储各种列表的分页的数据
	  */
	 private OldPageModel pageMyFriend = new OldPageModel();
	 /**
	  * Each page model is overwritten by the latest response for its list. Only the list inside it
	  * is used for display.
	  */
	 private OldPageModel pageMyAttention = new OldPageModel();
	 private OldPageModel pageMyFans = new OldPageModel();
	 private OldPageModel pageMyBlacklist = new OldPageModel();
	 /**
	  * 存储各种列表的数据
	  */
	 private List<FriendModel> listMyFriend = new ArrayList<FriendModel>();
	 /**
	  * Each list starts empty, so its adapter reports zero rows until the matching response has
	  * been parsed.
	  */
	 private List<FriendModel> listMyAttention = new ArrayList<FriendModel>();
	 private List<FriendModel> listMyFans = new ArrayList<FriendModel>();
	 private List<FriendModel> listMyBlacklist = new ArrayList<FriendModel>();
	 /**
	  * 数据请求标记
	  */
	 private static final int GET_MY_FRIEND_LIST = 1001;
	 /**
	  * The request codes come back unchanged as async_tag in userDoInUI, which is how the four
	  * parallel responses are routed to the right list.
	  */
	 private static final int GET_MY_ATTENTION_LIST = 1002;
	 private static final int GET_MY_FANS_LIST = 1003;
	 private static final int GET_MY_BLACK_LIST = 1004;
	 /**
	  * 适配器
	  */
	 private BaseAdapter adapterMyFriend;
	 private BaseAdapter adapterMyAttention;
	 private BaseAdapter adapterMyFans;
	 private BaseAdapter adapterMyBlacklist;
	 
	
	 
	 
	 
	 /**
	  * 状态标记[friend   attention   fans   blacklist]
	  */
	 private String stateTag = "attention";
	 
	 /**
	  * title标题栏
	  */
	 @ViewInject(R.id.topbar)
	 private View titleBarView;
	 /**
	  * Created by initTitleBar during onCreateView. The button listeners and the followed-list
	  * response both change its title, so it must exist before either can run.
	  */
	 private TitleBarViewControllerNew titleBarViewController;
	 /**
	  * 全局的listView
	  */
	 private ListView listView;
	 /**
		 * BitmapUtils 
		 *
		 */
	private BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	/**
	 * The adapters are built here, before any view exists. They only touch views later, when the
	 * ListView asks for rows.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		/**
		 * 初始化适配器
		 */
		adapterMyFriend = new BaseAdapter() {
			// Inflates a row only when no recycled view is passed in. A ViewHolder is stored in
			// the row's tag, so recycled rows skip the injection lookup.
			public View getView(int position, View view, ViewGroup viewGroup) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.msg_member_item, null);
					ViewHolder h = new ViewHolder(view);
					view.setTag(h);
				}
				
				ViewHolder holder = (ViewHolder) view.getTag();
			
				// Reads the field at call time, not a captured copy. After userDoInUI swaps in a
				// new list, the next layout pass sees it.
				FriendModel data = listMyFriend.get(position);
				holder.tv_nickname.setText(data.getFriendName());
				holder.tv_sex.setText(data.getSex());
				holder.tv_age.setText(data.getAge()+"岁");
				// A null or empty signature falls back to a fixed placeholder text. Because each
				// branch always sets the text, a recycled row never shows the previous row's
				// signature.
				if(data.getSignature()!=null&&!"".equals(data.getSignature())){
					holder.tv_signature.setText(data.getSignature());
				}else{
					holder.tv_signature.setText("暂无个性签名。");
				}
				
				bitmapUtils.display(holder.iv_img, data.getImgUrl());
				
				return view;
			}
			// getItem and getItemId return placeholders. onListItemClick reads the backing lists
			// by position instead.
			public Object getItem(int arg0) {
				return null;
			}
			public long getItemId(int arg0) {
				return 0;
			}
			public int getCount() {
				// Returns 0 if the field were ever null, so the ListView shows no rows instead of
				// failing.
				return listMyFriend ==null ? 0 : listMyFriend.size();
			}
			// Holds the row's child views, found once by annotation injection and reused for every
			// bind of that row.
			class ViewHolder{
				private View view;
				@ViewInject(R.id.iv_img)
				private ImageView iv_img;
				@ViewInject(R.id.tv_nickname)
				private TextView tv_nickname;
				@ViewInject(R.id.tv_sex)
				private TextView tv_sex;
				@ViewInject(R.id.tv_age)
				private TextView tv_age;
				@ViewInject(R.id.tv_content)
				private TextView tv_signature;
				public ViewHolder (View view){
					this.view = view;
					ViewUtils.inject(this, this.view);
				}
			}
		};
		
		// This adapter matches the friends adapter line for line but reads listMyAttention. A
		// change to the row layout or binding has to be made in all four adapters.
		adapterMyAttention = new BaseAdapter() {
			public View getView(int position, View view, ViewGroup viewGroup) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.msg_member_item, null);
					ViewHolder h = new ViewHolder(view);
					view.setTag(h);
				}
				ViewHolder holder = (ViewHolder) view.getTag();
				FriendModel data = listMyAttention.get(position);
				holder.tv_nickname.setText(data.getFriendName());
				holder.tv_sex.setText(data.getSex());
				holder.tv_age.setText(data.getAge()+"岁");
				if(data.getSignature()!=null&&!"".equals(data.getSignature())){
					holder.tv_signature.setText(data.getSignature());
				}else{
					holder.tv_signature.setText("暂无个性签名。");
				}
				
				bitmapUtils.display(holder.iv_img, data.getImgUrl());
			
				return view;
			}
			public Object getItem(int arg0) {
				return null;
			}
			public long getItemId(int arg0) {
				return 0;
			}
			public int getCount() {
				return listMyAttention ==null ? 0 : listMyAttention.size();
			}
			class ViewHolder{
				private View view;
				@ViewInject(R.id.iv_img)
				private ImageView iv_img;
				@ViewInject(R.id.tv_nickname)
				private TextView tv_nickname;
				@ViewInject(R.id.tv_sex)
				private TextView tv_sex;
				@ViewInject(R.id.tv_age)
				private TextView tv_age;
				@ViewInject(R.id.tv_content)
				private TextView tv_signature;
				public ViewHolder (View view){
					this.view = view;
					ViewUtils.inject(this, this.view);
				}
			}
		};
		
		// Same binding as the other adapters, backed by listMyFans.
		adapterMyFans = new BaseAdapter() {
			public View getView(int position, View view, ViewGroup viewGroup) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.msg_member_item, null);
					ViewHolder h = new ViewHolder(view);
					view.setTag(h);
				}
				ViewHolder holder = (ViewHolder) view.getTag();
				FriendModel data = listMyFans.get(position);
				holder.tv_nickname.setText(data.getFriendName());
				holder.tv_sex.setText(data.getSex());
				holder.tv_age.setText(data.getAge()+"岁");
				if(data.getSignature()!=null&&!"".equals(data.getSignature())){
					holder.tv_signature.setText(data.getSignature());
				}else{
					holder.tv_signature.setText("暂无个性签名。");
				}
				
				
				
				bitmapUtils.display(holder.iv_img, data.getImgUrl());
				
				return view;
			}
			public Object getItem(int arg0) {
				return null;
			}
			public long getItemId(int arg0) {
				return 0;
			}
			public int getCount() {
				return listMyFans ==null ? 0 : listMyFans.size();
			}
			class ViewHolder{
				private View view;
				@ViewInject(R.id.iv_img)
				private ImageView iv_img;
				@ViewInject(R.id.tv_nickname)
				private TextView tv_nickname;
				@ViewInject(R.id.tv_sex)
				private TextView tv_sex;
				@ViewInject(R.id.tv_age)
				private TextView tv_age;
				@ViewInject(R.id.tv_content)
				private TextView tv_signature;
				public ViewHolder (View view){
					this.view = view;
					ViewUtils.inject(this, this.view);
				}
			}
		};
		
		// Same binding as the other adapters, backed by listMyBlacklist.
		adapterMyBlacklist = new BaseAdapter() {
			public View getView(int position, View view, ViewGroup viewGroup) {
				if (view == null) {
					view = LayoutInflater.from(getActivity()).inflate(R.layout.msg_member_item, null);
					ViewHolder h = new ViewHolder(view);
					view.setTag(h);
				}
				ViewHolder holder = (ViewHolder) view.getTag();
				FriendModel data = listMyBlacklist.get(position);
				holder.tv_nickname.setText(data.getFriendName());
				holder.tv_sex.setText(data.getSex());
				holder.tv_age.setText(data.getAge()+"岁");
				if(data.getSignature()!=null&&!"".equals(data.getSignature())){
					holder.tv_signature.setText(data.getSignature());
				}else{
					holder.tv_signature.setText("暂无个性签名。");
				}
				
				bitmapUtils.display(holder.iv_img, data.getImgUrl());
				
				return view;
			}
			public Object getItem(int arg0) {
				return null;
			}
			public long getItemId(int arg0) {
				return 0;
			}
			public int getCount() {
				return listMyBlacklist ==null ? 0 : listMyBlacklist.size();
			}
			class ViewHolder{
				private View view;
				@ViewInject(R.id.iv_img)
				private ImageView iv_img;
				@ViewInject(R.id.tv_nickname)
				private TextView tv_nickname;
				@ViewInject(R.id.tv_sex)
				private TextView tv_sex;
				@ViewInject(R.id.tv_age)
				private TextView tv_age;
				@ViewInject(R.id.tv_content)
				private TextView tv_signature;
				public ViewHolder (View view){
					this.view = view;
					ViewUtils.inject(this, this.view);
				}
			}
		};
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The shared common list layout is reused here; the calls below pick which of its parts
		// are shown.
		View view = inflater.inflate(R.layout.old_common_list, null);
		ViewUtils.inject(this, view);
		
		// This must follow injection, because initTitleBar wraps the injected titleBarView.
		initTitleBar();
		/**
		 * 初始化按钮部分
		 */
		ll_choose.setVisibility(View.GONE);
		// Hides the layout's other selector and shows this screen's four-button row.
		ll_my_friends.setVisibility(View.VISIBLE);
		
		// This is the standard list id, so setListAdapter in the base class and this field refer
		// to the same ListView.
		listView = (ListView) view.findViewById(android.R.id.list);
		// The listeners need the buttons injected above and the title controller from
		// initTitleBar.
		setListener();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The data is fetched here rather than in onCreateView, so all four lists are requested
		// again each time the fragment returns to the foreground.
		getData();
	}

	/**
	 * 设置监听
	 */
	private void setListener(){
		// Each button sets the title, records the tab in stateTag and attaches its adapter.
		// Tapping a tab whose response has not yet arrived shows an empty list, which fills in
		// later when userDoInUI notifies that adapter.
		btn_my_friends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				titleBarViewController.title.setText("我的好友");
				stateTag = "friend";
				setListAdapter(adapterMyFriend);
				adapterMyFriend.notifyDataSetChanged();
			}
		});
		btn_my_attention.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				titleBarViewController.title.setText("我的关注");
				stateTag = "attention";
				setListAdapter(adapterMyAttention);
				adapterMyAttention.notifyDataSetChanged();
			}
		});
		btn_my_fans.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				titleBarViewController.title.setText("我的粉丝");
				stateTag = "fans";
				setListAdapter(adapterMyFans);
				adapterMyFans.notifyDataSetChanged();
			}
		});
		btn_my_blacklist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				titleBarViewController.title.setText("黑名单");
				stateTag = "blacklist";
				setListAdapter(adapterMyBlacklist);
				adapterMyBlacklist.notifyDataSetChanged();
			}
		});
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the list that matches stateTag. For example, tapping row 2 while
		// stateTag is "fans" sends listMyFans.get(2).getFriendId().
		super.onListItemClick(l, v, position, id);
		
		// Opens the detail screen through the generic container activity, which is given the
		// fragment's class name.
		Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
		intent.putExtra("FRAGMENT_CLASS_NAME", PersonDetailFragment.class.getName());
		if(stateTag == "friend"){
			intent.putExtra("friendId", listMyFriend.get(position).getFriendId());
		}else if(stateTag == "attention"){
			intent.putExtra("friendId", listMyAttention.get(position).getFriendId());
		}else if(stateTag == "fans"){
			intent.putExtra("friendId", listMyFans.get(position).getFriendId());
		}else if(stateTag == "blacklist"){
			intent.putExtra("friendId", listMyBlacklist.get(position).getFriendId());
		}
		
		// stateTag is passed along with the id, so the detail screen receives which list the
		// person was chosen from.
		intent.putExtra("stateTag", stateTag);
		
		startActivity(intent);
	}
	/**
	 * 异步请求数据的方法  全部一起请求下来
	 */
	private void getData(){
		// The four requests are sent back to back, and their responses may arrive in any order. tp
		// selects the list: 2 for friends, 1 for followed, 3 for fans, 4 for the blacklist.
		RequestParams paramsMyFriends = new RequestParams();
		paramsMyFriends.addBodyParameter("tp", "2");
		loadData(GET_MY_FRIEND_LIST,HttpRequest.HttpMethod.POST,"http://app.example/mobile/friend/friendList", paramsMyFriends, true,false);
		
		RequestParams paramsMyAttention = new RequestParams();
		paramsMyAttention.addBodyParameter("tp", "1");
		loadData(GET_MY_ATTENTION_LIST,HttpRequest.HttpMethod.POST,"http://app.example/mobile/friend/friendList", paramsMyAttention, false,false);
		
		RequestParams paramsMyFans = new RequestParams();
		paramsMyFans.addBodyParameter("tp", "3");
		loadData(GET_MY_FANS_LIST,HttpRequest.HttpMethod.POST,"http://app.example/mobile/friend/friendList", paramsMyFans, false,false);
		
		RequestParams paramsMyBlackList = new RequestParams();
		paramsMyBlackList.addBodyParameter("tp", "4");
		loadData(GET_MY_BLACK_LIST,HttpRequest.HttpMethod.POST,"http://app.example/mobile/friend/friendList", paramsMyBlackList, false,false);
	}
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,CommonRespInfo commonRespInfo) {
		// Each branch runs only when commonHandleHttpError returns true. In that case the data
		// field is parsed as a page, its list string is parsed into FriendModel rows, and that
		// list's adapter is notified.
		if(async_tag == GET_MY_FRIEND_LIST){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				pageMyFriend = JSON.parseObject(commonRespInfo.data, OldPageModel.class);
				// The whole list is replaced rather than appended to, so each response shows only
				// the page it carries.
				listMyFriend = JSON.parseArray(pageMyFriend.getList(), FriendModel.class);
				adapterMyFriend.notifyDataSetChanged();
			}
		}else if(async_tag == GET_MY_ATTENTION_LIST){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				pageMyAttention = JSON.parseObject(commonRespInfo.data, OldPageModel.class);
				listMyAttention = JSON.parseArray(pageMyAttention.getList(), FriendModel.class);
				// The adapter is attached only while the followed tab is still selected. If the
				// user switched tabs before this response came in, their choice is kept.
				if("attention".equals(stateTag)){
					setListAdapter(adapterMyAttention);	//默认更新“关注”，因为一进来默认就是“关注”
					titleBarViewController.title.setText("我的关注");
					stateTag = "attention";
				}
				adapterMyAttention.notifyDataSetChanged();
				
				// The ListView is made visible only by a successful followed-list response. The
				// other three responses update their data but do not change visibility.
				listView.setVisibility(View.VISIBLE);
				
			}
		}else if(async_tag == GET_MY_FANS_LIST){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				pageMyFans = JSON.parseObject(commonRespInfo.data, OldPageModel.class);
				listMyFans = JSON.parseArray(pageMyFans.getList(), FriendModel.class);
				adapterMyFans.notifyDataSetChanged();
			}
		}else if(async_tag == GET_MY_BLACK_LIST){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				pageMyBlacklist = JSON.parseObject(commonRespInfo.data, OldPageModel.class);
				listMyBlacklist = JSON.parseArray(pageMyBlacklist.getList(), FriendModel.class);
				adapterMyBlacklist.notifyDataSetChanged();
			}
		}
	}
	public void initTitleBar() {
		// Wraps the injected top bar view. Back finishes the host activity, and the title starts
		// on the followed list to match the initial stateTag.
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// This default title must stay in step with the "attention" value that stateTag starts
		// with.
		titleBarViewController.title.setText("我的关注");
		titleBarViewController.title.setVisibility(View.VISIBLE);
	}
}
