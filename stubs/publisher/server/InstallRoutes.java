package publisher.server;

import static publisher.server.PublisherServer.reply;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.core.config.SDKConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in path of the install-info (activation) report: checks the sign the SDK makes over
 * gameId + gameCode + timeStamp + the game's secret key and counts reports per device.
 */
final class InstallRoutes {

    private final Map<String, Integer> reports = new ConcurrentHashMap<>();

    InstallRoutes(PublisherServer server) {
        server.route("/installInfo", this::installInfo);
    }

    private Object installInfo(PublisherServer.Received r) {
        String sign = Encryptor.generateSign(r.param("gameId") + r.param("gameCode") + r.param("timeStamp")
                + SDKConfig.SECRETKEY);
        if (r.param("timeStamp").isEmpty() || !sign.equals(r.param("sign"))) {
            return reply(0, "sign error", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("gameId", r.param("gameId"));
        data.put("reports", reports.merge(r.param("gameId") + "/" + r.param("androidid"), 1, Integer::sum));
        return reply(1, "ok", data);
    }
}
