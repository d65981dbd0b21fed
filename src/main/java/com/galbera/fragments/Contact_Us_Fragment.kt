/*
 * Shows the contact screen, whose back button hands control to the activity's back handling.
 * backPresses tidies up Home_Activity when the screen is left. It shows the floating action menu
 * again only when the session user's userType is "user", and in every case it re-enables
 * navigation. When the host is not Home_Activity, it does nothing and returns false.
 */
package com.galbera.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.galbera.Helper.SessionManager
import com.galbera.Home_Activity
import com.galbera.R
import com.galbera.fab.FloatingActionMenu
import com.galbera.interfaces.BackPresslistner

class Contact_Us_Fragment : Fragment(), View.OnClickListener, BackPresslistner {
    override fun backPresses(): Boolean {
        if (activity is Home_Activity) {
            val sessionManager = SessionManager(activity as Context)
            val user = sessionManager.getUser()
            if (user.userType == "user") {
                Home_Activity.activity!!.findViewById<FloatingActionMenu>(R.id.menu_fab).visibility = View.VISIBLE
            }
            (activity as Home_Activity).enableNavigation()
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // iv_back is the only id handled, so clicks on any other view do nothing.
            R.id.iv_back -> activity!!.onBackPressed()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_contact, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A list is used so that more clickable views can share this fragment as their click
        // listener.
        listOf<View>(view.findViewById<ImageView>(R.id.iv_back)).forEach {
            it.setOnClickListener(this)
        }
    }
}
