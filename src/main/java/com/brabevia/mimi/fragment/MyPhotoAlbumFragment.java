package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.MyAlbumBean;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.util.G;
import com.brabevia.mimi.util.ImageCompress;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.io.IOException;
import java.util.List;

/**
 * Photos of one of the user's albums (the "albumId" extra) in a grid under the album's name (the
 * "albumName" extra, else 我的相册); tapping one opens the picture browser. Also holds the photo
 * helpers used when uploading pictures.
 */
public class MyPhotoAlbumFragment extends BaseFragment {

	private static final int ASYNC_GET_PHOTOS = 1;
	/** Longest side, in pixels, of a picture decoded by getimage. */
	private static final int MAX_IMAGE_SIDE = 800;

	private TitleBarViewControllerNew titleBarViewControllerNew;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	@ViewInject(R.id.gv_photos)
	private GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.my_photo_album, null);
		ViewUtils.inject(this, contentView);
		initTitleBar();
		RequestParams params = new RequestParams();
		params.addBodyParameter("albumId", getActivity().getIntent().getStringExtra("albumId"));
		loadData(ASYNC_GET_PHOTOS, HttpRequest.HttpMethod.POST, G.Host.URL_GET_ALBUM_PHOTO, params, true, true);
		return contentView;
	}

	/**
	 * Titled with the album's name, else 我的相册; back closes the screen.
	 */
	private void initTitleBar() {
		titleBarViewControllerNew = new TitleBarViewControllerNew(titleBarView);
		String albumName = getActivity().getIntent().getStringExtra("albumName");
		titleBarViewControllerNew.title.setText(TextUtils.isEmpty(albumName) ? "我的相册" : albumName);
		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_GET_PHOTOS && commonHandleHttpError(httpTask, commonRespInfo)
				&& commonRespInfo != null && "1".equals(commonRespInfo.respCode)) {
			List<MyAlbumBean> photos = JSON.parseArray(commonRespInfo.data, MyAlbumBean.class);
			if (photos.isEmpty()) {
				showToast("相册里还没有照片");
			}
			final String[] urls = new String[photos.size()];
			for (int i = 0; i < urls.length; i++) {
				urls[i] = photos.get(i).getImgUrl();
			}
			final int side = getResources().getDisplayMetrics().widthPixels / 3;
			gridView.setAdapter(new ArrayAdapter<String>(getActivity(), 0, urls) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ImageView imageView = (ImageView) convertView;
					if (imageView == null) {
						imageView = new ImageView(getContext());
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
					}
					MiMiApplication.getGlobalBitmapUtils().display(imageView, urls[position]);
					return imageView;
				}
			});
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
					intent.putExtra("images", urls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Rotation in degrees that the photo's EXIF orientation asks for; 0 when there is none or the
	 * file cannot be read.
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Decodes the picture file, scaled down by a power of two until its longest side is at most
	 * MAX_IMAGE_SIDE pixels.
	 */
	public static Bitmap getimage(String path) {
		return ImageCompress.decodeFile(path, MAX_IMAGE_SIDE);
	}

	/**
	 * Returns a copy of the bitmap turned clockwise by angle degrees.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
