package club.daltelio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The account operations of the GraphQL "users" block: captcha, sendCode, checkAccount, signUp,
 * login (phone/email with password or code, Facebook 4 / Google 5 by token), reset,
 * resetPassword, logout. Signing in opens a session and sets the Authorization and r_uid cookies.
 * Failure codes are the ones the login screens react to.
 */
final class Accounts {
    private Accounts() {
    }

    // As the app reads them: 10600055 unknown account at log-in (password screen), 10600076 unknown
    // account at the log-in check (not-registered dialog), 10600052 registered account at the sign-up
    // check ("please log in" dialog), 10600051 wrong code (verify screen).
    static final int NOT_FOUND = 10600055, NOT_REGISTERED = 10600076, WRONG_PASSWORD = 10600027, NEED_CAPTCHA = 10600058,
            WRONG_CAPTCHA = 10600059, ACCOUNT_EXISTS = 10600052, WRONG_CODE = 10600051, BAD_TOKEN = 10600005;
    /** Failed password logins after which a captcha is required. */
    static final int CAPTCHA_AFTER = 3;

    private static final Set<String> OPS = Set.of("captcha", "sendCode", "checkAccount", "signUp", "login", "reset", "resetPassword", "logout");

    static boolean has(String op) {
        return OPS.contains(op);
    }

    static JsonElement run(Call c, GraphQl.Field f) throws Exception {
        Store st = c.store;
        switch (f.name) {
            case "captcha": {
                String key = Store.randomHex(8), code = Store.randomDigits(4);
                st.captchas.put(key, code);
                JsonObject o = new JsonObject();
                o.addProperty("key", key);
                o.addProperty("rawImage", drawDigits(code));
                o.addProperty("expireSec", 300);
                return o;
            }
            case "sendCode": {
                String account = account(f.arg("email"), f.arg("phoneCode"), f.arg("phoneNum"));
                st.codes.put(account, Store.randomDigits(6));
                // The code is only printed to the server console and is never delivered to the
                // phone or inbox as a live service would do it, so read it from the console to get
                // past the verify screen.
                System.out.println("[stub-server] verification code for " + account + ": " + st.codes.get(account));
                JsonObject o = new JsonObject();
                o.addProperty("freezeSecond", 0);
                o.add("nextSendSecond", st.config.get("verificationCodeInterval"));
                return o;
            }
            case "checkAccount": {
                String account = account(f.arg("emailAddr"), f.arg("phoneCode"), f.arg("phoneNum"));
                boolean exists = st.userByAccount(account) != null;
                // bizType 1 is sign-up (the account must be new); otherwise it must exist.
                if (f.intArg("bizType", 1) == 1 && exists) throw fail(ACCOUNT_EXISTS, "This account is already registered");
                if (f.intArg("bizType", 1) != 1 && !exists) throw fail(NOT_REGISTERED, "This account is not registered");
                JsonObject o = new JsonObject();
                o.addProperty("checked", true);
                return o;
            }
            case "signUp": {
                String email = f.arg("emailAddr"), password = f.arg("password");
                boolean byPhone = f.intArg("signupType", 2) == 1;
                String account = byPhone ? account(null, f.arg("phoneCode"), f.arg("phoneNum")) : account(email, null, null);
                if (st.userByAccount(account) != null) throw fail(ACCOUNT_EXISTS, "This account is already registered");
                if (password == null || !password.matches(st.config.get("pwdRegx").getAsString())) throw fail(WRONG_PASSWORD, "The password does not meet the rules");
                Store.User u = byPhone ? st.addUser(null, f.arg("phoneCode"), f.arg("phoneNum"), password, null) : st.addUser(email, null, null, password, null);
                JsonObject o = new JsonObject();
                o.addProperty("fromExistUser", false);
                o.add("userProfileDTO", profile(u, c.signIn(u)));
                return o;
            }
            case "login":
                return login(c, f);
            case "reset": {
                String account = account(f.arg("email"), f.arg("phoneCode"), f.arg("phoneNum"));
                Store.User u = st.userByAccount(account);
                if (u == null) throw fail(NOT_FOUND, "This account is not registered");
                checkCode(st, account, f.arg("verifyCode"));
                String token = "rt_" + Store.randomHex(12);
                st.resetTokens.put(token, u.uid);
                JsonObject o = new JsonObject();
                o.addProperty("resetToken", token);
                o.addProperty("expireTime", System.currentTimeMillis() + 600000L);
                return o;
            }
            case "resetPassword": {
                Long uid = st.resetTokens.remove(String.valueOf(f.arg("resetToken")));
                if (uid == null) throw fail(BAD_TOKEN, "The reset link has expired");
                Store.User u = st.users.get(uid);
                u.password = f.arg("password");
                st.loginFailures.remove(uid);
                JsonObject o = new JsonObject();
                o.add("userProfileDTO", profile(u, c.signIn(u)));
                return o;
            }
            default: { // logout
                Store.User u = c.user();
                c.signOut();
                JsonObject o = new JsonObject();
                o.add("userProfileDTO", u == null ? JsonNull.INSTANCE : profile(u, null));
                return o;
            }
        }
    }

