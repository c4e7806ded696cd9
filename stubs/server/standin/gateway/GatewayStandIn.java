package standin.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stands in for the VPN gateway (its web side under /_/rweb/, the relay list and the relay's
 * tunnel), which can't be had here. One TLS listener on port 443 of the data file's relay host,
 * with a certificate made at start by {@link GatewayCertificates}. Realms, users, passwords and
 * apps come from stubs/data/gateway.json (icons from stubs/data/gateway-img/), with the trusted
 * client certificates (certificate logins: GM/SM2's SM2 mode, PC authorization) and the known PC
 * client ids, and the account server it asks about an account's token (logins of its public
 * and company profiles); tests may add their own realms, users and client certificates. Replies take the forms the client's parsers read (UUConnection,
 * SM2Connection, okhttp): CRLF heads, Content-Length always, "set-cookie" in lower case, and
 * "200 Ok" for the tunnel login.
 */
public class GatewayStandIn {

    public static final int PORT = 443;
    static final int SMS_FLAG = 0x10;
    private static final String STOP_KEY = "standin.gateway.stop";
    private static GatewayStandIn instance;

    private final JsonObject data;
    /** Realm name -> flags, in the data file's order (the order the realm list gives). */
    private final Map<String, Integer> realms = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Realm name -> auth_type (0 when the data file names none; 2 allows modify-password). */
    private final Map<String, Integer> authTypes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> addresses = new ConcurrentHashMap<>();
    private final Map<String, Socket> tunnels = new ConcurrentHashMap<>();
    private final Map<String, Integer> refusedTunnels = new ConcurrentHashMap<>();
    /** Trusted client certificates (Base64 of the DER) and the realm/user key each one names. */
    private final Map<String, String> clientCerts = new ConcurrentHashMap<>();
    /** PC client ids the gateway knows, and the realm/user key each one is authorized for. */
    private final Map<String, String> pcClients = new ConcurrentHashMap<>();
    /** The last token given to each realm/user. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<Socket> open = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] jwtKey = new byte[32];
    private final File imgDir;
    private final String host;
    private ServerSocket listener;

    /**
     * Starts the stand-in once (later calls return the running one) from stubs/data/gateway.json,
     * or the file the system property gateway.data names. One stand-in runs per JVM: a copy
     * started by another class loader (another Robolectric sandbox) is stopped first.
     */
    public static synchronized GatewayStandIn start() {
        if (instance != null) {
            return instance;
        }
        Object other = System.getProperties().get(STOP_KEY);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        try {
            File file = new File(System.getProperty("gateway.data", "stubs/data/gateway.json"));
            GatewayStandIn gateway = new GatewayStandIn(file);
            gateway.listen();
            instance = gateway;
            System.getProperties().put(STOP_KEY, (Runnable) gateway::stop);
            return gateway;
        } catch (Exception e) {
            throw new IllegalStateException("gateway stand-in did not start", e);
        }
    }

