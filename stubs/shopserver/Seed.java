// A plain stand-in for the shop's API server: the state it starts with (three accounts, the verified one with
// orders in every status, messages, comments, cards, money and bond records, certificates and cases; the
// project/material/spec catalogue).
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static shopserver.ShopServer.id;
import static shopserver.ShopServer.img;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.o;

/**
 * seed builds the catalogue first, because orders prices its lines through OrderApi.line against
 * that catalogue. It then creates three users through AccountApi.newUser and fills the first with
 * orders, messages, cards, finance, bond, service, certificate and case records, all timed
 * relative to now. Each order takes its status from STATUSES, and its buyer and title cycle by
 * index. Orders in status 2 to 4 get one or two lines and a total, and each status-4 order gets a
 * comment whose star and text are chosen by how many finished orders came before it. The first six
 * orders also become type "2" messages, and each finished order adds a service record. Catalogue
 * ids are derived from their positions: project p (0-based) gets p+1, material m gets
 * (p+1)*10+m+1, and spec s gets (p+1)*100+m*10+s-1. For example, the second material of the first
 * project has id 12, and its first spec has id 111. Any failure is rethrown unchecked.
 */
final class Seed {
    static final String[][] BUYERS = {{"李女士", "13900000011"}, {"王先生", "13900000012"}, {"赵女士", "13900000013"},
            {"陈先生", "13900000014"}, {"刘女士", "13900000015"}};
    static final String[] TITLES = {"卫生间防水翻新", "客厅墙面刷漆", "厨房地面铺砖", "卧室吊顶", "阳台墙面翻新", "书房地面铺砖"};
    /** Order statuses, newest first: 1 prepare, 2 awaiting the buyer, 3 under construction, 4 done, 5 cancelled. */
    static final int[] STATUSES = {1, 2, 3, 1, 4, 1, 5, 3, 4, 1, 2, 4, 1, 3, 4, 1, 5, 4, 4};

    private Seed() {
    }

