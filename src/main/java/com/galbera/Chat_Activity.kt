/*
 * Hosts a chat screen that shows either one conversation or the chat history, chosen from the
 * launching intent. onCreate reads "chat_id" and "userType" and builds a Chat_Fragment from the
 * session user's id and the other party's id, ordered by role. Without a chat id it builds a
 * ChatHIstory_Fragment instead, and addFragment pushes whichever was built. The toolbar icons act
 * on the fragment at the top of the back stack, which getCurrentFragment looks up by the tag of
 * the last back stack entry. Firebase Auth helpers sign the session user in and then write their
 * record under "users/<userType>/<id>".
 */
package com.galbera

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.galbera.Helper.SessionManager
import com.galbera.Models.FireBaseUser
import com.galbera.Utils.Util
import com.galbera.fragments.ChatHIstory_Fragment
import com.galbera.fragments.Chat_Fragment

class Chat_Activity : AppCompatActivity(),View.OnClickListener {


    lateinit var sessionManager:  SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        sessionManager = SessionManager(this)
        // mAuth is lateinit, so createuser, signUser and firevaseUser throw if they run before
        // this assignment.
        mAuth = FirebaseAuth.getInstance()
        progressBar = findViewById(R.id.progressBar)

        right_icon = findViewById(R.id.right_icon)
        right_icon2 = findViewById(R.id.right_icon2)
        title_head = findViewById(R.id.title)

        var data = intent
        var people_chat = data.getStringExtra("chat_id")

        // When the intent has no "chat_id" extra, the history list is shown instead of a
        // conversation.
        if (people_chat != null){


            // Kotlin's nullable equals returns false for a missing "userType", so that case takes
            // the user branch. The two ids swap places between the branches: a vendor passes its
            // own id first and the chat id second, and anyone else passes the chat id first.
            if(data.getStringExtra("userType").equals("vendor")){
                Util.e("chat vendor",sessionManager.getUser().id +"_"+ people_chat)
                val handleArgumentFragment = Chat_Fragment().setData(sessionManager.getUser().id , people_chat,"vendor",sessionManager.getUser())

                addFragment(handleArgumentFragment, 0)
            }else{
                Util.e("Chat user ",people_chat+"_"+sessionManager.getUser().id)
                val handleArgumentFragment = Chat_Fragment().setData(people_chat, sessionManager.getUser().id,"user",sessionManager.getUser())
                addFragment(handleArgumentFragment, 0)
            }

        }else{

            val handleArgumentFragment = ChatHIstory_Fragment()
            addFragment(handleArgumentFragment, 0)


        }

