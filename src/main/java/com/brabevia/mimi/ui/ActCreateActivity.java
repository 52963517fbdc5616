package com.brabevia.mimi.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.util.G;

/**
 * Form for a marketer to create a personal activity (opened from MyActActivityNew's "创建").
 * A successful post closes the form; the created list reloads when it resumes.
 */
public class ActCreateActivity extends BaseActivity {

	private static final int ASYNC_CREATE_ACT = 1;

	private EditText actName;
	private EditText startTime;
	private EditText endTime;
	private EditText address;
	private EditText maxRegNumber;
	private EditText actDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		form.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setText("创建活动");
		title.setTextSize(20);
		form.addView(title);

		actName = addField(form, "活动名称");
		startTime = addField(form, "开始时间 (yyyy-MM-dd HH:mm)");
		endTime = addField(form, "结束时间 (yyyy-MM-dd HH:mm)");
		address = addField(form, "活动地点");
		maxRegNumber = addField(form, "人数上限");
		maxRegNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		actDesc = addField(form, "活动介绍");

		Button submit = new Button(this);
		submit.setText("发布");
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		form.addView(submit);

		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(form);
		setContentView(scrollView);
	}

	private EditText addField(LinearLayout form, String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		form.addView(field);
		return field;
	}

	private void submit() {
		if (TextUtils.isEmpty(actName.getText().toString().trim())) {
			showToast("请填写活动名称");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("actName", actName.getText().toString().trim());
		params.addBodyParameter("startTime", startTime.getText().toString().trim());
		params.addBodyParameter("endTime", endTime.getText().toString().trim());
		params.addBodyParameter("address", address.getText().toString().trim());
		params.addBodyParameter("maxRegNumber", maxRegNumber.getText().toString().trim());
		params.addBodyParameter("actDesc", actDesc.getText().toString().trim());
		loadData(ASYNC_CREATE_ACT, HttpRequest.HttpMethod.POST, G.Host.ACT_CREATE_NEW, params, true, false);
	}

	@Override
	public void userDoInUI(int asyncNum, Object result, HttpTask httpTask, CommonRespInfo commInfo) {
		if (asyncNum == ASYNC_CREATE_ACT && commonHandleHttpError(httpTask, commInfo)
				&& commInfo != null && "1".equals(commInfo.respCode)) {
			showToast(commInfo.respMsg);
			finish();
		}
	}
}
