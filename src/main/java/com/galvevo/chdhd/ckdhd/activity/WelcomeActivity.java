/*
 * Splash screen shown full screen with a pulsing image, which sends the user on right away to
 * MainActivity when the "AUTO_ISCHECK" flag is set and to LoginActivity otherwise. TimeCount and
 * the skip button lead to the same jump.
 */
package com.galvevo.chdhd.ckdhd.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.galvevo.chdhd.R;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener{
	private Intent intent;
	private SharedPreferences sp;
	private Button jump_btn;
	private boolean istg = false;
	private ImageView sd_iv;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_welcomeactivity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		
		jump_btn = (Button) findViewById(R.id.jump_btn);
		jump_btn.setOnClickListener(this);
		
		jump_btn.setTextSize(14);
		jump_btn.getBackground().setAlpha(100);
		
		sd_iv = (ImageView) findViewById(R.id.sd_iv);
		
		// Fades from opaque to clear over 1000 ms, then reverses forever, giving one full pulse
		// every 2 seconds.
		AlphaAnimation hide = new AlphaAnimation(1.0f, 0.0f);   
		hide.setDuration(1000L);
		hide.setInterpolator(new AccelerateDecelerateInterpolator());
		hide.setRepeatCount(AlphaAnimation.INFINITE); // 无限次
		hide.setRepeatMode(AlphaAnimation.REVERSE); // 淡入后淡出
		sd_iv.setAnimation(hide);
		
		jump();
	}
	
	private void jump() {
		// Reads the flag from the "userinfo" SharedPreferences, defaulting to false. finish()
		// removes the splash from the back stack.
		boolean isCheck = sp.getBoolean("AUTO_ISCHECK", false);
		if (isCheck) {
			intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			intent = new Intent(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long mm) {
			jump_btn.setClickable(true);
			// Whole seconds left are shown by integer division, so 2500 ms remaining reads "2秒".
			jump_btn.setText("跳过 " + mm / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			// istg is set by the skip button, which keeps the timer from jumping a second time.
			if (!istg) {
				jump();
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (R.id.jump_btn == v.getId()) {
				istg = true;
				jump();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
