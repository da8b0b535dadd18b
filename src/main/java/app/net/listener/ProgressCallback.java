/*
 * Combines an OkHttp Callback with progress reporting. onProgress turns each Progress into start,
 * progress and finish messages for a DefaultUiProgressHandler on the main looper, which calls this
 * object's own onUI hooks. Responses go through the ResponseParser the same way as in
 * ParserCallback, and success or failure is posted to the same handler. As a result, results and
 * progress both run on the main thread in the order they were sent.
 */
package app.net.listener;

import app.net.parser.ResponseParser;

import android.os.Handler;

import app.net.handler.DefaultUiProgressHandler;
import app.net.handler.UiProgressHandler;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ProgressCallback<T> implements ProgressListener, Callback, UiProgressListener {

    private final Handler handler;

    // 是否已经发送过start消息
    private boolean started;

    private ResponseParser<T> parser;

    public ProgressCallback(ResponseParser<T> parser){
        // The handler holds this object only weakly, while this object holds the handler, so
        // messages are delivered as long as the callback itself stays reachable.
        this.handler = new DefaultUiProgressHandler(this);
        started = false;
        if(parser == null){
            throw new IllegalArgumentException("Parser can't be null");
        }
        this.parser = parser;
    }

    @Override
    public abstract void onUIProgress(Progress progress);

    public abstract void onSuccess(int responseCode, T result);

    public abstract void onFailure(Throwable ex);

    @Override
    public void onUIStart() {

    }

    @Override
    public void onUIFinish() {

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
    /**
     * Example: the first update sends START and then PROGRESS; if that update already reports
     * finish, FINISH follows, so one update can yield all three, in that order.
     */
    @Override
    public void onProgress(Progress progress) {
        // 第一次收到进度时发送start消息
        if (!started) {
            started = true;
            handler.obtainMessage(UiProgressHandler.MSG_START, progress)
                    .sendToTarget();
        }
        handler.obtainMessage(UiProgressHandler.MSG_PROGRESS, progress)
                .sendToTarget();

        // 进度完成时发送finish消息
        if (progress.isFinish()){
            // isFinish is checked on every update, so each finished update sends another FINISH;
            // started is never reset.
            handler.obtainMessage(UiProgressHandler.MSG_FINISH, progress)
                    .sendToTarget();
        }
    }

    @Override
    public void onResponse(Call call, final Response response){
        try {
            final T body = parser.parse(response);
            final int code = parser.getCode();
            if(response.isSuccessful() && body != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(code, body);
                    }
                });
            }else{
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // As in ParserCallback, the failure message is the parser's code, for
                        // example "500".
                        onFailure(new Exception(Integer.toString(code)));
                    }
                });
            }
        }catch (final Exception e){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
        }
    }
}
