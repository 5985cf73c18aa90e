/*
 * Builds a construction confirmation form: a catalogue of projects, each with materials and each
 * material with specs, is loaded once into listData, and the user adds rows that pick a project,
 * material, spec and quantity. Each row keeps its choices as view tags: indices into listData on
 * the project, material and spec views, the unit price on the price label, the line price on the
 * quantity field and the quantity text on the cost label. getPrice sums the line prices into the
 * total whenever a quantity changes or a row is removed. submitList reads the tags of every row
 * into a JSON array, and OrderProductAdd sends it with the order_id extra and returns a result to
 * the caller on success.
 */
package com.lorlania.meifeng.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.meifeng.R;
import com.lorlania.meifeng.base.AppContext;
import com.lorlania.meifeng.base.DebugInterface;
import com.lorlania.meifeng.base.MyBaseActivity;
import com.lorlania.meifeng.base.MyUrl;
import com.lorlania.meifeng.entity.ParentData;
import com.lorlania.meifeng.interfaces.CallBackJSON;
import com.lorlania.meifeng.interfaces.CallBackPoiStr;
import com.lorlania.meifeng.popupwindow.PopupMaterialList;
import com.lorlania.meifeng.popupwindow.PopupProjectList;
import com.lorlania.meifeng.popupwindow.PopupTileList;
import com.lorlania.meifeng.utils.DoubleMethod;
import com.lorlania.meifeng.utils.StringTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 施工确认单
 */
public class ConstructionConfirmationActivity extends MyBaseActivity {


    /**
     * Holds the row views; its child count is the number of rows, and getPrice and submitList walk
     * its children.
     */
    private LinearLayout ll_projects_add;
    private DebugInterface di;
    /**
     * These popups are created anew on each click, each over the list that matches the current
     * choice.
     */
    private PopupProjectList ppl;//施工项目弹出框
    private PopupMaterialList pml;//材料弹出框
    private PopupTileList ptl;//规格弹出框
    private TextView total;//工程总价
    /**
     * Recomputed from zero by getPrice and only shown in total.
     */
    private double totalPrice = 0;
    /**
     * Replaced by a new array at the start of each submitList, so rows collected by a stopped
     * attempt are not sent again.
     */
    private JSONArray uploadData = new JSONArray();
    /**
     * Project catalogue filled by getData; each row's project tag is an index into it, so its
     * order must stay fixed once rows exist.
     */
    private ArrayList<ParentData> listData = new ArrayList<>();
    /**
     * Replaced with the chosen project's material list each time a material popup is opened; that
     * popup's choice reads from it.
     */
    ArrayList<HashMap<String, Object>> childData = new ArrayList<>();

    @Override
    public void updateUI(Message msg) {

    }

    @Override
    public void initUI() {
        setMyTitle("施工确认单");
        ll_projects_add = viewId(R.id.ll_projects_add);
        total = viewId(R.id.tv_cc_cost);
        di = new DebugInterface(aq, this);
        // The catalogue loads only here; until the answer arrives listData stays empty.
        getData();
    }

