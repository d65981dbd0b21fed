/*
 * Lets the Album picker load its images through Glide: the AlbumFile overload passes the file's
 * path on to the string overload, which also asks Glide for an 85 percent size thumbnail to show
 * first.
 */
package com.galbera.Utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.AlbumLoader;

public class MediaLoader implements AlbumLoader {


    @Override
    public void load(ImageView imageView, AlbumFile albumFile) {
        load(imageView, albumFile.getPath());
    }

    @Override
    public void load(ImageView imageView, String url) {
        Glide.with(imageView.getContext())
                .load(url)
                .thumbnail(0.85f)
                .into(imageView);
    }
}
