/*
 * Lets a user review and resubmit identity verification details: on start it fetches the saved
 * record and fills the form, the head picture and the ID card image. The head picture comes from
 * the in-app photo selector (request code 100). The ID card image comes from the camera (1) or the
 * gallery (2), and each is passed to the system cropper (3), whose bitmap lands in img. Submitting
 * compresses whichever pictures were replaced and posts them with the text fields as one multipart
 * request. The avatar path and the img field link the pickers to the upload; each stays empty
 * until a new picture arrives.
 */
package com.lorlania.meifeng.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.library.view.CircleImageView;
import com.lorlania.library.view.FilterButton;
import com.lorlania.library.view.et.Form;
import com.lorlania.library.view.et.FormEditText;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.AppContext;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.photosel.multiimagechooser.SelectPhotoActivity;
import com.lorlania.meifeng.photosel.util.PictureUtil;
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
 * 
* 类描述：修改身份验证
*
 */
public class ModifyAuthenticationActivity extends MyBaseActivity implements Form.Validation{

	private CircleImageView civ_modify_authentication_head_pic;//头像
	private FormEditText fet_modify_authentication_real_name;//真实姓名
	private FormEditText fet_modify_authentication_real_nikename;//真实昵称
	private FormEditText fet_modify_authentication_ID_number;//身份证号
	private FormEditText fet_modify_authentication_home_address;//家庭住址
	private TextView fet_modify_authentication_contact_number;//联系电话
	private FormEditText fet_modify_authentication_present_address;//现居住址
	private ImageView iv_modify_authentication_ID_card_positive;//身份证正面
	private FilterButton fb_modify_authentication_submit;//提交
	
	/**
	 * Built anew on each showDialog call; the sheet's button listeners dismiss whichever instance
	 * this field holds at that moment.
	 */
	private Dialog dialog;
	

	Form form;
	/**
	 * Cropped ID card bitmap from request code 3, or null until a crop returns; a later crop
	 * replaces it.
	 */
	private Bitmap img;
	/**
	 * Compressed upload copies are written under this folder in the app's own cache (set in initUI,
	 * once the screen has its context), out of other apps' reach.
	 */
	private String targetPath;
	private int MAX = 1; // 可以选择的图片数量
	/**
	 * Paths returned by the selector for request code 100; only the first entry is read.
	 */
	private ArrayList<String> headList = new ArrayList<String>();
	/**
	 * Sent to the selector as its "dataList" extra.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Path of the head picture chosen during this visit, or "" if none was chosen.
	 */
	private String avatar="";
	
	/**
	 * The camera writes its photo here, in the app's own external cache (set in initUI), and request
	 * code 1 crops this same file, so both must use this one instance.
	 */
	File tempFile;
	@Override
	public void updateUI(Message msg) {
		
	}

	@Override
	public void initUI() {
		setMyTitle("修改身份验证");
		// Both paths are set before the form is fetched, so the later picker and upload code finds
		// them ready.
		targetPath = getCacheDir().getPath() + "/MultiImageCache/";
		tempFile = new File(getExternalCacheDir(),PictureUtil.getPhotoFileName());
		findid();
		// Starts the fetch that fills the form; the fields stay blank until it answers.
		SearchIdcard();
	}

	private void findid() {
		civ_modify_authentication_head_pic = viewId(R.id.civ_modify_authentication_head_pic);
		fet_modify_authentication_real_name = viewId(R.id.fet_modify_authentication_real_name);
		fet_modify_authentication_real_nikename = viewId(R.id.fet_modify_authentication_real_nikename);
		fet_modify_authentication_ID_number = viewId(R.id.fet_modify_authentication_ID_number);
		fet_modify_authentication_home_address = viewId(R.id.fet_modify_authentication_home_address);
		fet_modify_authentication_contact_number = viewId(R.id.fet_modify_authentication_contact_number);
		fet_modify_authentication_present_address = viewId(R.id.fet_modify_authentication_present_address);
		iv_modify_authentication_ID_card_positive = viewId(R.id.iv_modify_authentication_ID_card_positive);
		fb_modify_authentication_submit = viewId(R.id.fb_modify_authentication_submit);;
	}

