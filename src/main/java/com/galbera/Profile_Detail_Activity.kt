/*
 * Hosts a single fragment stack in R.id.container, starting with Profile_Detail. replaceFragment
 * clears the whole back stack before placing its fragment, while addFragment stacks on top. Both
 * record the entry under the fragment's class name and close the soft keyboard. Back presses pop
 * only while more than one entry remains, so the first fragment is never removed and the activity
 * finishes instead.
 */
package com.galbera

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.galbera.Utils.Util
import com.galbera.fragments.Vendor_Fragments.Profile_Detail

class Profile_Detail_Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragement)

        replaceFragment(Profile_Detail())

    }

    internal fun replaceFragment(fragmentHolder: Fragment) {
        try {
            val fm = supportFragmentManager
            // Popping everything first leaves exactly one back stack entry after this commit.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val NextFragmentName = fragmentHolder::class.java.name
            val fragmentTran = fm.beginTransaction()


            fragmentTran.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.fade_out)



            fragmentTran.replace(R.id.container, fragmentHolder, NextFragmentName)
                .addToBackStack(NextFragmentName)

            fragmentTran.commit()
            hideKeyBoard()
        } catch (e: Exception) {
            Util.e("value", e.toString())
        }
    }

    fun addFragment(fragmentHolder: Fragment, animationValue: Int): Fragment? {
        try {
            val fm = this.supportFragmentManager
            val NextFragmentName = fragmentHolder::class.java.name
            val fragmentTran = fm.beginTransaction()


            fragmentTran.add(R.id.container, fragmentHolder, NextFragmentName)
                .addToBackStack(NextFragmentName)

            fragmentTran.commit()
            hideKeyBoard()
            return fragmentHolder
        } catch (e: Exception) {
            // On failure the caller gets null instead of the fragment.
            return null
        }

    }

    fun hideKeyBoard() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // With no focused view currentFocus is null; the exception is caught and nothing is
            // hidden.
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {
        }

    }

    override fun onBackPressed() {
        this.hideKeyBoard()
        // Example: with two entries the top one is popped; with one entry the activity closes
        // rather than showing an empty container.
        if (this.supportFragmentManager.backStackEntryCount > 1)
            super.onBackPressed()
        else
            this.finish()
    }
}
