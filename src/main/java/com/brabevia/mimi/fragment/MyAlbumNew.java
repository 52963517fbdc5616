/*
 * Shows albums in a grid, fetched on every onResume by posting albumId "0" to an album-images
 * request under ASYNC_GET_PHOTO_LIST. userDoInUI parses the reply into listAlbum, toggles the
 * empty-state message, and attaches a new gridviewAdapter that builds each tile with a rounded
 * thumbnail. A long press records the pressed album's id and shows a confirmation dialog. The
 * title bar's back button finishes the activity, and its add button opens MyPhotoAdd.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
public class MyAlbumNew extends BaseFragment {

	/** 我的相册数据 */
	private List<MyAlbumBean> listAlbum = new ArrayList<MyAlbumBean>();

	/** GridView */
	@ViewInject(R.id.gv_myalbum_new)
	private GridView gv_myalbum_new;

	/** 标题栏 */
	@ViewInject(R.id.my_album_title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;

	/** 相册Id */
	private String albumId = null;

	private MyAlbumListViewBean bean = null;
	private List<MyAlbumListViewBean> list = null;
	private ArrayList<MyAlbumListViewBean> arraylist = null;

	/** 数据加载失败时页面 */
	@ViewInject(R.id.ll_myalbum_loadfailure)
	private LinearLayout ll_loadfailure;

	@ViewInject(R.id.tv_myalbum_loadfailure)
	private TextView loadfailure;

	private int asyNumber;

	private CircleModel mCircle;
	private RequestParams paramsMyAlbum = new RequestParams();

	private String host;
	private String fromTag;
	private String groupId;

	private UserModel currentUser;
	private static final int ASYNC_GET_PHOTO_LIST = 1001;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.my_myalbum_new, null);

		// The field is looked up by hand and then assigned again by ViewUtils.inject; the listener
		// below needs it to be non-null.
		gv_myalbum_new = (GridView) v.findViewById(R.id.gv_myalbum_new);
		ViewUtils.inject(this, v);

		// 监听瓷砖，弹出删除相册系统提示框
		gv_myalbum_new.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					int position, long arg3) {

				// Items come from gridviewAdapter.getItem, so each one is a MyAlbumBean from
				// listAlbum.
				MyAlbumBean bean = (MyAlbumBean) arg0
						.getItemAtPosition(position);
				albumId = bean.getId();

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

				// Consumes the long press so it does not also count as an item click.
				return true;
			}
		});
		initTitleBar();
		return v;

	}

	/**
	 * Requesting on every resume refreshes the grid after returning from MyPhotoAdd.
	 */
	@Override
	public void onResume() {
		RequestParams params = new RequestParams();
		// This screen always posts the fixed albumId "0" rather than a selected album.
		params.addBodyParameter("albumId", "0");
		loadData(ASYNC_GET_PHOTO_LIST, HttpRequest.HttpMethod.POST,
				"http://api.example/mobile/album/albumImages",
				params, true, true);
		super.onResume();
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	private int ScreenWidthMetrics() {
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
	 * 初始化标题栏
	 */

	public void initTitleBar() {

		// Unlike MyAlbum, the title and add button here are the same every time.
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.title.setVisibility(View.VISIBLE);

		titleBarViewController.title.setText("我的相册");

		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		titleBarViewController.popup_btn1
				.setImageResource(R.drawable.topbar_add);
		titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn1
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = FragmentContainerActivity
								.getFragmentContainerActivityIntent(
										getActivity(), MyPhotoAdd.class);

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

		// Only replies tagged ASYNC_GET_PHOTO_LIST that pass commonHandleHttpError are handled;
		// anything else leaves the grid unchanged.
		if (async_tag == ASYNC_GET_PHOTO_LIST) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				listAlbum = JSON.parseArray(commonRespInfo.data,
						MyAlbumBean.class);
				/** 如果相册列表为空会显示数据加载失败 **/
				if (listAlbum.isEmpty()) {
					ll_loadfailure.setVisibility(View.VISIBLE);
					loadfailure.setVisibility(View.VISIBLE);
					loadfailure.setText("亲~ 您还没有创建相册哦~ \n赶快去创建属于自己的相册吧！");
				} else {
					ll_loadfailure.setVisibility(View.GONE);
					loadfailure.setVisibility(View.GONE);
				}
				// A new adapter for each reply, reading the freshly parsed listAlbum.
				gv_myalbum_new.setAdapter(new gridviewAdapter());
			}
		}
	}

	class gridviewAdapter extends BaseAdapter {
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

			// Tile size is set only on first inflation; recycled tiles keep it.
			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.my_myalbum_new_item, null);

				imageView = (ImageView) convertView
						.findViewById(R.id.iv_myalbum_new_item);

				// The 80×80 is replaced. A 720×1280 screen gives 720/4 = 180 px width, 1280/8 =
				// 160 px height and a 30 px left margin.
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
						.findViewById(R.id.iv_myalbum_new_item);

			}

			// Async load: success shows the image with corner radius 10, and failure substitutes
			// the launcher icon with radius 20.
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

			return convertView;

		}

	}

}
