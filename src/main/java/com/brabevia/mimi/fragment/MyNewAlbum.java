/*
 * Creates a new photo album, either a personal one or one inside a group, depending on whether the
 * launching intent carries a "groupId" extra. onCreateView chooses the endpoint and request tag
 * once, and the title bar's confirm button then posts the entered name and description with them.
 * The reply comes back to userDoInUI, which branches on that same tag. For a personal album, the
 * returned album JSON is kept in data, and sure() turns it into a one-item list that it passes to
 * MyAlbum before this screen finishes. The three theme rows act as a single-choice selector: each
 * tap marks one image and records that row's label in theme.
 */
package com.brabevia.mimi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNewAlbum extends BaseFragment implements View.OnClickListener{
	/**
	 * Tags that tell userDoInUI which request a reply belongs to; the two values only need to
	 * differ from each other.
	 */
	private static final int ASYNC_CREATE_ALBUM = 0;
	private static final int ASYC_CREATE_CIRCLE_ALBUM = 1000;
	/**
	 * Set together with host in onCreateView, so every confirm tap reuses the same tag and URL
	 * pair.
	 */
	private int asycNum;
	
	private String host;
	private String groupId;
	/**
	 * Stays null until a theme row is tapped, because initTheme only marks the first image and
	 * does not set this label.
	 */
	String theme = null;
	private MyAlbumListViewBean bean = null;
	private ArrayList<MyAlbumListViewBean> list = null;
	/**
	 * Filled in userDoInUI before sure() is called, and read only by sure().
	 */
	private JSONObject data = null;
	private RequestParams params;
	@ViewInject(R.id.my_album_title_bar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	@ViewInject(R.id.ll_my_newalbum_common)
	private LinearLayout my_newalbum_common;
	@ViewInject(R.id.ll_my_newalbum_party)
	private LinearLayout my_newalbum_party;
	@ViewInject(R.id.ll_my_newalbum_journey)
	private LinearLayout my_newalbum_journey;
	@ViewInject(R.id.img_common)
	private ImageView img_common;
	@ViewInject(R.id.img_party)
	private ImageView img_party;
	@ViewInject(R.id.img_journey)
	private ImageView img_journey;
	@ViewInject(R.id.theme_common)
	private TextView common;
	@ViewInject(R.id.theme_party)
	private TextView party;
	@ViewInject(R.id.theme_journey)
	private TextView journey;
	@ViewInject(R.id.et_name)
	private EditText albumName;
	@ViewInject(R.id.et_desc)
	private EditText desc;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_newalbum, null);
		// Injection fills every @ViewInject field, so it must run before initTitleBar, addListener
		// and initTheme touch those views.
		ViewUtils.inject(this, view);
		Intent getGroupId = getActivity().getIntent();
		groupId = getGroupId.getStringExtra("groupId");
		// A missing extra gives null, which selects the personal-album endpoint and tag; any
		// non-null value selects the group ones.
		if (groupId !=null) {
			asycNum = ASYC_CREATE_CIRCLE_ALBUM;
			host = "http://api.example/mobile/group/createAlbum";
		} else {
			asycNum = ASYNC_CREATE_ALBUM;	
			host = "http://api.example/mobile/album/albumEdit";
		}
		initTitleBar();
		addListener();
		initTheme();
		return view;
	}

	private void addListener() {
		my_newalbum_common.setOnClickListener(this);
		my_newalbum_party.setOnClickListener(this);
		my_newalbum_journey.setOnClickListener(this);
		
	}

	private void initTitleBar() {
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("新建相册");
		titleBarViewController.popup_btn1.setImageResource(R.drawable.sure);
		titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap builds fresh params from the current text, so editing and tapping again
				// sends the new values.
				String desc_text = desc.getText().toString();
				String album_text = albumName.getText().toString();
				params = new RequestParams();
				if (groupId != null) {
					params.addBodyParameter("groupId",groupId);
				}
				// albumId "0" is sent on both endpoints alongside the entered fields; groupId is
				// added only for group albums.
				params.addBodyParameter("albumId", "0");
				params.addBodyParameter("albumName",album_text);
				params.addBodyParameter("albumAuth", "");
				params.addBodyParameter("albumDesc", desc_text);
				params.addBodyParameter("token", MiMiApplication.getInstance().getToken());
				Log.i("ID", "groupId===>"+groupId);
				Log.i("ID", "albumId===>0");
				Log.i("ID", "albumName===>"+album_text);
				Log.i("ID", "albumDesc===>"+desc_text);
				// Passing asycNum routes the reply to the matching branch in userDoInUI.
				loadData(asycNum,HttpRequest.HttpMethod.POST,host,params,true, true);	
			}
		});
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		// On success the reply is parsed and sure() may open MyAlbum; the screen finishes either
		// way, including when the JSON cannot be parsed.
		if (async_tag == ASYNC_CREATE_ALBUM) {
			if(commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("相册创建成功！");
				try {
					data = new JSONObject(commonRespInfo.data);
					Log.v("ID", data.toString());
					if (data != null) {
						sure();
					}
					getActivity().finish();
				} catch (JSONException e) {
					e.printStackTrace();
					getActivity().finish();
				}
			}
		} else if (async_tag == ASYC_CREATE_CIRCLE_ALBUM) {
			// respMsg is logged before the error check, and the null guard keeps this from failing
			// when no response info arrived.
			if (commonRespInfo != null) {
				Log.i("ID", "ASYC_CREATE_CIRCLE_ALBUM==>"+commonRespInfo.respMsg);
			}
			if(commonHandleHttpError(httpTask, commonRespInfo)) {
				showToast("创建相册成功");
				getActivity().finish();
			}
		}
	}

	/**
	 * 完成按钮放回我的相册
	 */
	private void sure() {
		// Declared outside the try so they can be used after it; if any of the four keys is
		// missing, the method returns without navigating.
		String name = null;
		String uid;
		String url;
		Integer count = null;
		try {
			uid = data.getString("userId");
			name = data.getString("albumName");
			url = data.getString("albumDesc");
			count = data.getInt("imgCount");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		bean = new MyAlbumListViewBean(name, count, 0);
		list = new ArrayList<MyAlbumListViewBean>();
		list.add(bean);
		// The one-item list is wrapped in a Bundle under "albumlist", and that Bundle is stored
		// under the "list" extra, so the receiver has to unwrap both.
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), MyAlbum.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("albumlist", list);
		intent.putExtra("list", bundle);
		startActivity(intent);
	}
	
	private void initTheme() {
		// Initial state: only the first row's image is marked, and passing 0 clears the other two.
		img_common.setImageResource(R.drawable.myalbumselect);
		img_party.setImageResource(0);
		img_journey.setImageResource(0);
	}
	@Override
	public void onClick(View v) {
		// Each case marks exactly one image and clears the other two, then stores the tapped row's
		// label as theme.
		switch (v.getId()) {
		case R.id.ll_my_newalbum_common:
			img_common.setImageResource(R.drawable.myalbumselect);
			img_party.setImageResource(0);
			img_journey.setImageResource(0);
			theme = common.getText().toString();
			break;
		case R.id.ll_my_newalbum_party:
			img_common.setImageResource(0);
			img_party.setImageResource(R.drawable.myalbumselect);
			img_journey.setImageResource(0);
			theme = party.getText().toString();
			
			break;
		case R.id.ll_my_newalbum_journey:
			img_common.setImageResource(0);
			img_party.setImageResource(0);
			img_journey.setImageResource(R.drawable.myalbumselect);
			theme = journey.getText().toString();
			break;
		default:
			break;
		}
		
	}
	
}
