package com.brabevia.mimi.model;

import com.lidroid.xutils.http.ResponseInfo;
import org.json.JSONException;
import org.json.JSONObject;

/** The common envelope of a server response: respCode, respMsg and data as JSON text. */
public class CommonRespInfoModel {

	private String respCode;
	private String respMsg;
	private String data;

	public String getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public String getData() {
		return data;
	}

	/**
	 * Reads respCode, respMsg and data from a response whose result is JSON text; returns null
	 * when the result is not a String or not a JSON object.
	 */
	public static CommonRespInfoModel commonRespInfoInitWithResponseInfo(ResponseInfo<?> responseInfo) {
		if (!(responseInfo.result instanceof String)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject((String) responseInfo.result);
			CommonRespInfoModel info = new CommonRespInfoModel();
			info.respCode = json.optString("respCode");
			info.respMsg = json.optString("respMsg");
			info.data = json.optString("data");
			return info;
		} catch (JSONException e) {
			return null;
		}
	}
}
