package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Glide (image loading), which can't be had here; only the calls the SDK makes:
 * Glide.with(context).load(url).apply(options).into(imageView). The image is fetched and decoded
 * on a background thread and set on the view on the main thread; the placeholder shows meanwhile,
 * the error image when loading fails, the fallback for an empty link.
 */
public final class Glide {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "glide-stand-in");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String url;
    private RequestOptions options = new RequestOptions();

    private Glide() {
    }

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        if (options.scaleType != null) {
            view.setScaleType(options.scaleType);
        }
        if (url == null || url.isEmpty()) {
            setResource(view, options.fallbackId);
            return;
        }
        setResource(view, options.placeholderId);
        final String link = url;
        final int errorId = options.errorId;
        // There is no cache or cancelling: each call fetches again, and a late earlier load can
        // overwrite a newer one on the same view, unlike Glide.
        LOADER.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(link).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
                // shown as the error image below
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                if (result != null) {
                    view.setImageBitmap(result);
                } else {
                    setResource(view, errorId);
                }
            });
        });
    }

    private static void setResource(ImageView view, int resourceId) {
        if (resourceId != 0) {
            view.setImageResource(resourceId);
        }
    }
}
