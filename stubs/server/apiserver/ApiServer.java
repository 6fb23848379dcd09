/*
 * Replacement for the app's API server, which cannot be had: a JDK HttpServer on this machine that
 * answers the requests JYVolley builds from data/api-data.json. SMS codes are printed, not sent.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private static final Path DATA = Path.of("stubs/server/data");
    private static final Map<String, String> sCodes = new HashMap<>();
    private static String sBaseUrl;
    private static JSONObject sData;

    /** Starts the server at baseUrl (host, port and path) once per process. */
    public static synchronized void start(String baseUrl) throws IOException, JSONException {
        if (sBaseUrl == null) {
            sData = new JSONObject(Files.readString(DATA.resolve("api-data.json")));
            URI uri = URI.create(baseUrl);
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext(uri.getPath(), ApiServer::handle);
            server.start();
            sBaseUrl = baseUrl;
        }
    }

    /** The code that the SMS to phone would carry. */
    public static synchronized String smsCode(String phone) {
        return sCodes.get(phone);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(URI.create(sBaseUrl).getPath().length());
        Map<String, String> query = new HashMap<>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        int status = 200;
        byte[] body;
        try {
            body = path.startsWith("images/")
                    ? Files.readAllBytes(DATA.resolve(Path.of(path).getFileName()))
                    : answer(path, query).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 404;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static synchronized JSONObject answer(String path, Map<String, String> q) throws Exception {
        JSONObject users = sData.getJSONObject("users");
        String phone = q.get("phone");
        switch (path) {
            case "banners":
                JSONArray banners = sData.getJSONArray("banners");
                JSONArray out = new JSONArray();
                for (int i = 0; i < banners.length(); i++) {
                    JSONObject b = banners.getJSONObject(i);
                    out.put(new JSONObject(b.toString()).put("imageUrl", sBaseUrl + "images/" + b.get("image")));
                }
                return new JSONObject().put("code", 1).put("banners", out);
            case "versions":
                return new JSONObject().put("versions", sData.getJSONArray("versions").toString());
            case "sms/send":
                if ("true".equals(q.get("change")) && users.has(phone)) {
                    return new JSONObject().put("code", -1).put("msg", "该手机号已绑定其他账号");
                }
                sCodes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
                System.out.println("[ApiServer] SMS to " + phone + ": 验证码 " + sCodes.get(phone));
                return new JSONObject().put("code", 1);
            case "sms/check":
                return checkCode(users, phone, q.get("code"), q.getOrDefault("oldMobile", ""));
            case "composition/search":
                return search(q);
            default:
                throw new IllegalArgumentException("no such API: " + path);
        }
    }

    /** A right code signs in the phone's user, a new one without school, or rebinds oldMobile's. */
    private static JSONObject checkCode(JSONObject users, String phone, String code, String oldMobile)
            throws JSONException {
        if (code == null || !code.equals(sCodes.remove(phone))) {
            return new JSONObject().put("code", -1).put("msg", "验证码错误");
        }
        JSONObject user;
        if (!oldMobile.isEmpty() && !oldMobile.equals(phone) && users.has(oldMobile)) {
            user = ((JSONObject) users.remove(oldMobile)).put("mobile", phone);
        } else if (users.has(phone)) {
            user = users.getJSONObject(phone);
        } else {
            user = new JSONObject().put("id", users.length() + 1).put("mobile", phone).put("school", "");
        }
        users.put(phone, user);
        return new JSONObject().put("code", 1).put("user", user);
    }

    /** Compositions whose title or text holds the keyword and that match each filter given. */
    private static JSONObject search(Map<String, String> q) throws JSONException {
        String keyword = q.getOrDefault("keyword", "");
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int count = Integer.parseInt(q.getOrDefault("count", "10"));
        if (keyword.isEmpty()) {
            return new JSONObject().put("Error", new JSONObject().put("msg", 1).put("text", "参数错误"));
        }
        JSONArray all = sData.getJSONArray("compositions");
        JSONArray matches = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            boolean match = c.getString("title").contains(keyword) || c.getString("text").contains(keyword);
            for (String filter : new String[] {"grade", "subject", "words"}) {
                match &= q.getOrDefault(filter, "").isEmpty() || q.get(filter).equals(c.getString(filter));
            }
            if (match) {
                matches.put(c);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(start + count, matches.length()); i++) {
            page.put(matches.get(i));
        }
        return new JSONObject().put("Error", new JSONObject().put("msg", 0))
                .put("Count", matches.length()).put("Items", page);
    }
}
