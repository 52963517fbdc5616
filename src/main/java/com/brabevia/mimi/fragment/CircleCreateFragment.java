/*
 * Builds the form for creating a circle: name, description, a city and area from the passed city
 * list, a verification rule, one of the passed store types, a store, and up to eight photos. Each
 * photo is taken or picked, cropped, JPEG-compressed, Base64-encoded and posted on its own. Each
 * returned key is appended to imageKeyStr, and the bitmap fills the next free image slot. The
 * create button checks the selections in order and then posts every field plus the joined keys. On
 * success it opens the new circle's detail screen and closes this one.
 */
package com.brabevia.mimi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.AreaModel;
import com.brabevia.mimi.model.CircleModel;
import com.brabevia.mimi.model.CityModel;
import com.brabevia.mimi.model.StoreModel;
import com.brabevia.mimi.model.StoreTypeModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.CitySelectDialog;
import com.brabevia.mimi.util.GetUserHeadUtils;
import com.brabevia.mimi.util.ImageCompress;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建实名圈子
 * 
 */
public class CircleCreateFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Argument keys read in onCreateView. The caller supplies the city list and the store type
	 * list under them, as ArrayLists.
	 */
	public static final String TAG_ARG_CITIES = "TAG_ARG_CITIES";
	public static final String TAG_ARG_STORE_TYPES = "TAG_ARG_STORE_TYPES";
	// 创建实名圈子
	private static final int ASYNC_NUM_ADD_GROUP = 1001;
	// 实名圈子选择店铺
	private static final int REQUEST_CODE_SELECT_CIRCLE_SHOP = 10001;
	//上传图片
	private static final int ASYNC_NUM_IMG_BASE = 1002;
	
	@ViewInject(R.id.view_title_bar_ref)
	private View titleBarView;
	
	@ViewInject(R.id.tv_circle_area)
	private TextView tvCircleArea;
	@ViewInject(R.id.tv_circle_shop)
	private TextView tvCircleShop;
	@ViewInject(R.id.ll_circle_shop)
	private LinearLayout llCircleShop;
	
	// 圈子名称
	@ViewInject(R.id.et_circle_name)
	private EditText etCircleName;
	// 圈子描述
	@ViewInject(R.id.et_circle_desc)
	private EditText etCircleDesc;
	// 圈子认证规则
	@ViewInject(R.id.rg_verify_rule)
	private RadioGroup rgVerifyRule;
	// 任何人
	@ViewInject(R.id.rb_everybody)
	private RadioButton rbErerybody;
	@ViewInject(R.id.rb_verify)
	private RadioButton rbVerify;
	@ViewInject(R.id.rb_nobody)
	private RadioButton rbNobody;
	// 圈子类型
	@ViewInject(R.id.rg_store_type_container)
	private RadioGroup rgStoreTypeContainer;
	// 创建圈子按钮
	@ViewInject(R.id.btn_create_circle)
	private Button btnCreateCircle;
	
	//添加图片
	@ViewInject(R.id.btn_add_image)
	private Button btn_add_image;
	
	//圈子图片
	@ViewInject(R.id.iv_image01)
	private ImageView iv_image01;
	@ViewInject(R.id.iv_image02)
	private ImageView iv_image02;
	@ViewInject(R.id.iv_image03)
	private ImageView iv_image03;
	@ViewInject(R.id.iv_image04)
	private ImageView iv_image04;
	@ViewInject(R.id.iv_image05)
	private ImageView iv_image05;
	@ViewInject(R.id.iv_image06)
	private ImageView iv_image06;
	@ViewInject(R.id.iv_image07)
	private ImageView iv_image07;
	@ViewInject(R.id.iv_image08)
	private ImageView iv_image08;
	
	private TitleBarViewControllerNew titleBarViewControllerNew;

	private ArrayList<CityModel> cities;
	// 选择的城市
	private CityModel selectedCity;
	// 选择的地区
	private AreaModel selectedArea;
	// 选择的圈子类型
	private StoreTypeModel selectedStoreType;
	private ArrayList<StoreTypeModel> storeTypes;
	
	/**
	 * The eight image slots in display order, filled in onCreateView after injection.
	 * changeImageNum fills them by index.
	 */
	private List<ImageView> iv_imageList=new ArrayList<ImageView>();
	/**
	 * Bitmaps whose upload succeeded, in upload order. Its size is the number of slots shown.
	 */
	private List<Bitmap> currBitmapList=new ArrayList<Bitmap>();
	private int imagesNum=0;
	//用户信息
	private UserModel user=new UserModel();
	
	/**
	 * Each key ends with '@', so after uploads that return keys a and b this holds "a@b@",
	 * trailing separator included. It is sent unchanged as imgValues.
	 */
	private String imageKeyStr="";//后台需要上传server的key,用@分割
	private List<String> imageKeyList=new ArrayList<String>();//上传后接受的key
	/**
	 * 选择的店铺
	 */
	private StoreModel selectedStore;
	/**
	 * The bitmap most recently encoded for upload. The upload response handler adds whatever it
	 * holds at that moment to currBitmapList.
	 */
	private Bitmap currentbitmap;
	
	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.circle_create_fragment_new, null);
		// Fields marked ViewInject stay null until this call, so the slot list and the listeners
		// must be set up after it.
		ViewUtils.inject(CircleCreateFragment.this, view); // 注入view和事件
		initTitleBar();
		
		iv_imageList.add(iv_image01);
		iv_imageList.add(iv_image02);
		iv_imageList.add(iv_image03);
		iv_imageList.add(iv_image04);
		iv_imageList.add(iv_image05);
		iv_imageList.add(iv_image06);
		iv_imageList.add(iv_image07);
		iv_imageList.add(iv_image08);

		
		
		initListener();
		// The city list may be null, which only stops the area dialog from opening. The store type
		// list is iterated directly below.
		cities = (ArrayList<CityModel>) getArguments().get(TAG_ARG_CITIES);
		storeTypes = (ArrayList<StoreTypeModel>) getArguments().get(
				TAG_ARG_STORE_TYPES);
		// Adds one radio button per store type, each with width 0 and weight 1 so they split the
		// row equally. The model is kept as the tag and read back on click as the selected type.
		for (StoreTypeModel storeType : storeTypes) {
			RadioButton rbStoreTypeRadioButton = (RadioButton) inflater.inflate(
					R.layout.act_store_type, null);
			RadioGroup.LayoutParams mParam = new RadioGroup.LayoutParams(0,
					RadioGroup.LayoutParams.MATCH_PARENT, 1);
			rgStoreTypeContainer.addView(rbStoreTypeRadioButton, mParam);
			rbStoreTypeRadioButton.setText(storeType.getTypeName());
			rbStoreTypeRadioButton.setTag(storeType);
			rbStoreTypeRadioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedStoreType = (StoreTypeModel) v.getTag();
				}
			});
		}
		
		
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_create_circle:
			// The checks run in order: name, then city and area, then verification rule, then
			// store, then store type. The first failure shows a toast and stops. The description
			// and photos may be empty.
			String groupName = etCircleName.getText().toString().trim();
			String groupDesc = etCircleDesc.getText().toString().trim();
			String circleAreaStr = tvCircleArea.getText().toString().trim();

			if (TextUtils.isEmpty(groupName)) {
				showToast("请输入圈子名称！");
				break;
			}
			if (TextUtils.isEmpty(circleAreaStr) || selectedCity == null
					|| selectedArea == null) {
				showToast("请选择圈子的城市和地区");
				break;
			}
			Integer verify;
			// Verification codes sent to the server: anyone is 1, verification is 2, nobody is 3.
			if (rbErerybody.isChecked()) {
				verify=1;
			} else if (rbVerify.isChecked()) {
				verify=2;
			} else if (rbNobody.isChecked()) {
				verify=3;
			} else {
				showToast("请选择圈子的认证方式");
				break;
			}
			if (selectedStore == null) {
				showToast("请选择活动店铺");
				break;
			}
			if (selectedStoreType == null) {
				showToast("请选择活动店铺");
				break;
			}
			String groupType = selectedStoreType.getId();
			
			
			
			// All values are sent as strings. imageKeyStr is empty when no photo has been
			// uploaded.
			RequestParams reqParam = new RequestParams();
			reqParam.addBodyParameter("id", "0");
			reqParam.addBodyParameter("groupType", groupType);
			reqParam.addBodyParameter("groupDesc", groupDesc);
			reqParam.addBodyParameter("groupName", groupName);
			reqParam.addBodyParameter("storeId", selectedStore.getId());
			reqParam.addBodyParameter("cityId", String.valueOf(selectedCity.getId()));
			reqParam.addBodyParameter("areaId", String.valueOf(selectedArea.getId()));
			reqParam.addBodyParameter("imgValues", imageKeyStr);
			reqParam.addBodyParameter("verify", String.valueOf(verify));
			loadData(ASYNC_NUM_ADD_GROUP, HttpRequest.HttpMethod.POST,
					"http://server.example/mobile/group/addGroup", reqParam, true, false);
			break;
		case R.id.tv_circle_area:
			// 选择圈子的城市和地区
			tvCircleShop.setText("");
			selectedStore = null;
			if (cities != null) {
				CitySelectDialog citySelectDialog = new CitySelectDialog(
						getActivity(), cities);

				citySelectDialog
						.setDialogCallback(new CitySelectDialog.CitySelectDialogCallback() {

							@Override
							public void onSelected(int cityPosition,
									CityModel city, int areaPostion,
									AreaModel area) {
								// The selection is kept only when both city and area are present.
								// The label joins their names with two spaces, for example
								// "CityName  AreaName".
								if (city == null || area == null) {
									return;
								}
								selectedCity = city;
								selectedArea = area;
								String circleAreaStr = new StringBuilder(
										String.valueOf(city.getCityName())).append("  ")
										.append(area.getAreaName()).toString();
								tvCircleArea.setText(circleAreaStr);
							}

							@Override
							public void onCancel() {

							}
						});
				citySelectDialog.show();
			}
			break;
		case R.id.ll_circle_shop:
			circleAreaStr = tvCircleArea.getText().toString().trim();

			// The store picker opens only when city, area and store type are already chosen. The
			// current store is passed in as the selectedStore extra.
			if (TextUtils.isEmpty(circleAreaStr) || selectedCity == null
					|| selectedArea == null) {
				showToast("请选择圈子的城市和地区");
				break;
			}
			if (selectedStoreType == null) {
				showToast("请选择圈子类型");
				break;
			} else {
				 groupType = selectedStoreType.getId();
			}
			Intent selectStore = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),
					ToBeSalemanSelectStoreFragment.class);
			selectStore.putExtra("selectedStore", selectedStore);
			startActivityForResult(selectStore, REQUEST_CODE_SELECT_CIRCLE_SHOP);
			break;
		case R.id.btn_add_image:
			// The dialog offers the ways to get a photo, and its results come back through
			// onActivityResult.
			AlertDialog dialog = GetUserHeadUtils.getPicGetWaySelectDialog(this);
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On OK, the returned store replaces the selection and its name is shown. The return keeps
		// a store result from reaching the photo branches.
		if (requestCode == REQUEST_CODE_SELECT_CIRCLE_SHOP) {
			if (Activity.RESULT_OK == resultCode) {
				selectedStore = (StoreModel) data.getSerializableExtra(ToBeSalemanSelectStoreFragment.TAG_RESULT_SELECTED_STORE);
				tvCircleShop.setText(selectedStore.getStoreName());
			}
			return;
		}
		
		// A picked photo (60002) goes to the crop intent from getCrop4To3ImageIntent and returns
		// as 60004. A camera photo (60001) goes to getCropBigImageIntent and returns as 60003.
		if(60002 == requestCode){
			// 相片地址返回<ACTION_PICK>
			if (Activity.RESULT_OK == resultCode) {
				Uri uri = GetUserHeadUtils.getPicImageUri(data);
				// The picked uri is turned into a file path and back into a file uri before it is
				// handed to the crop intent.
				String imgUri = GetUserHeadUtils.getPath(getActivity(), uri);
				Uri uri2 = Uri.fromFile(new File(imgUri));
				Intent intent = GetUserHeadUtils
						.getCrop4To3ImageIntent(uri2);
				startActivityForResult(intent,
						60004);
			}
		}else if (60001 == requestCode) {
			// 拍照返回<INTENT_ACTION_CAMERA>
			if (Activity.RESULT_OK == resultCode) {
				Uri uri = GetUserHeadUtils.getTakePhotoImageUri();
				Intent intent = GetUserHeadUtils.getCropBigImageIntent(uri);
				startActivityForResult(intent,
						60003);
			}
		}else if(60003 == requestCode){
			// 拍照裁剪后压缩并上传
			if (Activity.RESULT_OK == resultCode) {
				try {
					int currentapiVersion = Build.VERSION.SDK_INT;
					
					// The cropped camera image is read back from the camera uri. It is scaled to
					// at most the screen width and height, then encoded as JPEG at quality 30
					// before Base64.
					ImageCompress ic = new ImageCompress();
					ImageCompress.CompressOptions opts = new ImageCompress.CompressOptions();
					opts.uri=GetUserHeadUtils.getTakePhotoImageUri();
					opts.maxWidth= getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
					opts.maxHeight=getActivity().getWindowManager().getDefaultDisplay()
					.getHeight();
					
					currentbitmap = ic.compressFromUri(getActivity(), opts);
					
					
					ByteArrayOutputStream boutputstream = new ByteArrayOutputStream(); 
					currentbitmap.compress(Bitmap.CompressFormat.JPEG, 30, boutputstream);
					String mBase_string=Base64.encodeToString(boutputstream.toByteArray(), 0);
					RequestParams mRequestParam=new RequestParams();
					mRequestParam.addBodyParameter("image", mBase_string);
					loadData(ASYNC_NUM_IMG_BASE,HttpRequest.HttpMethod.POST, "http://server.example/mobile/upload/ImgBase64", mRequestParam, true,true);
					
				} catch (Exception e) {
					// Any failure in reading, compressing or starting the upload only shows a
					// toast, and no key or bitmap is recorded.
					e.printStackTrace();
					showToast("加载失败！");
				}
				
			}
		}else if(60004 == requestCode){
			if (Activity.RESULT_OK == resultCode) {
				
				// The cropped bitmap is taken from the result intent and encoded at quality 100,
				// unlike the camera path. The upload call is the same.
				currentbitmap=GetUserHeadUtils.getCropedBitmap(data);
				ByteArrayOutputStream boutputstream = new ByteArrayOutputStream(); 
				currentbitmap.compress(Bitmap.CompressFormat.JPEG, 100, boutputstream);
				String mBase_string=Base64.encodeToString(boutputstream.toByteArray(), 0);
				RequestParams mRequestParam=new RequestParams();
				mRequestParam.addBodyParameter("image", mBase_string);
				loadData(ASYNC_NUM_IMG_BASE,HttpRequest.HttpMethod.POST, "http://server.example/mobile/upload/ImgBase64", mRequestParam, true,false);
			}
		}
	}

	private void initTitleBar() {
		titleBarViewControllerNew = new TitleBarViewControllerNew(
				titleBarView);
		// Every title bar view is hidden first, then only back and the title are shown. Back
		// finishes the hosting activity.
		titleBarViewControllerNew.goneAllViews();
		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		titleBarViewControllerNew.title.setText("创建圈子");
		titleBarViewControllerNew.title.setVisibility(View.VISIBLE);
	}

	private void initListener() {
		llCircleShop.setOnClickListener(this);
		tvCircleArea.setOnClickListener(this);
		btnCreateCircle.setOnClickListener(this);
		btn_add_image.setOnClickListener(this);
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask feedTask,
			CommonRespInfo CommonResultInfo) {
		// On create success, the response data is parsed into a circle, and its id goes to the
		// detail screen inside a FRAGMENT_ARGUMENTS bundle. The activity is then finished, so back
		// does not return to the form.
		if(ASYNC_NUM_ADD_GROUP==async_tag){
			if (commonHandleHttpError(feedTask, CommonResultInfo)) {
				CircleModel circle = JSON.parseObject(CommonResultInfo.data, CircleModel.class);
				Intent intent = FragmentContainerActivity
						.getFragmentContainerActivityIntent(getActivity(),
								CircleDetailFragment.class);
				Bundle args = new Bundle();
				args.putString("TAG_ARG_CIRCLE_ID", circle.getId());
				intent.putExtra("FRAGMENT_ARGUMENTS",
						args);
				this.startActivity(intent);
				getActivity().finish();
			} else if (CommonResultInfo != null) {
				showToast(CommonResultInfo.respMsg);
			}
			
			
		}else if(ASYNC_NUM_IMG_BASE==async_tag){
			if (commonHandleHttpError(feedTask, CommonResultInfo)) {
				// The upload response is parsed as a user model only to read its image key. The
				// key and the bitmap are recorded together, and only on success, then the slots
				// are redrawn.
				user=JSON.parseObject(CommonResultInfo.data, UserModel.class);
				String keyUrl=user.getImgKey()+"@";
				imageKeyStr+=keyUrl;
				imageKeyList.add(keyUrl);
				currBitmapList.add(currentbitmap);
				changeImageNum();
			}else {
				showToast("加载失败！");
			}
		}
	}
	
	//刷新图片显示
	private void changeImageNum(){
		// Every slot is hidden, then the first n are filled from currBitmapList in order. With
		// three bitmaps, slots one to three show and the other five stay hidden.
		for(ImageView temp:iv_imageList){
			temp.setVisibility(View.GONE);
		}
		int i=0;
		for(Bitmap temp: currBitmapList){
			iv_imageList.get(i).setImageBitmap(temp);
			iv_imageList.get(i).setVisibility(View.VISIBLE);
			i++;
		}
		// At eight stored bitmaps every slot is in use, so the add button is hidden. It is never
		// shown again here.
		if(currBitmapList.size()==8){
			btn_add_image.setVisibility(View.GONE);
		}
	}
}
