/*
 * Shows a two-column grid of ten wallpaper thumbnails and saves the one the user taps.
 * onCreateView opens the "Wallpager" preferences before it builds the adapter, so the click
 * handlers can write to them. A tap stores the thumbnail's grid position as a string under
 * "wallpager", sets RESULT_OK and closes the activity. The caller reads that stored index back.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

// 设置背景fragment
public class ChangeWallpagerFragment extends BaseFragment {
	@ViewInject(R.id.topbar) // -----------------------------------一些控件
	private View titleBarView;
	@ViewInject(R.id.changewallpager_display)
	private GridView display;

	private TitleBarViewControllerNew titleBarViewController; // 标题栏 控制器

	private WallpagerAdapter mAdapter;
	private SharedPreferences sp = null;

	// 定义图片id
	private Integer[] mThumbIds = { R.drawable.wallpaper_title_new_0,
			R.drawable.wallpaper_title_new_1, R.drawable.wallpaper_title_new_2,
			R.drawable.wallpaper_title_new_3, R.drawable.wallpaper_title_new_4,
			R.drawable.wallpaper_title_new_5, R.drawable.wallpaper_title_new_6,
			R.drawable.wallpaper_title_new_7, R.drawable.wallpaper_title_new_8,
			R.drawable.wallpaper_title_new_9 };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.changewallpager_fragment, null);
		ViewUtils.inject(this, view);

		// Opened before init so that sp is ready when any click handler runs.
		sp = this.getActivity().getSharedPreferences("Wallpager",
				Context.MODE_PRIVATE);
		initTitleBar();
		init();
		return view;
	}

	private void init() {
		mAdapter = new WallpagerAdapter();
		display.setAdapter(mAdapter);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
	}

	// 初始化标题栏
	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("设置背景");
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	// 自己定义的适配器
	private class WallpagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The cell count comes from the drawable array, so adding a drawable adds a cell with
			// no other change.
			return mThumbIds.length;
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
			ImageButton wallpager;
			// A new button is made only when no recycled view is offered; its width is half the
			// screen minus a fixed 23 px margin, e.g. 1080 px wide gives (1080 - 23) / 2 = 528 px,
			// and its height is fixed at 200 px.
			if (convertView == null) {
				WindowManager wm = (WindowManager) getActivity()
						.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				wallpager = new ImageButton(getActivity());
				wallpager.setLayoutParams(new GridView.LayoutParams(
						(width - 23) / 2, 200));
				wallpager.setScaleType(ImageView.ScaleType.CENTER_CROP);
				wallpager.setPadding(5, 5, 5, 5);
			} else {
				wallpager = (ImageButton) convertView;
			}
			// The listener and image are set on every call, not just on creation, because a
			// recycled button must show and save the position it is now bound to.
			wallpager.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = sp.edit();
					// The position is stored as text, e.g. tapping the fourth cell saves "3".
					editor.putString("wallpager", position + "");
					editor.commit();
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			});
			wallpager.setImageResource(mThumbIds[position]);
			return wallpager;
		}
	}
}
