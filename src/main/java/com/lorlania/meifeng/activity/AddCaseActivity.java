/*
 * Builds a case from a title, at most one text block and up to three photos, and uploads it as a
 * multipart POST. The add-text button inflates a single text item into ll_add_case_content. The
 * add-picture button requests camera and storage permission, then opens SelectPhotoActivity;
 * onActivityResult copies the chosen paths into imgurl and shows them in a grid inside
 * ll_add_case_iv. CaseAdd reads the first text item and compresses every path in imgurl into
 * targetPath before posting. imgurl is the state shared by the picker result, the grid adapter and
 * the upload.
 */
package com.lorlania.meifeng.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlania.library.view.et.Form;
import com.lorlania.library.view.et.FormEditText;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.PhotoListAdapter;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddCaseActivity extends MyBaseActivity implements
		Form.Validation {
	private LinearLayout ll_add_case_content;
	private LinearLayout ll_add_case_iv;//动态展示图片
	private FormEditText fet_add_case_title;
	private PhotoListAdapter adapter;
	/**
	 * The same list instance is handed to the grid adapter, cleared when the grid is deleted and
	 * read by CaseAdd, so removing the grid also drops its photos from the upload.
	 */
	private ArrayList<String> imgurl = new ArrayList<String>();

	private String targetPath = Environment.getExternalStorageDirectory()
			.getPath() + "/TakePhotoCaches/";// 图片保存Path
	Form form;

	@Override
	public void updateUI(Message msg) {

	}

	public int getLayout() {
		return R.layout.activity_add_case;
	}

	public void initUI() {
		setMyTitle("添加案例");
		ll_add_case_content = viewId(R.id.ll_add_case_content);
		ll_add_case_iv = viewId(R.id.ll_add_case_iv);
		fet_add_case_title = viewId(R.id.fet_add_case_title);
		form = viewId(R.id.form);
	}

	public void regUIEvent() {
		clickView(R.id.iv_btn_add_case_add_text, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Allowing only one text item matches CaseAdd, which reads child 0 alone. Deleting
				// the item empties the container and re-enables this button.
				if (ll_add_case_content.getChildCount() == 0) {// 动态加载文本控件
					AddText(ll_add_case_content);
				}
			}
		});

		clickView(R.id.iv_btn_add_case_add_pic, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Acp.getInstance(AddCaseActivity.this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)
				.build()
			, new AcpListener() {
				@Override
				public void onGranted() {
					// A second pick is refused while a grid is shown. The grid's delete button
					// removes it and makes picking possible again.
					if (ll_add_case_iv.getChildCount() == 0) {// 选择图片
						getPhotoIntent(100);
					}
				}
				@Override
				public void onDenied(List<String> permissions) {
					toastShort("权限拒绝");
				}
			});
			}
		});
		clickView(R.id.tv_btn_add_case_complete, new OnClickListener() {
			@Override
			public void onClick(View v) {
				CaseAdd();
			}
		});
	}

	/**
	 * 动态加载文本控件
	 * 
	 * @param viewGroup
	 */
	public void AddText(LinearLayout viewGroup) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.item_tv_add_case_text, null);

		// The delete icon removes this item from its parent, after which CaseAdd sends an empty
		// content string.
		ImageView del = (ImageView) view.findViewById(R.id.item_iv_add_case_del_text);
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);// 删除view
			}
		});

		viewGroup.addView(view);

	}

	/**
	 * 动态加载图片控件
	 * 
	 * @param viewGroup
	 */
	public void AddPic(LinearLayout viewGroup, ArrayList<String> imgurl) {
		 final View view = LayoutInflater.from(this).inflate(R.layout.item_tv_add_case_pic, null);
		 GridView gv = (GridView) view.findViewById(R.id.item_gv_add_case_pic);
		 ImageView del_iv = (ImageView) view.findViewById(R.id.item_iv_add_case_del_iv);
		 // The adapter field is replaced on each call and is built over the list passed in, which
		 // from onActivityResult is the imgurl field itself.
		 adapter = new PhotoListAdapter(context, imgurl);
		 gv.setAdapter(adapter);
		 del_iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewGroup parent = (ViewGroup) view.getParent();
					parent.removeView(view);
					imgurl.clear();
				}
			 });
		 viewGroup.addView(view);
	}
	/**
	 * 选择照片
	 */
	private void getPhotoIntent(int requestCode) {// 多选图片
		// imgurl is emptied before the picker opens, so if the user backs out and no data returns,
		// no earlier photos remain queued for upload.
		imgurl.clear();
		Intent intent = new Intent(context, SelectPhotoActivity.class);
		intent.putExtra("dataList", imgurl);
		intent.putExtra("maxSel", 3);
		startActivityForResult(intent, requestCode);
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick can arrive with no Intent; returning here leaves imgurl empty, as
		// getPhotoIntent left it.
		if (data == null) {
			return;
		}
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				ArrayList<String> tDataList = (ArrayList<String>) extras
						.getSerializable("dataList");
				if (tDataList == null)
					return;
				// Clearing and refilling, instead of assigning a new list, keeps the instance
				// shared with the adapter and CaseAdd.
				imgurl.clear();
				imgurl.addAll(tDataList);
				try {
					AddPic(ll_add_case_iv, imgurl);// 动态加载图片控件

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onError(String arg0, FormEditText arg1) {
		toastShort(arg0);
	}

	@Override
	public void onSucess(HashMap<String, Object> arg0) {

	}
	/**
	 * 添加案例
	 */
	private void CaseAdd() {
		String add_text = "";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		ProgressDialog pd = getProgessDialog("正在添加...", true);
		// Child 0 is null when no text item was added, and content is then sent as an empty
		// string.
		View childAt = ll_add_case_content.getChildAt(0);
		if (childAt != null) {
			EditText add_text1 = (EditText) childAt.findViewById(R.id.item_et_add_case_add_text);
			add_text = etString(add_text1);
		}
		String token = aq.getString("token");
		params.put("token", token);
		params.put("title", etString(fet_add_case_title));
		params.put("content", add_text);// 此处为案例详情
		try {
			// With three images the part names are img, img1 and img2. Each file is first
			// compressed into targetPath, and the compressed copy is what gets sent.
			for (int i = 0; i < imgurl.size(); i++) {
				if (i == 0) {
					params.put("img",new File(PictureUtil.compressImage(this, new File(
							imgurl.get(i)), targetPath, 60, false)));
				} else {
					params.put("img" + i, new File(PictureUtil.compressImage(
							this, new File(imgurl.get(i)), targetPath, 60, false)));
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 日志中隐藏 token
		String logText = "" + params;
		// Every occurrence of the token text in the params' string form is replaced. A null token
		// would make String.replace throw, hence the check.
		if (token != null && !token.isEmpty()) {
			logText = logText.replace(token, "***");
		}
		AppContext.LogInfo("上传参数", logText);
		// The dialog is shown in onStart and dismissed in onFinish, which the handler runs after
		// either outcome.
		client.post(MyUrl.CaseAdd(), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Success is read from the "code" field in the body, not the HTTP status; only
				// "200" closes the screen. The message is shown once either way.
				if ("200".equals(response.optString("code"))) {
					toastShort(response.optString("msg"));
					finish();
					return;
				}
				toastShort(response.optString("msg"));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// errorResponse may be null when the failure carried no JSON body, so a fixed
				// message is shown instead.
				if (errorResponse != null) {
					toastShort(errorResponse.optString("msg"));
				}else {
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