    private GatewayStandIn(File file) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        imgDir = new File(file.getParentFile(), "gateway-img");
        host = data.getAsJsonArray("relays").get(0).getAsString();
        random.nextBytes(jwtKey);
        for (JsonElement realm : data.getAsJsonArray("realms")) {
            realms.put(realm.getAsJsonObject().get("name").getAsString(), realm.getAsJsonObject().get("flags").getAsInt());
            if (realm.getAsJsonObject().has("auth_type")) {
                authTypes.put(realm.getAsJsonObject().get("name").getAsString(), realm.getAsJsonObject().get("auth_type").getAsInt());
            }
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            users.put(key(u.get("realm").getAsString(), u.get("user").getAsString()), u);
        }
        if (data.has("pc_clients")) {
            for (JsonElement cid : data.getAsJsonArray("pc_clients")) {
                pcClients.put(cid.getAsString(), "");
            }
        }
        if (data.has("client_certs")) {
            for (JsonElement cert : data.getAsJsonArray("client_certs")) {
                JsonObject c = cert.getAsJsonObject();
                clientCerts.put(c.get("der").getAsString(), key(c.get("realm").getAsString(), c.get("user").getAsString()));
            }
        }
    }

    private void listen() throws Exception {
        KeyStore keys = GatewayCertificates.make(host);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, GatewayCertificates.PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        // Any client certificate passes the handshake; the requests that need one check it
        // against the trusted ones (clientUser), so a refused one gets the request's error.
        TrustManager anyClient = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        tls.init(kmf.getKeyManagers(), new TrustManager[]{anyClient}, null);
        listener = tls.getServerSocketFactory().createServerSocket();
        ((SSLServerSocket) listener).setWantClientAuth(true);
        listener.setReuseAddress(true);
        // Another run on this machine may hold the port for a while: wait for it (2 minutes at most).
        long deadline = System.currentTimeMillis() + 120000;
        while (!listener.isBound()) {
            try {
                listener.bind(new InetSocketAddress(InetAddress.getByName(host), PORT));
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        log("listening on " + host + ":" + PORT + ", CA in " + GatewayCertificates.trustStore());
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket socket = listener.accept();
                    synchronized (open) {
                        open.add(socket);
                    }
                    Thread conn = new Thread(() -> serve(socket), "gateway-conn");
                    conn.setDaemon(true);
                    conn.start();
                } catch (IOException e) {
                    // listener closed
                }
            }
        }, "gateway-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** The address users type: https:// and the relay host. */
    public String url() {
        return "https://" + host;
    }

    /** Closes the listener and every connection, tunnels included. */
    public synchronized void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (open) {
            for (Socket s : open) {
                closeQuietly(s);
            }
            open.clear();
        }
        synchronized (GatewayStandIn.class) {
            if (instance == this) {
                instance = null;
                System.getProperties().remove(STOP_KEY);
            }
        }
        log("stopped");
    }

    public void addRealm(String name, int flags) {
        realms.put(name, flags);
    }

    /** A realm of the given auth type (2: its users may change their password). */
    public void addRealm(String name, int flags, int authType) {
        authTypes.put(name, authType);
        realms.put(name, flags);
    }

    /** A user of a realm; each app name gets a web app at the gateway's address. */
    public void addUser(String realm, String user, String password, String... apps) {
        JsonObject u = new JsonObject();
        u.addProperty("realm", realm);
        u.addProperty("user", user);
        u.addProperty("password", password);
        JsonArray list = new JsonArray();
        for (int i = 0; i < apps.length; i++) {
            JsonObject app = data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("apps").get(0).getAsJsonObject().deepCopy();
            app.addProperty("id", String.valueOf(i + 1));
            app.addProperty("app_unique_id", String.valueOf(i + 1));
            app.addProperty("name", apps[i]);
            list.add(app);
        }
        u.add("apps", list);
        users.put(key(realm, user), u);
    }

    /** Trusts a client certificate as the one of a user of a realm (certificate logins). */
    public void trustClient(String realm, String user, X509Certificate cert) throws Exception {
        clientCerts.put(Base64.getEncoder().encodeToString(cert.getEncoded()), key(realm, user));
    }

    /** The realm/user key a PC client id is authorized for, "" if none yet, null if unknown. */
    public String pcClient(String cid) {
        return pcClients.get(cid);
    }

    /** The last token (sso_auth_info) the gateway gave a user, or null. */
    public String token(String realm, String user) {
        return tokens.get(key(realm, user));
    }

    /** The stored password of a user (modify-password changes it). */
    public String password(String realm, String user) {
        return users.get(key(realm, user)).get("password").getAsString();
    }

    /** The last SMS code sent to a user of an SMS realm, or null. */
    public String smsCode(String realm, String user) {
        return smsCodes.get(key(realm, user));
    }

    /** How many tunnel logins of this user were refused. */
    public int refusedTunnels(String realm, String user) {
        return refusedTunnels.getOrDefault(key(realm, user), 0);
    }

    /** Drops every open tunnel, as a gateway restart does. */
    public void dropTunnels() {
        for (Socket s : tunnels.values()) {
            closeQuietly(s);
        }
        tunnels.clear();
        log("tunnels dropped");
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                Request req = Request.read(in);
                if (req == null) {
                    break;
                }
                log(req.method + " " + req.target);
                if (!handle(req, in, out, socket)) {
                    break;
                }
            }
        } catch (IOException e) {
            // peer gone or idle
        } finally {
            closeQuietly(socket);
            synchronized (open) {
                open.remove(socket);
            }
        }
    }

    /** Answers one request; false when the connection ends (or became a tunnel that ended). */
    private boolean handle(Request req, InputStream in, OutputStream out, Socket socket) throws IOException {
        String target = req.target;
        if (target.equals("/relays-query")) {
            StringBuilder xml = new StringBuilder("<relays><node id=\"1\">");
            for (JsonElement relay : data.getAsJsonArray("relays")) {
                xml.append("<addr host=\"").append(relay.getAsString()).append("\"/>");
            }
            reply(out, "200 OK", "text/xml", xml.append("</node></relays>").toString().getBytes(StandardCharsets.UTF_8), null);
            return true;
        }
        if (target.equals("/mobile/tunnel") && req.method.equals("POST")) {
            return tunnelLogin(req, in, out, socket);
        }
        int rweb = target.indexOf("/_/rweb/");
        if (rweb < 0) {
            reply(out, "404 Not Found", "text/plain", new byte[0], null);
            return true;
        }
        String page = target.substring(rweb + "/_/rweb/".length());
        if (page.equals("realms")) {
            JsonArray list = new JsonArray();
            synchronized (realms) {
                for (Map.Entry<String, Integer> realm : realms.entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("name", realm.getKey());
                    r.addProperty("auth_type", authTypes.getOrDefault(realm.getKey(), 0));
                    r.addProperty("flags", realm.getValue());
                    list.add(r);
                }
            }
            JsonObject body = new JsonObject();
            body.add("realms", list);
            json(out, body, null);
        } else if (page.equals("?listrealm")) {
            StringBuilder xml = new StringBuilder("<realms>");
            for (String realm : new ArrayList<>(realms.keySet())) {
                xml.append("<realm value=\"").append(realm).append("\"/>");
            }
            reply(out, "200 OK", "text/xml", xml.append("</realms>").toString().getBytes(StandardCharsets.UTF_8), null);
        } else if (page.equals("?valid-user") && req.method.equals("POST")) {
            validUser(req, out, socket);
        } else if (page.startsWith("?listuuapp?")) {
            listApps(req, page.substring("?listuuapp?".length()), out, socket);
        } else if (page.startsWith("auth.do?action=authorize&")) {
            authorizeClient(req, form(page.substring("auth.do?".length())).get("cid"), out, socket);
        } else if (page.equals("modify-password") && req.method.equals("POST")) {
            modifyPassword(req, out);
        } else if (page.equals("?uuspeed_baseconfig")) {
            JsonObject oem = new JsonObject();
            oem.addProperty("realms", realms.size());
            JsonObject body = new JsonObject();
            body.add("oemconfig", oem);
            json(out, body, null);
        } else if (new File(imgDir, page.replaceFirst("^img/", "")).isFile() && !page.contains("..")) {
            reply(out, "200 OK", "image/png", Files.readAllBytes(new File(imgDir, page.replaceFirst("^img/", "")).toPath()), null);
        } else {
            reply(out, "404 Not Found", "text/plain", new byte[0], null);
        }
        return true;
    }

    /**
     * Form r_id=&u_id=&p_id=&mac= (not URL-encoded). 1: valid; for an SMS realm the first step
     * (password) sends a code and the second (p_id = that code) passes; 0: anything else. The
     * session cookie comes with every answer; it is signed in only after the last step.
     * u_id=none&p_id=none: the user of the trusted client certificate, if of that realm.
     */
    private void validUser(Request req, OutputStream out, Socket socket) throws IOException {
        Map<String, String> form = form(req.bodyText());
        String realm = form.get("r_id");
        String user = form.get("u_id");
        String pass = form.get("p_id");
        String certUser = certificateUser(realm, user, pass, socket);
        if (certUser != null) {
            user = certUser;
        }
        String k = key(realm, user);
        JsonObject u = users.get(k);
        int result = 0;
        boolean signedIn = false;
        if (certUser != null && u != null) {
            result = 1;
            signedIn = true;
        } else if (u != null && realms.containsKey(realm) && pass != null) {
            boolean sms = (realms.get(realm) & SMS_FLAG) != 0;
            if (sms && pass.equals(smsCodes.get(k))) {
                smsCodes.remove(k);
                result = 1;
                signedIn = true;
            } else if (pass.equals(u.get("password").getAsString())) {
                result = 1;
                signedIn = !sms;
                if (sms) {
                    String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                    smsCodes.put(k, code);
                    log("SMS to " + user + "@" + realm + ": " + code);
                }
            }
        }
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, new String[]{realm, user, signedIn ? "1" : "0"});
        reply(out, "200 OK", "text/plain", String.valueOf(result).getBytes(StandardCharsets.UTF_8), sid);
    }

    /**
     * The apps of the session's user. The query is the Base64 of r_id=&u_id=&p_id=&mac= (spaces as
     * %20, line breaks as %0A); its realm and user must be the session's, or (no such session) its
     * p_id that user's password in a realm without SMS, which signs a new session in.
     */
    private void listApps(Request req, String query, OutputStream out, Socket socket) throws IOException {
        String sid = req.cookie("UUDSESSID");
        String[] session = sid == null ? null : sessions.get(sid);
        if (query.startsWith("realm=")) {
            session = plainAppsLogin(form(query.replace("%20", " ")), socket);
            sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            if (session != null) {
                sessions.put(sid, session);
                query = Base64.getEncoder().encodeToString(("r_id=" + session[0] + "&u_id=" + session[1]).getBytes(StandardCharsets.UTF_8));
            }
        }
        Map<String, String> form;
        try {
            String b64 = query.replace("%0A", "").replace("%0a", "").replace("%2B", "+").replace("%2F", "/").replace("%3D", "=").replaceAll("\\s", "");
            form = form(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8).replace("%20", " "));
        } catch (IllegalArgumentException e) {
            form = new HashMap<>();
        }
        String certUser = certificateUser(form.get("r_id"), form.get("u_id"), form.get("p_id"), socket);
        if (certUser != null) {
            sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            session = new String[]{form.get("r_id"), certUser, "1"};
            sessions.put(sid, session);
            form.put("u_id", certUser);
        }
        boolean ofSession = session != null && "1".equals(session[2]) && session[0].equals(form.get("r_id")) && session[1].equals(form.get("u_id"));
        JsonObject asked = users.get(key(form.get("r_id"), form.get("u_id")));
        if (!ofSession && asked != null && (realms.getOrDefault(form.get("r_id"), SMS_FLAG) & SMS_FLAG) == 0
                && asked.get("password").getAsString().equals(form.get("p_id"))) {
            sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            session = new String[]{form.get("r_id"), form.get("u_id"), "1"};
            sessions.put(sid, session);
            ofSession = true;
        }
        if (!ofSession) {
            reply(out, "403 Forbidden", "text/plain", new byte[0], null);
            return;
        }
        JsonObject body = new JsonObject();
        body.add("app", users.get(key(session[0], session[1])).getAsJsonArray("apps"));
        body.addProperty("if_bootre", "0");
        body.addProperty("sso_auth_info", ssoInfo(session[0], session[1]));
        json(out, body, sid);
    }

    /**
     * The GM/SM2 form realm=&user=&pass= (plain): the user's password, or user and password
     * "none" with a trusted client certificate. A signed-in session of that user, or null.
     */
    private String[] plainAppsLogin(Map<String, String> form, Socket socket) {
        String realm = form.get("realm");
        String user = form.get("user");
        String certUser = certificateUser(realm, user, form.get("pass"), socket);
        JsonObject u = users.get(key(realm, certUser != null ? certUser : user));
        if (u == null || (certUser == null && !u.get("password").getAsString().equals(form.get("pass")))) {
            return null;
        }
        return new String[]{realm, certUser != null ? certUser : user, "1"};
    }

    /**
     * Authorizes a known PC client id for the session's user, over a connection whose client
     * certificate is that user's trusted one: {"error":0}; -10003 for no such session or a refused
     * certificate, -10001 for an unknown client id.
     */
    private void authorizeClient(Request req, String cid, OutputStream out, Socket socket) throws IOException {
        String sid = req.cookie("UUDSESSID");
        String[] session = sid == null ? null : sessions.get(sid);
        int error;
        if (session == null || !"1".equals(session[2])
                || !session[1].equals(certificateUser(session[0], "none", "none", socket))) {
            error = -10003;
        } else if (cid == null || !pcClients.containsKey(cid)) {
            error = -10001;
        } else {
            pcClients.put(cid, key(session[0], session[1]));
            error = 0;
        }
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        json(out, body, null);
    }

    private void modifyPassword(Request req, OutputStream out) throws IOException {
        int error;
        try {
            JsonObject r = JsonParser.parseString(req.bodyText()).getAsJsonObject();
            String realm = r.get("realm").getAsString();
            JsonObject u = users.get(key(realm, r.get("username").getAsString()));
            String newPassword = r.get("new_password").getAsString();
            if (!realms.containsKey(realm)) {
                error = -10002;
            } else if (u == null || !u.get("password").getAsString().equals(r.get("old_password").getAsString())) {
                error = -10003;
            } else if (newPassword.isEmpty()) {
                error = -10001;
            } else {
                u.addProperty("password", newPassword);
                error = 0;
            }
        } catch (RuntimeException e) {
            error = -10001;
        }
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        json(out, body, null);
    }

    /**
     * The certificate form (user and password "none"): the user the connection's client
     * certificate names, if it is a trusted one of this realm; else null.
     */
    private String certificateUser(String realm, String user, String pass, Socket socket) {
        if (!"none".equals(user) || !"none".equals(pass)) {
            return null;
        }
        try {
            Certificate[] chain = ((SSLSocket) socket).getSession().getPeerCertificates();
            String k = clientCerts.get(Base64.getEncoder().encodeToString(chain[0].getEncoded()));
            return k != null && k.startsWith(realm + "/") ? k.substring(realm.length() + 1) : null;
        } catch (SSLPeerUnverifiedException | java.security.cert.CertificateEncodingException e) {
            return null;
        }
    }

    private String ssoInfo(String realm, String user) {
        JsonObject sso = new JsonObject();
        sso.addProperty("error_code", "RESPONSE_SUCCESS");
        String token = jwt(realm, user);
        tokens.put(key(realm, user), token);
        sso.addProperty("token", token);
        return sso.toString();
    }

    private String jwt(String realm, String user) {
        try {
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            JsonObject claims = new JsonObject();
            claims.addProperty("sub", user);
            claims.addProperty("realm", realm);
            claims.addProperty("iat", System.currentTimeMillis() / 1000);
            String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return unsigned + "." + b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- tunnel

    /**
     * JSON {r_id, u_id, p_id, mac}: the user's password, or u_id and p_id "none" with a trusted
     * client certificate of that realm (the certificate login), or an account's unique id and
     * access token (public and company profiles, see accountUser). Accepted: 200 Ok with the tunnel, then CC frames on
     * this connection until it closes; a new login of the same user closes the old tunnel first.
     * Refused: 403 and close.
     */
    private boolean tunnelLogin(Request req, InputStream in, OutputStream out, Socket socket) throws IOException {
        String realm = null;
        String user = null;
        boolean ok = false;
        try {
            JsonObject body = JsonParser.parseString(req.bodyText()).getAsJsonObject();
            realm = body.get("r_id").getAsString();
            user = body.get("u_id").getAsString();
            String certUser = certificateUser(realm, user, body.get("p_id").getAsString(), socket);
            if (certUser != null) {
                user = certUser;
            }
            JsonObject u = users.get(key(realm, user));
            ok = body.has("mac") && realms.containsKey(realm) && (u != null
                    ? certUser != null || u.get("password").getAsString().equals(body.get("p_id").getAsString())
                    : accountUser(realm, user, body.get("p_id").getAsString()));
        } catch (RuntimeException e) {
            // not the login's JSON
        }
        if (!ok) {
            refusedTunnels.merge(key(realm, user), 1, Integer::sum);
            log("tunnel refused for " + user + "@" + realm);
            reply(out, "403 Forbidden", "text/json", new byte[0], null);
            return false;
        }
        String k = key(realm, user);
        Socket old = tunnels.put(k, socket);
        if (old != null) {
            closeQuietly(old);
        }
        JsonObject t = data.getAsJsonObject("tunnel");
        String addr = addresses.computeIfAbsent(k, x -> Packets.host(t.get("network").getAsString(), 10 + addresses.size()));
        JsonObject tunnel = new JsonObject();
        tunnel.addProperty("addr", addr);
        tunnel.addProperty("netmask", t.get("netmask").getAsString());
        tunnel.addProperty("default_gateway", 0);
        tunnel.addProperty("dns", t.get("gateway").getAsString());
        tunnel.addProperty("mtu", t.get("mtu").getAsInt());
        JsonArray routes = new JsonArray();
        JsonObject route = new JsonObject();
        route.addProperty("ip", t.get("network").getAsString());
        route.addProperty("mask", t.get("netmask").getAsString());
        routes.add(route);
        tunnel.add("routes", routes);
        JsonObject body = new JsonObject();
        body.add("tunnel", tunnel);
        body.addProperty("sso_auth_info", ssoInfo(realm, user));
        reply(out, "200 Ok", "text/json", body.toString().getBytes(StandardCharsets.US_ASCII), null);
        log("tunnel " + addr + " for " + user + "@" + realm);
        try {
            socket.setSoTimeout(0);
            Packets.relay(in, out, Packets.address(t.get("gateway").getAsString()));
        } catch (IOException e) {
            // closed
        }
        tunnels.remove(k, socket);
        log("tunnel " + addr + " ended");
        return false;
    }

    /**
     * Asks the account server (the data file's account_server) whose token it is: true when it is
     * that unique id's live token and one of the account's VPN configs names this gateway and realm.
     */
    private boolean accountUser(String realm, String uniqueId, String token) {
        try {
            URL ask = new URL(data.get("account_server").getAsString() + "/api/account/token?access_token="
                    + URLEncoder.encode(token, "UTF-8"));
            JsonObject owner;
            try (InputStream in = ask.openStream()) {
                owner = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (!"RESPONSE_SUCCESS".equals(owner.get("error_code").getAsString()) || !uniqueId.equals(owner.get("unique_id").getAsString())) {
                return false;
            }
            for (JsonElement config : owner.getAsJsonArray("server")) {
                JsonObject c = config.getAsJsonObject();
                if (url().equals(c.get("server").getAsString()) && realm.equals(c.get("realm").getAsString())) {
                    return true;
                }
            }
        } catch (IOException | RuntimeException e) {
            log("account server: " + e);
        }
        return false;
    }

    // ---------------------------------------------------------------- helpers

    private static void json(OutputStream out, JsonObject body, String sid) throws IOException {
        reply(out, "200 OK", "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), sid);
    }

    /** One write: status line, headers and body, CRLF, with Content-Length. */
    private static void reply(OutputStream out, String status, String type, byte[] body, String sid) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        head.append("Content-Type: ").append(type).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        if (sid != null) {
            head.append("set-cookie: UUDSESSID=").append(sid).append("; Path=/\r\n");
        }
        head.append("\r\n");
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        all.write(body);
        out.write(all.toByteArray());
        out.flush();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    private static String key(String realm, String user) {
        return realm + "/" + user;
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // gone
        }
    }

    static void log(String text) {
        System.out.println("[gateway] " + text);
    }

    /** A request as read from the stream: LF or CRLF lines, header names in any case. */
    static class Request {
        String method;
        String target;
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        static Request read(InputStream in) throws IOException {
            String line = line(in);
            while (line != null && line.isEmpty()) {
                line = line(in);
            }
            if (line == null) {
                return null;
            }
            Request req = new Request();
            String[] parts = line.split(" ");
            req.method = parts[0];
            req.target = parts.length > 1 ? parts[1] : "/";
            while ((line = line(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    req.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String length = req.headers.get("content-length");
            if (length != null) {
                req.body = new byte[Integer.parseInt(length)];
                int off = 0;
                while (off < req.body.length) {
                    int n = in.read(req.body, off, req.body.length - off);
                    if (n < 0) {
                        throw new IOException("short body");
                    }
                    off += n;
                }
            }
            return req;
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != '\n') {
                if (c < 0) {
                    return buf.size() == 0 ? null : buf.toString("UTF-8");
                }
                if (c != '\r') {
                    buf.write(c);
                }
            }
            return buf.toString("UTF-8");
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        String cookie(String name) {
            String all = headers.get("cookie");
            if (all == null) {
                return null;
            }
            for (String c : all.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
            return null;
        }
    }
}
