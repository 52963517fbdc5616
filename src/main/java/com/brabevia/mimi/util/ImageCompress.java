/*
 * Shrinks pictures for upload: sampleSize finds the smallest power-of-two rate that brings both
 * sides within a bound, and each decoder reads the image twice, first only its bounds, then its
 * pixels at that rate. ZipImg then re-encodes the picture as JPEG at falling quality into the
 * caller's stream. compressFromUri reads through the content resolver and ends with an exact
 * proportional scale. A stream cannot be read twice, so decode opens and closes a new one for each
 * pass.
 */
package com.brabevia.mimi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传前的图片压缩：按尺寸采样解码，再按JPEG质量压缩
 */
public class ImageCompress {

	/** ZipImg解码后的最长边（像素） */
	private static final int ZIP_MAX_SIDE = 1024;
	/** ZipImg输出的目标大小（字节） */
	private static final int ZIP_MAX_BYTES = 200 * 1024;

	/** compressFromUri的参数：图片Uri和解码后的最大宽高 */
	public static class CompressOptions {
		public Uri uri;
		public int maxWidth;
		public int maxHeight;
	}

	/**
	 * 读取path处的图片，按最长边不超过1024像素采样解码，再以JPEG写入out：质量从90起每次降10，
	 * 直到不超过200KB或质量降到10。返回解码后的图片；无法解码时返回null、out为空。
	 */
	public static Bitmap ZipImg(String path, ByteArrayOutputStream out) {
		Bitmap bitmap = decodeFile(path, ZIP_MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// The loop ends at quality 10 whatever the size, so out may still exceed ZIP_MAX_BYTES.
		while (out.size() > ZIP_MAX_BYTES && quality > 10) {
			quality -= 10;
			// Without reset the next encoding would be appended to the previous one.
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return bitmap;
	}

	/** 解码path处的图片，按2的幂采样到最长边不超过maxSide像素 */
	public static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// For example, 4000x3000 with maxSide 1024 gives sample 4 and decodes to 1000x750.
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, maxSide, maxSide);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 解码options.uri的图片，宽高都不超过maxWidth、maxHeight（先采样，再按比例缩放）
	 */
	public Bitmap compressFromUri(Context context, CompressOptions options)
			throws FileNotFoundException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(context, options.uri, opts);
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, options.maxWidth,
				options.maxHeight);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = decode(context, options.uri, opts);
		if (bitmap == null) {
			// Unlike ZipImg, a failed decode is an exception here, not a null return.
			throw new IllegalArgumentException("not an image: " + options.uri);
		}
		float scale = Math.min((float) options.maxWidth / bitmap.getWidth(),
				(float) options.maxHeight / bitmap.getHeight());
		// For example, 500x375 within 800x800 gives scale 1.6; only a scale below 1 resizes, so
		// pictures are never enlarged.
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return bitmap;
	}

	/** Uri对应的文件路径，同GetUserHeadUtils.getPath */
	public String getFilePath(Context context, Uri uri) {
		return GetUserHeadUtils.getPath(context, uri);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts)
			throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 使宽高都不超过maxWidth、maxHeight的最小2的幂采样率 */
	private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
		// A failed bounds decode leaves both sizes at -1, which gives 1.
		int sample = 1;
		while (width / sample > maxWidth || height / sample > maxHeight) {
			sample *= 2;
		}
		return sample;
	}
}
