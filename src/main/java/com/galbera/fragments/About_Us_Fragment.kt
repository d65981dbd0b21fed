/*
 * Fragment that loads "About Us" HTML from the server and shows it in a TextView. onViewCreated
 * wires the back icon and calls getAboutUs. getAboutUs checks connectivity, shows a non-cancelable
 * progress dialog and runs a VolleyGetPost request to WebService.About_Us. Each of the request's
 * callbacks dismisses the dialog. When the host asks, backPresses restores the Home_Activity
 * floating menu for "user" accounts and re-enables navigation.
 */
package com.galbera.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.android.volley.VolleyError
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.R
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.fab.FloatingActionMenu
import com.galbera.interfaces.BackPresslistner

import org.json.JSONObject

/**
 * Implements BackPresslistner so the host activity can call backPresses before this fragment is
 * left.
 */
class About_Us_Fragment : Fragment(), View.OnClickListener,BackPresslistner {
    override fun onClick(v: View?) {
        // Only the back icon is handled, and it delegates to the activity's own back handling.
        when (v!!.id) {
            R.id.iv_back -> activity!!.onBackPressed()
        }
    }

    /**
     * After restoring the host's UI, this always returns false.
     */
    override fun backPresses(): Boolean {
        if (activity is Home_Activity) {
            // If the activity is null, the let yields null and the comparison with "user" is
            // false, so the menu stays hidden.
            if ((activity as Home_Activity?)?.let { SessionManager(it).user.userType }.equals("user")) {
                (Home_Activity.activity!!.findViewById(R.id.menu_fab) as FloatingActionMenu).visibility = View.VISIBLE
            }
            (activity as Home_Activity).enableNavigation()
        }
        return false
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_aboutus, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arrayOf(view.findViewById(R.id.iv_back) as ImageView).forEach { it.setOnClickListener(this) }
        // The request runs every time the view is created, so returning to this fragment fetches
        // the text again.
        getAboutUs()
    }


    fun getAboutUs() {
        // When offline, only a short toast appears: no dialog is shown and no request is made.
        if (Util.isConnectingToInternet(activity)) {
            val progressDialog = CusDialogProg(activity, R.layout.custom_progress_dialog_layout)
            // Neither back nor an outside touch can close the dialog, so the callbacks below must
            // dismiss it on every path.
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.show()

            object : VolleyGetPost(activity, context, WebService.About_Us, true) {
                override fun onVolleyResponse(response: String?) {
                    // A null view means the fragment's view was destroyed before the response
                    // arrived, so only the dialog is closed.
                    if (view == null) {
                        progressDialog.dismiss()
                        return
                    }
                    try {
                        Util.e(this@About_Us_Fragment.javaClass.simpleName,response)
                        // The response must be JSON with an "about_us" HTML string. A parse
                        // failure or a missing key goes to the catch block and shows the generic
                        // error toast.
                        requireView().findViewById<TextView>(R.id.about_us_data).text = Html.fromHtml(JSONObject(response).getString("about_us"))
                        progressDialog.dismiss()
                    } catch (e: Exception) {
                        Util.e(this@About_Us_Fragment.javaClass.simpleName, e.toString())
                        Toast.makeText(this@About_Us_Fragment.context, R.string.swr, Toast.LENGTH_LONG).show()
                        progressDialog.dismiss()
                    }
                }

                override fun onVolleyError(error: VolleyError?) {
                    // The safe call skips the toast when the fragment is no longer attached to a
                    // context.
                    this@About_Us_Fragment.context?.let { Toast.makeText(it, R.string.swr, Toast.LENGTH_LONG).show() }
                    progressDialog.dismiss()
                }

                // A network failure dismisses the dialog without showing any message.
                override fun onNetError() {
                    progressDialog.dismiss()
                }

                override fun setParams(params: MutableMap<String, String>?): MutableMap<String, String> {
                    // The request's params and headers maps are returned unchanged, so nothing is
                    // added to the request.
                    return params!!
                }

                override fun setHeaders(headers: MutableMap<String, String>?): MutableMap<String, String> {
                    return headers!!
                }


            }.execute()
        } else {
            Toast.makeText(context, R.string.einternet, Toast.LENGTH_SHORT).show()
        }

    }

}
