/*
 * Runs identity verification: the user picks an avatar and an ID-card front photo, fills in
 * personal fields, and submits everything as one multipart POST. Each image tap requests camera
 * and storage permission and opens SelectPhotoActivity with request code 100 (avatar) or 110 (ID
 * card). onActivityResult previews the chosen file and stores its path in avatar or idCardImg. The
 * submit button passes those paths to IdcardAdd, which rejects missing or empty files, compresses
 * both into the cache folder set by initUI, and posts them with the token and the text fields. A
 * body code of "200" calls activityFinish with HomePageActivity.
 */
package com.lorlania.meifeng.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlania.library.view.et.Form;
import com.lorlania.library.view.et.FormEditText;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.AppContext;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.photosel.multiimagechooser.SelectPhotoActivity;
import com.lorlania.meifeng.photosel.util.PictureUtil;
import com.lorlania.meifeng.utils.PreferenceUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 身份验证
 * 
 */
public class AuthenticationActivity extends MyBaseActivity implements Form.Validation {

	private FormEditText real_name; // 真实姓名

	private FormEditText idcard_number; // 身份证号

	private FormEditText home;

	private TextView mobile;

	private FormEditText location;

	private FormEditText fet_authentication_real_nikename;// 昵称

	private ImageView iv_authentication_ID_card_positive;// 身份证正面照

	private ImageView civ_authentication_head_pic;// 头像

	/**
	 * Scratch list reused by both picker results; only its first entry is ever read.
	 */
	private ArrayList<String> headList = new ArrayList<String>();

	/**
	 * Stays empty until a pick succeeds, and IdcardAdd's existence check turns submission away
	 * until both paths point to real, non-empty files.
	 */
	private String avatar = ""; // 头像图片

	private String idCardImg = ""; // 身份证正面照

	/**
	 * Passed to the picker as dataList but never filled in this class.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

	// Compressed upload copies go to the app's own cache (set in initUI), out of other apps' reach.
	private String targetPath;

	/**
	 * Limits each pick to one image, which is why only headList.get(0) is used.
	 */
	private int MAX = 1;

	public int getLayout() {

		return R.layout.activity_authentication;
	}

	@Override
	public void initUI() {
		setMyTitle("身份验证");
		// Set here rather than in the field initializer because getCacheDir needs the activity to
		// be attached to its context. IdcardAdd writes its compressed copies into this folder.
		targetPath = getCacheDir().getPath() + "/MultiImageCache/";

		findid();
		// The saved number fills the contact TextView and is later sent as mobile. When no number
		// is saved, the layout's own text is kept.
		if (PreferenceUtil.getStringValue(this, "usernumber") != null) {
			mobile.setText(PreferenceUtil.getStringValue(this, "usernumber"));

		}

	}

	private void findid() {
		real_name = viewId(R.id.fet_authentication_real_name);// 真实姓名

		idcard_number = viewId(R.id.fet_authentication_ID_number);// 身份证号

		home = viewId(R.id.fet_authentication_home_address);

		mobile = viewId(R.id.fet_authentication_contact_number);// 联系电话

		location = viewId(R.id.fet_authentication_present_address);

		fet_authentication_real_nikename = viewId(R.id.fet_authentication_real_nikename);// 昵称

		iv_authentication_ID_card_positive = viewId(R.id.iv_authentication_ID_card_positive);// 身份证正面照

		civ_authentication_head_pic = viewId(R.id.civ_authentication_head_pic);// 头像

	}

