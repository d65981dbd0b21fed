package com.galbera

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.galbera.Utils.Htps_loader
import com.galbera.Utils.Util

class Zoom_image_Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoomview)

        // This extra is passed straight to load as the image source.
        val data = intent.getStringExtra("IMAGE_data")



        // Each load stage is written to the log: the source on start, a fixed message on success,
        // the error drawable on failure.
        val target: Target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                Util.e("Loaded ","Loaded")



            }


            override fun onBitmapFailed(errorDrawable: Drawable?) {
                Util.e("Failed ", errorDrawable.toString())

            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Util.e("Loading ", data)
            }
        }
       Htps_loader.get().load(data).into(target)

    }
}
