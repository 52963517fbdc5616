/*
 * onCreateView inflates mimi_rule, injects its views, sets up the title bar and fills tv_rules
 * with the fixed RULES text. The two ways out differ only in their result. Agree sets RESULT_OK
 * before finishing, while back finishes without setting a result, so the caller gets the default
 * RESULT_CANCELED.
 */
package com.brabevia.mimi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brabevia.mimi.R;
import com.brabevia.mimi.http.HttpTask;
import com.brabevia.mimi.viewcontroller.TitleBarViewControllerNew;

/**
 * The app's user rules, opened from registration. "同意" returns RESULT_OK, which ticks the
 * agreement box on the register page.
 */
public class MiMiRuleFragment extends BaseFragment {

	/**
	 * Shown as it is; the doubled newlines put a blank line between the rules.
	 */
	private static final String RULES = "1. 注册时请填写真实的手机号码，并妥善保管账号和密码，因账号保管不善造成的损失由用户自行承担。\n\n"
			+ "2. 用户发布的活动、动态、圈子消息和图片须遵守国家法律法规，不得含有违法、侵权、色情、暴力等内容。\n\n"
			+ "3. 请文明交友，尊重他人，不得骚扰、辱骂其他用户或散布他人隐私。\n\n"
			+ "4. 订单、优惠券和红包以平台记录为准，请在有效期内到店消费。\n\n"
			+ "5. 违反以上规则的账号，平台有权删除相关内容并限制或停止其使用。";

	private TitleBarViewControllerNew titleBarViewControllerNew;
	@ViewInject(R.id.topbar)
	private View titleBarView;
	@ViewInject(R.id.tv_rules)
	private TextView tv_rules;
	@ViewInject(R.id.btn_agree)
	private Button btn_agree;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.mimi_rule, null);
		// Has to run before initTitleBar and the lines below, because the injected fields they use
		// are null until then.
		ViewUtils.inject(this, contentView);
		initTitleBar();
		tv_rules.setText(RULES);
		btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result must be set before finish, or it does not reach the caller's
				// onActivityResult.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});
		return contentView;
	}

	/**
	 * Titled 咪咪用户协议; back closes the screen without agreeing.
	 */
	private void initTitleBar() {
		titleBarViewControllerNew = new TitleBarViewControllerNew(titleBarView);
		titleBarViewControllerNew.title.setText("咪咪用户协议");
		titleBarViewControllerNew.back.setVisibility(View.VISIBLE);
		titleBarViewControllerNew.back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * No requests are made here.
	 */
	@Override
	public void userDoInUI(int async_tag, Object result, HttpTask httpTask, CommonRespInfo commonRespInfo) {
	}
}
