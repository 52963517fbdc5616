/*
 * Sends POST requests described by an HttpTask and routes each outcome back to the subclass
 * through the abstract userDoInUI. loadData adds the stored login token, a terminal flag and the
 * device id to the task's parameters. It then either returns canned data in mock mode or posts
 * through the shared HttpUtils, optionally behind a loading dialog. Both network callbacks record
 * success or the exception on the task, and baseUserDoInUI parses a string body into
 * CommonRespInfo before handing it on. Subclasses can pass that info to commonHandleHttpError,
 * which maps response codes and network failures to toasts, dialogs or a login redirect.
 */
package com.brabevia.mimi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.SweetAlert.SweetAlertDialog;
import com.brabevia.mimi.fragment.LoginFragment;
import com.brabevia.mimi.http.CheckNetwork;
import com.brabevia.mimi.http.HttpDataMockUtil;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.util.ProgressHUD;

import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity {
	
	/**
	 * A single reused toast, so rapid calls replace the shown text instead of stacking up new
	 * toasts.
	 */
	private Toast mToast = null;
	public MiMiApplication application = MiMiApplication.getInstance();
	/**
	 * Shared client from the application; requests sent by loadData all go through this one
	 * instance.
	 */
	HttpUtils httpUtils = MiMiApplication.getGlobalHttpUtils();
   
	
    /**
     * Mutates the task: it creates params if there are none, and each call adds token, terminal
     * and deviceId to the task's params again.
     */
    public void loadData(final HttpTask httpTask) {
        
    	RequestParams requestParams = httpTask.getReqeustParams();
    	if( requestParams == null ){
    	    requestParams = new RequestParams();
    	    httpTask.setReqeustParams(requestParams);
        }
		// A token saved in the private preferences wins; the application's in-memory token is used
		// only when no value is stored.
		MiMiApplication application = (MiMiApplication) getApplication();
		SharedPreferences preferences = getSharedPreferences(
				"setLogingToken", MODE_PRIVATE);
		String token = preferences.getString(
				"token", application.getToken());
		
    	requestParams.addBodyParameter("token", token);
		requestParams.addBodyParameter("terminal", "1");
		requestParams.addBodyParameter("deviceId", MiMiApplication.getDEVICE_ID());
    	
        // Mock mode turns the canned data for the URL into a successful string response, skipping
        // the network, the dialog and the network callbacks.
        if( HttpDataMockUtil.isTestMode() ) {  //可进行模拟测试
        	
        	String result = HttpDataMockUtil.getTestData(this,httpTask.getUrl());
        	ResponseInfo<Object> responInfo = new ResponseInfo<Object>(null,result,true);
        	httpTask.setSuccess(true);
        	httpTask.setResopnseInfo((ResponseInfo<Object>)responInfo);
			baseUserDoInUI(httpTask);
			return;
        }
        
        // The dialog is kept on the task so the callbacks can find and close it.
        if( httpTask.isShowDialog() ) {
        	
            Dialog loadingDialog = getLoadingDialog();
            
            if( httpTask.isReqeustCancelable() ) {
                loadingDialog.setCancelable(true);
            } else {
                loadingDialog.setCancelable(false);
            }
            
            httpTask.setLoadingDialog(loadingDialog);
            
            loadingDialog.show();
        }
            
        // Sends the task's params object, which now includes the three fields added above.
        httpUtils.send(
            HttpRequest.HttpMethod.POST,
             httpTask.getUrl(), httpTask.getReqeustParams(),
            new RequestCallBack<Object>() {

                // The subclass is reached only while the dialog is still showing, so a request
                // whose cancelable dialog was dismissed first gets no delivery.
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {

                    httpTask.setSuccess(true);
                    httpTask.setResopnseInfo(responseInfo);
                    
                    if( httpTask.isShowDialog() ) {
                        
                        Dialog progressDialog = httpTask.getLoadingDialog();
                        if( progressDialog != null && progressDialog.isShowing() ) {
                        	
                            progressDialog.cancel();
                            baseUserDoInUI(httpTask);
                        }
                    } else{
                        baseUserDoInUI(httpTask);
                    }
                }

                // Stores the exception for commonHandleHttpError; the response info is not set, so
                // for a fresh task baseUserDoInUI takes its error branch.
                @Override
                public void onFailure(HttpException error, String msg) {
                    
                    httpTask.setSuccess(false);
                    httpTask.setHttpException(error);

                    if( httpTask.isShowDialog() ) {
                        
                        Dialog progressDialog = httpTask.getLoadingDialog();
                        if( progressDialog != null && progressDialog.isShowing() ) {
                            progressDialog.cancel();
                            baseUserDoInUI(httpTask);
                        }
                    } else{
                        baseUserDoInUI(httpTask);
                    }
                }
        });
        
    }
    
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}
    
	/**
	 * Without a network this shows an alert and sends nothing; otherwise it builds a task from the
	 * arguments and delegates to loadData(HttpTask). asyncNum comes back in userDoInUI so a
	 * subclass can tell its requests apart.
	 */
	public void loadData(int asyncNum, HttpRequest.HttpMethod httpMethod, String url,
			RequestParams params, boolean isShowDialog, boolean isReqeustCancelable) {

		if (!CheckNetwork.checkNetworkAvailable(this)) {
			new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText("呀,咋没网了...").setContentText("网络连接断开了呢,快去设置")
					.show();
		} else {
			HttpTask httpTask = new HttpTask();
			httpTask.setAsyncNum(asyncNum);
			httpTask.setUrl(url);
			httpTask.setHttpMethod(httpMethod);
			httpTask.setReqeustParams(params);
			httpTask.setShowDialog(isShowDialog);
			httpTask.setReqeustCancelable(isReqeustCancelable);

			loadData(httpTask);
		}
	}
    
    /**
     * A new loading dialog for each request; loadData sets its cancelability afterwards.
     */
    private Dialog getLoadingDialog(){
            
		return ProgressHUD.show(this, "加载中..." ,false ,true ,null);
    }
    
    /**
     * Resends the same task object, which keeps its earlier success flag and response until the
     * new callback overwrites them.
     */
    public void reloadData(final HttpTask httpTask) {
        
        loadData(httpTask);
    }
    
    /**
     * Returns true only for respCode "1" on a successful request, or for a failed request whose
     * cause is neither an unknown host nor a connect timeout. Codes "-1" and "2" broadcast action
     * "100001" with tokenOutOfDate and may open the login screen; "0" toasts the message, "9"
     * shows a throttling dialog, and other codes return false silently.
     */
    protected boolean commonHandleHttpError(HttpTask httpTask,CommonRespInfo commInfo){
        
        boolean requestSuccess = false;
        
        if( httpTask.isSuccess() ) {

            if( commInfo == null ) {
            	// A null commInfo means the body was not a parseable JSON string; the toast shows
            	// the request's asyncNum.
            	showToast("ERROR:"+httpTask.getAsyncNum());
            }
            else if(commInfo.respCode.equals("-1")){
            	Intent mIntent = new Intent("100001");
				mIntent.putExtra("tokenOutOfDate", true);
				sendBroadcast(mIntent);
				// The static flag is set before starting the activity, so a burst of expired-token
				// responses opens only one login screen.
				if (!LoginFragment.active) {
					showToast(commInfo.respMsg);
					Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(this,
							LoginFragment.class);
					LoginFragment.active = true;
					startActivity(intent);
				}
			
            }
            else if(commInfo.respCode.equals("0")){
            	showToast(commInfo.respMsg);
            }else if(commInfo.respCode.equals("2")){
            	try {
            		Intent mIntent = new Intent("100001");
    				mIntent.putExtra("tokenOutOfDate", true);
    				sendBroadcast(mIntent);
    				// Example: when this activity was opened with FRAGMENT_CLASS_NAME
    				// "LoginFragment", code "2" only sends the broadcast and shows no toast.
    				if (!"LoginFragment".equals(getIntent().getStringExtra("FRAGMENT_CLASS_NAME"))) {
						if (!LoginFragment.active) {
							showToast("您的登陆超时，请重新登陆");
							Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent(this,
									LoginFragment.class);
							LoginFragment.active = true;
							startActivity(intent);
						}
					}
				} catch (Exception e) {
				}
            	
            }else if(commInfo.respCode.equals("9")){
            	new SweetAlertDialog(this).setTitleText("您操作太频繁了,请稍后重试").show();
            }else if(commInfo.respCode.equals("1")){
                requestSuccess = true;
            }
        } else {
            
            //UnknownHostException 网络中断
            if ( (httpTask.getHttpException().getCause() instanceof UnknownHostException) ) {
            	new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText("呀,咋没网了...").setContentText("网络连接断开了呢,快去设置")
				.show();
            } else if (httpTask.getHttpException().getCause() instanceof ConnectTimeoutException){
            	new SweetAlertDialog(this)
            	.setTitleText("链接超时").show();
            } else {
                
                requestSuccess = true;
            }
        }
        
        return requestSuccess;
    }
	
	
	/**
	 * Parses a String result with optString, so missing keys become empty strings and respCode is
	 * never null. A parse failure leaves commInfo null but still calls userDoInUI. With no
	 * response and a failed request, the shared error handling runs instead and the subclass is
	 * not called.
	 */
	private void baseUserDoInUI(HttpTask  httpTask) {
	    
	    int async_tag = httpTask.getAsyncNum();
	    ResponseInfo<Object> response = httpTask.getResponseInfo();
		Object result = null;
	    CommonRespInfo commInfo = null;
	    if( response != null ) {
	    	result = response.result;
	    	
        	if(  (result instanceof String)  ) {   //判断请求响应的结果类型
	        
        		try {
        			JSONObject json = new JSONObject(result.toString());
        			
        			commInfo = new CommonRespInfo();
					commInfo.respCode = json.optString("respCode");
					commInfo.respMsg = json.optString("respMsg");
					commInfo.data = json.optString("data");
	        	} catch (JSONException e) {
					
					e.printStackTrace();
				}
	        }
        	
			userDoInUI(async_tag, result, httpTask, commInfo);
	    } else if (!httpTask.isSuccess()) {
	    	commonHandleHttpError(httpTask, null);
	    }
	    
	    
	}
	public abstract	void userDoInUI(int asyncNum, Object result, HttpTask httpTask, CommonRespInfo commInfo); 
	
	
	/**
	 * Inner class holding the three top-level fields of the JSON envelope; data stays as raw text
	 * for the subclass to parse.
	 */
	public class CommonRespInfo {
	    public String respCode;
	    public String respMsg;
	    public String data;
	}

}
