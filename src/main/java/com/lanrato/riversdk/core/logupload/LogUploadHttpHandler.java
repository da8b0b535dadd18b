/*
 * Uploads one log file in numbered parts and keeps resume state in UploadInfoStore. startUpload
 * picks one of three paths: a fresh upload registered with the server, a resume after syncing the
 * server's part count, or a restart when the stored record no longer fits the file. For each part,
 * handleResponseData sets the upload id, token, part number, size and last-part flag on the task,
 * calls the base class, and parses the reply. advanceToNextChunk then persists the confirmed part,
 * and finishUploadIfDone drops the record once the upload is complete.
 */
package com.lanrato.riversdk.core.logupload;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.logupload.model.UploadConfig;
import com.lanrato.riversdk.core.logupload.model.UploadCreateResult;
import com.lanrato.riversdk.core.logupload.model.UploadPartResult;
import com.lanrato.riversdk.core.logupload.store.UploadInfo;
import com.lanrato.riversdk.core.logupload.store.UploadInfoStore;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.upload.ChunkUploadHandler;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志增强模块日志分片上传基础实现类
 */
public class LogUploadHttpHandler extends ChunkUploadHandler {

    private static final String TAG = "LogUploadHttpHandler";

    private UploadInfo uploadInfo;
    /**
     * Holds the parsed reply to the last part. It is null when there was no reply or it could not
     * be parsed.
     */
    private UploadPartResult partResult;
    private UploadConfig uploadConfig;

    /**
     * The next part number to send. It is 1-based, set to the uploaded part plus one.
     */
    private int partIndex = 0;

