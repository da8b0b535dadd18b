/*
 * Wraps an OkHttp Callback so that a ResponseParser turns each response into a typed result, with
 * onSuccess or onFailure always posted to the main thread through one static Handler. onResponse
 * parses first and then reads the parser's code. It posts onSuccess only when the HTTP status is
 * successful and the parsed body is non-null. Otherwise it posts onFailure with the code as the
 * message, and an exception thrown by parsing is posted as it is. Network errors reaching
 * onFailure(Call, IOException) take the same main-thread path.
 */
package app.net.callback;

import app.net.parser.ResponseParser;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/*
    使用自定义的Parser 来解析返回结果.
    响应成功且解析结果不为空时回调onSuccess, 否则回调onFailure, 回调都切换到主线程执行.
 */
public abstract class ParserCallback<T> implements Callback {

    private ResponseParser<T> parser;
    /**
     * Static, so all instances share one Handler bound to the main looper, created when the class
     * loads.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public ParserCallback(ResponseParser<T> parser){
        if(parser == null){
            throw new IllegalArgumentException("Parser can't be null");
        }
        this.parser = parser;
    }

    public abstract void onSuccess(int responseCode, T result);

    public abstract void onFailure(Throwable ex);

    public void onStart(){

    }

    @Override
    public void onFailure(Call call, final IOException e) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response){
        try {
            final T body = parser.parse(response);
            // Read only after parse returns; if parse throws, control jumps to the catch and no
            // code is read.
            final int code = parser.getCode();
            if(response.isSuccessful() && body != null){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(code, body);
                    }
                });
            }else{
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: if getCode returns 500, the subclass receives an Exception
                        // whose message is "500".
                        onFailure(new Exception(Integer.toString(code)));
                    }
                });
            }
        }catch (final Exception e){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
        }
    }
}
