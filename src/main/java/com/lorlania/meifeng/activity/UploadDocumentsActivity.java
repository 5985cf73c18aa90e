/*
 * A form for a certificate with name, number, level, issuing authority, validity date and front
 * and back photos. Started with extra "type" set to "1", it loads an existing certificate by its
 * "id" extra and submits as an update; otherwise it submits a new one. Each photo view asks for
 * camera and storage permission, then opens SelectPhotoActivity limited to one image under request
 * code 100 (front) or 110 (back). onActivityResult saves the chosen path in img or imgs. Submit
 * compresses the chosen images into targetPath, posts everything with AsyncHttpClient, and
 * finishes with RESULT_CODE when the server answers code "200".
 */
package com.lorlania.meifeng.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.AppContext;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.photosel.multiimagechooser.SelectPhotoActivity;
import com.lorlania.meifeng.photosel.util.PictureUtil;
import com.lorlania.meifeng.pickerview.view.TimePickerView;
import com.lorlania.meifeng.utils.StringTools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadDocumentsActivity    extends MyBaseActivity{
    private EditText certificates_name,certificates_num,certificates_authority, et_ud_level;
    private ImageView front,opposite;
    private TextView selected_date;
    /**
     * Passed to the picker as its preselection and filled with the picker's answer; it is cleared
     * before each launch, so the picker always starts with nothing selected.
     */
    private ArrayList<String> dataList = new ArrayList<>();
    /**
     * Folder that receives the compressed copies made in Certification; it is fixed when the
     * activity is constructed.
     */
    private String targetPath = Environment.getExternalStorageDirectory().getPath() + "/MultiImageCache/";   //保存地址
    private DebugInterface di;
    /**
     * img is the front photo path and imgs is the back photo path. Empty means no photo was picked
     * this session, and Certification then sends an empty string for that part.
     */
    private String img="",imgs="";
    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        di = new DebugInterface(aq,this);
        certificates_name = viewId(R.id.et_ud_certificates_name);
        certificates_num = viewId(R.id.et_ud_certificates_num);
        certificates_authority= viewId(R.id.et_ud_certificates_authority);
        selected_date= viewId(R.id.et_ud_term_of_validity);
        et_ud_level= viewId(R.id.et_ud_level);
        front = viewId(R.id.iv_ud_front);
        opposite = viewId(R.id.iv_ud_opposite);
        // Type "1" means details mode: the form is filled from the server, and a submit becomes an
        // update.
        if (getIntent().getStringExtra("type")!=null&& "1".equals(getIntent().getStringExtra("type"))){
            FindCertification();
            setMyTitle("证件详情");
        }else {
            setMyTitle("上传证件");
        }


    }
    /** 启动选择照片器 */
    private void getPhotoIntent(int type) {
        // The type argument is the request code, 100 or 110, which onActivityResult uses to pick
        // the target view.
        dataList.clear();
        Intent intent = new Intent(this, SelectPhotoActivity.class);
        // 已选择的图片
        intent.putExtra("dataList", dataList);
        // 最多选择的数量
        intent.putExtra("maxSel", 1);
        startActivityForResult(intent, type);
    }
    TimePickerView pvTime;
    /**
     * Builds a new picker on every call, set to today's date. The click handlers call this before
     * show, so pvTime is never null when show is called.
     */
    public void time(){
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                selected_date.setText(getTime(date));
            }
        });
    }
    /**
     * Formats as year-month-day with the month and day padded to two digits; a new formatter is
     * made on each call, with the default locale.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void regUIEvent() {
        front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Acp acp = Acp.getInstance(UploadDocumentsActivity.this);
                acp.request(new AcpOptions.Builder()
                        .setPermissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)
                        .build(),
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
        opposite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Acp acp = Acp.getInstance(UploadDocumentsActivity.this);
                acp.request(new AcpOptions.Builder()
                                .setPermissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE)
                                .build(),
                        new AcpListener() {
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
        // The row and the date field both open the same picker.
        clickView(R.id.rl_selected_date, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time();
                pvTime.show();
            }
        });
        clickView(R.id.et_ud_term_of_validity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time();
                pvTime.show();
            }
        });
        clickView(R.id.fb_ud_submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes imgs (the back photo) as the path argument; img is read inside
                // Certification. Compression errors are caught here and shown as a toast.
                if(getIntent().getStringExtra("type")!=null&& "1".equals(getIntent().getStringExtra("type"))){
                    try {
                        Certification(imgs,"1");
                    } catch (Exception e) {
                        e.printStackTrace();
                        toastShort("图片处理失败");
                    }
                }else {
                    try {
                        Certification(imgs,"2");
                    } catch (Exception e) {
                        e.printStackTrace();
                        toastShort("图片处理失败");
                    }
                }

            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_upload_documents;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker closes without returning an intent, and then neither photo
        // changes.
        if (data != null) {
            // A cancelled picker leaves the current photo unchanged.
            if (requestCode == 100&&resultCode==RESULT_OK) {
                @SuppressWarnings("unchecked")
                ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
                if (tDataList != null) {
                    dataList.clear();
                    dataList.addAll(tDataList);
                    try {
                        aq.id(front).image("file://" + dataList.get(0));
                        img = dataList.get(0);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if (requestCode == 110&&resultCode==RESULT_OK) {
                @SuppressWarnings("unchecked")
                ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
                if (tDataList != null) {
                    dataList.clear();
                    dataList.addAll(tDataList);
                    try {
                        aq.id(opposite).image("file://" + dataList.get(0));
                        imgs = dataList.get(0);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /** 提交证件资料 */
    public void Certification(String path,String type) throws Exception {
        // path holds the back photo; it is only read when it is not empty.
        File file = new File(path);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Shown in onStart and dismissed in onFinish, so it covers the whole request.
        final ProgressDialog pd = getProgessDialog("正在提交...", true);

        if (!path.equals("")) {
            // Uploads the compressed copy written under targetPath, not the picked file itself.
            params.put("imgs", new File(PictureUtil.compressImage(getApplication(), file, targetPath, 60, false)));
        } else {
            params.put("imgs", "");
        }
        if (!img.equals("")) {
            params.put("img", new File(PictureUtil.compressImage(this, new File(img), targetPath, 60, false)));
        } else {
            params.put("img", "");
        }
        params.put("token", aq.getString("token"));
        params.put("name", getEditTextString(certificates_name));
        params.put("number", getEditTextString(certificates_num));
        params.put("level", etString(et_ud_level));
        params.put("mechanism", etString(certificates_authority));
        params.put("validity", selected_date.getText().toString());
        // Only update mode sends type and the certificate id; a new submission leaves both out.
        if ("1".equals(type)){
            params.put("type", "1");
            params.put("id", getIntent().getStringExtra("id"));
        }
        client.post(MyUrl.Certification(), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                AppContext.LogInfo("返回数据", response + "");
                // Only code "200" sets the result and closes the screen; the server message is
                // shown as a toast in either case.
                if ("200".equals(response.optString("code"))) {
                    setResult(StringTools.RESULT_CODE);
                    finish();
                }
                toastShort(response.optString("msg"));
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                AppContext.LogInfo("返回数据", errorResponse + "");
                // errorResponse can be null, for example when the body is not JSON, so a fixed
                // message is used instead.
                if (errorResponse!=null)
                toastShort(errorResponse.optString("msg"));
                else toastShort("服务器异常!");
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

    /**
     * Fills every field from "msg" for the "id" extra and loads both photos from the URLs under
     * "positive" and "back", which fit() scales to the views. A failure leaves the form as it was.
     */
    public void FindCertification() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", aq.getString("token"));
        hashMap.put("id", getIntent().getStringExtra("id"));
        di.getBackstageData(hashMap,this.getProgessDialog("正在加载...", true), MyUrl.FindCertification(),  new CallBackJSON() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject certificate= jsonObject.optJSONObject("msg");
                certificates_name.setText(certificate.optString("name"));
                certificates_num.setText(certificate.optString("number"));
                et_ud_level.setText(certificate.optString("level"));

                certificates_authority.setText(certificate.optString("mechanism"));
                selected_date.setText(certificate.optString("validity"));

                Picasso.with(UploadDocumentsActivity.this).load(certificate.optString("positive")).fit().into(front);
                Picasso.with(UploadDocumentsActivity.this).load(certificate.optString("back")).fit().into(opposite);
            }
            @Override
            public void onFailure(JSONObject jsonObject) {
            }
        });
    }
}
