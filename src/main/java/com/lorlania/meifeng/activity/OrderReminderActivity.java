/*
 * Shows one of two message lists in a pull-to-refresh list, chosen by the type extra: "0" loads
 * system push messages (request type 1), and any other value loads order reminders (type 2).
 * MsgInfo sends the token, the type and the shared page counter, then appends each returned
 * message to arrayList, which the adapter displays. Pulling down clears the list and starts again
 * at page 1, while pulling up raises page and appends the next page.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.widget.ListView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.OrderReminderAdapter;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderReminderActivity extends MyBaseActivity {
    private PullToRefreshListView ptrlv_list_order_reminder;
    private DebugInterface di;
    /**
     * 1-based page for the next MsgInfo request. Pull-down resets it to 1, pull-up raises it, and
     * an empty or failed reply lowers it again.
     */
    private int page = 1;
    private OrderReminderAdapter adapter;
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

    @Override
    public void initUI() {
        di = new DebugInterface(aq, this);

        // The type extra sets the title and the first request, and it is read again on every
        // refresh so that later pages keep the same type.
        if ("0".equals(getIntent().getStringExtra("type"))) {
            setMyTitle("系统推送");
            MsgInfo(1);
        } else {
            setMyTitle("订单提醒");
            MsgInfo(2);
        }

        ptrlv_list_order_reminder = viewId(R.id.ptrlv_list_order_reminder);
        adapter = new OrderReminderAdapter(context, arrayList);
        ptrlv_list_order_reminder.setAdapter(adapter);
        //下拉刷新上拉加载
        ptrlv_list_order_reminder.setMode(PullToRefreshBase.Mode.BOTH);
        // Only the pull-up (end) loading layout gets these labels.
        ptrlv_list_order_reminder.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        ptrlv_list_order_reminder.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        ptrlv_list_order_reminder.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多数据");
    }

    @Override
    public void regUIEvent() {
        //下拉刷新上拉加载
        ptrlv_list_order_reminder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // onSuccess never clears arrayList, so this clear is what keeps a fresh page 1
                // from being appended to the old rows.
                page = 1;
                arrayList.clear();
                adapter.notifyDataSetChanged();
                if ("0".equals(getIntent().getStringExtra("type"))) {
                    MsgInfo(1);
                } else {
                    MsgInfo(2);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request; a failed or empty page lowers it again.
                page += 1;

                if ("0".equals(getIntent().getStringExtra("type"))) {
                    MsgInfo(1);
                } else {
                    MsgInfo(2);
                }
            }
        });
    }

    @Override
    public void updateUI(Message msg) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_order_reminder;
    }

    /**
     * 获取消息列表
     *
     * @param type type=1获取系统推送的消息列表 type=2获取订单提醒的消息列表
     */
    private void MsgInfo(int type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", aq.getString("token"));
        params.put("type", type);
        params.put("page", page);
        di.getBackstageData(params, getProgessDialog("正在加载...", true),
                MyUrl.MsgInfo(), new CallBackJSON() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        JSONArray msg = jsonObject.optJSONArray("msg");
                        // An empty page shows a toast and lowers a raised page again; earlier rows stay.
                        if (msg.length() != 0) {
                            for (int i = 0; i < msg.length(); i++) {
                                JSONObject json = msg.optJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("content", json.optString("content"));//内容
                                hashMap.put("prov", json.optString("prov"));//省
                                hashMap.put("city", json.optString("city"));//市
                                hashMap.put("dist", json.optString("dist"));//区
                                hashMap.put("address", json.optString("address"));//详细地址
                                hashMap.put("mobile", json.optString("mobile"));//手机号
                                hashMap.put("title", json.optString("title"));//标题
                                hashMap.put("nikename", json.optString("nikename"));//昵称
                                hashMap.put("avatar", json.optString("avatar"));//头像
                                hashMap.put("img", json.optString("img"));//大图
                                // The raw time string goes through MailBoxActivity.timedate, and
                                // the row stores the result.
                                hashMap.put("time", MailBoxActivity.timedate(json.optString("time")));//发布时间

                                // Each row gets msg_type "0" for system push or "1" for order
                                // reminders, decided by the same extra as the request type.
                                if ("0".equals(getIntent().getStringExtra("type"))) {
                                    hashMap.put("msg_type", "0");
                                } else
                                    hashMap.put("msg_type", "1");

                                arrayList.add(hashMap);

                                // The adapter is notified after each appended row rather than once
                                // per page.
                                if (arrayList.size() > 0)
                                    adapter.notifyDataSetChanged();
                            }
                        } else {
                            toastShort("暂无更多的数据!");
                            // Example: a pull-up from page 1 to page 2 that returns nothing sets
                            // page back to 1.
                            if (page > 1)
                                page -= 1;
                        }

                        ptrlv_list_order_reminder.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        // On failure the server's msg is shown, and the rows already loaded stay
                        // in arrayList.
                        toastShort(jsonObject.optString("msg"));
                        if (page > 1)
                            page -= 1;
                        ptrlv_list_order_reminder.onRefreshComplete();
                    }
                });
    }
}
