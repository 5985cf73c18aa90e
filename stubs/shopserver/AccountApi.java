// A plain stand-in for the shop's API server: sign-in, SMS codes, identity, profile and cases, the home
// summary and switches, the mailbox, and certificates.
package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import shopserver.ShopServer.Fail;
import shopserver.ShopServer.Req;
import shopserver.ShopServer.User;

import static shopserver.ShopServer.codes;
import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.find;
import static shopserver.ShopServer.id;
import static shopserver.ShopServer.img;
import static shopserver.ShopServer.money;
import static shopserver.ShopServer.now;
import static shopserver.ShopServer.o;
import static shopserver.ShopServer.page;
import static shopserver.ShopServer.pick;
import static shopserver.ShopServer.routes;
import static shopserver.ShopServer.tokens;
import static shopserver.ShopServer.users;

final class AccountApi {
    private static final Random random = new Random();

    private AccountApi() {
    }

    /** A new account without identity (idcard_number ""), order taking off, order reminders on. */
    static User newUser(String mobile, String password) throws Exception {
        User u = new User();
        u.profile.put("uid", id()).put("mobile", mobile).put("password", password).put("nikename", "").put("avatar", img("avatar_default"))
                .put("real_name", "").put("idcard_number", "").put("idcard_img", "").put("family", "").put("location", "")
                .put("authentication", 0).put("status", 0).put("service_area", "").put("work_time", "").put("sale", "2")
                .put("order_send", "1");
        users.put(mobile, u);
        return u;
    }

    /** A system message (type "1") from the platform, in the fields of an order message. */
    static JSONObject notice(String content, boolean read, String time) throws Exception {
        return o("type", "1", "read", read, "title", "系统通知", "content", content, "prov", "", "city", "", "dist", "",
                "address", "", "mobile", "", "nikename", "平台", "avatar", "", "img", "", "time", time);
    }

    private static void checkCode(Req q, String mobile) {
        if (!q.need("code", "验证码").equals(codes.get(mobile))) throw fail("验证码错误");
    }

    /** Fills the identity fields that IdcardAdd, IdcardEdit and ProfileEdit share; a file replaces a picture. */
    private static void identity(Req q, User u) throws Exception {
        String name = q.need("real_name", "真实姓名"), idcard = q.need("idcard_number", "身份证号");
        u.profile.put("real_name", name).put("idcard_number", idcard).put("family", q.get("home")).put("location", q.get("location"));
        if (!q.get("nikename").isEmpty()) u.profile.put("nikename", q.get("nikename"));
        if (!q.get("mobile").isEmpty()) u.profile.put("mobile", q.get("mobile"));
        if (q.files.containsKey("avatar")) u.profile.put("avatar", q.files.get("avatar"));
        if (q.files.containsKey("img")) u.profile.put("idcard_img", q.files.get("img"));
    }

    private static JSONObject latest(User u, String type) throws Exception {
        for (JSONObject m : u.list("msgs")) if (m.optString("type").equals(type)) return pick(m, "content", "time");
        return o("content", "暂无消息");
    }

