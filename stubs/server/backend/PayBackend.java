/*
 * Stand-in for the recharge SDK's pay backend (a billing service, not rebuilt here): a small HTTPS
 * server on 127.0.0.1:443 that answers every call the SDK makes from its own state. The SDK's
 * hosts under .example reach it through the hosts file given to the test JVM, whose key and trust
 * store is the key the build makes for them. It checks
 * sdk_sign, assigns order ids and keeps each order's state and each user's youbi: nothing is
 * paid and nobody has youbi unless a test's own call says so.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

public class PayBackend {

    private static PayBackend instance;

    /** Each order's request parameters, with its "state": "1" paid, "3" processing. */
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Map<String, Double> youbi = new ConcurrentHashMap<>();
    private final AtomicLong orderCount = new AtomicLong();
    private volatile String lastOrderId = "";

    /** Starts the backend once in this JVM. */
    public static synchronized PayBackend start() throws IOException {
        if (instance == null) {
            instance = new PayBackend();
        }
        return instance;
    }

    private PayBackend() throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "PayBackend");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    public void markPaid(String orderId) {
        orders.get(orderId).put("state", "1");
    }

    public void giveYoubi(String user, double amount) {
        youbi.merge(user, amount, Double::sum);
    }

    public Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    public String lastOrderId() {
        return lastOrderId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String ac = params.getOrDefault("ac", "");
        String body;
        if (ac.equals("api") || ac.equals("offapi") || ac.equals("exchange")) {
            body = placeOrder(ac, params);
        } else if (ac.equals("balance")) {
            String user = params.containsKey("uid") ? params.get("uid") : params.get("uname");
            body = answer(200, "ok", "{\"balance\":\"" + format(youbi.getOrDefault(user, 0.0)) + "\"}");
        } else if (ac.equals("display")) {
            Map<String, String> order = orders.get(params.get("order"));
            boolean paid = order != null && "1".equals(order.get("state"));
            body = "{\"stat\":\"" + (paid ? "success" : "failed") + "\",\"order_stat\":\"" + (paid ? "1" : "0")
                    + "\",\"ordernum\":\"" + params.get("order") + "\""
                    + (params.containsKey("msg") ? ",\"msg\":\"" + params.get("msg") + "\"" : "") + "}";
        } else if (ac.equals("offcall")) {
            body = orderState(params.get("sign"));
        } else if (ac.equals("page")) {
            // The card pay page: a submitted card is being processed (card-99) until marked paid.
            body = "<html><body><a href=\"" + displayUrl(params.get("order")) + "&msg=card-99\">pay</a></body></html>";
        } else {
            body = answer(404, "unknown call", "{}");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The result url that the pay page of an order goes to. */
    public static String displayUrl(String orderId) {
        return "https://m.gamepay.example/pay/sdk_pay_notify.php?ac=display&order=" + orderId;
    }

    private String placeOrder(String ac, Map<String, String> params) {
        String signed = params.get("pay_type") + "|" + params.getOrDefault("uid", "") + "|"
                + params.get("pay_money") + "|" + params.getOrDefault("mark", "")
                + (params.containsKey("token") ? "|" + params.get("token") : "");
        if (!md5(signed).equals(params.get("sdk_sign"))) {
            return answer(403, "sdk_sign error", "{}");
        }
        String id = System.currentTimeMillis() + String.format("%05d", orderCount.incrementAndGet() % 100000);
        params.put("state", "3");
        orders.put(id, params);
        lastOrderId = id;

        String channel = params.get("pay_type");
        if (ac.equals("exchange")) {
            String user = params.getOrDefault("uid", "");
            double money = Double.parseDouble(params.get("pay_money"));
            if (youbi.getOrDefault(user, 0.0) < money) {
                return answer(200, "ok", "{\"stat\":\"failed\",\"order_stat\":\"0\",\"order\":\"" + id
                        + "\",\"msg\":\"youbi not sufficient\"}");
            }
            youbi.merge(user, -money, Double::sum);
            params.put("state", "1");
            return answer(200, "ok", "{\"stat\":\"success\",\"order_stat\":\"1\",\"ordernum\":\"" + id + "\"}");
        } else if (channel.matches("7[2-6]|222|710")) {
            return answer(200, "ok", "{\"url\":\"https://m.gamepay.example/pay/sdk_pay_notify.php?ac=page&order="
                    + id + "&\"}");
        } else if (channel.equals("77")) {
            String order = "out_trade_no=\\\"" + id + "\\\"&total_fee=\\\"" + params.get("pay_money") + "\\\"";
            return answer(200, "ok", "{\"order\":\"" + id + "\",\"params\":\"" + order + "\",\"sign\":\""
                    + md5(order) + "\"}");
        } else if (channel.equals("84")) {
            return answer(200, "ok", "{\"order\":\"" + id
                    + "\",\"appid\":\"300001\",\"appkey\":\"300001KEY\",\"paycode\":\"30000100\"}");
        }
        return answer(200, "ok", "{\"order\":\"" + id + "\",\"phone_num\":\"10658000\",\"order_msg\":\"PAY#"
                + id + "\"}");
    }

    /** ac=offcall: sign is the encoded "order|uid"; answers the encoded "order|uid|state". */
    private String orderState(String sign) {
        String[] parts = new String(Base64.getDecoder().decode(sign), StandardCharsets.UTF_8).split("\\|");
        Map<String, String> order = orders.get(parts[0]);
        if (order == null) {
            return "{\"stat\":\"failed\"}";
        }
        String state = parts[0] + "|" + (parts.length > 1 ? parts[1] : "") + "|" + order.get("state");
        return "{\"stat\":\"success\",\"sign\":\""
                + Base64.getEncoder().encodeToString(state.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    private static String answer(int code, String message, String result) {
        return "{\"code\":" + code + ",\"message\":\"" + message + "\",\"result\":" + result + "}";
    }

    private static String format(double amount) {
        return amount == Math.floor(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
