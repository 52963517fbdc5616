/*
 * Loads and lists albums in one of two modes, chosen by the "fromTag" intent extra: the user's own
 * albums, or a circle's albums. initArgments picks the endpoint, async tag and body parameters.
 * getData rebuilds the parameters and posts the request on every onStart. userDoInUI parses the
 * reply for that tag, switches between the list and the empty-state view, and rebinds the Adapter
 * over listAlbum. Clicks open an album screen with mode-specific extras, while a long press in
 * personal mode confirms and posts a delete whose success reloads the list. fromTag, groupId,
 * groupUserRole and currentUser are shared by the request, title bar and click handlers.
 */
package com.brabevia.mimi.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.brabevia.mimi.model.CircleAlbumPageModel;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.MyAlbumBean;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.ImageUtils;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的相册列表
 */
public class MyAlbum extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	@ViewInject(R.id.my_myalbum_listview)
	private ListView listView;

	/** 数据加载失败时页面 */
	@ViewInject(R.id.ll_myalbum_loadfailure)
	private LinearLayout ll_loadfailure;

	/**
	 * Message view inside ll_loadfailure; userDoInUI fills it with a mode-specific text when the
	 * album list comes back empty.
	 */
	@ViewInject(R.id.tv_myalbum_loadfailure)
	private TextView loadfailure;

	/** 我的相册数据 */
	private List<MyAlbumBean> listAlbum = new ArrayList<MyAlbumBean>();

	/** 适配器 */
	private final Adapter adapter = new Adapter();

	/** 标题栏 */
	@ViewInject(R.id.my_album_title_bar)
	private View titleBarView;
	/**
	 * Built in initTitleBar, which onCreateView calls before onStart issues any request, so
	 * userDoInUI can safely hide popup_btn1 through it.
	 */
	private TitleBarViewControllerNew titleBarViewController;

	/** 用户id */
	private String uid;

	/** 相册Id */
	private String albumId = null;

	/**
	 * Async tags go to loadData and come back as async_tag in userDoInUI to select the parsing
	 * branch, so all three values must stay distinct.
	 */
	private static final int ASYNC_GET_MY_ALBUM = 0; // 我的相册列表数据
	private static final int ASYNC_DEL_MY_ALBUM = 1;

	private static final int ASYC_GET_CIRCLE_ALBUM = 100; // 圈子相册

	/**
	 * Holds ASYNC_GET_MY_ALBUM or ASYC_GET_CIRCLE_ALBUM, as set by initArgments, and getData sends
	 * the list request under it.
	 */
	private int asyNumber;

	/**
	 * Read from the "currentCircle" extra; in this class it is only logged.
	 */
	private CircleModel mCircle;
	/**
	 * Body parameters of the list request; getData swaps in a fresh instance before initArgments
	 * fills it, so groupId or uid entries do not pile up across reloads.
	 */
	private RequestParams paramsMyAlbum = new RequestParams();

	private String host;

	/**
	 * Value of the "fromTag" extra that switches this screen to circle mode for the title bar,
	 * clicks and long presses.
	 */
	public static final String FROM_TAG = "circleDetailFragment";

	private String fromTag;
	private String groupId;
	private String groupUserRole;

	/**
	 * Parsed from the circle reply's user field; while null, onItemClick sends no "role" extra.
	 */
	private UserModel currentUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_myalbum, null);
		ViewUtils.inject(this, v);

		// Falls back to the logged-in user's id when no userId is stored (login stores none there).
		// The non-circle branch of initArgments sends it as the uid body parameter.
		uid = getActivity().getSharedPreferences("setLogingToken", 0)
				.getString("userId", MiMiApplication.getInstance().getUser_2().getUserId());

		// Values restored here are replaced right away, because initArgments reads fromTag and
		// groupId from the activity's intent again.
		if (savedInstanceState != null) {
			groupId = savedInstanceState.getString("groupId");
			fromTag = savedInstanceState.getString("fromTag");
		}
		// Must come before initTitleBar, whose title and add-button visibility depend on the
		// fromTag and groupUserRole set here.
		initArgments();
		initTitleBar();

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		return v;

	}

	/**
	 * Reads the mode extras and appends the matching body parameter to the current paramsMyAlbum
	 * without clearing it, so a caller that wants a clean request must replace paramsMyAlbum
	 * first, as getData does.
	 */
	private void initArgments() {

		fromTag = getActivity().getIntent().getStringExtra("fromTag");
		Log.i("ID", "fromTag===>" + fromTag);

		mCircle = (CircleModel) getActivity().getIntent().getExtras()
				.getSerializable("currentCircle");
		Log.i("ID", "mCircle===>" + mCircle);

		groupId = getActivity().getIntent().getStringExtra("groupId");

		// Circle-detail mode posts groupId to the group album endpoint and keeps groupUserRole for
		// the title bar and click extras.
		if (FROM_TAG.equals(fromTag)) {

			Log.i("ID", "URL_GET_CIRCLE_ALBUMS==>圈子详情");
			Log.i("ID", "groupId==>" + groupId);
			host = "http://api.example/mobile/group/groupAlbum";
			asyNumber = ASYC_GET_CIRCLE_ALBUM;

			paramsMyAlbum.addBodyParameter("groupId", groupId);

			groupUserRole = getActivity().getIntent().getStringExtra(
					"groupUserRole");

		} else if ("createAlbum".equals(fromTag)) {

			host = "http://api.example/mobile/group/groupAlbum";
			asyNumber = ASYC_GET_CIRCLE_ALBUM;

			paramsMyAlbum.addBodyParameter("groupId", groupId);

			groupUserRole = getActivity().getIntent().getStringExtra(
					"groupUserRole");

		} else {

			// Any other tag, including null, lists the user's own albums by uid.
			Log.i("ID", "URL_MY_ALBUM_TABLE==>我的相册列表");
			host = "http://api.example/mobile/album/index";
			asyNumber = ASYNC_GET_MY_ALBUM;
			paramsMyAlbum.addBodyParameter("uid", uid);

		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("groupId", groupId);
		outState.putString("fromTag", fromTag);

	}

	/**
	 * Each call issues one list request under asyNumber, with a fresh parameter set rebuilt from
	 * the current intent extras.
	 */
	public void getData() {
		paramsMyAlbum = new RequestParams();
		initArgments();
		loadData(asyNumber, HttpRequest.HttpMethod.POST, host, paramsMyAlbum, true, false);
	}

	@Override
	public void onStart() {
		// Reloading on every start refreshes the list after the user returns from MyNewAlbum or an
		// album screen.
		getData();
		super.onStart();
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	private int ScreenWidthMetrics() {
		// Full display width in pixels; the adapter gives each thumbnail a quarter of it.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ScreenWidth = dm.widthPixels;
		return ScreenWidth;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	private int ScreenHeightMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ScreenHeight = dm.heightPixels;
		return ScreenHeight;
	}

	/**
	 * 删除相册
	 */
	private void deleteAlbum() {

		// A local set that leaves the list-request field untouched. albumId is whichever album was
		// last long-pressed.
		RequestParams paramsMyAlbum = new RequestParams();
		paramsMyAlbum.addBodyParameter("token", MiMiApplication.getInstance()
				.getToken());
		paramsMyAlbum.addBodyParameter("albumId", albumId);
		loadData(ASYNC_DEL_MY_ALBUM, HttpRequest.HttpMethod.POST,
				"http://api.example/mobile/album/albumDel",
				paramsMyAlbum, true, false);

	}

	/**
	 * 初始化标题栏
	 */

	public void initTitleBar() {

		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.title.setVisibility(View.VISIBLE);

		if (FROM_TAG.equals(fromTag)) {

			titleBarViewController.title.setText("圈子相册");

			// Only groupUserRole "1" or "2" shows the add button in circle mode, and userDoInUI
			// may still hide it later.
			if ("1".equals(groupUserRole) || "2".equals(groupUserRole)) {

				titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);

			} else {

				titleBarViewController.popup_btn1.setVisibility(View.GONE);

			}

		} else {

			titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
			titleBarViewController.title.setText("我的相册");

		}
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		titleBarViewController.popup_btn1.setImageResource(R.drawable.topbar_add);
		titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The add button opens MyNewAlbum; groupId is passed only in circle mode.
				Intent intent = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								MyNewAlbum.class);

				if (FROM_TAG.equals(fromTag)) {

					intent.putExtra("groupId", groupId);

				}

				startActivity(intent);

			}
		});
	}

	/*
	 * 处理请求的数据回调
	 */
	@Override
	public void userDoInUI(int async_tag, Object result,
			final HttpTask httpTask, final CommonRespInfo commonRespInfo) {

		// Each branch acts only when commonHandleHttpError returns true, so on a failed reply the
		// list and empty-state views keep their previous state.
		if (async_tag == ASYNC_GET_MY_ALBUM) {// 我的相册列表

			if (commonHandleHttpError(httpTask, commonRespInfo)) {

				// The reply data is a JSON array of MyAlbumBean; the new list replaces the field
				// the Adapter reads.
				listAlbum = JSON.parseArray(commonRespInfo.data,
						MyAlbumBean.class);

				if (listAlbum.isEmpty()) {// 如果相册列表为空

					listView.setVisibility(View.GONE);
					ll_loadfailure.setVisibility(View.VISIBLE);
					loadfailure.setVisibility(View.VISIBLE);
					loadfailure.setText("亲~ 您还没有创建相册哦~ \n赶快去创建属于自己的相册吧！");

				} else {

					listView.setVisibility(View.VISIBLE);
					ll_loadfailure.setVisibility(View.GONE);

				}

				// Setting the adapter again makes the list re-read listAlbum from scratch.
				listView.setAdapter(adapter);

			}

		} else if (async_tag == ASYNC_DEL_MY_ALBUM) {

			if (commonHandleHttpError(httpTask, commonRespInfo)) {

				// A successful delete reloads the whole list rather than removing the row locally.
				getData();

			}

		} else if (async_tag == ASYC_GET_CIRCLE_ALBUM) {// 圈子相册

			if (commonHandleHttpError(httpTask, commonRespInfo)) {

				// The circle reply is an object whose album and user fields hold JSON text, so
				// each field is parsed a second time.
				CircleAlbumPageModel pageModel = JSON.parseObject(
						commonRespInfo.data, CircleAlbumPageModel.class);
				Log.i("ID", "commonRespInfo.data======>>"
						+ commonRespInfo.data);
				listAlbum = JSON.parseArray(pageModel.getAlbum(),
						MyAlbumBean.class);

				// A user value of "[]" hides the add button and leaves currentUser as it was; any
				// other value is parsed as a UserModel.
				if (!"[]".equals(pageModel.getUser())) {

					currentUser = JSON.parseObject(pageModel.getUser(),
							UserModel.class);

				} else {

					titleBarViewController.popup_btn1.setVisibility(View.GONE);

				}

				if (listAlbum.isEmpty()) {// 如果相册列表为空

					listView.setVisibility(View.GONE);
					ll_loadfailure.setVisibility(View.VISIBLE);
					loadfailure.setVisibility(View.VISIBLE);
					loadfailure.setText("亲~ 该圈子创建相册哦~ \n去叫圈主创建相册吧！");

				} else {

					listView.setVisibility(View.VISIBLE);
					ll_loadfailure.setVisibility(View.GONE);

				}

				listView.setAdapter(adapter);

			}

		}

	}

	/**
	 * 我的相册适配器
	 */
	class Adapter extends BaseAdapter {

		/**
		 * Every method reads the listAlbum field at call time, so replacing that list and setting
		 * the adapter again is enough to show new data.
		 */
		@Override
		public int getCount() {
			return listAlbum.size();
		}

		@Override
		public Object getItem(int position) {
			return listAlbum.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("CutPasteId")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ImageView imageView = null;

			// Sizing happens only when a row is first inflated; recycled rows keep the layout
			// params set then.
			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_myalbum_item, null);

				imageView = (ImageView) convertView
						.findViewById(R.id.my_myalbum_listview_item);

				// The 80×80 starting size is overwritten. On a 1080×1920 screen the image gets
				// 1080/4 = 270 px width, 1920/8 = 240 px height and a 30 px left margin.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						80, 80);

				// 获取屏幕高度
				int height = ScreenHeightMetrics();
				params.height = height / 8;

				// 获取屏幕宽度
				int width = ScreenWidthMetrics();
				params.width = width / 4;

				params.leftMargin = 30; // 左间隙

				imageView.setLayoutParams(params);

			} else {

				imageView = (ImageView) convertView
						.findViewById(R.id.my_myalbum_listview_item);

			}

			// Loads the image asynchronously; success shows it with corner radius 10, while
			// failure shows the launcher icon with radius 20.
			MiMiApplication.getGlobalBitmapUtils().display(imageView,
					listAlbum.get(position).getImgUrl(),
					new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View arg0, String arg1,
								Bitmap arg2, BitmapDisplayConfig arg3,
								BitmapLoadFrom arg4) {
							((ImageView) arg0).setImageBitmap(ImageUtils
									.getRoundedCornerBitmap(arg2, 10));
						}

						@Override
						public void onLoadFailed(View arg0, String arg1,
								Drawable arg2) {
							Bitmap bitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.ic_launcher);
							((ImageView) arg0).setImageBitmap(ImageUtils
									.getRoundedCornerBitmap(bitmap, 20));
						}
					});

			/* 显示相册名称 */
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_album_name);
			tv_name.setText(listAlbum.get(position).getAlbumName());

			/* 显示相册图片数量 */
			TextView tv_num = (TextView) convertView
					.findViewById(R.id.tv_album_imgnum);
			tv_num.setText(listAlbum.get(position).getImgCount());

			return convertView;

		}

	}

	/**
	 * Circle mode opens AlbumFragment with groupId, albumId, groupUserRole and, when known, role.
	 * Otherwise it opens MyPhotoAlbumFragment with the album id and name.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

		// This local shadows the albumId field, so a click does not change which album deleteAlbum
		// targets.
		String albumId = listAlbum.get(position).getId();

		Intent intent;

		if (FROM_TAG.equals(fromTag)) {

			intent = FragmentContainerActivity
					.getFragmentContainerActivityIntent(getActivity(),
							AlbumFragment.class);
			intent.putExtra("groupId", groupId);
			intent.putExtra("albumId", albumId);
			intent.putExtra("groupUserRole", groupUserRole);

			if (currentUser != null) {

				intent.putExtra("role", currentUser.getRole());

			}

		} else {

			intent = FragmentContainerActivity
					.getFragmentContainerActivityIntent(getActivity(),
							MyPhotoAlbumFragment.class);
			intent.putExtra("albumId", albumId);
			intent.putExtra("albumName", listAlbum.get(position).getAlbumName());

		}

		startActivity(intent);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View v, int position,
			long id) {

		MyAlbumBean bean = (MyAlbumBean) listView.getItemAtPosition(position);
		// Saved in the field because the dialog's confirm button calls deleteAlbum later, and that
		// method reads this value.
		albumId = bean.getId();

		if (!FROM_TAG.equals(fromTag)) {

			/* 删除相册提示框 */
			Dialog dialog = new AlertDialog.Builder(v.getContext())
					.setTitle("删除相册？")
					.setMessage("您确定要删除这个相册吗？")
					.setIcon(R.drawable.ic_launcher)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteAlbum();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			dialog.show();

		}

		// Returning true in both modes consumes the long press, so no item click follows it.
		return true;

	}
}
