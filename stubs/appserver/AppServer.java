// Stand-in for the app's server, which can't be had here: a small HTTP server on this machine
// that answers the app's /app/... paths from data.tsv beside this file and serves the files in
// files/. Its sign-in is a plain stand-in (a phone number and any password get a token) and its
// billing answers unpaid unless a test's own call to markPaid marks that user paid.
// Start it on its own with: java -cp target/classes appserver.AppServer [port]
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
    public static final Path HOME = Paths.get("stubs", "appserver");
    private final HttpServer server;
    private final String base;
    /** The control switches, read from data.tsv; a test may change them. */
    public final Map<String, String> switches = new ConcurrentHashMap<>();
    /** The materials, read from data.tsv; a test may change them. */
    public final List<Map<String, String>> materials = new ArrayList<>();
    private final List<String> privileges = new ArrayList<>();
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    /** The open-screen reports received, each the form that was posted. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    public AppServer(int port) throws IOException {
        for (String line : Files.readAllLines(HOME.resolve("data.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("switch")) {
                switches.put(f[1], f[2]);
            } else if (f[0].equals("privilege")) {
                privileges.add(f[1]);
            } else if (f[0].equals("material")) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("materialId", f[1]);
                m.put("scenesAbbreviation", f[2]);
                m.put("scenesName", f[3]);
                m.put("materialName", f[4]);
                m.put("materialCover", f[5]);
                m.put("materialPreview", f[6]);
                materials.add(m);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/app/", this::app);
        server.createContext("/files/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Billing's answer for this phone number becomes paid: only a test calls this. */
    public void markPaid(String phonenumber) {
        paid.add(phonenumber);
    }

    private void file(HttpExchange exchange) throws IOException {
        Path path = HOME.resolve("files").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(path)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(path));
    }

    private void app(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String reply;
        synchronized (this) {
            reply = answer(exchange.getRequestURI().getPath(), form);
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String path, Map<String, String> form) {
        String token = form.getOrDefault("app_sso_token", "");
        String phone = tokens.get(token);
        List<Map<String, String>> data = new ArrayList<>();
        switch (path) {
            case "/app/resources/appOpenScreenDataReport":
                reports.add(form);
                break;
            case "/app/resources/getAppControlInfo":
                data.add(switches);
                break;
            case "/app/resources/getAppMaterialList":
                for (Map<String, String> m : materials) {
                    if (m.get("scenesAbbreviation").equals(form.get("scenesAbbreviation"))) data.add(material(m));
                }
                break;
            case "/app/resources/getAppMaterialInfo":
                for (Map<String, String> m : materials) {
                    if (m.get("materialId").equals(form.get("materialId"))) {
                        clicks.merge(m.get("materialId"), 1, Integer::sum);
                        data.add(material(m));
                    }
                }
                if (data.isEmpty()) return reply("404", "素材不存在", data);
                break;
            case "/app/resources/getMemberJurisdiction":
                for (String content : privileges) data.add(Map.of("content", content));
                break;
            case "/app/sso/login":
                phone = form.getOrDefault("phonenumber", "");
                if (phone.isEmpty() || form.getOrDefault("password", "").isEmpty()) return reply("400", "请输入手机号和密码", data);
                token = UUID.randomUUID().toString();
                tokens.put(token, phone);
                data.add(member(token, phone));
                break;
            case "/app/member/getMemberInfo":
                if (phone == null) return reply("401", "登录已失效", data);
                data.add(member(token, phone));
                break;
            case "/app/member/openMember":
                if (phone == null) return reply("401", "登录已失效", data);
                if (!paid.contains(phone)) return reply("402", "未支付，会员未开通", data);
                data.add(member(token, phone));
                break;
            case "/app/sso/logout":
                tokens.remove(token);
                break;
            default:
                return reply("404", "no such path", data);
        }
        return reply("200", "ok", data);
    }

    private Map<String, String> material(Map<String, String> m) {
        Map<String, String> out = new LinkedHashMap<>(m);
        out.put("materialCover", base + "/files/" + m.get("materialCover"));
        out.put("materialPreview", base + "/files/" + m.get("materialPreview"));
        out.put("materialClickVolume", String.valueOf(clicks.getOrDefault(m.get("materialId"), 0)));
        return out;
    }

    private Map<String, String> member(String token, String phone) {
        boolean vip = paid.contains(phone);
        return Map.of("token", token, "phonenumber", phone, "userName", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
                "memberFlag", vip ? "1" : "0", "vipExpirationTime", vip ? "2099-12-31" : "");
    }

    private static String reply(String code, String msg, List<Map<String, String>> data) {
        StringBuilder json = new StringBuilder("{\"code\":" + quote(code) + ",\"msg\":" + quote(msg) + ",\"data\":[");
        for (int i = 0; i < data.size(); i++) {
            json.append(i == 0 ? "{" : ",{");
            int n = 0;
            for (Map.Entry<String, String> e : data.get(i).entrySet()) {
                json.append(n++ == 0 ? "" : ",").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("app server stand-in at " + server.base);
    }
}
