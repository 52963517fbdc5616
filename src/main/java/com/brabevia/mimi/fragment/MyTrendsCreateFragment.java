/*
 * Lets the user write a text post, attach up to four images and submit it. Each chosen image is
 * compressed, Base64-encoded and uploaded on its own request. Its returned key is appended to
 * imageKeyStr with a trailing '@', and the image fills the next free preview slot. Submitting
 * sends the text together with that accumulated key string. userDoInUI tells the two kinds of
 * reply apart by async tag, and a successful post sets RESULT_OK and finishes the host activity.
 * The temporary photo path is a static field of GetUserHeadUtils, so it is saved and restored with
 * the instance state.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.util.GetUserHeadUtils;
import com.brabevia.mimi.util.ImageCompress;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MyTrendsCreateFragment extends BaseFragment {

	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;

	public static final String TAG_RESULT_SEND_TREND = "TAG_RESULT_SEND_TREND";
	public static final String TAG_RESULT_TOKEN = "TAG_RESULT_TOKEN";
	
	/**
	 * Async tags passed to loadData and matched again in userDoInUI, so an upload reply is never
	 * mistaken for the post reply.
	 */
	private static final int ASYNC_NUM_INDEX = 1001;// 发布动态
	private static final int ASYNC_NUM_IMG_BASE = 1002;//base img

	@ViewInject(R.id.et_trend)
	private EditText et_trend;

	@ViewInject(R.id.btn_add_image)
	private Button btn_add_image;// 添加照片

	@ViewInject(R.id.iv_image01)
	private ImageView iv_image01;
	@ViewInject(R.id.iv_image02)
	private ImageView iv_image02;
	@ViewInject(R.id.iv_image03)
	private ImageView iv_image03;
	@ViewInject(R.id.iv_image04)
	private ImageView iv_image04;

	@ViewInject(R.id.btn_submit)
	private Button submit;

	/**
	 * Overwritten by each successful image-upload reply; only its image key is read from it.
	 */
	private UserModel user = new UserModel();

	private String picPath = null;

	/**
	 * Incremented before choosing a preview slot, so the first successful upload fills slot 1 and
	 * the fourth hides the add button.
	 */
	private int imagesNum = 0;// 当前的图片数

	// 所有上传图片的ID值

	 private String imageKeyStr = "";
	 
	 @ViewInject(R.id.content_wrap)
	 private View content_wrap;
	 
	 public static final String TAG_RESULT_EDIT_SEND = "TAG_RESULT_EDIT_SEND";
	 
	 InputMethodManager imm ;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the shared static temp photo path so a recreated fragment can still find the
		// captured file when its result arrives.
		outState.putString("camaraPath", GetUserHeadUtils.TEMP_PHOTO_PATH);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			// Puts the path back into the static field in onCreate, before onActivityResult can
			// need it.
			GetUserHeadUtils.TEMP_PHOTO_PATH = savedInstanceState.getString("camaraPath");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.my_trends_create, null);
		ViewUtils.inject(this, view);
		
		// Kept in a field because both the touch listener and the back button hide the soft
		// keyboard with it.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		initTitlebar();
		initListener();

		return view;
	}
	
	private void initListener(){
		
		content_wrap.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue to child views after the keyboard is
				// hidden.
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				return false;
			}
		});
		
		btn_add_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog dialog = GetUserHeadUtils.getPicGetWaySelectDialog(MyTrendsCreateFragment.this);
				dialog.show();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				upload();
			}
		});


	}
	
	/**
	 * 提交
	 */
	protected void upload() {
		
		// Only an exactly empty string is rejected; text made only of spaces is still posted.
		if (et_trend.getText().toString().equals("")) {
			showToast("请填写动态内容");
			return;
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", et_trend.getText().toString());

		if(!user.equals(null)){
			params.addBodyParameter("imgValue", imageKeyStr);
		}

		// The reply comes back to userDoInUI under ASYNC_NUM_INDEX.
		loadData(ASYNC_NUM_INDEX, HttpRequest.HttpMethod.POST, "http://demo.example/mobile/dynamic/index", params, true,
				false);

	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (60001 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// For request 60001, nothing is read yet: handler message 1 is sent 1500 ms later
				// and reads the file at the static temp photo path.
				handler.sendEmptyMessageDelayed(1, 1500);
			}
		} else if (60002 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				// For request 60002, the image location comes from the returned Intent and is
				// resolved to a file path.
				Uri uri = GetUserHeadUtils.getPicImageUri(data);

				String filePath = new ImageCompress().getFilePath(getActivity(), uri);

				// If the resolved file does not exist, the result is dropped without any message.
				if (new File(filePath).exists()) {
					try {

						ByteArrayOutputStream bOut = new ByteArrayOutputStream();
						// ZipImg writes the compressed bytes into bOut and returns a bitmap, which
						// is held until the upload reply so it can be previewed.
						currentbitmap = ImageCompress.ZipImg(filePath, bOut);

						// Base64.DEFAULT wraps the encoded text with line breaks; the whole string
						// is sent as the image field.
						String bitmapString = Base64.encodeToString(bOut.toByteArray(),Base64.DEFAULT);
						RequestParams params = new RequestParams();
						params.addBodyParameter("image", bitmapString);
						loadData(ASYNC_NUM_IMG_BASE, HttpRequest.HttpMethod.POST, "http://demo.example/mobile/upload/ImgBase64", params, true, true);

					} catch (Exception e) {
						e.printStackTrace();
						showToast("加载失败！");
					}
				}
			}
		}
	}
	
	/**
	 * Bitmap of the image most recently sent for upload; userDoInUI shows whatever it holds when a
	 * reply arrives.
	 */
	private Bitmap currentbitmap;

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo) {

		if (async_tag == ASYNC_NUM_IMG_BASE){

            if (commonHandleHttpError(httpTask, commonRespInfo)) {
            	
            	user = JSON.parseObject(commonRespInfo.data, UserModel.class);
    			// Keys accumulate with '@' after each one; uploads returning k1 then k2 leave
    			// "k1@k2@".
    			imageKeyStr = imageKeyStr+user.getImgKey()+"@";
    			
    			// Pre-increment: with imagesNum at 0 the first success goes to case 1; a fifth or
    			// later success hits default but its key is still appended.
    			switch (++imagesNum) {
				case 1:
					iv_image01.setImageBitmap(currentbitmap);
					iv_image01.setVisibility(View.VISIBLE);
					break;

				case 2:
					iv_image02.setImageBitmap(currentbitmap);
					iv_image02.setVisibility(View.VISIBLE);
					break;

				case 3:
					iv_image03.setImageBitmap(currentbitmap);
					iv_image03.setVisibility(View.VISIBLE);
					break;

				case 4:
					iv_image04.setImageBitmap(currentbitmap);
					iv_image04.setVisibility(View.VISIBLE);
					// Hiding the add button after the fourth image removes the way to pick more.
					btn_add_image.setVisibility(View.GONE);
					break;

				default:
					break;
				}
    			
    			
			}else{
				showToast("加载失败！");
			}
		}else if(async_tag == ASYNC_NUM_INDEX){
			 // On success the activity closes with RESULT_OK; on failure the server message is
			 // shown only when a response object exists.
			 if (commonHandleHttpError(httpTask, commonRespInfo)) {
				 showToast("动态发布成功！");
				 getActivity().setResult(Activity.RESULT_OK);
				 getActivity().finish();
			    } else if (commonRespInfo != null) {
						showToast(commonRespInfo.respMsg);
			    }
		}
	}
	/**
	 * Handles the delayed message sent for request 60001, whatever its contents. It repeats the
	 * compress-encode-upload steps for the temp photo path and does nothing if that file is
	 * missing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (new File(GetUserHeadUtils.TEMP_PHOTO_PATH).exists()) {

		            try {
		            	
		        		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		        		currentbitmap = ImageCompress.ZipImg(GetUserHeadUtils.TEMP_PHOTO_PATH, bOut);
		        		
		        		String bitmapString = Base64.encodeToString(bOut.toByteArray(),Base64.DEFAULT);
		        		RequestParams params = new RequestParams();
		        		params.addBodyParameter("image", bitmapString);
		        		
		        		loadData(ASYNC_NUM_IMG_BASE, HttpRequest.HttpMethod.POST, "http://demo.example/mobile/upload/ImgBase64", params,true, true);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("加载失败！");
					}

			}
		}
	};

	private void alert() {
		Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("您选择的不是有效的图片")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						picPath = null;
					}
				}).create();
		dialog.show();
	}

	private void initTitlebar() {

		// Back hides the keyboard using the clicked view's window token before finishing the
		// activity.
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);

		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.title.setText("发布动态");

		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				getActivity().finish();

			}
		});
	}
}
