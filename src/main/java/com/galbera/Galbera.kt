/*
 * Sets up process-wide services at startup and holds state shared across screens. onCreate
 * publishes this object as the companion's instance, configures the Album picker and Places, then
 * requests the Firebase instance ID token asynchronously. One Volley queue, built on first use,
 * serves every enqueue and cancel call, and requests are tagged so groups can be cancelled
 * together. LATITUDE and LONGITUDE keep the last known position and stay 0.0 until something
 * writes them.
 */
package com.galbera

import android.app.Application
import android.text.TextUtils
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.galbera.Utils.MediaLoader
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import java.util.Locale

class Galbera : Application() {
    val TAG = Galbera::class.java.simpleName
    var mRequestQueue: RequestQueue? = null


    override fun onCreate() {
        super.onCreate()
        instance =this
        val albumConfig: AlbumConfig = AlbumConfig.newBuilder(this)
            .setAlbumLoader(MediaLoader())
            .setLocale(Locale.getDefault())
            .build()
        Album.initialize(albumConfig)
        com.google.android.libraries.places.api.Places.initialize(this, getString(R.string.places_api_key))



        getFirebaseTocan()
    }



    val requestQueue: RequestQueue
        get() {
            if (mRequestQueue == null) {
                // Built only on first access, from the application context, so the queue outlives
                // any single activity.
                mRequestQueue = Volley.newRequestQueue(applicationContext)
            }

            return mRequestQueue as RequestQueue
        }

    fun <T> addToRequestQueue(req: Request<T>, tag: String) {
        // An empty tag falls back to TAG, so addToRequestQueue(req, "") is also cancelled by
        // cancelAllPendingRequests, while a request tagged "login" is not.
        req.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        requestQueue.add(req)
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        req.tag = TAG
        requestQueue.add(req)
    }

    fun cancelPendingRequests(tag: Any) {
        // Checks the backing field rather than requestQueue, so cancelling never creates a queue.
        if (mRequestQueue != null) {
            mRequestQueue!!.cancelAll(tag)
        }
    }

    fun cancelAllPendingRequests() {
        mRequestQueue?.cancelAll(this.TAG)
    }
private fun getFirebaseTocan(){
    FirebaseInstanceId.getInstance().instanceId
        .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
            override fun onComplete(task: Task<InstanceIdResult?>) {
                if (!task.isSuccessful) {
                    Log.w("OutloadApplicationClass", "getInstanceId failed", task.exception)
                    return
                }

                // Get new Instance ID token
                Firebasetoken = task.result!!.token
                Log.d("tocan", "Firebase token received")

            }
        })
}
    private var Firebasetoken = ""
companion object {
    lateinit var instance: Galbera
     var LATITUDE =0.0
    var LONGITUDE = 0.0
}


}
