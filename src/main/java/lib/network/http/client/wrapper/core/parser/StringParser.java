package lib.network.http.client.wrapper.core.parser;

import app.net.parser.ResponseParser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the whole body as text (null when there is none) and closes the response.
 */
public class StringParser extends ResponseParser<String> {

    @Override
    public String parse(Response response) throws IOException {
        // The code is kept even when there is no body to read.
        code = response.code();
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        // Reads the whole body into memory as text and closes it.
        return body.string();
    }
}
