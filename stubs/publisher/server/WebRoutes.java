/*
 * Registers fixed HTML pages and one JSON reply on the server's routes. The sign-in page only
 * checks that loginName, timeStamp and token or sign are non-empty, without verifying them, and
 * then redirects to forward through a meta refresh. For any non-empty loginAccount, the
 * enter-server reply offers the same single popup, whose ad window runs from a day before to 30
 * days after the current time.
 */
package publisher.server;

import static publisher.server.PublisherServer.reply;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in web pages the SDK opens (passport sign-in, account center, FAQ, chat, links, popups),
 * each a small HTML page, and the popup configuration of the enter-server call.
 */
final class WebRoutes {

    /** The event the stand-in's popup is configured for. */
    static final String POPUP_EVENT = "add_server";
    static final String POPUP_ID = "101";
    static final int POPUP_HIDE_DAYS = 3;

    private static final String CLOSE = "<button onclick=\"sdkCtrl.callNative('closeWebview','')\">Close</button>";

    WebRoutes(PublisherServer server) {
        server.route("/login/dirLogin", this::passport);
        server.route("/center/mobile", r -> page("Account center",
                "<p>" + esc(r.param("userName")) + " on server " + esc(r.param("serverId")) + "</p>" + CLOSE));
        server.route("/SupportOrder/create", r -> page("FAQ",
                "<p>Questions of " + esc(r.param("loginAccount")) + "</p>" + CLOSE));
        server.route("/v2/", r -> page("Chat", "<p>Chat with " + esc(r.param("loginAccount")) + "</p>"));
        server.route("/news", r -> page("News", "<p>News for " + esc(r.param("userName")) + "</p>" + CLOSE));
        server.route("/popup", r -> page("Popup", POPUP_PAGE));
        server.route("/sdkInit/enterServer", this::enterServer);
    }

    /** Signs the user in (token or sign with its time stamp) and goes on to forward. */
    private Object passport(PublisherServer.Received r) {
        boolean signed = !r.param("timeStamp").isEmpty()
                && !(r.param("token") + r.param("sign")).isEmpty();
        if (r.param("loginName").isEmpty() || !signed) {
            return page("Sign-in failed", "<p>loginName, timeStamp and token are required</p>");
        }
        String forward = r.param("forward");
        String head = forward.isEmpty() ? "" : "<meta http-equiv=\"refresh\" content=\"0;url=" + esc(forward) + "\">";
        return "<html><head>" + head + "</head><body><p>Signed in as " + esc(r.param("loginName")) + "</p></body></html>";
    }

    private Object enterServer(PublisherServer.Received r) {
        if (r.param("loginAccount").isEmpty()) {
            return reply(0, "loginAccount is required", null);
        }
        long now = System.currentTimeMillis();
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("popupId", POPUP_ID);
        ad.put("eventName", POPUP_EVENT);
        ad.put("adStartTime", now - 86400000L);
        ad.put("adEndTime", now + 30 * 86400000L);
        Map<String, Object> popup = new LinkedHashMap<>();
        popup.put("popupLink", "https://events.platform.example/popup");
        popup.put("maxTimesInDay", 3);
        popup.put("showInterval", 0);
        popup.put("autoDismiss", 0);
        popup.put("adList", Arrays.asList(ad));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sdkPopup", popup);
        return reply(1, "ok", data);
    }

    /** Asks for its ads, tells the SDK it is shown; "hide" keeps it away for some days. */
    private static final String POPUP_PAGE = "<div id=\"ads\"></div>"
            + "<label><input type=\"checkbox\" id=\"hide\">Hide for " + POPUP_HIDE_DAYS + " days</label>" + CLOSE
            + "<script>var cfg={adList:[]};"
            + "function call(m,p){sdkCtrl.callNative(m,p?JSON.stringify(p):'');}"
            + "function showAds(json){cfg=JSON.parse(json||'{\"adList\":[]}');"
            + "document.getElementById('ads').innerText=cfg.adList.map(function(a){return a.popupId;}).join(', ');"
            + "call('onPopupWindowFinished');}"
            + "document.getElementById('hide').onchange=function(e){call('hideWindowWithinDays',{checked:e.target.checked?1:0,"
            + "days:" + POPUP_HIDE_DAYS + ",popupIds:cfg.adList.map(function(a){return a.popupId;}).join('|'),"
            + "popupEvent:cfg.adList.length?cfg.adList[0].eventName:''});};"
            + "call('initPopupInfo',{callback:'showAds'});</script>";

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
