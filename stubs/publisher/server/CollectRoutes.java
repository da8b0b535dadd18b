package publisher.server;

import static publisher.server.PublisherServer.reply;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in paths of the event collection service: counts what it is sent.
 */
final class CollectRoutes {

    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    CollectRoutes(PublisherServer server) {
        server.route("/ps.gif", r -> count("event", r.param("la") + "|" + r.param("id"), r.param("id")));
        server.route("/game_message/open_times", r -> count("SEND_ID", r.param("SEND_ID"), r.param("SEND_ID")));
    }

    private Object count(String name, String key, String id) {
        if (id.isEmpty()) {
            return reply(0, name + " is required", null);
        }
        int count = counts.merge(name + ":" + key, 1, Integer::sum);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(name, id);
        data.put("count", count);
        return reply(1, "ok", data);
    }
}
