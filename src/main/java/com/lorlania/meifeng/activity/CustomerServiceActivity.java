/*
 * Shows a paged, pull-to-refresh list of after-sales records fetched from the server. initUI
 * requests the first page and attaches an adapter over listData. Pull-down resets page to 1 and
 * clears the rows, and pull-up increments page; both then call ServiceList. Each successful
 * response appends one map per JSON item to listData, so the shared list and the page counter
 * together decide which rows appear.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.widget.ListView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.CustomerServiceAdapter;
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

public class CustomerServiceActivity extends MyBaseActivity {
	private PullToRefreshListView ptrlv_bond_list;
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private CustomerServiceAdapter adapter;
	private DebugInterface di;
	/**
	 * Page number sent with each request: it starts at 1, is reset to 1 on pull-down and is
	 * incremented before each pull-up load.
	 */
	int page = 1;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setMyTitle("售后服务");
		ptrlv_bond_list = viewId(R.id.ptrlv_bond_list);

		di = new DebugInterface(aq, this);
		// BOTH enables pull-down and pull-up, which regUIEvent maps to reload and next page
		// respectively.
		ptrlv_bond_list.setMode(PullToRefreshBase.Mode.BOTH);
		ptrlv_bond_list.getRefreshableView().setDividerHeight(10);
		ServiceList();
		adapter = new CustomerServiceAdapter(context, listData);
		ptrlv_bond_list.setAdapter(adapter);

	}

	@Override
	public void regUIEvent() {
		ptrlv_bond_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						// Clearing before the request keeps the new page 1 from being appended
						// after the old rows.
						listData.clear();
						ServiceList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after the first load page is 1, so the first pull-up sends page
						// 2 and its rows are appended after page 1's.
						page++;
						ServiceList();
					}
				});

	}

	@Override
	public int getLayout() {
		return R.layout.activity_bond_list;
	}

	/**
	 * 售后列表
	 */
	private void ServiceList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", aq.getString("token"));
		params.put("page", page);

		di.getBackstageData(params, getProgessDialog("正在加载...", true),
				MyUrl.ServiceList(), new CallBackJSON() {

					@Override
					public void onSuccess(JSONObject jsonObj) {
						// 获取数据成功时
						JSONArray arr = jsonObj.optJSONArray("msg");
						// An empty array adds no rows, but the adapter is still notified and the
						// refresh indicator still stops.
						if (arr.length() != 0) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.optJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("order_id", obj.optString("order_id"));
								map.put("info",
										obj.optString("info"));
								map.put("nikename", obj.optString("nikename"));
								map.put("mobile", obj.optString("mobile"));
								listData.add(map);
							}
						}

						adapter.notifyDataSetChanged();
						ptrlv_bond_list.onRefreshComplete();
					}

					@Override
					public void onFailure(JSONObject jsonObj) {
						toastShort(jsonObj.optString("msg"));
						// The refresh is ended on failure too, so the pull indicator stops whether
						// or not the request succeeded.
						ptrlv_bond_list.onRefreshComplete();
					}
				});

	}

}
