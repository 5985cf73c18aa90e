/*
 * Shows one order, fetched by the order_id extra, and offers actions that depend on its
 * sell_status. OrderInfo fills the text fields, product image and project list, makes one of five
 * status views visible, and caches order_id, title, service_time, price and nikename in fields the
 * click handlers read later. The handlers remind the buyer, report the work as ended, or open the
 * evaluation, construction-confirmation and cancel screens. Only the cancel screen is started for
 * a result; onActivityResult hands that result back with the original position and closes this
 * screen.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.library.toolkit.NetUtil;
import com.lorlania.library.view.FilterButton;
import com.lorlania.library.view.MyListView;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.OrderDetailsAdapter;
import com.lorlania.meifeng.base.AppContext;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.StringTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailsActivity extends MyBaseActivity {
    private DebugInterface di;
    private MyListView lv_order_details_projects;
    private OrderDetailsAdapter orderDetailsAdapter;
    private ImageView pic;
    private FilterButton buyers;/* 提醒买家 */
    private FilterButton check_user_integral;/* 查看用户评价 */
    private FilterButton construction_complete;/* 施工中 */
    private FilterButton order_canceled;/* 已取消 */
    private LinearLayout ll_status_details;
    /**
     * These four take their values from the loaded order so they can be forwarded to the cancel
     * screen; they stay null until OrderInfo succeeds.
     */
    private String title;
    private String service_time;
    private String price;
    private String nikename;

    @Override
    public void initUI() {
        setMyTitle("订单详情");
        pic = viewId(R.id.item_iv_order_list_shop_pic);// 产品图
        ll_status_details = viewId(R.id.ll_status_details);
        buyers = viewId(R.id.item_fb_order_details_buyers);
        check_user_integral = viewId(R.id.item_fb_order_details_check_user_integral);
        order_canceled = viewId(R.id.item_fb_order_details_order_canceled);
        construction_complete = viewId(R.id.item_fb_order_details_construction_complete);
        di = new DebugInterface(aq, this);
        // The request starts before the list view and adapter are set up; its callback fills
        // arrayList and then calls orderDetailsAdapter.notifyDataSetChanged.
        OrderInfo();
        lv_order_details_projects = viewId(R.id.lv_order_details_projects);
        // The adapter is given arrayList, the list that OrderInfo's callback adds project rows to.
        orderDetailsAdapter = new OrderDetailsAdapter(context, arrayList);
        lv_order_details_projects.setAdapter(orderDetailsAdapter);
    }

    @Override
    public void updateUI(Message msg) {

    }

    /**
     * Taken from the loaded order, not the intent, so buttons pressed before loading finishes pass
     * null.
     */
    private String order_id;

    @Override
    public void regUIEvent() {
        clickView(R.id.item_fb_order_details_buyers, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RemindBuyers();
            }
        });
        clickView(R.id.item_fb_order_details_check_user_integral, new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                activity(new Intent(OrderDetailsActivity.this, UserEvaluationActivity.class).putExtra("order_id", order_id));

            }
        });
        clickView(R.id.item_fb_order_details_construction_complete, new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                WorkEnd(order_id);
            }
        });
        clickView(R.id.item_fb_order_details_cancel_order, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Order fields come from the loaded order, while avatar, img and position are
                // passed on from this screen's own intent extras.
                startActivityForResult(new Intent(OrderDetailsActivity.this, CancelOrderActivity.class).putExtra("order_id", order_id).
                        putExtra("title", title).putExtra("avatar", getIntent().getStringExtra("avatar"))
                        .putExtra("img", getIntent().getStringExtra("img")).
                                putExtra("service_time", service_time).putExtra("nikename", nikename).putExtra("price", price)
                        .putExtra("position", getIntent().getStringExtra("position")), StringTools.REQUEST_CODE);
            }
        });
        clickView(R.id.item_fb_order_details_construction_confirmation, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity(new Intent(OrderDetailsActivity.this, ConstructionConfirmationActivity.class).putExtra("order_id", order_id));
            }
        });
    }

    /**
     * A result of 1 from the cancel screen (set only when the order was cancelled) sends result 1
     * with the original "position" extra and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; only the result code decides whether this screen closes.
        if (resultCode != StringTools.RESULT_CODE) return;
        Intent intent = new Intent(OrderDetailsActivity.this, OrderListActivity.class);
        intent.putExtra("position", getIntent().getStringExtra("position"));
        setResult(StringTools.RESULT_CODE, intent);
        finish();

    }

    @Override
    public int getLayout() {
        return R.layout.activity_order_details;
    }

    /**
     * Project rows for the adapter, one map per entry of the response's lists array.
     */
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

    private void OrderInfo() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", aq.getString("token"));
        // The only input to the load is the order_id extra; the order_id field is filled later
        // from the response.
        params.put("order_id", getIntent().getStringExtra("order_id"));
        di.getBackstageData(params, getProgessDialog("正在加载...", true), MyUrl.OrderInfo(), new CallBackJSON() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONObject msg = jsonObject.optJSONObject("msg");
                JSONObject order_info = msg.optJSONObject("order_info");
                setText(R.id.tv_order_details_user, order_info.optString("nikename"));
                setText(R.id.tv_order_details_phone, order_info.optString("mobile"));
                setText(R.id.tv_order_details_address, order_info.optString("address"));
                // The order number gets a "NO." prefix, e.g. "A123" shows as "NO.A123", and the
                // fee gets "¥", e.g. "80" shows as "¥80".
                setText(R.id.tv_order_details_order_num, "NO." + order_info.optString("order_sn"));
                setText(R.id.item_tv_cancel_order_name, order_info.optString("title"));
                setText(R.id.tv_order_details_fee, "¥" + order_info.optString("price"));
                setText(R.id.item_tv_customer_phone, "预约时间:" + order_info.optString("service_time"));
                // Province, city and district are joined with tab characters into one label.
                setText(R.id.tv_order_details_province, order_info.optString("prov") + "\t"
                        + order_info.optString("city") + "\t" + order_info.optString("dist"));
                // An empty image address is skipped rather than passed to Picasso.
                if (!"".equals(order_info.optString("img")))
                    Picasso.with(context).load(order_info.optString("img")).resize(100, 100).into(pic);
                // sell_status is compared as a string; any value other than "1" to "4", including
                // a missing one, shows the cancelled view.
                if ("1".equals(order_info.optString("sell_status"))) {// 等待买家完善资料
                    ll_status_details.setVisibility(View.VISIBLE);
                } else if ("2".equals(order_info.optString("sell_status"))) {// 等待买家确认
                    // 施工完成
                    buyers.setVisibility(View.VISIBLE);
                } else if ("3".equals(order_info.optString("sell_status"))) {// 等待卖家确认
                    // 施工完成
                    construction_complete.setVisibility(View.VISIBLE);
                } else if ("4".equals(order_info.optString("sell_status"))) {// 评价
                    check_user_integral.setVisibility(View.VISIBLE);
                } else {// 已取消
                    order_canceled.setVisibility(View.VISIBLE);
                }

                // Cached for the click handlers; regUIEvent's listeners read these fields when
                // pressed, not when registered.
                order_id = order_info.optString("order_id");
                title = order_info.optString("title");
                service_time = order_info.optString("service_time");
                price = order_info.optString("price");
                nikename = order_info.optString("nikename");
                JSONArray lists = msg.optJSONArray("lists");
                // Each project becomes a map with the keys OrderDetailsAdapter is given, every
                // value read with optString so missing ones become empty strings.
                for (int i = 0; i < lists.length(); i++) {
                    JSONObject json = lists.optJSONObject(i);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("order_project_id", json.optString("order_project_id"));
                    hashMap.put("square", json.optString("square"));
                    hashMap.put("price", json.optString("price"));
                    hashMap.put("project_name", json.optString("project_name"));
                    hashMap.put("material_name", json.optString("material_name"));
                    hashMap.put("spec", json.optString("spec"));
                    hashMap.put("unit", json.optString("unit"));
                    hashMap.put("material_price", json.optString("material_price"));
                    arrayList.add(hashMap);
                }
                // The list is refreshed only when at least one project row arrived.
                if (arrayList.size() > 0) {
                    orderDetailsAdapter.notifyDataSetChanged();
                }


            }

            @Override
            public void onFailure(JSONObject jsonObject) {

                toastShort(jsonObject.optString("msg"));
            }
        });

    }

    private void RemindBuyers() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", aq.getString("token"));
        params.put("order_id", order_id);
        // Unlike the other requests here, this goes through aq directly with the pd dialog, and
        // success is signalled by code "0".
        aq.progress(pd).ajax(MyUrl.RemindBuyers(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object,
                                 AjaxStatus status) {
                // Connectivity is checked when the callback runs, after the request has finished,
                // and if there is none the network toast replaces any result.
                if (!NetUtil.CheckNetworkAvailable(OrderDetailsActivity.this)) {
                    toastShort("网络异常!请检查网络!");
                } else {
                    AppContext.LogInfo("url----->" + url, "" + object);
                    if (object != null) {
                        if ("0".equals(object.optString("code"))) {
                            toastShort("提醒成功");
                        } else {
                            toastShort(object.optString("msg"));
                        }
                    } else
                        toastShort("服务器异常!");
                }
            }
        });
    }
    /**
     * Takes the cached order_id and only toasts the server's msg on both success and failure; no
     * view on this screen changes.
     */
    private void WorkEnd(String order_id){
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", aq.getString("token"));
        params.put("order_id", order_id);
        di.getBackstageData(params, getProgessDialog("正在提交...", true), MyUrl.WorkEnd(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                toastShort(jsonObject.optString("msg"));

            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                toastShort(jsonObject.optString("msg"));

            }
        });
    }
}
