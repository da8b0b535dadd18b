/*
 * Persists upload records in one private SharedPreferences file, each stored as Gson JSON under
 * its uploadId, so a new process can resume. Every public method locks on the single instance, so
 * read-modify-write updates do not interleave. The Context comes from ChunkTaskManager, which must
 * hold one before any call.
 */
package com.lanrato.riversdk.core.logupload.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskManager;

/**
 * 上传记录的本地存储（SharedPreferences，每个 uploadId 一条 JSON），进程重启后仍可续传
 */
public class UploadInfoStore {

    private static final String PREF_NAME = "river_upload_info";

    private static final UploadInfoStore INSTANCE = new UploadInfoStore();

    private final Gson gson = GsonUtils.getGson();

    public static UploadInfoStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ChunkTaskManager.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public synchronized UploadInfo findByFilePath(String filePath) {
        // Scans every stored record in turn. The first one whose path matches wins, and null means
        // no record exists for that path.
        for (Object value : prefs().getAll().values()) {
            UploadInfo info = gson.fromJson(String.valueOf(value), UploadInfo.class);
            if (info != null && info.getFilePath() != null && info.getFilePath().equals(filePath)) {
                return info;
            }
        }
        return null;
    }

    private UploadInfo find(String uploadId) {
        // A missing key gives a null string, which Gson turns into a null record.
        return gson.fromJson(prefs().getString(uploadId, null), UploadInfo.class);
    }

    public synchronized void save(UploadInfo info) {
        // commit writes synchronously, unlike apply, so the record is on disk when the call
        // returns.
        prefs().edit().putString(info.getUploadId(), gson.toJson(info)).commit();
    }

    public synchronized void updateUploadedPart(String uploadId, int uploadedPart) {
        // Re-reads the stored copy so only this one field changes. An unknown uploadId is ignored.
        UploadInfo info = find(uploadId);
        if (info != null) {
            info.setUploadedPart(uploadedPart);
            save(info);
        }
    }

    public synchronized void updateToken(String uploadId, String token) {
        UploadInfo info = find(uploadId);
        if (info != null) {
            info.setToken(token);
            save(info);
        }
    }

    public synchronized void remove(String uploadId) {
        prefs().edit().remove(uploadId).commit();
    }

    public synchronized void clear() {
        prefs().edit().clear().commit();
    }
}
