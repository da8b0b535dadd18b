package publisher.server;

import static publisher.server.PublisherServer.md5;
import static publisher.server.PublisherServer.reply;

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
