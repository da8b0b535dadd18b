package publisher.server;

import static publisher.server.PublisherServer.md5;
import static publisher.server.PublisherServer.reply;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrato.riversdk.core.config.SDKConfig;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in paths of the float view's function list (with red points and the share reward), the
 * push token report, the review config, the startup notice and the version check.
 */
public final class FloatPushRoutes {

    static final String BASE = "https://events.platform.example/";
    /** The app version the version check offers; below MIN_VERSION the update is forced. */
    public static volatile int latestVersion;
    public static volatile int minVersion;
    /** Told at startup when not empty, e.g. a maintenance notice. */
    public static volatile String startupNotice;
    static final String REVIEW_VERSION = "2";

    /** "user|configId" of the red points the user has seen. */
    private final Set<String> seen = ConcurrentHashMap.newKeySet();
    /** "user|serverId|roleId" of the share rewards given. */
    private final Set<String> rewarded = ConcurrentHashMap.newKeySet();
    /** loginAccount to its push token. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    FloatPushRoutes(PublisherServer server) {
        latestVersion = 8;
        minVersion = 0;
        startupNotice = "";
        server.route("/sdk_api/execute", this::execute);
        server.route("/floatview/icon.png", r -> icon());
        server.route("/game_message/collect_token", this::collectToken);
        server.route("/sdkInit/reviewConfig", this::reviewConfig);
        server.route("/sdkInit/startup", r -> reply(1, "ok", Map.of("errorNotice", startupNotice)));
        server.route("/startup_login_cv", this::checkVersion);
    }

    private Object execute(PublisherServer.Received r) {
        JsonObject params = JsonParser.parseString(r.param("params").isEmpty() ? "{}" : r.param("params")).getAsJsonObject();
        String user = params.has("user") ? params.get("user").getAsString() : "";
        if (r.param("game_id").isEmpty() || user.isEmpty()) {
            return reply(0, "game_id and user are required", null);
        }
        switch (r.param("action")) {
            case "get_sdk_param":
                return reply(1, "ok", functions(user));
            case "clear_red_point":
                String configId = params.has("config_id") ? params.get("config_id").getAsString() : "";
                if (configId.isEmpty()) {
                    return reply(0, "config_id is required", null);
                }
                seen.add(user + "|" + configId);
                return reply(1, "ok", null);
            case "fb_share":
                String role = user + "|" + params.get("sid").getAsString() + "|" + params.get("role_id").getAsString();
                if (!rewarded.add(role)) {
                    return reply(0, "the reward has already been given", null);
                }
                return reply(1, "reward sent to " + params.get("role_name").getAsString(), Map.of("reward", "100 gems"));
            default:
                return reply(0, "unknown action " + r.param("action"), null);
        }
    }

    private Map<String, Object> functions(String user) {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(function(user, "11", "News", "news", "webview", BASE + "news", true));
        list.add(function(user, "12", "Account", "user_center", "webview", BASE + "center/mobile", false));
        list.add(function(user, "13", "Share", "fb_share", "", BASE + "game", false));
        list.add(function(user, "14", "Friends", "fb_social", "", "", false));
        list.add(function(user, "15", "Forum", "forum", "browser", "https://www.platform.example/forum", true));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sdk_state", "1");
        data.put("sdk_url", BASE + "news");
        data.put("sdk_icon", BASE + "floatview/icon.png?name=logo");
        data.put("function_lists", list);
        return data;
    }

    private Map<String, String> function(String user, String id, String name, String type, String open, String link,
                                         boolean redPoint) {
        Map<String, String> f = new LinkedHashMap<>();
        f.put("FUNCTION_CONFIG_ID", id);
        f.put("FUNCTION_NAME", name);
        f.put("FUNCTION_TYPE", type);
        f.put("FUNCTION_OPEN", open);
        f.put("FUNCTION_ICON", BASE + "floatview/icon.png?name=" + type);
        f.put("FORWARD_LINK", link);
        f.put("HAS_RED_POINT", redPoint && !seen.contains(user + "|" + id) ? "1" : "0");
        return f;
    }

    /** A small one-colour PNG. */
    private Object icon() throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, Color.ORANGE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Object collectToken(PublisherServer.Received r) {
        if (r.param("loginAccount").isEmpty() || r.param("firebaseToken").isEmpty()) {
            return reply(0, "loginAccount and firebaseToken are required", null);
        }
        tokens.put(r.param("loginAccount"), r.param("firebaseToken"));
        return reply(1, "ok", Map.of("loginAccount", r.param("loginAccount"), "pushSetting", r.param("isPushSettingOpened")));
    }

    /** Events that ask for a review; the events are left out when the app already has this version. */
    private Object reviewConfig(PublisherServer.Received r) {
        if (r.param("gameId").isEmpty()) {
            return reply(0, "gameId is required", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", REVIEW_VERSION);
        if (!REVIEW_VERSION.equals(r.param("version"))) {
            data.put("events", Arrays.asList(
                    Map.of("eventKey", "level_up", "eventValue", "10", "url", BASE + "review"),
                    Map.of("eventKey", "first_purchase", "eventValue", "", "url", BASE + "review")));
        }
        return reply(1, "ok", data);
    }

    private Object checkVersion(PublisherServer.Received r) throws Exception {
        String sign = md5(r.param("gameId") + r.param("gameCode") + r.param("timeStamp") + SDKConfig.SECRETKEY);
        if (!sign.equals(r.param("sign"))) {
            return reply(0, "sign error", null);
        }
        int version;
        try {
            version = Integer.parseInt(r.param("packageVersion"));
        } catch (NumberFormatException e) {
            return reply(0, "packageVersion is required", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("update", version < latestVersion ? 1 : 0);
        data.put("force", version < minVersion ? 1 : 0);
        data.put("url", "https://store.platform.example/app?id=" + r.param("packageName"));
        return reply(1, "ok", data);
    }
}