    static void register() {
        routes.put("index/SendSms", q -> {
            String mobile = q.get("mobile");
            if (!mobile.matches("1[1-9]\\d{9}")) throw fail("请输入正确的手机号");
            // type "1" asks for a code to reset the password; without it the code is for registering.
            if ("1".equals(q.get("type")) && !users.containsKey(mobile)) throw fail("该手机号未注册");
            if (!"1".equals(q.get("type")) && users.containsKey(mobile)) throw fail("该手机号已注册");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(mobile, code);
            // No SMS is sent: the code is only printed to standard output and kept in codes, where
            // ShopServer.smsCode can read it.
            System.out.println("[shopserver] SMS to " + mobile + ": " + code);
            return new Fail("0", "验证码已发送");
        });
        routes.put("index/Reg", q -> {
            String mobile = q.need("mobile", "手机号");
            if (users.containsKey(mobile)) throw fail("该手机号已注册");
            checkCode(q, mobile);
            if (q.need("password", "密码").length() < 6) throw fail("密码不能少于6位");
            User u = newUser(mobile, q.get("password"));
            u.list("msgs").add(notice("欢迎加入，请先完成身份验证", false, now()));
            return "注册成功";
        });
        routes.put("index/ForgetPassword", q -> {
            User u = users.get(q.need("mobile", "手机号"));
            if (u == null) throw fail("该手机号未注册");
            checkCode(q, q.get("mobile"));
            if (q.need("password", "新密码").length() < 6) throw fail("新密码不能少于6位");
            u.profile.put("password", q.get("password"));
            return "密码修改成功";
        });
        routes.put("index/Login", q -> {
            User u = users.get(q.need("mobile", "手机号"));
            if (u == null) throw fail("该手机号未注册");
            if (!q.need("password", "密码").equals(u.field("password"))) throw fail("密码错误");
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u);
            return o("token", token, "uid", u.field("uid"), "idcard", u.field("idcard_number"), "order_send", u.field("order_send"),
                    "mobile", u.field("mobile"), "nikename", u.field("nikename"));
        });
        routes.put("user/MemberIndex", q -> {
            User u = q.user;
            return o("avatar", u.field("avatar"), "nikename", u.field("nikename"), "authentication", u.profile.optInt("authentication"),
                    "mobile", u.field("mobile"), "location", u.field("location"), "today_money", money(MoneyApi.todayIncome(u)),
                    "money", money(u.money), "order_num", String.valueOf(u.list("orders").size()), "sale", u.field("sale"));
        });
        routes.put("user/OrderTaking", q -> {
            if (!q.get("type").matches("[12]")) throw fail("参数错误");
            q.user.profile.put("sale", q.get("type"));
            return "1".equals(q.get("type")) ? "已开始接单" : "已停止接单";
        });
        routes.put("user/OrderRemind", q -> {
            if (!q.get("type").matches("[12]")) throw fail("参数错误");
            q.user.profile.put("order_send", q.get("type"));
            return "1".equals(q.get("type")) ? "订单提醒已开启" : "订单提醒已关闭";
        });
        routes.put("user/unset_num", q -> {
            for (JSONObject m : q.user.list("msgs")) m.put("read", true);
            return "未读消息已清零";
        });
        routes.put("user/MsgList", q -> {
            int unread = 0;
            for (JSONObject m : q.user.list("msgs")) if (!m.optBoolean("read")) unread++;
            return o("nums", String.valueOf(unread), "system", latest(q.user, "1"), "order", latest(q.user, "2"));
        });
        routes.put("user/MsgInfo", q -> {
            if (!q.get("type").matches("[12]")) throw fail("参数错误");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : q.user.list("msgs")) if (m.optString("type").equals(q.get("type"))) rows.add(m);
            return page(rows, q);
        });

        routes.put("user/IdcardAdd", q -> {
            if (!q.files.containsKey("avatar") || !q.files.containsKey("img")) throw fail("请上传头像和身份证照片");
            identity(q, q.user);
            q.user.profile.put("authentication", 1).put("status", 1);
            return "提交成功，等待审核";
        });
        routes.put("user/IdcardEdit", q -> {
            identity(q, q.user);
            return "修改成功";
        });
        routes.put("user/SearchIdcard", q -> {
            if (q.user.field("idcard_number").isEmpty()) throw fail("尚未进行身份验证");
            return pick(q.user.profile, "real_name", "idcard_img", "idcard_number", "family", "location", "mobile", "avatar", "nikename");
        });
        routes.put("user/ProfileRead", q -> {
            JSONArray cases = new JSONArray();
            for (JSONObject c : q.user.list("cases")) cases.put(c);
            return pick(q.user.profile, "avatar", "status", "real_name", "idcard_number", "family", "mobile", "location",
                    "service_area", "work_time", "nikename").putOpt("case", cases.length() > 0 ? cases : null);
        });
        routes.put("user/ProfileEdit", q -> {
            identity(q, q.user);
            q.user.profile.put("work_time", q.get("work_time")).put("service_area", q.get("service_area"));
            List<String> removed = Arrays.asList(q.get("del_id").split(","));
            q.user.list("cases").removeIf(c -> removed.contains(c.optString("case_id")));
            return "资料修改成功";
        });
        routes.put("user/CaseAdd", q -> {
            JSONArray pictures = new JSONArray();
            for (String key : new String[]{"img", "img1", "img2"}) if (q.files.containsKey(key)) pictures.put(q.files.get(key));
            q.user.list("cases").add(o("case_id", id(), "uid", q.user.field("uid"), "title", q.need("title", "案例标题"),
                    "content", q.get("content"), "img", pictures));
            return "添加成功";
        });

        routes.put("user/CheckCertification", q -> {
            JSONArray rows = page(q.user.list("certs"), q);
            if (rows.length() == 0) throw fail("没有更多数据");
            return rows;
        });
        routes.put("user/FindCertification", q -> find(q.user.list("certs"), "id", q.get("id"), "证件不存在"));
        routes.put("user/CertificationDelete", q -> {
            q.user.list("certs").remove(find(q.user.list("certs"), "id", q.get("id"), "证件不存在"));
            return "删除成功";
        });
        routes.put("user/Certification", q -> {
            String name = q.need("name", "证件名称"), number = q.need("number", "证件编号");
            JSONObject c;
            if ("1".equals(q.get("type"))) {
                c = find(q.user.list("certs"), "id", q.get("id"), "证件不存在");
            } else {
                if (!q.files.containsKey("img") || !q.files.containsKey("imgs")) throw fail("请上传证件正反面照片");
                c = o("id", id(), "uid", q.user.field("uid"));
                q.user.list("certs").add(0, c);
            }
            c.put("name", name).put("number", number).put("level", q.get("level"))
                    .put("mechanism", q.get("mechanism")).put("validity", q.get("validity"));
            if (q.files.containsKey("img")) c.put("positive", q.files.get("img"));
            if (q.files.containsKey("imgs")) c.put("back", q.files.get("imgs"));
            return "1".equals(q.get("type")) ? "修改成功" : "提交成功";
        });
    }
}
