package publisher.server;

import static publisher.server.PublisherServer.reply;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in paths of the social share service (share with award on Facebook, Kakao, Twitter, and
 * the Facebook social center). Requests are signed: the sorted "key=value" pairs, without sign
 * and postId, then the host's key, in MD5. A share hands out a token; the reward for
 * it is given once per role and award.
 */
final class ShareRoutes {

    private static final Map<String, String> KEYS = new LinkedHashMap<>();
    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(; filename=\"[^\"]*\")?\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);

    static {
        KEYS.put("share.platform.example", "YOUR_SHARE_SECRET_KEY");
        KEYS.put("mfbapps.publisher.example", "YOUR_FB_SOCIAL_SECRET_KEY");
        KEYS.put("mfbapps.portal.example", "YOUR_SECRET_KEY");
        KEYS.put("social-apps.example", "YOUR_SECRET_KEY");
    }

    /** token to "channel|serverId|roleId|achievementId" */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "channel|serverId|roleId|achievementId" of the awards given */
    private final Map<String, String> awarded = new ConcurrentHashMap<>();

    ShareRoutes(PublisherServer server) {
        server.route("/common/time", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("timestamp", System.currentTimeMillis() / 1000);
            return reply(1, "ok", data);
        });
        for (String channel : new String[]{"share", "kakao", "twitter"}) {
            server.route("/ingame/get_" + channel + "_content", r -> content(channel, r));
            server.route("/ingame/get_" + channel + "_reward", r -> reward(channel, r));
        }
        server.route("/ingame/get_social_info", this::socialInfo);
    }

    private Object content(String channel, PublisherServer.Received r) throws Exception {
        Map<String, String> p = params(r);
        String error = check(r.host, p, "achievementId", "serverId", "roleId");
        if (error != null) {
            return reply(0, error, null);
        }
        String award = channel + "|" + p.get("serverId") + "|" + p.get("roleId") + "|" + p.get("achievementId");
        if (awarded.containsKey(award)) {
            return reply(0, "the award has already been given", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, award);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("TITLE", "Play with me");
        data.put("LINK", "https://" + r.host + "/game?from=" + channel);
        // an uploaded picture is served back as the thumb
        data.put("THUMB", "https://" + r.host + (r.body.contains("name=\"pic\"") ? "/upload/" + token + ".jpg" : "/thumb.png"));
        data.put("DESCRIPTION", "Join " + p.get("roleName") + " in the game");
        data.put("TOKEN", token);
        return reply(1, "ok", data);
    }

    private Object reward(String channel, PublisherServer.Received r) throws Exception {
        Map<String, String> p = params(r);
        String error = check(r.host, p, "achievementId", "serverId", "roleId", "token");
        if (error != null) {
            return reply(0, error, null);
        }
        String award = channel + "|" + p.get("serverId") + "|" + p.get("roleId") + "|" + p.get("achievementId");
        if (!award.equals(tokens.remove(p.get("token")))) {
            return reply(0, "unknown share token", null);
        }
        if (awarded.putIfAbsent(award, p.getOrDefault("postId", "")) != null) {
            return reply(0, "the award has already been given", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("achievementId", p.get("achievementId"));
        data.put("roleId", p.get("roleId"));
        return reply(1, "award " + p.get("achievementId") + " sent to " + p.get("roleName"), data);
    }

    private Object socialInfo(PublisherServer.Received r) throws Exception {
        Map<String, String> p = params(r);
        String error = check(r.host, p, "serverId", "roleId");
        if (error != null) {
            return reply(0, error, null);
        }
        String achievementId = "fb_share_1";
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("NOTICE_TITLE", "Facebook friends");
        data.put("NOTICE_MESSAGE", "Share the game and invite friends to get rewards");
        data.put("INVITE_TITLE", "Come and play");
        data.put("INVITE_MESSAGE", p.get("roleName") + " invites you to the game");
        data.put("FANS_PAGE", "https://" + r.host + "/fans");
        data.put("ACCEPT_TOTAL", 0);
        data.put("ID", achievementId);
        boolean given = awarded.containsKey("share|" + p.get("serverId") + "|" + p.get("roleId") + "|" + achievementId);
        data.put("FACEBOOK_SHARE_STATUS", given ? 0 : 1);
        return reply(1, "ok", data);
    }

    /** Form params, or the fields of a multipart upload. */
    private static Map<String, String> params(PublisherServer.Received r) {
        if (r.contentType == null || !r.contentType.startsWith("multipart/")) {
            return r.params;
        }
        Map<String, String> fields = new LinkedHashMap<>(r.params);
        Matcher m = PART.matcher(r.body);
        while (m.find()) {
            if (m.group(2) == null) {
                fields.put(m.group(1), m.group(3));
            }
        }
        return fields;
    }

    /** Checks the sign, the clock (within 5 minutes) and the required params. */
    private static String check(String host, Map<String, String> p, String... required) throws Exception {
        String key = KEYS.get(host);
        if (key == null) {
            return "unknown app host " + host;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("postId")) {
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        if (!PublisherServer.md5(sb.append(key).toString()).equals(p.get("sign"))) {
            return "sign error";
        }
        long timestamp;
        try {
            timestamp = Long.parseLong(p.get("timestamp"));
        } catch (NumberFormatException e) {
            return "timestamp is required";
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - timestamp) > 300) {
            return "timestamp out of range";
        }
        for (String name : required) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return name + " is required";
            }
        }
        return null;
    }
}
