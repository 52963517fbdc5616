/*
 * Base for list screens that send HTTP requests and get results back through one abstract
 * callback. Each request is an HttpTask. loadData adds token, terminal and deviceId body fields,
 * may show a loading dialog, and sends the request through the shared HttpUtils as POST. On
 * completion the task goes to baseUserDoInUI, which logs it, parses the JSON envelope (respCode,
 * respMsg, data) and calls the subclass's userDoInUI with the task's async number, so one fragment
 * can tell its requests apart. Subclasses call commonHandleHttpError inside userDoInUI to handle
 * session expiry, throttling and network faults, and to learn whether to use the data.
 */
package com.brabevia.mimi.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ListFragment;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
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

public abstract class BaseListFragment extends ListFragment {
    /**
     * One toast is reused by showToast, so a new message replaces the visible text instead of
     * queueing another toast.
     */
    private Toast mToast=null;
	public MiMiApplication application;
	HttpUtils httpUtils;
	BitmapUtils mBitmapUtils;
	
	
	/**
	 * The application-wide HTTP and bitmap helpers are taken at construction, so every subclass
	 * instance shares the same clients.
	 */
	public BaseListFragment()
	{
		application=MiMiApplication.getInstance();
		httpUtils=MiMiApplication.getGlobalHttpUtils();
		mBitmapUtils = MiMiApplication.getGlobalBitmapUtils();
	}