    /**
     * 获取确认施工单所需的数据
     */
    private void getData() {
        // No parameters are sent; msg is read as the array of projects.
        di.getBackstageData(null, getProgessDialog("正在加载...", true), MyUrl.Project(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                JSONArray jsonArray = jsonObject.optJSONArray("msg");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    ParentData data = new ParentData();
                    data.setId(json.optString("id"));
                    data.setName(json.optString("name"));
                    data.setUnit(json.optString("unit"));
                    // Each project carries its materials from cailiao, parsed into maps by
                    // getChildData.
                    data.setList(getChildData(json.optJSONArray("cailiao")));
                    listData.add(data);
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                toastShort(jsonObject.optString("msg"));
            }
        });
    }

    /**
     * 二级项目内容的解析
     *
     * @param cailiao 需要解析的项目内容的JsonArray
     *
     * @return 二级项目每个子项的数据
     */
    private ArrayList<HashMap<String, Object>> getChildData(JSONArray cailiao) {
        // A local list, separate from the childData field.
        ArrayList<HashMap<String, Object>> childData = new ArrayList<>();
        // Every material stores its spec list under "tile" as ArrayList<HashMap<String, String>>.
        // The spec popup and submitList cast it back to that type.
        for (int i = 0; i < cailiao.length(); i++) {
            JSONObject jsonObject = cailiao.optJSONObject(i);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("material_id", jsonObject.optString("material_id"));
            hashMap.put("project_id", jsonObject.optString("project_id"));//项目的ID
            hashMap.put("name", jsonObject.optString("name"));//材料的名称
            hashMap.put("tile", getInsideChildData(jsonObject.optJSONArray("tile")));
            hashMap.put("price", jsonObject.optString("price"));//单价
            childData.add(hashMap);
        }
        return childData;
    }

    /**
     * 规格列表的解析
     */
    private ArrayList<HashMap<String, String>> getInsideChildData(JSONArray tile) {
        ArrayList<HashMap<String, String>> insideChildData = new ArrayList<>();
        // A missing or empty tile array yields an empty spec list, not null.
        if (tile != null && tile.length() != 0) {
            for (int i = 0; i < tile.length(); i++) {
                JSONObject jsonObject = tile.optJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("name", jsonObject.optString("name"));//规格的名称
                hashMap.put("id", jsonObject.optString("id"));//规格的id
                insideChildData.add(hashMap);
            }
        }
        return insideChildData;
    }

    @Override
    public void regUIEvent() {
        //新建项目
        clickView(R.id.tv_btn_add_project, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press appends one new, empty row.
                Add(ll_projects_add);
            }
        });
        //确认施工单
        clickView(R.id.tv_btn_projects_confirmation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitList();
            }
        });
    }

    /**
     * 添加项目明细
     */
    public void Add(LinearLayout linearLayout) {

        // Inflated without a parent; addView at the end of this method attaches it.
        final View view = LayoutInflater.from(this).inflate(R.layout.item_projects_confirmation, null);
        final EditText ed_item_project_num = (EditText) view.findViewById(R.id.ed_item_project_num);// edit_text 数量
        // The quantity stays disabled until the spec popup is opened, which needs a project and
        // material first.
        ed_item_project_num.setEnabled(false);
        final TextView cost = (TextView) view.findViewById(R.id.tv_pc_cost);// 价格
        final TextView tile = (TextView) view.findViewById(R.id.tv_pc_tile);//规格
        final TextView unit = (TextView) view.findViewById(R.id.tv_pc_unit);//单位
        final TextView unit_price = (TextView) view.findViewById(R.id.tv_projects_unit_price);// 单价
        final TextView sp_project = (TextView) view.findViewById(R.id.spinner_select_project);// 项目
        final TextView sp_material = (TextView) view.findViewById(R.id.spinner_select_material);// 材料
        ImageView img_del = (ImageView) view.findViewById(R.id.img_del);// 删除
        img_del.setOnClickListener(new View.OnClickListener() {//删除
            @Override
            public void onClick(View v) {
                // Removing the row drops its line price from the next sum and lowers the row count
                // shown.
                ll_projects_add.removeView(view);
                getPrice();
                setText(R.id.tv_cc_projects_num, "共有" + ll_projects_add.getChildCount() + "个项目");
            }
        });
        sp_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup lists listData and reports the picked index and name.
                ppl = new PopupProjectList(ConstructionConfirmationActivity.this, listData, new CallBackPoiStr() {

                    @Override
                    public void backposition(int position, String name) {
                        // The unit shown in the row comes from the picked project.
                        unit.setText(listData.get(position).getUnit());
                        sp_project.setText(name);
                        // The index stored here is the key that the material selector and submitList
                        // use to find this project. The material chosen before belongs to another
                        // list, so it has to be chosen again.
                        sp_project.setTag(position);
                        sp_material.setText("请选择");
                        sp_material.setTag(null);
                    }
                });

                ppl.show(sp_project);

            }
        });

        sp_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder text means no project is picked yet, so there is no index tag to
                // read.
                if ("请选择".equals(sp_project.getText().toString())) {
                    toastShort("请先选择施工项目!");
                } else {
                    // Tag set by the project popup; that project's material list is kept in the
                    // childData field so the callback below can look up the pick.
                    int tag = (Integer) sp_project.getTag();
                    childData = listData.get(tag).getList();
                    pml = new PopupMaterialList(ConstructionConfirmationActivity.this, childData, new CallBackPoiStr() {
                        @Override
                        public void backposition(int position, String name) {
                            sp_material.setText(name);
                            // The price is kept as a string: shown on the label and stored as its
                            // tag for the quantity watcher.
                            String p = childData.get(position).get("price") + "";
                            unit_price.setText("单价：" + p + "/㎡");
                            unit_price.setTag(p);
                            // Index into the project's material list, read by the spec popup and
                            // submitList.
                            sp_material.setTag(position);
                            // The spec list is this material's, so the spec is chosen again; the
                            // quantity watcher runs again to price the quantity at the new price.
                            tile.setText("请选择");
                            tile.setTag(null);
                            ed_item_project_num.setText(ed_item_project_num.getText());
                        }
                    });

                    pml.show(sp_material);
                }
            }
        });

        tile.setOnClickListener(new View.OnClickListener() {//规格 / 商标
            @Override
            public void onClick(View v) {
                if ("请选择".equals(sp_project.getText().toString())) {
                    toastShort("请先选择施工项目!");
                } else if ("请选择".equals(sp_material.getText().toString())) {
                    toastShort("请先选择材料!");
                } else {
                    // Opening the spec popup unlocks the quantity field; project and material are
                    // already known at this point.
                    ed_item_project_num.setEnabled(true);
                    int tag = (Integer) sp_material.getTag();
                    // The spec list is reached through the project index and then the material
                    // index.
                    final ArrayList<HashMap<String, String>> insideData = (ArrayList<HashMap<String, String>>) listData.get((Integer) sp_project.getTag()).getList().get(tag).get("tile");
                    ptl = new PopupTileList(ConstructionConfirmationActivity.this, insideData, new CallBackPoiStr() {
                        @Override
                        public void backposition(int position, String name) {
                            tile.setText(name);
                            // Spec index; submitList reads the spec name through it.
                            tile.setTag(position);
                        }
                    });
                    ptl.show(tile);
                }
            }
        });

        ed_item_project_num.addTextChangedListener(new TextWatcher() {// 计算价格

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence text, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable ed) {
                // An empty quantity clears both tags. getPrice then skips this row, and submitList
                // refuses to submit it.
                if ("".equals(getEditTextString(ed_item_project_num))) {// 数量为空
                    cost.setText("¥0.00");
                    ed_item_project_num.setTag(null);
                    cost.setTag(null);
                } else {
                    // The unit price stored by the material popup; null while no material is
                    // picked.
                    String price = (String) unit_price.getTag();
                    // A lone "." is not a number and is not recomputed, so the tags keep their
                    // previous values. Nothing is computed either until a material price has been set.
                    if (ed.toString().trim() != null && price != null
                            && !".".equals(getEditTextString(ed_item_project_num))) {
                        // Example: quantity 2.5 and unit price "40" give 100.0, kept as a Double
                        // tag and shown as ¥100.0.
                        double p = Double.valueOf(ed.toString().trim()) * Double.valueOf(price);
                        ed_item_project_num.setTag(p);
                        cost.setText("¥" + ed_item_project_num.getTag());
                        // The cost label's tag keeps the quantity text, which submitList sends as
                        // square.
                        cost.setTag(getEditTextString(ed_item_project_num));
                    }
                }
                // The total is recomputed on every change, including when the quantity is emptied.
                getPrice();
            }
        });
        linearLayout.addView(view);// 添加条目
        setText(R.id.tv_cc_projects_num, "共有" + ll_projects_add.getChildCount() + "个项目");
    }

    /**
     * 计算总价
     */
    private void getPrice() {
        // Starting from zero on each call keeps removed rows and changed quantities from adding to
        // an old total.
        totalPrice = 0.00;
        for (int i = 0; i < ll_projects_add.getChildCount(); i++) {
            View child = ll_projects_add.getChildAt(i);
            EditText ed_item_project_num = (EditText) child.findViewById(R.id.ed_item_project_num);
            // Rows without a line price tag, because the quantity is empty or no price was set,
            // add nothing.
            if (ed_item_project_num.getTag() != null) {
                double tag = (double) ed_item_project_num.getTag();
                totalPrice = DoubleMethod.add(totalPrice, tag);
            }
        }
        // Shown as a plain number, without the ¥ prefix used on each row.
        total.setText(String.valueOf(totalPrice));
    }

    @Override
    public int getLayout() {
        return R.layout.activity_construction_confirmation;
    }

    /**
     * 收集界面上填写的数据并提交
     */
    private void submitList() {
        // Rows are checked in order. The first row missing a project, material, spec or quantity
        // shows a toast and stops the whole submission; the next try collects the rows afresh.
        uploadData = new JSONArray();
        for (int i = 0; i < ll_projects_add.getChildCount(); i++) {
            View child = ll_projects_add.getChildAt(i);
            TextView sp_project = (TextView) child.findViewById(R.id.spinner_select_project);// 项目
            TextView sp_material = (TextView) child.findViewById(R.id.spinner_select_material);// 材料
            TextView tile = (TextView) child.findViewById(R.id.tv_pc_tile);//规格
            final EditText ed_item_project_num = (EditText) child
                    .findViewById(R.id.ed_item_project_num);// edit_text 数量

            final TextView cost = (TextView) child.findViewById(R.id.tv_pc_cost);// 价格
            if (sp_project.getTag() == null) {
                toastShort("请选择施工项目!");
                return;
            } else if (sp_material.getTag() == null) {
                toastShort("请选择材料!");
                return;
            } else if (tile.getTag() == null) {
                toastShort("请选择规格!");
                return;
            } else if (cost.getTag() == null) {
                toastShort("请填写数量!");
                return;
            }
            // Each index was set by a popup: the project's into listData, the material's into that
            // project's list, the spec's into that material's tile list.
            int pro_position = (int) sp_project.getTag();
            int mal_position = (int) sp_material.getTag();
            int tile_position = (int) tile.getTag();
            if (listData != null) {
                ArrayList<HashMap<String, Object>> childData = listData.get(pro_position).getList();
                ArrayList<HashMap<String, String>> insideData = (ArrayList<HashMap<String, String>>) childData.get(mal_position).get("tile");
                JSONObject row = new JSONObject();
                try {
                    // project_id is taken from the material entry, not from the ParentData id.
                    row.put("project_id", childData.get(mal_position).get("project_id"));//项目的id
                    row.put("material_id", childData.get(mal_position).get("material_id"));//材料的id
                    row.put("spec", insideData.get(tile_position).get("name"));//规格
                    row.put("unit", listData.get(pro_position).getUnit());//单位
                    // For quantity 2.5 at 40 the row gets square "2.5" from cost's tag and price
                    // "100.0" from the quantity field's tag.
                    row.put("square", cost.getTag() + "");//数量
                    row.put("price", ed_item_project_num.getTag() + "");//价格
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                uploadData.put(row);
            } else {
                toastShort("确认单请仔细填写");
            }

        }
        // Reached only when every row passed the checks; with no rows an empty array is sent.
        OrderProductAdd(uploadData);
        AppContext.LogInfo("------>", uploadData + "");
    }

    /**
     * 施工确认单的提交
     *
     * @param data 提交数据
     */
    private void OrderProductAdd(JSONArray data) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", aq.getString("token"));
        params.put("data", data);
        // order_id is read from the starting intent and sent with the token and the rows.
        params.put("order_id", getIntent().getStringExtra("order_id"));
        Log.e("params", params + "");
        di.getBackstageData(params, getProgessDialog("正在确认...", true), MyUrl.OrderProductAdd(), new CallBackJSON() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                toastShort(jsonObject.optString("msg"));
                // The intent only carries the result back; the position extra handed in is
                // returned under the same key.
                Intent intent = new Intent(ConstructionConfirmationActivity.this, OrderListActivity.class);
                intent.putExtra("position", getIntent().getStringExtra("position"));
                // The result code goes back to the caller and finish closes the form, but only
                // after a success answer.
                setResult(StringTools.RESULT_CODE, intent);
                finish();
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                toastShort(jsonObject.optString("msg"));
            }
        });
    }
}
