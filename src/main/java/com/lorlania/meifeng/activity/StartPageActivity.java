/*
 * Splash screen that shows a launch image and, after the delay, opens home if the stored "islogin"
 * flag is true and login otherwise.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.lorlania.library.activity.SplashBaseActivity;
import com.lorlania.meifeng.LoginActivity;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.utils.PreferenceUtil;

public class StartPageActivity extends SplashBaseActivity {

	@Override
	protected void setupImageView(ImageView iv) {
		iv.setImageResource(R.mipmap.qidongye);
	}

    @Override
    protected void loadingFinish() {
        if (PreferenceUtil.getBooleanValue(this,"islogin")) {
            startActivity(new Intent(this, HomePageActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next page does not
        // return here.
        finish();
    }

	@Override
	protected long delayTime() {
		// The delay handed to the base class, 2000.
		return 2000;
	}
}
