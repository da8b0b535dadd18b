package publisher.server;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in paths of the log upload service: hands out upload ids and tokens, takes a file's parts
 * in order (raw bytes as the body) and joins them once the last one is in, keeping the file.
 */
public final class LogUploadRoutes {

    /** Answer code of uploadPart when the token is not the upload's current one. */
    static final int TOKEN_EXPIRED = -2;

    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Set<Integer> cutOff = ConcurrentHashMap.newKeySet();
    private final Set<Integer> emptyAnswer = ConcurrentHashMap.newKeySet();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile String config = "{\"partSize\":256}";

    private static final class Upload {
        volatile String token = UUID.randomUUID().toString();
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
        byte[] file;
    }

    LogUploadRoutes(PublisherServer server) {
        server.route("/sdkInit/createUpload", this::createUpload);
        server.route("/sdkLog/resumeUpload", this::resumeUpload);
        server.route("/sdkLog/uploadPart", this::uploadPart);
    }

    /** The upload config (JSON) that createUpload hands out. */
    public void setConfig(String json) {
        config = json;
    }

    /** The next upload of this part number is cut off (HTTP 500) before it is kept. */
    public void cutOffPart(int partNumber) {
        cutOff.add(partNumber);
    }

    /** The next upload of this part number is answered with an empty body before it is kept. */
    public void answerEmpty(int partNumber) {
        emptyAnswer.add(partNumber);
    }

    /** The joined file of an upload whose last part came in, or null. */
    public byte[] file(String uploadId) {
        Upload upload = uploads.get(uploadId);
        return upload == null ? null : upload.file;
    }

    private static Map<String, Object> answer(int code, String msg, Map<String, Object> data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("result", code == 1 ? 1 : 0);
        map.put("msg", msg);
        map.put("data", data == null ? new LinkedHashMap<>() : data);
        return map;
    }

    /** An empty uploadId opens an upload; a known one gets a fresh token. */
    private Object createUpload(PublisherServer.Received r) {
        if (r.param("gameCode").isEmpty() || r.param("deviceId").isEmpty()) {
            return answer(0, "gameCode and deviceId are required", null);
        }
        String uploadId = r.param("uploadId");
        Upload upload;
        if (uploadId.isEmpty()) {
            uploadId = "log-" + ids.incrementAndGet();
            upload = new Upload();
            uploads.put(uploadId, upload);
        } else {
            upload = uploads.get(uploadId);
            if (upload == null) {
                return answer(0, "no such upload", null);
            }
            upload.token = UUID.randomUUID().toString();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isAllowed", 1);
        data.put("uploadId", uploadId);
        data.put("token", upload.token);
        data.put("config", config);
        return answer(1, "ok", data);
    }

    /** The part numbers kept so far, as "1,2,3". */
    private Object resumeUpload(PublisherServer.Received r) {
        Upload upload = uploads.get(r.param("uploadId"));
        if (upload == null) {
            return answer(0, "no such upload", null);
        }
        StringBuilder parts = new StringBuilder();
        synchronized (upload) {
            for (Integer part : upload.parts.keySet()) {
                parts.append(parts.length() == 0 ? "" : ",").append(part);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("parts", parts.toString());
        return answer(1, "ok", data);
    }

    private Object uploadPart(PublisherServer.Received r) {
        Upload upload = uploads.get(r.param("uploadId"));
        if (upload == null) {
            return answer(0, "no such upload", null);
        }
        if (!upload.token.equals(r.param("token"))) {
            return answer(TOKEN_EXPIRED, "token expired", null);
        }
        int part = Integer.parseInt(r.param("partNumber"));
        if (cutOff.remove(part)) {
            throw new IllegalStateException("cut off at part " + part);
        }
        if (emptyAnswer.remove(part)) {
            return "";
        }
        if (!String.valueOf(r.bytes.length).equals(r.param("size"))) {
            return answer(0, "size " + r.param("size") + " but " + r.bytes.length + " bytes came", null);
        }
        synchronized (upload) {
            if (part < 1 || part > upload.parts.size() + 1) {
                return answer(0, "part " + part + " out of order", null);
            }
            upload.parts.put(part, r.bytes);
            if ("1".equals(r.param("isLast"))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (byte[] bytes : upload.parts.headMap(part, true).values()) {
                    out.writeBytes(bytes);
                }
                upload.file = out.toByteArray();
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("part", part);
        return answer(1, "ok", data);
    }
}
