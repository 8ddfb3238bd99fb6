/*
 * Stand-in for the member server and the SMS gateway, which can't be had here: one small program
 * on 127.0.0.1. Every call is a POST with form or query parameters.
 *
 * Member server, which stands for a licence server and so always refuses: IsActive is always
 * "false". A profile is {"UId", "Mobile", "ExpiryDate": "yyyy-MM-ddTHH:mm:ss", "IsActive"}.
 *   api/Member/LoginG   Email, Name, GoogleId: the member with that email; an unknown email is
 *                       registered as a new member with a new UId, Mobile "null" and an expiry
 *                       date memberDays on.
 *   api/Member/ProfileG UId: that member's profile.
 *   api/Member/ProfileU UId, Mobile: sets the mobile number and gives the profile.
 *   An unknown UId gets status 404.
 * SMS gateway:
 *   vendorsms/pushsms.aspx user, password, msisdn, sid, msg: {"ErrorMessage":"Success"} and the
 *   message is recorded when user and password are the ones the server was started with, else
 *   {"ErrorMessage":"Invalid username or password"}.
 *
 * Run: java stubs/server/standin/StandInServer.java [port] [gateway user] [gateway password]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    private final HttpServer server;
    private final int memberDays;
    private final String smsUser;
    private final String smsPassword;
    /** UId to {email, mobile, expiry date}. */
    private final Map<String, String[]> members = new HashMap<>();
    private int nextUId = 1001;
    /** Accepted messages, each {msisdn, sid, msg}. */
    private final List<String[]> messages = new ArrayList<>();

    public StandInServer(int port, int memberDays, String smsUser, String smsPassword) throws IOException {
        this.memberDays = memberDays;
        this.smsUser = smsUser;
        this.smsPassword = smsPassword;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, for the app's server settings. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<String[]> messages() {
        return new ArrayList<>(messages);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), params);
        decode(readBody(exchange.getRequestBody()), params);
        String path = exchange.getRequestURI().getPath();
        String uid = params.get("UId");
        if (path.equals("/api/Member/LoginG")) {
            uid = null;
            for (Map.Entry<String, String[]> member : members.entrySet()) {
                if (member.getValue()[0].equals(params.get("Email"))) {
                    uid = member.getKey();
                }
            }
            if (uid == null) {
                uid = String.valueOf(nextUId++);
                String expiry = LocalDateTime.now().plusDays(memberDays).truncatedTo(ChronoUnit.SECONDS)
                        .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                members.put(uid, new String[]{params.get("Email"), "null", expiry});
            }
            reply(exchange, 200, profile(uid));
        } else if (path.equals("/api/Member/ProfileG") || path.equals("/api/Member/ProfileU")) {
            if (uid == null || !members.containsKey(uid)) {
                reply(exchange, 404, "{\"Message\":\"No member with this UId\"}");
                return;
            }
            if (path.endsWith("ProfileU")) {
                members.get(uid)[1] = params.get("Mobile");
            }
            reply(exchange, 200, profile(uid));
        } else if (path.equals("/vendorsms/pushsms.aspx")) {
            if (smsUser.equals(params.get("user")) && smsPassword.equals(params.get("password"))) {
                messages.add(new String[]{params.get("msisdn"), params.get("sid"), params.get("msg")});
                reply(exchange, 200, "{\"ErrorMessage\":\"Success\"}");
            } else {
                reply(exchange, 200, "{\"ErrorMessage\":\"Invalid username or password\"}");
            }
        } else {
            reply(exchange, 404, "{\"Message\":\"Not found\"}");
        }
    }

    private String profile(String uid) {
        String[] member = members.get(uid);
        return "{\"UId\":" + quote(uid) + ",\"Mobile\":" + quote(member[1]) + ",\"ExpiryDate\":" + quote(member[2])
                + ",\"IsActive\":\"false\"}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void decode(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String user = args.length > 1 ? args[1] : "user";
        String password = args.length > 2 ? args[2] : "password";
        StandInServer server = new StandInServer(port, 30, user, password);
        System.out.println("Stand-in member server and SMS gateway at " + server.url());
    }
}
