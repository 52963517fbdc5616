package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brabevia.mimi.http.HttpTask;

/**
 * The app's user rules, opened from registration. "同意" returns RESULT_OK, which ticks the
 * agreement box on the register page.
 */
public class MiMiRuleFragment extends BaseFragment {

	private static final String RULES = "咪咪用户协议\n\n"
			+ "1. 注册时请填写真实的手机号码，并妥善保管账号和密码，因账号保管不善造成的损失由用户自行承担。\n\n"
			+ "2. 用户发布的活动、动态、圈子消息和图片须遵守国家法律法规，不得含有违法、侵权、色情、暴力等内容。\n\n"
			+ "3. 请文明交友，尊重他人，不得骚扰、辱骂其他用户或散布他人隐私。\n\n"
			+ "4. 订单、优惠券和红包以平台记录为准，请在有效期内到店消费。\n\n"
			+ "5. 违反以上规则的账号，平台有权删除相关内容并限制或停止其使用。";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);

		TextView rules = new TextView(getActivity());
		rules.setText(RULES);
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(rules);
		root.addView(scrollView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		Button agree = new Button(getActivity());
		agree.setText("同意");
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
		root.addView(agree);
		return root;
	}

	/**
	 * No requests are made here.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
	}
}
