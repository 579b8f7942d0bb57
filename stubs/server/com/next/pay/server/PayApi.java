/*
 * Replacement server part: the payment API behind RenneMexPay (QR, card and box payments). Orders are kept in memory.
 * A QR order gets a QR code (its payer URL) and a QR page URL and answers OPQ84 until the payer URL is hit,
 * then 0000 with the slip fields; an order with an auth code is paid at once. Card trades (swipe, NFC) are paid at
 * once and credit the balance of their terminal's account, which a withdrawal lowers; the openpay query checks
 * and answers an open-pay order.
 */
package com.next.pay.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class PayApi {

    static final String MERCHANT_NO = "898310000000001";
    static final String MERCHANT_NAME = "NextPay 测试商户";
    /** orders by order no (tests read the payer side from here) */
    public static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();
    /** balances in fen by terminal */
    public static final Map<String, Long> BALANCES = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final String[][] BIZ = {{"WK_002", "微信支付"}, {"WK_003", "支付宝支付"}, {"WK_004", "银联支付"}, {"WK_014", "银联二维码"}};

    static void register(ReplacementServer server) {
        server.route("/rc-server/nocard/pay", PayApi::order);
        server.route("/rc-server/unionqr/pay", PayApi::order);
        server.route("/rc-server/nocard/query", PayApi::query);
        server.route("/rc-server/swipe/trade", PayApi::cardTrade);
        server.route("/rc-server/nfc/trade", PayApi::cardTrade);
        server.route("/rc-server/openpay/query", PayApi::openPay);
        server.route("/rc-server/account/balance", ex -> account(ex, false));
        server.route("/rc-server/account/withdraw", ex -> account(ex, true));
        server.route("/qr/page", ex -> {
            ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
            ReplacementServer.send(ex, 200, "<html><body><p>" + name(find(ex)) + "</p><img src=\"/qr/image?"
                    + ex.getRequestURI().getQuery() + "\"/></body></html>");
        });
        server.route("/qr/image", PayApi::image);
        server.route("/qr/payer", ex -> {
            JSONObject order = find(ex);
            if (order != null) {
                order.put("paid", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
            ReplacementServer.send(ex, order == null ? 404 : 200, order == null ? "订单不存在" : "支付成功");
        });
    }

    /** 下单：{header:{bizCode}, body:PayInfo} */
    private static void order(HttpExchange ex) throws IOException {
        JSONObject req = JSON.parseObject(ReplacementServer.body(ex));
        JSONObject body = req.getJSONObject("body");
        String amount = body.getString("amount");
        if (badAmount(amount)) {
            answer(ex, "OPQ01", "金额错误", null);
            return;
        }
        JSONObject order = new JSONObject();
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", SEQ.incrementAndGet());
        order.put("orderNo", orderNo);
        order.put("amount", amount);
        order.put("bizCode", req.getJSONObject("header").getString("bizCode"));
        order.put("terminalId", body.getString("sysTerminalCode"));
        ORDERS.put(orderNo, order);
        if (body.getString("authCode") != null && !body.getString("authCode").isEmpty()) {
            order.put("paid", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            answer(ex, "0000", "交易成功", slip(order));
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        JSONObject data = new JSONObject();
        data.put("orderNo", orderNo);
        data.put("qrCode", base + "/qr/payer?orderNo=" + orderNo);
        data.put("qrUrl", base + "/qr/page?orderNo=" + orderNo);
        answer(ex, "0000", "下单成功", data);
    }

    private static boolean badAmount(String amount) {
        return amount == null || !amount.matches("\\d+") || Long.parseLong(amount) <= 0;
    }

    /** 刷卡 / NFC 交易：{header:{bizCode}, body:PayInfo + cardNo (+ pin, signature, expiry)}，记入终端账户 */
    private static void cardTrade(HttpExchange ex) throws IOException {
        JSONObject body = JSON.parseObject(ReplacementServer.body(ex)).getJSONObject("body");
        String amount = body.getString("amount");
        String cardNo = body.getString("cardNo");
        if (badAmount(amount)) {
            answer(ex, "OPQ01", "金额错误", null);
            return;
        }
        if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
            answer(ex, "OPQ02", "卡号错误", null);
            return;
        }
        JSONObject order = new JSONObject();
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", SEQ.incrementAndGet());
        order.put("orderNo", orderNo);
        order.put("amount", amount);
        order.put("terminalId", body.getString("sysTerminalCode"));
        order.put("paid", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        ORDERS.put(orderNo, order);
        BALANCES.merge(String.valueOf(order.get("terminalId")), Long.parseLong(amount), Long::sum);
        JSONObject data = slip(order);
        data.put("transactionType", "消费");
        data.put("cardNo", cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4));
        data.put("expiry", body.getString("expiry"));
        data.put("merchantOrderId", body.getString("merchantOrderId"));
        answer(ex, "0000", "交易成功", data);
    }

    /** 开放支付查询：{header:{orgCode, bizCode}, body:{mobileNo, merchantCode, amount, secondToFlag}} */
    private static void openPay(HttpExchange ex) throws IOException {
        JSONObject req = JSON.parseObject(ReplacementServer.body(ex));
        JSONObject body = req.getJSONObject("body");
        if (badAmount(body.getString("amount")) || body.getString("mobileNo") == null || body.getString("merchantCode") == null) {
            answer(ex, "OPQ01", "订单信息错误", null);
            return;
        }
        body.put("orgCode", req.getJSONObject("header").getString("orgCode"));
        body.put("bizCode", req.getJSONObject("header").getString("bizCode"));
        answer(ex, "0000", "查询成功", body);
    }

    /** 余额查询与提现：{body:PayInfo}，账户为 sysTerminalCode，提现金额为 amount（分） */
    private static void account(HttpExchange ex, boolean withdraw) throws IOException {
        JSONObject body = JSON.parseObject(ReplacementServer.body(ex)).getJSONObject("body");
        String terminal = String.valueOf(body.getString("sysTerminalCode"));
        long balance = BALANCES.getOrDefault(terminal, 0L);
        if (withdraw) {
            String amount = body.getString("amount");
            if (badAmount(amount)) {
                answer(ex, "OPQ01", "金额错误", null);
                return;
            }
            if (Long.parseLong(amount) > balance) {
                answer(ex, "OPQ51", "余额不足", null);
                return;
            }
            balance -= Long.parseLong(amount);
            BALANCES.put(terminal, balance);
        }
        JSONObject data = new JSONObject();
        data.put("terminalId", terminal);
        data.put("balance", String.valueOf(balance));
        answer(ex, "0000", withdraw ? "提现成功" : "查询成功", data);
    }

    /** 查询：{body:{orderNo}} */
    private static void query(HttpExchange ex) throws IOException {
        JSONObject order = ORDERS.get(String.valueOf(JSON.parseObject(ReplacementServer.body(ex)).getJSONObject("body").getString("orderNo")));
        if (order == null) {
            answer(ex, "OPQ14", "订单不存在", null);
        } else if (order.get("paid") == null) {
            JSONObject data = new JSONObject();
            data.put("orderNo", order.get("orderNo"));
            answer(ex, "OPQ84", "交易处理中", data);
        } else {
            answer(ex, "0000", "交易成功", slip(order));
        }
    }

    private static void image(HttpExchange ex) throws IOException {
        JSONObject order = find(ex);
        if (order == null) {
            ReplacementServer.send(ex, 404, "not found");
            return;
        }
        try {
            String host = "http://" + ex.getRequestHeaders().getFirst("Host");
            BitMatrix m = new QRCodeWriter().encode(host + "/qr/payer?orderNo=" + order.get("orderNo"), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            ReplacementServer.send(ex, 200, out.toByteArray());
        } catch (Exception e) {
            ReplacementServer.send(ex, 500, String.valueOf(e));
        }
    }

    private static JSONObject find(HttpExchange ex) {
        String q = ex.getRequestURI().getQuery();
        return q == null ? null : ORDERS.get(q.replaceFirst(".*orderNo=([^&]*).*", "$1"));
    }

    private static String name(JSONObject order) {
        for (String[] biz : BIZ) {
            if (order != null && biz[0].equals(order.get("bizCode"))) {
                return biz[1] + " ￥" + yuan(order);
            }
        }
        return order == null ? "订单不存在" : "扫码支付 ￥" + yuan(order);
    }

    private static String yuan(JSONObject order) {
        return String.format("%.2f", Long.parseLong(order.getString("amount")) / 100.0);
    }

    /** 签购单各栏（扫码交易无卡片栏） */
    private static JSONObject slip(JSONObject order) {
        JSONObject data = new JSONObject();
        data.put("orderNo", order.get("orderNo"));
        data.put("orderId", order.get("orderNo"));
        data.put("merchantNo", MERCHANT_NO);
        data.put("merchantName", MERCHANT_NAME);
        data.put("terminalId", order.get("terminalId"));
        data.put("transactionType", name(order).replaceFirst(" .*", ""));
        data.put("amount", yuan(order));
        data.put("dateTime", order.get("paid"));
        return data;
    }

    static void answer(HttpExchange ex, String code, String msg, JSONObject data) throws IOException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ReplacementServer.send(ex, 200, json.toJSONString());
    }
}