    static void seed() {
        try {
            catalogue();
            long now = System.currentTimeMillis() / 1000;
            long today = MoneyApi.today();
            ShopServer.User u = AccountApi.newUser("13800000001", "123456");
            u.profile.put("nikename", "张师傅").put("real_name", "张三").put("idcard_number", "420102199001011234")
                    .put("family", "湖北省武汉市江岸区").put("location", "湖北省武汉市洪山区").put("avatar", img("avatar_worker"))
                    .put("idcard_img", img("idcard_worker")).put("authentication", 2).put("status", 2)
                    .put("service_area", "洪山区、武昌区").put("work_time", "5").put("sale", "1");
            u.money = 3000;
            u.bond = 1000;
            orders(u, now);
            for (int i = 0; i < 7; i++)
                u.list("msgs").add(AccountApi.notice("平台公告第" + (7 - i) + "期：请按时完成施工并上传照片", i >= 3,
                        String.valueOf(now - 3600 - i * 86400L)));
            for (int i = 0; i < 6; i++) {
                JSONObject order = u.list("orders").get(i);
                JSONObject m = ShopServer.pick(order, "prov", "city", "dist", "address", "mobile", "title", "nikename", "avatar", "img");
                u.list("msgs").add(m.put("type", "2").put("read", i >= 2).put("content", "订单提醒：" + order.optString("title"))
                        .put("time", String.valueOf(now - 1800 - i * 43200L)));
            }
            u.list("cards").add(o("bank_id", id(), "name", "张三", "bank_name", "中国建设银行", "number", "6217000010001234567"));
            u.list("cards").add(o("bank_id", id(), "name", "张三", "bank_name", "中国工商银行", "number", "6222020200009876543"));
            String[][] finance = {{"2", "订单收入", "卫生间防水翻新 订单完工", "860.00"}, {"2", "订单收入", "卧室吊顶 订单完工", "1200.00"},
                    {"1", "提现", "提现至中国建设银行(尾号4567)", "500.00"}, {"2", "订单收入", "客厅墙面刷漆 订单完工", "1530.00"},
                    {"1", "缴纳保证金", "余额支付保证金", "1000.00"}, {"2", "订单收入", "厨房地面铺砖 订单完工", "2400.00"},
                    {"1", "提现", "提现至中国工商银行(尾号6543)", "800.00"}, {"2", "订单收入", "阳台墙面翻新 订单完工", "700.00"}};
            for (int i = 0; i < finance.length; i++)
                u.list("finance").add(o("type", finance[i][0], "title", finance[i][1], "content", finance[i][2],
                        "price", finance[i][3], "time", String.valueOf(i < 2 ? Math.max(today, now - 600 - i * 600) : now - i * 86400L)));
            String[][] bonds = {{"2", "补缴保证金", "200.00"}, {"1", "赔付扣除", "200.00"}, {"2", "缴纳保证金", "500.00"},
                    {"2", "缴纳保证金", "500.00"}, {"3", "解冻退回", "300.00"}, {"2", "缴纳保证金", "300.00"}};
            for (int i = 0; i < bonds.length; i++) {
                JSONObject b = o("bond_id", id(), "uid", u.field("uid"), "sn", "BZ2024" + (60100 - i), "type", bonds[i][0],
                        "status", bonds[i][1], "price", bonds[i][2], "time", String.valueOf(now - (i + 2) * 86400L * 7));
                if (i == 1) b.put("claim", o("nikename", "赵女士", "mobile", "13900000013", "info", "墙面刷漆后一周出现开裂，申请赔付返工费用。"));
                u.list("bonds").add(b);
            }
            String[] problems = {"墙面有少量掉漆，需要补刷", "地砖有一块空鼓", "吊顶接缝处开裂", "防水层渗漏，楼下有水印", "踢脚线松动", "瓷砖缝隙发黑"};
            for (JSONObject order : u.list("orders"))
                if (order.optString("sell_status").equals("4"))
                    u.list("services").add(o("order_id", order.optString("order_id"), "nikename", order.optString("nikename"),
                            "mobile", order.optString("mobile"), "info", problems[u.list("services").size()]));
            u.list("certs").add(o("id", id(), "uid", u.field("uid"), "name", "建筑施工特种作业操作资格证", "number", "WH2019001234",
                    "level", "中级", "mechanism", "武汉市住房和城乡建设局", "validity", "2027-06-30",
                    "positive", img("cert1_front"), "back", img("cert1_back")));
            u.list("certs").add(o("id", id(), "uid", u.field("uid"), "name", "防水工职业技能等级证书", "number", "FS2020005678",
                    "level", "高级", "mechanism", "湖北省人力资源和社会保障厅", "validity", "2026-12-31",
                    "positive", img("cert2_front"), "back", img("cert2_back")));
            u.list("cases").add(o("case_id", id(), "uid", u.field("uid"), "title", "光谷某小区卫生间防水",
                    "content", "拆除旧瓷砖，做两遍防水涂料并闭水试验48小时，重新铺贴墙地砖。", "img",
                    new JSONArray().put(img("case1_a")).put(img("case1_b"))));
            u.list("cases").add(o("case_id", id(), "uid", u.field("uid"), "title", "三室两厅全屋刷漆",
                    "content", "墙面找平、打磨，刷一底两面环保乳胶漆，工期五天。", "img", new JSONArray().put(img("case2_a"))));

            ShopServer.User n = AccountApi.newUser("13800000002", "123456");
            n.profile.put("nikename", "李师傅");
            // Identity entered, but no avatar or ID-card picture on the server yet, and no cases.
            AccountApi.newUser("13800000003", "123456").profile.put("nikename", "王师傅").put("real_name", "王五")
                    .put("idcard_number", "420102198803033456").put("avatar", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void orders(ShopServer.User u, long now) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String[][] lines = {{"1", "11", "白色", "45"}, {"2", "21", "600×600", "30"}, {"3", "31", "9.5mm", "18"}, {"1", "12", "2.0mm", "12"}};
        String[] comments = {"师傅很专业，活干得干净利落。", "施工准时，收尾也很仔细，推荐！", "整体满意，个别地方返工了一次。",
                "态度很好，价格公道。", "做得一般，工期拖了两天。", "非常满意，下次还找张师傅。"};
        int done = 0;
        for (int i = 0; i < STATUSES.length; i++) {
            String[] buyer = BUYERS[i % BUYERS.length];
            String orderId = id();
            long time = now - (i + 1) * 3 * 86400L;
            JSONObject order = o("order_id", orderId, "order_sn", "MF" + (20240600 + STATUSES.length - i), "sell_status", String.valueOf(STATUSES[i]),
                    "title", TITLES[i % TITLES.length], "nikename", buyer[0], "mobile", buyer[1], "avatar", img("buyer" + i % BUYERS.length),
                    "img", img("order" + i % TITLES.length), "prov", "湖北省", "city", "武汉市", "dist", i % 2 == 0 ? "洪山区" : "武昌区",
                    "address", "珞喻路" + (100 + i) + "号" + (i % 6 + 1) + "栋" + (300 + i) + "室", "time", String.valueOf(time),
                    "service_time", day.format(new Date((time + 4 * 86400L) * 1000)), "price", "0.00", "lists", new JSONArray());
            if (STATUSES[i] >= 2 && STATUSES[i] <= 4) {
                for (int l = 0; l <= i % 2; l++) {
                    String[] line = lines[(i + l) % lines.length];
                    order.getJSONArray("lists").put(OrderApi.line(line[0], line[1], line[2], line[3]));
                }
                OrderApi.total(order);
            }
            if (STATUSES[i] == 5) order.put("cancel_content", "临时有事");
            if (i == 5) order.put("avatar", "").put("img", ""); // a buyer and an order without a picture
            u.list("orders").add(order);
            if (STATUSES[i] == 4) {
                JSONObject c = o("comment_id", id(), "order_id", orderId, "uid", "20" + i, "nikename", buyer[0],
                        "avatar", order.optString("avatar"), "star", "553425".substring(done, done + 1), "content", comments[done],
                        "time", String.valueOf(time + 2 * 86400L), "img", new JSONArray().put(img("comment" + done + "_a")).put(img("comment" + done + "_b")));
                if (done == 0) c.put("next", o("comment_id", id(), "content", "感谢您的认可，欢迎再次光临！", "time", day.format(new Date((time + 60 * 3600L) * 1000))));
                if (done == 5) c.put("next", new JSONArray()); // as a server may send "no reply"
                u.list("comments").add(c);
                done++;
            }
        }
    }

    private static void catalogue() throws Exception {
        Object[][] projects = {
                {"墙面刷漆", new String[][]{{"环保乳胶漆", "35.00", "白色", "米黄", "浅灰"}, {"防水涂料", "45.00", "1.5mm", "2.0mm"}}},
                {"地面铺砖", new String[][]{{"抛光砖", "80.00", "600×600", "800×800"}, {"仿古砖", "95.00", "300×300", "600×600"}}},
                {"吊顶", new String[][]{{"石膏板", "60.00", "9.5mm", "12mm"}, {"铝扣板", "75.00", "300×300", "300×600"}}}};
        ShopServer.catalogue = new JSONArray();
        for (int p = 0; p < projects.length; p++) {
            JSONArray materials = new JSONArray();
            String[][] ms = (String[][]) projects[p][1];
            for (int m = 0; m < ms.length; m++) {
                JSONArray specs = new JSONArray();
                for (int s = 2; s < ms[m].length; s++) specs.put(o("id", (p + 1) * 100 + m * 10 + s - 1, "name", ms[m][s]));
                materials.put(o("material_id", String.valueOf((p + 1) * 10 + m + 1), "project_id", String.valueOf(p + 1),
                        "name", ms[m][0], "price", ms[m][1], "tile", specs));
            }
            ShopServer.catalogue.put(o("id", String.valueOf(p + 1), "name", projects[p][0], "unit", "㎡", "cailiao", materials));
        }
    }
}
