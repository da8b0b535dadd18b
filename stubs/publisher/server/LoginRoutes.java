package publisher.server;

import static publisher.server.PublisherServer.md5;
import static publisher.server.PublisherServer.reply;

import com.facebook.GraphRequest;
import com.lanrato.riversdk.core.config.SDKConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in paths of the login service: register, account login, guest (direct) login and
 * Facebook login. It keeps the accounts it registers and the guest and Facebook accounts it makes,
 * checks passwords and each request's sign (MD5 over the fields and the game's secret key), and
 * answers a login with a new login token and a game token signed for the game's server.
 */
public final class LoginRoutes {
    static final String HOST = "login-api.example";

    /** Each game's secret key, as the game is configured with it. */
    private static final Map<String, String> SECRETS = Map.of(SDKConfig.GAMECODE, SDKConfig.SECRETKEY);

    private static final class Account {
        final String id;
        final String name;
        final String password;
        final int userType;

        Account(String id, String name, String password, int userType) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.userType = userType;
        }
    }

    private final AtomicLong nextId = new AtomicLong(10000001);
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> guests = new ConcurrentHashMap<>();
    private final Map<String, Account> facebookUsers = new ConcurrentHashMap<>();
    /** Accounts told at login of a ban coming: login name to the day it starts. */
    private final Map<String, String> bans = new ConcurrentHashMap<>();

    LoginRoutes(PublisherServer server) {
        server.route(HOST, "/register", this::register);
        server.route(HOST, "/login", this::login);
        server.route(HOST, "/direct_login", this::directLogin);
        server.route(HOST, "/facebook", this::facebook);
    }

    private Object register(PublisherServer.Received r) throws Exception {
        String name = r.param("loginName");
        String password = r.param("loginPwd");
        if (!signed(r, name + password + gameAndTime(r))) {
            return reply(0, "sign error", null);
        }
        if (!name.matches("[A-Za-z0-9_]{4,20}")) {
            return reply(0, "the account must be 4 to 20 letters, digits or _", null);
        }
        if (password.length() < 6 || password.length() > 20) {
            return reply(0, "the password must be 6 to 20 characters", null);
        }
        Account account = new Account(String.valueOf(nextId.getAndIncrement()), name, password, 0);
        if (accounts.putIfAbsent(name.toLowerCase(), account) != null) {
            return reply(0, "the account already exists", null);
        }
        return reply(1, "register success", session(r, account));
    }

    private Object login(PublisherServer.Received r) throws Exception {
        String name = r.param("loginName");
        String password = r.param("loginPwd");
        if (!signed(r, name + password + gameAndTime(r))) {
            return reply(0, "sign error", null);
        }
        Account account = accounts.get(name.toLowerCase());
        if (account == null || !account.password.equals(password)) {
            return reply(0, "wrong account or password", null);
        }
        return reply(1, "login success", session(r, account));
    }

    /** A guest account per device (gpid), made on its first login. */
    private Object directLogin(PublisherServer.Received r) throws Exception {
        String gpid = r.param("gpid");
        if (!signed(r, gpid + gameAndTime(r))) {
            return reply(0, "sign error", null);
        }
        String device = gpid.isEmpty() ? r.param("loginId") : gpid;
        if (device.isEmpty()) {
            return reply(0, "no device id", null);
        }
        Account account = guests.computeIfAbsent(device, k -> {
            String id = String.valueOf(nextId.getAndIncrement());
            return new Account(id, "MVFN" + id, null, 1);
        });
        return reply(1, "login success", session(r, account));
    }

    /** Tokens of the Facebook stand-in belong to its test user; any other token is refused. */
    private Object facebook(PublisherServer.Received r) throws Exception {
        String token = r.param("accessToken");
        if (!signed(r, r.param("appId") + token + r.param("businessToken") + r.param("timeStamp"))) {
            return reply(0, "sign error", null);
        }
        // Any token with this prefix passes, and every such token maps to the one test user.
        // Facebook's Graph API instead checks each token and answers error 190 when it is invalid
        // or expired.
        if (!token.startsWith("stand-in-token-")) {
            return reply(0, "invalid facebook token", Map.of("ERROR_CODE", "190"));
        }
        Account account = facebookUsers.computeIfAbsent(GraphRequest.TEST_USER_ID, k -> {
            String id = String.valueOf(nextId.getAndIncrement());
            return new Account(id, "FB" + k, null, 2);
        });
        return reply(1, "login success", session(r, account));
    }

    /** An account registered before, as a test sets it. */
    public void account(String loginName, String password) {
        accounts.put(loginName.toLowerCase(), new Account(String.valueOf(nextId.getAndIncrement()), loginName, password, 0));
    }

    /** The account's logins from now on warn of a ban from day (yyyy-MM-dd). */
    public void banFrom(String loginName, String day) {
        bans.put(loginName, day);
    }

    /** sign = MD5(text + the game's secret key). */
    private static boolean signed(PublisherServer.Received r, String text) throws Exception {
        String secret = SECRETS.get(r.param("gameCode"));
        return secret != null && md5(text + secret).equals(r.param("sign"));
    }

    private static String gameAndTime(PublisherServer.Received r) {
        return r.param("gameCode") + r.param("timeStamp");
    }

    private Map<String, Object> session(PublisherServer.Received r, Account account) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ID", account.id);
        data.put("LOGIN_ACCOUNT", account.name);
        data.put("GAME_TOKEN", md5(account.id + r.param("gameCode") + timestamp + SECRETS.get(r.param("gameCode"))));
        data.put("LOGIN_TOKEN", UUID.randomUUID().toString());
        data.put("TIMESTAMP", timestamp);
        data.put("USER_TYPE", account.userType);
        data.put("IS_BINDING", 0);
        data.put("BINDING_USER", "");
        String banDay = bans.get(account.name);
        data.put("ACCOUNT_BAN", banDay == null ? "0" : "1");
        data.put("BAN_START_DATE", banDay == null ? "" : banDay);
        data.put("REMARK", "");
        return data;
    }
}
