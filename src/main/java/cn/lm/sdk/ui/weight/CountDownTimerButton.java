/*
 * Runs a countdown on a text view in one-second ticks. Constructors that take a view disable it,
 * and each tick shows the whole seconds left. When the timer ends, the view is re-enabled and
 * shows msg, or a default prompt if msg is empty. The caller starts it with the inherited start().
 */
package cn.lm.sdk.ui.weight;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

public class CountDownTimerButton extends CountDownTimer {
	public TextView button;
	private String msg;
	private boolean btnEnable;

	public boolean isBtnEnable() {
		return btnEnable;
	}

	public void setBtnEnable(boolean btnEnable) {
		this.btnEnable = btnEnable;
	}

	public CountDownTimerButton(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public CountDownTimerButton(TextView button) {
		super(60 * 1000, 1000);
		this.button = button;
		this.button.setEnabled(false);
	}

	public CountDownTimerButton(Button button, String msg) {
		super(60 * 1000, 1000);
		this.button = button;
		this.msg = msg;
		this.button.setEnabled(false);
	}

	/**
	 * totalTime is in milliseconds, as CountDownTimer expects.
	 */
	public CountDownTimerButton(TextView button, int totalTime, String msg) {
		super(totalTime, 1000);
		this.button = button;
		this.msg = msg;
		this.button.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59500 ms left shows 59.
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		this.button.setEnabled(true);
		btnEnable = true;
		if (!TextUtils.isEmpty(msg)) {
			button.setText(msg);
		} else {
			button.setText("获取验证码");

		}
	}

}
