package publisher.server;

import static publisher.server.PublisherServer.md5;
import static publisher.server.PublisherServer.reply;

import com.lanrato.riversdk.core.config.SDKConfig;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in paths of the passport service (accounts, roles), on every passport host.
 */
final class PassportRoutes {

    /** Roles reported per account: "serverId/roleId" to the role's fields. */
    private final Map<String, Map<String, Map<String, String>>> roles = new ConcurrentHashMap<>();

    PassportRoutes(PublisherServer server) {
        server.route("/addServer", this::addServer);
        server.route("/startup_login_ci", this::privacyState);
    }

    /**
     * Whether the login screen asks for the privacy agreement: token_z is Base64 of 1 or 0, and
     * no region this stand-in serves asks for it. Signed over gameId + gameCode + timeStamp + key.
     */
    private Object privacyState(PublisherServer.Received r) throws Exception {
        String sign = md5(r.param("gameId") + r.param("gameCode") + r.param("timeStamp") + SDKConfig.SECRETKEY);
        if (!sign.equals(r.param("sign"))) {
            return reply(0, "sign error", null);
        }
        return reply(1, "ok", Map.of("token_z", Base64.getEncoder().encodeToString("0".getBytes(StandardCharsets.UTF_8))));
    }

    /** Role report, signed over loginName + gameCode + timeStamp. */
    private Object addServer(PublisherServer.Received r) throws Exception {
        String account = r.param("loginName");
        String sign = md5(account + r.param("gameCode") + r.param("timeStamp"));
        if (!sign.equals(r.param("sign"))) {
            return reply(0, "sign error", null);
        }
        if (r.param("gameServerId").isEmpty() || r.param("roleId").isEmpty()) {
            return reply(0, "gameServerId and roleId are required", null);
        }
        Map<String, Map<String, String>> accountRoles = roles.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
        Map<String, String> role = new LinkedHashMap<>();
        for (String key : new String[]{"gameServerId", "roleId", "roleName", "roleLevel", "vipLevel"}) {
            role.put(key, r.param(key));
        }
        boolean isNew = accountRoles.put(r.param("gameServerId") + "/" + r.param("roleId"), role) == null;
        Map<String, Object> data = new LinkedHashMap<>(role);
        data.put("loginName", account);
        data.put("isNewRole", isNew ? 1 : 0);
        data.put("roleCount", accountRoles.size());
        return reply(1, "ok", data);
    }
}
