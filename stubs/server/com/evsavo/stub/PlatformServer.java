/*
 * Stand-in for the game's platform server, which is not part of this project. It runs in the same
 * JVM (com.sun.net.httpserver on 127.0.0.1 and a free port), makes its RSA key pair when it starts
 * and sets the two settings that the native stand-in hands the SDK: evsavo.request_url and
 * evsavo.rsa_public_key. It speaks the SDK's wire contract (key=RSA(clientId_time_nonce),
 * data=authcode(json, authKeyPrefix + nonce); replies {"code":200,"data":authcode({responcedata,
 * sign})} or {"code":400,"msg":...}) through the project's own AuthCodeUtil, keeps accounts,
 * sessions, SMS codes, roles and orders in memory, and computes every answer from the request and
 * that state. No order is ever marked paid here.
 */
package com.evsavo.stub;

import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.encrypt.AuthCodeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class PlatformServer {

    private static final String API = "/api/v7/";
    private static final String DIGITS = "0123456789";
    private static final String LETTERS_AND_DIGITS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static PlatformServer instance;

    private final HttpServer server;
    private final KeyPair keyPair;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String[]> accounts = new HashMap<>(); // username -> mem_id, password
    private final Map<String, String> sessions = new HashMap<>(); // user_token -> mem_id or ""
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> roles = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();
    private String updateVersion = "";
    private byte[] updateFile;
    private long servedUpdateBytes;

    /**
     * Starts the stand-in once per JVM, before any SDK class that reads the settings is loaded.
     */
    public static synchronized PlatformServer start() throws Exception {
        if (instance == null) {
            instance = new PlatformServer();
        }
        return instance;
    }

    private PlatformServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("evsavo.request_url", baseUrl);
        System.setProperty("evsavo.rsa_public_key",
                Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
    }

    // ---- what a test or the example reads or sets, as a person would on the platform's side ----

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized JSONObject roleInfo(String memId) {
        return roles.get(memId);
    }

    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    /** From now on system/startup offers this version and file as the update. */
    public synchronized String offerUpdate(String version, byte[] file) {
        updateVersion = version;
        updateFile = file;
        servedUpdateBytes = 0;
        return updateUrl();
    }

    public synchronized void withdrawUpdate() {
        updateVersion = "";
        updateFile = null;
    }

    public synchronized long servedUpdateBytes() {
        return servedUpdateBytes;
    }

    /** Base64 of data encrypted with the private key, as the channel file carries agentgame. */
    public String encryptWithPrivateKey(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPrivate());
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** Base64 SHA1withRSA signature of text with the private key. */
    public String sign(String text) throws Exception {
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** The encrypted part E of a reply: authcode({"responcedata":..., "sign":...}, authKey). */
    public String envelope(String responcedata, String sign, String authKey) throws Exception {
        JSONObject envelope = new JSONObject();
        envelope.put("responcedata", responcedata);
        envelope.put("sign", sign);
        return AuthCodeUtil.authcodeEncode(envelope.toString(), authKey);
    }

    /** Reads key and data of a request as the server does; returns the authKey and the JSON. */
    public String[] decodeRequest(Map<String, String> form) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        String plain = new String(cipher.doFinal(Base64.getDecoder().decode(form.get("key"))),
                StandardCharsets.UTF_8);
        String authKey = SdkConstants.authKeyPrefix + plain.substring(plain.lastIndexOf('_') + 1);
        return new String[] { authKey, AuthCodeUtil.authcodeDecode(form.get("data"), authKey) };
    }

    public static Map<String, String> parseForm(String text) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // ---- the server ----

    private String updateUrl() {
        return baseUrl + "/download/game-" + updateVersion + ".apk";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                serveUpdate(exchange);
                return;
            }
            String name = path.startsWith(API) ? path.substring(API.length()) : path;
            synchronized (this) {
                requestCounts.merge(name, 1, Integer::sum);
            }
            if (name.startsWith("web/")) {
                respond(exchange, "text/html", page(webTitle(name), "<p>" + webTitle(name) + "</p>"));
            } else if (name.equals("pay/sdkpay")) {
                respond(exchange, "text/html", payPage(exchange.getRequestURI().getRawQuery()));
            } else if (name.equals("pay/h5")) {
                respond(exchange, "text/html", handOffPage(parseForm(exchange.getRequestURI().getRawQuery())));
            } else {
                String[] request = decodeRequest(parseForm(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)));
                JSONObject reply = new JSONObject();
                try {
                    JSONObject data = answer(name, new JSONObject(request[1]), exchange);
                    reply.put("code", 200);
                    reply.put("data", envelope(data.toString(), sign(data.toString()), request[0]));
                } catch (Refusal refusal) {
                    reply.put("code", 400);
                    reply.put("msg", refusal.getMessage());
                }
                respond(exchange, "application/json", reply.toString());
            }
        } catch (Refusal refusal) {
            respond(exchange, "text/html", page("错误", refusal.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject answer(String name, JSONObject req, HttpExchange exchange) throws Exception {
        String token = req.optString("user_token");
        JSONObject data = new JSONObject();
        switch (name) {
            case "system/startup":
                if (req.optString("app_id").isEmpty() || req.optString("client_id").isEmpty()) {
                    throw new Refusal("缺少app_id或client_id");
                }
                String userToken = randomText(LETTERS_AND_DIGITS, 32);
                sessions.put(userToken, "");
                data.put("user_token", userToken);
                data.put("agentgame", req.optString("agentgame"));
                data.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                data.put("timestamp", System.currentTimeMillis() / 1000);
                data.put("version", updateVersion);
                data.put("up_status", updateFile != null ? 1 : 0);
                data.put("up_url", updateFile != null ? updateUrl() : "");
                return data;
            case "sms/send":
                String mobile = req.optString("mobile");
                if (!mobile.matches("1\\d{10}")) {
                    throw new Refusal("手机号格式错误");
                }
                smsCodes.put(mobile, randomText(DIGITS, 4));
                data.put("mobile", mobile);
                return data;
            case "user/registermobile":
                String code = smsCodes.get(req.optString("mobile"));
                if (code == null || !code.equals(req.optString("smscode"))) {
                    throw new Refusal("验证码错误");
                }
                smsCodes.remove(req.optString("mobile"));
                return register(req.optString("mobile"), req, token);
            case "user/register":
                return register(req.optString("username"), req, token);
            case "user/registerone":
                String username;
                do {
                    username = "ev" + randomText(DIGITS, 8);
                } while (accounts.containsKey(username));
                data.put("username", username);
                data.put("password", randomText(LETTERS_AND_DIGITS, 8));
                data.put("agentgame", req.optString("agentgame"));
                return data;
            case "user/login":
                String[] account = accounts.get(req.optString("username"));
                if (account == null) {
                    throw new Refusal("账号不存在");
                }
                if (!account[1].equals(req.optString("password"))) {
                    throw new Refusal("密码错误");
                }
                return loggedIn(req.optString("username"), account[0], req, token);
            case "user/uproleinfo":
                roles.put(memberOf(token), req.getJSONObject("roleinfo"));
                data.put("mem_id", memberOf(token));
                return data;
            case "user/logout":
                data.put("mem_id", memberOf(token));
                sessions.put(token, "");
                return data;
            case "pay/queryorder":
                JSONObject order = orders.get(req.optString("order_id"));
                if (order == null) {
                    throw new Refusal("订单不存在");
                }
                data.put("order_id", order.getString("order_id"));
                data.put("status", String.valueOf(order.getInt("status")));
                return data;
            default:
                throw new Refusal("未知接口 " + name);
        }
    }

    private JSONObject register(String username, JSONObject req, String token) throws Exception {
        if (!username.matches("[0-9A-Za-z]{6,16}") || !req.optString("password").matches("[0-9A-Za-z]{6,16}")) {
            throw new Refusal("用户名或密码格式错误");
        }
        if (accounts.containsKey(username)) {
            throw new Refusal("用户名已存在");
        }
        String memId = String.valueOf(1000 + accounts.size() + 1);
        accounts.put(username, new String[] { memId, req.optString("password") });
        return loggedIn(username, memId, req, token);
    }

    private JSONObject loggedIn(String username, String memId, JSONObject req, String token) throws Exception {
        sessions.put(token, memId);
        JSONObject data = new JSONObject();
        data.put("user_token", token);
        data.put("mem_id", memId);
        data.put("cp_user_token", randomText(LETTERS_AND_DIGITS, 32));
        data.put("agentgame", req.optString("agentgame"));
        data.put("nickname", username);
        data.put("portrait", "");
        return data;
    }

    private String memberOf(String token) throws Refusal {
        String memId = sessions.get(token);
        if (memId == null || memId.isEmpty()) {
            throw new Refusal("请先登录");
        }
        return memId;
    }

    /**
     * The pay page. Without paytype it lists the ways to pay; with one it makes the order and its
     * script hands it to the SDK's bridge, encrypted under the authKey of the page's own query.
     */
    private synchronized String payPage(String query) throws Exception {
        Map<String, String> form = parseForm(query);
        String[] request = decodeRequest(form);
        JSONObject req = new JSONObject(request[1]);
        String paytype = form.get("paytype");
        if (paytype == null) {
            StringBuilder links = new StringBuilder();
            for (String type : new String[] { "alipay", "nowpay", "heepay", "heepayali" }) {
                links.append("<p><a href=\"?").append(query).append("&paytype=").append(type).append("\">")
                        .append(type).append("</a></p>");
            }
            return page("游戏充值", links.toString());
        }
        String memId = memberOf(req.optString("user_token"));
        JSONObject orderInfo = req.getJSONObject("orderinfo");
        String orderId = "EV" + System.currentTimeMillis() + randomText(DIGITS, 4);
        double amount = Double.parseDouble(orderInfo.optString("product_price"));
        String token;
        if (paytype.startsWith("heepay")) {
            token = baseUrl + API + "pay/h5?order_id=" + orderId;
        } else {
            token = "out_trade_no=" + orderId + "&total_fee=" + amount + "&subject="
                    + orderInfo.optString("product_name") + "&mem_id=" + memId;
        }
        JSONObject order = new JSONObject();
        order.put("order_id", orderId);
        order.put("paytype", paytype);
        order.put("real_amount", amount);
        order.put("token", token);
        order.put("status", 1);
        orders.put(orderId, order);
        String e = envelope(order.toString(), sign(order.toString()), request[0]);
        return page("游戏充值", "<script>huosdk.huoPay(\"" + e + "\");</script>");
    }

    /** The H5 cashier of an order: it hands off to the WeChat or Alipay app. */
    private synchronized String handOffPage(Map<String, String> form) throws Refusal {
        JSONObject order = orders.get(form.get("order_id"));
        if (order == null) {
            throw new Refusal("订单不存在");
        }
        String target = "heepayali".equals(order.optString("paytype"))
                ? "alipays://platformapi/startApp?order_id=" : "weixin://wap/pay?prepayid=";
        return page("支付", "<script>location.href=\"" + target + order.optString("order_id") + "\";</script>");
    }

    private void serveUpdate(HttpExchange exchange) throws IOException {
        byte[] file;
        synchronized (this) {
            file = updateFile;
        }
        if (file == null || !exchange.getRequestURI().getPath().equals("/download/game-" + updateVersion + ".apk")) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        int start = 0;
        int end = file.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-");
            start = Integer.parseInt(bounds[0]);
            if (bounds.length > 1 && !bounds[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1]));
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        }
        int length = end - start + 1;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, start, length);
        }
        synchronized (this) {
            servedUpdateBytes += length;
        }
    }

    private static String webTitle(String name) {
        switch (name) {
            case "web/user/index":
                return "用户中心";
            case "web/indentify/index":
                return "实名认证";
            case "web/forgetpwd/index":
                return "忘记密码";
            case "web/user/xieyi":
                return "用户协议";
            default:
                return name;
        }
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }

    private String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    private static void respond(HttpExchange exchange, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A request the server turns down; it becomes {"code":400,"msg":...}. */
    private static final class Refusal extends Exception {
        Refusal(String msg) {
            super(msg);
        }
    }
}
