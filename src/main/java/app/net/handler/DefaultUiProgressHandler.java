/*
 * Forwards each start, progress and finish message directly to the matching UiProgressListener
 * method; the base class already runs these on the main thread and drops them once the listener is
 * collected.
 */
package app.net.handler;

import app.net.listener.UiProgressListener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

public class DefaultUiProgressHandler extends UiProgressHandler {

    public DefaultUiProgressHandler(UiProgressListener listener) {
        super(listener);
    }

    @Override
    public void progress(UiProgressListener listener, Progress progress) {
        listener.onUIProgress(progress);
    }

    @Override
    public void start(UiProgressListener listener) {
        listener.onUIStart();
    }

    @Override
    public void finish(UiProgressListener listener) {
        listener.onUIFinish();
    }
}
