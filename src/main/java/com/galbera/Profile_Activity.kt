/*
 * Fades profile header elements as the collapsing app bar scrolls. onCreate binds the views and
 * registers the activity as the offset listener. Each offset change then becomes a collapsed
 * fraction between 0 and 1 that drives two separate fades: the detail container hides from 0.3,
 * and the toolbar title appears with a coloured toolbar from 0.9. Two flags record the current
 * state, so a fade starts only when a threshold is crossed and not on every scroll callback.
 */
package com.galbera

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

class Profile_Activity : AppCompatActivity(), AppBarLayout.OnOffsetChangedListener {

    private var mIsTheTitleVisible = false
    private var mIsTheTitleContainerVisible = true
    private var mToolbar: Toolbar? = null
    private var mTitle: TextView? = null
    private var mTitleContainer: LinearLayout? = null
    private var mAppBarLayout: AppBarLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_detail)
        bindActivity()
        // bindActivity must run first, since the listener and the initial fade use the fields it
        // fills.
        mAppBarLayout!!.addOnOffsetChangedListener(this)

        // A zero-length fade hides the toolbar title at once, which matches mIsTheTitleVisible
        // starting false.
        startAlphaAnimation(mTitle, 0, View.INVISIBLE)


    }

    private fun bindActivity() {
        mToolbar = findViewById(R.id.main_toolbar)
        mTitle = findViewById(R.id.main_textview_title)
        mTitleContainer = findViewById(R.id.main_linearlayout_title)
        mAppBarLayout = findViewById(R.id.main_appbar)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)

        return true
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {

        val maxScroll = appBarLayout.totalScrollRange
        // Example: with a scroll range of 400 and an offset of -360 the fraction is 0.9, enough to
        // show the toolbar title. A range of 0 gives NaN, which fails both threshold checks and is
        // treated as expanded.
        val percentage = abs(verticalOffset).toFloat() / maxScroll.toFloat()

        handleAlphaOnTitle(percentage)
        handleToolbarTitleVisibility(percentage)
    }

    private fun handleToolbarTitleVisibility(percentage: Float) {

        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if (!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION.toLong(), View.VISIBLE)
                mIsTheTitleVisible = true
                mToolbar!!.setBackgroundColor(resources.getColor(R.color.colorPrimary))
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION.toLong(), View.INVISIBLE)
                mIsTheTitleVisible = false
                mToolbar!!.setBackgroundColor(resources.getColor(R.color.transparent))
            }
        }
    }

    private fun handleAlphaOnTitle(percentage: Float) {

        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {

            if (mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION.toLong(), View.INVISIBLE)
                mIsTheTitleContainerVisible = false
            }

        } else {

            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION.toLong(), View.VISIBLE)
                mIsTheTitleContainerVisible = true
            }
        }
    }

    companion object {

        private var ALPHA_ANIMATIONS_DURATION = 200
        private var PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f
        private var PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f

        fun startAlphaAnimation(v: View?, duration: Long, visibility: Int) {
            val alphaAnimation = if (visibility == View.VISIBLE)
                AlphaAnimation(0f, 1f)
            else
                AlphaAnimation(1f, 0f)

            // fillAfter keeps the end alpha once the fade ends. The visibility argument only picks
            // the fade direction and is not applied to the view's visibility property.
            alphaAnimation.duration = duration
            alphaAnimation.fillAfter = true
            v!!.startAnimation(alphaAnimation)
        }
    }
}
