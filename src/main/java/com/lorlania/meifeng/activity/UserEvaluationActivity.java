/*
 * Shows the details of one order's review. initUI finds the views and then starts a single request
 * with the saved token and the order_id extra, and the success callback fills every field from the
 * response's "msg" object. The star rating picks one of six drawables, the order picture and
 * avatar load only for non-empty URLs, and each entry of the "img" array becomes an inflated
 * picture view added to a container. A failed request only shows the server's "msg" as a toast,
 * and updateUI and regUIEvent do nothing.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorlania.library.view.CircleImageView;
import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserEvaluationActivity extends MyBaseActivity {
    private ImageView star, pic;
    private CircleImageView head;
    private DebugInterface di;
    private LinearLayout ll_user_evaluation_pic;


    @Override
    public void updateUI(Message msg) {
    }

    @Override
    public void initUI() {
        setMyTitle("用户评价");
        di = new DebugInterface(aq, this);
        ll_user_evaluation_pic = viewId(R.id.ll_user_evaluation_pic);
        star = viewId(R.id.iv_user_evaluation_star);
        pic = viewId(R.id.item_iv_user_evaluation_shop_pic);
        head = viewId(R.id.item_civ_order_list_customer_head);
        // Called last so that di and every view field are set before the success callback writes
        // into them.
        OrderComment();
    }

    @Override
    public void regUIEvent() {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_user_evaluation;
    }

    //订单评论详情
    private void OrderComment() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        map.put("order_id", getIntent().getStringExtra("order_id"));
        di.getBackstageData(map, getProgessDialog("正在加载...", true), MyUrl.OrderComment(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsondata) {
                JSONObject json = jsondata.optJSONObject("msg");
                // The rating arrives as a string: "0" to "4" select the matching drawable, and
                // anything else, including "5" or an empty or missing value, falls through to five
                // stars.
                if ("0".equals(json.optString("star"))) {
                    Picasso.with(context).load(R.mipmap.comment_star0).into(star);
                } else if ("1".equals(json.optString("star"))) {
                    Picasso.with(context).load(R.mipmap.comment_star1).into(star);
                } else if ("2".equals(json.optString("star"))) {
                    Picasso.with(context).load(R.mipmap.comment_star2).into(star);
                } else if ("3".equals(json.optString("star"))) {
                    Picasso.with(context).load(R.mipmap.comment_star3).into(star);
                } else if ("4".equals(json.optString("star"))) {
                    Picasso.with(context).load(R.mipmap.comment_star4).into(star);
                } else {
                    Picasso.with(context).load(R.mipmap.comment_star5).into(star);
                }
                // optString returns "" for a missing key too, so either case skips the load and
                // leaves the view as the layout set it.
                if (!"".equals(json.optString("order_img")))
                    Picasso.with(context).load(json.optString("order_img")).resize(100, 100).into(pic);
                if (!"".equals(json.optString("avatar")))
                    Picasso.with(context).load(json.optString("avatar")).resize(100, 100).into(head);
                setText(R.id.item_tv_user_evaluation_name, json.optString("title"));
                setText(R.id.item_tv_customer_name, json.optString("nikename"));
                // time is whole seconds. Multiplying by 1000L uses long arithmetic, so 1500000000
                // becomes 1500000000000 milliseconds without int overflow.
                int i = Integer.valueOf(json.optString("time"));
                setText(R.id.item_tv_user_evaluation_date, TimeUtil.gettime((i * 1000L)));
                setText(R.id.tv_user_evaluation_content, json.optString("content"));
                setText(R.id.item_tv_cancel_order_has_payed, "×" + json.optString("num"));
                setText(R.id.tv_user_evaluation_price, "¥" + json.optString("price"));
                JSONArray jsonArray = json.optJSONArray("img");
                // Cleared first so the container holds exactly one view per URL in this response.
                ll_user_evaluation_pic.removeAllViews();
                for (int j = 0; j < jsonArray.length(); j++) {
                    View view = LayoutInflater.from(context).inflate(R.layout.item_iv_pic, null);
                    ImageView item_pic = (ImageView) view.findViewById(R.id.iv_pic);
                    Picasso.with(context).load(jsonArray.optString(j)).resize(300, 300).into(item_pic);
                    ll_user_evaluation_pic.addView(view);
                }

            }

            @Override
            public void onFailure(JSONObject jsondata) {
                toastShort(jsondata.optString("msg"));
            }
        });
    }
}
