/*
 * Lets the user view and edit their profile. initUI loads the profile with the stored token and
 * fills the form, the avatar, the review-status label and the case list, and regUIEvent wires the
 * complete button, the add-case button and the avatar picker. Pressing complete runs form
 * validation; on success modifyData posts every field, plus a compressed copy of the picked avatar
 * if there is one and the ids of cases removed from the list. The avatar choice goes from the
 * permission request through the photo picker into dataList via onActivityResult. Case removals
 * stay local until that submit sends del_id.
 */
package com.lorlania.meifeng.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.lorlania.library.view.CircleImageView;
import com.lorlania.library.view.MyListView;
import com.lorlania.library.view.et.Form;
import com.lorlania.library.view.et.FormEditText;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.ModifyDataCaseAdapter;
import com.lorlania.meifeng.base.AppContext;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.interfaces.CallBackPositionID;
import com.lorlania.meifeng.photosel.multiimagechooser.SelectPhotoActivity;
import com.lorlania.meifeng.photosel.util.PictureUtil;
import com.lorlania.meifeng.utils.StringTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own Form.Validation, so validation reports back through onError, which toasts the
 * message, or through onSucess, which submits.
 */
public class ModifyDataActivity extends MyBaseActivity implements
		Form.Validation {
	private CircleImageView avatar;
	private DebugInterface di;
	Form form;
	private FormEditText real_name;
	private FormEditText idcard_number;
	private FormEditText family;
	private FormEditText mobile;
	private FormEditText location;
	private FormEditText service_area, fet_modify_data_real_nikename;
	private FormEditText work_time;
	private ModifyDataCaseAdapter adapter;
	/**
	 * Case rows that back the list adapter: ProfileRead fills them and the adapter's delete
	 * callback removes them.
	 */
	private ArrayList<HashMap<String, String>> arrayList=new ArrayList<HashMap<String, String>>();
	/**
	 * Each removed case appends a comma and its id, so removing ids 12 then 15 gives ",12,15"; the
	 * value is kept only for the life of this activity.
	 */
	private String del_id = "";// 需要删除的案例id

	@Override
	public void initUI() {
		setMyTitle("修改资料");
		// Set before anything else so that a later submit has a folder for the compressed avatar.
		targetPath = getCacheDir().getPath() + "/MultiImageCache/";
		form = viewId(R.id.form);
		lv_modify_data_case = viewId(R.id.lv_modify_data_case);
		real_name = viewId(R.id.fet_modify_data_real_name);
		idcard_number = viewId(R.id.fet_modify_data_ID_number);
		family = viewId(R.id.fet_modify_data_home_address);
		mobile = viewId(R.id.fet_modify_data_contact_phone);
		mobile.setRegStr(StringTools.MOBILE_REG);
		location = viewId(R.id.fet_modify_data_address);
		service_area = viewId(R.id.fet_modify_data_scope_of_service);
		work_time = viewId(R.id.fet_modify_data_enter_profession);
		fet_modify_data_real_nikename = viewId(R.id.fet_modify_data_real_nikename);
		avatar = viewId(R.id.civ_modify_data);
		di = new DebugInterface(aq, this);
		// The load starts before the adapter exists; its callback adds to arrayList and then calls
		// adapter.notifyDataSetChanged.
		ProfileRead();
		adapter = new ModifyDataCaseAdapter(context,arrayList,new CallBackPositionID() {

			@Override
			public void backposition(int position, String id) {
				// The row leaves the list at once, but the server only hears of the removal when
				// the form is submitted with del_id.
				arrayList.remove(position);
				adapter.notifyDataSetChanged();
				del_id=del_id+","+id;

			}

			@Override
			public void Call(int position) {
				adapter.notifyDataSetChanged();

			}
		});
		lv_modify_data_case.setAdapter(adapter);
	}

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void regUIEvent() {
		clickView(R.id.tv_btn_modify_data_complete, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation results arrive through onError or onSucess; exceptions thrown here
				// are only printed.
				try {
					form.validation(ModifyDataActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		clickView(R.id.iv_modify_data_add_case, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity(AddCaseActivity.class);
			}
		});
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both camera and storage permission are requested, and the picker opens only once
				// both are granted.
				Acp.getInstance(ModifyDataActivity.this).request(
						new AcpOptions.Builder().setPermissions(
								Manifest.permission.CAMERA,
								Manifest.permission.READ_EXTERNAL_STORAGE)
								.build(), new AcpListener() {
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
	}

	/**
	 * Caps the picker at one image, so dataList holds at most the one avatar path.
	 */
	private int MAX = 1;
	private ArrayList<String> dataList = new ArrayList<>();
	/**
	 * Compressed avatar copies go under this folder in the app's own cache, set in initUI once the
	 * screen has its context.
	 */
	private String targetPath;

	/**
	 * jumpCode. 100:更换头像
	 */
	private void getPhotoIntent(int jumpCode) {
		// The picker opens with nothing preselected. dataList keeps the current pick until a new
		// one comes back, so a cancelled pick still submits the photo that is shown.
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra("dataList", new ArrayList<String>());
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, jumpCode);
	}

	@Override
	public int getLayout() {
		return R.layout.activity_modify_data;
	}

	@Override
	public void onError(String msg, FormEditText et) {
		toastShort(msg);
	}

	@Override
	public void onSucess(HashMap<String, Object> params) {
		try {
			modifyData();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			toastShort("图片处理失败");
		}

	}

	/**
	 * Sends the whole profile in one post, including unchanged fields; a FileNotFoundException
	 * from attaching the avatar reaches onSucess, which shows the image-failure toast instead.
	 */
	private void modifyData() throws FileNotFoundException {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		ProgressDialog pd = getProgessDialog("正在提交...", true);
		// Only the first picked path is used; compressImage writes a copy under targetPath and
		// returns its path, which is attached as the avatar file.
		if (dataList.size() > 0) {
			params.put("avatar",
					new File(PictureUtil.compressImage(getApplication(),
							new File(dataList.get(0)), targetPath, 60, false)));
		}
		params.put("token", aq.getString("token"));
		params.put("real_name", getEditTextString(real_name));
		params.put("idcard_number", getEditTextString(idcard_number));
		// Sent under the key "home" while the load fills this field from "family", and read with
		// etString rather than getEditTextString.
		params.put("home", etString(family));
		params.put("mobile", getEditTextString(mobile));
		params.put("location", getEditTextString(location));
		params.put("nikename", getEditTextString(fet_modify_data_real_nikename));
		// The "年" shown after the number is not part of the value.
		params.put("work_time", getEditTextString(work_time).replace("年", ""));
		params.put("service_area", getEditTextString(service_area));
		// Sent even when nothing was removed, in which case it is the empty string.
		params.put("del_id", del_id);
		client.post(MyUrl.ProfileEdit(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						AppContext.LogInfo("返回数据", String.valueOf(response));
						if ("200".equals(response.optString("code"))) {
						}
						// The server's msg is toasted whatever the code is.
						toastShort(response.optString("msg"));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						AppContext
								.LogInfo("返回数据", String.valueOf(errorResponse));
						// errorResponse is null when the failure carried no JSON body, hence the
						// generic server-error toast.
						if (errorResponse != null) {
							toastShort(errorResponse.optString("msg"));
						} else
							toastShort("服务器异常!");
					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is shown when the request starts and dismissed in onFinish,
						// which follows both success and failure.
						pd.show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						pd.dismiss();
					}
				});

	}

	private void ProfileRead() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", aq.getString("token"));
		di.getBackstageData(params,
				getProgessDialog("正在加载...", true),
				MyUrl.ProfileRead(), new CallBackJSON() {

					@Override
					public void onSuccess(JSONObject jsonObject) {

						JSONObject msg = jsonObject.optJSONObject("msg");
						// An empty picture address would make Picasso throw, so it is skipped.
						if (!"".equals(msg.optString("avatar")))
							Picasso.with(context).load(msg.optString("avatar"))
									.resize(200, 200).into(avatar);
						// Any status other than 1 or 2, including a missing one that optInt reads
						// as 0, shows the review-failed label.
						if (msg.optInt("status") == 1) {
							setText(R.id.tv_modify_data_statue, "审核中");
						} else if (msg.optInt("status") == 2) {
							setText(R.id.tv_modify_data_statue, "审核通过");

						} else {
							setText(R.id.tv_modify_data_statue, "审核失败");

						}
						real_name.setText(msg.optString("real_name"));
						idcard_number.setText(msg.optString("idcard_number"));
						family.setText(msg.optString("family"));
						mobile.setText(msg.optString("mobile"));
						location.setText(msg.optString("location"));
						service_area.setText(msg.optString("service_area"));
						// The years suffix is added only to a non-empty value, e.g. "5" shows as
						// "5年" and is submitted again as "5".
						if(!"".equals(msg.optString("work_time"))){
							work_time.setText(msg.optString("work_time")+"年");
						}
						fet_modify_data_real_nikename.setText(msg
								.optString("nikename"));
						JSONArray cases = msg.optJSONArray("case");
						// Each case becomes a map with the keys the case adapter reads; a profile
						// without cases may have no array.
						for (int i = 0; cases != null && i < cases.length(); i++) {
							JSONObject json=cases.optJSONObject(i);
							HashMap<String, String> hashMap=new HashMap<String, String>();
							hashMap.put("case_id", json.optString("case_id"));
							hashMap.put("uid", json.optString("uid"));
							hashMap.put("title", json.optString("title"));
							hashMap.put("content", json.optString("content"));
							hashMap.put("img", json.optString("img"));
							arrayList.add(hashMap);
						}
						if (arrayList.size()>0) {
							adapter.notifyDataSetChanged();
						}


					}

					@Override
					public void onFailure(JSONObject jsonObject) {

						toastShort(jsonObject.optString("msg"));

					}

				});
	}
	private MyListView lv_modify_data_case;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code getPhotoIntent is called with from the avatar click.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// A returned list replaces the previous pick entirely; a cancelled or empty
					// result leaves dataList untouched.
					ArrayList<String> tDataList = (ArrayList<String>) data
							.getExtras().getSerializable("dataList");
					if (tDataList != null) {
						dataList.clear();
						dataList.addAll(tDataList);
						try {
							Picasso.with(context)
									.load("file://" + dataList.get(0))
									.resize(200, 200).into(avatar);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
