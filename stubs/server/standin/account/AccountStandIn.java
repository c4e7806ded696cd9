/*
 * Stand-in for the servers the app reaches over HTTP besides the VPN gateway: the account server
 * (account_base + the account_* paths of assets/baseinfo.properties), the contacts server
 * (CCN_CONTACT_URL), the file upload service (account_file_url, CCN_FILE_UPLOAD_URL) and the update
 * service (CCN_VERSION_URL). It works in memory from stubs/data/account.json and listens on the host
 * and port of account_base.
 */
package standin.account;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public final class AccountStandIn {
    private static final String DATA = "stubs/data/account.json";
    private static final String PROPS = "src/main/assets/baseinfo.properties";
    private static final String OK = "RESPONSE_SUCCESS";
    /** The gateway's question whose token it is (no path of the app's): ?access_token= */
    private static final String TOKEN_OWNER = "api/account/token";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static Properties props;
    private static JsonObject data;
    /** token -> session: uid, expires; an ended session stays with ended=true */
    private static Map<String, JsonObject> sessions;
    /** validate_token -> phone, code, purpose, expires */
    private static Map<String, JsonObject> codes;
    /** phones whose registration code was checked */
    private static Map<String, Long> verifiedPhones;
    /** reset token (answer of a checked forgot-password code) -> phone */
    private static Map<String, String> resetTokens;
    private static Map<String, byte[]> files;
    private static Map<String, String> lastCodes;

    private AccountStandIn() {
    }

    /**
     * Starts the server once; later calls change nothing while it is the one listening (a copy
     * in another class loader may have taken the port over since: then this one starts again).
     */
    public static synchronized void start() throws IOException {
        if (server != null && System.getProperties().get(AccountStandIn.class.getName()) == server) {
            return;
        }
        props = new Properties();
        try (InputStream in = new FileInputStream(PROPS)) {
            props.load(in);
        }
        reset();
        URI base = URI.create(props.getProperty("account_base"));
        InetSocketAddress address = new InetSocketAddress(base.getHost(), base.getPort());
        // A copy of this class in another class loader (another Robolectric sandbox) may hold
        // the port: it gives way to this one.
        Object other = System.getProperties().get(AccountStandIn.class.getName());
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        server = HttpServer.create(address, 0);
        server.createContext("/", AccountStandIn::handle);
        server.start();
        System.getProperties().put(AccountStandIn.class.getName(), server);
        log("listening on " + base);
    }

    /** Back to the data file: users, sessions, codes and stored files as at the start. */
    public static synchronized void reset() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject();
        sessions = new HashMap<>();
        codes = new HashMap<>();
        verifiedPhones = new HashMap<>();
        resetTokens = new HashMap<>();
        files = new HashMap<>();
        lastCodes = new HashMap<>();
        for (JsonElement name : data.getAsJsonArray("files")) {
            files.put(name.getAsString(), Files.readAllBytes(Paths.get("stubs/data", name.getAsString())));
        }
    }

    /** The last validate code "sent" to a phone, as a test reads it from the SMS. */
    public static synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The version the update service offers. */
    public static synchronized void setVersion(String version, String description) {
        JsonObject v = data.getAsJsonObject("version");
        v.addProperty("version", version);
        v.addProperty("description", description);
    }

    private static void log(String line) {
        System.out.println("[account stand-in] " + line);
    }

    // ---- HTTP ----

    private static final class Req {
        HttpExchange ex;
        String route;
        String id;
        Map<String, String> query = new HashMap<>();
        byte[] body;

        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.isEmpty() ? new JsonObject() : new JsonParser().parse(s).getAsJsonObject();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req req = new Req();
            req.ex = ex;
            req.body = readAll(ex.getRequestBody());
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        req.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
                    }
                }
            }
            String path = trim(ex.getRequestURI().getPath());
            log(ex.getRequestMethod() + " /" + path + (raw == null ? "" : "?" + raw));
            if (path.startsWith("files/") && "GET".equals(ex.getRequestMethod())) {
                byte[] file;
                synchronized (AccountStandIn.class) {
                    file = files.get(path.substring("files/".length()));
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            String key = path.equals(TOKEN_OWNER) ? TOKEN_OWNER : route(path, req);
            if (key == null) {
                send(ex, 404, new byte[0], "text/plain");
                return;
            }
            JsonObject reply;
            synchronized (AccountStandIn.class) {
                reply = answer(key, req);
            }
            send(ex, 200, new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    /** Finds the key of baseinfo.properties whose path the request names; the rest is the id. */
    private static String route(String path, Req req) {
        String best = null;
        String basePath = trim(URI.create(props.getProperty("account_base")).getPath());
        for (String key : props.stringPropertyNames()) {
            String p;
            if (key.startsWith("account_") && !key.equals("account_base")) {
                p = trim((basePath.isEmpty() ? "" : basePath + "/") + props.getProperty(key));
            } else if (key.startsWith("CCN_")) {
                p = trim(URI.create(props.getProperty(key)).getPath());
            } else {
                continue;
            }
            if ((path.equals(p) || path.startsWith(p + "/")) && (best == null || p.length() > req.route.length())) {
                best = key;
                req.route = p;
            }
        }
        if (best != null) {
            req.id = trim(path.substring(req.route.length()));
        }
        return best;
    }

    private static String trim(String p) {
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    // ---- the endpoints ----

    private static JsonObject answer(String key, Req req) {
        switch (key) {
            case "account_login": return login(req.json());
            case "account_send_validatecode": return sendCode(req.id, "register");
            case "account_send_forgetpw_code": return sendCode(req.id, "forget");
            case "account_validatecode": return checkCode(req.json());
            case "account_register": return register(req.json());
            case "account_reset_password": return resetPassword(req);
            case "account_validate_email": return validateEmail(req.id);
            case "account_file_url":
            case "CCN_FILE_UPLOAD_URL": return upload(req);
            case "CCN_CONTACT_URL": return Contacts.answer(data.getAsJsonArray("contacts"), req.json());
            case "CCN_VERSION_URL": return version(req);
            default:
        }
        JsonObject session = session(req.query.get("access_token"));
        if (session.has("error_code")) {
            return session;
        }
        JsonObject user = userBy("unique_id", session.get("uid").getAsString());
        switch (key) {
            case TOKEN_OWNER: return tokenOwner(user);
            case "account_logout":
                session.addProperty("ended", true);
                return ok();
            case "account_change_password": return changePassword(user, req.json());
            case "account_getprofile": return profile(user, req.id);
            case "account_update": return update(user, req.json());
            case "account_getvpnconfig": return vpnConfig(user, req.id);
            case "account_save_vpnconfig": return saveVpn(user, req.json());
            case "account_delete_vpnconfig": return deleteVpn(user, req.id);
            case "account_owncontacts": return ownContacts();
            case "account_department": return department(req.id);
            case "account_search": return search(req.query.get("query"));
            case "account_binderadd": return binder(user, req.id, true);
            case "account_binderdelete": return binder(user, req.id, false);
            case "account_get_applist": return apps(req, data.getAsJsonArray("apps"));
            case "account_get_userapplist": return userApps(req, user);
            case "account_posupdate": return posUpdate(user, req.json());
            case "account_pay_list": return payList();
            case "account_pay_charge": return payCharge(user, req.json());
            case "account_pay_charge_record": return payRecord(user);
            case "account_pay_ticket": return error("TICKET_NOT_EXISTS");
            case "account_get_unread_message": return unread(user);
            case "account_set_read_message": return setRead(user);
            case "account_get_unread_message_count": return unreadCount(user);
            default: return error("RESPONSE_INVALID_PARAMETER");
        }
    }

    private static JsonObject ok() {
        return error(OK);
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static JsonObject userBy(String field, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String v = "unique_id".equals(field) ? str(u.getAsJsonObject("profile"), field) : str(u, field);
            if (value != null && value.equals(v)) {
                return u;
            }
        }
        return null;
    }

    /** The session of a token, or the error the call gets. */
    private static JsonObject session(String token) {
        JsonObject s = token == null ? null : sessions.get(token);
        if (s == null) {
            return error("RESPONSE_ACCESS_DENIED");
        }
        if (s.get("ended").getAsBoolean() || s.get("expires").getAsLong() < now()) {
            return error("RESPONSE_ACCESS_TOKEN_EXPIRED");
        }
        return s;
    }

    private static JsonObject login(JsonObject body) {
        String id = str(body, "identification");
        JsonObject user = userBy("phone", id);
        if (user == null) {
            user = userBy("username", id);
        }
        if (user == null) {
            return error("RESPONSE_USER_NOT_EXISTS");
        }
        if (!str(user, "password").equals(str(body, "password"))) {
            return error("RESPONSE_INVALID_PASSWORD");
        }
        long lifetime = data.get("token_lifetime_seconds").getAsLong();
        String token = UUID.randomUUID().toString();
        JsonObject s = new JsonObject();
        s.addProperty("uid", str(user.getAsJsonObject("profile"), "unique_id"));
        s.addProperty("expires", now() + lifetime * 1000);
        s.addProperty("ended", false);
        sessions.put(token, s);
        JsonObject reply = ok();
        JsonObject t = new JsonObject();
        t.addProperty("token", token);
        t.addProperty("expire_in", String.valueOf(lifetime));
        reply.add("access_token", t);
        reply.add("unique_id", user.getAsJsonObject("profile").get("unique_id"));
        reply.add("profile", user.get("profile"));
        reply.add("service", user.get("service"));
        reply.add("server", configs(user));
        return reply;
    }

    /** The VPN configs of a user: the public ones and the user's own. */
    private static JsonArray configs(JsonObject user) {
        JsonArray all = new JsonArray();
        all.addAll(data.getAsJsonArray("public_configs"));
        all.addAll(user.getAsJsonArray("configs"));
        return all;
    }

    /** For the VPN gateway: the unique id of a live token's user and the user's VPN configs. */
    private static JsonObject tokenOwner(JsonObject user) {
        JsonObject reply = ok();
        reply.add("unique_id", user.getAsJsonObject("profile").get("unique_id"));
        reply.add("server", configs(user));
        return reply;
    }

    private static JsonObject sendCode(String phone, String purpose) {
        if (phone == null || !phone.matches(data.get("phone_pattern").getAsString())) {
            return error("RESPONSE_INVALID_PHONE_NUMBER");
        }
        boolean known = userBy("phone", phone) != null;
        if ("register".equals(purpose) && known) {
            return error("RESPONSE_PHONE_NUMBER_IN_USE");
        }
        if ("forget".equals(purpose) && !known) {
            return error("RESPONSE_USER_NOT_EXISTS");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String validateToken = UUID.randomUUID().toString();
        JsonObject c = new JsonObject();
        c.addProperty("phone", phone);
        c.addProperty("code", code);
        c.addProperty("purpose", purpose);
        c.addProperty("expires", now() + data.get("code_lifetime_seconds").getAsLong() * 1000);
        codes.put(validateToken, c);
        lastCodes.put(phone, code);
        log("SMS to " + phone + ": validate code " + code);
        JsonObject reply = ok();
        reply.addProperty("validate_token", validateToken);
        return reply;
    }

    private static JsonObject checkCode(JsonObject body) {
        JsonObject c = codes.get(str(body, "identification"));
        if (c == null) {
            return error("RESPONSE_INVALID_PARAMETER");
        }
        if (c.get("expires").getAsLong() < now()) {
            return error("RESPONSE_VALIDATE_TIME_OUT");
        }
        if (!str(c, "code").equals(str(body, "vaildatecode"))) {
            return error("RESPONSE_INVALID_PARAMETER");
        }
        codes.remove(str(body, "identification"));
        JsonObject reply = ok();
        if ("register".equals(str(c, "purpose"))) {
            verifiedPhones.put(str(c, "phone"), c.get("expires").getAsLong());
        } else {
            String token = UUID.randomUUID().toString();
            resetTokens.put(token, str(c, "phone"));
            reply.addProperty("token", token);
        }
        return reply;
    }

    private static JsonObject register(JsonObject body) {
        String phone = str(body, "identification");
        String password = str(body, "password");
        if (userBy("phone", phone) != null) {
            return error("RESPONSE_USER_ALREAY_EXISTS");
        }
        Long until = verifiedPhones.get(phone);
        if (until == null || until < now()) {
            return error("RESPONSE_ACCESS_DENIED");
        }
        if (password == null || password.isEmpty()) {
            return error("RESPONSE_INVALID_PASSWORD");
        }
        verifiedPhones.remove(phone);
        JsonObject profile = new JsonObject();
        profile.addProperty("unique_id", "u-" + UUID.randomUUID());
        profile.addProperty("full_name", phone);
        profile.add("email", new JsonArray());
        JsonArray phones = new JsonArray();
        phones.add(phone);
        profile.add("phone_number", phones);
        JsonObject service = new JsonObject();
        service.addProperty("im", false);
        service.addProperty("mail_list", false);
        JsonObject user = new JsonObject();
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.add("profile", profile);
        user.add("service", service);
        user.add("configs", new JsonArray());
        user.add("apps", new JsonObject());
        data.getAsJsonArray("users").add(user);
        log("registered " + phone);
        return ok();
    }

    private static JsonObject resetPassword(Req req) {
        String phone = resetTokens.remove(String.valueOf(req.query.get("access_token")));
        JsonObject user = userBy("phone", phone);
        if (user == null) {
            return error("RESPONSE_ACCESS_DENIED");
        }
        String password = str(req.json(), "password");
        if (password == null || password.isEmpty()) {
            return error("RESPONSE_INVALID_PASSWORD");
        }
        user.addProperty("password", password);
        return ok();
    }

    private static JsonObject changePassword(JsonObject user, JsonObject body) {
        if (!str(user, "password").equals(str(body, "old_password"))) {
            return error("RESPONSE_INVALID_PASSWORD");
        }
        String password = str(body, "new_password");
        if (password == null || password.isEmpty()) {
            return error("RESPONSE_INVALID_PARAMETER");
        }
        user.addProperty("password", password);
        return ok();
    }

    private static JsonObject validateEmail(String uniqueId) {
        JsonObject user = userBy("unique_id", uniqueId);
        if (user == null) {
            return error("RESPONSE_USER_NOT_EXISTS");
        }
        JsonArray email = user.getAsJsonObject("profile").getAsJsonArray("email");
        if (email == null || email.size() == 0) {
            return error("RESPONSE_INVALID_EMAIL_ADDRESS");
        }
        log("mail to " + email.get(0).getAsString() + ": validate your address");
        return ok();
    }

    private static JsonObject profile(JsonObject me, String uniqueId) {
        JsonObject user = userBy("unique_id", uniqueId);
        if (user == null) {
            return error("RESPONSE_USER_NOT_EXISTS");
        }
        JsonObject reply = ok();
        reply.add("profile", user.get("profile"));
        reply.add("service", me.get("service"));
        return reply;
    }

    private static JsonObject update(JsonObject user, JsonObject body) {
        JsonObject profile = user.getAsJsonObject("profile");
        for (String field : new String[]{"avatar", "email", "phone_number", "job_title", "personal_level", "sex", "address"}) {
            if (body.has(field)) {
                profile.add(field, body.get(field));
            }
        }
        return ok();
    }

    private static JsonObject vpnConfig(JsonObject user, String vpnId) {
        JsonArray config = configs(user);
        if (!vpnId.isEmpty()) {
            JsonArray one = new JsonArray();
            for (JsonElement e : config) {
                if (vpnId.equals(str(e.getAsJsonObject(), "unique_id"))) {
                    one.add(e);
                }
            }
            if (one.size() == 0) {
                return error("RESPONSE_INVALID_PARAMETER");
            }
            config = one;
        }
        JsonObject reply = ok();
        reply.add("config", config);
        return reply;
    }

    private static JsonObject saveVpn(JsonObject user, JsonObject body) {
        if (str(body, "server") == null) {
            return error("RESPONSE_INVALID_PARAMETER");
        }
        JsonArray own = user.getAsJsonArray("configs");
        String id = str(body, "unique_id");
        for (int i = 0; i < own.size(); i++) {
            if (id != null && id.equals(str(own.get(i).getAsJsonObject(), "unique_id"))) {
                own.remove(i);
            }
        }
        if (id == null) {
            body.addProperty("unique_id", "vpn-" + UUID.randomUUID());
        }
        if (str(body, "type") == null) {
            body.addProperty("type", "private");
        }
        body.addProperty("last_modified", now());
        own.add(body);
        return ok();
    }

    private static JsonObject deleteVpn(JsonObject user, String id) {
        JsonArray own = user.getAsJsonArray("configs");
        for (int i = 0; i < own.size(); i++) {
            if (id.equals(str(own.get(i).getAsJsonObject(), "unique_id"))) {
                own.remove(i);
                return ok();
            }
        }
        return error("RESPONSE_INVALID_PARAMETER");
    }

    private static JsonObject department(String id, String field) {
        for (JsonElement e : data.getAsJsonArray("departments")) {
            if (id != null && id.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ownContacts() {
        JsonArray corporations = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("corporations")) {
            JsonObject c = new JsonObject();
            c.add("name", e.getAsJsonObject().get("name"));
            c.add("root_department", department(str(e.getAsJsonObject(), "root_department"), "unique_id"));
            corporations.add(c);
        }
        JsonObject contacts = new JsonObject();
        contacts.add("corporations", corporations);
        JsonObject reply = ok();
        reply.add("contacts", contacts);
        return reply;
    }

    private static JsonObject department(String id) {
        if (department(id, "unique_id") == null) {
            return error("RESPONSE_INVALID_PARAMETER");
        }
        JsonArray departments = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("departments")) {
            if (id.equals(str(e.getAsJsonObject(), "parent"))) {
                JsonObject d = new JsonObject();
                d.add("unique_id", e.getAsJsonObject().get("unique_id"));
                d.add("name", e.getAsJsonObject().get("name"));
                departments.add(d);
            }
        }
        JsonArray employees = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (id.equals(str(e.getAsJsonObject(), "department"))) {
                JsonObject p = e.getAsJsonObject().getAsJsonObject("profile");
                JsonObject m = new JsonObject();
                m.add("unique_id", p.get("unique_id"));
                m.add("full_name", p.get("full_name"));
                m.add("avatar", p.get("avatar"));
                employees.add(m);
            }
        }
        JsonObject contacts = new JsonObject();
        contacts.add("departments", departments);
        contacts.add("employees", employees);
        JsonObject reply = ok();
        reply.add("contacts", contacts);
        return reply;
    }

    private static JsonObject search(String query) {
        String q = query == null ? "" : query.trim().toLowerCase();
        JsonArray defts = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject p = u.getAsJsonObject("profile");
            JsonObject dept = department(str(u, "department"), "unique_id");
            if (!q.isEmpty() && dept != null && str(p, "full_name").toLowerCase().contains(q)) {
                JsonObject d = new JsonObject();
                d.add("unique_id", p.get("unique_id"));
                d.add("username", p.get("full_name"));
                d.add("avatar", p.get("avatar"));
                d.add("dept_name", dept.get("name"));
                defts.add(d);
            }
        }
        JsonObject reply = ok();
        reply.add("defts", defts);
        return reply;
    }

    private static JsonObject binder(JsonObject user, String binderId, boolean add) {
        if (!user.has("binders")) {
            user.add("binders", new JsonArray());
        }
        JsonArray binders = user.getAsJsonArray("binders");
        boolean had = binders.remove(new JsonPrimitive(binderId));
        if (add) {
            binders.add(binderId);
        }
        return add || had ? ok() : error("RESPONSE_INVALID_PARAMETER");
    }

    /** Store apps as the app reads them: the icon is the URL of the stored icon file. */
    private static JsonObject apps(Req req, JsonArray apps) {
        JsonArray out = new JsonArray();
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            app.addProperty("icon", host(req) + str(app, "icon"));
            out.add(app);
        }
        JsonObject reply = ok();
        reply.add("apps", out);
        return reply;
    }

    private static String host(Req req) {
        return "http://" + req.ex.getRequestHeaders().getFirst("Host") + "/";
    }

    /** The apps the user chose for a VPN config, in the order chosen. */
    private static JsonObject userApps(Req req, JsonObject user) {
        JsonArray ids = user.getAsJsonObject("apps").getAsJsonArray(String.valueOf(str(req.json(), "vpnid")));
        JsonArray chosen = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                for (JsonElement app : data.getAsJsonArray("apps")) {
                    if (id.getAsString().equals(str(app.getAsJsonObject(), "id"))) {
                        chosen.add(app);
                    }
                }
            }
        }
        return apps(req, chosen);
    }

    private static JsonObject posUpdate(JsonObject user, JsonObject body) {
        String vpnId = str(body, "vpnid");
        String appIds = str(body, "appids");
        if (vpnId == null || appIds == null) {
            return error("RESPONSE_INVALID_PARAMETER");
        }
        JsonArray ids = new JsonArray();
        for (String id : appIds.split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        user.getAsJsonObject("apps").add(vpnId, ids);
        return ok();
    }

    private static JsonObject payList() {
        JsonObject reply = ok();
        reply.add("settings", data.getAsJsonArray("pay_settings"));
        return reply;
    }

    /** A charge is recorded and stays unpaid: the billing service never confirms a payment. */
    private static JsonObject payCharge(JsonObject user, JsonObject body) {
        JsonObject setting = null;
        for (JsonElement e : data.getAsJsonArray("pay_settings")) {
            if (e.getAsJsonObject().get("unique_id").getAsString().equals(str(body, "uniqueid"))) {
                setting = e.getAsJsonObject();
            }
        }
        if (setting == null) {
            return error("RESPONSE_INVALID_PARAMETER");
        }
        if (!user.has("bills")) {
            user.add("bills", new JsonArray());
        }
        JsonObject bill = new JsonObject();
        bill.add("setting", setting.get("unique_id"));
        bill.addProperty("channel", str(body, "channel"));
        bill.addProperty("time", now());
        bill.addProperty("paid", false);
        user.getAsJsonArray("bills").add(bill);
        JsonObject reply = ok();
        reply.addProperty("paid", false);
        return reply;
    }

    private static JsonObject payRecord(JsonObject user) {
        Map<String, JsonArray> byYear = new HashMap<>();
        List<String> years = new ArrayList<>();
        if (user.has("bills")) {
            for (JsonElement e : user.getAsJsonArray("bills")) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(e.getAsJsonObject().get("time").getAsLong());
                String year = String.valueOf(c.get(Calendar.YEAR));
                if (!byYear.containsKey(year)) {
                    byYear.put(year, new JsonArray());
                    years.add(year);
                }
                byYear.get(year).add(e);
            }
        }
        JsonArray results = new JsonArray();
        for (String year : years) {
            JsonObject r = new JsonObject();
            r.addProperty("year", year);
            r.add("bills", byYear.get(year));
            results.add(r);
        }
        JsonObject reply = ok();
        reply.add("results", results);
        return reply;
    }

    private static JsonArray messages(JsonObject user, boolean read) {
        JsonArray out = new JsonArray();
        if (user.has("messages")) {
            for (JsonElement e : user.getAsJsonArray("messages")) {
                if (e.getAsJsonObject().get("read").getAsBoolean() == read) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    private static JsonObject unread(JsonObject user) {
        JsonObject reply = ok();
        reply.add("messages", messages(user, false));
        return reply;
    }

    private static JsonObject setRead(JsonObject user) {
        for (JsonElement e : messages(user, false)) {
            e.getAsJsonObject().addProperty("read", true);
        }
        return ok();
    }

    private static JsonObject unreadCount(JsonObject user) {
        JsonObject reply = ok();
        reply.addProperty("message_count", messages(user, false).size());
        return reply;
    }

    /** Stores the multipart part "filename" and answers the URL it is served at; an empty file is refused. */
    private static JsonObject upload(Req req) {
        JsonObject reply = new JsonObject();
        String type = req.ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        byte[][] part = b < 0 ? null : Multipart.part(req.body, type.substring(b + "boundary=".length()), "filename");
        if (part == null || part[1].length == 0) {
            reply.addProperty("code", "FL");
            return reply;
        }
        String name = UUID.randomUUID() + "-" + new String(part[0], StandardCharsets.UTF_8).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, part[1]);
        log("stored file " + name + " (" + part[1].length + " bytes)");
        reply.addProperty("code", "OK");
        reply.addProperty("refUrl", host(req) + "files/" + name);
        return reply;
    }

    private static JsonObject version(Req req) {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject client = new JsonObject();
        client.add("version", v.get("version"));
        client.add("description", v.get("description"));
        JsonArray urls = new JsonArray();
        urls.add(host(req) + "files/" + v.get("apk").getAsString());
        client.add("urls", urls);
        JsonObject reply = new JsonObject();
        reply.add("Android_CCN_client", client);
        return reply;
    }
}
