/*
 * Tests the app's entry screens under Robolectric. The first test builds the splash, runs the main
 * looper past its delay and feeds the intent it started into a fresh Type_Selection. The second
 * test checks that continuing without a choice is refused with a toast. It then checks that
 * picking the vendor type starts the next screen with userType "vendor".
 */
package com.galbera

import android.widget.Button
import android.widget.ImageButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The splash, the account-type choice, and the README's start: the launcher activity after the splash's delay. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun freshInstallGoesFromSplashToAccountTypeChoice() {
        val splash = Robolectric.buildActivity(Splash_Screen_Activity::class.java).setup().get()
        // Two seconds of looper time let the splash's delayed start run. If the splash waited
        // longer, nextStartedActivity would be null and the !! below would throw.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(Type_Selection::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val shown = Robolectric.buildActivity(Type_Selection::class.java, next).setup().get()
        println("Showing: " + shown.javaClass.simpleName)
        texts(shown).forEach { println("  " + it) }
    }

    @Test
    fun accountTypeChoiceNeedsAChoiceThenOpensLogin() {
        val type = Robolectric.buildActivity(Type_Selection::class.java).setup().get()
        type.findViewById<Button>(R.id.tv_continue).performClick()
        assertEquals(type.getString(R.string.type_first), ShadowToast.getTextOfLatestToast())
        type.findViewById<ImageButton>(R.id.iv_vendor).performClick()
        // The start can come from a posted task, so the looper is idled until an activity appears;
        // the also block checks its extra once it does.
        idleUntil { shadowOf(type).nextStartedActivity?.also { assertEquals("vendor", it.getStringExtra("userType")) } != null }
    }
}