	@Override
	public void regUIEvent() {
		clickView(R.id.civ_modify_authentication_head_pic, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selector needs both camera and storage access, so both are requested
					// together, and it is opened only from onGranted.
					Acp.getInstance(ModifyAuthenticationActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA,
							Manifest.permission.READ_EXTERNAL_STORAGE).build(),
							new AcpListener() {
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

		clickView(R.id.iv_modify_authentication_ID_card_positive, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ID card image uses the camera, gallery and cancel sheet rather than the
				// multi-image selector.
				showDialog();
			}
		});
		clickView(R.id.fb_modify_authentication_submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Any exception while building the request, such as during compression, is
				// printed and told to the user; no request is sent.
				try {
					// The stored avatar path decides whether a head picture is attached; "" sends
					// an empty part.
					IdcardEdit(avatar, MyUrl.IdcardEdit());
				} catch (Exception e) {
					e.printStackTrace();
					toastShort("图片处理失败");
				}
			}
		});
	}

	private void getPhotoIntent(int requestCode) {
		// The earlier selection is cleared before the selector opens, but avatar keeps its old
		// value until a new result arrives.
		headList.clear();
		Intent intent = new Intent(ModifyAuthenticationActivity.this,
				SelectPhotoActivity.class);
		intent.putExtra("dataList", dataList);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_modify_authentication;
	}

	@Override
	public void onError(String error, FormEditText et) {
		
	}

	@Override
	public void onSucess(HashMap<String, Object> response) {
		
	}
	/**
	 * Sends the token through AQuery with a loading dialog attached. On a "200" code it copies
	 * fields from the "msg" object into the form; any other code shows the server's "msg" text as
	 * a toast.
	 */
	private void SearchIdcard() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token",aq.getString("token"));
		//加载数据
		AQuery aqf = aq.progress(getProgessDialog("正在加载...", true));
		//网络请求
		aqf.ajax(MyUrl.SearchIdcard(), params, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				// The network is checked when the reply arrives, not before sending; with the
				// network up, a failed request reaches the null-object branch and shows the server
				// error.
				if (NetUtil.CheckNetworkAvailable(ModifyAuthenticationActivity.this)) {
					AppContext.LogInfo("url----->" + url, object+"");
					if (object != null) {
						if ("200".equals(object.optString("code"))) {
							JSONObject jo=object.optJSONObject("msg");

							// optString gives "" for absent keys, so a missing field blanks its
							// view instead of throwing.
							fet_modify_authentication_real_name.setText(jo.optString("real_name"));
							// An empty picture address would make Picasso throw, so it is skipped.
							if (!"".equals(jo.optString("idcard_img")))
								Picasso.with(context).load(jo.optString("idcard_img")).fit().into(iv_modify_authentication_ID_card_positive);
							fet_modify_authentication_ID_number.setText(jo.optString("idcard_number"));
							// The server key "family" fills the home address field; IdcardEdit
							// sends the same field back under "home".
							fet_modify_authentication_home_address.setText(jo.optString("family"));
							fet_modify_authentication_present_address.setText(jo.optString("location"));
							// The contact number is a plain TextView filled only here, so
							// IdcardEdit sends back exactly what the server returned.
							fet_modify_authentication_contact_number.setText(jo.optString("mobile"));
							if (!"".equals(jo.optString("avatar")))
								Picasso.with(context).load(jo.optString("avatar")).fit().into(civ_modify_authentication_head_pic);
							fet_modify_authentication_real_nikename.setText(jo.optString("nikename"));
						} else {
							// 返回数据错误
							toastShort(object.optString("msg"));
						}
					} else {
						toastShort("服务器异常!");
					}
				}else {
					toastShort("网络异常!请检查网络!");
				}

			}
		});
	}
	/**
	 * Builds a multipart post from the current pictures and form fields. Example: with fileUrl ""
	 * and img null, both picture parts go as empty strings and only the text fields and token
	 * carry data.
	 */
	public void IdcardEdit(String fileUrl, String url) throws Exception {
		File avatar_File = null;
		if (!fileUrl.equals("")) {
			avatar_File = new File(fileUrl);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The dialog is created now but shown in onStart and dismissed in onFinish, so it covers
		// only the request's lifetime.
		ProgressDialog pd = getProgessDialog("正在提交...", true);

		if (avatar_File != null) {
			// The upload uses the path of the compressed copy under targetPath, not the picked
			// file itself; the avatar call passes false where the img call passes true.
			params.put("avatar", new File(PictureUtil.compressImage(getApplication(), avatar_File,targetPath+"", 60,
					false)));
		} else {
			params.put("avatar", "");
		}
		if(img!=null) {
			// The full-size copy that saveFile writes is deleted once compressed.
			params.put("img", new File(PictureUtil.compressImage(this, PictureUtil.saveFile(img),targetPath+"", 60,
					true)));
		} else {
			params.put("img", "");
		}

		// Text fields are read at submit time, so any edits made after the fetch are what gets
		// sent.
		params.put("real_name",getEditTextString(fet_modify_authentication_real_name));
		params.put("idcard_number",getEditTextString(fet_modify_authentication_ID_number));
		params.put("home",etString(fet_modify_authentication_home_address));
		params.put("mobile",fet_modify_authentication_contact_number.getText().toString());
		params.put("location",etString(fet_modify_authentication_present_address));
		params.put("nikename",etString(fet_modify_authentication_real_nikename));

		AppContext.LogInfo("--------身份验证>params",
				params + "");
		// token is added after logging so it never appears in the log
		params.put("token",aq.getString("token"));
		client.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				AppContext.LogInfo("返回数据", String.valueOf(response));
				if ("200".equals(response.optString("code"))) {
				}
				// The server's "msg" text is shown whatever the code is.
				toastShort(response.optString("msg"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				AppContext.LogInfo("返回数据", String.valueOf(errorResponse));
				// errorResponse is null when no JSON body came back, which is why there is fixed
				// fallback text.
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The camera (request code 1) writes to tempFile and may return no intent.
		if (intent != null || (requestCode == 1 && resultCode == RESULT_OK)) {
			// Request code 100 is handled here, before the switch, and then falls to the switch's
			// default case.
			if (requestCode == 100 && resultCode == RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<String> tDataList = (ArrayList<String>) intent.getExtras().getSerializable("dataList");
				if (tDataList != null) {
					headList.clear();
					headList.addAll(tDataList);
					try {
						aq.id(R.id.civ_modify_authentication_head_pic).image("file://"+headList.get(0).toString());
						// A non-empty avatar is what makes IdcardEdit upload a compressed head
						// picture; "" means no new picture.
						avatar = headList.get(0).toString();
						eLogs(avatar);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			switch (requestCode) {
				case 1:
					// The camera case crops tempFile, which the capture intent wrote to, instead
					// of reading the returned intent.
					startPhotoZoom(Uri.fromFile(tempFile), 200);
					break;
				case 2:
					if (intent != null)
						startPhotoZoom(intent.getData(), 200);
					break;
				case 3:
					if (intent != null) {
						Bundle extras = intent.getExtras();
						// "data" holds the cropped bitmap because startPhotoZoom asks for
						// return-data.
						Bitmap photo = extras.getParcelable("data");
						aq.id(R.id.iv_modify_authentication_ID_card_positive).image(photo);
						// img stays null until a crop comes back; IdcardEdit then sends an empty
						// "img" field instead of a file.
						img = photo;
					}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Shows a full-width bottom sheet with take, pick and cancel buttons. Each picture option asks
	 * for its own permission and dismisses the sheet only once that is granted, so a denial leaves
	 * the sheet open.
	 */
	private void showDialog() {
		View view = getLayoutInflater().inflate(R.layout.activity_select_photo, null);
		// 设置点击事件
		view.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Acp.getInstance(ModifyAuthenticationActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA).build(),
						new AcpListener() {
							@Override
							public void onGranted() {
								dialog.dismiss();
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
								// Request code 1 marks a camera result, which onActivityResult
								// accepts even when no intent comes back.
								startActivityForResult(intent, 1);
							}

							@Override
							public void onDenied(List<String> permissions) {
								toastShort("权限拒绝");
							}
						});
			}
		});

		view.findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                AcpOptions options = new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .build();
				Acp.getInstance(ModifyAuthenticationActivity.this).request(options, new AcpListener() {
					@Override
					public void onGranted() {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						// Request code 2; the data URI in the result is what gets cropped.
						startActivityForResult(intent, 2);
					}

					@Override
					public void onDenied(List<String> permissions) {
						toastShort("权限拒绝");
					}
				});
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 通过View和Style来设置Dialog
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the full display height places the sheet against the bottom of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited position and size to the dialog's window.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
	}

	/**
	 * 裁剪图片方法实现
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// Example: size 200 with a 1:1 aspect asks the cropper for a 200 by 200 square, which
		// returns under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// return-data true puts the bitmap in the result extras instead of a file, and case 3
		// reads it from there.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
}
