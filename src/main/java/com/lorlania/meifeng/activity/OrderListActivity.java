/*
 * Shows the user's orders in a pull-to-refresh list filtered by one of five status tabs, and
 * handles actions on each row. OrderList sends the token, the shared page counter and, for every
 * tab except 0, a status code, then fills orderData, which the adapter and the row callbacks read.
 * Switching tabs or pulling down resets page to 1 and clears the rows before fetching, while
 * pulling up raises page and appends. Row actions either post at once (work end, owner reminder)
 * or open a child screen, and a matching result from that screen removes the row from orderData.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.OrderListAdapter;
import com.lorlania.meifeng.base.AppContext;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackFlag;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.interfaces.CallBackPosition;
import com.lorlania.meifeng.interfaces.CallBackPositionID;
import com.lorlania.meifeng.interfaces.CallBackString;
import com.lorlania.meifeng.utils.StringTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderListActivity extends MyBaseActivity {
    /**
     * Its checked-change listener in regUIEvent reloads the list for the newly checked tab.
     */
    private RadioGroup rg_order_list_type;
    private RadioButton rb_oeder_list_all_orders;//全部
    private RadioButton rb_oeder_list_reservation_scale;//预约待量房
    private RadioButton rb_oeder_list_pending_construction;//待施工
    private RadioButton rb_oeder_list_under_construction;//施工中
    private RadioButton rb_oeder_list_complete;//已完成
    private PullToRefreshListView ptrlv_list_order_list;
    private OrderListAdapter orderListAdapter;
    private DebugInterface di;
    /**
     * 1-based page number for the next OrderList request. All five tabs share it, so it goes back
     * to 1 whenever the tab changes or the list is pulled down.
     */
    private int page = 1;
    /**
     * Rows shown by orderListAdapter, one string map per order. The row callbacks, the item click
     * (after an offset) and onActivityResult's removal all index into this list.
     */
    private ArrayList<HashMap<String, String>> orderData = new ArrayList<HashMap<String, String>>();

    @Override
    public void initUI() {
        setMyTitle("订单列表");
        findid();

        di = new DebugInterface(aq, this);

        // The order_type extra picks the starting tab and status: "0" to "3" map to tabs 0 to 3,
        // and any other value, including a missing extra, falls through to the completed tab with
        // status 4.
        if ("0".equals(getIntent().getStringExtra("order_type"))) {
            rb_oeder_list_all_orders.setChecked(true);
            OrderList(0);
        } else if ("1".equals(getIntent().getStringExtra("order_type"))) {
            rb_oeder_list_reservation_scale.setChecked(true);
            OrderList(1);
        } else if ("2".equals(getIntent().getStringExtra("order_type"))) {
            rb_oeder_list_pending_construction.setChecked(true);
            OrderList(2);
        } else if ("3".equals(getIntent().getStringExtra("order_type"))) {
            rb_oeder_list_under_construction.setChecked(true);
            OrderList(3);
        } else {
            rb_oeder_list_complete.setChecked(true);
            OrderList(4);
        }

        // Of the four callbacks, work end and the owner reminder post at once, and Call is left
        // empty. Cancel and construction confirmation open child screens under
        // StringTools.REQUEST_CODE so that onActivityResult can drop the row.
        orderListAdapter = new OrderListAdapter(context, orderData, new CallBackPositionID() {

            //施工结束回调
            @Override
            public void backposition(int position, String order_id) {
                WorkEnd(position, order_id);
            }

            @Override
            public void Call(int position) {
            }
        }, new CallBackString() {
            @Override
            public void callback(String order_id) {
                RemindBuyers(order_id);//提醒业主
            }
        }, new CallBackPosition() {
            @Override
            public void b_position(int position) {//取消订单
                Log.e("position", position + "");
                // The row position goes out as a string extra so that the child's result can say
                // which orderData entry to remove. The other extras copy fields of the same row.
                startActivityForResult(new Intent(OrderListActivity.this, CancelOrderActivity.class)
                        .putExtra("order_id", orderData.get(position).get("order_id"))
                        .putExtra("title", orderData.get(position).get("title"))
                        .putExtra("avatar", orderData.get(position).get("avatar"))
                        .putExtra("img", orderData.get(position).get("img"))
                        .putExtra("service_time", orderData.get(position).get("service_time"))
                        .putExtra("nikename", orderData.get(position).get("nikename"))
                        .putExtra("price", orderData.get(position).get("price"))
                        .putExtra("position", position + ""), StringTools.REQUEST_CODE);
            }
        }, new CallBackFlag() {
            @Override
            public void flag(int position) {//施工确认
                // Only the order id and the row position are passed here; the position comes back
                // through onActivityResult.
                startActivityForResult(new Intent(context, ConstructionConfirmationActivity.class)
                        .putExtra("order_id", orderData.get(position).get("order_id"))
                        .putExtra("position", position + ""), StringTools.REQUEST_CODE);
            }
        });

        ptrlv_list_order_list.setAdapter(orderListAdapter);

        // BOTH turns on pull-down refresh and pull-up paging. The false/true arguments choose only
        // the end (pull-up) loading layout, so the labels below do not change the pull-down
        // indicator.
        ptrlv_list_order_list.setMode(PullToRefreshBase.Mode.BOTH);
        ptrlv_list_order_list.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        ptrlv_list_order_list.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中");
        ptrlv_list_order_list.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多数据");
    }

    private void findid() {
        rg_order_list_type = viewId(R.id.rg_order_list_type);
        rb_oeder_list_all_orders = viewId(R.id.rb_oeder_list_all_orders);
        rb_oeder_list_reservation_scale = viewId(R.id.rb_oeder_list_reservation_scale);
        rb_oeder_list_pending_construction = viewId(R.id.rb_oeder_list_pending_construction);
        rb_oeder_list_under_construction = viewId(R.id.rb_oeder_list_under_construction);
        rb_oeder_list_complete = viewId(R.id.rb_oeder_list_complete);
        ptrlv_list_order_list = viewId(R.id.ptrlv_list_order_list);
    }

    @Override
    public void regUIEvent() {
        rg_order_list_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 切换类型后从第一页开始加载
                page = 1;
                // Each branch clears the old tab's rows before its request, and
                // notifyDataSetChanged below runs at once, so the list shows empty while the new
                // page loads.
                if (checkedId == rb_oeder_list_all_orders.getId()) {
                    orderData.clear();
                    OrderList(0);
                } else if (checkedId == rb_oeder_list_reservation_scale.getId()) {
                    orderData.clear();
                    OrderList(1);
                } else if (checkedId == rb_oeder_list_pending_construction.getId()) {
                    orderData.clear();
                    OrderList(2);
                } else if (checkedId == rb_oeder_list_under_construction.getId()) {
                    orderData.clear();
                    OrderList(3);
                } else {
                    orderData.clear();
                    OrderList(4);
                }
                orderListAdapter.notifyDataSetChanged();
            }
        });

        //下拉刷新上拉加载
        ptrlv_list_order_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // A radio group checks at most one button, so at most one of these blocks runs,
                // and each restarts its tab from page 1 with the list cleared.
                if (rb_oeder_list_all_orders.isChecked()) {
                    page = 1;
                    orderData.clear();
                    OrderList(0);
                }

                if (rb_oeder_list_reservation_scale.isChecked()) {
                    page = 1;
                    orderData.clear();
                    OrderList(1);
                }

                if (rb_oeder_list_pending_construction.isChecked()) {
                    page = 1;
                    orderData.clear();
                    OrderList(2);
                }

                if (rb_oeder_list_under_construction.isChecked()) {
                    page = 1;
                    orderData.clear();
                    OrderList(3);
                }

                if (rb_oeder_list_complete.isChecked()) {
                    page = 1;
                    orderData.clear();
                    OrderList(4);
                }
                orderListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request; a failed or empty page lowers it again.
                if (rb_oeder_list_all_orders.isChecked()) {
                    // Nothing is cleared here; OrderList's success path appends the next page to
                    // the rows already in orderData.
                    page += 1;
                    OrderList(0);
                }

                if (rb_oeder_list_reservation_scale.isChecked()) {
                    page += 1;
                    OrderList(1);
                }

                if (rb_oeder_list_pending_construction.isChecked()) {
                    page += 1;
                    OrderList(2);
                }

                if (rb_oeder_list_under_construction.isChecked()) {
                    page += 1;
                    OrderList(3);
                }

                if (rb_oeder_list_complete.isChecked()) {
                    page += 1;
                    OrderList(4);
                }
            }
        });

        //进入订单详情
        ptrlv_list_order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicked positions here run one ahead of orderData, so position - 1 is used: the
                // first order arrives as position 1 and reads orderData.get(0).
                startActivityForResult(new Intent(OrderListActivity.this, OrderDetailsActivity.class)
                        .putExtra("order_id", orderData.get(position - 1).get("order_id"))
                        .putExtra("avatar", orderData.get(position - 1).get("avatar"))
                        .putExtra("img", orderData.get(position - 1).get("img"))
                        .putExtra("position", (position - 1) + ""), StringTools.REQUEST_CODE);
            }
        });
    }

    @Override
    public void updateUI(Message msg) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_order_list;
    }

    /**
     * 获取订单列表
     *
     * @param status 0:全部(不传status); 1:预约待量房; 2:待施工; 3:施工中; 4:已完成
     */
    private void OrderList(int status) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", aq.getString("token"));
        params.put("page", page);
        // Status 0 sends no status parameter, which the javadoc gives as the all-orders request;
        // statuses 1 to 4 are sent unchanged.
        if (status != 0)
            params.put("status", status);

        AppContext.LogInfo("------------------->", params + "");
        // The reply arrives in onSuccess or onFailure, and both paths call onRefreshComplete.
        di.getBackstageData(params, getProgessDialog("正在加载...", true),
                MyUrl.OrderList(), new CallBackJSON() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Clearing again on page 1 makes a first-page reply replace the list
                        // instead of appending to it, even if rows were added after the caller's
                        // own clear.
                        if (page == 1)
                            orderData.clear();
                        JSONArray msg = jsonObject.optJSONArray("msg");
                        // An empty msg array shows a toast and lowers a raised page again. The
                        // existing rows stay and the adapter is still notified.
                        if (msg.length() != 0) {
                            // Each array element becomes one map keyed by the fields below.
                            // optString supplies its default for an absent field instead of
                            // throwing, so a partial record still becomes a row.
                            for (int i = 0; i < msg.length(); i++) {
                                JSONObject json = msg.optJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("order_id", json.optString("order_id"));//订单id
                                hashMap.put("order_sn", json.optString("order_sn"));//订单号
                                hashMap.put("price", json.optString("price"));//价格
                                hashMap.put("service_time", json.optString("service_time"));//预约量房时间
                                hashMap.put("mobile", json.optString("mobile"));//手机号
                                hashMap.put("prov", json.optString("prov"));//省
                                hashMap.put("city", json.optString("city"));//市
                                hashMap.put("dist", json.optString("dist"));//县/区
                                hashMap.put("address", json.optString("address"));//地址
                                hashMap.put("time", json.optString("time"));//下单时间
                                hashMap.put("nikename", json.optString("nikename"));//昵称
                                hashMap.put("avatar", json.optString("avatar"));//头像
                                hashMap.put("sell_status", json.optString("sell_status"));//退款状态标识
                                hashMap.put("title", json.optString("title"));//标题
                                hashMap.put("img", json.optString("img"));//大图
                                orderData.add(hashMap);
                            }
                        } else {
                            toastShort("暂时无项目!");
                            // Example: a pull-up from page 2 asks for page 3, and an empty reply
                            // sets page back to 2, so the next pull-up asks for 3 again. Page 1 is
                            // never lowered.
                            if (page > 1)
                                page -= 1;
                        }

                        orderListAdapter.notifyDataSetChanged();
                        // onRefreshComplete ends the pull indicator for either direction.
                        ptrlv_list_order_list.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        // On failure the server's msg is shown and orderData stays as it was; the
                        // adapter is not notified.
                        toastShort(jsonObject.optString("msg"));
                        if (page > 1)
                            page -= 1;
                        ptrlv_list_order_list.onRefreshComplete();
                    }
                });

    }

    /**
     * 施工结束/ 施工完成
     *
     * @param position :item 位置
     * @param order_id :订单id
     */
    private void WorkEnd(final int position, String order_id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", aq.getString("token"));
        params.put("order_id", order_id);
        di.getBackstageData(params, getProgessDialog("正在提交...", true),
                MyUrl.WorkEnd(), new CallBackJSON() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        toastShort(jsonObject.optString("msg"));
                        // Removes the row at the position captured when the request was sent,
                        // without reloading the page from the server.
                        orderData.remove(position);
                        orderListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(JSONObject jsonObject) {
                        toastShort(jsonObject.optString("msg"));
                    }
                });

    }

    /**
     * 提醒业主
     */
    private void RemindBuyers(String order_id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", aq.getString("token")); //接口验证字符串
        params.put("order_id", order_id);//订单ID

        AppContext.LogInfo("url----->", params + "");

        // Unlike the other requests, this one goes straight through aq.ajax with the activity's pd
        // dialog, and it never changes orderData; only toasts report the outcome.
        aq.progress(pd).ajax(MyUrl.RemindBuyers(), params,
                JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json,
                                         AjaxStatus status) {
                        // Network availability is checked only when the callback runs, and when no
                        // network is found that toast replaces any server message.
                        if (!NetUtil.CheckNetworkAvailable(OrderListActivity.this))
                            toastShort("网络异常!请检查网络!");
                        else {
                            AppContext.LogInfo("url----->" + url, json + "");

                            // Any reply with a body shows the server's msg whatever its code; no
                            // body is a failure.
                            if (null != json) {
                                if ("0".equals(json.optString("code"))) {
                                    toastShort(json.optString("msg"));
                                } else
                                    toastShort(json.optString("msg"));
                            } else
                                toastShort("服务器异常!");
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three child screens are started with StringTools.REQUEST_CODE, so a
        // StringTools.RESULT_CODE reply from any of them removes one row.
        if (requestCode == StringTools.REQUEST_CODE && resultCode == StringTools.RESULT_CODE) {
            // The returned position string is parsed back to an int, so a "3" removes
            // orderData.get(3).
            int position = Integer.valueOf(data.getStringExtra("position"));
            orderData.remove(position);
            orderListAdapter.notifyDataSetChanged();
        }
    }
}