    // 处理分片上传结果
    private void parsePartResult() {
        // Leaves no partResult when the body is empty or the JSON cannot be parsed, so the part is
        // not counted as sent.
        this.partResult = null;
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                JSONObject result = new JSONObject(this.responseBody);
                this.partResult = new UploadPartResult();
                this.partResult.setCode(result.optInt("code"));
                this.partResult.setResult(result.optInt("result"));

                // getJSONObject throws when data is missing, and the catch below then rejects the
                // whole reply.
                JSONObject data = result.getJSONObject("data");
                this.partResult.setPart(data.optInt("part"));
                this.partResult.setMsg(result.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
                this.partResult = null;
            }
        }
    }

    @Override
    protected int getChunkSize() {
        // partSize is in KB. Example: 128 gives 131072 bytes. A size of 0 falls back to CHUNK_SIZE.
        if (uploadConfig != null && uploadConfig.getPartSize() > 0) {
            return 1024 * uploadConfig.getPartSize();
        }
        return LogRequestUtils.CHUNK_SIZE;
    }

    @Override
    protected boolean advanceToNextChunk() {
        // Example: the server confirms part 3, which is saved as uploaded, and partIndex becomes
        // 4.
        if (this.partResult != null && this.partResult.isSuccess()) {
            this.partIndex = this.partResult.getPart();
            this.uploadInfo.setUploadedPart(partIndex);
            UploadInfoStore.getInstance().updateUploadedPart(this.uploadInfo.getUploadId(), this.partIndex);
            this.partIndex = this.partIndex + 1;
            return true;
        }

        return false;
    }

    @Override
    protected boolean finishUploadIfDone() {
        // The stored record is removed only after a successful reply once isCompleted holds.
        if (this.partResult != null && partResult.isSuccess() && this.uploadInfo.isCompleted()) {
            UploadInfoStore.getInstance().remove(this.uploadInfo.getUploadId());
            return true;
        }

        return false;
    }

    @Override
    protected void resetUploadState() {
        super.resetUploadState();
        this.uploadInfo = null;
        this.partIndex = 0;
        this.partResult = null;
        // clear() empties the whole store, not just this upload's record.
        UploadInfoStore.getInstance().clear();
    }

    public UploadConfig getUploadConfig() {
        return this.uploadConfig;
    }

    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    public void setUploadInfo(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    @Override
    protected void startUpload(ChunkTask task) throws Exception {
        File file = new File(chunkFile.getFilePath());
        // A missing or empty file is rejected before any server request.
        if (!file.exists() || file.length() == 0) {
            throw new FileNotExistsException();
        }

        // 优先从本地存储中获取上传信息并获取上次上传进度
        if (this.uploadInfo == null) {
            // A record preset through setUploadInfo skips this lookup.
            this.uploadInfo = UploadInfoStore.getInstance().findByFilePath(task.getFilePath());
        }

        if (this.uploadInfo == null) { // 初次上传
            prepareUploadInfo();
            // partIndex starts one past the record's uploaded part.
            partIndex = this.uploadInfo.getUploadedPart() + 1;
            super.startUpload(task);
        } else if (uploadInfo.isValid()
                && uploadInfo.getFileSize() == file.length()
                && !uploadInfo.isCompleted()) { // 断点续传
            // The server progress sync is skipped only when the task extra is Boolean true. A null
            // or false extra queries the server.
            if (task.getExtra() == null || !(Boolean) task.getExtra()) {
                updatePartCount(uploadInfo);
            }
            partIndex = this.uploadInfo.getUploadedPart() + 1;
            super.startUpload(task);
        } else {
            // 删除原有上传信息，重新上传
            UploadInfoStore.getInstance().remove(this.uploadInfo.getUploadId());
            this.uploadInfo = null;
            startUpload(task);
        }
    }

    @Override
    protected void handleResponseData(byte[] datas, ChunkTask task) throws Exception {
        // Example: with 3 total parts, partIndex 3 sends isLast 1, and earlier parts send 0.
        int isLast = partIndex == uploadInfo.getTotalPart() ? 1 : 0;
        // The parameters are set on the task before the base class handles it, and the reply is
        // parsed only after that call.
        task.setParams(buildUploadParams(uploadInfo.getUploadId(), uploadInfo.getToken(), isLast, partIndex, getCurrentPartSize()));
        super.handleResponseData(datas, task);

        this.parsePartResult();
        if (this.partResult != null) {
            if (this.partResult.isTokenExpired()) { // 更新token
                // refreshUploadToken always throws, so this part ends with an exception even after
                // the new token is stored.
                refreshUploadToken(uploadInfo.getUploadId());
            } else if (!this.partResult.isSuccess()) {
                // Any other unsuccessful reply throws with the server's msg. A null partResult
                // throws nothing here, and advanceToNextChunk then returns false.
                throw new ServerReturnException(partResult.getMsg());
            }
        }
    }

    private Map<String, String> buildUploadParams(String uploadId, String token, int isLast, int partNum, long size) {
        Bundle eventParams = LogRequestUtils.buildBaseParams();
        eventParams.putString("uploadId", uploadId);
        eventParams.putString("token", token);
        eventParams.putString("partNumber", String.valueOf(partNum));
        eventParams.putString("isLast", String.valueOf(isLast));
        eventParams.putString("size", String.valueOf(size));

        return RequestEntity.obtain(eventParams);
    }

    // 查询当前日志文件上传进度 即 已成功准发到服务器的最大文件片段id
    private void updatePartCount(UploadInfo uploadInfo) throws Exception {
        // -1 means there was no usable reply, which is reported as NetException.
        int partCount = LogRequestUtils.resumeUpload(uploadInfo.getUploadId());

        // 同步服务端上传进度
        if (partCount == -1) {
            throw new NetException();
        } else if (uploadInfo.getUploadedPart() != partCount) {
            uploadInfo.setUploadedPart(partCount);
            UploadInfoStore.getInstance().updateUploadedPart(uploadInfo.getUploadId(), partCount);
        }

        // Example: partCount 2 with 262144-byte chunks gives 524288 for both the start position
        // and the completed size. This relies on getChunkSize matching the size used for the
        // earlier parts.
        long chunkStart = partCount * getChunkSize();
        chunkFile.setStartPosition(chunkStart);
        chunkFile.setCompletedSize(chunkStart);
    }

    // 更新上传token
    private void refreshUploadToken(String uploadId) throws Exception {
        // Renews the token for the existing upload id.
        UploadCreateResult createResult = LogRequestUtils.createUpload(uploadId);
        if (createResult.isNetworkError()
                || !createResult.isSuccess()
                || !createResult.isAllowed()) {
            throw new ServerReturnException(createResult.getMsg());
        } else {
            String token = createResult.getToken();
            uploadInfo.setToken(token);
            UploadInfoStore.getInstance().updateToken(uploadId, token);
            // Reached only after the new token is stored in memory and in the store.
            throw new Exception("Invalid token!!");
        }
    }

    // 准备上传文件分片相关数据
    private void prepareUploadInfo() throws Exception {
        // 向服务器申请上传码和上传认证
        UploadCreateResult createResult = LogRequestUtils.createUpload("");
        // An empty id asks the server to register a new upload. A network error becomes
        // NetException, and a refusal or a failed reply becomes ServerReturnException.
        if (createResult.isNetworkError()) {
            throw new NetException(createResult.getMsg());
        }

        if (!createResult.isSuccess()
                || !createResult.isAllowed()) {
            throw new ServerReturnException(createResult.getMsg());
        } else {
            // 用于在上传过程中更新服务端token
            String token = createResult.getToken();
            // 上传文件的唯一标识
            String uploadId = createResult.getUploadId();

            File file = new File(chunkFile.getFilePath());
            // The total part count comes from the file length and the current chunk size. The
            // record is saved before the first part is sent, so a later run can find it by file
            // path.
            this.uploadInfo = new UploadInfo(uploadId, token
                    , 0, LogRequestUtils.calculatePartCount(file.length(),
                    getChunkSize()), file.getName(), file.getAbsolutePath(), file.length());

            UploadInfoStore.getInstance().save(uploadInfo);
        }
    }

}
