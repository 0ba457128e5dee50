package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cn.lm.sdk.util.StrUtil;

import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's backend servers (fusion, account, log), for running and testing on this
 * machine; not the real servers.
 * <p>
 * One HTTP server on 127.0.0.1 answers every SDK host that {@link Route} sends here (the host is the
 * first path segment). Requests are read the way the SDK builds them: fusion calls post p/ts as a
 * form, account and log calls carry ct/ac/p/ts in the query; p is decrypted with the same key rules
 * the SDK uses. Replies are the envelope {code, msg, data:{d, ts}} with d encrypted as the SDK
 * decrypts it; log calls and the config files are plain JSON. Everything is held in memory: accounts,
 * mailed codes (printed here, no mail goes out), bindings, sessions, devices and orders. Each decoded
 * request and its answer is printed with a "[backend]" prefix.
 * <p>
 * It can be told to refuse one call: while the system property {@value #REFUSE} holds "host ct/ac"
 * (as printed, e.g. "rh-api.gamesdk.example init/"), that call gets code 1 and no data.
 */
public class BackendServer {
    public static final String REFUSE = "standin.refuse";
    private static final String FUSION = "rh-api.gamesdk.example";
    private static final long CODE_LIFETIME = 10 * 60;

    private final SecureRandom random = new SecureRandom();
    private final String secret = hex(16);
    private final long started = System.currentTimeMillis() / 1000;
    private HttpServer server;
    // plain d of the last encrypted reply, for the log
    private String shown;
    // the code in the last mail or SMS printed here

    private final Map<String, Account> accounts = new HashMap<>();
    // login name or e-mail (lower case), "google:sub", "facebook:id", "apple:id" -> user id
    private final Map<String, String> logins = new HashMap<>();
    private final Set<String> deleted = new HashSet<>();
    // code_sign -> code sent
    private final Map<String, Code> codes = new HashMap<>();
    // address -> last code mailed or texted to it (what its owner would read)
    private final Map<String, String> mailbox = new java.util.concurrent.ConcurrentHashMap<>();
    // announcements posted by the operator: "fusion" (fusion init), "init" (account init), "login" (login screen)
    private final Map<String, JSONObject> notices = new java.util.concurrent.ConcurrentHashMap<>();
    // user ids that have passed the fusion login once
    private final Set<String> fusionUsers = new HashSet<>();
    private final Map<String, Device> devices = new HashMap<>();
    // package name -> component and signature lists first reported
    private final Map<String, String> packages = new HashMap<>();
    private final Map<String, Long> roleTimes = new HashMap<>();
    private final Map<String, Long> roleSeen = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> gameIds = new HashSet<>();
    private int nextUser = 100000;
    private int nextOrder = 0;

    private static class Account {
        String uid;
        String name;
        String password;
        String email = "";
        String phone = "";
        int mode;
        int visitor;
        int realNameStatus;
        int age;
        String sign = "";
        long timestamp;
        long onlineTime;
    }

    private static class Code {
        String target;
        int pos;
        String uid;
        String code;
        long expires;
    }

    private static class Device {
        String firstDay;
        int inits;
        boolean attributed;
        String planId;
        String pfName;
        String packageId;
    }

    private static class Order {
        String id;
        String uid;
        int amount;
        String productId;
        String sign;
        String token;
        boolean paid;
        boolean first;
    }

    /**
     * A refusal: code and message of the envelope.
     */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Starts on 127.0.0.1 at a free port and returns the port.
     */
    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        int port = server.getAddress().getPort();
        System.out.println("[backend] listening on 127.0.0.1:" + port);
        return port;
    }

    /**
     * The last code sent to the address, as its owner reads it in the mail or SMS (null if none).
     */
    public String lastCode(String address) {
        return mailbox.get(address.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * The operator posts an announcement (null withdraws it): "fusion" goes with the fusion init
     * reply, "init" and "login" with the account init reply.
     */
    public void announce(String where, JSONObject notice) {
        if (notice == null) {
            notices.remove(where);
        } else {
            notices.put(where, notice);
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String out;
        String path = ex.getRequestURI().getRawPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String file = slash < 0 ? "/" : path.substring(slash);
        Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
        form.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String call = form.getOrDefault("ct", "") + "/" + form.getOrDefault("ac", "");
        String log = ex.getRequestMethod() + " " + host + file + (call.equals("/") ? "" : " " + call);
        shown = null;
        try {
            if ((host + " " + call).equals(System.getProperty(REFUSE))) {
                throw new Refused(1, "refused as told");
            }
            if (file.endsWith("/lm_sdk_conf.json")) {
                out = config(host);
            } else if (file.endsWith("/qx_update.json")) {
                out = updates();
            } else if ("GET".equals(ex.getRequestMethod()) && (file.startsWith("/page/") || host.equals("account.gamesdk.example"))) {
                type = "text/html; charset=utf-8";
                out = "<html><body><h3>" + host + file + "</h3><p>Stand-in page.</p></body></html>";
            } else if (FUSION.equals(host)) {
                JSONObject req = decode(form, fusionKey(form.get("ts")));
                log += " " + req;
                out = fusion(call, req);
            } else if (host.startsWith("api.")) {
                JSONObject req = decode(form, accountKey(form.get("ts")));
                log += " " + req;
                out = account(call, req, host);
            } else if (host.startsWith("log.")) {
                JSONObject req = decode(form, accountKey(form.get("ts")));
                log += " " + req;
                out = plain(0, "ok");
            } else {
                status = 404;
                out = plain(1, "no such endpoint");
            }
        } catch (Refused r) {
            out = plain(r.code, r.getMessage());
        } catch (Exception e) {
            out = plain(1, "bad request: " + e);
        }
        System.out.println("[backend] " + log + " -> " + (shown == null ? out : "code 0, d (encrypted) " + shown));
        byte[] body = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ---------------------------------------------------------------- fusion server (rh-api)

    private String fusion(String call, JSONObject req) throws Exception {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        switch (call) {
            case "init/": {
                // the request names no ac (the code leaves it empty)
                Device device = device(req, true);
                device.inits++;
                JSONObject d = new JSONObject();
                d.put("tf_planid", device.planId);
                d.put("package_id", device.packageId);
                d.put("af_status", device.attributed ? "1" : "0");
                d.put("is_register", device.inits == 1 ? 1 : 0);
                d.putOpt("init_notice", notices.get("fusion"));
                return fusionReply(d);
            }
            case "init/attribution": {
                Device device = device(req, false);
                device.attributed = true;
                JSONObject d = new JSONObject();
                d.put("af_status", "1");
                d.put("tf_planid", device.planId);
                d.put("tf_pfname", device.pfName);
                d.put("package_id", device.packageId);
                return fusionReply(d);
            }
            case "check/active": {
                Device device = device(req, false);
                JSONObject d = new JSONObject();
                d.put("equal_date", device.firstDay.equals(today()) ? 1 : 0);
                return fusionReply(d);
            }
            case "init/restrict_package":
                return fusionReply(new JSONObject().put("restrict_package", restrictPackage(req).toString()));
            case "user/login":
                return fusionReply(verifyLogin(new JSONObject(req.getString("data"))));
            case "user/forbids": {
                String uid = req.optString("user_id");
                boolean gone = deleted.contains(uid) || !accounts.containsKey(uid);
                return fusionReply(new JSONObject().put("code", gone ? 1001 : 0));
            }
            case "role/add":
            case "role/login":
            case "role/level":
                user(req.optString("user_id"));
                roleSeen.put(roleKey(req), System.currentTimeMillis() / 1000);
                return plain(0, "ok");
            case "role/total_time": {
                // time since the last report of this role, counted while reports come at most 2 minutes apart
                String key = roleKey(req);
                long t = System.currentTimeMillis() / 1000;
                Long last = roleSeen.put(key, t);
                long total = roleTimes.getOrDefault(key, 0L) + (last != null && t - last <= 120 ? t - last : 0);
                roleTimes.put(key, total);
                return fusionReply(new JSONObject().put("total_time", total));
            }
            case "pay/make_order":
                return fusionReply(makeOrder(req));
            case "pay/google_notify":
                return fusionReply(googleNotify(req));
            case "report/order_report": {
                Order o = order(req.optString("order_id"));
                JSONObject d = new JSONObject();
                d.put("first_charge", o.first ? 1 : 0);
                d.put("amount", String.valueOf(o.amount));
                d.put("money", String.format(Locale.US, "%.2f", o.amount / 100.0));
                d.put("charge", o.paid ? 1 : 0);
                d.put("cp_product_id", o.productId);
                return fusionReply(d);
            }
            case "order/check_h5":
                return fusionReply(new JSONObject().put("status", order(req.optString("order_id")).paid ? "1" : "0"));
            default:
                throw new Refused(1, "no such call " + call);
        }
    }

    private Device device(JSONObject req, boolean create) throws Refused {
        String key = req.optString("deviceId");
        if (key.isEmpty()) {
            key = req.optString("android_id");
        }
        Device device = devices.get(key);
        if (device == null) {
            if (!create) {
                throw new Refused(1, "device not initialised");
            }
            device = new Device();
            device.firstDay = today();
            device.planId = req.optString("tf_planid");
            device.pfName = req.optString("tf_pfname");
            device.packageId = req.optString("package_id");
            devices.put(key, device);
        }
        return device;
    }

    /**
     * res_status 0: as first reported; 1: the data does not match its md, or the package's
     * signatures or components differ from those first reported for this package name.
     */
    private JSONObject restrictPackage(JSONObject req) throws JSONException {
        String data = req.getString("data");
        JSONObject info = new JSONObject(data);
        info.remove("signature");
        JSONObject res = new JSONObject();
        String first = packages.get(req.optString("package_name"));
        if (!MD5Provider.md5string(info.toString()).equals(req.optString("md"))) {
            res.put("res_status", 1).put("message", "package data does not match its checksum");
        } else if (first != null && !first.equals(data)) {
            res.put("res_status", 1).put("message", "this package differs from the one first reported");
        } else {
            packages.put(req.optString("package_name"), data);
            res.put("res_status", 0).put("message", "");
        }
        return res;
    }

    /**
     * The channel login map: uid, time and sign must be the session the account server issued.
     */
    private JSONObject verifyLogin(JSONObject data) throws Exception {
        Account a = user(data.optString("uid"));
        if (a.sign.isEmpty() || !a.sign.equals(data.optString("sign")) || !String.valueOf(a.timestamp).equals(data.optString("time"))) {
            throw new Refused(1, "login session is not valid");
        }
        boolean firstLogin = fusionUsers.add(a.uid);
        long now = System.currentTimeMillis() / 1000;
        boolean paid = false;
        for (Order o : orders.values()) {
            paid |= o.paid && o.uid.equals(a.uid);
        }
        JSONObject d = new JSONObject();
        d.put("user_id", a.uid);
        d.put("new_sign", MD5Provider.md5string("fusion" + a.uid + now + secret));
        d.put("f_channel", data.optString("channel"));
        d.put("timestamp", String.valueOf(now));
        d.put("guid", MD5Provider.md5string(a.uid + hex(8)));
        d.put("cp_ext", "");
        d.put("purchase_retented", paid ? "1" : "0");
        JSONObject ext = new JSONObject();
        if (firstLogin) {
            ext.put("type", "registerAndLogin");
        }
        d.put("ext", ext);
        return d;
    }

    private JSONObject makeOrder(JSONObject req) throws Exception {
        Account a = user(req.optString("user_id"));
        int amount;
        try {
            amount = Integer.parseInt(req.optString("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            throw new Refused(1, "amount must be above 0");
        }
        if (req.optString("cp_product_id").isEmpty()) {
            throw new Refused(1, "no product");
        }
        Order o = new Order();
        o.id = "LM" + started + String.format(Locale.US, "%06d", ++nextOrder);
        o.uid = a.uid;
        o.amount = amount;
        o.productId = req.optString("cp_product_id");
        o.sign = MD5Provider.md5string(o.id + o.uid + o.amount + o.productId + secret);
        orders.put(o.id, o);
        JSONObject d = new JSONObject();
        d.put("order_id", o.id);
        d.put("order_sign", o.sign);
        d.put("product_id", o.productId);
        d.put("chmethod", "google_play");
        return d;
    }

    private JSONObject googleNotify(JSONObject req) throws Exception {
        Order o = order(req.optString("order_id"));
        String token = req.optString("purchase_token");
        if (!o.uid.equals(req.optString("user_id")) || !String.valueOf(o.amount).equals(req.optString("amount"))
                || !o.productId.equals(req.optString("product_id"))) {
            throw new Refused(1, "purchase does not match the order");
        }
        if (token.isEmpty()) {
            throw new Refused(1, "no purchase token");
        }
        for (Order other : orders.values()) {
            if (other != o && token.equals(other.token)) {
                throw new Refused(1, "purchase token already used");
            }
        }
        if (o.paid && !token.equals(o.token)) {
            throw new Refused(1, "order already paid");
        }
        if (!o.paid) {
            boolean paidBefore = false;
            for (Order other : orders.values()) {
                paidBefore |= other.paid && other.uid.equals(o.uid);
            }
            o.paid = true;
            o.token = token;
            o.first = !paidBefore;
        }
        return new JSONObject().put("purchase_token", token);
    }

    private Order order(String id) throws Refused {
        Order o = orders.get(id);
        if (o == null) {
            throw new Refused(1, "no such order");
        }
        return o;
    }

    private static String roleKey(JSONObject req) {
        return req.optString("user_id") + "/" + req.optString("server_id") + "/" + req.optString("role_id");
    }

    // ---------------------------------------------------------------- account server (api.*)

    private String account(String call, JSONObject req, String host) throws Exception {
        switch (call) {
            case "init/": {
                if (!req.optString("game_id").isEmpty()) {
                    gameIds.add(req.optString("game_id"));
                }
                JSONObject d = new JSONObject();
                // the stand-in's placeholder customer-service contact: QQ number 10000
                d.put("help_url", "10000_service");
                d.put("policy_url", "https://" + host + "/page/policy");
                d.put("agreement_url", "https://" + host + "/page/agreement");
                d.put("hongbao", 0);
                d.put("isdisplay", "0");
                d.putOpt("init_notice", notices.get("init"));
                d.putOpt("login_notice", notices.get("login"));
                return accountReply(d);
            }
            case "user/register":
                return accountReply(session(register(req)));
            case "user/login":
                return accountReply(session(login(req)));
            case "send_code/":
                return accountReply(sendCode(req.optString("phone"), req.optInt("pos"), "", false));
            case "send_email/send_code": {
                int pos = req.optInt("pos");
                String uid = pos == 3 || pos == 5 ? user(req.optString("user_id")).uid : "";
                return accountReply(sendCode(req.optString("email"), pos, uid, true));
            }
            case "user/bind_email": {
                Account a = user(req.optString("user_id"));
                String email = req.optString("email").trim().toLowerCase(Locale.ROOT);
                checkCode(req, email, 3, a.uid);
                String other = logins.get(email);
                if (other != null && !other.equals(a.uid)) {
                    throw new Refused(1, "this e-mail is bound to another account");
                }
                a.password = newPassword(req.optString("password"), req.optString("password_confirm"));
                a.email = email;
                // the account now signs in by e-mail (the panel offers by mode what it can do)
                a.mode = 1;
                a.visitor = 0;
                logins.put(email, a.uid);
                return accountReply(userJson(a));
            }
            case "user/bindOauth": {
                Account a = user(req.optString("user_id"));
                String key = oauthKey(req);
                String other = logins.get(key);
                if (other != null && !other.equals(a.uid)) {
                    throw new Refused(1, "this account is bound to another user");
                }
                logins.put(key, a.uid);
                a.mode = req.optInt("mode");
                a.visitor = 0;
                return accountReply(userJson(a));
            }
            case "user/password": {
                Account a = user(req.optString("user_id"));
                checkCode(req, a.email, 5, a.uid);
                a.password = newPassword(req.optString("new_password"), req.optString("password_confirm"));
                return accountReply(new JSONObject().put("password", a.password));
            }
            case "user/accountCancellation": {
                Account a = user(req.optString("user_id"));
                logins.values().removeIf(a.uid::equals);
                accounts.remove(a.uid);
                deleted.add(a.uid);
                return accountReply(new JSONObject().put("is_login", "0"));
            }
            case "user/real_name": {
                Account a = user(req.optString("user_id"));
                realName(a, req);
                return accountReply(new JSONObject().put("real_name_status", a.realNameStatus).put("age", a.age));
            }
            case "user/user_online_time": {
                Account a = user(req.optString("user_id"));
                a.onlineTime += Math.max(0, req.optLong("online_time"));
                return plain(0, "online time recorded, total " + a.onlineTime);
            }
            case "user/charge_check": {
                Account a = user(req.optString("user_id"));
                if (req.optInt("charge_money") <= 0) {
                    throw new Refused(1, "amount must be above 0");
                }
                JSONObject d = new JSONObject();
                d.put("charge_real_name_cfg", 0);
                d.put("charge_limit_cfg", new JSONObject().put("mode", 0));
                d.put("charge_nonage_cfg", new JSONObject().put("type", a.realNameStatus == 1 && a.age < 18 ? 1 : 0));
                return accountReply(d);
            }
            case "user/bind_phone": {
                Account a = user(req.optString("user_id"));
                String phone = req.optString("phone").trim();
                checkCode(req, phone, -1, "");
                a.phone = phone;
                return accountReply(new JSONObject().put("phone", phone));
            }
            default:
                throw new Refused(1, "no such call " + call);
        }
    }

    /**
     * mode 0: account and password (isauto 1 = visitor); mode 1: account proved by a code, with or
     * without a password (without one, a password is made).
     */
    private Account register(JSONObject req) throws Exception {
        int mode = req.optInt("mode");
        String name = req.optString("account").trim();
        if (name.isEmpty()) {
            throw new Refused(1, "account is empty");
        }
        String key = name.toLowerCase(Locale.ROOT);
        if (logins.containsKey(key)) {
            throw new Refused(1, "account already exists");
        }
        String password;
        if (mode == 0) {
            password = newPassword(req.optString("password"), req.optString("password"));
        } else {
            checkCode(req, key, name.contains("@") ? 2 : -1, "");
            password = req.has("password") ? newPassword(req.optString("password"), req.optString("password_confirm")) : hex(4);
        }
        Account a = create(name, password, mode);
        a.visitor = mode == 0 ? req.optInt("isauto") : 0;
        if (name.contains("@")) {
            a.email = key;
        } else if (mode != 0) {
            a.phone = name;
        }
        logins.put(key, a.uid);
        if (req.has("real_name")) {
            realName(a, req);
        }
        return a;
    }

    /**
     * mode 0: account (name or e-mail) and password; mode 1: e-mail code (an unknown e-mail gets a
     * new account); mode 2/3/4: Google / Facebook / Apple identity (an unknown one gets a new account).
     */
    private Account login(JSONObject req) throws Exception {
        int mode = req.optInt("mode");
        String name = req.optString("account").trim();
        String key = name.toLowerCase(Locale.ROOT);
        if (mode == 0) {
            String uid = logins.get(key);
            if (name.isEmpty() || uid == null) {
                throw new Refused(-1, "account does not exist");
            }
            Account a = accounts.get(uid);
            if (!a.password.equals(req.optString("password"))) {
                throw new Refused(1, "wrong password");
            }
            return a;
        } else if (mode == 1) {
            checkCode(req, key, name.contains("@") ? 1 : -1, "");
            String uid = logins.get(key);
            if (uid != null) {
                return accounts.get(uid);
            }
            Account a = create(name, hex(4), 1);
            if (name.contains("@")) {
                a.email = key;
            } else {
                a.phone = name;
            }
            logins.put(key, a.uid);
            return a;
        }
        String oauth = oauthKey(req);
        String uid = logins.get(oauth);
        if (uid != null) {
            return accounts.get(uid);
        }
        Account a = create(oauth.replace(':', '_'), hex(4), mode);
        logins.put(oauth, a.uid);
        return a;
    }

    private Account create(String name, String password, int mode) {
        Account a = new Account();
        a.uid = String.valueOf(++nextUser);
        a.name = name;
        a.password = password;
        a.mode = mode;
        accounts.put(a.uid, a);
        return a;
    }

    /**
     * Google: the token's subject (a JWT's "sub", else the token); Facebook: fb_uid; Apple: apple_uid.
     */
    private static String oauthKey(JSONObject req) throws Refused {
        int mode = req.optInt("mode");
        String id;
        if (mode == 2) {
            id = req.optString("token");
            String[] parts = id.split("\\.");
            if (parts.length == 3) {
                try {
                    id = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).optString("sub", id);
                } catch (Exception e) {
                    // not a JWT: the token itself names the user
                }
            }
            id = "google:" + id;
        } else if (mode == 3) {
            id = "facebook:" + req.optString("fb_uid");
        } else if (mode == 4) {
            id = "apple:" + req.optString("apple_uid");
        } else {
            throw new Refused(1, "unknown login mode " + mode);
        }
        if (id.endsWith(":")) {
            throw new Refused(1, "no identity token");
        }
        return id;
    }

    private Account user(String uid) throws Refused {
        Account a = accounts.get(uid);
        if (a == null) {
            throw new Refused(1, deleted.contains(uid) ? "account was cancelled" : "no such user");
        }
        return a;
    }

    /**
     * Issues a new session (sign, timestamp) and returns the user fields.
     */
    private JSONObject session(Account a) throws JSONException {
        a.timestamp = System.currentTimeMillis() / 1000;
        a.sign = MD5Provider.md5string(a.uid + a.timestamp + secret);
        return userJson(a);
    }

    private JSONObject userJson(Account a) throws JSONException {
        JSONObject d = new JSONObject();
        d.put("user_id", a.uid);
        d.put("name", a.name);
        d.put("nickname", a.name);
        d.put("password", a.password);
        d.put("phone", a.phone);
        d.put("email", a.email);
        d.put("mode", a.mode);
        d.put("is_visitor", a.visitor);
        d.put("real_name_status", a.realNameStatus);
        d.put("age", a.age);
        d.put("charge_limit", 0);
        d.put("timestamp", a.timestamp);
        d.put("sign", a.sign);
        d.put("gm_url", "");
        d.put("real_name_url", "");
        d.put("charge_limit_view_cfg", 0);
        d.put("login_real_name_cfg", 0);
        d.put("online_nonage_cfg", 0);
        d.put("send_phone_package", 0);
        return d;
    }

    private static String newPassword(String password, String confirm) throws Refused {
        if (password.length() < 6) {
            throw new Refused(1, "password must have at least 6 characters");
        }
        if (!password.equals(confirm)) {
            throw new Refused(1, "passwords do not match");
        }
        return password;
    }

    /**
     * An 18-character ID number (17 digits and a digit or X) holding the birth date yyyyMMdd at 6..14.
     */
    private static void realName(Account a, JSONObject req) throws Refused {
        String id = req.optString("id_number").trim().toUpperCase(Locale.ROOT);
        if (req.optString("real_name").trim().isEmpty()) {
            throw new Refused(1, "name is empty");
        }
        LocalDate birth;
        try {
            if (!id.matches("\\d{17}[\\dX]")) {
                throw new IllegalArgumentException();
            }
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            throw new Refused(1, "ID number is not valid");
        }
        if (birth.isAfter(LocalDate.now())) {
            throw new Refused(1, "ID number is not valid");
        }
        a.realNameStatus = 1;
        a.age = Period.between(birth, LocalDate.now()).getYears();
    }

    /**
     * Makes a 6-digit code for the address (printed here in place of mail or SMS) and returns its
     * code_sign and timeout.
     */
    private JSONObject sendCode(String target, int pos, String uid, boolean email) throws Exception {
        target = target.trim().toLowerCase(Locale.ROOT);
        if (email ? !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !target.matches("\\+?\\d{5,15}")) {
            throw new Refused(1, email ? "e-mail address is not valid" : "phone number is not valid");
        }
        String owner = logins.get(target);
        if (pos == 2 && owner != null) {
            throw new Refused(1, "this e-mail is already registered");
        } else if (pos == 3 && owner != null && !owner.equals(uid)) {
            throw new Refused(1, "this e-mail is bound to another account");
        } else if (pos == 5 && !target.equals(accounts.get(uid).email)) {
            throw new Refused(1, "this e-mail is not bound to the account");
        }
        Code c = new Code();
        c.target = target;
        c.pos = email ? pos : -1;
        c.uid = uid;
        c.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() / 1000 + CODE_LIFETIME;
        String sign = hex(16);
        codes.put(sign, c);
        System.out.println("[backend] " + (email ? "mail" : "SMS") + " to " + target + ": verification code " + c.code);
        mailbox.put(target, c.code);
        return new JSONObject().put("code_sign", sign).put("timeout", String.valueOf(c.expires));
    }

    /**
     * The code must be the one sent to target for pos (-1: any) and, when uid is given, for that
     * user, within its lifetime. A code is used once.
     */
    private void checkCode(JSONObject req, String target, int pos, String uid) throws Refused {
        Code c = codes.get(req.optString("code_sign"));
        if (c == null || !c.target.equals(target) || (pos != -1 && c.pos != pos) || (!uid.isEmpty() && !uid.equals(c.uid))) {
            throw new Refused(1, "no code was sent for this request");
        }
        if (c.expires < System.currentTimeMillis() / 1000) {
            codes.remove(req.optString("code_sign"));
            throw new Refused(1, "the code has expired");
        }
        if (!c.code.equals(req.optString("code").trim())) {
            throw new Refused(1, "wrong verification code");
        }
        codes.remove(req.optString("code_sign"));
    }

    // ---------------------------------------------------------------- plain files

    /**
     * The user centre's links (strategy, gift, hot), on pages of the host asked.
     */
    private static String config(String host) throws JSONException {
        JSONObject links = new JSONObject();
        for (String name : new String[]{"strategy", "gift", "hot"}) {
            links.put(name, "https://" + host + "/page/" + name);
        }
        return new JSONObject().put("account", links).toString();
    }

    /**
     * Per game id seen at init: when notices (tweet) and packages last changed, i.e. this start.
     */
    private String updates() throws JSONException {
        JSONObject all = new JSONObject();
        for (String id : gameIds) {
            all.put(id, new JSONObject().put("tweet", started).put("package", started));
        }
        return all.toString();
    }

    // ---------------------------------------------------------------- codec

    /**
     * Fusion key rule (PolymerApiUtil): the first 16 characters of md5(ts) + md5(ts).
     */
    private static String fusionKey(String ts) {
        String md5 = MD5Provider.md5string(ts);
        String key = PolymerApiUtil.getEncKey(md5 + md5, System.currentTimeMillis() + "");
        return key.substring(0, key.length() - 13);
    }

    /**
     * Account key rule (ApiClient): StrUtil.getEvenStr(md5(ts) + md5(ts)).
     */
    private static String accountKey(String ts) {
        String md5 = MD5Provider.md5string(ts);
        return StrUtil.getEvenStr(md5 + md5);
    }

    private static JSONObject decode(Map<String, String> form, String key) throws Refused, JSONException {
        String plain = form.get("p") == null ? null : Encryption.decrypt(form.get("p"), key);
        if (plain == null) {
            throw new Refused(1, "p cannot be decrypted");
        }
        return new JSONObject(plain);
    }

    private String fusionReply(JSONObject d) throws JSONException {
        String ts = MD5Provider.md5string(hex(16));
        return reply(d, ts, fusionKey(ts));
    }

    private String accountReply(JSONObject d) throws JSONException {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        return reply(d, ts, accountKey(ts));
    }

    private String reply(JSONObject d, String ts, String key) throws JSONException {
        JSONObject data = new JSONObject().put("d", Encryption.encrypt(d.toString(), key)).put("ts", ts);
        shown = d.toString();
        return new JSONObject().put("code", 0).put("msg", "success").put("data", data).toString();
    }

    private static String plain(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (form == null) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String today() {
        return LocalDate.now().toString();
    }
}
