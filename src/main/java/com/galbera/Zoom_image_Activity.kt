package com.galbera

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.galbera.Utils.Htps_loader
import com.galbera.Utils.Util

class Zoom_image_Activity : AppCompatActivity() {

    // Picasso holds a Target weakly, so the screen keeps it until the load ends.
    private lateinit var target: Target

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoomview)

        // This extra is passed straight to load as the image source.
        val data = intent.getStringExtra("IMAGE_data")



        // Each load stage is written to the log: the source on start, a fixed message on success,
        // the error drawable on failure. The loaded bitmap is shown in the zoomable image view.
        target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                Util.e("Loaded ","Loaded")
                findViewById<ImageView>(R.id.image_view).setImageBitmap(bitmap)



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
