/*
 * Base for fragments that talk to the server. Subclasses call loadData with a numeric tag, and the
 * reply comes back on userDoInUI with that tag, the raw result and the parsed reply envelope.
 * loadData(int, ...) checks connectivity and builds an HttpTask. loadData(HttpTask) adds token,
 * terminal and device id, optionally shows a loading dialog and sends the request; in test mode it
 * answers at once from mock data instead. baseUserDoInUI logs the exchange, splits the JSON reply
 * into respCode, respMsg and data, and hands it to the subclass, which usually calls
 * commonHandleHttpError to turn codes and network failures into dialogs, toasts or the login
 * screen.
 */
package com.brabevia.mimi.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.http.CheckNetwork;
import com.brabevia.mimi.http.HttpDataMockUtil;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.ui.FragmentContainerActivity;
import com.brabevia.mimi.util.ProgressHUD;

import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
	/**
	 * A single Toast is reused, so each new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private	Toast	mToast	= null;
	public MiMiApplication application;
	/**
	 * Shared HttpUtils taken from the application in the constructor.
	 */
	HttpUtils httpUtils;
	
	public BaseFragment()
	{
		super();
		application = MiMiApplication.getInstance();
		httpUtils = MiMiApplication.getGlobalHttpUtils();
	}
	
	/**
	 * load data from web server:
	 * 1.add token, terminal and deviceId to request params
	 * 2.check is test mode
	 * 3.is show dialog
	 * 
	 * request web data and call back userDoInUI
	 * @param httpTask
	 */
	public void loadData(HttpTask httpTask) {
		RequestParams requestParams = httpTask.getReqeustParams();
		
		if(requestParams == null) 
		{
			// Creates params when the task has none, so the common fields added below always have
			// a target.
			requestParams = new RequestParams();
			httpTask.setReqeustParams(requestParams);
		}
		
		MiMiApplication application = ((MiMiApplication) getActivity().getApplication());
		SharedPreferences share = getActivity().getSharedPreferences("setLogingToken", 0);
		// Reads the "token" key from the "setLogingToken" preferences and falls back to the
		// application's token when that key is absent.
		String token = share.getString("token", application.getToken());
		requestParams.addBodyParameter("token",token);
		
		requestParams.addBodyParameter("terminal", "1");
		requestParams.addBodyParameter("deviceId", MiMiApplication.getDEVICE_ID());

		// Test mode skips the network and the dialog. It marks the task successful with mock text
		// looked up by URL and delivers it synchronously.
		if (HttpDataMockUtil.isTestMode()) {
			String result = HttpDataMockUtil.getTestData(getActivity(),
					httpTask.getUrl());
			ResponseInfo<Object> responseInfo = new ResponseInfo<Object>(null,
					result, true);
			httpTask.setSuccess(true);
			httpTask.setResopnseInfo(responseInfo);
			baseUserDoInUI(httpTask);
			return;
		}
		if (httpTask.isShowDialog()) {
			final Dialog loadingDialog = getLoadingDialog();
			if(httpTask.isReqeustCancelable()){
				loadingDialog.setCancelable(true);
			}else {
				loadingDialog.setCancelable(false);
			}
			httpTask.setLoadingDialog(loadingDialog);
			loadingDialog.show();
		}
		 // Both callbacks record the outcome on httpTask before delivering it, so baseUserDoInUI
		 // and commonHandleHttpError read the result from the task.
		 httpUtils.send(HttpRequest.HttpMethod.POST,
				 httpTask.getUrl(), 
				 httpTask.getReqeustParams(),
		    new RequestCallBack<Object>() {

		        @Override
		        public void onSuccess(ResponseInfo<Object> responseInfo) {
		        	httpTask.setSuccess(true);
		        	httpTask.setResopnseInfo(responseInfo);
		        	// When a dialog was shown, the result is delivered only while that dialog is
		        	// still showing. If the user cancelled it, userDoInUI never runs for this
		        	// request.
		        	if (httpTask.isShowDialog()) {
						Dialog progressDialog = httpTask.getLoadingDialog();
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
							baseUserDoInUI(httpTask);
						}
					} else {
						baseUserDoInUI(httpTask);
					}
		        }

		        @Override
		        public void onFailure(HttpException error, String msg) {
		        	httpTask.setSuccess(false);
		        	httpTask.setHttpException(error);
		        	if (httpTask.isShowDialog()) {
						Dialog progressDialog = httpTask.getLoadingDialog();
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
							baseUserDoInUI(httpTask);
						}
					} else {
						baseUserDoInUI(httpTask);
					}
		        }
		});
	}
	
	public void showToast(String msg) {
		if (null == mToast) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	
	public void loadData(int asyncNum,HttpRequest.HttpMethod method,String url,
			RequestParams params,boolean mShowDialog,boolean cancelable) {
		// When offline, this shows an error dialog and sends nothing, so no callback ever follows.
		if(!CheckNetwork.checkNetworkAvailable(getActivity())){
			new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
			.setTitleText("呀,咋没网了...") 
			.setContentText("网络连接断开了呢,快去设置") 
			.show();
		}else {
			//每次请求生成不同的request对象
			HttpTask httpTask = new HttpTask();
			httpTask.setAsyncNum(asyncNum);
			httpTask.setUrl(url);
			httpTask.setHttpMethod(method);
			httpTask.setReqeustParams(params);
			httpTask.setShowDialog(mShowDialog);
			httpTask.setReqeustCancelable(cancelable);
			loadData(httpTask);
		}
	}
	private Dialog getLoadingDialog() {

		// The loading dialog's cancelability is set again afterwards by loadData from the task's
		// flag.
		Dialog dialog = ProgressHUD.show(getActivity(), "加载中...", false,
				true, null);
		return dialog;
	}
	
	public void reloadData(HttpTask httpTask) {
		// Resends the same task object, reusing its URL, tag and params.
		loadData(httpTask);
	}
	
	/**
	 * 处理网络超时或异常等情况
	 * 
	 * @param httpTask
	 * @return
	 */
	protected boolean commonHandleHttpError(HttpTask httpTask,
			CommonRespInfo commonRespInfo) {
		// For a request that reached the server, this returns true only when respCode is "1".
		// Codes "-1", "0", "2" and "9" each show their own UI and return false, and any other code
		// returns false silently.
		boolean success=false;
		if (httpTask.isSuccess()) {
			if(commonRespInfo==null)
			{
				// No parsed envelope: shows the tag, for example "ERROR:0" for a tag of 0.
				showToast("ERROR:" + httpTask.getAsyncNum());
			}else {
				if(commonRespInfo.respCode.equals("-1")) {
					// Broadcasts action "100001" with tokenOutOfDate. LoginFragment.active is set
					// before starting login, so a burst of expired replies opens the login screen
					// only once.
					Intent mIntent = new Intent("100001"); 
					mIntent.putExtra("tokenOutOfDate" , true); 
					getActivity().sendBroadcast(mIntent); 
					if(!LoginFragment.active)
					{
						showToast(commonRespInfo.respMsg);
						Intent intent=FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
						LoginFragment.active=true;
						getActivity().startActivity(intent);
					}		
				}else if(commonRespInfo.respCode.equals("0")) {
					showToast(commonRespInfo.respMsg);
				}else if(commonRespInfo.respCode.equals("2")) {
					//超时 
					try{
						Intent mIntent = new Intent("100001"); 
						mIntent.putExtra("tokenOutOfDate" , true); 
						getActivity().sendBroadcast(mIntent); 
						// Also skips login when the hosting activity is already showing
						// LoginFragment. Any exception in this block is swallowed.
						if(!"LoginFragment".equals(getActivity().getIntent().getStringExtra("FRAGMENT_CLASS_NAME"))&&!LoginFragment.active){
							showToast("您的登陆超时，请重新登陆");
							Intent intent=FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(), LoginFragment.class);
							LoginFragment.active=true;
							getActivity().startActivity(intent);
						}	
					}catch(Exception e){
					}
					
				}else if(commonRespInfo.respCode.equals("9")) { 
					new SweetAlertDialog(getActivity()) 
					.setTitleText("您操作太频繁了,请稍后重试") 
					.show();
				}else if(commonRespInfo.respCode.equals("1")) {
					success=true;
				}
			}
		} else if(httpTask.getHttpException().getCause() instanceof UnknownHostException){
			//显示网络无连接
			new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
			.setTitleText("呀,咋没网了...") 
			.setContentText("网络连接断开了呢,快去设置") 
			.show();
		}else if(httpTask.getHttpException().getCause() instanceof ConnectTimeoutException){
			//超时
			new SweetAlertDialog(getActivity())
				.setTitleText("链接超时")
				.show();
		}else {
			success=true;
		}
		
		return success;
	}

	private void baseUserDoInUI(HttpTask httpTask) {
		// The task's log string is written to the log between start and end banners.
		String logStr = httpTask.getLogString();
		StringBuilder sb = new StringBuilder();
		sb.append("************************start************************").append("\n");
		sb.append(logStr).append("\n");
		sb.append("*************************end*************************");
		LogUtils.i(sb.toString());
		int async_tag = httpTask.getAsyncNum();
		CommonRespInfo commonRespInfo = null;
		ResponseInfo<Object> responseInfo = httpTask.getResponseInfo();
		if (responseInfo != null) {
			Object result = responseInfo.result;
			JSONObject jsonObject;
			// Only String results are parsed. optString yields "" for missing keys and the text
			// form of a nested object for "data", which subclasses parse further. Malformed JSON
			// leaves the envelope null.
			if (result instanceof String) {
				try {
					jsonObject = new JSONObject(result.toString());
					commonRespInfo = new CommonRespInfo();
					commonRespInfo.respCode = jsonObject.optString("respCode");
					commonRespInfo.respMsg = jsonObject.optString("respMsg");
					commonRespInfo.data = jsonObject.optString("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The subclass is called whenever a response exists, even with a null envelope.
			userDoInUI(async_tag,result,httpTask,commonRespInfo);
		} else if (!httpTask.isSuccess()) {
			commonHandleHttpError(httpTask, null);
		}
	}
	
	public abstract void userDoInUI(int async_tag, Object result, HttpTask httpTask,
			CommonRespInfo commonRespInfo);
	
	/**
	 * Inner class holding the reply envelope; all three fields are kept as raw strings.
	 */
	public class CommonRespInfo {
		public String respCode;
		public String respMsg;
		public String data;
	} 

}
