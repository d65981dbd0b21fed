/*
 * Builds Picasso image loaders backed by an OkHttp client that only speaks HTTP/1.1 and keeps a 25
 * MiB (26,214,400 byte) disk cache in the app's cache directory, with an in-memory LruCache on
 * top. getPicasso makes a new client and loader on every call, while get keeps a single loader in
 * a static field and reuses it once it exists.
 */
package com.galbera.Utils;

import android.content.Context;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.galbera.Galbera;

import java.util.Collections;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class Htps_loader {

    static Picasso picasso;

    public static Picasso getPicasso(final Context context) {
        OkHttpClient client =new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .cache(new Cache(context.getCacheDir(), 25 * 1024 * 1024))
                .build();
        return new Picasso.Builder(context).downloader(new OkHttp3Downloader(client))
                .memoryCache(new LruCache(context))

                .build();
    }


    /**
     * The instance is created on the first call from Galbera.instance, which must already be set by
     * then.
     */
    public static Picasso get(){
        if(picasso==null){
            picasso=getPicasso(Galbera.instance);
        }
        return picasso;
    }
}
