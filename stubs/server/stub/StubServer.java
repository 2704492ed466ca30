/*
 * Stand-in for the groupware server, its push server (MPush) and its FIDO server, which cannot be had
 * here: one small HTTP server (the JDK's com.sun.net.httpserver, no framework) on 127.0.0.1 that answers
 * the calls listed in SERVER.md from its own state. Users, departments, companies and languages come
 * from data.json beside this file; logins check the password and issue the tokens (Authorization,
 * x-auth-token, certifyToken) that later calls check; uploads are kept and can be fetched again; each
 * push device's token and settings are kept. The FIDO sign-in service is StubFido, in the same server.
 *
 * Tests: String base = StubServer.start();  (StubServer.host() = "127.0.0.1:<port>", the server address a
 * user types)  ...  StubServer.stop();  state: SESSIONS, DEVICES, CLIPS, UPLOADS, StubFido.KEYS, or GET /stub/state.
 * By hand: see README ("Stubs and stand-ins").
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final String API = "/webmsgr/api/open-api/";
    static final String OPENAPI = "/ekp/service/openapi/";

    // ---- what the server keeps (cleared at each start; public for tests to read) ----
    /** Authorization, x-auth-token and certifyToken values -> the sign-in they stand for */
    public static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    /** push token -> the device's registration and notification settings (MPush and legacy /MobilePush) */
    public static final Map<String, Map<String, String>> DEVICES = new ConcurrentHashMap<>();
    /** clipboard uuid -> uploaded clip */
    public static final Map<String, Clip> CLIPS = new ConcurrentHashMap<>();
    /** file id -> a multipart file upload (its fields and file) */
    public static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<>();

    static Data data;
    static HttpServer server;
    static String base = "";

    // ---- the data file ----
    static final class Data {
        Map<String, String> messenger = new HashMap<>();
        List<Map<String, String>> languages = new ArrayList<>();
        List<Company> companies = new ArrayList<>();
        List<User> users = new ArrayList<>();
        Push push = new Push();
        StubFido.Config fido = new StubFido.Config();
    }

    public static final class Company {
        public String cmpId = "", cmpName = "", themaColor = "";
        Map<String, String> colors = new LinkedHashMap<>(), images = new LinkedHashMap<>();
        List<String> holidays = new ArrayList<>();
    }

    public static final class User {
        public String id = "", password = "", name = "";
        boolean passwordExpired;
        public List<Dept> depts = new ArrayList<>();

        /** The department with this id, or the first one when none is named. */
        Dept dept(String deptId) {
            for (Dept d : depts) if (d.deptId.equals(deptId)) return d;
            return deptId.isEmpty() && !depts.isEmpty() ? depts.get(0) : null;
        }
    }

    public static final class Dept {
        public String cmpId = "", deptId = "", deptName = "", empId = "";
        String secuCertCheckYn = "N", secuCertUseYn = "N", additionValue = "", additionText = "";
        Map<String, String> bioInfo = new LinkedHashMap<>();
    }

    static final class Push {
        int noticeKind = 31, moduleKind = 31;
        String deviceStatus = "U";
    }

    public static final class Session {
        public final String kind; // "session" (Authorization / x-auth-token) or "certify" (certifyToken for signLogOn)
        public final User user;
        public final Dept dept;

        Session(String kind, User user, Dept dept) {
            this.kind = kind;
            this.user = user;
            this.dept = dept;
        }
    }

    public static final class Part {
        public String name = "", fileName, type;
        public transient byte[] data = new byte[0];
        public int size;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public static final class Clip {
        public final String uuid, deviceUuid, userId, string, html;
        public final Part file;

        Clip(String uuid, String deviceUuid, String userId, String string, String html, Part file) {
            this.uuid = uuid;
            this.deviceUuid = deviceUuid;
            this.userId = userId;
            this.string = string;
            this.html = html;
            this.file = file;
        }
    }

    public static final class Upload {
        public final Map<String, String> fields;
        public final Part file;

        Upload(Map<String, String> fields, Part file) {
            this.fields = fields;
            this.file = file;
        }
    }

    // ---- start / stop ----

    /** Starts the server on a free port (if not running) with fresh state; returns its base URL. */
    public static String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (server != null) return base;
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
        SESSIONS.clear();
        DEVICES.clear();
        CLIPS.clear();
        UPLOADS.clear();
        StubFido.reset(data.fido);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", StubServer::handle);
        server.start();
        base = "http://" + host();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static int port() {
        return server.getAddress().getPort();
    }

    /** The server address as a user types it in the app's settings: "127.0.0.1:<port>". */
    public static String host() {
        return "127.0.0.1:" + port();
    }

    public static String baseUrl() {
        return base;
    }

    public static void main(String[] args) throws Exception {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stub server at " + url + "  (server address for the app: " + host() + ", http, port " + port() + ")");
        System.out.println("Users: hong/hong1234, kim/kim1234 (password expired), lee/lee1234 (second factor). Ctrl-C stops.");
        Thread.currentThread().join();
    }

    // ---- routing ----

    interface Route {
        Reply handle(Req r) throws Exception;
    }

    static final Map<String, Route> ROUTES = new HashMap<>();

    static {
        ROUTES.put(API + "mobile/languages", r -> json(obj("code", "00", "text", "success", "data", obj("lang", data.languages))));
        ROUTES.put(API + "mobile/msgrInfo", StubServer::msgrInfo);
        ROUTES.put(API + "mobile/jobs", StubServer::jobs);
        ROUTES.put(API + "mobile/appsLogin", StubServer::appsLogin);
        ROUTES.put(API + "mobile/signLogOn", StubServer::signLogOn);
        ROUTES.put(API + "mobile/checkSecuCertConfig", StubServer::secuCertConfig);
        ROUTES.put(API + "clipboard/tokenValidation", r -> session(r.p("token")) != null
                ? json(obj("resultCode", "0", "resultMsg", "valid"))
                : json(obj("resultCode", "-1", "resultMsg", "invalid token")));
        ROUTES.put(API + "clipboard/upload", StubServer::clipUpload);
        ROUTES.put(API + "clipboard/info", StubServer::clipInfo);
        ROUTES.put(OPENAPI + "IF_HAPP_009_getAppLogo", StubServer::appLogo);
        ROUTES.put(OPENAPI + "IF_HAPP_016_getHolidayInfoList", StubServer::holiday);
        ROUTES.put(OPENAPI + "IF_HAPP_005_mobileAdditionalCheck", StubServer::affiliates);
        ROUTES.put(OPENAPI + "IF_MPUSH_getPushSettingInfo", StubServer::pushSettingInfo);
        ROUTES.put(OPENAPI + "IF_MPUSH_login", r -> pushSave(r, "login"));
        ROUTES.put(OPENAPI + "IF_MPUSH_setMoblNotiInfo", r -> pushSave(r, null));
        ROUTES.put(OPENAPI + "IF_MPUSH_logout", StubServer::pushLogout);
        ROUTES.put("/MobilePush/broadcast/login.do", r -> legacyPush(r, "login"));
        ROUTES.put("/MobilePush/broadcast/deny.do", r -> legacyPush(r, "deny"));
        ROUTES.put("/ekp/service/file/upload", StubServer::fileUpload);
        ROUTES.put("/ekp/service/file/moblAppsUpload", StubServer::fileUpload); // the groupware upload URL the app builds (upLoadFile)
        ROUTES.put("/webmsgr/api/file/upload", StubServer::fileUpload);
        ROUTES.put("/ekp/moblview/openapi/IF_HAPP_010_changePassword", StubServer::changePasswordPage);
        ROUTES.put("/ekp/moblview/momdm/mdmMeCert", StubServer::meCertPage);
        ROUTES.put("/stub/state", r -> json(GSON.toJsonTree(state())));
        StubFido.routes(ROUTES);
    }

    static Reply route(Req r) throws Exception {
        Route route = ROUTES.get(r.path);
        if (route != null) return route.handle(r);
        Map<String, String> m = data.messenger;
        if (r.path.equals(m.get("webMsgrUrl")) || r.path.equals(m.get("webMsgrMainUrl"))) return messengerPage(r);
        if (r.path.equals(m.get("secuCertURL"))) return page(200, "2차 인증", "<p>보안 인증 (OTP)</p><input name=\"otp\"/>");
        String[] seg = r.path.split("/");
        if (r.path.startsWith(API + "clipboard/file/") && seg.length >= 7) return clipFile(r, seg[6]);
        if (r.path.startsWith("/files/") && seg.length >= 3) return uploadedFile(seg[2]);
        if (r.path.startsWith("/ekp/mobileImage/") && seg.length == 5) return logoImage(seg[3], seg[4].replace(".png", ""));
        return page(404, "Not found", esc(r.path));
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(new Req(ex));
        } catch (Exception e) {
            reply = page(500, "Server error", esc(e.toString()));
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---- groupware / messenger ----

    static Reply msgrInfo(Req r) {
        Map<String, String> m = data.messenger;
        return json(obj("code", "00", "text", "success", "nativeLoginYn", m.get("nativeLoginYn"),
                "mPushVer", Integer.parseInt(m.get("mPushVer")),
                "data", obj("webMsgrUrl", m.get("webMsgrUrl"), "webMsgrMainUrl", m.get("webMsgrMainUrl"), "webMsgrVer", m.get("webMsgrVer"))));
    }

    /** departments of a user: userId = urlencode(base64(id)) */
    static Reply jobs(Req r) {
        User u = findUser(r.p("userId"));
        JsonArray depts = new JsonArray();
        if (u == null) return json(obj("code", "01", "text", "사용자 정보가 정확하지 않습니다.", "data", obj("dept", depts)));
        for (Dept d : u.depts) {
            Company c = company(d.cmpId);
            depts.add(obj("secuCertCheckYn", d.secuCertCheckYn,
                    "gwServerInfo", obj("cmpId", d.cmpId, "cmpName", c.cmpName, "deptId", d.deptId, "deptName", d.deptName,
                            // plain http: the port rides in the domains (the app adds a port of its own only for SSL or when
                            // "port" is set); the third '|' field of additionValue is the groupware domain (parserJobList)
                            "userId", u.id, "empId", d.empId, "mobileDomain", host(), "port", "",
                            "isSSlSupport", "N", "themaColor", c.themaColor, "additionValue", d.cmpId + "|" + d.deptId + "|" + host(), "additionText", d.additionText),
                    "pushServerInfo", obj("domain", host(), "port", "", "isSSlSupport", "N"), // http: the port rides on the domain (the app adds port only for SSL)
                    "bioInfo", d.bioInfo));
        }
        return json(obj("code", "00", "text", "success", "data", obj("dept", depts)));
    }

    static Reply appsLogin(Req r) {
        if ("Y".equals(r.p("bioLoginYn"))) { // FIDO: the token 005 answered, and its key
            StubFido.Grant g = StubFido.redeem(urlDecode(r.p("bioToken")), urlDecode(r.p("bioKeyId")));
            return g == null ? loginFailed("01", "생체인증 정보가 올바르지 않습니다. 다시 인증해 주세요.") : loggedIn(g.user, g.dept);
        }
        User u = findUser(r.p("username"));
        String pw = r.p("password");
        if (u == null || !(pw.equals(u.password) || pw.equalsIgnoreCase(sha256Hex(u.password)))) {
            return loginFailed("01", "아이디 또는 비밀번호가 올바르지 않습니다.");
        }
        Dept d = u.dept(r.p("departmentId"));
        if (d == null) return loginFailed("02", "모바일 사용자로 등록되지 않았습니다.");
        if (u.passwordExpired) { // the app offers "change now" or "later" (signLogOn with the certifyToken)
            return json(obj("code", "1003", "text", "비밀번호 사용기간이 만료되었습니다. 비밀번호를 변경해 주세요.",
                    "data", obj("certifyToken", issue("certify", u, d))));
        }
        return loggedIn(u, d);
    }

    static Reply signLogOn(Req r) {
        Session s = SESSIONS.get(r.p("certifyToken"));
        if (s == null || !s.kind.equals("certify")) return loginFailed("01", "인증 정보가 만료되었습니다. 다시 로그인해 주세요.");
        SESSIONS.remove(r.p("certifyToken"));
        return loggedIn(s.user, s.dept);
    }

    static Reply loggedIn(User u, Dept d) {
        Session s = new Session("session", u, d);
        String authorization = random(), xAuthToken = random();
        SESSIONS.put(authorization, s);
        SESSIONS.put(xAuthToken, s);
        Reply reply = json(obj("code", "200", "text", "success", "data", obj("certifyToken", issue("certify", u, d))));
        reply.headers.put("Authorization", authorization);
        reply.headers.put("x-auth-token", xAuthToken);
        return reply;
    }

    static Reply loginFailed(String code, String text) {
        return json(obj("code", code, "text", text, "data", obj("certifyToken", "")));
    }

    static String issue(String kind, User u, Dept d) {
        String token = random();
        SESSIONS.put(token, new Session(kind, u, d));
        return token;
    }

    /** The sign-in a token (Authorization or x-auth-token value, optionally "Bearer ...") stands for, or null. */
    static Session session(String token) {
        Session s = token == null ? null : SESSIONS.get(token.replaceFirst("^Bearer ", "").trim());
        return s != null && s.kind.equals("session") ? s : null;
    }

    static Reply secuCertConfig(Req r) {
        User u = findUser(r.p("userId"));
        Dept d = u == null ? null : u.dept(r.p("deptId"));
        if (d == null) return json(obj("resultCode", "01", "resultMsg", "사용자 정보가 정확하지 않습니다."));
        return json(obj("resultCode", "00", "resultMsg", "success", "isGwIpBlocking", "N",
                "isSecuCertUseYn", d.secuCertUseYn, "secuCertURL", data.messenger.get("secuCertURL")));
    }

    static Reply affiliates(Req r) {
        User u = findUser(r.p("userId"));
        JsonArray depts = new JsonArray();
        if (u == null) return json(obj("result", "01", "resultMsg", "사용자 정보가 정확하지 않습니다.", "dept", depts, "data", obj("dept", depts)));
        for (Dept d : u.depts) {
            JsonObject o = obj("cmpId", d.cmpId, "cmpName", company(d.cmpId).cmpName, "deptId", d.deptId, "deptName", d.deptName,
                    "userId", u.id, "empId", d.empId, "empName", u.name, "additionValue", d.additionValue, "additionText", d.additionText);
            d.bioInfo.forEach(o::addProperty);
            depts.add(o);
        }
        // the list is read at the top (parserAffiliatesDeptList(json, info, list)) and under data (parserAffiliatesDeptList(json))
        return json(obj("result", "00", "resultMsg", "success", "dept", depts, "data", obj("dept", depts)));
    }

    static Reply appLogo(Req r) {
        Company c = company(r.p("cmpId"));
        if (c == null) return json(obj("result", "01", "resultMsg", "등록된 이미지가 없습니다."));
        JsonArray colors = new JsonArray(), images = new JsonArray();
        c.colors.forEach((use, color) -> colors.add(obj("useCode", use, "color", color)));
        c.images.forEach((use, color) -> {
            byte[] image = png(color); // hash: SHA-1 of the first 2 KB, as the app compares it
            images.add(obj("useCode", use, "url", base + "/ekp/mobileImage/" + c.cmpId + "/" + use + ".png",
                    "screenSize", r.p("screenSize"), "hash", sha1Hex(Arrays.copyOf(image, Math.min(2048, image.length)))));
        });
        return json(obj("result", "00", "resultMsg", "success", "colors", colors, "images", images));
    }

    static Reply logoImage(String cmpId, String useCode) {
        Company c = company(cmpId);
        String color = c == null ? null : c.images.get(useCode);
        return color == null ? page(404, "Not found", esc(useCode)) : reply(200, "image/png", png(color));
    }

    /** result "0" = the date is a holiday of the company, "01" = no holiday information */
    static Reply holiday(Req r) {
        Company c = company(r.p("cmpId"));
        if (c == null) {
            Dept d = findEmp(r.p("empId"));
            c = d == null ? null : company(d.cmpId);
        }
        if (c == null) return json(obj("result", "99", "resultMsg", "회사 정보가 없습니다."));
        return c.holidays.contains(r.p("reqDt"))
                ? json(obj("result", "0", "resultMsg", "holiday"))
                : json(obj("result", "01", "resultMsg", "no holiday information"));
    }

    // ---- pages the web view loads ----

    static Reply messengerPage(Req r) {
        String token = r.header("Authorization") != null ? r.header("Authorization") : r.header("x-auth-token");
        if (token == null) return page(200, "웹메신저", "<p>로그인</p><form method=\"post\"><input name=\"username\"/><input type=\"password\" name=\"password\"/></form>");
        Session s = session(token);
        if (s == null) return page(401, "웹메신저", "<p>세션이 만료되었습니다.</p>");
        return page(200, "웹메신저", "<p id=\"user\">" + esc(s.user.name) + " (" + esc(s.dept.deptName) + ")</p>");
    }

    static Reply changePasswordPage(Req r) {
        User u = findUser(r.p("userId"));
        if (u == null) return page(404, "비밀번호 변경", "<p>사용자 정보가 정확하지 않습니다.</p>");
        if (r.method.equals("POST")) {
            String old = r.p("password");
            if (!(old.equals(u.password) || old.equalsIgnoreCase(sha256Hex(u.password))) || r.p("newPassword").isEmpty()) {
                return page(200, "비밀번호 변경", "<p id=\"result\">현재 비밀번호가 올바르지 않습니다.</p>");
            }
            u.password = r.p("newPassword");
            u.passwordExpired = false;
            return page(200, "비밀번호 변경", "<p id=\"result\">비밀번호가 변경되었습니다.</p>");
        }
        return page(200, "비밀번호 변경", "<form method=\"post\"><input type=\"hidden\" name=\"userId\" value=\"" + esc(u.id)
                + "\"/><input type=\"password\" name=\"password\"/><input type=\"password\" name=\"newPassword\"/></form>");
    }

    static Reply meCertPage(Req r) {
        User u = findUser(r.p("userId"));
        Dept d = u == null ? null : u.dept(r.p("deptId"));
        if (d == null) return page(404, "본인 확인", "<p>사용자 정보가 정확하지 않습니다.</p>");
        return page(200, "본인 확인", "<p>" + esc(u.name) + " (" + esc(d.deptName) + ") 본인 확인 메일 인증</p>");
    }

    // ---- clipboard ----

    static Reply clipUpload(Req r) {
        Session s = session(r.header("token"));
        if (s == null) return json(obj("resultCode", "-1", "resultMsg", "invalid token", "body", new JsonObject()));
        Part file = r.parts.get("file");
        Clip clip = new Clip(random(), r.header("deviceUuid") == null ? "" : r.header("deviceUuid"), s.user.id,
                r.p("string"), r.p("html"), file);
        if (clip.string.isEmpty() && clip.html.isEmpty() && file == null) {
            return json(obj("resultCode", "-2", "resultMsg", "empty clip", "body", new JsonObject()));
        }
        CLIPS.put(clip.uuid, clip);
        return json(obj("resultCode", "0", "resultMsg", "success", "body", obj("uuid", clip.uuid, "deviceUuid", clip.deviceUuid)));
    }

    static Reply clipInfo(Req r) {
        Session s = session(clipToken(r));
        if (s == null) return json(obj("resultCode", "-1", "resultMsg", "invalid token", "body", new JsonObject()));
        String uuid = r.p("uuid").isEmpty() && r.header("uuid") != null ? r.header("uuid") : r.p("uuid");
        Clip c = CLIPS.get(uuid);
        if (c == null || !c.userId.equals(s.user.id)) return json(obj("resultCode", "-2", "resultMsg", "no such clip", "body", new JsonObject()));
        JsonObject file = c.file == null
                ? obj("content-type", "", "realFilePath", "", "fileName", "", "url", "")
                : obj("content-type", c.file.type, "realFilePath", "/clipboard/" + c.userId + "/" + c.uuid + "/" + c.file.fileName,
                      "fileName", c.file.fileName, "url", base + API + "clipboard/file/" + c.uuid);
        return json(obj("resultCode", "0", "resultMsg", "success",
                "body", obj("uuid", c.uuid, "string", c.string, "html", c.html, "file", file)));
    }

    static String clipToken(Req r) {
        if (r.header("token") != null) return r.header("token");
        return r.p("token").isEmpty() ? r.header("Authorization") : r.p("token");
    }

    static Reply clipFile(Req r, String uuid) {
        Clip c = CLIPS.get(uuid);
        String token = clipToken(r);
        if (c == null || c.file == null || (token != null && session(token) == null)) return page(404, "Not found", esc(uuid));
        Reply reply = reply(200, c.file.type, c.file.data);
        reply.headers.put("Content-Disposition", "attachment; filename*=UTF-8''" + urlEncode(c.file.fileName));
        return reply;
    }

    // ---- file upload (the URL the page gives) ----

    /** Groupware (FileUploader: file, mode, moduleName, folderId) answers XML; messenger and share (file[] or file with module) answer JSON. */
    static Reply fileUpload(Req r) {
        Part file = r.parts.containsKey("file[]") ? r.parts.get("file[]") : r.parts.get("file");
        boolean groupware = r.parts.containsKey("moduleName");
        if (file == null || file.fileName == null) {
            return groupware ? reply(200, "text/xml; charset=utf-8", xmlResult("99", "no file").getBytes(StandardCharsets.UTF_8))
                    : json(arr(obj("name", "", "fileName", "", "type", "", "size", "0", "url", "", "error", "no file", "fileExtsn", "")));
        }
        Map<String, String> fields = new LinkedHashMap<>();
        r.parts.forEach((name, p) -> { if (p.fileName == null) fields.put(name, p.text()); });
        String id = random();
        UPLOADS.put(id, new Upload(fields, file));
        String url = base + "/files/" + id + "/" + urlEncode(file.fileName);
        String ext = file.fileName.contains(".") ? file.fileName.substring(file.fileName.lastIndexOf('.') + 1) : "";
        if (groupware) {
            String info = GSON.toJson(obj("fileId", id, "fileName", file.fileName, "size", file.size, "url", url));
            return reply(200, "text/xml; charset=utf-8", xmlResult("00", info).getBytes(StandardCharsets.UTF_8));
        }
        return json(arr(obj("name", file.fileName, "fileName", id + "." + ext, "type", file.type, "size", String.valueOf(file.size),
                "url", url, "error", null, "fileExtsn", ext)));
    }

    static String xmlResult(String result, String msg) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><result>" + result + "</result><resultMsg>" + msg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</resultMsg></root>";
    }

    static Reply uploadedFile(String id) {
        Upload u = UPLOADS.get(id);
        return u == null ? page(404, "Not found", esc(id)) : reply(200, u.file.type, u.file.data);
    }

    // ---- push (MPush 702+: IF_MPUSH_*; legacy: /MobilePush/broadcast/*.do) ----

    static JsonObject pushResult(String code, String msg) {
        return obj("resultCode", code, "resultMsg", msg, "serverErrMsg", "", "gwVer", data.messenger.get("gwVer"),
                "mPushVer", data.messenger.get("mPushVer"));
    }

    static Reply pushAnswer(String code, String msg) {
        return json(pushResult(code, msg));
    }

    /** "1" = the device's kept settings, "2" = a device not yet known (the defaults) */
    static Reply pushSettingInfo(Req r) {
        if (findEmp(r.p("empId")) == null) return pushAnswer("9", "등록되지 않은 사원입니다.");
        Map<String, String> dev = DEVICES.get(r.p("fcmToken"));
        boolean known = dev != null && r.p("empId").equals(dev.get("empId"));
        JsonObject o = pushResult(known ? "1" : "2", "success");
        o.addProperty("noticeKind", known ? Integer.parseInt(dev.get("noticeKind")) : data.push.noticeKind);
        o.addProperty("moduleKind", data.push.moduleKind);
        o.addProperty("deviceStatus", known ? dev.get("deviceStatus") : data.push.deviceStatus);
        return json(o);
    }

    /**
     * IF_MPUSH_login (state "login") and IF_MPUSH_setMoblNotiInfo (state kept): keeps the device's token and settings;
     * notification settings are taken only for a device the employee registered
     */
    static Reply pushSave(Req r, String state) {
        if (findEmp(r.p("empId")) == null) return pushAnswer("9", "등록되지 않은 사원입니다.");
        if (r.p("fcmToken").isEmpty()) return pushAnswer("9", "fcmToken is missing");
        Map<String, String> known = DEVICES.get(r.p("fcmToken"));
        if (state == null && (known == null || !r.p("empId").equals(known.get("empId")))) return pushAnswer("9", "등록되지 않은 단말입니다.");
        Map<String, String> dev = DEVICES.computeIfAbsent(r.p("fcmToken"), k -> new ConcurrentHashMap<>());
        for (String k : new String[] {"empId", "fcmToken", "appKindCd", "platformTypCd", "platformVer", "modelName", "lang", "deviceStatus"}) {
            if (!r.p(k).isEmpty() && !r.p(k).equals("null")) dev.put(k, r.p(k));
        }
        dev.put("noticeKind", r.p("noticeKind").matches("\\d+") ? r.p("noticeKind") : dev.getOrDefault("noticeKind", String.valueOf(data.push.noticeKind)));
        dev.putIfAbsent("deviceStatus", data.push.deviceStatus);
        dev.put("api", "mpush");
        if (state != null) logState(dev, state, r.p("empId"));
        return pushAnswer("1", "success");
    }

    static Reply pushLogout(Req r) {
        Map<String, String> dev = DEVICES.get(r.p("fcmToken"));
        if (dev == null || !r.p("empId").equals(dev.get("empId"))) return pushAnswer("9", "등록되지 않은 단말입니다.");
        logState(dev, "logout", r.p("empId"));
        return pushAnswer("1", "success");
    }

    static Reply legacyPush(Req r, String state) {
        String token = r.p("eqp_ser_no");
        if (findEmp(r.p("login_emp_id")) != null && !token.isEmpty()) {
            Map<String, String> dev = DEVICES.computeIfAbsent(token, k -> new ConcurrentHashMap<>());
            dev.put("empId", r.p("login_emp_id"));
            dev.put("fcmToken", token);
            for (String k : new String[] {"eqp_typ_cd", "app_kind_cd", "eqp_nm", "lang", "badge_typ_cd", "badge_cnt"}) {
                if (!r.p(k).isEmpty()) dev.put(k, r.p(k));
            }
            dev.put("api", "legacy");
            logState(dev, state, r.p("login_emp_id"));
        }
        return json(obj("version", data.messenger.get("mPushVer")));
    }

    /** the device's state, and its history ("log": "login:E1001 deny:E1001 ...") */
    static void logState(Map<String, String> dev, String state, String empId) {
        dev.put("state", state);
        dev.merge("log", state + ":" + empId, (a, b) -> a + " " + b);
    }

    /** The push server's version (msgrInfo mPushVer, the legacy answers' version): 702 and later speak IF_MPUSH_*. */
    public static void pushVersion(String version) {
        data.messenger.put("mPushVer", version);
    }

    static Map<String, Object> state() {
        Map<String, Object> s = new LinkedHashMap<>();
        Map<String, String> sessions = new LinkedHashMap<>();
        SESSIONS.forEach((token, v) -> sessions.put(token, v.kind + ":" + v.user.id + "/" + v.dept.deptId));
        s.put("sessions", sessions);
        s.put("devices", DEVICES);
        s.put("clips", CLIPS);
        s.put("uploads", UPLOADS);
        s.put("fidoKeys", StubFido.KEYS);
        return s;
    }

    // ---- lookups (the app sends ids plain, base64, or url-encoded base64) ----

    static List<String> candidates(String v) {
        List<String> c = new ArrayList<>();
        for (String s : new String[] {v, urlDecode(v)}) {
            c.add(s);
            try {
                c.add(new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                // not base64
            }
        }
        return c;
    }

    static User findUser(String v) {
        for (String s : candidates(v)) for (User u : data.users) if (!s.isEmpty() && u.id.equals(s)) return u;
        return null;
    }

    static Dept findEmp(String v) {
        for (String s : candidates(v)) for (User u : data.users) for (Dept d : u.depts) if (!s.isEmpty() && d.empId.equals(s)) return d;
        return null;
    }

    static Company company(String v) {
        for (String s : candidates(v)) for (Company c : data.companies) if (!s.isEmpty() && c.cmpId.equals(s)) return c;
        return null;
    }

    // ---- requests and replies ----

    static final class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        JsonObject json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getRawPath();
            // query values are only %-decoded: holiday ids are raw base64 that may hold '+'
            parsePairs(ex.getRequestURI().getRawQuery(), true);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = header("Content-Type") == null ? "" : header("Content-Type").toLowerCase();
            if (type.startsWith("application/json")) {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                json = e.isJsonObject() ? e.getAsJsonObject() : null;
            } else if (type.startsWith("multipart/form-data")) {
                for (Part p : multipart(body, header("Content-Type"))) {
                    parts.put(p.name, p);
                    if (p.fileName == null) params.put(p.name, p.text());
                }
            } else if (body.length > 0) {
                parsePairs(new String(body, StandardCharsets.UTF_8), false);
            }
        }

        private void parsePairs(String s, boolean keepPlus) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(urlDecode(k), urlDecode(keepPlus ? v.replace("+", "%2B") : v));
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** a request value from the query, the form, the multipart text fields or the JSON body; "" when absent */
        String p(String name) {
            String v = params.get(name);
            if (v == null && json != null && json.has(name) && json.get(name).isJsonPrimitive()) v = json.get(name).getAsString();
            return v == null ? "" : v;
        }
    }

    static List<Part> multipart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        List<Part> parts = new ArrayList<>();
        if (!m.find()) return parts;
        byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, boundary, start);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            p.name = attribute(headers, "name");
            p.fileName = attribute(headers, "filename");
            Matcher t = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headers);
            p.type = t.find() ? t.group(1).trim() : "application/octet-stream";
            p.data = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the next boundary
            p.size = p.data.length;
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static final class Reply {
        int status = 200;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
    }

    static Reply reply(int status, String type, byte[] body) {
        Reply r = new Reply();
        r.status = status;
        r.type = type == null ? "application/octet-stream" : type;
        r.body = body;
        return r;
    }

    static Reply json(JsonElement e) {
        return reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    static Reply page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
        return reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(GSON.toJsonTree(item));
        return a;
    }

    // ---- small helpers ----

    static String random() {
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha256Hex(String s) {
        return digest("SHA-256", s.getBytes(StandardCharsets.UTF_8));
    }

    static String sha1Hex(byte[] b) {
        return digest("SHA-1", b);
    }

    static String digest(String algorithm, byte[] b) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return s;
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** a 16x16 PNG of one colour ("#RRGGBB") */
    static byte[] png(String color) {
        int rgb = Integer.parseInt(color.replace("#", ""), 16);
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < 16; y++) {
                    z.write(0); // no filter
                    for (int x = 0; x < 16; x++) z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0}); // 16x16, 8 bit, RGB
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }
}
