/*
 * Shows the user's certificates in a pull-to-refresh list loaded page by page from the server, and
 * lets the user open, add and delete them. initUI builds the shared list and adapter and loads
 * page 1, and regUIEvent wires the refresh gestures, row clicks and the add icon. A pull-down
 * resets page to 1 and clears list before loading, while a pull-up raises page and appends the
 * next page to the same list. Rows open UploadDocumentsActivity with type "1" and the row's id,
 * and the add icon opens it with no extras. Deletion starts from the adapter's callback, and the
 * row is removed only after the server answers with success.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.CertificateListAdapter;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.StringTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资质管理
 */
public class CertificateListActivity extends MyBaseActivity {
    /**
     * Sends every request of this screen; it is created in initUI from aq and this activity.
     */
    private DebugInterface di;
    private PullToRefreshListView prlv_certificate_list;
    private ImageView iv_add;
    /**
     * Rows shared with the adapter, one map of string fields per certificate; loads append to it,
     * and a pull-down or matching result clears it.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Page sent with the next load: starts at 1, is raised by a pull-up, and is reset to 1 by a
     * pull-down or a matching activity result.
     */
    private int page = 1;
    private CertificateListAdapter certificateListAdapter;

    @Override
    public void updateUI(Message msg) {}

    @Override
    public void initUI() {
        setMyTitle("资质管理");
        di = new DebugInterface(aq, this);

        prlv_certificate_list = viewId(R.id.prlv_certificate_list);
        list = new ArrayList<>();
        iv_add = viewId(R.id.iv_add);
        // BOTH turns on pull-down and pull-up, which reach the two callbacks set in regUIEvent.
        prlv_certificate_list.setMode(PullToRefreshBase.Mode.BOTH);
        iv_add.setVisibility(View.VISIBLE);
        certificateListAdapter = new CertificateListAdapter(this, list, new CertificateListAdapter.Call() {
            @Override
            public void delete(int position) {
                // The adapter reports a row position; the id is read from list now, and the same
                // position is removed later if the server confirms.
                CertificationDelete(position, list.get(position).get("id"));

            }
        });
        prlv_certificate_list.setAdapter(certificateListAdapter);
        // First load, for page 1, into the empty list.
        CheckCertification();
    }

    @Override
    public void regUIEvent() {
        prlv_certificate_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                // Clearing before the request leaves the list empty until onSuccess refills it or
                // onFailure redraws it.
                list.clear();
                CheckCertification();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                // The next page is appended after the rows already in list.
                CheckCertification();
            }
        });

        prlv_certificate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one more than the row's index in list, so the id is read
                // at position - 1; the result comes back to onActivityResult.
                startActivityForResult(new Intent(CertificateListActivity.this, UploadDocumentsActivity.class)
                        .putExtra("type", "1")
                        .putExtra("id", list.get(position - 1).get("id")), StringTools.REQUEST_CODE);
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CertificateListActivity.this, UploadDocumentsActivity.class), StringTools.REQUEST_CODE);
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_certificate_list;
    }

    /** 获取资质列表*/
    public void CheckCertification() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", aq.getString("token"));
        // Page goes as a string; for a pull-up after two pages this sends "3".
        hashMap.put("page", page + "");
        di.getBackstageData(hashMap, getProgessDialog("正在加载...", true), MyUrl.CheckCertification(),
                new CallBackJSON() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Each element of msg becomes one map; optString gives an empty string for
                        // a missing field, so every map holds all nine keys.
                        JSONArray jsonArray = jsonObject.optJSONArray("msg");
                        // Stops the refresh indicator whichever gesture started this load.
                        prlv_certificate_list.onRefreshComplete();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject certificate = jsonArray.optJSONObject(i);
                            map.put("uid", certificate.optString("uid"));
                            map.put("id", certificate.optString("id"));
                            map.put("name", certificate.optString("name"));
                            map.put("number", certificate.optString("number"));
                            map.put("level", certificate.optString("level"));
                            map.put("mechanism", certificate.optString("mechanism"));
                            map.put("validity", certificate.optString("validity"));
                            map.put("positive", certificate.optString("positive"));
                            map.put("back", certificate.optString("back"));
                            list.add(map);
                        }
                        // Also with no rows: a pull-down has emptied the list.
                        certificateListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        prlv_certificate_list.onRefreshComplete();
                        // A pull-down may have emptied the list before this answer.
                        certificateListAdapter.notifyDataSetChanged();
                        // This toast appears for every failure answer.
                        toastShort("没有更多数据了。");
                    }
                });
    }

    /** 执照删除*/
    public void CertificationDelete(final int position, String id) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", aq.getString("token"));
        hashMap.put("id", id);

        di.getBackstageData(hashMap, getProgessDialog("正在加载...", true), MyUrl.CertificationDelete(),
                new CallBackJSON() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Log.e("jsonObject", jsonObject + "");
                        toastShort(jsonObject.optString("msg"));
                        // position is the index captured when the delete was requested.
                        list.remove(position);
                        certificateListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        Log.e("jsonObject", jsonObject + "");
                        toastShort(jsonObject.optString("msg"));
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 for request 0 reloads the list from page 1. Any other result leaves it
        // as it is.
        if (requestCode == StringTools.REQUEST_CODE && resultCode == StringTools.RESULT_CODE) {
            page = 1;
            list.clear();
            CheckCertification();
        }
    }
}
