/*
 * Mutable record of one HTTP request and its outcome: the caller's tag, URL, method, parameters,
 * loading-dialog settings, and either the response or the exception. The request code fills it in
 * and passes it to handlers such as userDoInUI, which identify the request by asyncNum.
 * getLogString turns the record into a multi-line text with one item per line, for logging.
 */
package com.brabevia.mimi.http;

import android.app.Dialog;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 请求记录类
 * 
 *封装了请求中所应该具有的相应字段信息
 */
public class HttpTask {
	/**
	 * Chooses which branch getLogString prints: the response when true, the exception when false.
	 */
	private boolean isSuccess;
	private boolean reqeustCancelable;
	private String url;
	private HttpRequest.HttpMethod httpMethod;
	private Dialog loadingDialog;
	private boolean showDialog;
	private HttpException httpException;
	/**
	 * Tag chosen by the caller to tell its requests apart, such as 1000 for the friend-list
	 * requests.
	 */
	private Integer asyncNum;
	private RequestParams reqeustParams;
	private ResponseInfo<Object> responseInfo;// 请求的结果

	public Integer getAsyncNum() {
		return asyncNum;
	}
	

	public void setAsyncNum(Integer asyncNum) {
		this.asyncNum = asyncNum;
	}

	public HttpRequest.HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpRequest.HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public RequestParams getReqeustParams() {
		return reqeustParams;
	}

	public void setReqeustParams(RequestParams reqeustParams) {
		this.reqeustParams = reqeustParams;
	}

	// 请求的结果
	public ResponseInfo<Object> getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(ResponseInfo<Object> responseInfo) {
		this.responseInfo = responseInfo;
	}

	/**
	 * Writes the same field as setResponseInfo, so either setter can be used.
	 */
	public void setResopnseInfo(ResponseInfo<Object> responseInfo) {
		this.responseInfo = responseInfo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public HttpException getHttpException() {
		return httpException;
	}

	public void setHttpException(HttpException httpException) {
		this.httpException = httpException;
	}

	public boolean isReqeustCancelable() {
		return reqeustCancelable;
	}

	public void setReqeustCancelable(boolean reqeustCancelable) {
		this.reqeustCancelable = reqeustCancelable;
	}

	public Dialog getLoadingDialog() {
		return loadingDialog;
	}

	public void setLoadingDialog(Dialog loadingDialog) {
		this.loadingDialog = loadingDialog;
	}
	
	/**
	 * 获取请求记录日志字符串
	 * @return 返回输出日志字符串
	 */
	public String getLogString() {
		StringBuilder sb = new StringBuilder();
		try {
			// The URL and the method each take one line, and each parameter is written as
			// name:value on its own line.
			sb.append(getUrl()).append("\n");
			sb.append(getHttpMethod()).append("\n"); 
			// 添加请求参数信息
			RequestParams rp = getReqeustParams();
			if (rp != null ) {
				//添加queryStringAllParams信息
				 List<NameValuePair> nvps = rp.getQueryStringParams();
				 if (nvps != null) {
					 for (NameValuePair nvp : nvps) {
							sb.append(nvp.getName()).append(":")
									.append(nvp.getValue()).append("\n");
						}
				 }
				//添加bodyparams信息
				 nvps = rp.getQueryStringParams();
				 if (nvps != null) {
					 for (NameValuePair nvp : nvps) {
							sb.append(nvp.getName()).append(":")
									.append(nvp.getValue()).append("\n");
						}
				 }
			} else {
				sb.append("无请求参数").append("\n");
			}
			//添加请求的返回val
			if (isSuccess()) {
				// When the request succeeded, this prints the status code and then the result, or
				// placeholder lines when either one is null.
				if (responseInfo != null) {
					sb.append(responseInfo.statusCode).append("\n");
					if (responseInfo.result != null) {
						sb.append(responseInfo.result.toString()).append("\n");
					} else {
						sb.append("null").append("\n");
					}
				} else {
					sb.append("responseInfo is null").append("\n");
					sb.append("result is null").append("\n");
				}
			}  else {
				sb.append("请求接口出错").append("\n");
				// This branch reads getHttpException; if it is null, the NullPointerException is
				// caught below and the text built so far is returned.
				sb.append("exception code:").append(getHttpException().getExceptionCode()).append("\n");
				sb.append("exception message is:").append(getHttpException().toString()).append("\n");
			}
		} catch (Exception e) {
			// Any failure while building is printed and swallowed, so getLogString returns partial
			// text instead of throwing.
			e.printStackTrace();
		}
	
		return sb.toString();
	}

}
