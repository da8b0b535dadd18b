/*
 * Moves progress updates from background threads to the main thread. Senders post MSG_PROGRESS,
 * MSG_START or MSG_FINISH, and handleMessage, running on the main looper, dispatches each to the
 * abstract progress, start or finish hook. The listener is held through a weak reference, so
 * queued messages never keep it alive, and once it is collected those messages are ignored.
 */
package app.net.handler;

import app.net.listener.UiProgressListener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.lang.ref.WeakReference;

/**
 * 后台线程上报进度之后, 调用Handler去更新UI界面的进度
 */
public abstract class UiProgressHandler extends Handler {
    /**
     * The codes are consecutive (1, 2, 3); any other what value falls through to the default
     * Handler handling.
     */
    public static final int MSG_PROGRESS    =   0x01;

    public static final int MSG_START       =   MSG_PROGRESS + 1;

    public static final int MSG_FINISH      =   MSG_START + 1;

    // 用弱引用持有UI进度监听器, 监听器被回收后不再回调
    private final WeakReference<UiProgressListener> listenerRef;

    public UiProgressHandler(UiProgressListener listener){
        super(Looper.getMainLooper());
        listenerRef = new WeakReference<UiProgressListener>(listener);
    }

    public abstract void progress(UiProgressListener listener, Progress progress);

    public abstract void start(UiProgressListener listener);

    public abstract void finish(UiProgressListener listener);

    @Override
    public void handleMessage(Message msg) {
        // Fetched once per message, so the listener cannot be collected between the null check and
        // the hook call.
        UiProgressListener listener = listenerRef.get();

        int what = msg.what;
        switch (what) {
            case MSG_PROGRESS:
                if (listener != null) {
                    progress(listener, (Progress) msg.obj);
                }
                break;
            case MSG_START:
                // Re-reading the reference gives the same answer as the local, since a cleared
                // weak reference never becomes non-null again.
                if(listenerRef.get() != null){
                    start(listener);
                }
                break;
            case MSG_FINISH:
                if(listenerRef.get() != null){
                    finish(listener);
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
