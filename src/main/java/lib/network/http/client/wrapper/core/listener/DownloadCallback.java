/*
 * Callback that streams a response body to a file on the OkHttp thread and relays everything to
 * the UI thread. Progress snapshots become start, progress and finish messages for a
 * DefaultUiProgressHandler built on this listener. Success and failure are posted as runnables to
 * the same handler. Subclasses implement onSuccess and onFailure(Exception) and may override the
 * UI start and finish hooks.
 */
package lib.network.http.client.wrapper.core.listener;

import android.os.Handler;

import app.net.handler.DefaultUiProgressHandler;
import app.net.handler.UiProgressHandler;
import app.net.listener.ProgressListener;
import app.net.listener.UiProgressListener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Writes a download to filePath/fileName on the OkHttp thread; progress, success and failure
 * reach the subclass on the UI thread.
 */
public abstract class DownloadCallback implements Callback, ProgressListener, UiProgressListener {

    private final Handler handler;
    private final String filePath;
    private final String fileName;
    /**
     * Set on the first onProgress call, so the start message is sent once per instance; a reused
     * instance sends no second start.
     */
    private boolean started;

    public DownloadCallback(String filePath, String fileName) {
        this.handler = new DefaultUiProgressHandler(this);
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    @Override
    public void onUIStart() {

    }

    @Override
    public void onUIFinish() {

    }

    @Override
    public void onProgress(Progress progress) {
        if (!started) {
            started = true;
            // Messages reach the handler in call order, so start comes before the first progress
            // and finish after the last.
            handler.obtainMessage(UiProgressHandler.MSG_START, progress).sendToTarget();
        }
        handler.obtainMessage(UiProgressHandler.MSG_PROGRESS, progress).sendToTarget();
        if (progress.isFinish()) {
            handler.obtainMessage(UiProgressHandler.MSG_FINISH, progress).sendToTarget();
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        final File file = new File(filePath, fileName);
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                // A non-2xx status fails with the status code as its message, for example 404, and
                // goes through the catch below like an I/O error.
                throw new IOException(Integer.toString(response.code()));
            }
            long total = body.contentLength();
            long current = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    onProgress(new Progress(current, total, false));
                }
            }
            // The finish snapshot follows the loop; when the length was unknown (-1), the bytes
            // read stand in as the total, so 5000 bytes read report 5000/5000.
            onProgress(new Progress(current, total < 0 ? current : total, true));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(file);
                }
            });
        } catch (final IOException e) {
            // The partial file is deleted before reporting, so a failed download leaves no
            // half-written file.
            file.delete();
            onFailure(call, e);
        }
    }
}
