/*
 * Lists the bond transactions page by page in a pull-to-refresh list. The page field and the
 * shared arrayList carry state between requests: pulling down resets page to 1 and empties the
 * list, while pulling up increments page and appends the next page's rows. BondList sends the
 * current page and adds each returned record to arrayList, which the adapter reads.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.widget.ListView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.BondListAdapter;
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

/**
 * 保证金交易记录
 */

public class BondListActivity extends MyBaseActivity {

    private DebugInterface di;
    private PullToRefreshListView ptrlv_bond_list;
    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
    /**
     * Page number sent with each request; starts at 1 and rises by one per pull-up, so two
     * pull-ups after the first load request page 3.
     */
    int page = 1;
    private BondListAdapter adapter;

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("保证金账单");
        di = new DebugInterface(aq, this);
        ptrlv_bond_list = viewId(R.id.ptrlv_bond_list);
        // BOTH turns on pull-down and pull-up, so both callbacks of the listener set in regUIEvent
        // can fire.
        ptrlv_bond_list.setMode(PullToRefreshBase.Mode.BOTH);
        ptrlv_bond_list.getRefreshableView().setDividerHeight(10);
        BondList();
        adapter = new BondListAdapter(context, arrayList);
        ptrlv_bond_list.setAdapter(adapter);
    }

    @Override
    public void regUIEvent() {
        /**
         * 上拉加载、下拉刷新
         */
        ptrlv_bond_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is reset and the rows cleared (and the list told) before the request,
                // so page 1 replaces the list rather than adding to it.
                page = 1;
                arrayList.clear();
                adapter.notifyDataSetChanged();
                BondList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Rows are kept, so the next page's records are appended after the ones already
                // shown.
                page++;
                BondList();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_bond_list;
    }

    /**
     * Appends every record of the msg array as a map of its seven fields; an empty array means no
     * more records and only shows a notice. The adapter is notified and the refresh animation
     * ended on success, and the animation is also ended on failure, so the list leaves its
     * refreshing state either way.
     */
    private void BondList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        map.put("page", page);
        di.getBackstageData(map, getProgessDialog("正在加载...", true), MyUrl.BondList(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject object) {
                JSONArray msg = object.optJSONArray("msg");
                if (msg.length() != 0) {
                    for (int i = 0; i < msg.length(); i++) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        JSONObject jsonObject = msg.optJSONObject(i);
                        hashMap.put("bond_id", jsonObject.optString("bond_id"));
                        hashMap.put("uid", jsonObject.optString("uid"));
                        hashMap.put("sn", jsonObject.optString("sn"));
                        hashMap.put("price", jsonObject.optString("price"));
                        hashMap.put("type", jsonObject.optString("type"));
                        hashMap.put("time", jsonObject.optString("time"));
                        hashMap.put("status", jsonObject.optString("status"));
                        arrayList.add(hashMap);
                    }
                } else {
                    toastShort("暂无更多的保证金记录!");
                }
                adapter.notifyDataSetChanged();
                ptrlv_bond_list.onRefreshComplete();
            }

            @Override
            public void onFailure(JSONObject object) {
                toastShort(object.optString("msg"));
                ptrlv_bond_list.onRefreshComplete();
            }
        });
    }
}
