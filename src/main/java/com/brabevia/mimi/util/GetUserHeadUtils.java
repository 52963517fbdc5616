/*
 * Drives picture picking for a fragment. The dialog creates a fresh temp path and starts the
 * camera or the gallery. The caller's onActivityResult then gets a Uri, may turn it into a path,
 * and may start a crop. The static TEMP_PHOTO_PATH is shared by every step, so the dialog must run
 * before getTakePhotoImageUri or the crop intents that write there, and only one flow can run at a
 * time.
 */
package com.brabevia.mimi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 获取图片（头像、动态图片等）：选择拍照或相册，拍照结果与裁剪结果都写到TEMP_PHOTO_PATH。
 * 拍照返回请求码60001，相册返回60002（onActivityResult中处理）。
 */
public class GetUserHeadUtils {

	private static final int REQUEST_TAKE_PHOTO = 60001;
	private static final int REQUEST_PICK_PHOTO = 60002;

	/** 拍照和裁剪输出的临时图片路径，调用方在onSaveInstanceState中保存、恢复 */
	public static String TEMP_PHOTO_PATH;

	/**
	 * 选择图片来源的对话框：拍照或从相册选择。选择后先生成新的TEMP_PHOTO_PATH，
	 * 再由fragment以60001（拍照）或60002（相册）启动对应的页面。
	 */
	public static AlertDialog getPicGetWaySelectDialog(final Fragment fragment) {
		return new AlertDialog.Builder(fragment.getActivity())
				.setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A fresh path per choice keeps an earlier picture from being overwritten.
						// It is made for the gallery too, because later crops write to it.
						TEMP_PHOTO_PATH = newTempFile(fragment.getActivity()).getAbsolutePath();
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full picture into the temp file instead of
							// returning it in the result Intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, getTakePhotoImageUri());
							fragment.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							fragment.startActivityForResult(intent, REQUEST_PICK_PHOTO);
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	/** 新的临时图片文件：优先放在应用的外部图片目录，没有外部存储时放在缓存目录 */
	private static File newTempFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/** TEMP_PHOTO_PATH对应的Uri */
	public static Uri getTakePhotoImageUri() {
		// Reads the shared path, so it throws if called before the dialog has set it.
		return Uri.fromFile(new File(TEMP_PHOTO_PATH));
	}

	/** 相册返回的图片Uri */
	public static Uri getPicImageUri(Intent data) {
		return data.getData();
	}

	/**
	 * Uri对应的文件路径：file类型直接取路径，content类型从媒体库查询；查不到时返回null
	 */
	public static String getPath(Context context, Uri uri) {
		// A file Uri carries its path; any other Uri is looked up through the content resolver's
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty cursor gives null, and the cursor is closed whether or not reading
			// succeeds.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 头像裁剪：1:1，输出300x300到TEMP_PHOTO_PATH */
	public static Intent getCropImageIntent(Context context, Uri uri) {
		Intent intent = getCropIntent(uri, 1, 1, 300, 300);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTakePhotoImageUri());
		return intent;
	}

	/** 大图裁剪：不限比例，原尺寸输出到TEMP_PHOTO_PATH */
	public static Intent getCropBigImageIntent(Uri uri) {
		Intent intent = getCropIntent(uri, 0, 0, 0, 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTakePhotoImageUri());
		return intent;
	}

	/** 4:3裁剪，输出400x300，结果放在返回的Intent里，用getCropedBitmap取出 */
	public static Intent getCrop4To3ImageIntent(Uri uri) {
		Intent intent = getCropIntent(uri, 4, 3, 400, 300);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** getCrop4To3ImageIntent裁剪返回的图片 */
	public static Bitmap getCropedBitmap(Intent data) {
		return data.getParcelableExtra("data");
	}

	/** 系统裁剪Intent；比例或输出尺寸为0时不限制 */
	private static Intent getCropIntent(Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Zero means no constraint, so getCropBigImageIntent sets neither an aspect ratio nor an
		// output size.
		if (aspectX > 0) {
			intent.putExtra("aspectX", aspectX);
			intent.putExtra("aspectY", aspectY);
		}
		if (outputX > 0) {
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputY);
		}
		intent.putExtra("scale", true);
		// The default is writing to EXTRA_OUTPUT. getCrop4To3ImageIntent overrides this with true,
		// which is why it puts its extra after this call.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// Lets the crop screen read a content Uri that came from the gallery.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
