/*
 * Lets the user compose a message for an activity or a circle, chosen by the hosting intent's
 * "kind" and "id" extras, with at most three attached images. Each picked or cropped photo is
 * compressed, encoded as JPEG at quality 30 and then as Base64, and POSTed for upload. The key the
 * server returns is appended to imageKeyStr, and the bitmap fills the next free thumbnail. The
 * title-bar send button POSTs the text and the gathered keys to an endpoint chosen by kind.
 * userDoInUI tells the two responses apart by async tag, and currentbitmap carries the image from
 * its upload request to that request's response handler.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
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

public class ActLeaveMsgFragment extends BaseFragment{
	
	
	@ViewInject(R.id.topbar)
	private View titleBarView;
	private TitleBarViewControllerNew titleBarViewController;
	/**
	 * Overwritten by every upload response, and only its image key is read.
	 */
	private UserModel user = new UserModel();
	private Bitmap currentbitmap;
	@ViewInject(R.id.et_content)
	private EditText content;
	@ViewInject(R.id.btn_add_image)
	private Button add;
	@ViewInject(R.id.iv_image01)
	private ImageView iv1;
	@ViewInject(R.id.iv_image02)
	private ImageView iv2;
	@ViewInject(R.id.iv_image03)
	private ImageView iv3;
	/**
	 * Each key is followed by "@", so two uploads give "k1@k2@"; it is sent as-is as imgValue, and
	 * stays empty when no image was added.
	 */
	private String imageKeyStr="";
	/**
	 * Counts successful uploads and picks the thumbnail slot for the next one.
	 */
	private int imagesNum=0;
	private String from_tag;
	private String id;
	private InputMethodManager imm;
	
	/**
	 * Passed to loadData and handed back to userDoInUI so each response reaches the right branch.
	 */
	private static final int ASYNC_NUM_IMG_BASE = 1001;
	private static final int ASYNC_NUM_LEAVE_MSG = 1002;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.leave_msg, null);
		ViewUtils.inject(this, view);
		Intent intent=getActivity().getIntent();
		// Must be non-null, because initTitleBar calls equals on it.
		from_tag = intent.getStringExtra("kind");
		id = intent.getStringExtra("id");
		initTitleBar();
		addListeners();
		return view;
	}



	private void addListeners() {
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog chooses the image source; its results come back through
				// onActivityResult, which handles request codes 60001 to 60003.
				AlertDialog dialog = GetUserHeadUtils.getPicGetWaySelectDialog(ActLeaveMsgFragment.this); 
				dialog.show();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// A camera result is not uploaded directly; it is first sent to cropping, which returns
		// under 60003.
		if(60001==requestCode){
			if(Activity.RESULT_OK==resultCode){
				Uri uri = GetUserHeadUtils.getTakePhotoImageUri();
				Intent intent = GetUserHeadUtils.getCropBigImageIntent(uri);
				startActivityForResult(intent, 60003);
			}
		}else if(60002==requestCode){
			if(Activity.RESULT_OK==resultCode){
				// A gallery image is compressed straight from the returned uri, without a crop
				// step.
				Uri uri =  GetUserHeadUtils.getPicImageUri(data);
				try {
					ImageCompress compress = new ImageCompress();
					ImageCompress.CompressOptions coptions = new ImageCompress.CompressOptions();	
					coptions.uri = uri;
					// Limits the compressed bitmap's requested size to the display's width and
					// height.
					coptions.maxWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
					coptions.maxHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight(); 
					currentbitmap = compress.compressFromUri(getActivity(), coptions);
					
					ByteArrayOutputStream bOut=new ByteArrayOutputStream();  
					// Quality 30 keeps the Base64 request body small at the cost of detail.
					currentbitmap.compress(Bitmap.CompressFormat.JPEG, 30, bOut);
					String bitmapString=Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
					RequestParams params = new RequestParams();
					params.addBodyParameter("image", bitmapString);
					loadData(ASYNC_NUM_IMG_BASE, HttpRequest.HttpMethod.POST, "http://demo.service.example/mobile/upload/ImgBase64", params, true, true);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					showToast("加载失败！");
				}catch (Exception e) {
					e.printStackTrace();
					showToast("加载失败！");
				}  
			}			
		}else if(60003==requestCode){
			if(Activity.RESULT_OK==resultCode){
				try {
					ImageCompress compress = new ImageCompress();
					ImageCompress.CompressOptions coptions = new ImageCompress.CompressOptions();	
					// The cropped result is read back from the camera's uri, not from data, so the
					// crop step must write its output to that same uri.
					coptions.uri = GetUserHeadUtils.getTakePhotoImageUri();
					coptions.maxWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
					coptions.maxHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight(); 
					currentbitmap = compress.compressFromUri(getActivity(), coptions);
					
					ByteArrayOutputStream bOut=new ByteArrayOutputStream();  
					currentbitmap.compress(Bitmap.CompressFormat.JPEG, 30, bOut);
					String bitmapString=Base64.encodeToString(bOut.toByteArray(), Base64.DEFAULT);
					RequestParams params = new RequestParams();
					params.addBodyParameter("image", bitmapString);
					loadData(ASYNC_NUM_IMG_BASE, HttpRequest.HttpMethod.POST, "http://demo.service.example/mobile/upload/ImgBase64", params, true, true);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("加载失败！");
				}  
			}
		}else{
			// Request codes not used here go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask,CommonRespInfo commonRespInfo) {
		if(async_tag==ASYNC_NUM_IMG_BASE){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				user = JSON.parseObject(commonRespInfo.data,UserModel.class);
				imageKeyStr+= user.getImgKey()+"@";
				// Pre-increment means the first success is case 1 (iv1). The third success hides
				// the add button so no further pick starts, and any later success would still
				// append its key while showing no thumbnail.
				switch (++imagesNum) {
				case 1:
					iv1.setImageBitmap(currentbitmap);
					iv1.setVisibility(View.VISIBLE);
					break;
				case 2:
					iv2.setImageBitmap(currentbitmap);
					iv2.setVisibility(View.VISIBLE);
					break;
				case 3:
					add.setVisibility(View.GONE);
					iv3.setImageBitmap(currentbitmap);
					iv3.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}else{
				showToast("加载失败！");
			}
			
		}else if(async_tag==ASYNC_NUM_LEAVE_MSG){
			if(commonHandleHttpError(httpTask, commonRespInfo)){
				showToast(commonRespInfo.respMsg);
				// Only a respCode of "1" closes the screen with RESULT_OK for the caller. Any
				// other code leaves the user on the form, with the server message already shown.
				if(commonRespInfo.respCode.equals("1")){//留言成功
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		}
	}

	
	 
	private void initTitleBar() {
		// Stored so the back button can hide the keyboard before finishing.
		imm= (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		titleBarViewController = new TitleBarViewControllerNew(titleBarView);
		titleBarViewController.goneAllViews();
		// Any kind other than these two leaves the title text unset.
		if (from_tag.equals("activity")) {
			titleBarViewController.title.setText("活动留言");
		}else if(from_tag.equals("circle")){
			titleBarViewController.title.setText("圈子留言");
		}
		titleBarViewController.title.setVisibility(View.VISIBLE);
		titleBarViewController.back.setVisibility(View.VISIBLE);
		titleBarViewController.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				getActivity().finish();
				
			}
		});
		titleBarViewController.popup_btn1.setImageResource(R.drawable.btn_send_msg);
		titleBarViewController.popup_btn1.setVisibility(View.VISIBLE);
		titleBarViewController.popup_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				// Reads kind again from the intent rather than using from_tag. Circles send the id
				// as groupId, activities send it as id, and any other kind sends nothing.
				if(getActivity().getIntent().getStringExtra("kind").equals("circle")){
					params.addBodyParameter("groupId", id);
					params.addBodyParameter("msg", content.getText().toString());
					params.addBodyParameter("imgValue", imageKeyStr);
					loadData(ASYNC_NUM_LEAVE_MSG, HttpRequest.HttpMethod.POST, "http://demo.service.example/mobile/group/AddGroupMsg", params, true, true);
				}else if(getActivity().getIntent().getStringExtra("kind").equals("activity")){
					params.addBodyParameter("id", id);
					params.addBodyParameter("msg", content.getText().toString());
					params.addBodyParameter("imgValue", imageKeyStr);
					loadData(ASYNC_NUM_LEAVE_MSG, HttpRequest.HttpMethod.POST, "http://demo.service.example/mobile/act/leaveMsg", params, true, true);
				}
			}
		});
		
	}
}
