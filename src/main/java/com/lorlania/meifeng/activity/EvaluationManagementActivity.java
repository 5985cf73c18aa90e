/*
 * Lists customer comments page by page and lets the user reply to a comment or edit an existing
 * reply. Loading follows a page/listData pattern: pull-down resets to page 1 and clears the rows,
 * pull-up advances the page, and CommentList appends one map per comment, including nested reply
 * fields when present. Tapping reply or edit in a row opens a DialogInputContent whose text goes
 * to ReplyComments or EditReplyComments. Each of those reloads from page 1 on success.
 */
package com.lorlania.meifeng.activity;

import android.os.Message;
import android.widget.ListView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.adapter.EvaluationManagementAdapter;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.dialog.DialogInputContent;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.interfaces.CallBackPosition;
import com.lorlania.meifeng.interfaces.CallBackString;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvaluationManagementActivity extends MyBaseActivity {
	/**
	 * Current page sent to the comment list request; reset to 1 by pull-down and after a
	 * successful reply or edit, and incremented by pull-up.
	 */
	private int page = 1;
	private PullToRefreshListView eva_manage;
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private EvaluationManagementAdapter adapter;
	private DebugInterface di;

	@Override
	public void updateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setMyTitle("评价管理");
		eva_manage = viewId(R.id.ptrlv_eva_manage);
		di = new DebugInterface(aq, this);

		CommentList();
		// The adapter gets two position callbacks: the first opens a dialog that posts a reply,
		// the second one that edits a reply.
		adapter = new EvaluationManagementAdapter(context, listData,
				new CallBackPosition() {
					public void b_position(final int position) {
						// 每次重建对话框, 使回调对应当前点击的评论
						input = new DialogInputContent(
								EvaluationManagementActivity.this,
								new CallBackString() {
									@Override
									public void callback(String str) {
										// 调用回复接口
										ReplyComments(listData.get(
												position).get("comment_id"),
												str);
									}
								});
						input.show();
					}
				}, new CallBackPosition() {
					@Override
					public void b_position(final int position) {
						// The edit dialog is also rebuilt per tap, so the submitted text goes to
						// the tapped row's reply.
						input = new DialogInputContent(
								EvaluationManagementActivity.this,
								new CallBackString() {
									@Override
									public void callback(String str) {
										// 调用编辑接口

										EditReplyComments(listData.get(
												position).get(
												"comment_id_inside"), str);
									}
								});
						input.show();
					}
				});
		eva_manage.setAdapter(adapter);
		eva_manage.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * Holds the most recently created dialog; each tap replaces it.
	 */
	private DialogInputContent input;

	@Override
	public void regUIEvent() {
		eva_manage
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						listData.clear();
						CommentList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						CommentList();

					}
				});

	}

	@Override
	public int getLayout() {
		return R.layout.activity_evaluation_management;
	}

	/**
	 * 评论列表
	 */
	private void CommentList() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", aq.getString("token"));
		params.put("page", page);

		di.getBackstageData(params, getProgessDialog("正在加载...", true),
				MyUrl.CommentList(), new CallBackJSON() {

					@Override
					public void onSuccess(JSONObject jsonObj) {
						// 获取数据成功时
						JSONArray arr = jsonObj.optJSONArray("msg");
						// An empty msg array shows the no-comments toast, including when a pull-up
						// page returns no further rows.
						if (arr.length() != 0) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.optJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("comment_id", obj.optString("comment_id"));
								map.put("uid",
										obj.optString("uid"));
								map.put("content", obj.optString("content"));
								map.put("star", obj.optString("star"));
								map.put("time", obj.optString("time"));
								map.put("nikename", obj.optString("nikename"));
								map.put("avatar", obj.optString("avatar"));
								// When "next" is absent, null or not an object (e.g. an empty array), optJSONObject
								// gives null, so those rows carry no content_inside, time_inside or comment_id_inside keys.
								if (obj.optJSONObject("next") != null) {
									JSONObject obj_in = obj.optJSONObject("next");
									// Nested reply fields are stored with an _inside suffix so one
									// row map holds both the comment and its reply.
									map.put("content_inside", obj_in.optString("content"));
									map.put("time_inside", obj_in.optString("time"));
									map.put("comment_id_inside", obj_in.optString("comment_id"));
								}
								listData.add(map);
							}
						} else {
							toastShort("暂时没有评价!");
						}
						adapter.notifyDataSetChanged();
						eva_manage.onRefreshComplete();
					}

					@Override
					public void onFailure(JSONObject jsonObj) {
						toastShort(jsonObj.optString("msg"));
						eva_manage.onRefreshComplete();
					}
				});

	}

	/**
	 * 回复评论
	 */
	private void ReplyComments(String parent_id, String str) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", aq.getString("token"));
		// The request carries the parent comment id and the reply text along with the token.
		params.put("partent_id", parent_id);
		params.put("content", str);

		di.getBackstageData(params, getProgessDialog("正在回复...", true),
				MyUrl.ReplyComments(), new CallBackJSON() {

					@Override
					public void onSuccess(JSONObject jsonObj) {
						// 获取数据成功时
						toastShort(jsonObj.optString("msg"));
						// Clears the rows and requests again from page 1.
						page = 1;
						listData.clear();
						CommentList();
					}

					@Override
					public void onFailure(JSONObject jsonObj) {
						// On failure only the message is shown; the list keeps its rows and is not
						// reloaded.
						toastShort(jsonObj.optString("msg"));
					}
				});

	}
	
	/**
	 * 编辑评论
	 */
	private void EditReplyComments(String comment_id, String str) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", aq.getString("token"));
		// Here comment_id is the reply's own id, passed in from comment_id_inside.
		params.put("comment_id", comment_id);
		params.put("content", str);

		di.getBackstageData(params, getProgessDialog("正在修改...", true),
				MyUrl.EditReplyComments(), new CallBackJSON() {

					@Override
					public void onSuccess(JSONObject jsonObj) {
						// 获取数据成功时
						toastShort(jsonObj.optString("msg"));
						// Same reload as after a reply: the rows are cleared and page is reset to 1.
						page = 1;
						listData.clear();
						CommentList();
					}

					@Override
					public void onFailure(JSONObject jsonObj) {
						toastShort(jsonObj.optString("msg"));
					}
				});

	}


}
