/*
 * Records, for one OkHttp call, how many milliseconds after its start time each lifecycle event
 * fired, then turns those points into phase durations and reports them when the call ends or
 * fails. Each event override calls the superclass and then recordEvent with its own event name,
 * and recordEvent stores the elapsed time in a map keyed by that name. On callEnd or callFailed,
 * reportTimings computes DNS, TCP, TLS, request, response and total durations from whichever pairs
 * of events were seen and adds the URL. It then passes the map to reportConnectInfo. FACTORY
 * builds a new listener per call, so each call keeps its own map.
 */
package app.net.listener;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/*
    记录一次请求各个阶段相对请求开始的耗时, 请求结束或失败时汇总上报.
 */
public class CallTimingListener extends EventListener {
    public static final String TAG = CallTimingListener.class.getSimpleName();

    private final long callId;
    /**
     * Wall-clock milliseconds taken when the factory created this listener; every stored time is
     * an offset from it.
     */
    private final long callStartTime;
    /**
     * Event name to elapsed milliseconds; an event that fires again overwrites its earlier value,
     * so only its last occurrence counts.
     */
    private Map<String, Long> timings;
    /**
     * May be null, in which case the report carries no URL entry.
     */
    private HttpUrl url;

    public CallTimingListener(long callId, HttpUrl url, long startTimeMillis) {
        this.callId = callId;
        this.callStartTime = startTimeMillis;
        timings = new HashMap<>();
        this.url = url;
    }

