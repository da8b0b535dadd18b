/*
 * Single callback that receives progress updates, which ProgressCallback forwards to the main
 * thread.
 */
package app.net.listener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

/*
 * 进度回调接口
 */
public interface ProgressListener {
    void onProgress(Progress progress);
}
