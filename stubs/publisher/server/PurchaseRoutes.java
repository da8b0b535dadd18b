package publisher.server;

import static publisher.server.PublisherServer.md5;
import static publisher.server.PublisherServer.reply;

import com.lanrato.riversdk.core.config.SDKConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in paths of the payment server (pay.example) and the account bind check: third-party
 * payment status, SDK order ids (it makes them and keeps the orders), Google Play delivery (it
 * checks the store's signature of the purchase against its order and records each delivery once),
 * and the role's server report. Every request's sign is checked with the game's secret key.
 */
public final class PurchaseRoutes {

    private static final String GAME_ID = SDKConfig.PRODUCTID;
    private static final String SECRET = SDKConfig.SECRETKEY;
    /** Web (third-party) payment is offered to roles from this level on. */
    private static final int THIRD_PAYMENT_LEVEL = 10;
    private static final Map<PublisherServer, PurchaseRoutes> BY_SERVER = new WeakHashMap<>();

    private final AtomicLong nextOrder = new AtomicLong(1);
    /** Orders made: SDK order id to the submitted fields. */
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** Deliveries: the store's order id to the SDK order id it was delivered for. */
    private final Map<String, String> deliveries = new ConcurrentHashMap<>();
    private volatile boolean deliverDown;

    PurchaseRoutes(PublisherServer server) {
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, this);
        }
        server.route("/isMobileOpen2", this::thirdPaymentStatus);
        server.route("/google_play/submit", this::submit);
        server.route("/google_play/callback", this::deliver);
        server.route("/report_server", this::reportServer);
        server.route("/check_bind", this::checkBind);
    }

    /** The payment routes of the server. */
    public static PurchaseRoutes of(PublisherServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** While down, deliveries answer HTTP 500 (the delivery service can't be reached). */
    public void setDeliverDown(boolean down) {
        deliverDown = down;
    }

    /** The store order ids delivered, with the SDK order id of each. */
    public Map<String, String> deliveries() {
        return new LinkedHashMap<>(deliveries);
    }

    private static boolean signed(PublisherServer.Received r, String text) throws Exception {
        return GAME_ID.equals(r.param("gameId")) && md5(SECRET + text).equals(r.param("sign"));
    }

    private Object thirdPaymentStatus(PublisherServer.Received r) throws Exception {
        if (!signed(r, GAME_ID + r.param("serverId") + r.param("roleLevel") + r.param("devicePlate")
                + r.param("netType") + r.param("productId") + r.param("timeStamp"))) {
            return reply(0, "sign error", null);
        }
        int level = r.param("roleLevel").matches("\\d+") ? Integer.parseInt(r.param("roleLevel")) : 0;
        return level >= THIRD_PAYMENT_LEVEL ? reply(1, "open", new LinkedHashMap<>()) : reply(0, "closed", null);
    }

    private Object submit(PublisherServer.Received r) throws Exception {
        if (!signed(r, GAME_ID + r.param("serverId") + r.param("loginAccount") + r.param("productId")
                + r.param("cpOrderId") + r.param("localMoney") + r.param("localCurrency") + r.param("timeStamp"))) {
            return reply(0, "sign error", null);
        }
        for (String key : new String[]{"productId", "serverId", "userId", "localMoney", "localCurrency"}) {
            if (r.param(key).isEmpty()) {
                return reply(0, key + " is required", null);
            }
        }
        String orderId = "GM" + GAME_ID + String.format("%08d", nextOrder.getAndIncrement());
        orders.put(orderId, new LinkedHashMap<>(r.params));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", orderId);
        return reply(1, "ok", data);
    }

    private Object deliver(PublisherServer.Received r) throws Exception {
        if (deliverDown) {
            throw new IllegalStateException("delivery service unavailable");
        }
        String orderId = r.param("orderId");
        String purchaseData = r.param("purchaseData");
        if (!signed(r, purchaseData + r.param("dataSignature") + orderId + r.param("timeStamp"))) {
            return reply(0, "sign error", null);
        }
        // the stand-in store signs a purchase with the hex hash of its JSON
        if (!Integer.toHexString(purchaseData.hashCode()).equals(r.param("dataSignature"))) {
            return reply(0, "the store's signature does not match the purchase", null);
        }
        JSONObject purchase = new JSONObject(purchaseData);
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            return reply(0, "no order " + orderId, null);
        }
        String productId = purchase.optString("productId");
        if (!productId.equals(order.get("productId")) || !productId.equals(r.param("productId"))) {
            return reply(0, "the purchase is not of the order's product", null);
        }
        String storeOrderId = purchase.optString("orderId");
        String deliveredFor = deliveries.putIfAbsent(storeOrderId, orderId);
        if (deliveredFor != null && !deliveredFor.equals(orderId)) {
            return reply(0, "the purchase was delivered for order " + deliveredFor, null);
        }
        boolean first = true;
        for (Map.Entry<String, String> delivery : deliveries.entrySet()) {
            Map<String, String> other = orders.get(delivery.getValue());
            if (!delivery.getKey().equals(storeOrderId) && other.get("userId").equals(order.get("userId"))) {
                first = false;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", orderId);
        data.put("productId", productId);
        data.put("firstPurchase", first ? 1 : 0);
        return reply(1, deliveredFor == null ? "delivered" : "already delivered", data);
    }

    private Object reportServer(PublisherServer.Received r) throws Exception {
        if (!signed(r, GAME_ID + r.param("serverId") + r.param("roleId") + r.param("timeStamp"))) {
            return reply(0, "sign error", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("serverId", r.param("serverId"));
        data.put("roleId", r.param("roleId"));
        return reply(1, "ok", data);
    }

    /** The stand-in keeps no account bindings: every account is answered unbound. */
    private Object checkBind(PublisherServer.Received r) throws Exception {
        if (!md5(r.param("loginName") + r.param("gameCode") + r.param("timeStamp") + SECRET).equals(r.param("sign"))) {
            return reply(0, "sign error", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("IS_BINDING", 0);
        data.put("BINDING_USER", "");
        return reply(1, "ok", data);
    }
}