    /**
     * Uses System.currentTimeMillis, so offsets follow the wall clock. Example: start time 1000
     * and an event at 1250 store 250 under that event's name.
     */
    private void recordEvent(String callEventName) {
        long elapsedTimeMillis = System.currentTimeMillis() - callStartTime;
        timings.put(callEventName, elapsedTimeMillis);
        // The report runs inside the callEnd or callFailed event itself, after that event's own
        // time has been stored, so the total can use it.
        if (callEventName.equalsIgnoreCase(CallEventNames.CALL_END) || callEventName.equalsIgnoreCase(CallEventNames.CALL_FAILED)) {
            reportTimings();
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        recordEvent(CallEventNames.CALL_END);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        recordEvent(CallEventNames.CALL_FAILED);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        recordEvent(CallEventNames.CALL_START);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        recordEvent(CallEventNames.CONNECT_END);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        recordEvent(CallEventNames.CONNECT_FAILED);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        recordEvent(CallEventNames.CONNECT_START);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        recordEvent(CallEventNames.CONNECTION_ACQUIRED);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEvent(CallEventNames.CONNECTION_RELEASED);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        recordEvent(CallEventNames.DNS_END);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        recordEvent(CallEventNames.DNS_START);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        recordEvent(CallEventNames.REQUEST_BODY_END);
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEvent(CallEventNames.REQUEST_BODY_START);
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        recordEvent(CallEventNames.REQUEST_HEADERS_END);
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        recordEvent(CallEventNames.REQUEST_HEADERS_START);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEvent(CallEventNames.RESPONSE_BODY_END);
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEvent(CallEventNames.RESPONSE_BODY_START);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recordEvent(CallEventNames.RESPONSE_HEADERS_END);
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        recordEvent(CallEventNames.RESPONSE_HEADERS_START);
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        recordEvent(CallEventNames.SECURE_CONNECT_END);
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        recordEvent(CallEventNames.SECURE_CONNECT_START);
    }

    /**
     * Each phase is written only when both of its endpoint events were recorded; a call that never
     * fired dnsStart, for example, reports no DNSLookup entry.
     */
    private void reportTimings() {
        // 根据记录的各事件时间点计算各阶段耗时
        Map<String, Object> timing = new HashMap<>();
        if (timings.get(CallEventNames.DNS_END) != null && timings.get(CallEventNames.DNS_START) != null) {
            timing.put(CallEventNames.DNS_LOOKUP, timings.get(CallEventNames.DNS_END) - timings.get(CallEventNames.DNS_START));
        }
        // TCP connect runs from connectStart to secureConnectStart, so only connections that begin
        // a TLS handshake get it. Example: connectStart 40 and secureConnectStart 95 give 55.
        if (timings.get(CallEventNames.SECURE_CONNECT_START) != null && timings.get(CallEventNames.CONNECT_START) != null) {
            timing.put(CallEventNames.TCP_CONNECT, timings.get(CallEventNames.SECURE_CONNECT_START) - timings.get(CallEventNames.CONNECT_START));
        }
        // Example: secureConnectStart 95 and secureConnectEnd 180 give a TLS handshake of 85.
        if (timings.get(CallEventNames.SECURE_CONNECT_END) != null && timings.get(CallEventNames.SECURE_CONNECT_START) != null) {
            timing.put(CallEventNames.TLS_HANDSHAKE, timings.get(CallEventNames.SECURE_CONNECT_END) - timings.get(CallEventNames.SECURE_CONNECT_START));
        }
        // The request phase spans requestHeadersStart to requestBodyEnd, so a request that sends
        // no body reports no request entry.
        if (timings.get(CallEventNames.REQUEST_BODY_END) != null && timings.get(CallEventNames.REQUEST_HEADERS_START) != null) {
            timing.put(CallEventNames.REQUEST, timings.get(CallEventNames.REQUEST_BODY_END) - timings.get(CallEventNames.REQUEST_HEADERS_START));
        }
        // The response phase likewise needs both responseHeadersStart and responseBodyEnd.
        if (timings.get(CallEventNames.RESPONSE_BODY_END) != null && timings.get(CallEventNames.RESPONSE_HEADERS_START) != null) {
            timing.put(CallEventNames.RESPONSE, timings.get(CallEventNames.RESPONSE_BODY_END) - timings.get(CallEventNames.RESPONSE_HEADERS_START));
        }
        // 总时间
        if(timings.get(CallEventNames.CALL_START) != null) {
            // callEnd is checked first; when it is present, isCallFailed is left out. Example:
            // callStart 2 and callFailed 310, with no callEnd, give a total of 308 plus
            // isCallFailed true.
            if (timings.get(CallEventNames.CALL_END) != null) {
                timing.put(CallEventNames.TOTAL, timings.get(CallEventNames.CALL_END) - timings.get(CallEventNames.CALL_START));
            } else if (timings.get(CallEventNames.CALL_FAILED) != null) {
                timing.put(CallEventNames.TOTAL, timings.get(CallEventNames.CALL_FAILED) - timings.get(CallEventNames.CALL_START));
                timing.put(CallEventNames.IS_CALL_FAILED, Boolean.TRUE);
            }
        }
        if(url != null){
            timing.put(CallEventNames.URL, url.toString());
        }
        // When neither callEnd nor callFailed is stored, no total is added, but the map is still
        // sent.
        reportConnectInfo(timing);
    }

    /**
     * Passes the map as it is to the monitor singleton; its values are Long milliseconds,
     * Boolean.TRUE for isCallFailed, and the URL as a String.
     */
    public void reportConnectInfo(Map<String, Object> connectInfo) {
        RiverDataMonitor.getInstance().trackNetWorkLoadTime(connectInfo);
    }

    /**
     * Shared factory: the atomic counter starts at 1 and gives each created listener a distinct id
     * even under concurrent calls, and the start time is taken at creation.
     */
    public static final Factory FACTORY = new Factory() {
        final AtomicLong counter = new AtomicLong(1);
        @Override
        public EventListener create(Call call) {
            long callId = counter.getAndIncrement();
            return new CallTimingListener(callId, call.request().url(), System.currentTimeMillis());
        }
    };

    /**
     * The first group names raw events, which are used as keys of the timings map; URL,
     * IS_CALL_FAILED and the last six names are the keys of the reported map.
     */
    public static final class CallEventNames {
        public static final String URL = "url";
        public static final String IS_CALL_FAILED = "isCallFailed";
        public static final String CALL_START = "callStart";
        public static final String DNS_START = "dnsStart";
        public static final String DNS_END = "dnsEnd";
        public static final String CONNECT_START = "connectStart";
        public static final String SECURE_CONNECT_START = "secureConnectStart";
        public static final String SECURE_CONNECT_END = "secureConnectEnd";
        public static final String CONNECT_END = "connectEnd";
        public static final String CONNECT_FAILED = "connectFailed";
        public static final String CONNECTION_ACQUIRED = "connectionAcquired";
        public static final String CONNECTION_RELEASED = "connectionReleased";
        public static final String REQUEST_HEADERS_START = "requestHeadersStart";
        public static final String REQUEST_HEADERS_END = "requestHeadersEnd";
        public static final String REQUEST_BODY_START = "requestBodyStart";
        public static final String REQUEST_BODY_END = "requestBodyEnd";
        public static final String RESPONSE_HEADERS_START = "responseHeadersStart";
        public static final String RESPONSE_HEADERS_END = "responseHeadersEnd";
        public static final String RESPONSE_BODY_START = "responseBodyStart";
        public static final String RESPONSE_BODY_END = "responseBodyEnd";
        public static final String CALL_END = "callEnd";
        public static final String CALL_FAILED = "callFailed";

        public static final String DNS_LOOKUP = "DNSLookup";
        public static final String TCP_CONNECT = "TCPConnect";
        public static final String TLS_HANDSHAKE = "TLSHandshake";
        public static final String REQUEST ="request";
        public static final String RESPONSE = "response";
        public static final String TOTAL = "total";

    }
}
