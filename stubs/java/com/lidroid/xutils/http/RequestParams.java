// Replacement of xUtils 2's RequestParams: the body (form) parameters of a request, in order added.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	/** A repeated name is sent again, after the earlier one. */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	/** Null: the app adds no query-string parameters; those it has stand in its urls. */
	public List<NameValuePair> getQueryStringParams() {
		return null;
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}
}
