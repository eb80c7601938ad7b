/*
 * Stand-in for the SDK's account server (a sign-in service, not rebuilt): it keeps accounts by phone in memory and
 * answers the SDK's requests from them; a code request prints the code it makes, as the SMS gateway would send it.
 * Run: java stubs/AccountServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountServer {
    /** phone -> {Sdkuid, isRealName, age} */
    public final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    /** phone -> the code last sent to it */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final List<Map<String, String>> tracks = new CopyOnWriteArrayList<>();
    public final HttpServer http;

    public AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new AccountServer(Integer.parseInt(args[0]));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        String phone = form.getOrDefault("phone", "");
        String[] account = accounts.get(phone);
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/send_code")) {
            codes.put(phone, String.format("%06d", new SecureRandom().nextInt(1000000)));
            System.out.println("SMS to " + phone + ": " + codes.get(phone));
        } else if (path.equals("/sms_login")) {
            account = !phone.isEmpty() && codes.remove(phone, form.get("code"))
                    ? accounts.computeIfAbsent(phone, p -> new String[]{"" + (100000 + accounts.size()), "0", "0"}) : null;
        } else if (path.equals("/login_track")) {
            tracks.add(form);
        }
        String answer = path.equals("/sms_login") || path.equals("/phone_login")
                ? (account == null ? "{\"Status\":\"0\",\"Code\":\"" + (path.equals("/sms_login") ? "148" : "151") + "\"}"
                : "{\"Status\":\"1\",\"Code\":\"100\",\"Sdkuid\":\"" + account[0] + "\",\"IfAuth\":\"1\",\"isRealName\":\""
                + account[1] + "\",\"age\":\"" + account[2] + "\"}") : "{\"Status\":\"1\",\"Code\":\"100\"}";
        exchange.sendResponseHeaders(200, answer.length());
        exchange.getResponseBody().write(answer.getBytes());
        exchange.close();
    }
}

