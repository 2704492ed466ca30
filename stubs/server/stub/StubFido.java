/*
 * Stand-in for the FIDO ("App Pass") sign-in server, served inside StubServer. It issues challenges
 * (001 register, 004 authenticate), answers the trusted facet list at the appID it hands out, keeps the
 * public key registered through 002 after checking its signature and challenge, checks 005's signature
 * against that key and the challenge it issued and answers a token that appsLogin accepts once as
 * bioToken (with bioKeyId = the keyID or its SHA-256 hex), lists keys (009) and forgets them (006).
 * params = hex of the UTF-8 JSON the app signed; signData = hex SHA256withRSA over the plain concatenation
 * of its fields (RequestCreator); publicKey = "<modulus>;<exponent>" in decimal (FidoCertificate).
 * Tests: StubFido.KEYS (registered keys), trustFacet(facetId) (the app's "android:apk-key-hash:..."),
 * challenge(userId) (the token a PC login approval push carries).
 */
package stub;

import static stub.StubServer.OPENAPI;
import static stub.StubServer.json;
import static stub.StubServer.obj;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StubFido {
    static final String FACETS = OPENAPI + "IF_HAPP_FIDO_trustedFacets";

    /** keyID -> the key registered through 002 */
    public static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
    /** challenge token -> what it was issued for (001/004, or a PC login approval) */
    public static final Map<String, Challenge> CHALLENGES = new ConcurrentHashMap<>();
    /** token answered by 005 -> the key that signed it; redeemed by appsLogin (bioToken) or 006 */
    static final Map<String, Grant> GRANTS = new ConcurrentHashMap<>();
    public static final Set<String> TRUSTED_FACETS = ConcurrentHashMap.newKeySet();
    static Config config = new Config();

    static final class Config {
        List<String> aaIDs = new ArrayList<>(), rejectUserIds = new ArrayList<>(), trustedFacets = new ArrayList<>();
        String loginIdType = "ID";
    }

    public static final class Key {
        public String keyID, aaID, userID, empId, deviceID, facetID, publicKey;
    }

    static final class Challenge {
        final String op; // REG or AUTH
        final StubServer.User user;
        final StubServer.Dept dept;

        Challenge(String op, StubServer.User user, StubServer.Dept dept) {
            this.op = op;
            this.user = user;
            this.dept = dept;
        }
    }

    static final class Grant {
        final Key key;
        final StubServer.User user;
        final StubServer.Dept dept;

        Grant(Key key, Challenge c) {
            this.key = key;
            this.user = c.user;
            this.dept = c.dept;
        }
    }

    static void reset(Config c) {
        config = c;
        KEYS.clear();
        CHALLENGES.clear();
        GRANTS.clear();
        TRUSTED_FACETS.clear();
        TRUSTED_FACETS.addAll(c.trustedFacets);
    }

    /** Trusts the app's facet ("android:apk-key-hash:<base64 SHA-1 of its signing certificate>"). */
    public static void trustFacet(String facetId) {
        TRUSTED_FACETS.add(facetId);
    }

    /** Issues an authentication challenge for a user, as the server does when a PC login asks the phone to approve it. */
    public static String challenge(String userId) {
        StubServer.User u = StubServer.findUser(userId);
        if (u == null) throw new IllegalArgumentException("unknown user " + userId);
        String token = StubServer.random();
        CHALLENGES.put(token, new Challenge("AUTH", u, u.dept("")));
        return token;
    }

    static void routes(Map<String, StubServer.Route> routes) {
        routes.put(OPENAPI + "IF_HAPP_FIDO_001_reqRegister", r -> start(r, "REG"));
        routes.put(OPENAPI + "IF_HAPP_FIDO_004_reqAuthentication", r -> start(r, "AUTH"));
        routes.put(FACETS, r -> CHALLENGES.containsKey(r.p("token"))
                ? ok("trustedFacets", obj("version", "1.0", "ids", new ArrayList<>(TRUSTED_FACETS)))
                : fail("unknown challenge"));
        routes.put(OPENAPI + "IF_HAPP_FIDO_002_reqRegisterResponse", StubFido::registerResponse);
        routes.put(OPENAPI + "IF_HAPP_FIDO_005_reqAuthenticationResponse", StubFido::authResponse);
        routes.put(OPENAPI + "IF_HAPP_FIDO_006_reqDeregister", StubFido::deregister);
        routes.put(OPENAPI + "IF_HAPP_FIDO_009_getAuthenticators", StubFido::authenticators);
    }

    static StubServer.Reply ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("result", "0");
        o.addProperty("resultMsg", "success");
        return json(o);
    }

    static StubServer.Reply fail(String msg) {
        return json(obj("result", "1", "resultMsg", msg));
    }

    /** 001 / 004: {reqType, userId, deptId, lang, appCode} -> appID, challenge token, policy */
    static StubServer.Reply start(StubServer.Req r, String op) {
        StubServer.User u = StubServer.findUser(r.p("userId"));
        StubServer.Dept d = u == null ? null : u.dept(r.p("deptId"));
        if (d == null) return fail("unknown user");
        String token = StubServer.random();
        CHALLENGES.put(token, new Challenge(op, u, d));
        JsonObject policy = obj("accepted", new Object[] {obj("aaIDs", config.aaIDs)},
                "disallowed", new Object[] {obj("rejectUserIds", config.rejectUserIds), obj("rejectUUIDs", new String[0])});
        return ok("appID", StubServer.base + FACETS, "token", token, "loginIdType", config.loginIdType, "policy", policy);
    }

    /** 002: params {userID, aaID, appID, facetID, keyID, publicKey, deviceID, token}, signed with the new key */
    static StubServer.Reply registerResponse(StubServer.Req r) {
        JsonObject p = params(r);
        String userID = s(p, "userID"), token = s(p, "token"), publicKey = s(p, "publicKey");
        Challenge c = CHALLENGES.get(token);
        if (c == null || !c.op.equals("REG") || !c.user.id.equals(userID)) return fail("unknown challenge");
        if (!TRUSTED_FACETS.contains(s(p, "facetID"))) return fail("untrusted facet");
        if (!config.aaIDs.contains(s(p, "aaID"))) return fail("authenticator not accepted");
        String signed = userID + s(p, "aaID") + s(p, "appID") + s(p, "facetID") + s(p, "keyID") + publicKey + s(p, "deviceID") + token;
        if (!verify(publicKey, signed, r.p("signData"))) return fail("signature mismatch");
        CHALLENGES.remove(token);
        Key k = new Key();
        k.keyID = s(p, "keyID");
        k.aaID = s(p, "aaID");
        k.userID = userID;
        k.empId = c.dept.empId;
        k.deviceID = s(p, "deviceID");
        k.facetID = s(p, "facetID");
        k.publicKey = publicKey;
        KEYS.values().removeIf(old -> old.userID.equals(k.userID) && old.deviceID.equals(k.deviceID) && old.aaID.equals(k.aaID));
        KEYS.put(k.keyID, k);
        return ok();
    }

    /** 005: params {userID, aaID, appID, facetID, keyID, deviceID, token, loginIdType}, signed with the registered key */
    static StubServer.Reply authResponse(StubServer.Req r) {
        JsonObject p = params(r);
        String userID = s(p, "userID"), token = s(p, "token");
        Key k = KEYS.get(s(p, "keyID"));
        if (k == null || !k.userID.equals(userID) || !k.aaID.equals(s(p, "aaID"))) return fail("unknown key");
        Challenge c = CHALLENGES.get(token);
        if (c == null || !c.op.equals("AUTH") || !c.user.id.equals(userID)) return fail("unknown challenge");
        String signed = userID + s(p, "aaID") + s(p, "appID") + s(p, "facetID") + s(p, "keyID") + s(p, "deviceID") + token;
        if (!verify(k.publicKey, signed, r.p("signData"))) return fail("signature mismatch");
        CHALLENGES.remove(token);
        String grant = StubServer.random();
        GRANTS.put(grant, new Grant(k, c));
        return ok("token", grant);
    }

    /** 006: {reqType, userId, appID, token (from 005), authenticator {deviceID, aaID}} */
    static StubServer.Reply deregister(StubServer.Req r) {
        Grant g = GRANTS.get(r.p("token"));
        JsonObject a = r.json != null && r.json.has("authenticator") ? r.json.getAsJsonObject("authenticator") : new JsonObject();
        StubServer.User u = StubServer.findUser(r.p("userId"));
        if (g == null || g.user != u) return fail("not authenticated");
        GRANTS.remove(r.p("token"));
        String deviceID = s(a, "deviceID"), aaID = s(a, "aaID");
        KEYS.values().removeIf(k -> k.userID.equals(g.user.id) && k.deviceID.equals(deviceID) && k.aaID.equals(aaID));
        return ok();
    }

    /** 009: {reqType, empId, deviceID} -> the keys of the employee on that device, and the accepted authenticators */
    static StubServer.Reply authenticators(StubServer.Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (Key k : KEYS.values()) {
            if (k.empId.equals(r.p("empId")) && (r.p("deviceID").isEmpty() || k.deviceID.equals(r.p("deviceID")))) {
                list.add(obj("keyID", k.keyID, "aaID", k.aaID));
            }
        }
        return ok("authenticators", list, "fidoAAIDs", config.aaIDs);
    }

    /** appsLogin with bioLoginYn=Y: the token 005 answered and its key (keyID or SHA-256 hex of it); used once. */
    static Grant redeem(String token, String keyId) {
        Grant g = GRANTS.get(token);
        if (g == null || !(keyId.equals(g.key.keyID) || keyId.equalsIgnoreCase(StubServer.sha256Hex(g.key.keyID)))) return null;
        GRANTS.remove(token);
        return g;
    }

    static JsonObject params(StubServer.Req r) {
        return JsonParser.parseString(new String(unhex(r.p("params")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    static String s(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    static byte[] unhex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** SHA256withRSA check of signHex over signed, with publicKey = "<modulus>;<exponent>" (decimal) */
    static boolean verify(String publicKey, String signed, String signHex) {
        try {
            String[] mod = publicKey.split(";");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(mod[0]), new BigInteger(mod[1])));
            Signature v = Signature.getInstance("SHA256withRSA");
            v.initVerify(key);
            v.update(signed.getBytes(StandardCharsets.UTF_8));
            return v.verify(unhex(signHex));
        } catch (Exception e) {
            return false;
        }
    }
}
