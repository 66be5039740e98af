/*
 * Stand-in for the app's web server, which can't be had here. It is no part of the app: a small
 * program on the JDK alone that answers every method the app posts, in the shapes the app reads.
 * Users, clicks and the campaigns (seeded from stubs/campaigns.tsv) live in memory, and every
 * answer is computed from them.
 *
 * Start from the project's root: java stubs/StubServer.java [port] (default 8089, as in the
 * app's base_url).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    static final List<Map<String, String>> users = new ArrayList<>();
    static final List<Map<String, String>> campaigns = new ArrayList<>();
    static final List<Map<String, String>> clicks = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        List<String> lines = Files.readAllLines(Paths.get("stubs/campaigns.tsv"), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t");
            Map<String, String> campaign = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                campaign.put(columns[i], values[i]);
            }
            campaigns.add(campaign);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("Stub server on http://localhost:" + port + "/ with " + campaigns.size() + " campaigns");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        System.out.println(method + " " + form.keySet());
        String answer = answer(method, form);
        byte[] bytes = (answer == null ? "Unknown method " + method : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String answer(String method, Map<String, String> form) {
        switch (method) {
            case "LoginJson": {
                Map<String, String> user = find(users, "email", form.get("uname"));
                if (user == null) {
                    return "[" + json("LoginStatus", "This email is not registered") + "]";
                }
                if (!user.get("password").equals(form.get("password"))) {
                    return "[" + json("LoginStatus", "Wrong password") + "]";
                }
                return "[" + json("LoginStatus", "Login Success", "login_id", user.get("login_id"),
                        "affiliate_id", user.get("affiliate_id"), "name", user.get("name"),
                        "email", user.get("email"), "mobile", user.get("mobile")) + "]";
            }
            case "register.php": {
                if (find(users, "email", form.get("email")) != null) {
                    return "{\"response\":" + json("error", "1", "msg", "This email is already registered") + "}";
                }
                Map<String, String> user = new LinkedHashMap<>();
                user.put("login_id", String.valueOf(users.size() + 1));
                user.put("affiliate_id", String.valueOf(1000 + users.size() + 1));
                for (String key : new String[]{"name", "email", "password", "mobile", "address"}) {
                    user.put(key, form.getOrDefault(key, ""));
                }
                users.add(user);
                return "{\"response\":" + json("error", "0", "msg", "Registration successful")
                        + ",\"user\":" + profile(user) + "}";
            }
            case "getProfile.php":
            case "editProfile.php": {
                Map<String, String> user = find(users, "login_id", form.get("user_id"));
                if (user == null) {
                    return "{\"response\":" + json("error", "1", "msg", "User not found") + "}";
                }
                if (method.equals("getProfile.php")) {
                    return "{\"response\":{\"error\":\"0\",\"msg\":\"Profile\",\"user\":" + profile(user) + "}}";
                }
                user.put("name", form.getOrDefault("name", ""));
                user.put("mobile", form.getOrDefault("mobile", ""));
                return "{\"response\":" + json("error", "0", "msg", "Profile updated") + "}";
            }
            case "FetchCampaignByLogin": {
                List<String> rows = new ArrayList<>();
                for (Map<String, String> campaign : campaigns) {
                    rows.add(json(campaign));
                }
                return "[" + String.join(",", rows) + "]";
            }
            case "CampaignClickInsert": {
                Map<String, String> campaign = find(campaigns, "campaign_id", form.get("cmapaign_id"));
                if (campaign == null) {
                    return "[" + json("Status", "Campaign not found") + "]";
                }
                for (Map<String, String> click : clicks) {
                    if (click.get("campaign_id").equals(campaign.get("campaign_id"))
                            && click.get("affiliate_id").equals(form.get("affiliate_id"))) {
                        return "[" + json("Status", "Already clicked") + "]";
                    }
                }
                Map<String, String> click = new LinkedHashMap<>();
                click.put("campaign_id", campaign.get("campaign_id"));
                click.put("affiliate_id", String.valueOf(form.get("affiliate_id")));
                click.put("campaign_name", campaign.get("campaign_name"));
                click.put("amount", String.valueOf(Double.parseDouble(form.getOrDefault("amount", "0"))));
                click.put("pay_type", form.getOrDefault("pay_type", ""));
                click.put("dat", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                click.put("status", form.getOrDefault("status", "unpaid"));
                clicks.add(click);
                return "[" + json("Status", "Success", "campaign_link", campaign.get("campaign_link")) + "]";
            }
            case "FetchAffiliateUnpaidAmount":
            case "FetchUnpaidTransactionAffiliate": {
                double total = 0;
                List<String> rows = new ArrayList<>();
                for (Map<String, String> click : clicks) {
                    if (click.get("affiliate_id").equals(form.get("AffiliateID")) && click.get("status").equals("unpaid")) {
                        total += Double.parseDouble(click.get("amount"));
                        rows.add(json("campaign_name", click.get("campaign_name"), "amount", click.get("amount"),
                                "pay_type", click.get("pay_type"), "dat", click.get("dat"), "status", click.get("status")));
                    }
                }
                return method.equals("FetchAffiliateUnpaidAmount")
                        ? "[" + json("total", String.valueOf(total)) + "]" : "[" + String.join(",", rows) + "]";
            }
            case "ForgotPassword":
                return "[" + json("Status", find(users, "email", form.get("email")) == null
                        ? "This email is not registered"
                        : "A link to reset your password is sent to " + form.get("email")) + "]";
            default:
                return null;
        }
    }

    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    static String profile(Map<String, String> user) {
        return json("login_id", user.get("login_id"), "affiliate_id", user.get("affiliate_id"), "name", user.get("name"),
                "email", user.get("email"), "mobile", user.get("mobile"), "address", user.get("address"));
    }

    static String json(String... pairs) {
        Map<String, String> object = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            object.put(pairs[i], pairs[i + 1]);
        }
        return json(object);
    }

    /** A JSON object of string values. */
    static String json(Map<String, String> object) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> entry : object.entrySet()) {
            out.append(out.length() == 1 ? "" : ",").append('"').append(entry.getKey()).append("\":\"");
            for (char c : String.valueOf(entry.getValue()).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < ' ') {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
        return out.append('}').toString();
    }
}
