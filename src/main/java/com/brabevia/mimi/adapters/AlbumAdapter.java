/*
 * Lays out an album as one list row per time key, each row holding a time label and a
 * non-scrolling grid of that time's images. The map supplies each row's images and timeList fixes
 * the row order, so row n shows map.get(timeList.get(n)). Tapping a cell opens ImagePagerActivity
 * with URLs built from the image keys, together with the group id and role. A long press asks for
 * confirmation, then, unless role is "0", posts a delete request. When that request succeeds, a
 * message goes to the supplied handler. The inner GridViewAdapter renders each cell from its image
 * URL.
 */
package com.brabevia.mimi.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.model.CircleAlbumImageModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
	private HashMap<String, List<CircleAlbumImageModel>> map;
	List<CircleAlbumImageModel> sameTimeImages = new ArrayList<CircleAlbumImageModel>();
	private List<String> timeList;
	private Context context;
	private String groupId;
	private String role;
	private Handler handler;
	private String albumId;

	public AlbumAdapter(HashMap<String, List<CircleAlbumImageModel>> map, List<String> timeList, Context context,
			String groupId, String role, String albumId, Handler handler) {
		this.map = map;
		this.context = context;
		this.groupId = groupId;
		this.role = role;
		this.timeList = timeList;
		this.albumId = albumId;
		this.handler = handler;

	}

	@Override
	public int getCount() {
		// The row count comes from the map, but rows are addressed through timeList. Both must
		// hold the same keys.
		return map.size();
	}

	@Override
	public Object getItem(int position) {
		return map.get(timeList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created once per inflated row and stored as the tag, so recycled rows skip
		// the injection step.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.album_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		final List<CircleAlbumImageModel> currentAlbum = map.get(timeList.get(position));
		holder.tv_sentTimeTextView.setText(timeList.get(position));

		// There is one viewer URL per image in this time group, made by putting a fixed base
		// address before each image key. The order matches the grid cells, so a cell's position
		// indexes directly into this array.
		final String photoUrls[] = new String[currentAlbum.size()];
		for (int i = 0; i < photoUrls.length; i++) {
			photoUrls[i] = "http://images.example/" + currentAlbum.get(i).getImgKey();
			Log.i("tag", "photoUrls" + i + "=" + photoUrls[i]);
		}
		// A new grid adapter is built on every bind. It shows each image's getImgUrl value, while
		// the viewer receives the key-based URLs above.
		GridViewAdapter gridViewAdapter = new GridViewAdapter(currentAlbum);

		holder.gv_album.setAdapter(gridViewAdapter);
		holder.gv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Here position is the tapped cell within this row's grid, not the list row.
				imageBrower(position, photoUrls);
			}

			private void imageBrower(int position, String[] imgUrls) {
				Intent intent = new Intent(context, ImagePagerActivity.class);

				// 图片url,这里可以用网络图片的url
				intent.putExtra("images", imgUrls);
				intent.putExtra("image_index", position);
				intent.putExtra("groupId", groupId);
				intent.putExtra("circle_role", role);
				context.startActivity(intent);
			}
		});
		// Returning true consumes the long press, so the ordinary item click does not also fire.
		holder.gv_album.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE).setTitleText("确定删除这张照片么？")
						.setConfirmText("是的").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

							@Override
							public void onClick(SweetAlertDialog dialog) {
								// 角色为"0"的成员不能删除
								if (!"0".equals(role)) {
									deleteImage(position);
									// The dialog is dismissed only after a delete request has been
									// sent.
									dialog.dismiss();
								}

							}

							private void deleteImage(int position) {
								// The 5000 passed to HttpUtils is its timeout. The POST body
								// carries albumId, the app token and the image key of the
								// long-pressed cell.
								HttpUtils httpUtils = new HttpUtils(5000);
								RequestParams rp = new RequestParams();
								rp.addBodyParameter("albumId", albumId);
								rp.addBodyParameter("token", MiMiApplication.getInstance().getToken());
								rp.addBodyParameter("imgKey", currentAlbum.get(position).getImgKey());
								Log.i("tag", "删除图片参数albumId=" + albumId + "position=" + position + "---删除图片参数imgKey="
										+ currentAlbum.get(position).getImgKey());
								httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/group/groupDelImg",
										rp, new RequestCallBack<String>() {

											@Override
											public void onFailure(HttpException exception, String errorMsg) {
												Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
											}

											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												// Only the handler is notified here; the local list
												// is left unchanged. The response body is logged but
												// not parsed, so any reply that reaches onSuccess
												// counts as a deletion.
												handler.sendEmptyMessage(10010);
												Log.i("tag", "删除成功");
												Log.i("tag", "删除成功信息码=" + responseInfo.result);

											}
										});

							}
						}).setCancelText("不删").showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						}).show();
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Cell adapter that copies each image's URL into an array when it is built. Later changes to
	 * the source list do not reach it.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private String[] urls;

		public GridViewAdapter(List<CircleAlbumImageModel> urlLists) {
			urls = new String[urlLists.size()];
			for (int i = 0; i < urlLists.size(); i++) {
				urls[i] = urlLists.get(i).getImgUrl();
			}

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
			ImageView imageView;
			if (convertView == null) {
				// A new cell's side is the screen width minus 12, divided by 4. For a 1080-pixel
				// display that gives (1080 - 12) / 4 = 267 pixels square. Recycled cells keep the
				// size they were given when created.
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams((width - 12) / 4, (width - 12) / 4));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(0, 0, 0, 1);
			} else {
				imageView = (ImageView) convertView;
			}
			// Cells load through the application-wide BitmapUtils, the same instance
			// CircleMemAdapter uses for avatars.
			MiMiApplication.getGlobalBitmapUtils().display(imageView, urls[position]);
			return imageView;

		}
	}

	public class ViewHolder {
		/**
		 * 时间
		 */
		@ViewInject(R.id.tv_sent_time)
		private TextView tv_sentTimeTextView;
		/**
		 * 图片展示gridview
		 */
		@ViewInject(R.id.gridView)
		private NoScrollGridView gv_album;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view); // 注入view和事件

		}

	}
}
