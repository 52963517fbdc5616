/*
 * Lists one user's posts with their replies, praises and images, and lets the viewer comment,
 * answer a reply, praise or unpraise, and on their own list also publish and delete posts. The
 * intent's "id" extra chooses whose posts load; a null id means the current user's own list, which
 * alone shows the publish button and the per-row delete buttons. onCreate builds the row adapter,
 * and onCreateView then refreshes it with the cached first page before asking the server for page
 * 1. Each request goes through loadData with an async code, and userDoInUI handles each response
 * by that code; a successful comment or praise change reloads page 1 instead of editing rows in
 * place. Row listeners share optIndex, replyId, willDelObj and zanList with the single comment box
 * and send button.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.RepliesModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.util.RepliesUtil;
import com.brabevia.mimi.util.SaveModelUtil;
import com.brabevia.mimi.util.ScreenSizeUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.ListViewInScrollView;
import com.brabevia.mimi.widget.MyTextView;
import com.brabevia.mimi.widget.NoScrollGridView;
import com.brabevia.mimi.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTrendsFragment extends BaseListFragment implements XListView.IXListViewListener {

	/**
	 * Id of the user whose posts are shown, from the intent's "id" extra; null selects the current
	 * user's own list, which enables publishing, deleting and caching of page 1.
	 */
	private String friendId;
	
	/**
	 * 删除
	 */
	private static final int ASYNC_MY_TRENDS_DEL = 1;

	/**
	 * onActivityResult reloads the list only when this request code comes back with RESULT_OK.
	 */
	private static final int REQUEST_CODE_SEND_TREND = 1002;

	@ViewInject(android.R.id.list)
	private XListView mXListView;

	/**
	 * Holds the shared comment input and send button; the comment icon or a tapped reply shows it,
	 * and sending or touching a post area hides it.
	 */
	@ViewInject(R.id.send_wrap)
	private View send_wrap;

	@ViewInject(R.id.et_comment_input)
	private EditText et_comment_input;

	@ViewInject(R.id.iv_send_comment)
	private Button iv_send_comment;

	@ViewInject(R.id.title_bar)
	private View titleBarView;

	@ViewInject(R.id.loadfailed)
	private LinearLayout ll_loadfailed;

	@ViewInject(R.id.loadfailed_msg)
	private TextView tv_loadfailed_msg;

	/**
	 * Built in onCreate and reads userList directly, so each change to userList must be followed
	 * by notifyDataSetChanged.
	 */
	private BaseAdapter trendsAdapter;

	/**
	 * Rows in server order; a page-1 response replaces them and a later page is appended.
	 */
	private List<UserModel> userList = new ArrayList<UserModel>();

	private TitleBarViewControllerNew titleBarViewController;

	/**
	 * Set from the delete button's tag when the dialog is confirmed; a successful delete response
	 * removes it from userList through List.remove(Object).
	 */
	private UserModel willDelObj;

	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();

	private String commentStr;

	/**
	 * Target of the next comment: "0" for a comment on the post itself, otherwise the id of the
	 * reply being answered; it is sent as "replyId".
	 */
	private String replyId;

	/**
	 * Read once when the fragment is constructed; its nickname decides whether a row counts as
	 * already praised.
	 */
	private UserModel currentUser = MiMiApplication.getInstance()
			.getUser_2();

	/**
	 * Overwritten by every row bind, so it holds the praise count of the last row bound, not of a
	 * chosen row.
	 */
	private int praiseCount;

	/**
	 * Row index that the send button posts the comment for. It is set by the comment and praise
	 * icons and by a tapped reply.
	 */
	private int optIndex;

	private View.OnClickListener trendsListener;

	private InputMethodManager imm;

	/**
	 * Paging state from the cache or the last list response; onLoadMore takes the next page from
	 * it, each row takes the owner's avatar and nickname from it, and a delete that empties the
	 * list resets it to null.
	 */
	private PageModel pageModule;

	/**
	 * Rows of the most recently loaded page, first from the cache and then from each list
	 * response.
	 */
	private List<UserModel> pageUser = new ArrayList<UserModel>();

	/**
	 * Nicknames of praising users keyed by row position, filled while rows are bound; the praise
	 * icon reads it to choose praise or unpraise, and it is cleared after either one succeeds.
	 */
	private Map<Integer, List<String>> zanList = new HashMap<Integer, List<String>>();

	/**
	 * Reassigned for each row that has replies, so it only refers to the reply adapter of the row
	 * bound last.
	 */
	private TrendListViewAdapter adapter;
	
	/**
	 * Shared by the first-page load, the next-page load and the reload after publishing, so
	 * userDoInUI tells them apart only by the current page in the response.
	 */
	private static final int ASYNC_NUM_GET_DYNAMIC = 0;
	
	private static final int ASYNC_NUM_SEND_COMMENT = 100;
	
	private static final int ASYNC_NUM_SEND_PRAISE = 101;
	
	private static final int ASYNC_NUM_SEND_UNPRAISE = 102;
	
	private static final int ASYNC_NUM_DEL_COMMENT = 103;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.common_list, null);
		ViewUtils.inject(this, rootView);
		
		friendId = getActivity().getIntent().getStringExtra("id");

		// initTitleBar reads the same "id" extra again and sets up the title, back and publish
		// buttons before any response can retitle the list.
		initTitleBar();

		// Paging starts off; a list response turns pull-to-load on only when the server reports
		// another page.
		mXListView.setPullRefreshEnable(false);
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(this);
		// Image loading pauses while the list is flung, using the same shared BitmapUtils that the
		// rows load into.
		mXListView.setOnScrollListener(new PauseOnScrollListener(MiMiApplication.getGlobalBitmapUtils(), false, true));
		// 取得缓存数据
		pageUser = (List<UserModel>) SaveModelUtil.readObject(MiMiApplication.getInstance(), "trends", "mimi");
		// Both cache entries are written together by userDoInUI, and only for the own list; the
		// cached rows are shown only when the "trends" entry exists.
		pageModule = (PageModel) SaveModelUtil.readObject(MiMiApplication.getInstance(), "pageModule", "mimi");
		if (pageUser != null) {
			userList.addAll(pageUser);
			// Shows cached rows right away; the page-1 request below replaces them when it
			// returns.
			trendsAdapter.notifyDataSetChanged();
		}
		// 请求后台更新界面
		onRefreshTrends();
		//inputmethodmanager
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		return rootView;
	}

	@Override
	public void onRefresh() {
		// 下拉刷新

	}

	@Override
	public void onLoadMore() {
		// 上拉加载下一页
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", friendId);
		// With pageModule reporting page 2 as the next page this sends "2"; with no page loaded
		// yet it starts at "1".
		params.addBodyParameter("page", pageModule==null?"1":""+pageModule.getNextPage());
		
		
		this.loadData(ASYNC_NUM_GET_DYNAMIC, HttpMethod.POST, "http://app-server.example/mobile/dynamic/dynamicList", params, true, true);
		
	}

	public void onRefreshTrends() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", friendId);
		// Requests page 1, which replaces the whole list. onLoadMore asks for
		// the next page instead.
		params.addBodyParameter("page", "1");
		
		// Unlike onLoadMore, this passes false for both trailing loadData flags.
		this.loadData(ASYNC_NUM_GET_DYNAMIC, HttpMethod.POST, "http://app-server.example/mobile/dynamic/dynamicList", params, false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		trendsAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// Rows are looked up by position in userList; getItem and getItemId below return
				// fixed values and are not used for that.
				return userList == null ? 0 : userList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				// A new row view gets a ViewHolder in its tag; recycled views reuse it, so each
				// field set below must be set again on every bind.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.my_trends_item, null);
					ViewHolder holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}
				final UserModel u = userList.get(position);
				
				final ViewHolder holder = (ViewHolder) convertView.getTag();
				//触摸动态区域时收起输入法并隐藏评论框
				holder.trends_view.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Hides the keyboard, collapses the comment box and drops unsent text;
						// returning false lets the touch still reach the row's own children.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						send_wrap.setVisibility(View.GONE);
						et_comment_input.setText("");
						return false;
					}
				});
				

				// 设置头像
				mBitmapUtils.display(holder.iv_img_head,
						pageModule.getUser().getImgUrl(),
						new BitmapLoadCallBack<View>() {
							// Every row shows the list owner's avatar and nickname from
							// pageModule, not the row's own user; a loaded bitmap gets rounded
							// corners and a failed load shows the default image.
							@Override
							public void onLoadCompleted(View container,
									String uri, Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								((ImageView) container)
										.setImageBitmap(PhotoUtil.toRoundCorner(
												bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
							}

							@Override
							public void onLoadFailed(View container,
									String uri, Drawable drawable) {
								((ImageView) container)
										.setImageResource(R.drawable.default_img);
							}
						});
				// 设置昵称
				holder.tv_nickname.setText(pageModule.getUser().getNickname());
				// 设置时间
				holder.tv_time.setText(u.getTime());
				// 设置内容

				holder.tv_content.setText(u.getContent());
				
				
				// Replies and praising users arrive in each row as JSON array strings and are
				// parsed again on every bind.
				JSONArray repliesJson=JSON.parseArray(u.getReplies());
				
				JSONArray praiseInfo=JSON.parseArray(u.getPraiseUsers());
				
				List<RepliesModel> repliesList=RepliesUtil.getRepliesList(repliesJson);
				
				List<UserModel> praiseList=RepliesUtil.getPraiseList(praiseInfo);
				
				// Only the count of the row being bound is kept.
				praiseCount=praiseList.size();
				
				Log.i("tag","praiseList"+position+"="+praiseList.toString());
				
				List<String> praiseUserNames=new ArrayList<String>();
				
				
				// 设置评论listview
				if (repliesList == null) {
					// With no parsed replies, the nested reply list is hidden.
					holder.trends_listView.setVisibility(View.GONE);
				} else {
					holder.trends_listView.setVisibility(View.VISIBLE);
				
					// The row position is copied because the item-click parameter named position
					// refers to the tapped reply, not the row.
					final int rowIndex = position;
					adapter = new TrendListViewAdapter(repliesList);
					holder.trends_listView.setAdapter(adapter);
					holder.trends_listView
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// 显示评论输入框
									send_wrap.setVisibility(View.VISIBLE);

									// Tapping a reply makes the next comment answer that reply, on
									// this row's post.
									RepliesModel replies = repliesList.get(position);
									
									
									// 回复该条评论
									replyId = replies.getId();
									optIndex = rowIndex;
									// 获取焦点
									et_comment_input.setFocusable(true);
									et_comment_input.setFocusableInTouchMode(true);
									et_comment_input.requestFocus();
									// 弹出输入法
									imm.showSoftInput(et_comment_input, 0);
								}

							});
					holder.trends_listView
							.setOnItemLongClickListener(new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
									// Returning false leaves the long press unhandled.
									return false;
								}

							
							});
				}
				
				
				
				// 设置赞
				Log.i("tag","praiseList.size()"+position+"="+praiseList.size());
				// The count is shown as plain text, so no praisers shows "0".
				holder.tv_zan_count.setText(praiseList.size()+"");
				if(praiseList!=null){
					for(int i=0;i<praiseList.size();i++){
						String praiseName=praiseList.get(i).getNickname();
						praiseUserNames.add(praiseName);
					}
					// Saves this row's praisers for the praise icon; if the current user's
					// nickname is among them the filled icon is shown. Example: praisers "A" and
					// "B" with the current user "B" give the filled thumb_up icon, and a tap then
					// sends an unpraise.
					zanList.put(position, praiseUserNames);
					if (praiseUserNames.contains(currentUser.getNickname()))
						holder.iv_trends_zan.setImageResource(R.drawable.thumb_up);
					else
						holder.iv_trends_zan
								.setImageResource(R.drawable.thumb_up_01);
				}else{
					holder.iv_trends_zan.setImageResource(R.drawable.thumb_up_01);	
				}
				
				// 评论喜欢事件监听
				final int index = position;
				// One listener serves this row's comment and praise icons and the shared send
				// button, telling them apart by view id.
				trendsListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.iv_trends_comment) {
							send_wrap.setVisibility(View.VISIBLE);
							// 获取焦点
							et_comment_input.setFocusable(true);
							et_comment_input.setFocusableInTouchMode(true);
							et_comment_input.requestFocus();
							// 弹出输入法
							imm.showSoftInput(et_comment_input, 0);
							// 针对动态评论
							replyId = "0";
							// 记住点击的item
							optIndex = index;
						} else if (v.getId() == R.id.iv_send_comment) {
							// The send button is a single view whose listener is replaced on every
							// bind, so the target post comes from optIndex and replyId rather than
							// the captured index. Example: after the comment icon on row 3 is
							// tapped, optIndex is 3 and replyId is "0", so the text goes out as a
							// comment on userList.get(3).
							UserModel u = userList.get(optIndex);
							commentStr = et_comment_input.getText()
									.toString();

							RequestParams params = new RequestParams();
							params.addBodyParameter("dynamicId", u.getId());
							params.addBodyParameter("content", commentStr);
							params.addBodyParameter("replyId", replyId);

							loadData(ASYNC_NUM_SEND_COMMENT, HttpMethod.POST, "http://app-server.example/mobile/dynamic/dynamicReply", params, false, false);

							// The box hides at once, but the input is cleared only when the server
							// accepts the comment.
							send_wrap.setVisibility(View.GONE);
						} else if (v.getId() == R.id.iv_trends_zan) {
							optIndex = index;
							List<String> zanUsers = zanList.get(index);
							UserModel u = userList.get(index);
							// A praised row sends an unpraise and any other row sends a praise;
							// the icon switches at once, and the list reloads when the server
							// answers.
							if (zanUsers != null
									&& zanUsers
											.contains(currentUser
													.getNickname())) {
								RequestParams requestParams = new RequestParams();
								requestParams.addBodyParameter("dynamicId", u.getId());
								loadData(ASYNC_NUM_SEND_UNPRAISE, HttpMethod.POST, "http://app-server.example/mobile/dynamic/unDynamicPraise", requestParams, false, false);
								// 将图标变灰
								((ImageView) v)
										.setImageResource(R.drawable.thumb_up_01);
							} else {
								RequestParams requestParams = new RequestParams();
								requestParams.addBodyParameter("dynamicId", u.getId());
								loadData(ASYNC_NUM_SEND_PRAISE, HttpMethod.POST, "http://app-server.example/mobile/dynamic/dynamicPraise", requestParams, false, false);
								((ImageView) v)
										.setImageResource(R.drawable.thumb_up);
							}
						}
					}
				};
				holder.iv_trends_comment.setOnClickListener(trendsListener);
				iv_send_comment.setOnClickListener(trendsListener);
				holder.iv_trends_zan.setOnClickListener(trendsListener);
				// 删除事件，当该动态时自己发布的时候才能删除
				if (friendId==null) {
					holder.del.setTag(u);
					holder.del.setVisibility(View.VISIBLE);
					holder.del.setOnClickListener(new DelOnClickListener());
				}

			
				
				//设置图片网格布局
				 if(u.getImgUrls()!=null&&u.getImgUrls().length>0){	
					 // The grid gets the screen width less 85 dp, and GridViewAdapter sizes its
					 // cells from that.
					 holder.gridView.setVisibility(View.VISIBLE);
					WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();	
					List<String> list = new ArrayList<String>();
					for(int i=0;i<u.getImgUrls().length;i++)
						list.add(u.getImgUrls()[i]);
					GridViewAdapter adapter = new GridViewAdapter(list, width - ScreenSizeUtils.dip2px(getActivity(), 85.0F));
					holder.gridView.setAdapter(adapter);
					holder.gridView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The image pager receives all of the post's image URLs and the index
							// of the tapped one.
							UserModel u = userList.get(index);
							imageBrower(position, u.getImgUrls());
						}
						private void imageBrower(int position, String[] imgUrls) {
							Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
							intent.putExtra("images", imgUrls);
							intent.putExtra("image_index", position);
						    getActivity().startActivity(intent);
						}
					});
				 } else {
					 holder.gridView.setVisibility(View.GONE);
				 }
				 return convertView;
			}
			
			
			
			// Views of one post row, injected once per inflated view and reused through its tag.
			class ViewHolder {
				@ViewInject(R.id.iv_img_head)
				private ImageView iv_img_head;

				@ViewInject(R.id.tv_nickname)
				private TextView tv_nickname;

				@ViewInject(R.id.tv_time)
				private TextView tv_time;

				@ViewInject(R.id.tv_content)
				private TextView tv_content;

				@ViewInject(R.id.trends_listView)
				private ListViewInScrollView trends_listView;

				@ViewInject(R.id.iv_trends_comment)
				private ImageView iv_trends_comment;

				@ViewInject(R.id.iv_trends_zan)
				private ImageView iv_trends_zan;

				@ViewInject(R.id.tv_zan_count)
				private TextView tv_zan_count;

				@ViewInject(R.id.trends_view)
				private View trends_view;

				@ViewInject(R.id.del)
				private Button del;

				@ViewInject(R.id.gridView)
				private NoScrollGridView gridView;
				
				private View view;

				public ViewHolder(View view) {
					this.view = view;
					ViewUtils.inject(this, view);
				}
				
			
				
			}

			// Asks for confirmation first; only the confirm button reads the post from the tag
			// into willDelObj and sends the delete request.
			class DelOnClickListener implements OnClickListener {
				@Override
				public void onClick(final View v) {
					// 3：警告样式
					new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
							.setTitleText("删除这条动态吗？")
							.setConfirmText("是的")
							.setConfirmClickListener(
									new SweetAlertDialog.OnSweetClickListener() {

										@Override
										public void onClick(
												SweetAlertDialog sDialog) {
											willDelObj = (UserModel) v.getTag();

											RequestParams params = new RequestParams();
											params.addBodyParameter("id",willDelObj.getId());

											loadData(ASYNC_MY_TRENDS_DEL, HttpMethod.POST, "http://app-server.example/mobile/dynamic/delDynamic", params, false, false);
                                            sDialog.dismiss();
										}
									}).setCancelText("不删").showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							}).show();

				}
			}

		};
		// The list uses this adapter before onCreateView restores rows, so it must already exist
		// when those rows arrive.
		setListAdapter(trendsAdapter);

	}

	
	
	/**
	 * 根据userId得到spannable
	 */
	 private  SpannableString getSpannableString(String nickName, String UserId) { 
	        // The span covers the whole nickname and carries the user id it opens.
	        SpannableString spannableString = new SpannableString(nickName); 
	        spannableString.setSpan(new ConnectTextNoUnderline(UserId), 0, nickName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        return spannableString;
	 }
	 
	 /**
	  * Draws a nickname in a fixed color without underline and opens that user's detail screen
	  * when tapped.
	  */
	 public class ConnectTextNoUnderline extends ClickableSpan { 
        private String userId;
	 	 
	   public ConnectTextNoUnderline(String userId) {  
	       super();  
	       this.userId=userId;
	   }  
	   @Override
	   public void updateDrawState(TextPaint ds) {  
	       super.updateDrawState(ds);  
	       ds.setUnderlineText(false);  //去掉下划线  
	       ds.setColor(Color.rgb(27, 25, 93));
	   }  
	  
	   @Override  
	   public void onClick(View widget) {
	       Intent intent = FragmentContainerActivity
					.getFragmentContainerActivityIntent(getActivity(), PersonDetailFragment.class);
			intent.putExtra("friendId",userId);
			// The detail screen is always opened with stateTag "stranger", whoever the user is.
			intent.putExtra("stateTag", "stranger");
			startActivity(intent);
	   }  
	 } 
	
	/**
	 * Adapter for the replies under one post; each item is one text line with clickable nicknames.
	 */
	public class TrendListViewAdapter extends BaseAdapter{

		private List<RepliesModel> repliesList;

		public TrendListViewAdapter(List<RepliesModel> repliesList){
			this.repliesList=repliesList;
		}
		
		@Override
		public int getCount() {
			return repliesList.size();
		}

		@Override
		public Object getItem(int position) {
			return repliesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.my_trends_comment_item, null);
				ViewHolder viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			RepliesModel replies=repliesList.get(position);
			UserModel replieUser=replies.getReplyUser();
			
			// A reply whose replyId is 0, from a user with a nickname, is a plain comment shown as
			// "nickname：content"; every other reply takes the answer branch below.
			if(Integer.valueOf(replies.getReplyId())==0&&replieUser.getNickname()!=null){
				String replyUserId=replieUser.getId();
				SpannableString nickName = getSpannableString(replieUser.getNickname(), replyUserId);
				viewHolder.tv_comment_content.setText(nickName);
				viewHolder.tv_comment_content.append("：");
				viewHolder.tv_comment_content.append(replies.getRepContent());
				// Without LinkMovementMethod, tapping the nickname spans would not call their
				// onClick.
				viewHolder.tv_comment_content.setMovementMethod(LinkMovementMethod.getInstance());	
			}else{
				UserModel repliedUser=replies.getRepliedUser();
				// The plain content is set first so it stays shown when there is no replied user;
				// with one it is replaced by "A 回复 B：content", with the content trimmed and both
				// names clickable.
				viewHolder.tv_comment_content.setText(replies.getRepContent());
				if(repliedUser!=null){
					String replyUserId=replieUser.getId();
					String repliedUserId=repliedUser.getId();
					SpannableString replieUserNickName=getSpannableString(replieUser.getNickname(), replyUserId);
					SpannableString repliedUserNickName=getSpannableString(repliedUser.getNickname(), repliedUserId);
					viewHolder.tv_comment_content.setText(replieUserNickName);
					viewHolder.tv_comment_content.append(" 回复 ");
					viewHolder.tv_comment_content.append(repliedUserNickName);
					viewHolder.tv_comment_content.append("："+replies.getRepContent().trim());
					viewHolder.tv_comment_content.setMovementMethod(LinkMovementMethod.getInstance());
					
				}
			}
			
			return convertView;
		}
		
		class ViewHolder{
			@ViewInject(R.id.tv_comment_content)
			private MyTextView tv_comment_content;
		
			private View view;

			public ViewHolder(View view) {
				this.view = view;
				ViewUtils.inject(this, view);
			}
		}
	}
	
	/**
	 * Called once for each finished request with the async code it was sent with; every success
	 * branch first requires commonHandleHttpError to return true.
	 */
	@Override
	public void userDoInUI(int async_num, Object _tag, HttpTask task,
			CommonRespInfo respObj) {
		if(async_num==ASYNC_NUM_GET_DYNAMIC){
			if (this.commonHandleHttpError(task, respObj)) {
				
				// The response data holds the paging object, whose list field is a JSON string
				// parsed again into rows.
				pageModule=JSON.parseObject(respObj.data, PageModel.class);
				
				pageUser=JSON.parseArray(pageModule.getList(),UserModel.class);
				
				//当pageUser.size=0的时候，说明没有数据
				if(pageUser.size()==0){
					// An empty result is cached only for the own list, under the own-list keys.
					if(friendId==null){
						SaveModelUtil.saveObject(MiMiApplication.getInstance(), "trends", pageUser, "mimi");
						SaveModelUtil.saveObject(MiMiApplication.getInstance(), "pageModule",pageModule, "mimi");
					}
					// An empty result hides the list and shows the empty message; the title keeps
					// the text from initTitleBar.
					mXListView.setVisibility(View.GONE);
					ll_loadfailed.setVisibility(View.VISIBLE);
					tv_loadfailed_msg.setVisibility(View.VISIBLE);
					tv_loadfailed_msg.setText("这家伙太懒，什么也没有留下~");	
				}
				else{
					
					mXListView.setVisibility(View.VISIBLE);
					ll_loadfailed.setVisibility(View.GONE);
					tv_loadfailed_msg.setVisibility(View.GONE);
					
				//更改标题
					String name=pageModule.getUser().getNickname();
					// Compares the owner's nickname with the logged-in user's; only on a match is
					// page 1 cached, so a non-empty cache only holds the user's own first page.
					if(!name.equals(MiMiApplication.getInstance()
							.getUser_2().getNickname())){
						titleBarViewController.title.setText(name+"的动态");				
					}
					//是本人的
					else{
						titleBarViewController.title.setText("我的动态");
						//缓存第一页
						if(pageModule.getCurrentPage()==1){
							SaveModelUtil.saveObject(MiMiApplication.getInstance(), "trends", pageUser, "mimi");
							SaveModelUtil.saveObject(MiMiApplication.getInstance(), "pageModule",pageModule, "mimi");
						}
					}	
				}
				//说明当前请求的是第一页，那么肯定要更新整张列表
				if(pageModule.getCurrentPage()==1){
					// Page 1 clears the list before appending, so a reload never duplicates rows;
					// later pages add after the rows already shown.
					userList.clear();
				}
				
				trendsAdapter.notifyDataSetChanged();
				
				userList.addAll(pageUser);
				trendsAdapter.notifyDataSetChanged();

				// On another user's list, each row's userName is overwritten with its nickname.
				if(friendId!=null){
					for (int i = 0; i < userList.size(); i++) {
						userList.get(i).setUserName(userList.get(i).getNickname());
					}
				}
				//如果有下一页
				if(pageModule.hasNextPage()){
					mXListView.setPullLoadEnable(true);
				//没有下一页，那么置灰
				
				}else{
					
					mXListView.setPullLoadEnable(false);
				
				}
				
			}

		} else if (async_num == ASYNC_MY_TRENDS_DEL) {
			if (this.commonHandleHttpError(task, respObj)) {
				// 2：成功样式
				new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText("删除成功！").show();
				// Load-more is turned off after a delete; when the last row goes, paging state is
				// reset and page 1 is requested so the empty state can show.
				userList.remove(willDelObj);
				mXListView.setPullLoadEnable(false);
				trendsAdapter.notifyDataSetChanged();
				if (userList.size() == 0) {
					pageModule=null;
					pageUser=null;
					onRefreshTrends();
				}
			}
			else if (respObj != null) {
				showToast(respObj.respMsg);
			}

		} else if(async_num==ASYNC_NUM_SEND_COMMENT){
			if (this.commonHandleHttpError(task, respObj)) {
				// Page 1 is reloaded so the new comment appears, and the input is cleared only on
				// success.
				onRefreshTrends();
				et_comment_input.setText("");	
			}
			else if (respObj != null) {
				showToast(respObj.respMsg);
			}
		}else if(async_num==ASYNC_NUM_DEL_COMMENT){
			if (this.commonHandleHttpError(task, respObj)) {
				Log.i("tag", "删除返回消息="+respObj.respMsg);
				Log.i("tag", "删除返回码="+respObj.respCode);
				onRefreshTrends();	
			}
			
		}else if(async_num==ASYNC_NUM_SEND_PRAISE){
			if (this.commonHandleHttpError(task, respObj)) {
				//强行刷新一次
				zanList.clear();
				onRefreshTrends();
			}
		
		
		}else if(async_num==ASYNC_NUM_SEND_UNPRAISE){
			
			if (this.commonHandleHttpError(task, respObj)) {
				zanList.clear();
				onRefreshTrends();
			}

		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SEND_TREND) {
			if (resultCode == Activity.RESULT_OK) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("id", "0");
				params.addBodyParameter("page", "1");
				// This reload sends id "0" rather than friendId, and the list is emptied at once
				// instead of waiting for the response.
				loadData(ASYNC_NUM_GET_DYNAMIC, HttpMethod.POST, "http://app-server.example/mobile/dynamic/dynamicList", params, true, false);
				
				userList.clear();
				trendsAdapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	private void initTitleBar() {
		friendId = getActivity().getIntent().getStringExtra("id");
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);

		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		titleBarViewController.title.setVisibility(View.VISIBLE);

		// A null or empty id titles the list as the user's own, but the publish button below
		// appears only for a null id.
		if (friendId != null&&!"".equals(friendId)) {
			// 非本人
			String name=getActivity().getIntent().getStringExtra("nickName");
			if(name==null){
				titleBarViewController.title.setText("动态");
			}else{
				// The other user's nickname comes from the intent's "nickName" extra; without it
				// the title is just "动态".
				titleBarViewController.title.setText(getActivity().getIntent().getStringExtra(
							"nickName")
							+ "的动态");
			}
			
		} else {
			// 是本人
			titleBarViewController.title.setText("我的动态");
		}

		if (friendId == null) {
			titleBarViewController.to_page.setVisibility(View.VISIBLE);
			titleBarViewController.to_page.setText("发布");
			titleBarViewController.to_page
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = FragmentContainerActivity
									.getFragmentContainerActivityIntent(
											getActivity(),
											MyTrendsCreateFragment.class);
							// Started for a result so onActivityResult can reload the list once a
							// post is published.
							startActivityForResult(intent, REQUEST_CODE_SEND_TREND);
						}
					});
		} else {
			titleBarViewController.to_page.setVisibility(View.GONE);
		}

	}

	/**
	 * Grid of a post's images; every cell is a square sized from the width passed in.
	 */
	private class GridViewAdapter extends BaseAdapter {

		private String[] urls;
		private int width;

		public GridViewAdapter(List<String> urlLists, int width) {
			// Copies the URLs into an array that getCount and getItem read.
			urls = new String[urlLists.size()];
			for (int i = 0; i < urlLists.size(); i++) {
				urls[i] = urlLists.get(i);
			}
			this.width = width;
		}

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public Object getItem(int position) {
			return urls == null ? null : urls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			if (convertView == null) {
				imageView = new ImageView(getActivity());
				// Three cells share the width less 10 dp. Example: with a 1080 px screen where 85
				// dp is 255 px and 10 dp is 30 px, width is 825 and each cell is (825 − 30) / 3 =
				// 265 px.
				int size = (width - ScreenSizeUtils.dip2px(getActivity(), 10.0F)) / 3;
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Only the bottom padding is set, leaving 5 px between grid rows.
				imageView.setPadding(0, 0, 0, 5);
			} else {
				imageView = (ImageView) convertView;
			}
			// A recycled cell is loaded again with the URL for its new position; rounded corners
			// and the default-image fallback match the avatar.
			MiMiApplication.getGlobalBitmapUtils().display(imageView, urls[position], new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
				}
				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					((ImageView) container).setImageResource(R.drawable.default_img);
				}
			});
			return imageView;
		}
		
	}
	

}
