/*
 * Gives the whole process lazy access to one Volley RequestQueue and one ImageLoader built on it.
 * Callers get the instance through getSharedNetwork, then either pass requests to
 * addToRequestQueue or fetch images through getImageLoader; both paths create the queue on first
 * use.
 */
package com.zendatro.wamachinga.networking;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app (and an image loader over it), kept on the
 * application context so that it outlives screens and services.
 */
public class MunSharedNetwork {
    private static MunSharedNetwork sharedNetwork;

    private final Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private MunSharedNetwork(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances; only the first
     * caller's context is kept, and later contexts are ignored.
     */
    public static synchronized MunSharedNetwork getSharedNetwork(Context context) {
        if (sharedNetwork == null) {
            sharedNetwork = new MunSharedNetwork(context);
        }
        return sharedNetwork;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Not synchronized itself, but the queue lookup is, so the first add still creates only one
     * queue.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // getRequestQueue runs here while this method already holds the same lock; Java
            // monitors are reentrant, so this does not deadlock.
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // up to 20 bitmaps in memory
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
