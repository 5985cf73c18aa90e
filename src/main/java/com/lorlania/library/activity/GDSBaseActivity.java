package com.lorlania.library.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base activity: sets getLayout() as content, then calls initUI() and regUIEvent(); small helpers
 * for views, starting screens, toasts and progress dialogs.
 */
public abstract class GDSBaseActivity extends Activity {
	public Context context = this;
	public String TAG = getClass().getSimpleName();
	/**
	 * The last dialog made by getProgessDialog.
	 */
	public ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		initUI();
		regUIEvent();
	}

	public abstract void updateUI(Message msg);

	public abstract void initUI();

	public abstract void regUIEvent();

	public abstract int getLayout();

	public <T extends View> T viewId(int id) {
		return findViewById(id);
	}

	public void activity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void activity(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Starts the screen, then closes this one.
	 */
	public void activityFinish(Class<?> cls) {
		activity(cls);
		finish();
	}

	public void toastShort(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A new dialog with the message, not shown yet.
	 */
	public ProgressDialog getProgessDialog(String message, boolean cancelable) {
		pd = new ProgressDialog(this);
		pd.setMessage(message);
		pd.setCancelable(cancelable);
		return pd;
	}

	public String etString(TextView tv) {
		return tv.getText().toString().trim();
	}

	public void eLogs(String msg) {
		Log.e(TAG, msg);
	}
}
