// Part of the stand-in back end (see StandInServer): loans, repayments and payments. Its back
// office decides an application at once: approved and paid out to the user's card (state 31), the
// schedule laid out from the product's periods and rates. Billing is not rebuilt: the payment
// methods answer an order (or WeChat's prepay fields) and no one ever reports it paid; only the
// balance and the withholding change what the server holds.
package backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each user's loans and repayment schedules in memory and answers the loan and payment calls
 * against them. apply checks the product and sum and lays out the schedule. paybackInfo and
 * paymentInfo price items through due(), which adds the daily overdue charge at read time, so
 * nothing ages on its own. Only the balance and withholding paths in paymentInfo change an item.
 * Each status except OVERDUE is stored on the item; OVERDUE is derived from an open item's date by
 * status().
 */
class LoanApi {

    static final int ORDER_BANK_CARD = 10, ORDER_PAYBACK = 11, ORDER_RENEW = 12;
    static final int OPEN = 0, OVERDUE = 1, RENEWED = 3, PAID = 4;
    /**
     * Indexed by the status number that status() returns.
     */
    private static final String[] STATUS_TEXTS = {"待还款", "已逾期", "催收中", "已续期", "已还清"};

    static void register(StandInServer server) {
        server.on("loan/checkPermission", call -> {
            // An item only blocks a new loan while it is OPEN; renewed and paid items do not.
            noOpenLoan(call.user());
            return null;
        });
        server.on("loan/apply", LoanApi::apply);
        server.on("loan/progress", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Loan loan : call.user().loans) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("date", loan.date);
                row.put("name", loan.name);
                row.put("period", loan.period);
                row.put("periodLength", loan.periodLength);
                row.put("sum", String.valueOf(loan.sum));
                // The first OPEN item in schedule order, or an empty date once nothing is open.
                Loan.Item next = firstOpen(loan);
                row.put("paybackDate", next != null ? next.date : "");
                row.put("state", loan.state);
                list.add(row);
            }
            return Map.of("list", list);
        });
        server.on("loan/paybackInfo", LoanApi::paybackInfo);
        server.on("loan/protocolUrl", call -> {
            String order = call.param("schedule_order_no");
            // Called only for its check: it fails with 400 unless the order number is an item of
            // one of this user's loans.
            find(call.user(), order);
            String base = call.store.catalogue.get("protocolUrl").getAsString() + order;
            return Map.of("loan_contract", base + "/loan", "loan_server_contract", base + "/service");
        });
        server.on("pay/paymentInfo", LoanApi::paymentInfo);
    }

    private static Object apply(StandInServer.Call call) throws StandInServer.Fail {
        User user = call.user();
        noOpenLoan(user);
        JsonObject product = call.store.product(call.param("product_id"));
        if (product == null) {
            throw new StandInServer.Fail(400, "产品不存在");
        }
        String limit = product.get("limit").getAsString();
        int sum = Integer.parseInt(call.param("sum"));
        // The product's limit is a "min-max" string. For "500-3000", any sum from 500 to 3000
        // inclusive passes.
        if (sum < Integer.parseInt(limit.split("-")[0]) || sum > Integer.parseInt(limit.split("-")[1])) {
            throw new StandInServer.Fail(400, "借款金额须在" + limit + "元之间");
        }
        Loan loan = new Loan();
        LocalDate today = LocalDate.now();
        loan.date = today.toString();
        loan.name = product.get("name").getAsString();
        loan.productId = product.get("id").getAsInt();
        loan.period = product.get("periods").getAsInt();
        loan.periodLength = call.store.catalogue.get("periodLength").getAsInt();
        loan.sum = sum;
        loan.serveRate = product.get("serveRate").getAsDouble();
        loan.interestRate = product.get("interest_scale").getAsDouble();
        // the back office approves and pays out at once
        loan.state = 31;
        // each period pays its share of the sum and the period's fees on the whole sum
        double share = round(sum / (double) loan.period);
        double fees = round(sum * (loan.serveRate + loan.interestRate));
        for (int i = 1; i <= loan.period; i++) {
            double principal = i < loan.period ? share : round(sum - share * (loan.period - 1));
            // Due dates fall periodLength days apart, counted from today.
            loan.items.add(newItem(call.store, today.plusDays((long) loan.periodLength * i), principal + fees));
        }
        // Newest loan first, because paybackInfo reports only loans.get(0).
        user.loans.add(0, loan);
        return null;
    }

    private static Object paybackInfo(StandInServer.Call call) throws StandInServer.Fail {
        User user = call.user();
        if (user.loans.isEmpty()) {
            throw new StandInServer.Fail(400, "暂无借款");
        }
        Loan loan = user.loans.get(0);
        double scale = call.store.catalogue.get("overdueScale").getAsDouble();
        List<Map<String, Object>> open = new ArrayList<>(), closed = new ArrayList<>();
        double paybackSum = 0;
        int paid = 0;
        for (Loan.Item item : loan.items) {
            int status = status(item);
            // A paid item shows what was paid, and an open one its base plus any overdue charge. A
            // renewed item shows its bare base.
            double due = item.status == PAID ? item.paiedSum : isOpen(item) ? due(loan, item, scale) : item.baseSum;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", item.id);
            row.put("date", item.date);
            row.put("needPayBackSum", due);
            row.put("baseSum", item.baseSum);
            row.put("paiedSum", item.paiedSum);
            row.put("status", status);
            row.put("statusStr", STATUS_TEXTS[status]);
            row.put("deduct_status", item.deduct_status);
            // the next item to pay comes first: the screen's buttons act on the first
            (isOpen(item) ? open : closed).add(row);
            // Only open items count toward paybackSum, each with its overdue charge.
            paybackSum += isOpen(item) ? due : 0;
            paid += item.status == PAID ? 1 : 0;
        }
        open.addAll(closed);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("paybackSum", round(paybackSum));
        // When nothing is open, the closed rows were appended first, so this is the first closed
        // item's date.
        info.put("dateLimit", open.get(0).get("date"));
        info.put("totalSum", loan.sum);
        info.put("overdueScale", scale);
        info.put("paybackOverPeriods", paid);
        info.put("totalPeriods", loan.period);
        info.put("serveRate", loan.serveRate);
        info.put("interestRate", loan.interestRate);
        info.put("productId", loan.productId);
        info.put("paybackItemList", open);
        return info;
    }

    /** Orders of the card fee (10), a repayment (11) or a renewal (12), paid by the given type. */
    private static Object paymentInfo(StandInServer.Call call) throws StandInServer.Fail {
        User user = call.user();
        String type = call.param("type");
        int code = Integer.parseInt(call.param("code"));
        double scale = call.store.catalogue.get("overdueScale").getAsDouble();
        Loan loan = null;
        Loan.Item item = null;
        double due;
        if (code == ORDER_BANK_CARD) {
            due = call.store.catalogue.get("bankCardFee").getAsDouble();
        } else if (code == ORDER_PAYBACK || code == ORDER_RENEW) {
            loan = find(user, call.param("schedule_order_no"));
            item = item(loan, call.param("schedule_order_no"));
            // Paid and renewed items both count as settled here.
            if (!isOpen(item)) {
                throw new StandInServer.Fail(400, "该期已结清");
            }
            due = code == ORDER_PAYBACK ? due(loan, item, scale)
                    : round(due(loan, item, scale) - item.baseSum + item.baseSum * (loan.serveRate + loan.interestRate));
            if (code == ORDER_RENEW) {
                // Recorded when the order is requested, before any payment path is chosen.
                loan.signName = call.param("sign_name");
            }
        } else {
            throw new StandInServer.Fail(400, "订单类型错误");
        }
        // The balance path applies only to loan items. A card-fee order (item null) falls through
        // to the external channels.
        if (type.equals("balance") && item != null) {
            if (user.balance < due) {
                throw new StandInServer.Fail(400, "余额不足");
            }
            user.balance = round(user.balance - due);
            if (code == ORDER_PAYBACK) {
                item.paiedSum = due;
                item.status = PAID;
                // The loan turns paid back (37) once its last open item is paid.
                if (firstOpen(loan) == null) {
                    loan.state = 37;
                }
            } else {
                item.status = RENEWED;
                // The renewed item's base moves to a new item one period after its own date,
                // placed directly behind it. That new item is OPEN and so becomes next to pay.
                Loan.Item next = newItem(call.store, LocalDate.parse(item.date).plusDays(loan.periodLength), item.baseSum);
                loan.items.add(loan.items.indexOf(item) + 1, next);
            }
            return null;
        }
        // Withholding only marks the item. A renewal sent with this type falls through to the
        // channel lookup and fails there.
        if (type.equals("yxt_deduct") && code == ORDER_PAYBACK) {
            // the deduction from the card the loan was paid to is in progress
            item.deduct_status = 1;
            return null;
        }
        // Maps the pay type to its key in the user's feeOfPay. WeChat has no key and so no fee.
        String fee = Map.of("yxt", "yjf", "lianlian", "lianlian", "alipay", "alipay").get(type);
        if (fee == null && !type.equals("wechat")) {
            throw new StandInServer.Fail(400, "不支持的支付方式");
        }
        // The balance is credited against loan orders only, and the channel fee is added. For due
        // 363.33, balance 100 and an alipay fee of 2: 363.33 - 100 + 2 = 265.33.
        double amount = round(due - (item != null ? Math.min(user.balance, due) : 0)
                + (fee != null ? user.feeOfPay.get(fee).getAsDouble() : 0));
        String orderNo = call.store.digits(16);
        if (fee != null) {
            return Map.of("orderStr", "out_trade_no=" + orderNo + "&total_amount=" + String.format("%.2f", amount)
                    + "&subject=" + new String[]{"绑卡手续费", "还款", "续期"}[code - ORDER_BANK_CARD] + "&pay_type=" + type);
        }
        JsonObject weChat = call.store.catalogue.getAsJsonObject("weChat");
        Map<String, Object> prepay = new LinkedHashMap<>();
        prepay.put("appid", weChat.get("appid").getAsString());
        prepay.put("noncestr", call.store.digits(16));
        prepay.put("partnerid", weChat.get("partnerid").getAsString());
        prepay.put("prepayid", "wx" + orderNo);
        prepay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat Pay's app signature: the fields in ascending name order, the fixed package value,
        // then the key appended, hashed with MD5.
        prepay.put("sign", md5("appid=" + prepay.get("appid") + "&noncestr=" + prepay.get("noncestr")
                + "&package=Sign=WXPay&partnerid=" + prepay.get("partnerid") + "&prepayid=" + prepay.get("prepayid")
                + "&timestamp=" + prepay.get("timestamp") + "&key=" + weChat.get("key").getAsString()));
        return prepay;
    }

    private static void noOpenLoan(User user) throws StandInServer.Fail {
        for (Loan loan : user.loans) {
            if (firstOpen(loan) != null) {
                throw new StandInServer.Fail(400, "您还有未还清的借款");
            }
        }
    }

    /**
     * Searches every loan of the user for the item id. It throws rather than returning null.
     */
    private static Loan find(User user, String itemId) throws StandInServer.Fail {
        for (Loan loan : user.loans) {
            if (item(loan, itemId) != null) {
                return loan;
            }
        }
        throw new StandInServer.Fail(400, "还款计划不存在");
    }

    private static Loan.Item item(Loan loan, String itemId) {
        for (Loan.Item item : loan.items) {
            if (item.id.equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    private static Loan.Item newItem(Store store, LocalDate date, double baseSum) {
        Loan.Item item = new Loan.Item();
        // The twelve digits come from the store; this class checks no collision with existing ids.
        item.id = store.digits(12);
        item.date = date.toString();
        item.baseSum = round(baseSum);
        return item;
    }

    private static boolean isOpen(Loan.Item item) {
        return item.status == OPEN;
    }

    private static Loan.Item firstOpen(Loan loan) {
        for (Loan.Item item : loan.items) {
            if (isOpen(item)) {
                return item;
            }
        }
        return null;
    }

    private static long overdueDays(Loan.Item item) {
        // Days past the due date. This is 0 on the due date and before it, so there is no negative
        // charge.
        return Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(item.date), LocalDate.now()));
    }

    private static int status(Loan.Item item) {
        // OVERDUE is never stored; an open item reads as overdue from the day after its date.
        return isOpen(item) && overdueDays(item) > 0 ? OVERDUE : item.status;
    }

    /** The item's base and, when overdue, scale % of the loan's sum a day, capped at the sum. */
    private static double due(Loan loan, Loan.Item item, double scale) {
        // For sum 1000, scale 0.5 and 3 days late: 1000 * 0.5 / 100 * 3 = 15, added to a base of
        // 363.33 gives 378.33. After 200 days at 0.5 the charge reaches the sum and stops growing.
        return round(item.baseSum + Math.min(loan.sum, loan.sum * scale / 100 * overdueDays(item)));
    }

    private static double round(double value) {
        // Rounds to cents with Math.round. For example, 333.3333 becomes 333.33, and 0.005 becomes
        // 0.01.
        return Math.round(value * 100) / 100.0;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The digest is read as a positive number and printed as 32 upper-case hex digits,
            // padded with leading zeros.
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
