// Stand-in for the Facebook SDK (sign-in and sharing service): only what FacebookWrapper calls.
// It answers on the main looper as if the request had been sent: to the given ids, or, when none
// are given, to the kept friends who do not play yet.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class GameRequestDialog {
    private static final AtomicLong REQUESTS = new AtomicLong();
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /**
     * The manager is ignored here, while in the Facebook SDK results arrive only once it gets
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        final List<String> recipients = new ArrayList<>(content.getRecipients());
        if (recipients.isEmpty()) {
            recipients.addAll(GraphRequest.friendIds(false));
        }
        final FacebookCallback<Result> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onSuccess(new Result("request_" + REQUESTS.incrementAndGet(), recipients));
                }
            }
        });
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
