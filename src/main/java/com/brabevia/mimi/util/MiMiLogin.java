/*
 * Signs the user in against the server and keeps the session's user data on the shared application
 * object. autoLogin reads saved credentials from the "LOGIN" preferences and either calls toLogin
 * or opens the login screen. toLogin posts the name, an MD5 of the password and the device
 * location; on response code "1" it stores the user and token, saves the credentials, binds a push
 * alias, broadcasts login success and starts getUserMsg to load messages. All requests share one
 * static HttpUtils, and the callbacks act on the caller's Context.
 */
package com.brabevia.mimi.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabevia.mimi.MiMiApplication;
import com.brabevia.mimi.fragment.LoginFragment;
import com.brabevia.mimi.model.CommonRespInfoModel;
import com.brabevia.mimi.model.MsgModel;
import com.brabevia.mimi.model.UserModel;
import com.brabevia.mimi.ui.FragmentContainerActivity;

import java.util.List;
import java.util.Set;

public class MiMiLogin {
	/**
	 * Shared by every callback here: toLogin writes the user and token into it, and getUserMsg
	 * later reads that user back.
	 */
	static MiMiApplication mMiMiApplication = MiMiApplication.getInstance();
	private static HttpUtils mHttpUtils = new HttpUtils();

	//自动登陆 
	public static void autoLogin(final Context context,Boolean isAutoRedirect){
		String username;
		String password;
		// Mode 0 is private mode; saveLoginUser writes the same file and keys that are read here.
		SharedPreferences sp = context.getSharedPreferences("LOGIN", 0);
		if(sp==null&&isAutoRedirect){//没登陆数据并要求自动转到登陆界面
			toLoginView(context);
		}else{//有登录数据
			username = sp.getString("LOGIN_NAME",null);
			password = sp.getString("LOGIN_PASSWORD",null);
			// If either saved value is missing and isAutoRedirect is false, nothing happens and no
			// request is sent.
			if(password==null||username==null){//没有保存的用户名或密码
				if(isAutoRedirect){//不提示
					toLoginView(context);
				}
			}else{
				// Auto login passes false, so it never finishes the calling activity.
				toLogin(context, username, password,isAutoRedirect,false);
			}
			
		}
	}
	//登录
	public static void toLogin(final Context context,final String username,final String password,final Boolean isAutoRedirect,final Boolean isFinishActivity){
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("loginKey", username);
		// Only the MD5 digest goes over the wire; the plain password is passed on to saveLoginUser
		// so the next autoLogin can hash it again.
		requestParams.addBodyParameter("password", Md5.toMd5(password));
		requestParams.addBodyParameter("lng", mMiMiApplication.getLocalLng());
		requestParams.addBodyParameter("lat", mMiMiApplication.getLocalLat());
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "http://demo.app.example/mobile/default/login", requestParams,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						try {
							CommonRespInfoModel commonRespInfo = CommonRespInfoModel.commonRespInfoInitWithResponseInfo(responseInfo);
							// Only response code "1" counts as success; any other code, or a null
							// model, goes to the toast branch.
							if(commonRespInfo!= null&&"1".equals(commonRespInfo.getRespCode())){
								UserModel userModel = JSON.parseObject(commonRespInfo.getData(),UserModel.class);
								mMiMiApplication.setUserName(userModel.getNickname());
								mMiMiApplication.setUser(userModel);
								mMiMiApplication.setToken(userModel.getToken());
								mMiMiApplication.isLogin();
								mMiMiApplication.setRespCode(commonRespInfo.getRespCode());
								// Credentials are saved only after a successful login, so a failed
								// attempt leaves the previously saved pair untouched.
								saveLoginUser(context,username, password);
								
								//绑定极光别名 格式：mimi51_用户ID
								String bindId;
								// The push alias is a prefix plus the user id, e.g. test_42 or
								// mimi51_42 for user id 42; the alias callbacks ignore their
								// result code.
								if("http://api.app.example".equals("http://demo.app.example")){
									bindId ="mimi51_"+userModel.getUserId();
								}else{
									bindId ="test_"+userModel.getUserId();
								}
								//绑定极光
								JPushInterface.setAlias(mMiMiApplication, bindId, new TagAliasCallback(){

									@Override
									public void gotResult(int code, String alias,Set<String> tags) {

									}

								});
								//极光绑定别名 格式： test_用户ID
								if("http://api.app.example".equals("http://demo.app.example")){
									bindId ="mimi51_"+userModel.getUserId();
								}else{
									bindId ="test_"+userModel.getUserId();
								}
								JPushInterface.setAlias(mMiMiApplication, bindId, new TagAliasCallback(){
									@Override
									public void gotResult(int code, String alias,Set<String> tags) {
									}
								});
								//登录成功后发送广播
								context.sendBroadcast(new Intent("com.brabevia.mimi.LoginSuccess"));
								
								//获取个人消息
								getUserMsg(context);
								
								// getUserMsg has only been started at this point and finishes on
								// its own. The cast requires context to be an Activity whenever
								// isFinishActivity is true.
								if (isFinishActivity) {
									((Activity) context).finish();
								}
								
								
							}else{//密码错误或其它
								// Shows the server's message, or a generic login-failed text when
								// no response model could be built.
								ToastShowMessage.showShortToast(context, commonRespInfo != null ? commonRespInfo.getRespMsg() : "登录失败！");
							}
						} catch (Exception e) {
							// Any exception while parsing or storing the user lands here: with
							// isAutoRedirect the login screen opens, otherwise a toast is shown.
							if(isAutoRedirect){
								toLoginView(context);
							}else{
								ToastShowMessage.showShortToast(context, "登录失败！");
							}
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the toast is skipped if the application already
						// counts as logged in; the redirect still follows isAutoRedirect.
						if(!mMiMiApplication.isLogin()){
							ToastShowMessage.showShortToast(context, "登录失败！");
						}
						if(isAutoRedirect){
							toLoginView(context);
						}
					}
				});
		
	}
	/**
	 * 从网络获取个人消息
	 */
	public static void getUserMsg(final Context context){
		RequestParams requestParams = new RequestParams();
		// Reads the user stored by toLogin, so this has to run after a successful login.
		requestParams.addBodyParameter("userId",mMiMiApplication.getUser_2().getUserId());
		mHttpUtils.send(HttpRequest.HttpMethod.POST,"http://demo.app.example/mobile/msg/index",requestParams,new RequestCallBack<Object>(){

			// Network failures are dropped without any message.
			@Override
			public void onFailure(HttpException exception, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				try {
					CommonRespInfoModel commonRespInfo = CommonRespInfoModel.commonRespInfoInitWithResponseInfo(responseInfo);
					if(commonRespInfo != null && "1".equals(commonRespInfo.getRespCode())){
						// The data field holds a JSON array of messages; it replaces the
						// application's list before both broadcasts go out.
						List<MsgModel> list = JSON.parseArray(commonRespInfo.getData(), MsgModel.class);
						mMiMiApplication.setMsgList(list);
						context.sendBroadcast(new Intent("com.brabevia.mimi.HaveNewMsg"));//有新的消息
						
						//给首页发送广播
						context.sendBroadcast(new Intent("com.brabevia.mimi.UpdateIndexMsg"));
					}
				} catch(Exception e) {
					// The toast uses the application object, not the passed context.
					ToastShowMessage.showShortToast(mMiMiApplication, "获取最新消息出错！");
				}
				

			}
			
		});
		
	}
	//跳到登录界面
	public static void toLoginView(Context context){
		// Casts context to Activity, so every caller must pass an Activity.
		Intent intent = FragmentContainerActivity.getFragmentContainerActivityIntent((Activity) context, LoginFragment.class);
		context.startActivity(intent);
	}
	//保存登录状态
	static void saveLoginUser(final Context context,final String username,final String password){
		SharedPreferences sp = context.getSharedPreferences("LOGIN", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("LOGIN_NAME", username);
		editor.putString("LOGIN_PASSWORD", password);
		// commit writes synchronously on the calling thread, which is the request callback when
		// toLogin calls this.
		editor.commit();
	}
}
