/*
 * Hooks that UiProgressHandler calls on the main thread for start, progress and finish.
 */
package app.net.listener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

public interface UiProgressListener {
    void onUIStart();

    void onUIProgress(Progress progress);

    void onUIFinish();
}
