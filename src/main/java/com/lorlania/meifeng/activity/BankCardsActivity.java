/*
 * Shows the user's bank cards in a pull-to-refresh list loaded from the server, and either returns
 * a picked card to the caller or offers to delete it. BankList fills the shared listData, which
 * the adapter reads, so every reload path clears the rows and notifies the adapter before calling
 * it. A caller that passes the extra type "1" gets the tapped card's bank_id back as account_id
 * with RESULT_OK. Any other launch opens a delete dialog whose confirmation calls BankDelete for
 * that row, and adding a card in AddBankCardActivity triggers the same clear-and-reload.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.BankCardsAdapter;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.dialog.DialogDelete;
import com.lorlania.meifeng.interfaces.CallBackFlag;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.utils.StringTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡列表
 */
public class BankCardsActivity extends MyBaseActivity {

    private PullToRefreshListView bank_card_list;
    private BankCardsAdapter adapter;
    /**
     * Rows of card fields keyed bank_id, name, bank_name and bank_number; the adapter is given
     * this same list, so changes here show once notifyDataSetChanged is called.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<>();
    private DialogDelete delete;
    private DebugInterface di;

    @Override
    public void updateUI(Message msg) {
    }

    @Override
    public void initUI() {
        setMyTitle("银行卡");
        showAdd(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(BankCardsActivity.this, AddBankCardActivity.class), StringTools.REQUEST_CODE);
            }
        });
        di = new DebugInterface(aq, this);
        bank_card_list = viewId(R.id.ptrlv_eva_manage);
        // The request is sent before the adapter exists; the adapter below is handed the same
        // listData that the results are added to.
        BankList();
        adapter = new BankCardsAdapter(context, listData);
        bank_card_list.setAdapter(adapter);
    }

    @Override
    public void regUIEvent() {
        /**
         * 上拉、下拉刷新
         */
        bank_card_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down clears the rows first (and tells the list) so the reload replaces them
                // instead of adding to them.
                listData.clear();
                adapter.notifyDataSetChanged();
                BankList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The card list has no pages: a pull-up reloads it as a pull-down does.
                onPullDownToRefresh(refreshView);
            }
        });
        bank_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Type "1" means the screen was opened to choose a card: position - 1 turns the
                // list's click position into a listData index (clicking position 1 reads
                // listData.get(0)), and that card's bank_id is returned as account_id.
                if ("1".equals(getIntent().getStringExtra("type"))) {
                    Intent intent = new Intent();
                    intent.putExtra("account_id", listData.get(position - 1).get("bank_id"));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Otherwise a tap asks for deletion; only a flag of 1 from the dialog deletes,
                    // and the row index is again taken as position - 1.
                    delete = new DialogDelete(BankCardsActivity.this, new CallBackFlag() {
                        @Override
                        public void flag(int type) {
                            if (1 == type) {
                                BankDelete(position - 1);
                            }
                        }
                    });
                    delete.show();
                }
            }
        });

    }

    @Override
    public int getLayout() {
        return R.layout.activity_evaluation_management;
    }

    /**
     * Loads all cards with the stored token; each element of the msg array becomes one row
     * appended to listData, so callers clear it first to avoid showing cards twice. An empty array
     * shows a notice instead, and both success and failure end the pull-to-refresh animation.
     */
    private void BankList() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        di.getBackstageData(map, getProgessDialog("正在加载...", true), MyUrl.BankList(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject object) {
                JSONArray msg = object.optJSONArray("msg");
                if (msg.length() != 0) {
                    for (int i = 0; i < msg.length(); i++) {
                        JSONObject json = msg.optJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("bank_id", json.optString("bank_id"));
                        hashMap.put("name", json.optString("name"));
                        hashMap.put("bank_name", json.optString("bank_name"));
                        hashMap.put("bank_number", json.optString("bank_number"));
                        listData.add(hashMap);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    toastShort("暂时没有银行卡!");
                }
                bank_card_list.onRefreshComplete();
            }

            @Override
            public void onFailure(JSONObject object) {
                toastShort(object.optString("msg"));
                bank_card_list.onRefreshComplete();
            }
        });
    }

    /**
     * Deletes the card at listData index position on the server and removes that same index
     * locally only once the server reports success; on failure the list is left unchanged and the
     * server's msg is shown.
     */
    private void BankDelete(final int position) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("token", aq.getString("token"));
        map.put("bank_id", listData.get(position).get("bank_id"));
        di.getBackstageData(map, getProgessDialog("正在删除...", true), MyUrl.BankDelete(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject object) {
                toastShort(object.optString("msg"));
                listData.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(JSONObject object) {
                toastShort(object.optString("msg"));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //添加银行卡回调监听
        if (StringTools.REQUEST_CODE == requestCode && StringTools.RESULT_CODE == resultCode) {
            // Only a card-added result from AddBankCardActivity reloads; clearing first keeps
            // BankList from appending the cards already shown.
            listData.clear();
            adapter.notifyDataSetChanged();
            BankList();
        }
    }
}