	@Override
	public void regUIEvent() {

		civ_authentication_head_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Acp.getInstance(AuthenticationActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)
				.build()
			, new AcpListener() {
				@Override
				public void onGranted() {
					getPhotoIntent(100);
				}
				@Override
				public void onDenied(List<String> permissions) {
					toastShort("权限拒绝");
				}
			});
			}
		});

		iv_authentication_ID_card_positive
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Acp.getInstance(AuthenticationActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE) .build(), new AcpListener() {
							@Override
							public void onGranted() {
								getPhotoIntent(110);
							}
							@Override
							public void onDenied(List<String> permissions) {
								toastShort("权限拒绝");
							}
						});

					}
				});
		clickView(R.id.fb_authentication_submit, new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Anything IdcardAdd throws, such as a compression failure, is only printed: no
				// message reaches the user and no request is sent.
				try {
					IdcardAdd(avatar, idCardImg, MyUrl.IdcardAdd());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void getPhotoIntent(int requestCode) {// 选择图片
		// headList is reset before each pick, and onActivityResult clears it again before copying
		// the result in.
		headList.clear();
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra("dataList", dataList);

		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onError(String arg0, FormEditText arg1) {
		toastShort(arg0);
	}

	@Override
	public void onSucess(HashMap<String, Object> arg0) {

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick may return no Intent, which leaves avatar and idCardImg unchanged.
		if (data == null) {
			return;
		}

		if (requestCode == 100) {// 头像
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				ArrayList<String> tDataList = (ArrayList<String>) extras
						.getSerializable("dataList");
				if (tDataList == null)
					return;
				headList.clear();
				headList.addAll(tDataList);
				try {
					aq.id(R.id.civ_authentication_head_pic).image(
							"file://" + headList.get(0));

					avatar = headList.get(0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Separate ifs are enough here because a request code matches only one branch.
		if (requestCode == 110) {// 身份证正面照
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				ArrayList<String> tDataList = (ArrayList<String>) extras
						.getSerializable("dataList");
				if (tDataList == null)
					return;
				headList.clear();
				headList.addAll(tDataList);
				try {
					// As in the avatar branch, idCardImg is only updated after the image load
					// call returns without throwing.
					Picasso.with(context).load("file://" + headList.get(0))
							.into(iv_authentication_ID_card_positive);
					idCardImg = headList.get(0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void updateUI(Message msg) {

	}

	/**
	 * 身份验证
	 * 
	 * @param avatar
	 * @param idCardImg
	 * @param url
	 * @throws Exception
	 */
	public void IdcardAdd(String avatar, String idCardImg, String url)
			throws Exception {
		File avatarFile = new File(avatar);
		File idCardFile = new File(idCardImg); // 身份证图片

		// Both images must exist and be non-empty. Otherwise the user sees a toast and the method
		// returns before any dialog or request is made.
		if (!avatarFile.exists() || !(avatarFile.length() > 0) || !idCardFile.exists()
				|| !(idCardFile.length() > 0)) {
			toastShort("文件不存在");

			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// The dialog is built now but shown only when the handler's onStart runs, and onFinish
		// dismisses it after success or failure.
		ProgressDialog pd = getProgessDialog("正在提交...", true);

		// The compressed copies written to targetPath are uploaded instead of the picked
		// originals.
		params.put("avatar", new File(PictureUtil.compressImage(
				getApplication(), avatarFile, targetPath, 60, false)));
		params.put("img", new File(PictureUtil.compressImage(getApplication(),
				idCardFile, targetPath, 60, false)));
		String token = aq.getString("token");
		params.put("token", token);
		params.put("real_name", getEditTextString(real_name)); // 真实姓名
		params.put("idcard_number", getEditTextString(idcard_number)); // 身份证号
		params.put("home", etString(home)); // 家乡
		// mobile comes from the TextView that initUI fills from preferences, not from an editable
		// field.
		params.put("mobile", mobile.getText().toString()); // 电话

		params.put("location", etString(location));

		params.put("nikename", etString(fet_authentication_real_nikename)); // 昵称

		// 日志中隐藏 token
		String logText = "" + params;
		if (token != null && !token.isEmpty()) {
			logText = logText.replace(token, "***");
		}
		AppContext.LogInfo("--------身份验证>params", logText);
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				AppContext.LogInfo("返回数据", String.valueOf(response));
				// There is no return after navigating, so the message below is toasted for code
				// "200" as well as for every other code.
				if ("200".equals(response.optString("code"))) {

					activityFinish(HomePageActivity.class);

				}

				toastShort(response.optString("msg"));

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// String.valueOf logs "null" when the failure had no JSON body.
				AppContext.LogInfo("返回数据", String.valueOf(errorResponse));
				if (errorResponse != null) {
					toastShort(errorResponse.optString("msg"));
				} else {
					toastShort("服务器异常!");
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				pd.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				pd.dismiss();
			}
		});

	}

}