    private static JsonElement login(Call c, GraphQl.Field f) {
        Store st = c.store;
        int type = f.intArg("loginType", 3);
        Store.User u;
        if (type == 4 || type == 5) {
            String token = f.arg("thirdAccessToken");
            if (token == null || token.isEmpty()) throw fail(BAD_TOKEN, "Sign-in was not completed");
            u = null;
            // The access token is compared as it is with the stored facebookUid or googleUid and
            // is never checked with Facebook or Google. Any non-empty token signs in, and a token
            // seen for the first time creates a new user.
            for (Store.User x : st.users.values()) if (token.equals(type == 4 ? x.facebookUid : x.googleUid)) u = x;
            if (u == null) {
                u = st.addUser(null, null, null, null, type == 4 ? "Facebook user" : "Google user");
                if (type == 4) u.facebookUid = token; else u.googleUid = token;
            }
        } else {
            String account = type == 3 ? account(f.arg("emailAddr"), null, null) : account(null, f.arg("phoneCode"), f.arg("phoneNum"));
            u = st.userByAccount(account);
            String password = f.arg("password");
            if (password != null) {
                if (u == null) throw fail(NOT_FOUND, "This account is not registered");
                int failures = st.loginFailures.getOrDefault(u.uid, 0);
                if (failures >= CAPTCHA_AFTER) {
                    String key = f.arg("captchaKey");
                    if (key == null || f.arg("captchaCode") == null) throw fail(NEED_CAPTCHA, "Please enter the captcha");
                    String expected = st.captchas.remove(key);
                    if (expected == null || !expected.equals(f.arg("captchaCode"))) throw fail(WRONG_CAPTCHA, "The captcha is incorrect");
                }
                if (!password.equals(u.password)) {
                    st.loginFailures.put(u.uid, failures + 1);
                    throw fail(WRONG_PASSWORD, "The password is incorrect");
                }
            } else {
                checkCode(st, account, f.arg("verifyCode"));
                // A code login of an unknown phone or email registers it.
                if (u == null) u = type == 3 ? st.addUser(account, null, null, null, null) : st.addUser(null, f.arg("phoneCode"), f.arg("phoneNum"), null, null);
            }
            st.loginFailures.remove(u.uid);
        }
        JsonObject o = new JsonObject();
        o.add("userProfileDTO", profile(u, c.signIn(u)));
        o.add("tmpAuthorization", JsonNull.INSTANCE);
        o.addProperty("transMessage", "");
        o.addProperty("transCode", 0);
        return o;
    }

    /** The user as LoginData reads it. */
    static JsonObject profile(Store.User u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(u.uid));
        o.addProperty("showAccount", u.account());
        o.addProperty("nickname", u.nickname);
        o.addProperty("displayNickName", u.displayName());
        o.addProperty("headIcon", u.avatar);
        o.addProperty("sex", u.sex);
        o.addProperty("createAt", String.valueOf(u.createAt));
        o.addProperty("loginEmail", u.email);
        o.addProperty("loginPhone", u.phoneNum == null ? null : u.phoneCode + u.phoneNum);
        o.addProperty("phoneAreaCode", u.phoneCode);
        o.addProperty("facebookUid", u.facebookUid);
        o.addProperty("googleUid", u.googleUid);
        o.addProperty("guest", false);
        o.addProperty("authorization", token);
        return o;
    }

    private static String account(String email, String phoneCode, String phoneNum) {
        if (email != null && !email.isEmpty()) return email;
        if (phoneNum == null || phoneNum.isEmpty()) throw fail(NOT_FOUND, "Enter a phone number or email");
        return (phoneCode == null ? "" : phoneCode) + phoneNum;
    }

    private static void checkCode(Store st, String account, String code) {
        String expected = st.codes.get(account);
        if (expected == null || !expected.equals(code)) throw fail(WRONG_CODE, "The verification code is incorrect");
        st.codes.remove(account);
    }

    private static StubServer.ApiError fail(int code, String message) {
        return StubServer.ApiError.business(code, message);
    }

    /** The digits as seven-segment figures in a PNG, Base64 (no fonts needed). */
    static String drawDigits(String digits) throws Exception {
        int[] segs = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] rects = {{2, 0, 10, 2}, {12, 2, 2, 12}, {12, 16, 2, 12}, {2, 28, 10, 2}, {0, 16, 2, 12}, {0, 2, 2, 12}, {2, 14, 10, 2}};
        BufferedImage img = new BufferedImage(digits.length() * 20 + 4, 34, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xffffff);
        for (int d = 0; d < digits.length(); d++) {
            int mask = segs[digits.charAt(d) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) == 0) continue;
                int[] r = rects[s];
                for (int x = 0; x < r[2]; x++) for (int y = 0; y < r[3]; y++) img.setRGB(4 + d * 20 + r[0] + x, 2 + r[1] + y, 0x333333);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
