/*
 * Holds response constants and builds each server endpoint URL by appending a fixed path to
 * baseUrl. Paths sit under index/, user/ or pay/, and every method returns a fresh concatenation
 * on each call. Because baseUrl is static final, the system property is read once, when the class
 * initializes. It must therefore be set before the first use of any member, and later changes to
 * it are ignored.
 */
package com.lorlania.meifeng.base;

public class MyUrl {

    /**
     * The status code is kept as the string "200", not as a number.
     */
    public static final String success = "200";
    /**
     * 请求结果
     */
    public static final String result = "result";
    /**
     * 连接不到服务器
     */
    public static final String nullToast = "访问失败";

    public static final String noMoreData = "没有更多数据";

    /**
     * Ends with "/", so each path below is appended without a leading slash. The system property
     * meifeng.baseUrl points it at another server (the stub server in tests and runs).
     */
    public static final String baseUrl = System.getProperty("meifeng.baseUrl", "https://api.shopserver.example/api/");

    public static final String companyUrl = "";

    /**
     * The index/ group holds Login, Reg, SendSms, ForgetPassword and Project; every other method
     * below uses user/ except actionPays.
     */
    public static String Login() {
        // Paths carry no leading slash, so a base set without a trailing slash would run the path
        // straight into its last segment.
        return baseUrl + "index/Login";
    }

    public static String Reg() {
        return baseUrl + "index/Reg";
    }

    public static String SendSms() {
        return baseUrl + "index/SendSms";
    }

    public static String IdcardAdd() {
        return baseUrl + "user/IdcardAdd";
    }

    public static String CaseAdd() {
        return baseUrl + "user/CaseAdd";
    }

    public static String ProfileRead() {
        return baseUrl + "user/ProfileRead";
    }

    public static String ProfileEdit() {
        return baseUrl + "user/ProfileEdit";
    }

    public static String ForgetPassword() {
        return baseUrl + "index/ForgetPassword";
    }

    /**
     * The bank card endpoints BankAdd, BankList and BankDelete, the last further down, all use the
     * user/ prefix.
     */
    public static String BankAdd() {
        return baseUrl + "user/BankAdd";
    }

    public static String BankList() {
        return baseUrl + "user/BankList";
    }

    public static String Withdrawals() {
        return baseUrl + "user/Withdrawals";
    }

    public static String FinanceList() {
        return baseUrl + "user/FinanceList";
    }

    public static String MemberIndex() {
        return baseUrl + "user/MemberIndex";
    }

    public static String OrderList() {
        return baseUrl + "user/OrderList";
    }

    public static String OrderProductAdd() {
        return baseUrl + "user/OrderProductAdd";
    }

    public static String OrderInfo() {
        return baseUrl + "user/OrderInfo";
    }

    public static String OrderCancel() {
        return baseUrl + "user/OrderCancel";
    }

    public static String WorkEnd() {
        return baseUrl + "user/WorkEnd";
    }

    public static String Project() {
        return baseUrl + "index/Project";
    }

    public static String OrderComment() {
        return baseUrl + "user/OrderComment";
    }

    public static String RemindBuyers() {
        return baseUrl + "user/RemindBuyers";
    }

    public static String MsgList() {
        return baseUrl + "user/MsgList";
    }

    public static String MsgInfo() {
        return baseUrl + "user/MsgInfo";
    }

    public static String OrderRemind() {
        return baseUrl + "user/OrderRemind";
    }

    public static String OrderTaking() {
        return baseUrl + "user/OrderTaking";
    }

    public static String CommentList() {
        return baseUrl + "user/CommentList";
    }

    public static String ReplyComments() {
        return baseUrl + "user/ReplyComments";
    }

    public static String EditReplyComments() {
        return baseUrl + "user/EditReplyComments";
    }

    //认证
    public static String Certification() {
        // The related endpoints CheckCertification, CertificationDelete and FindCertification
        // appear near the end of the class.
        return baseUrl + "user/Certification";
    }

    //保证金列表
    public static String BondList() {
        // The bond endpoints BondList, SeeBond, ThawBond and BondOrder sit together here, while
        // BondMoney appears later.
        return baseUrl + "user/BondList";
    }

    //解冻查看
    public static String SeeBond() {
        return baseUrl + "user/SeeBond";
    }

    //解冻保证金
    public static String ThawBond() {
        return baseUrl + "user/ThawBond";
    }

    //缴纳保证金
    public static String BondOrder() {
        return baseUrl + "user/BondOrder";
    }

    //资金支付
    public static String actionPays() {
        // This is the only endpoint under pay/.
        return baseUrl + "pay/actionPays";
    }

    public static String ServiceList() {
        return baseUrl + "user/ServiceList";
    }

    public static String BondMoney() {
        return baseUrl + "user/BondMoney";
    }

    public static String BankDelete() {
        return baseUrl + "user/BankDelete";
    }

    public static String SearchIdcard() {
        return baseUrl + "user/SearchIdcard";
    }

    public static String IdcardEdit() {
        return baseUrl + "user/IdcardEdit";
    }

    public static String CheckCertification() {
        return baseUrl + "user/CheckCertification";
    }

    public static String CertificationDelete() {
        return baseUrl + "user/CertificationDelete";
    }

    public static String FindCertification() {
        return baseUrl + "user/FindCertification";
    }

    public static String unsetNum() {
        // The method name differs from its path: this returns the user/unset_num endpoint.
        return baseUrl + "user/unset_num";
    }
}
