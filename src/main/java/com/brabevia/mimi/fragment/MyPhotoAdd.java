/*
 * Shows an add-photo screen whose title bar has a back button that closes the host activity. Its
 * confirm button posts an album-image request. Each tap builds new parameters, including the
 * current token from MiMiApplication, and sends them under the ASYNC_SEND_PHOTO tag. userDoInUI
 * passes that response to commonHandleHttpError and changes nothing else on screen.
 */
package com.brabevia.mimi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

public class MyPhotoAdd extends BaseFragment {

	@ViewInject(R.id.gv_myalbum_new)
	private GridView gv_myalbum_new;

	@ViewInject(R.id.gv_photo_add)
	private GridView gv_photo_add;

	@ViewInject(R.id.my_album_title_bar)
	private View titleBarView;

	@ViewInject(R.id.ll_myalbum_loadfailure)
	private LinearLayout ll_loadfailure;

	@ViewInject(R.id.add_sure)
	private Button add_sure;

	/**
	 * Tag that loadData hands back to userDoInUI, letting the response be matched to this request.
	 */
	private static final int ASYNC_SEND_PHOTO = 1001;
	private TitleBarViewControllerNew titleBarViewController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myalbum_add_photo, null);
		ViewUtils.inject(this, view);

		// Every tap sends another request; no loading state is kept here to block repeats.
		add_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RequestParams params = new RequestParams();
				// The token is read when the button is tapped, so the request carries the session
				// token current at that moment.
				params.addBodyParameter("token", MiMiApplication.getInstance()
						.getToken());
				params.addBodyParameter("albumId", "0");// 相册标识
				params.addBodyParameter("image", "");// base64String格式图片
				params.addBodyParameter("displayOrder", "0");
				loadData(ASYNC_SEND_PHOTO, HttpRequest.HttpMethod.POST,
						"https://demo.shop.example/mobile/album/albumImages", params, true, true);

			}
		});

		// The title bar is set up after injection, because it wraps the injected titleBarView.
		initTitleBar();

		return view;

	}

	public void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("添加照片");
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
	}

	class addPhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			return null;
		}

	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		if (async_tag == ASYNC_SEND_PHOTO) {
			// The boolean from commonHandleHttpError is not used, so success and failure leave the
			// screen the same.
			commonHandleHttpError(httpTask, commonRespInfo);
		}

	}

}
