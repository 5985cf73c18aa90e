/*
 * Lets the user cancel an order by picking one of five fixed reasons or typing one, then submits
 * it through OrderCancel. The order's title, customer, time, price and pictures are read from the
 * launching intent's extras for display, and order_id and position are read from it again when
 * submitting. The reason rows live in reasonData, shared with the grid's adapter, and each row's
 * isChecked flag is "1" for the picked reason and "0" otherwise. On success the caller gets
 * RESULT_CODE with the order's position and the screen closes.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorlania.library.view.CircleImageView;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.CancelOrderAdapter;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.StringTools;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单-取消订单
 */

public class CancelOrderActivity extends MyBaseActivity {
    private DebugInterface di;
    private GridView gv_reason_cancel;
    /**
     * Fixed reasons in grid order; index 4 is the free-text option, whose submitted text comes
     * from et_reason_cancel instead of this array.
     */
    String[] reason = {"预约已满", "地点不符", "临时有事", "恶劣客户", "其它"};
    private CancelOrderAdapter cancelOrderAdapter;
    private ImageView pic;
    private CircleImageView head;
    private EditText et_reason_cancel;
    HashMap<String, String> reason_name;
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * One map per reason with keys reason and isChecked, built by setReason in the order of
     * reason[].
     */
    ArrayList<HashMap<String, String>> reasonData = new ArrayList<>();

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("取消订单");
        // Must run before the adapter is created below, so the grid starts with all five reasons
        // present and unchecked.
        setReason();
        gv_reason_cancel = viewId(R.id.gv_reason_cancel);
        pic = viewId(R.id.item_iv_order_list_shop_pic);
        head = viewId(R.id.item_civ_order_list_customer_head);
        et_reason_cancel = viewId(R.id.et_reason_cancel);
        di = new DebugInterface(aq, this);
        cancelOrderAdapter = new CancelOrderAdapter(context, reasonData);
        gv_reason_cancel.setAdapter(cancelOrderAdapter);
        setText(R.id.item_tv_cancel_order__name, getIntent().getStringExtra("title"));
        setText(R.id.item_tv_customer_name, getIntent().getStringExtra("nikename"));
        setText(R.id.item_tv_customer_phone, "预约时间:" + getIntent().getStringExtra("service_time"));
        setText(R.id.item_tv_customer_cost, "¥" + getIntent().getStringExtra("price"));
        // An image is loaded only when its extra is not an empty string; both pictures are scaled
        // to 100 by 100 before display.
        if (!"".equals(getIntent().getStringExtra("img")))
            Picasso.with(context).load(getIntent().getStringExtra("img")).resize(100, 100).into(pic);
        if (!"".equals(getIntent().getStringExtra("avatar")))
            Picasso.with(context).load(getIntent().getStringExtra("avatar")).resize(100, 100).into(head);
    }

    @Override
    public void regUIEvent() {
        gv_reason_cancel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Single choice: every row is unchecked first and then only the tapped one is set,
                // so at most one row has isChecked "1".
                for (int i = 0; i < reasonData.size(); i++) {
                    reasonData.get(i).put("isChecked", "0");
                }
                reasonData.get(position).put("isChecked", "1");
                cancelOrderAdapter.notifyDataSetChanged();
            }
        });

        /**
         * 提交取消订单
         */
        clickView(R.id.tv_btn_reason_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 4 is tested on every pass, so when the free-text option is picked the
                // typed text is sent with type "2" and the loop stops at once; otherwise the one
                // preset reason with isChecked "1" is sent with type "1". With nothing picked, no
                // request is made.
                for (int i = 0; i < reasonData.size(); i++) {
                    if ("1".equals(reasonData.get(4).get("isChecked"))) {
                        OrderCancel(getEditTextString(et_reason_cancel), "2");
                        break;
                    } else if ("1".equals(reasonData.get(i).get("isChecked"))) {
                        OrderCancel(reasonData.get(i).get("reason"), "1");
                    }
                }
            }
        });
    }

    private void setReason() {
        for (int i = 0; i < reason.length; i++) {
            reason_name = new HashMap<>();
            reason_name.put("reason", reason[i]);
            reason_name.put("isChecked", "0");
            reasonData.add(reason_name);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_cancel_order;
    }

    /**
     * The type argument only picks which branch builds the result: both return the launching
     * intent's position extra under RESULT_CODE and differ only in the activity class that the
     * result intent names.
     */
    private void OrderCancel(String cancelContent, final String type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        map.put("order_id", getIntent().getStringExtra("order_id"));
        map.put("cancel_content", cancelContent);
        di.getBackstageData(map, getProgessDialog("正在提交...", true), MyUrl.OrderCancel(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject object) {
                //全部订单-取消 监听
                if (type.equals("1")) {
                    Intent intent = new Intent(CancelOrderActivity.this, OrderListActivity.class);
                    intent.putExtra("position", getIntent().getStringExtra("position"));
                    setResult(StringTools.RESULT_CODE, intent);
                } else {
                    //订单详情-取消 监听
                    Intent intent = new Intent(CancelOrderActivity.this, OrderDetailsActivity.class);
                    intent.putExtra("position", getIntent().getStringExtra("position"));
                    setResult(StringTools.RESULT_CODE, intent);
                }
                // The result is set before finish so the caller receives it; the server's msg is
                // shown as a toast after finishing.
                finish();
                toastShort(object.optString("msg"));
            }

            @Override
            public void onFailure(JSONObject object) {
                toastShort(object.optString("msg"));
            }
        });
    }
}
