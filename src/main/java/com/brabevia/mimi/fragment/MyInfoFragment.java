/*
 * Shows and edits the user's own profile. Fields are first filled from the hosting activity's
 * intent extras, then overwritten by the user-info reply from the server. A title-bar button
 * toggles edit mode. Entering edit mode enables the text fields and attaches pickers for sex, tag,
 * birthday, phone and avatar; leaving it, or choosing to save on back, posts every field to the
 * server. Each network reply returns through userDoInUI, routed by the async tag given to
 * loadData. Replacing the avatar is a chain: take or pick a photo, crop it, compress and
 * Base64-upload it after a delay, then submit the returned image key as the new head shot.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.picbrowser.ImagePagerActivity;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.GetUserHeadUtils;
import com.brabevia.mimi.util.ImageCompress;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;
import com.brabevia.mimi.widget.OldCircularImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 我的信息
 */
public class MyInfoFragment extends BaseFragment {
	/**
	 * Request code for the phone-change screen; onActivityResult matches it to read the new number
	 * back.
	 */
	private static final int REQUEST_CODE_CHANGE_PHONE=10002;
	private static final int REQUEST_CODE_SELECT_ACT_SHOP = 10001;
	/**
	 * Tags passed to loadData and matched in userDoInUI. The four values in use (0, 1, 1003, 1004)
	 * are all distinct, so each reply reaches exactly one branch.
	 */
	private static final int ASYNC_NUM_GET_PERSONAL_LIBS=0;
	private static final int ASYNC_NUM_MODIFY_LIBS=1;
	/**
	 * Tag for the second avatar step, which submits the image key as the head shot.
	 */
	private static final int ASYNC_NUM_USER_HEAD=1003;//用户头像
	/**
	 * Tag for the first avatar step, the Base64 image upload that returns an image key.
	 */
	private static final int ASYNC_NUM_IMG_BASE=1004;//图片转为base64
	@ViewInject(R.id.ll_notify_address)
	private LinearLayout ll_notify_address;//推广地址
	@ViewInject(R.id.tv_notify_address)
	private TextView tv_notify_address;//推广地址
	@ViewInject(R.id.iv_notify_2code)
	private ImageView iv_notify_2code;//推广二维码
	@ViewInject(R.id.ll_notify_2code)
	private LinearLayout ll_notify_2code;//推广二维码整体
	@ViewInject(R.id.topbar)
	private View titleBarView;
    private TitleBarViewControllerNew titleBarViewController;
    @ViewInject(R.id.rl_phone)
    private RelativeLayout phone;
    @ViewInject(R.id.ll_birthday)
    private LinearLayout birthday;
    @ViewInject(R.id.ll_sex)
    private LinearLayout sex;
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.myinfo_aplay)
    private LinearLayout layput_aplay;
    @ViewInject(R.id.et_aplay)
    private EditText et_aplay;
    @ViewInject(R.id.et_qq)
    private EditText et_qq;
    @ViewInject(R.id.et_momo)
    private EditText et_momo;
    @ViewInject(R.id.et_weixin)
    private EditText et_weixin;
    @ViewInject(R.id.ll_classify)
    private LinearLayout classify;
    @ViewInject(R.id.tv_birthday)
    private TextView tv_birthday;
    @ViewInject(R.id.tv_classify)
    private TextView tv_classify;
    @ViewInject(R.id.et_sign)
    private EditText et_sign;
    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(R.id.about_avatar_layout)
    private RelativeLayout rl_touxiang;
    @ViewInject(R.id.iv_touxiang)
    private OldCircularImage iv_touxiang;
	/**
	 * Latest parsed UserModel. It stays null until the first profile reply, which is why the
	 * avatar viewer returns early. It is replaced on every successful reply, including the
	 * avatar-upload replies.
	 */
	private UserModel info;
	/**
	 * Marketer flag from the profile reply; a parsed value above zero reveals the promotion
	 * address and QR rows.
	 */
	private String isMarketer;
	@Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("camaraPath", GetUserHeadUtils.TEMP_PHOTO_PATH);
    	outState.putBoolean("editable", editable);
    }
	private MiMiApplication mimiApplication;
	/**
	 * Drives the title button label, which EditTexts are enabled, and whether back asks to save
	 * first.
	 */
	private boolean editable=false;
	private InputMethodManager imm;
	private String circleId;
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.my_info,null);
    	// Injection must run before anything touches the annotated views; setEnabled and initData
    	// below dereference them.
    	ViewUtils.inject(this, view);
    	if(savedInstanceState!=null){
    		GetUserHeadUtils.TEMP_PHOTO_PATH=savedInstanceState.getString("camaraPath");
    		editable=savedInstanceState.getBoolean("editable");
    	}
    	//----初始化控件
    	setEnabled(editable);//控制编辑的布局区域
    	initData();
    	initTitleBar();//初始化title
    	setListener();
    	// Profile request for the user whose id is in the intent extra "id", flagged as self; the
    	// reply fills the form under ASYNC_NUM_GET_PERSONAL_LIBS.
    	RequestParams requestParams = new RequestParams();
    	requestParams.addBodyParameter("userId", getActivity().getIntent().getExtras().getString("id"));
    	requestParams.addBodyParameter("isSelf", "1");
    	loadData(ASYNC_NUM_GET_PERSONAL_LIBS, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/user/getUserInfo", requestParams, true, false);
    	// Viewer mode: tapping the avatar opens the pager with one image at index 0. Any query
    	// string is cut off first, so "a/b.jpg?v=3" becomes "a/b.jpg".
    	rl_touxiang.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(info==null) return;
			String headShot = info.getHeadShot();
		    if(headShot.indexOf("?")>=0) {
		    	headShot = headShot.substring(0,headShot.indexOf("?"));
		    }
			Intent intent = new Intent(getActivity(),ImagePagerActivity.class);
			String[] images = new String[]{headShot};
			intent.putExtra("images", images);
			intent.putExtra("image_index", 0);
			startActivity(intent);
		}
    	});
    	// When edit mode was restored, addListener replaces the viewer listener on the avatar row
    	// with the photo picker.
    	if(editable) {
    		addListener();
    	}
        return view;
    }
	private void setListener() {
		// The dialog is shown first and the QR image loads into it asynchronously. The row only
		// becomes visible in the profile reply, and only for marketers, so info is already set by
		// then.
		ll_notify_2code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = View.inflate(getActivity(), R.layout.my_info_2code_alertdialog,null );
				ImageView imageView=(ImageView) view.findViewById(R.id.iv_my_info_2code);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view);
				builder.show();
				BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
				bitmapUtils.display(imageView, info.getSpreadQr());
			}
		});
	}
	@Override
	public void onStart() {
		super.onStart();
		// Redisplays the avatar from the "touxiang" extra. The head-shot reply updates that extra,
		// so coming back to the screen shows the newest avatar.
		BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
		bitmapUtils.display(iv_touxiang, getActivity().getIntent().getStringExtra("touxiang"));
	}
	
	private void initTitleBar() {
    	titleBarViewController = new TitleBarViewControllerNew(this.titleBarView);
    	titleBarViewController.view.setBackgroundResource(R.color.topbar_bg);
        titleBarViewController.back.setVisibility(View.VISIBLE);
        titleBarViewController.back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// In edit mode, back asks whether to save. Choosing yes uploads, and the activity
            	// finishes only when the save reply succeeds. Choosing no finishes without saving.
            	if(editable) {
            		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            		builder.setMessage("是否保存？");
            		builder.setTitle("提示");
            		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which) {
            				upLoad();
            				dialog.dismiss();
            			}
            		});
            		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which) {
            				dialog.dismiss();
            				getActivity().finish();
            			}
            		});
            		builder.create().show();
            	} else {
            		getActivity().finish();
            	}
            }
        });
        titleBarViewController.title.setVisibility(View.VISIBLE);
        titleBarViewController.title.setText("我的账户");
        titleBarViewController.to_page.setVisibility(View.VISIBLE);
        // Label matches the possibly restored edit state: "保存" while editing, "编辑" otherwise.
        if(editable) {
        	titleBarViewController.to_page.setText("保存");
        } else {
        	titleBarViewController.to_page.setText("编辑");
        }
        titleBarViewController.to_page.setOnClickListener(new OnClickListener() {  
            @Override
            public void onClick(View v) {
            	// 编辑和保存
            	if(!editable) {
            		editable=true;
            		setEnabled(true);
            		rl_touxiang.setOnClickListener(null);
            		addListener();
            		titleBarViewController.to_page.setText("保存");
            	} else {
            		editable=false;
            		setEnabled(editable);
            		titleBarViewController.to_page.setText("编辑");
            		close();
            	}
            }

			
        });
	}
	protected void close() {
		// Builds a fresh controller on the same title bar view to hide all its views, removes
		// every picker listener, then submits the form.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		titleBarViewController = new TitleBarViewControllerNew(this.titleBarView);
		titleBarViewController.goneAllViews();
		sex.setOnClickListener(null);
		birthday.setOnClickListener(null);
		classify.setOnClickListener(null);
		tv_phone.setOnClickListener(null);
		rl_touxiang.setOnClickListener(null);
		upLoad();
	}
	private void upLoad() {
		// Every field is read from the views at call time, so picker choices that exist only in
		// the TextViews are included.
		RequestParams params = new RequestParams();
		params.addBodyParameter("nickname", et_nickname.getText().toString());
		params.addBodyParameter("userName", et_username.getText().toString());
		// Only the exact text "男" maps to "1"; any other text, including empty, sends "0".
		if(tv_sex.getText().toString().equals("男")) {
			params.addBodyParameter("sex", "1");
		} else {
			params.addBodyParameter("sex", "0");
		}
		params.addBodyParameter("userTag", tv_classify.getText().toString());
		params.addBodyParameter("birthday", tv_birthday.getText().toString());

		Log.i("data", "个性签名==="+et_sign.getText().toString());
		// The signature is trimmed, so "  hi " is sent as "hi". Blank or whitespace-only input
		// sends the fixed placeholder text instead. The other fields are sent untrimmed.
		String s = et_sign.getText().toString().trim();
		params.addBodyParameter("signature", TextUtils.isEmpty(et_sign.getText().toString().trim())?"暂无个性签名":s);
		params.addBodyParameter("qq", et_qq.getText().toString());
		params.addBodyParameter("mm", et_momo.getText().toString());
		params.addBodyParameter("wx", et_weixin.getText().toString());
		params.addBodyParameter("alipay", et_aplay.getText().toString());
		// The reply is handled under ASYNC_NUM_MODIFY_LIBS, which closes the screen on success.
		loadData(ASYNC_NUM_MODIFY_LIBS, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/user/saveUserInfo", params, true, false);
	}
	private void addListener() {
		// The positive button writes "女" and the negative button "男". Only tv_sex changes here;
		// the value reaches the server when upLoad reads it.
		sex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setMessage("请选择性别");
				builder.setPositiveButton("女", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_sex.setText("女");
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("男", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_sex.setText("男");
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		classify.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	// The dialog is shown before its window content is replaced, so the custom tag
            	// layout is what appears. Each of the four buttons writes a fixed tag into
            	// tv_classify and dismisses the dialog.
            	AlertDialog builder = new AlertDialog.Builder(getActivity()).create();
            	builder.show();
            	Window window = builder.getWindow();  
            	window.setContentView(R.layout.my_info_usertag_dialog);  
            	
            	Button one=(Button) window.findViewById(R.id.btn_one);
            	Button two=(Button) window.findViewById(R.id.btn_two);
            	Button three=(Button) window.findViewById(R.id.btn_three);
            	Button four=(Button) window.findViewById(R.id.btn_four);
            	
            	one.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_classify.setText("屌丝");
						builder.dismiss();
					}
				});
            	two.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_classify.setText("2B");
						builder.dismiss();
					}
				});
            	three.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_classify.setText("普通");
						builder.dismiss();
					}
				});
            	four.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tv_classify.setText("文艺青年");
						builder.dismiss();
					}
				});
            }  
        });  
		birthday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts from the values held in cal, which onDateSet overwrites with
				// each confirmed choice.
				new DatePickerDialog(getActivity(), listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONDAY), cal.get(Calendar.DATE)).show();
			}
		});
		tv_phone.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Opens the container hosting ChangeTelFragment with the original number. The new
				// number returns through onActivityResult under REQUEST_CODE_CHANGE_PHONE.
				Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
				intent.putExtra("FRAGMENT_CLASS_NAME", ChangeTelFragment.class.getName());
				intent.putExtra("orignal_num", getActivity().getIntent().getExtras().getString("phone"));//传递原始手机号码
				startActivityForResult(intent, REQUEST_CODE_CHANGE_PHONE);
			}
		});
		rl_touxiang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showDialog();
				
			}
		});
	}
	
	protected void showDialog() {
		// The picker dialog is built from this fragment by GetUserHeadUtils.
		AlertDialog dialog = GetUserHeadUtils.getPicGetWaySelectDialog(this);
		dialog.show();	
				
	}
	/**
	 * Prefills the form from intent extras before the server reply arrives, so the activity must
	 * have been started with extras. A "sex" extra of "1" shows "男"; any other value shows "女".
	 */
	private void initData() {
		mimiApplication = (MiMiApplication)getActivity().getApplication();
		BitmapUtils bitmapUtils = MiMiApplication.getGlobalBitmapUtils();
		bitmapUtils.display(iv_touxiang, getActivity().getIntent().getExtras().getString("touxiang"));
		et_sign.setText(getActivity().getIntent().getExtras().getString("sign"));
		et_username.setText(getActivity().getIntent().getExtras().getString("username"));
		if(getActivity().getIntent().getExtras().getString("sex").equals("1")) {
			tv_sex.setText("男");
		} else {
			tv_sex.setText("女");
		}
		tv_phone.setText(getActivity().getIntent().getExtras().getString("phone"));
	}
	/**
	 * Toggles only the seven EditTexts. The sex, tag, birthday, phone and avatar rows are
	 * controlled by attaching or removing listeners instead.
	 */
	public void setEnabled(boolean b) {
		et_nickname.setEnabled(b);
		et_username.setEnabled(b);
		et_sign.setEnabled(b);
		et_qq.setEnabled(b);
		et_weixin.setEnabled(b);
		et_aplay.setEnabled(b);
		et_momo.setEnabled(b);
		
	}

	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
		// Profile reply: parses the user, then overwrites the form fields prefilled from extras.
		if(async_tag==ASYNC_NUM_GET_PERSONAL_LIBS){
			if(this.commonHandleHttpError(httpTask, commonRespInfo)){
				this.info = JSON.parseObject(commonRespInfo.data,UserModel.class);
				isMarketer = info.getIsMarketer();
				// When a circle id is set, the nickname on the application's user object is kept
				// in step.
				if(circleId!=null) {
					//在圈子中修改个人信息
					MiMiApplication.getInstance().getUser_2().setNickname(info.getNickname());
				}
				
				tv_birthday.setText(info.getBirthday());
				if(info.getSex().equals("1")) {
					tv_sex.setText("男");
				} else {
					tv_sex.setText("女");
				}
				et_nickname.setText(info.getNickname());
				tv_phone.setText(info.getPhone());
				et_qq.setText(info.getQq());
				et_momo.setText(info.getMm());
				et_weixin.setText(info.getWx());
				// The Alipay row is revealed only when the application user's marketer flag parses
				// above zero; otherwise it keeps its layout visibility.
				if(Integer.parseInt(application.getUser_2().getIsMarketer())>0){
					layput_aplay.setVisibility(View.VISIBLE);
					et_aplay.setText(info.getAlipay());
				}
				Log.i("data", "个性签名="+info.getSignature());
				Log.i("data", "个性签名="+info.getSignature().length());
				et_sign.setText(info.getSignature());
				tv_classify.setText(info.getUserTag());
				et_username.setText(info.getUserName());
				// For marketers, shows the promotion address and QR rows. A long press on the
				// address copies the promotion URL to the clipboard and shows a toast.
				if(Integer.parseInt(isMarketer)>0){//如果是推广员则显示推广地址,二维码,并且显示出可复制,长按弹出Toast显示
					ll_notify_address.setVisibility(View.VISIBLE);
					tv_notify_address.setText(info.getSpreadUrl());
					ll_notify_2code.setVisibility(View.VISIBLE);
					ll_notify_address.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						    // 将文本内容放到系统剪贴板里。
						    cm.setPrimaryClip(ClipData.newPlainText("url", info.getSpreadUrl()));
							showToast("链接已复制到剪切板");
							return false;
						}
					});
				}
			}
		}else if(async_tag==ASYNC_NUM_MODIFY_LIBS){
			if(this.commonHandleHttpError(httpTask, commonRespInfo)){
				// Only respCode "1" counts as saved: the application user is replaced, RESULT_OK
				// is set and the activity closes. Any other code leaves the screen open without a
				// message.
				if(commonRespInfo.respCode.equals("1")){
					showToast("保存成功");
					info = JSON.parseObject(commonRespInfo.data,UserModel.class);
					MiMiApplication.getInstance().setUser(info);
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		}else if(async_tag==ASYNC_NUM_IMG_BASE){
			if(this.commonHandleHttpError(httpTask, commonRespInfo)){
				// The upload reply carries an image key. When the key is present, a second request
				// sends it with the session token under ASYNC_NUM_USER_HEAD. A null key ends the
				// chain quietly.
				info=JSON.parseObject(commonRespInfo.data, UserModel.class);
				if(info.getImgKey()!=null){
					RequestParams params = new RequestParams();
					params.addBodyParameter("imgKey", info.getImgKey());
					params.addBodyParameter("token", MiMiApplication.getInstance().getToken());
					this.loadData(ASYNC_NUM_USER_HEAD, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/user/headShot", params, true, false);
				}
			}else{
				
				showToast("头像上传失败，请稍后再试。");
			}
		}else if(async_tag==ASYNC_NUM_USER_HEAD){
			if(this.commonHandleHttpError(httpTask, commonRespInfo)){
				// Updates the shared user and the "touxiang" extra so later onStart calls show the
				// new URL. The compressed bitmap kept in mBitmap is shown immediately, without
				// downloading.
				info=JSON.parseObject(commonRespInfo.data, UserModel.class);
				MiMiApplication.getInstance().getUser_2().setHeadShot(info.getHeadShot());
				getActivity().getIntent().putExtra("touxiang", info.getHeadShot());
				iv_touxiang.setImageBitmap(mBitmap);
				showToast("头像修改成功!");
			}else{
				
				showToast("头像更换失败，请稍后再试。");
			}
		}
	}
	/**
	 * Holds the chosen birthday, shared by the picker's start values, onDateSet and updateDate.
	 */
	private Calendar cal = Calendar.getInstance();
	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // The month comes zero-based from the picker and is stored unchanged in
            // Calendar.MONTH, which also counts from zero.
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DATE, dayOfMonth);
            updateDate();
        }
    };
   
    private void updateDate() {
        // Pattern "yyyy-MM-dd" pads month and day to two digits, so month index 0 shows as "01".
        // The text is later sent as-is in the birthday field.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 显示的格式
        tv_birthday.setText(df.format(cal.getTime()));
    }
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
       				case REQUEST_CODE_CHANGE_PHONE://修改手机号码返回
				{
					// The new number is applied only when the result code equals
					// ChangeTelFragment.REQEUST_CODE, not RESULT_OK; the number arrives in the
					// "phoneNum" extra.
					if (ChangeTelFragment.REQEUST_CODE == resultCode) {
						String phone = data.getExtras().getString("phoneNum");
						tv_phone.setText(phone);
					}
				}
				break;
				// Camera result: the photo at the fixed capture URI is sent to cropping, whose
				// result returns as 60003.
				case 60001://拍照返回
				{
					if (Activity.RESULT_OK == resultCode) {
						Uri uri=GetUserHeadUtils.getTakePhotoImageUri();
						Intent intent = GetUserHeadUtils.getCropImageIntent(getActivity(), uri);
						startActivityForResult(intent, 60003);
					}
				}
				break;
				// Gallery result: the content URI is resolved to a file path and wrapped as a file
				// URI before cropping, again returning as 60003.
				case 60002://相册选图返回
				{
					if (Activity.RESULT_OK == resultCode) {
						Uri uri=GetUserHeadUtils.getPicImageUri(data);
						String imgUri= GetUserHeadUtils.getPath(getActivity(), uri);
						Intent intent = GetUserHeadUtils.getCropImageIntent(getActivity(), Uri.fromFile(new File(imgUri)));
						startActivityForResult(intent, 60003);
					}
				}
				break;
				case 60003://裁剪返回
				{
					if (Activity.RESULT_OK == resultCode) {
				
						// The upload does not run here; it is deferred 1500 ms through the
						// handler, which ignores the message code.
						handler.sendEmptyMessageDelayed(1, 1500);
					}
				}
				break;
        
        }
    }
	
	private Bitmap mBitmap;
	/**
	 * Uploads the cropped image from TEMP_PHOTO_PATH; if no file exists there, nothing happens.
	 * The image is compressed into the byte stream, and the bitmap is kept in mBitmap for display
	 * once the head-shot reply succeeds. The bytes are Base64-encoded with DEFAULT flags, which
	 * insert line breaks, and posted under ASYNC_NUM_IMG_BASE. Any exception shows the
	 * upload-failed toast instead.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			File file = new File(GetUserHeadUtils.TEMP_PHOTO_PATH);
			if(file.exists()){
				try{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					mBitmap =ImageCompress.ZipImg(GetUserHeadUtils.TEMP_PHOTO_PATH, baos);	
					String bitmapString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
					RequestParams rps = new RequestParams();
					rps.addBodyParameter("image", bitmapString);
					loadData(ASYNC_NUM_IMG_BASE, HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/upload/ImgBase64", rps, true, true);
				}catch(Exception e){
					e.printStackTrace();
					showToast("头像上传失败，请稍后再试。");
				}
			}
			
		}
	};

}
