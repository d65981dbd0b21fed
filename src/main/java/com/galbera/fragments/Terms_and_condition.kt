/*
 * Displays the terms and conditions document in a WebView, with a progress bar that is hidden once
 * the page becomes visible or finishes loading. Back handling restores the home activity's
 * navigation and, for "user" accounts, its floating action menu.
 */
package com.galbera.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Home_Activity
import com.galbera.R
import com.galbera.fab.FloatingActionMenu
import com.galbera.interfaces.BackPresslistner

class Terms_and_condition : Fragment(), View.OnClickListener, BackPresslistner {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.terms_and_conditions, null)
    }

    /**
     * Assigned in onViewCreated before the WebView client is attached, so the page callbacks below
     * can hide it.
     */
    lateinit var progress: ProgressBar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webView: WebView = view.findViewById(R.id.webView)
        progress = view.findViewById(R.id.progress);

        var iv_back = requireView().findViewById<View>(R.id.iv_back);

        // The root view also gets this listener, but onClick acts only on the back icon.
        var views = listOf<View>(iv_back,view)

        for (i in views) {
            i.setOnClickListener(this)
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.pluginState = WebSettings.PluginState.ON
        webView.settings.builtInZoomControls = true
        webView.settings.setSupportZoom(true);
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.domStorageEnabled = true
        // Wide viewport with overview mode starts the page zoomed out to fit the screen width, and
        // the built-in zoom controls let the user enlarge it.
        webView.settings.defaultZoom = WebSettings.ZoomDensity.FAR
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.pluginState = WebSettings.PluginState.ON;
        webView.settings.allowContentAccess = true;
        webView.webViewClient = object : WebViewClient() {
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // Hides the spinner as soon as the page's first frame is drawn, possibly before
                // all of its resources have loaded.
                progress.visibility = View.GONE
            }

            // Also runs after a failed load, which onPageCommitVisible may never report
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progress.visibility = View.GONE
            }
        }

        // The PDF is shown through the Google Docs viewer
        webView.loadUrl("https://docs.google.com/gview?url=" + WebService.T_and_C + "&overridemobile=true");



    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.iv_back) {
            activity!!.onBackPressed()
        }
    }

    /**
     * Same as in Notification_List but without the list refresh: the menu is shown again only for
     * "user" accounts, navigation is re-enabled, and false is always returned.
     */
    override fun backPresses(): Boolean {

        if(activity is Home_Activity){

            if(SessionManager(activity).user.userType.equals("user")){
                var  fabMenu: FloatingActionMenu = Home_Activity!!.activity!!.findViewById(R.id.menu_fab);

                fabMenu.visibility=View.VISIBLE;

            }
            (activity as Home_Activity).enableNavigation()
        }
        return false
    }

}
