package app.net.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns an OkHttp response into the callback's result type; the HTTP code of the last parsed
 * response is kept for getCode.
 */
public abstract class ResponseParser<T> {

    /**
     * Only subclasses can write this; it reads 0 until one does.
     */
    protected int code;

    public abstract T parse(Response response) throws IOException;

    public int getCode() {
        return code;
    }
}
