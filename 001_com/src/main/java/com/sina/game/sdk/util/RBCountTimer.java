/*
 * Counts down on a captcha button: while ticking it shows the remaining whole seconds in small
 * grey text and blocks clicks, and on finish it restores white size-16 text and re-enables the
 * button.
 */
package com.sina.game.sdk.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

/***
 * 重新发送
 * 
 * 
 */
public class RBCountTimer extends CountDownTimer {
	private Button btnCaptcha;

	public RBCountTimer(Button btnCaptcha, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.btnCaptcha = btnCaptcha;
	}

	@Override
	public void onFinish() {
		btnCaptcha.setTextColor(Color.WHITE);
		btnCaptcha.setTextSize(16);
		btnCaptcha.setText("重新发送");
		btnCaptcha.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division, so 59500 ms left shows 59.
		btnCaptcha.setText(millisUntilFinished / 1000 + " 秒后重新发送");
		btnCaptcha.setClickable(false);
		btnCaptcha.setTextColor(Color.parseColor("#c7c7c7"));
		btnCaptcha.setTextSize(14);
	}

}
