/*
 * Subclasses supply the picture through setupImageView, the wait in milliseconds through delayTime
 * and the next step through loadingFinish. onCreate sets the splash layout first, then calls them
 * in that order.
 */
package com.lorlania.library.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.lorlania.library.R;

/**
 * Splash screen: shows one picture, then calls loadingFinish() after delayTime() ms.
 */
public abstract class SplashBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		setupImageView((ImageView) findViewById(R.id.iv_splash));
		// The Handler is made on the thread running onCreate, the main thread, so loadingFinish
		// also runs there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingFinish();
			}
		}, delayTime());
	}

	protected abstract void setupImageView(ImageView iv);

	protected abstract void loadingFinish();

	protected abstract long delayTime();
}
