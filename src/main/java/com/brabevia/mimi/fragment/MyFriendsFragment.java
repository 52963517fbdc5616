/*
 * Shows the user's contacts in four expandable groups: friends, follows, fans and blacklist.
 * onCreateView injects the views, builds the title bar, then starts a POST that carries the device
 * location. The reply comes back to userDoInUI under the same tag. That handler replaces the four
 * lists, counts the online members of each and only then attaches the adapter and a row-click
 * listener that opens a chat screen for the tapped person. The adapter reads the fragment's lists
 * and counters directly, and group positions 0 to 3 map to the same list in every switch.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brabevia.mimi.model.FriendModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CustomUtils;
import com.brabevia.mimi.util.PhotoUtil;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendsFragment extends BaseFragment {

	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	/**
	 * Shared bitmap loader from the application, used only for avatars in getChildView.
	 */
	private BitmapUtils mBitmapUtils = MiMiApplication.getGlobalBannerBitmapUtils();
	private MiMiApplication mMiMiApplication = MiMiApplication.getInstance();

	@ViewInject(R.id.my_friend_groups)
	private ExpandableListView my_friend_groups;

	/**
	 * Passed to loadData and matched in userDoInUI, so the friend-list reply reaches its parsing
	 * branch.
	 */
	private static final int ASYNC_GET_MY_FRIENDS = 0;

	private LayoutInflater mInflater;

	/**
	 * This order fixes the group positions: 0 friends, 1 follows, 2 fans, 3 blacklist. Every
	 * switch on groupPosition in this class assumes it, so reordering here means changing each
	 * switch.
	 */
	private String[] groupNames = { "好友", "关注", "粉丝", "黑名单" };

	/**
	 * Starts empty and is replaced, not appended to, when a reply is parsed.
	 */
	private List<FriendModel> myFriends = new ArrayList<FriendModel>();// 好友

	private List<FriendModel> myAttentions = new ArrayList<FriendModel>();// 关注的人

	private List<FriendModel> myFans = new ArrayList<FriendModel>();// 粉丝

	private List<FriendModel> myBlacklists = new ArrayList<FriendModel>();// 黑名单

	/**
	 * Online members per group, shown as "online/total" in the group header and recomputed from
	 * zero on every reply.
	 */
	private int myFriendsOnlineCount = 0;

	private int myAttentionsOnlineCount = 0;

	private int myFansOnlineCount = 0;

	private int myBlacklistsOnlineCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		View rootView = inflater.inflate(R.layout.my_friend_fragment, null);
		// Must run before initTitleBar, because titleBarView is only assigned by this injection.
		ViewUtils.inject(this, rootView);

		initTitleBar();
		// Only starts the request; the lists are filled later in userDoInUI.
		getData();
		return rootView;
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		switch (async_tag) {
		case ASYNC_GET_MY_FRIENDS:
			// Parsing runs only when commonHandleHttpError returns true; otherwise the lists,
			// counters and adapter keep their previous state.
			boolean ret = commonHandleHttpError(httpTask, commonRespInfo);
			try {
				if (ret) {
					JSONObject retObj = new JSONObject(commonRespInfo.data);
					// Each group list is replaced wholesale by the array found under its key in
					// the data object.
					myFriends = JSON.parseArray(retObj.optString("friendList", ""), FriendModel.class);
					myAttentions = JSON.parseArray(retObj.optString("followList", ""), FriendModel.class);
					myFans = JSON.parseArray(retObj.optString("fansList", ""), FriendModel.class);
					myBlacklists = JSON.parseArray(retObj.optString("blackList", ""), FriendModel.class);

					// Reset before counting so a second reply does not add to the old totals. For
					// example, 3 entries with online "1" out of 5 friends gives the header "3/5".
					myFriendsOnlineCount = myAttentionsOnlineCount = myFansOnlineCount = myBlacklistsOnlineCount = 0;
					for (FriendModel model : myFriends) {
						if ("1".equals(model.getOnline())) {
							myFriendsOnlineCount++;
						}
					}

					for (FriendModel model : myAttentions) {
						if ("1".equals(model.getOnline())) {
							myAttentionsOnlineCount++;
						}
					}

					for (FriendModel model : myFans) {
						if ("1".equals(model.getOnline())) {
							myFansOnlineCount++;
						}
					}

					for (FriendModel model : myBlacklists) {
						if ("1".equals(model.getOnline())) {
							myBlacklistsOnlineCount++;
						}
					}

					// Attached only after the lists and counts are ready; each reply attaches it
					// again, so the group headers and rows are rebuilt from the new lists.
					my_friend_groups.setAdapter(expandableListAdapter);

					// childPosition indexes the list chosen by groupPosition, with the same
					// mapping as getChildView. Returning false reports the click as not handled by
					// this listener.
					my_friend_groups.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {
							Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(
									getActivity(), ChatFragmentNew.class);
							switch (groupPosition) {
							case 0:
								intent.putExtra("friendId", myFriends.get(childPosition).getFriendId());
								break;
							case 1:
								Log.i("ID", "myAttentions.getFriendId()==>" + myAttentions.get(childPosition).getFriendId());
								intent.putExtra("friendId", myAttentions.get(childPosition).getFriendId());
								break;
							case 2:
								intent.putExtra("friendId", myFans.get(childPosition).getFriendId());
								break;
							case 3:
								intent.putExtra("friendId", myBlacklists.get(childPosition).getFriendId());
								break;

							default:
								break;
							}
							startActivity(intent);
							return false;
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	private void getData() {
		RequestParams requestParams = new RequestParams();
		// The location kept by the application is sent as the lng and lat body parameters.
		requestParams.addBodyParameter("lng", mMiMiApplication.getLocalLng());
		requestParams.addBodyParameter("lat", mMiMiApplication.getLocalLat());
		// Issued under ASYNC_GET_MY_FRIENDS, so the reply is routed to the matching case in
		// userDoInUI.
		loadData(ASYNC_GET_MY_FRIENDS, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/friend/allFriendList",
				requestParams, true, false);
	}
	
	/**
	 * 初始化标题栏
	 */
	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		// Hides every title-bar view first, then shows only the title, the back button and the add
		// button.
		titleBarViewController.goneAllViews();

		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("我的好友");

		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the whole host activity, not only this fragment.
				getActivity().finish();
			}
		});

		titleBarViewController.popup_btn1.setImageResource(R.drawable.topbar_add);
		titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
		// The add button opens the people-search fragment in a new container activity.
		titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
						SearchPeopleFragment.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Built when the fragment is constructed. It reads the fragment's fields on every call, so the
	 * lists reassigned in userDoInUI are seen without creating a new adapter.
	 */
	final ExpandableListAdapter expandableListAdapter = new BaseExpandableListAdapter() {

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Inflates a new header on every call and ignores convertView. The icon switches
			// between the selected and normal drawables to match the expansion state.
			View view = mInflater.inflate(R.layout.my_friend_group, null);
			ImageView groupImg = (ImageView) view.findViewById(R.id.group_img);
			TextView groupName = (TextView) view.findViewById(R.id.group_name);
			TextView friendCount = (TextView) view.findViewById(R.id.friend_count);

			if (isExpanded) {
				groupImg.setImageResource(R.drawable.my_friend_group_selected);
			} else {
				groupImg.setImageResource(R.drawable.my_friend_group_normal);
			}
			groupName.setText(groupNames[groupPosition]);
			switch (groupPosition) {
			case 0:
				// For example, 2 online out of 7 friends shows "2/7".
				friendCount.setText(myFriendsOnlineCount + "/" + myFriends.size());
				break;
			case 1:
				friendCount.setText(myAttentionsOnlineCount + "/" + myAttentions.size());
				break;
			case 2:
				friendCount.setText(myFansOnlineCount + "/" + myFans.size());
				break;
			case 3:
				friendCount.setText(myBlacklistsOnlineCount + "/" + myBlacklists.size());
				break;

			default:
				break;
			}
			return view;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			// Always four groups, even before any reply arrives; each group then has zero
			// children.
			return groupNames.length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupNames[groupPosition];
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Any group index outside 0 to 3 reports no children.
			int result = 0;
			switch (groupPosition) {
			case 0:
				result = myFriends.size();
				break;
			case 1:
				result = myAttentions.size();
				break;
			case 2:
				result = myFans.size();
				break;
			case 3:
				result = myBlacklists.size();
				break;

			default:
				break;
			}
			return result;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. The holder is created once per inflated row
			// and stored in its tag, so later calls skip the view lookup.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.common_item_person, null);
				ViewHolder viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// This empty model is kept only for a group index outside 0 to 3; each known index
			// replaces it with the list entry.
			FriendModel friendModel = new FriendModel();

			switch (groupPosition) {
			case 0:
				friendModel = myFriends.get(childPosition);
				break;
			case 1:
				friendModel = myAttentions.get(childPosition);
				break;
			case 2:
				friendModel = myFans.get(childPosition);
				break;
			case 3:
				friendModel = myBlacklists.get(childPosition);
				break;

			default:
				break;
			}

			viewHolder.tv_title.setText(friendModel.getFriendName());
			viewHolder.tv_distance.setText(friendModel.getDistance());
			String userAge = friendModel.getAge();
			// Sex "0" gets the girl badge and ♀, "1" gets the boy badge and ♂. Any other value
			// gets no badge and the bare age.
			if ("0".equals(friendModel.getSex())) {
				viewHolder.sex_bg.setBackgroundResource(R.drawable.sex_bg_girl);
				viewHolder.tv_text1.setText("♀" + userAge);
			} else if ("1".equals(friendModel.getSex())) {
				viewHolder.sex_bg.setBackgroundResource(R.drawable.sex_bg_boy);
				viewHolder.tv_text1.setText("♂" + userAge);
			} else {
				viewHolder.sex_bg.setBackgroundResource(0);
				viewHolder.tv_text1.setText(userAge);
			}
			// An online value of "1" sets the on_line icon and "0" sets the out_line icon. Any
			// other value leaves whatever image the reused row already had.
			if ("1".equals(friendModel.getOnline())) {
				viewHolder.is_online.setImageResource(R.drawable.on_line);
			} else if ("0".equals(friendModel.getOnline())) {
				viewHolder.is_online.setImageResource(R.drawable.out_line);
			}
			// A null or empty signature shows the placeholder text instead.
			if (friendModel.getSignature() == null || "".equals(friendModel.getSignature())) {
				viewHolder.tv_text2.setText("暂无个性签名。");
			} else {
				viewHolder.tv_text2.setText(friendModel.getSignature());
			}

			// 加载图片
			mBitmapUtils.display(viewHolder.iv_img, CustomUtils.get1b1Img(friendModel.getImgUrl()),
					new BitmapLoadCallBack<View>() {

						// The cast holds because the display call targets iv_img. The loaded
						// bitmap is given the app-wide rounded corners before it is shown.
						@Override
						public void onLoadCompleted(View container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							((ImageView) container).setImageBitmap(PhotoUtil.toRoundCorner(bitmap, MiMiApplication.ROUND_CORNER_PIXELS));
						}

						// If loading fails, default_img is shown in place of the avatar.
						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {
							((ImageView) container).setImageResource(R.drawable.default_img);
						}
					});
			return convertView;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids are just positions within a group, and group ids are group positions,
			// which is what hasStableIds reports on.
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the whole list for the group, not the single child at childPosition. An
			// unknown group falls back to the friends list, so this starting list is always
			// overwritten.
			List<FriendModel> users = new ArrayList<FriendModel>();
			switch (groupPosition) {
			case 0:
				users = myFriends;
				break;
			case 1:
				users = myAttentions;
				break;
			case 2:
				users = myFans;
				break;
			case 3:
				users = myBlacklists;
				break;
			default:
				users = myFriends;
				break;
			}
			return users;
		}

	};

	/**
	 * Holds one row's subviews from the common_item_person layout, filled in by the annotation
	 * injection in the constructor.
	 */
	class ViewHolder {
		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}

		@ViewInject(R.id.iv_img)
		private ImageView iv_img;

		@ViewInject(R.id.tv_title)
		private TextView tv_title;

		@ViewInject(R.id.tv_distance)
		private TextView tv_distance;

		@ViewInject(R.id.sex_bg)
		private LinearLayout sex_bg;

		@ViewInject(R.id.tv_text1)
		private TextView tv_text1;

		@ViewInject(R.id.tv_text2)
		private TextView tv_text2;

		@ViewInject(R.id.is_online)
		private ImageView is_online;
	}
}