	/**
	 * Runs the request described by httpTask. If the task has no params, a new object is created
	 * and stored on the task, so the auth fields below always have a target. The result arrives
	 * later through baseUserDoInUI, not as a return value.
	 */
	public void loadData(HttpTask httpTask)
	{
		final HttpTask httpTaskTmp = httpTask;
	    RequestParams params  = httpTask.getReqeustParams();
		if(params==null)
		{
			 params =new RequestParams();
			httpTask.setReqeustParams(params);
		}
		MiMiApplication app = (MiMiApplication)this.getActivity().getApplication();  
		// A token saved in the setLogingToken preferences wins; the application's in-memory token
		// is used only when none is stored.
		SharedPreferences preferences = this.getActivity().getSharedPreferences("setLogingToken",  0);  
		String token = preferences.getString("token", app.getToken());
		params.addBodyParameter("token", token);
		params.addBodyParameter("terminal", "1");
		params.addBodyParameter("deviceId", MiMiApplication.getDEVICE_ID());

        // In test mode the mock data is delivered to userDoInUI at once, and no request is sent.
        if (HttpDataMockUtil.isTestMode()) {
            String resultStr = HttpDataMockUtil.getTestData(this.getActivity(),httpTask.getUrl());
            final ResponseInfo<Object> responseInfo = new ResponseInfo<Object>(null, resultStr, true);

            httpTask.setSuccess(true);
            httpTask.setResopnseInfo(responseInfo);
            baseUserDoInUI(httpTask);
            return;
        }

		if(httpTask.isShowDialog())
		{
			Dialog dialog = getLoadingDialog();
			// The task's cancel flag decides whether the user may dismiss the dialog. This matters
			// below, because the callbacks deliver the result only while the dialog is still
			// showing.
			if(httpTask.isReqeustCancelable())
			{
				dialog.setCancelable(true);
			}
			else
			{
				dialog.setCancelable(false);
			}
			httpTask.setLoadingDialog(dialog);
			dialog.show();
		}


		// The final copy httpTaskTmp lets the anonymous callback reach the task; the request uses
		// the params stored on the task.
		httpUtils.send(HttpRequest.HttpMethod.POST, httpTask.getUrl(), httpTask.getReqeustParams(), new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
                httpTaskTmp.setSuccess(true);
				httpTaskTmp.setResopnseInfo(responseInfo);
				// When a dialog was shown, the result goes to baseUserDoInUI only if that dialog
				// is still up. If the user cancelled it, the response is recorded on the task but
				// nothing is delivered.
				if(httpTaskTmp.isShowDialog())
				{
					Dialog progressDialog = httpTaskTmp.getLoadingDialog();
					if(progressDialog!=null&&progressDialog.isShowing())
					{
						progressDialog.cancel();
						baseUserDoInUI(httpTaskTmp);
					}
				}
				else
				{
					baseUserDoInUI(httpTaskTmp);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure clears the success flag and keeps the exception, whose cause
				// commonHandleHttpError later inspects.
				httpTaskTmp.setSuccess(false);
				 httpTaskTmp.setHttpException(error);
				if(httpTaskTmp.isShowDialog())
				{
					Dialog progressDialog = httpTaskTmp.getLoadingDialog();
					if(progressDialog!=null&&progressDialog.isShowing())
					{
						progressDialog.cancel();
						baseUserDoInUI(httpTaskTmp);
					}
				}
				else
				{
					baseUserDoInUI(httpTaskTmp);
				}
			}
		});
		
	}

    public void showToast(String text){
        if(mToast==null){
            mToast=Toast.makeText(getActivity(), text,Toast.LENGTH_SHORT);
        }else{
            mToast.setText(text);
        }
        mToast.show();
    }

	/**
	 * Builds an HttpTask from the arguments and runs it. With no network available it shows an
	 * error dialog and sends nothing, so userDoInUI is not called for that request.
	 */
	public void loadData(int asyncNum,HttpRequest.HttpMethod httpMethod,String url,RequestParams params,boolean isShowDialog,boolean isCanCancel)
	{	
		if(!CheckNetwork.checkNetworkAvailable(getActivity())){
			new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE)
			.setTitleText("呀,咋没网了...")
			.setContentText("网络连接断开了呢,快去设置")
			.show();
		}else {
			//创建  HTTPtASK 
			HttpTask httpTask = new HttpTask();
			httpTask.setAsyncNum(asyncNum);
			httpTask.setUrl(url);
			httpTask.setHttpMethod(httpMethod);
			httpTask.setReqeustParams(params);
			httpTask.setShowDialog(isShowDialog);
			httpTask.setReqeustCancelable(isCanCancel);
			loadData(httpTask);
		}
	}

	/**
	 * A progress HUD with a loading caption; loadData then sets its cancelable flag from each
	 * task.
	 */
	private Dialog getLoadingDialog()
	{
		return ProgressHUD.show(getActivity(), "加载中...", false, true, null);
	}
	
	/**
	 * Sends the same task object through loadData again, reusing its params, async number and
	 * dialog settings.
	 */
	public void reloadData(HttpTask httpTask)
	{
		loadData(httpTask);
	}
	
	/**
	 * Returns true only when the caller should use the response: a successful request with
	 * respCode 1 or 7, or a failed request whose cause is neither an unknown host nor a connect
	 * timeout. Other cases return false after their own feedback. For example, respCode 0 shows
	 * respMsg as a toast and 9 shows a too-frequent dialog, while a null commonRespInfo or an
	 * unlisted code returns false silently.
	 */
	protected boolean commonHandleHttpError(HttpTask httpTask,CommonRespInfo commonRespInfo){
		boolean isVliad = false;	
		if(httpTask.isSuccess())
		{
			if(commonRespInfo==null)
			{
				isVliad = false;
			}
			else 
			{
				// respCode -1 broadcasts a token-expired intent, then opens the login screen
				// unless one is already marked active. The static LoginFragment.active flag keeps
				// repeated failures from stacking login screens.
				if(commonRespInfo.respCode.equals("-1"))
				{
					Intent mIntent = new Intent("100001");
					mIntent.putExtra("tokenOutOfDate", true);
					getActivity().sendBroadcast(mIntent);
					isVliad = false;
					if(!LoginFragment.active)
					{
						showToast(commonRespInfo.respMsg);
                        Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),LoginFragment.class);
                        LoginFragment.active =true;
                        getActivity().startActivity(intent);
					}
				}
				else if(commonRespInfo.respCode.equals("0"))
				{
					showToast(commonRespInfo.respMsg);
				}
				else if(commonRespInfo.respCode.equals("2"))
				{
					try{
						Intent mIntent = new Intent("100001");
						mIntent.putExtra("tokenOutOfDate", true);
						getActivity().sendBroadcast(mIntent);
						isVliad = false;

						// Unlike -1, code 2 also skips the login redirect when the hosting
						// container already shows LoginFragment. Any exception in this block is
						// swallowed, and the method returns false.
						String clsName = getActivity().getIntent().getStringExtra("FRAGMENT_CLASS_NAME");
						if (!"LoginFragment".equals(clsName)) {
                            if (!LoginFragment.active) {
                                showToast("您的登陆超时，请重新登陆");
                                Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(getActivity(),LoginFragment.class);
                                LoginFragment.active = true;
                                getActivity().startActivity(intent);
                            }
						}
					}catch(Exception e){}		
				}
				else if(commonRespInfo.respCode.equals("9")){
					new SweetAlertDialog(getActivity())
					.setTitleText("您操作太频繁了,请稍后重试")
					.show();
				}
				else if(commonRespInfo.respCode.equals("1")){
					isVliad = true;
				}else if (commonRespInfo.respCode.equals("7")) {
					isVliad = true;
				}
			}
		}
		else{
			// On failure the exception's cause picks the message: an unknown host is reported as
			// no network, and a connect timeout gets a timeout dialog.
			if (httpTask.getHttpException().getCause() instanceof UnknownHostException){
				new SweetAlertDialog(getActivity(),SweetAlertDialog.ERROR_TYPE)
				.setTitleText("呀,咋没网了...")
				.setContentText("网络连接断开了呢,快去设置")
				.show();
			}else if (httpTask.getHttpException().getCause() instanceof ConnectTimeoutException){
				new SweetAlertDialog(getActivity())
				.setTitleText("链接超时")
				.show();
			}else{
				isVliad = true;
			}
			
		}
		return isVliad;
	}
	
	/**
	 * Logs the task, then parses a String result into CommonRespInfo. On malformed JSON, or a
	 * non-String result, commonRespInfo stays null. userDoInUI runs only when the task holds a
	 * response info; a failed task gets commonHandleHttpError's feedback.
	 */
	private void baseUserDoInUI(HttpTask httpTask)
	{

		String logString = httpTask.getLogString();
		StringBuilder builder = new StringBuilder();
		builder.append("************************start************************");
		builder.append("\n");
		builder.append(logString);
		builder.append("\n");

		builder.append("*************************end*************************");
		LogUtils.i(builder.toString());
		int async_tag =httpTask.getAsyncNum();
		ResponseInfo<Object> responseInfo = httpTask.getResponseInfo();
		CommonRespInfo commonRespInfo =null;
		// With a response present, userDoInUI runs even if parsing failed, getting the raw result
		// and a null commonRespInfo, so subclasses must check for null.
		if(responseInfo!=null)
		{
			Object result= responseInfo.result;
			if(result instanceof String)
			{
                try{
                    JSONObject jsonObject = new JSONObject(result.toString());
                    commonRespInfo = new CommonRespInfo();
                    // optString returns an empty string for a missing key, so respCode, respMsg
                    // and data are never null once parsing succeeds.
                    commonRespInfo.respCode = jsonObject.optString("respCode");
                    commonRespInfo.respMsg = jsonObject.optString("respMsg");
                    commonRespInfo.data=jsonObject.optString("data");
                }catch (JSONException e){
                    e.printStackTrace();
                }
			}
			userDoInUI(async_tag, result, httpTask, commonRespInfo);
		}
		else if(!httpTask.isSuccess())
		{
			commonHandleHttpError(httpTask, null);
		}
	}
	/**
	 * Called on completion with the task's async number. result is the raw response body, and
	 * commonRespInfo is null when the body was not a JSON object.
	 */
	public abstract void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo);


	/**
	 * The common response envelope; baseUserDoInUI fills respCode, respMsg and data but never
	 * replies.
	 */
	public class CommonRespInfo
	{
		public String respCode;
		public String respMsg;
		public String replies;
		public String data;
	}

}
