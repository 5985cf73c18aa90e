// A plain stand-in for the shop's API server: the project catalogue, orders and their status moves, the
// buyers' comments with the worker's replies, and after-sale service records.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;

import static shopserver.ShopServer.catalogue;
import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.find;
import static shopserver.ShopServer.id;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.o;
import static shopserver.ShopServer.page;
import static shopserver.ShopServer.routes;

/**
 * Registers the catalogue, order, comment and service routes in the shared route table. Handlers
 * find the caller's order by order_id and move its sell_status from 1 to 2 when lines are added,
 * from 1 to 5 when it is cancelled, and from 3 to 4 when work ends. Ending work credits the order
 * price to the user's money through MoneyApi.record. line prices each row as square times the
 * material's price, looking it up by scanning the shared catalogue, so the catalogue must be set
 * first; total then sums the row prices. RemindBuyers returns a Fail with code "0" rather than
 * throwing it.
 */
final class OrderApi {
    private OrderApi() {
    }

    /** A product line of an order, priced from the catalogue: square × the material's unit price. */
    static JSONObject line(String projectId, String materialId, String spec, String square) throws Exception {
        double amount;
        try {
            amount = Double.parseDouble(square);
        } catch (NumberFormatException e) {
            throw fail("请填写数量");
        }
        if (amount <= 0) throw fail("请填写数量");
        for (int p = 0; p < catalogue.length(); p++) {
            JSONObject project = catalogue.getJSONObject(p);
            JSONArray materials = project.getJSONArray("cailiao");
            for (int m = 0; m < materials.length(); m++) {
                JSONObject material = materials.getJSONObject(m);
                if (project.optString("id").equals(projectId) && material.optString("material_id").equals(materialId))
                    return o("order_project_id", id(), "project_id", projectId, "material_id", materialId,
                            "project_name", project.optString("name"), "material_name", material.optString("name"), "spec", spec,
                            "unit", project.optString("unit"), "square", square, "material_price", material.optString("price"),
                            "price", money(amount * material.getDouble("price")));
            }
        }
        throw fail("施工项目不存在");
    }

    /** Sets the order's price to the sum of its lines. */
    static void total(JSONObject order) throws Exception {
        double sum = 0;
        JSONArray lines = order.getJSONArray("lists");
        for (int i = 0; i < lines.length(); i++) sum += lines.getJSONObject(i).getDouble("price");
        order.put("price", money(sum));
    }

    private static JSONObject order(Req q) {
        return find(q.user.list("orders"), "order_id", q.get("order_id"), "订单不存在");
    }

    /** The order, when it is in the given status; else the failure message. */
    private static JSONObject order(Req q, String status, String otherwise) {
        JSONObject order = order(q);
        if (!order.optString("sell_status").equals(status)) throw fail(otherwise);
        return order;
    }

    static void register() {
        routes.put("index/Project", q -> catalogue);
        routes.put("user/OrderList", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : q.user.list("orders"))
                if (q.get("status").isEmpty() || o.optString("sell_status").equals(q.get("status"))) rows.add(o);
            return page(rows, q);
        });
        routes.put("user/OrderInfo", q -> {
            JSONObject order = order(q);
            return o("order_info", order, "lists", order.getJSONArray("lists"));
        });
        routes.put("user/OrderCancel", q -> {
            JSONObject order = order(q, "1", "该订单当前不能取消");
            order.put("cancel_content", q.need("cancel_content", "取消原因")).put("sell_status", "5");
            return "订单已取消";
        });
        routes.put("user/OrderProductAdd", q -> {
            JSONObject order = order(q, "1", "该订单已提交过施工确认单");
            JSONArray data = new JSONArray(q.need("data", "施工项目")), lines = new JSONArray();
            if (data.length() == 0) throw fail("请添加施工项目");
            for (int i = 0; i < data.length(); i++) {
                JSONObject d = data.getJSONObject(i);
                lines.put(line(d.optString("project_id"), d.optString("material_id"), d.optString("spec"), d.optString("square")));
            }
            order.put("lists", lines).put("sell_status", "2");
            total(order);
            return "施工确认单已提交，等待业主付款";
        });
        routes.put("user/WorkEnd", q -> {
            JSONObject order = order(q, "3", "该订单不在施工中");
            order.put("sell_status", "4");
            // The worker is paid for the finished order.
            MoneyApi.record(q.user, "2", "订单收入", order.optString("title") + " 订单完工", order.getDouble("price"));
            q.user.money += order.getDouble("price");
            return "施工已完成";
        });
        routes.put("user/RemindBuyers", q -> {
            order(q, "2", "该订单无需提醒业主");
            return new Fail("0", "已提醒业主尽快付款");
        });
        routes.put("user/OrderComment", q -> {
            JSONObject order = order(q), c = null;
            for (JSONObject x : q.user.list("comments")) if (x.optString("order_id").equals(order.optString("order_id"))) c = x;
            if (c == null) throw fail("买家暂未评价");
            return o("star", c.optString("star"), "content", c.optString("content"), "time", c.optString("time"),
                    "nikename", c.optString("nikename"), "avatar", c.optString("avatar"), "img", c.getJSONArray("img"),
                    "title", order.optString("title"), "order_img", order.optString("img"), "price", order.optString("price"),
                    "num", String.valueOf(order.getJSONArray("lists").length()));
        });

        routes.put("user/CommentList", q -> page(q.user.list("comments"), q));
        routes.put("user/ReplyComments", q -> {
            JSONObject c = find(q.user.list("comments"), "comment_id", q.get("partent_id"), "评价不存在");
            if (c.optJSONObject("next") != null) throw fail("该评价已回复");
            c.put("next", o("comment_id", id(), "content", q.need("content", "回复内容"), "time", time()));
            return "回复成功";
        });
        routes.put("user/EditReplyComments", q -> {
            for (JSONObject c : q.user.list("comments")) {
                JSONObject reply = c.optJSONObject("next");
                if (reply != null && reply.optString("comment_id").equals(q.get("comment_id"))) {
                    reply.put("content", q.need("content", "回复内容")).put("time", time());
                    return "修改成功";
                }
            }
            throw fail("回复不存在");
        });
        routes.put("user/ServiceList", q -> page(q.user.list("services"), q));
    }

    /** A reply's time is shown as it comes, so it is sent formatted. */
    private static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
