/*
 * Shows a group album as a list of photos grouped by their add time, and lets users add photos
 * from the camera or the gallery. List requests go through loadData with
 * ASYNC_NUM_GET_CIRCLE_IMAGE_LIST. userDoInUI merges each reply into albumList, then rebuilds map
 * and timeList, which the AlbumAdapter reads directly. Picked or captured images are rotated,
 * Base64-encoded and posted with ASYNC_NUM_IMG_BASE, and a successful upload reloads the list. The
 * isClear flag is set by onRefresh and the upload reply and cleared by onLoadMore; it decides
 * whether the next list reply replaces albumList or extends it.
 */
package com.brabevia.mimi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.adapters.AlbumAdapter;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.CircleAlbumImageModel;
import com.brabevia.mimi.model.PageModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.util.GetUserHeadUtils;
import com.brabevia.mimi.util.ImageCompress;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.NoScrollGridView;
import com.brabevia.mimi.widget.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the XListView listener in onCreateView, so pull gestures on the list call
 * onRefresh and onLoadMore here.
 */
public class AlbumFragment extends BaseListFragment implements
		XListView.IXListViewListener {

	/** 在UI线程中处理异步key值变量 */
	private static final int ASYNC_NUM_GET_CIRCLE_IMAGE_LIST = 10000;
	/**
	 * Tag for image uploads; userDoInUI answers a successful reply under this tag with a fresh,
	 * replacing load of the list.
	 */
	private static final int ASYNC_NUM_IMG_BASE = 10001;
	public static final int TAG_IMAGE_BROWSER = 10003;
	/**
	 * Message code the adapter's handler reacts to with onRefresh; handleMessage compares msg.what
	 * against the literal 10010, so the two must stay equal.
	 */
	public static final int DELET_CIRCLE_IMG_OK = 10010;

	/** 市枢纽群身份角色 */
	public static final String CIRCLE_OWNER = "2";// 枢纽创建者
	public static final String CIRCLE_MANAGER = "1";// 枢纽管理者
	/**
	 * In the shown code only the literal "0" is compared, in initTitleBar, where it hides the
	 * upload action for ordinary members.
	 */
	public static final String CIRCLE_COMMON_MEMBER = "0";// 枢纽普通成员

	/**
	 * 圈子相册适配器
	 */
	private AlbumAdapter albumAdapter;

	@ViewInject(android.R.id.list)
	private XListView xListView;
	@ViewInject(R.id.title_bar)
	private View titleBarView;
	private View headView;
	@ViewInject(R.id.btn_add_photo)
	private Button btn_add_photo;
	@ViewInject(R.id.gridView)
	private NoScrollGridView gridView;
	@ViewInject(R.id.ll_btn_sent_photo)
	private LinearLayout ll_btn_sent_photo;
	@ViewInject(R.id.tv_no_photo)
	private TextView tv_no_photo;
	@ViewInject(R.id.ll_no_photo)
	private LinearLayout ll_no_photo;

	@ViewInject(R.id.tv_sent_time)
	private TextView tv_sent_time;
	/**
	 * 相册图片数据
	 */
	private List<CircleAlbumImageModel> albumList = new ArrayList<CircleAlbumImageModel>();

	/**
	 * 根据addTime的不同，将相册分组
	 */
	private List<String> timeList = new ArrayList<String>();

	/**
	 * 根据addTime的不同，将相册分组
	 */
	private HashMap<String, List<CircleAlbumImageModel>> map = new HashMap<String, List<CircleAlbumImageModel>>();

	private TitleBarViewControllerNew titleBarViewController;
	/**
	 * Keeps the bitmap compressed in the 60003 branch of onActivityResult; no other shown code
	 * reads it.
	 */
	private Bitmap currentbitmap;

	/** 图片资源 **/
	private Uri mUri = null;
	/**
	 * File path of the image about to be uploaded; the gallery and camera branches set it just
	 * before CompressAndLoad reads it.
	 */
	private String mPath = null;

	/** 角色 **/
	private String role;

	/** 分页Model **/
	private PageModel pageModel;
	private String groupId;
	private String albumId;
	private String circleOwnerName;
	private String groupUserRole;
	private UserModel user = MiMiApplication.getInstance().getUser_2();
	private String imageKeyStr = "";
	/**
	 * True makes the next list reply replace albumList, false makes it append a further page.
	 */
	private boolean isClear = false;// 是否清空集合

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the static camera output path so it can be restored in onCreateView if the
		// fragment is recreated while the camera app is open.
		outState.putString("photoPath", GetUserHeadUtils.TEMP_PHOTO_PATH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.album_list, null);
		// Injection runs once for the list layout and once for headView, so fields whose views
		// live in album_item are bound from the second inflation.
		ViewUtils.inject(this, view);
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.album_item, null);
		ViewUtils.inject(this, headView);
		groupId = getActivity().getIntent().getStringExtra("groupId");
		albumId = getActivity().getIntent().getStringExtra("albumId");

		circleOwnerName = getActivity().getIntent().getStringExtra(
				"circleOwnerName");
		groupUserRole = getActivity().getIntent().getStringExtra(
				"groupUserRole");
		role = getActivity().getIntent().getStringExtra("role");

		Log.i("tag", "groupUserRole=" + groupUserRole);

		initTitleBar();
		// Runs before the adapter is created; pageModel is still null, so this asks for page "1"
		// with isClear false.
		onLoadMore();
		// The adapter receives the map and timeList objects themselves, so userDoInUI's in-place
		// rebuild followed by notifyDataSetChanged is what updates the list.
		albumAdapter = new AlbumAdapter(map, timeList, getActivity(), groupId,
				role, albumId, handler);
		xListView.setAdapter(albumAdapter);
		// Both pull gestures start disabled; pull-to-load is switched on only when a reply reports
		// a next page.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(AlbumFragment.this);

		btn_add_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog dialog = GetUserHeadUtils
						.getPicGetWaySelectDialog(AlbumFragment.this);
				dialog.show();

			}
		});

		// Restores the path saved in onSaveInstanceState, so a capture that finishes after
		// recreation still finds its file.
		if (savedInstanceState != null) {
			GetUserHeadUtils.TEMP_PHOTO_PATH = savedInstanceState
					.getString("photoPath");
		}
		return view;
	}

	private void initBtnSendPhoto() {
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {

		if (async_tag == ASYNC_NUM_GET_CIRCLE_IMAGE_LIST) {// 在这里做查询完成返回列表的处理------用listView显示
			// Replies are processed only when commonHandleHttpError returns true and respCode is
			// "1"; any other reply leaves the lists and views unchanged.
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				if (commonRespInfo.respCode.equals("1")) {
					Log.i("ID", "进入userdo请求返回列表。。。");
					if (isClear) {
						albumList.clear();
					}
					pageModel = JSON.parseObject(commonRespInfo.data,
							PageModel.class);
					Log.i("tag", "commonRespInfo===" + commonRespInfo.data);
					// Each reply decides whether pull-to-load stays available, so the last page
					// disables further loads.
					if (pageModel.hasNextPage()) {
						xListView.setPullLoadEnable(true);
					} else {
						xListView.setPullLoadEnable(false);
					}
					if (pageModel.getAlbumImg() != null) {
						if (isClear && !albumList.isEmpty()) {
							albumList.clear();
						}
						albumList.addAll(JSON.parseArray(pageModel.getAlbumImg(),
								CircleAlbumImageModel.class));

						// albumList holds every page loaded so far, so the groups are rebuilt from
						// scratch; without clearing, images from earlier pages would be grouped
						// twice.
						if (!map.isEmpty()) {
							map.clear();
							timeList.clear();
						}
						// Groups by exact addTime string, keeping first-seen order in timeList.
						// For images timed A, A, B, timeList becomes [A, B] and map becomes {A:
						// [img1, img2], B: [img3]}.
						for (int i = 0; i < albumList.size(); i++) {
							CircleAlbumImageModel image = albumList.get(i);
							String imageAddTime = image.getAddTime();
							if (map.containsKey(imageAddTime)) {
								List<CircleAlbumImageModel> albums = map
										.get(imageAddTime);
								albums.add(image);
							} else {
								List<CircleAlbumImageModel> albums = new ArrayList<CircleAlbumImageModel>();
								albums.add(image);
								map.put(imageAddTime, albums);
								timeList.add(imageAddTime);
							}

						}
					}

					albumAdapter.notifyDataSetChanged();
					// Shows the no-photo panel only when the album is empty and the list has
					// exactly one header view; otherwise the list is shown.
					if (albumList.size() == 0
							&& xListView.getHeaderViewsCount() == 1) {
						xListView.setVisibility(View.GONE);
						ll_no_photo.setVisibility(View.VISIBLE);
					} else {
						xListView.setVisibility(View.VISIBLE);
						ll_no_photo.setVisibility(View.GONE);
					}

				}
			}
		} else if (async_tag == ASYNC_NUM_IMG_BASE) {
			if (commonHandleHttpError(httpTask, commonRespInfo)) {
				if (commonRespInfo.respCode.equals("1")) {
					Log.i("ID", "上传成功。。。。 进入userdo。。");
					// Makes the reload below replace albumList; like onRefresh, it sends no page
					// number.
					isClear = true;
					RequestParams requestParams = new RequestParams();

					// Only an empty groupId skips the body parameters; a null groupId passes this
					// check.
					if (!"".equals(groupId)) {
						requestParams.addBodyParameter("groupId", groupId);
						requestParams.addBodyParameter("albumId", albumId);
					}
					loadData(
							ASYNC_NUM_GET_CIRCLE_IMAGE_LIST,
							HttpRequest.HttpMethod.POST,
							"http://api.example/mobile/group/getAlbumImgList",
							requestParams, true, false);

				}
			}
		}
	}

	@Override
	public void onResume() {
		// Reloads on every resume, and a second time when the "isDelete" flag in the "PicDelete"
		// preferences is true.
		onRefresh();
		super.onResume();
		// 获取SharedPreferences对象
		Context ctx = getActivity();
		SharedPreferences sp = ctx.getSharedPreferences("PicDelete",
				ctx.MODE_PRIVATE);
		boolean isDelete = sp.getBoolean("isDelete", false);
		if (isDelete) {
			onRefresh();
		}
	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		// 先全部隐藏
		titleBarViewController.goneAllViews();
		// 标题
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("圈子相册");
		// Members with role "0" get no upload action in the title bar; every other value, null
		// included, shows it.
		if ("0".equals(groupUserRole)) {
			titleBarViewController.to_page.setVisibility(View.GONE);

		} else {
			titleBarViewController.to_page.setVisibility(View.VISIBLE);
			titleBarViewController.to_page.setText("上传图片");
		}

		titleBarViewController.to_page
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// alert对话弹出框效果
						View view = LayoutInflater.from(getActivity())
								.inflate(
										R.layout.my_myalbum_alertdialog_iconcamera,
										null);
						final AlertDialog alert = new AlertDialog.Builder(
								getActivity()).setView(view).create();
						alert.show();

						Window window = alert.getWindow();
						window.setGravity(Gravity.BOTTOM);
						WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
						// The picker dialog sits at the bottom, at 30% of the screen height: on a
						// 1920-pixel-tall screen that is 576 pixels, at full screen width.
						p.height = (int) (screenHeightMetrics() * .3); // 高度设置为屏幕的0.3
						p.width = screenWidthMetrics(); // 宽度设置为屏幕宽度
						window.setAttributes(p); // 设置生效

						setDialogListener(view, alert);

					}
				});

		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	protected void setDialogListener(View view, final AlertDialog alert) {

		TextView tv_alert_photograph = (TextView) view
				.findViewById(R.id.tv_alert_photograph);
		TextView tv_alert_select = (TextView) view
				.findViewById(R.id.tv_alert_select);
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_alert_exit);

		// 拍照
		tv_alert_photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				File dirFile = getOutPutFile(getActivity());
				if (dirFile == null) {
					return;
				}
				// The path is stored in the static field before the camera starts, because
				// mHandler later rebuilds the file from it to check that the capture exists.
				GetUserHeadUtils.TEMP_PHOTO_PATH = dirFile.getAbsolutePath();
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				Uri mOutPutFileUri = Uri.fromFile(dirFile);
				intent.putExtra("return-data", true);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
				startActivityForResult(intent, 8000);
			}
		});

		// 相册
		tv_alert_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				if (Build.VERSION.SDK_INT < 19) {// API低于4.4时
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					intent = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.putExtra("return-data", true);
				}
				startActivityForResult(intent, 8003);
			}
		});

		// 退出
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});

	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	private int screenHeightMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels; // 获取屏幕高度
	}

	/**
	 * 获取屏幕的宽度
	 * 
	 * @return
	 */
	private int screenWidthMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels; // 获取屏幕的宽度
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (8000 == requestCode) {
			// 获取照相成功的照片文件，然后做后续处理，比如强制转换成为Bitmap
			if (Activity.RESULT_OK == resultCode) {
				// Waits 1.5 seconds before mHandler looks for the captured file and uploads it.
				mHandler.sendEmptyMessageDelayed(1, 1500);
			}
		} else if (8003 == requestCode) {
			/*
			 * 因为从相册选取的内容，直接通过data.getData()获取到的Uri路径指向这张照片，即某个文件。
			 * 换言之，不直接对应于截取后要存储的头像文件，但我们提交到服务器的是用户完善个人信息页面显示的头像。
			 * 因此不能直接采用data.getData()。你选择的图片在SD卡中，你需要通过URI找到它，在用文件流读进内容，
			 * 然后通过BitmapFactory.deodeStream()把图片加载到内存。
			 */
			if (Activity.RESULT_OK == resultCode && null != data) {
				mUri = data.getData();
				// getPathFromUri returns null when the lookup fails, and CompressAndLoad then
				// works from a null path.
				mPath = getPathFromUri(mUri);
				CompressAndLoad();
			}
		} else if(60003==requestCode){
			// Bounds the decoded image by the screen size, encodes it as JPEG at quality 30, and
			// posts it Base64-encoded with only the image and token.
			if(Activity.RESULT_OK == resultCode){
					try {
						ImageCompress compress = new ImageCompress();
						ImageCompress.CompressOptions coptions = new ImageCompress.CompressOptions();
						coptions.uri = GetUserHeadUtils.getTakePhotoImageUri();
						coptions.maxWidth = getActivity()
								.getWindowManager().getDefaultDisplay()
								.getWidth();
						coptions.maxHeight = getActivity()
								.getWindowManager().getDefaultDisplay()
								.getHeight();
						currentbitmap = compress
								.compressFromUri(getActivity(),
										coptions);

						// 将Bitmap转换为字节流
						ByteArrayOutputStream bOut = new ByteArrayOutputStream();
						currentbitmap.compress(
								Bitmap.CompressFormat.JPEG, 30,
								bOut);
						String bitmapString = android.util.Base64.encodeToString(
								bOut.toByteArray(),
								android.util.Base64.DEFAULT);

						RequestParams requestParams = new RequestParams();
						requestParams.addBodyParameter("image",
								bitmapString);
						requestParams.addBodyParameter("token",
								MiMiApplication.getInstance().getToken());
						// Shares the upload tag, so success here also triggers the replacing
						// reload in userDoInUI.
						loadData(ASYNC_NUM_IMG_BASE, HttpRequest.HttpMethod.POST,
								"http://api.example/mobile/upload/ImgBase64",
								requestParams, true, true);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "图片上传失败",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Looks up the file path in the MediaStore DATA column of the given content Uri. It returns
	 * null on any exception, including a null cursor or a missing column.
	 */
	private String getPathFromUri(Uri uri) {
		ContentResolver resolver = getActivity().getContentResolver();
		String path;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = resolver.query(uri, proj, null, null, null);
			try {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} finally {
				// Closes the cursor even when reading the column throws.
				cursor.close();
			}
		} catch (Exception e) {
			path = null;
		}
		return path;
	}

	/**
	 * Passed to AlbumAdapter; it refreshes the list when it receives message 10010.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10010) {
				onRefresh();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reacts to any message. It uploads only if the file at the stored camera path exists,
			// so a cancelled or failed capture does nothing.
			File f = new File(GetUserHeadUtils.TEMP_PHOTO_PATH);
			if (f.exists()) {
				mUri = GetUserHeadUtils.getTakePhotoImageUri();
				mPath = GetUserHeadUtils.getPath(getActivity(), mUri);
				CompressAndLoad();
			}
		}
	};

	// 获取到要上传的图片，把图片转成字符串进行上传
	private void CompressAndLoad() {
		// Reads the rotation of the image file and rotates the decoded bitmap by that angle when
		// it is non-zero. The bitmap is then PNG-encoded, Base64-encoded and posted with the
		// token, groupId and albumId.
		int orientation = MyPhotoAlbumFragment.readPictureDegree(mPath);
		Bitmap bitmap = MyPhotoAlbumFragment.getimage(mPath);
		if (Math.abs(orientation) > 0) {
			bitmap = MyPhotoAlbumFragment.rotaingImageView(orientation, bitmap);
		}
		String bitmapString = android.util.Base64.encodeToString(
				Bitmap2Bytes(bitmap), android.util.Base64.DEFAULT);

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("image", bitmapString);
		requestParams.addBodyParameter("token", MiMiApplication.getInstance()
				.getToken());
		requestParams.addBodyParameter("groupId", groupId);
		requestParams.addBodyParameter("albumId", albumId);
		// The reply is handled under ASYNC_NUM_IMG_BASE, which reloads the list on success.
		loadData(ASYNC_NUM_IMG_BASE, HttpRequest.HttpMethod.POST,
				"http://api.example/mobile/group/uploadAlbumImage", requestParams, true, true);
	}

	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Shows bitmaps as square, center-cropped cells sized to a quarter of the screen width; no
	 * shown code creates it.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

		public GridViewAdapter(List<Bitmap> bitmaps) {
			this.bitmaps = bitmaps;

		}

		@Override
		public int getCount() {
			return bitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			return bitmaps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				// 获取屏幕宽度
				WindowManager wm = (WindowManager) getActivity().getSystemService(
						Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				imageView = new ImageView(getActivity());
				// Each cell side is (width − 12) / 4; on a 1080-pixel-wide screen that is 267
				// pixels.
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						(width - 12) / 4, (width - 12) / 4));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(0, 0, 0, 1);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageBitmap(bitmaps.get(position));

			return imageView;
		}
	}

	@Override
	public void onRefresh() {
		// Requests the list with no page number and isClear true, so the reply replaces everything
		// shown.
		isClear = true;
		Log.i("ID", "groupId====>" + groupId);
		Log.i("ID", "albumId====>" + albumId);

		RequestParams requestParams = new RequestParams();
		if (!"".equals(groupId)) {
			requestParams.addBodyParameter("groupId", groupId);
			requestParams.addBodyParameter("albumId", albumId);
		}
		loadData(ASYNC_NUM_GET_CIRCLE_IMAGE_LIST, HttpRequest.HttpMethod.POST,
				"http://api.example/mobile/group/getAlbumImgList", requestParams, true, true);
	}

	@Override
	public void onLoadMore() {
		// Appends the next page; group and album ids are sent only when both are non-empty.
		isClear = false;
		RequestParams requestParams = new RequestParams();

		if (!"".equals(groupId) && !"".equals(albumId)) {
			requestParams.addBodyParameter("groupId", groupId);
			requestParams.addBodyParameter("albumId", albumId);
		}
		// Sends "1" before any reply has arrived, and afterwards the page number the last reply
		// gave as next.
		requestParams.addBodyParameter("page",
				pageModel == null ? "1" : pageModel.getNextPage() + "");
		loadData(ASYNC_NUM_GET_CIRCLE_IMAGE_LIST, HttpRequest.HttpMethod.POST,
				"http://api.example/mobile/group/getAlbumImgList", requestParams, false, true);

	}

	/**
	 * 获取拍照图片在SD卡中的存放文件
	 * 
	 * @param context
	 * @return
	 */
	public static File getOutPutFile(Context context) {
		// Returns null when external storage is not mounted or its directory can't be created, in
		// which case the camera action does nothing.
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 有SD卡
			File mediaStorageDir = new File(getStorePath(context));
			if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
				// The file name is fixed, so each capture overwrites the previous one.
				String photoName = new StringBuilder()
						.append(getStorePath(context)).append("/eim.jpg")
						.toString();
				file = new File(photoName);
			}
		}
		return file;
	}

	/**
	 * Uses the eim/images folder on external storage when it is mounted, and the app cache
	 * directory otherwise. It creates the folder if it is missing and returns its path.
	 */
	public static String getStorePath(Context context) {

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String path = "";
		if (sdCardExist) {
			File file = Environment.getExternalStorageDirectory();
			path = new StringBuilder().append(file.getPath())
					.append("/eim/images").toString();
		} else {
			File file = context.getCacheDir();
			path = file.getPath();
		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;

	}
}
