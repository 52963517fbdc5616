/*
 * Counts down on a verification-code button: each tick disables it and shows the whole seconds
 * left, integer-divided from milliseconds, and finishing restores its label and re-enables it.
 */
package com.brabevia.mimi.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class GetVerifyCodeButtonTimer extends CountDownTimer
{
	private Button btn;
	public GetVerifyCodeButtonTimer(Button btn,long millisInFuture,
			long countDownInterval){
		super(millisInFuture,countDownInterval);
		this.btn = btn;
	}
	
	@Override
	public void onFinish()
	{
		btn.setText("获取验证码");
        btn.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		btn.setEnabled(false);
        btn.setText(millisUntilFinished / 1000+"秒后重发");
	}

}