        // The back arrow and both right icons share this activity's onClick.
        val views = arrayOf<ImageView>(findViewById(R.id.iv_back), right_icon,right_icon2)
        for (v in views) {
            v.setOnClickListener(this)
        }



    }

    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.right_icon -> {
                // The icons act only when the top fragment is a Chat_Fragment, so while the
                // history list is on top, taps do nothing.
                if (getCurrentFragment() is Chat_Fragment) {
                    var chatFragment = getCurrentFragment() as Chat_Fragment

                    chatFragment.blockAlert()
                }
            }

            R.id.right_icon2 -> {
                if (getCurrentFragment() is Chat_Fragment) {
                    var chatFragment = getCurrentFragment() as Chat_Fragment

                    chatFragment.deleteAlert()
                }
            }


            // The back arrow goes through the same onBackPressed as the system back, so it also
            // hides the keyboard and finishes the activity on the last entry.
            R.id.iv_back -> onBackPressed()
        }

    }

    lateinit var mAuth: FirebaseAuth

    /**
     * Sign-in is attempted when creation completes, whether or not it succeeded, so an email that
     * already has an account still goes on to sign in.
     */
    internal fun createuser(email: String, pass: String) {

        try {
            mAuth.createUserWithEmailAndPassword(email, pass)

                .addOnCompleteListener(this, OnCompleteListener<AuthResult> { task ->
                    Log.d("TAG", "createUserWithEmail:onComplete:" + task.isSuccessful)
                    signUser(email, pass)
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    /**
     * Only a successful sign-in writes the database record; a failure just logs the exception.
     */
    internal fun signUser(email: String, pass: String) {

        mAuth.signInWithEmailAndPassword(email, pass)
            .addOnCompleteListener(this, OnCompleteListener<AuthResult> { task ->
                Util.e("TAG", "signInWithEmail:onComplete:" + task.isSuccessful)


                if (!task.isSuccessful) {

                    Util.e("TAG", "signInWithEmail " + task.exception)

                } else {

                    firevaseUser()
                    Util.e("TAG", " SignIn With Email" + task.isSuccessful + " :Result: " + task.result)

                }
            })


    }



    /**
     * setValue replaces whatever is stored at users/<userType>/<id> with the session user plus the
     * current Firebase uid. This runs only after a successful sign-in, so currentUser is set.
     */
    fun firevaseUser() {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val databaseReference = firebaseDatabase.reference.child("users")
        databaseReference.child(sessionManager.getUser().userType).child(sessionManager.getUser().id).setValue(FireBaseUser(sessionManager.getUser(),mAuth.currentUser!!.uid))
    }

    fun  getListUsers(){
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val databaseReference = firebaseDatabase.reference.child("users")
        // Reads the opposite role's list: a vendor reads "user", and any other type reads
        // "vendor".
        var chlid = "vendor"
        if(sessionManager.getUser().userType.equals("vendor"))
            chlid = "user"

        databaseReference.child(chlid).addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onCancelled(error: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                val array = java.util.ArrayList<FireBaseUser>()

                for (postSnapshot in snapshot.children) {
                    val fireBaseUser =postSnapshot.getValue(FireBaseUser::class.java) as FireBaseUser
                    array.add(fireBaseUser)

                }
            }

        })
    }

    lateinit var progressBar: ProgressBar
    lateinit var mAuthListener: FirebaseAuth.AuthStateListener

    lateinit var right_icon: ImageView
    lateinit var right_icon2: ImageView


    lateinit var title_head: TextView




    /**
     * The fragment's class name is used both as its tag and as its back stack entry name, and
     * getCurrentFragment relies on that pairing. Fade animations apply on add and slide animations
     * on pop. The method returns the fragment, or null if building the transaction throws.
     */
    fun addFragment(fragmentHolder: Fragment, animationValue: Int): Fragment? {



        try {
            val fragmentManager = supportFragmentManager
            val fragmentTag = fragmentHolder.javaClass.name

            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(
                android.R.animator.fade_in,
                android.R.animator.fade_out,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            fragmentTransaction.add(R.id.frag_container, fragmentHolder, fragmentTag)
                .addToBackStack(fragmentTag)
            fragmentTransaction.commit()
            hideKeyBoard()
            return fragmentHolder
        } catch (e: Exception) {

            return null
        }

    }

    /**
     * A null currentFocus throws inside the try and is swallowed, so this always returns true.
     */
    fun hideKeyBoard(): Boolean {
        try {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            inputManager.hideSoftInputFromWindow(this.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        } catch (e: Exception) {

        }

        return true
    }


    override fun onBackPressed() {
        hideKeyBoard()
        val mHandler = Handler()
        val mFragmentManager = supportFragmentManager

        // The fragment added in onCreate is entry 1, so popping it would leave an empty container;
        // the activity finishes instead. With history plus a chat (count 2), back returns to the
        // history.
        if (mFragmentManager.backStackEntryCount > 1) {

            super@Chat_Activity.onBackPressed()

        } else {
            finish()

        }

    }
    fun getCurrentFragment(): Fragment? {
        try {
            val fragmentManager = supportFragmentManager
            // The last entry's name equals the class-name tag given in addFragment. An
            // out-of-range index is reported as null.
            val fragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name
            return fragmentManager.findFragmentByTag(fragmentTag)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            return null
        }

    }
}
