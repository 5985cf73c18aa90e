// A plain stand-in for the shop's API server: bank cards, the balance and its records, withdrawals, and the
// bond (amount, records, compensation claims, paying from the balance or by WeChat, thawing).
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.UUID;

import shopserver.ShopServer.Req;
import shopserver.ShopServer.User;

import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.find;
import static shopserver.ShopServer.id;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.now;
import static shopserver.ShopServer.o;
import static shopserver.ShopServer.page;
import static shopserver.ShopServer.pick;
import static shopserver.ShopServer.routes;

/**
 * Registers the money routes in the shared route table. Every handler works on the request's user:
 * it changes that user's money and bond fields and its "cards", "finance", "bonds" and
 * "bondOrders" lists, which the server keeps in memory. Paying a bond from the balance moves the
 * price from money to bond, marks the order paid, and writes both a finance record and a bond
 * record. Thawing writes a type "3" bond record and sets the bond to zero. todayIncome adds up the
 * records that are not of type "1" and are stamped at or after local midnight.
 */
final class MoneyApi {
    private MoneyApi() {
    }

    /** Adds a balance record, newest first: type "1" money going out, "2" money coming in. */
    static void record(User u, String type, String title, String content, double price) throws Exception {
        u.list("finance").add(0, o("type", type, "title", title, "content", content, "price", money(price), "time", now()));
    }

    /** The start of today, in seconds. */
    static long today() {
        return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** What came in today. */
    static double todayIncome(User u) {
        long start = today();
        double sum = 0;
        for (JSONObject r : u.list("finance"))
            if (!"1".equals(r.optString("type")) && r.optLong("time") >= start) sum += r.optDouble("price");
        return sum;
    }

    private static JSONObject card(Req q, String key) {
        if (q.get(key).isEmpty()) throw fail("请选择账户");
        return find(q.user.list("cards"), "bank_id", q.get(key), "银行卡不存在");
    }

    private static String tail(JSONObject card) {
        String number = card.optString("number");
        return number.substring(number.length() - 4);
    }

    private static void bondRecord(User u, String sn, String type, String status, double price) throws Exception {
        u.list("bonds").add(0, o("bond_id", id(), "uid", u.field("uid"), "sn", sn, "type", type, "status", status,
                "price", money(price), "time", now()));
    }

    static void register() {
        routes.put("user/BankAdd", q -> {
            String name = q.need("name", "持卡人"), bank = q.need("bank_name", "开户行"),
                    number = q.need("bank_number", "银行卡号").replace(" ", "");
            if (!number.matches("\\d{12,19}")) throw fail("银行卡号格式不正确");
            q.user.list("cards").add(o("bank_id", id(), "name", name, "bank_name", bank, "number", number));
            return "添加成功";
        });
        // A card's number is answered as its last four digits, which the screens show after a mask.
        routes.put("user/BankList", q -> {
            JSONArray cards = new JSONArray();
            for (JSONObject c : q.user.list("cards")) cards.put(pick(c, "bank_id", "name", "bank_name").put("bank_number", tail(c)));
            return cards;
        });
        routes.put("user/BankDelete", q -> {
            q.user.list("cards").remove(card(q, "bank_id"));
            return "删除成功";
        });
        routes.put("user/Withdrawals", q -> {
            JSONObject card = card(q, "account_id");
            double price;
            try {
                price = Double.parseDouble(q.need("price", "提现金额"));
            } catch (NumberFormatException e) {
                price = 0;
            }
            if (price <= 0) throw fail("请输入正确的提现金额");
            if (price > q.user.money) throw fail("余额不足");
            q.user.money -= price;
            record(q.user, "1", "提现", "提现至" + card.optString("bank_name") + "(尾号" + tail(card) + ")", price);
            return "提现申请已提交";
        });
        routes.put("user/FinanceList", q -> {
            JSONObject msg = o("today_balance", money(todayIncome(q.user)), "banlance", money(q.user.money),
                    "bank_num", String.valueOf(q.user.list("cards").size()));
            JSONArray rows = page(q.user.list("finance"), q);
            // A page past the end has no "data", which the screen reads as the end of the records.
            return rows.length() == 0 ? msg : msg.put("data", rows);
        });

        routes.put("user/BondMoney", q -> money(q.user.bond));
        routes.put("user/BondOrder", q -> {
            for (JSONObject b : q.user.list("bondOrders")) if (!b.optBoolean("paid")) return pick(b, "bond_id", "sn", "price");
            JSONObject b = o("bond_id", id(), "sn", "BZ" + now(), "price", "1000.00", "paid", false);
            q.user.list("bondOrders").add(b);
            return pick(b, "bond_id", "sn", "price");
        });
        routes.put("pay/actionPays", q -> {
            JSONObject order = find(q.user.list("bondOrders"), "bond_id", q.get("id"), "订单不存在");
            if (order.optBoolean("paid")) throw fail("该订单已支付");
            double price = order.getDouble("price");
            if ("1".equals(q.get("type"))) {
                if (price > q.user.money) throw fail("余额不足");
                q.user.money -= price;
                q.user.bond += price;
                order.put("paid", true);
                record(q.user, "1", "缴纳保证金", "余额支付保证金", price);
                bondRecord(q.user, order.optString("sn"), "2", "缴纳保证金", price);
                return "支付成功";
            }
            if (!"2".equals(q.get("type"))) throw fail("请选择支付方式");
            // A prepay payload for the WeChat client; the order stays unpaid until the payment service says so.
            String nonce = UUID.randomUUID().toString().replace("-", "");
            return o("appid", "wx0000000000000000", "partnerid", "1900000001", "prepayid", "wx" + now() + order.optString("bond_id"),
                    "noncestr", nonce, "timestamp", now(), "package", "Sign=WXPay", "sign", nonce.substring(0, 16).toUpperCase());
        });
        routes.put("user/BondList", q -> page(q.user.list("bonds"), q));
        routes.put("user/SeeBond", q -> {
            JSONObject claim = find(q.user.list("bonds"), "bond_id", q.get("bond_id"), "记录不存在").optJSONObject("claim");
            if (claim == null) throw fail("该记录没有赔付信息");
            return claim;
        });
        routes.put("user/ThawBond", q -> {
            JSONObject card = card(q, "account_id");
            if (q.user.bond <= 0) throw fail("暂无可解冻的保证金");
            bondRecord(q.user, "JD" + now(), "3", "解冻退回至" + card.optString("bank_name") + "(尾号" + tail(card) + ")", q.user.bond);
            q.user.bond = 0;
            return "解冻申请已提交";
        });
    }
}
