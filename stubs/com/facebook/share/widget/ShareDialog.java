// Stand-in for the Facebook SDK (sign-in and sharing service): only what FacebookWrapper calls.
// The dialog answers on the main looper as if the user had posted: a link share reports a post
// id; a photo share fails when a photo is not a readable file.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class ShareDialog {
    private static final AtomicLong POSTS = new AtomicLong();
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * Always true in this stub, unlike the Facebook SDK, which checks whether this content type
     * can be shown on the device.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /**
     * The callback manager is ignored here, unlike the SDK, where results reach the callback
     * through CallbackManager.onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Uri url = content.getContentUrl();
        if (url == null || url.toString().isEmpty()) {
            answer(new FacebookException("ShareLinkContent has no content url"));
        } else {
            answer(null);
        }
    }

    public void show(SharePhotoContent content) {
        for (SharePhoto photo : content.getPhotos()) {
            Uri uri = photo.getImageUrl();
            if (uri == null || !"file".equals(uri.getScheme()) || !new File(uri.getPath()).canRead()) {
                answer(new FacebookException("Cannot read the photo " + uri));
                return;
            }
        }
        answer(null);
    }

    static String newPostId() {
        return GraphRequest.TEST_USER_ID + "_" + POSTS.incrementAndGet();
    }

    private void answer(final FacebookException error) {
        final FacebookCallback<Sharer.Result> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (error != null) {
                    target.onError(error);
                } else {
                    target.onSuccess(new Sharer.Result(newPostId()));
                }
            }
        });
    }
}
