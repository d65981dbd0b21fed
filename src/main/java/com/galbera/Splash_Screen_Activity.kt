/*
 * Shows the splash for two seconds, then opens Type_Selection when no session is logged in or
 * Home_Activity otherwise, and finishes. Each onStart also tries to read the device's last known
 * location into Galbera.LATITUDE and LONGITUDE for later screens. The routing does not wait for
 * that result.
 */
package com.galbera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.galbera.Helper.SessionManager
import com.galbera.Utils.Util

class Splash_Screen_Activity : AppCompatActivity() {
    private val handler = Handler()

    override fun onStart() {
        super.onStart()
        updateLocation()
        val session = SessionManager(this)

        // Login state is read once, before the delay, and the posted block uses that value.
        var loggedin = session.isLoggedIn()

        handler.postDelayed({
            if (!loggedin) {

                val intent = Intent(this, Type_Selection::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, Home_Activity::class.java)
                startActivity(intent)
            }
            finish()
        }, 2000)


    }

    override fun onStop() {
        super.onStop()
        // Leaving before the delay cancels the routing; onStart queues it again on return.
        handler.removeCallbacksAndMessages(null)
    }


    fun updateLocation() {
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

        // Either fine or coarse permission is enough. Permission is only checked here, never
        // requested.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Without any location permission the last location is not read
            return
        }
        // The listener is tied to this activity, so a result that arrives after it stops is not
        // delivered. A null location, as when none is cached, leaves the previous coordinates in
        // place.
        fusedLocationProviderClient.lastLocation.addOnSuccessListener(
            this,
            OnSuccessListener { location: Location? ->
                if (location != null) {
                    Galbera.LATITUDE = location.latitude
                    Galbera.LONGITUDE = location.longitude

                    Util.e("Location", Galbera.LATITUDE.toString())
                } else
                    Util.e("Splash", "Location not available")
            })

    }
}
