/*
 * Shows one chat conversation between the signed-in user and a receiver, stored in Firebase
 * Realtime Database, and sends text and image messages into it. setData supplies the two ids, the
 * receiver type and the current user. onViewCreated then builds the room key, loads the receiver
 * profile once, starts a live block listener and binds an adapter to chat_rooms/key. Each send
 * pushes a Message_New under the room, writes a Chat_Histroy entry for each side and sends an FCM
 * notification. Images first go through the popup, permission and camera or gallery steps, then
 * upload to Cloud Storage before the message is written. The block field, kept current by the
 * listener, decides whether sending is allowed.
 */
package com.galbera.fragments

import android.Manifest
import android.app.Activity
import android.content.CursorLoader
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.FacebookSdk
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.mvc.imagepicker.ImageRotator
import com.galbera.Adapter.FireBaseRCLVAdapter
import com.galbera.Chat_Activity
import com.galbera.Helper.CustomAlertDialog
import com.galbera.Models.Block
import com.galbera.Models.Chat_Histroy
import com.galbera.Models.FireBaseUser
import com.galbera.Models.Message_New
import com.galbera.Models.User
import com.galbera.R
import com.galbera.Utils.Constants
import com.galbera.Utils.ImageUtil
import com.galbera.Utils.Util
import com.galbera.fcm.FcmNotificationBuilder
import com.galbera.fcm.MyFirebaseMessagingService

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

@Suppress("NAME_SHADOWING")
class Chat_Fragment() : Fragment(), View.OnClickListener {

    /**
     * userId and vendorId are the two ends of the room; reciverType "vendor" makes vendorId the
     * receiver's id, and any other value makes it userId.
     */
    var userId: String = ""
    var vendorId: String = ""
    var reciverType: String = ""
    /**
     * Room key set in onViewCreated and reused for chat_rooms, block, the Storage folder,
     * CHAT_ROOM and the notification group, so every path must agree on the order of the two ids.
     */
    lateinit var key: String
    /**
     * Optional list screen whose reloadList is called when this view is destroyed, so the list
     * reflects messages sent here.
     */
    var fragment: ChatList_Fragment? = null

    lateinit var messageRecyclerView: RecyclerView

    /**
     * Last value read from block/key, or null when that node is empty; its id holds the blocker's
     * user id or "both".
     */
    var block: Block? = null
    lateinit var mFirebaseDatabaseReference: DatabaseReference

    lateinit var msg: EditText
    var gson: Gson = GsonBuilder().create()
    /**
     * Set only when the one-time profile read in onViewCreated succeeds; methods that read it
     * earlier throw, which sendMessage and sendImage catch and turn into a toast.
     */
    lateinit var reciver: FireBaseUser
    /**
     * Records whether the camera item was chosen, so a later permission result knows whether to
     * open the camera or the gallery; onActivityResult clears it.
     */
    var isCameraSelected: Boolean = false

    /**
     * The "all" layout is registered as well but matches neither branch, so clicks on it do
     * nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.send_btn -> {
                if (isSend())
                    sendMessage()
            }
            R.id.image_get -> {
                //check block user or not
                if (isSendImage()) {
                    if ((activity as Chat_Activity).hideKeyBoard())
                        permissionPopUp(image_get)
                }


            }
        }

    }


    /**
     * Must run before the view is created, because onViewCreated reads these fields to build the
     * key and user is lateinit; returns this so it can be chained after construction.
     */
    fun setData(userId: String, vendorId: String, reciverType: String, user: User, fragment: ChatList_Fragment? = null): Chat_Fragment {
        this.userId = userId
        this.vendorId = vendorId
        this.reciverType = reciverType
        this.user = user
        this.fragment = fragment
        return this
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.frag_chat, null)

    lateinit var chat_lnr: LinearLayout
    /**
     * Dims the image button and the message field (0.5 while blocked, 1 otherwise); an
     * uninitialized view only prints a stack trace.
     */
    fun chat_lnrsetAlpha(alpha: Float) {
        try {
            image_get.setAlpha(alpha)
            msg.setAlpha(alpha)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Views are bound first because chat_lnrsetAlpha and the block listener touch image_get and
     * msg; the activity's right icons are hidden in admin chats.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chat_lnr = view.findViewById(R.id.chat_lnr)
        image_get = view.findViewById(R.id.image_get)
        msg = view.findViewById(R.id.msg)
        if (getAdminStatus()) {
            (activity as Chat_Activity).right_icon.visibility = View.GONE
            (activity as Chat_Activity).right_icon2.visibility = View.GONE
        } else {
            (activity as Chat_Activity).right_icon.visibility = View.VISIBLE
            (activity as Chat_Activity).right_icon2.visibility = View.VISIBLE
        }

        chat_lnrsetAlpha(1f)

        FirebaseAuth.getInstance()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
        // Pull-to-refresh is turned off because the adapter's database listener supplies the
        // messages.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false

        messageRecyclerView = view.findViewById<RecyclerView>(R.id.messageRecyclerView)
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().reference
        // Reads the receiver once from users/<type>/<id>; for example, reciverType "vendor" with
        // vendorId "v1" and no admin reads users/vendor/v1, while an admin chat reads under
        // "user".
        mFirebaseDatabaseReference.child("users")
                .child(if (getAdminStatus()) "user" else reciverType)
                .child(if (reciverType == "vendor") vendorId else userId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        Util.e("Cancellled", error.toString())
                        (activity as Chat_Activity).progressBar.visibility = View.GONE
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        Util.e("DATAChanged", snapshot.toString())
                        (activity as Chat_Activity).progressBar.visibility = View.GONE
                        try {
                            // A missing node yields null, so the !! throws and the catch shows the
                            // error toast; reciver then stays uninitialized.
                            reciver = snapshot.getValue(FireBaseUser::class.java)!!
                            (activity as Chat_Activity).title_head.text = reciver.name
                        } catch (e: Exception) {
                            Toast.makeText(getContext(), R.string.swr, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        arrayOf(requireView().findViewById<AppCompatImageView>(R.id.send_btn), image_get, requireView().findViewById<RelativeLayout>(R.id.all)).forEach {
            it.setOnClickListener(this)
        }
        val mLinearLayoutManager = LinearLayoutManager(context)
        // Stacking from the end makes the list start at its newest, bottom messages.
        mLinearLayoutManager.stackFromEnd = true
        messageRecyclerView.layoutManager = mLinearLayoutManager
        // For example, userId "u1" and vendorId "v1" give "u1_v1", except when the receiver is a
        // vendor who is the admin, which gives "v1_u1".
        key = if (reciverType == "vendor") {
            if (getAdminStatus()) vendorId + "_" + userId else userId + "_" + vendorId
        } else {
            userId + "_" + vendorId
        }
        // The room key is published here and cleared in onDestroyView, so it is only set while
        // this chat is on screen.
        MyFirebaseMessagingService.CHAT_ROOM = key


        //query for checking block or not
        isBlocked()


        // The adapter listens on chat_rooms/key and receives the current user's id to tell own
        // messages from the receiver's.
        val fireBaseRCLVAdapter = FireBaseRCLVAdapter((activity as Chat_Activity), mFirebaseDatabaseReference.child("chat_rooms").child(key), context, user.id, this)
        fireBaseRCLVAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Scrolls to the new message when nothing is fully visible yet, or when it was
            // appended right after the last fully visible row; with rows 0-9 visible and one
            // inserted at 10 (count 11), 10 >= 10 and 9 == 9, so it scrolls, but with row 5 last
            // visible it stays put.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                val itemCount = fireBaseRCLVAdapter.itemCount
                val lastVisiblePosition: Int = mLinearLayoutManager.findLastCompletelyVisibleItemPosition()
                if (lastVisiblePosition == -1 || positionStart >= (itemCount - 1) && lastVisiblePosition == (positionStart - 1)) {
                    messageRecyclerView.scrollToPosition(positionStart)
                }
            }
        })
        messageRecyclerView.adapter = fireBaseRCLVAdapter

    }

    /**
     * Compares the id on the receiver's side with Constants.ADMIN_CHAT_ID.
     */
    private fun getAdminStatus() =
            if (reciverType == "vendor")
                vendorId == Constants.ADMIN_CHAT_ID
            else
                userId == Constants.ADMIN_CHAT_ID

    /**
     * Restores the activity's shared header (white icon, "Chat" title, hidden icons), because the
     * activity outlives this view.
     */
    override fun onDestroyView() {
        try {
            (activity as Chat_Activity).right_icon
                    .setColorFilter(ContextCompat.getColor(context!!, R.color.white), PorterDuff.Mode.SRC_IN)

        } catch (e: Exception) {
        }
        if (fragment != null)
            fragment!!.reloadList()
        (activity as Chat_Activity).title_head.text = "Chat"
        (activity as Chat_Activity).right_icon.visibility = View.GONE
        (activity as Chat_Activity).right_icon2.visibility = View.GONE
        MyFirebaseMessagingService.CHAT_ROOM = ""
        // The room's and the block's listeners stop with the view; onViewCreated adds them again.
        (messageRecyclerView.adapter as FireBaseRCLVAdapter).removeListener()
        // Must use the same listener instance stored by isBlocked, or the live block listener
        // keeps firing after the view is gone.
        mFirebaseDatabaseReference.child("block").child(key).removeEventListener(blockListener)
        super.onDestroyView()
    }

    /**
     * Scrolls to the last item only when there is more than one item.
     */
    fun smoothScrool() {

        if (messageRecyclerView.adapter!!.itemCount > 1)
            messageRecyclerView.smoothScrollToPosition(messageRecyclerView.adapter!!.itemCount - 1)
    }

    /**
     * Returns true only when there is no block and the text is not blank; when blocked, the toast
     * says who blocked, and a block id of "both" counts as the current user's own block.
     */
    fun isSend(): Boolean {
        if (block != null)

            if (block!!.id == user.id || block!!.id == "both")
                Toast.makeText(context, "You blocked ${reciver.name}. Can't send any message ☹"
                        , Toast.LENGTH_SHORT).show()
            else
                Toast.makeText(context, "You are blocked by ${reciver.name}. Can't send any message. ☹"
                        , Toast.LENGTH_SHORT).show()
        else {
            if (msg.text.isNotBlank()) {
                return true
            } else
                Toast.makeText(context, R.string.pls_add_msg
                        , Toast.LENGTH_SHORT).show()
        }
        return false
    }

    lateinit var image_get: ImageView

    lateinit var user: User
    /**
     * Returns true only when there is no block; unlike isSend, a "both" block shows the "You are
     * blocked by" text.
     */
    fun isSendImage(): Boolean {
        if (block != null)
            if (block!!.id == user.id)

                Toast.makeText(context, "You blocked ${reciver.name}. Can't send any message ☹"
                        , Toast.LENGTH_SHORT).show()
            else
                Toast.makeText(context, "You are blocked by ${reciver.name}. Can't send any message. ☹"
                        , Toast.LENGTH_SHORT).show()
        else
            return true
        return false
    }

    /**
     * Writes the message to the room, then mirrors it into chat_history under each side's id, so
     * each user's list shows the other party's name and picture. A failure partway, such as a null
     * receiver uid or token, leaves the earlier writes in place and shows a toast.
     */
    fun sendMessage() {

        try {
            val mn = Message_New()
            mn.message = msg.text.toString()
            mn.deviceToken = reciver.firebasetoken

            mn.op_name = user.fullName
            mn.op_id = user.id!!

            // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own time
            // when the value is written.
            mn.timestamp = ServerValue.TIMESTAMP
            mn.profilePic = user.thumbImage
            // Takes the category from the receiver when the receiver is a vendor, otherwise from
            // the current user.
            mn.category_name = if (reciverType == "vendor") reciver.category else user.category_name
            mFirebaseDatabaseReference.child("chat_rooms").child(key).push().setValue(mn)

            //history my =  opposite reciver
            Chat_Histroy(mn).also {
                it.op_id = user.id!!
                it.op_name = user.fullName
                it.profilePic = user.thumbImage
                mFirebaseDatabaseReference.child("chat_history").child(reciver.uid!!).child(user.id!!).setValue(it)
            }

            //history opposite  recever = my
            Chat_Histroy(mn).also {
                it.op_id = reciver.uid
                it.op_name = reciver.name
                it.profilePic = reciver.profilePic
                mFirebaseDatabaseReference.child("chat_history").child(user.id!!).child(reciver.uid!!).setValue(it)
            }

            this.msg.setText("")
            // The !! on the receiver's token throws after the database writes when the token is
            // null, so the message is saved but no notification goes out.
            sendPushNotificationToReceiver(user.fullName!!, mn.message, user.id!!, FirebaseInstanceId.getInstance().token,
                    reciver.firebasetoken!!)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, R.string.swr, Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * Shows the camera/gallery menu. From Android M on it requests the first missing permission
     * (camera, then write storage, for the camera item; read storage for the gallery item) instead
     * of opening the picker. Below M, permissions are granted at install, so the picker opens
     * directly.
     */
    fun permissionPopUp(view: View) {

        val popup = PopupMenu(context!!, view, Gravity.TOP)
        //inflating menu from xml resource
        popup.menuInflater.inflate(R.menu.popupmenu, popup.menu)

        //adding click listener
        popup.setOnMenuItemClickListener { item ->
            isCameraSelected = true
            when (item.itemId) {
                R.id.pop1 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context!!.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            callIntent(PERMISSION_CAMERA)

                        } else if (context!!.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            callIntent(PERMISSION_WRITE_EXTERNAL_STORAGE)
                        } else {
                            callIntent(IMAGE_CAMERA)
                        }


                    } else {
                        callIntent(IMAGE_CAMERA)

                    }
                }
                R.id.pop2 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        isCameraSelected = false
                        if (context!!.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            callIntent(PERMISSION_READ_EXTERNAL_STORAGE)

                        } else {
                            callIntent(IMAGE_GALARY)
                        }

                    } else {

                        callIntent(IMAGE_GALARY)

                    }
                }
            }
            // Returning false reports the menu click as not consumed.
            false
        }
        popup.show()

    }
    /**
     * Case ids understood by callIntent only; the codes passed to Android for results come from
     * Constants.
     */
    private val IMAGE_GALARY = 1100
    private val IMAGE_CAMERA = 1000
    private val PERMISSION_CAMERA = 1200
    private val PERMISSION_READ_EXTERNAL_STORAGE = 1300
    private val PERMISSION_WRITE_EXTERNAL_STORAGE = 1400
    private val PERMISSION_INTERNET = 1600

    /**
     * Only grantResults[0] is checked, so for the camera request, which asks for three
     * permissions, the camera grant alone decides; a cancelled request gives empty arrays and
     * shows the denied toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            Constants.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (!isCameraSelected) {
                        callIntent(IMAGE_GALARY)
                    } else {
                        callIntent(IMAGE_CAMERA)
                    }

                } else {
                    // permission denied
                    Toast.makeText(getContext(), "Permission not granted for Read", Toast.LENGTH_LONG).show()
                }
                return
            }
            Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (!isCameraSelected) {
                        callIntent(IMAGE_GALARY)
                    } else {
                        callIntent(IMAGE_CAMERA)
                    }

                } else {
                    // permission denied
                    Toast.makeText(getContext(), "Permission Denied can't select image", Toast.LENGTH_LONG).show()
                }
                return

            }
            // Opens the camera only if the camera item was the one chosen.
            Constants.MY_PERMISSIONS_REQUEST_CAMERA -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (isCameraSelected) {
                        callIntent(IMAGE_CAMERA)
                    }
                } else {

                    // permission denied
                    Toast.makeText(getContext(), "Camera  permission denied ", Toast.LENGTH_LONG).show()
                }
                return

            }
        }
    }

    /**
     * imageUri is cleared first so the camera branch of onActivityResult cannot reuse a URI from
     * an earlier pick.
     */
    fun callIntent(caseid: Int) {
        var intent: Intent
        imageUri = null
        when (caseid) {
            IMAGE_GALARY -> {
                intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, Constants.SELECT_FILE)
            }
            IMAGE_CAMERA -> {
                intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Every capture uses the same image.jpg at the external storage root, so each new
                // photo overwrites the last one.
                var file: File = File(Environment.getExternalStorageDirectory().toString() + File.separator + "image.jpg")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Calling the FileProvider getUriForFile to generate the uri for the image.
                    imageUri = FileProvider.getUriForFile(this.context!!, "com.galbera.provider", file)
                } else {
                    imageUri = Uri.fromFile(file)
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                startActivityForResult(intent, Constants.REQUEST_CAMERA)
            }
            PERMISSION_CAMERA -> {
                requestPermissions(
                        arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), Constants.MY_PERMISSIONS_REQUEST_CAMERA)// Asking for permission

            }

            PERMISSION_READ_EXTERNAL_STORAGE -> {
                requestPermissions(
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)// Asking for permission


            }

            PERMISSION_WRITE_EXTERNAL_STORAGE -> {
                requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)// Asking for permission


            }
            PERMISSION_INTERNET -> {
                requestPermissions(
                        arrayOf(Manifest.permission.INTERNET), Constants.MY_PERMISSIONS_REQUEST_INTERNET)

            }

        }
    }

    var imageUri: Uri? = null
    /**
     * Handles only RESULT_OK. The gallery branch resolves the picked file, fixes its orientation
     * and sends a URI to the re-encoded bitmap. The camera branch resizes and rotates the capture,
     * writes it back over image.jpg and sends that file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.SELECT_FILE) {
                try {
                    var selectedImage: Uri? = data?.data
                    var sourceString: String? = null
                    val proj = arrayOf(MediaStore.Images.Media.DATA)
                    // Resolves the picked content URI to a file path through the DATA column so
                    // the file can be decoded and its orientation read. Any failure, including a
                    // null data intent, ends in the outer catch with a toast.
                    val cursor: Cursor = CursorLoader(this.context, selectedImage, proj, null, null, null).loadInBackground()
                    cursor.use {
                        val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        // If the cursor has no rows, getString throws and the outer catch shows
                        // the error toast.
                        cursor.moveToFirst()
                        sourceString = cursor.getString(column_index)
                    }

                    val bitmap = ImageUtil.decodeFile(sourceString)
                    try {
                        // This shadows the decoded bitmap with the orientation-corrected copy that
                        // is then turned into a URI.
                        var bitmap = ImageUtil.modifyOrientation(bitmap, sourceString)
                        // CALL THIS METHOD TO GET THE URI FROM THE BITMAP

                        imageUri = ImageUtil.getImageUri(getContext(), bitmap)
                        if (imageUri != null) {
                            sendImage(imageUri!!)
                            imageUri.let { Util.e("URL galary", it.toString()) }
                        } else
                            Toast.makeText(getContext(), "Something went to wrong. please try again.", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        Toast.makeText(getContext(), "Something went to wrong. please try again.", Toast.LENGTH_SHORT).show()
                        e.printStackTrace()

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(getContext(), R.string.swr, Toast.LENGTH_SHORT).show()
                }
            }
            if (requestCode == Constants.REQUEST_CAMERA) {
                var thumbnail: Bitmap?

                try {
                    // If resizing or rotating throws, imageUri still holds the capture URI set in
                    // callIntent, so the unprocessed photo is sent.
                    thumbnail = com.galbera.Utils.ImageUtil.getImageResized(context, imageUri)!!
                    var rotation: Int = ImageRotator.getRotation(context, imageUri, true)
                    thumbnail = ImageRotator.rotate(thumbnail, rotation)!!
                    var file: File = File(Environment.getExternalStorageDirectory().toString() + File.separator + "image.jpg")
                    imageUri = FileProvider.getUriForFile(this.context!!, "com.galbera.provider", file)

                    var out: FileOutputStream? = FileOutputStream(file)
                    // PNG is lossless, so the quality value 80 has no effect on the written file.
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 80, out)
                    out?.flush()
                    out?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (imageUri != null) {
                    sendImage(imageUri!!)
                } else
                    Toast.makeText(getContext(), "Something went to wrong. please try again.", Toast.LENGTH_SHORT).show()
            }
        }
        // Cleared on every result, including cancelled ones, so the next popup starts fresh.
        isCameraSelected = false
    }

    /**
     * Builds an image message with empty text and names the upload Images/<key>/<current millis>,
     * so two uploads in the same room only share a name if they happen in the same millisecond.
     */
    fun sendImage(uri: Uri) {
        try {
            val mn = Message_New()
            mn.message = ""
            mn.deviceToken = reciver.firebasetoken
            mn.op_name = user.fullName

            mn.op_id = user.id!!
            mn.timestamp = ServerValue.TIMESTAMP
            mn.profilePic = user.thumbImage
            mn.category_name = if (reciverType == "vendor") reciver.category else user.category_name
            val storageRef = FirebaseStorage.getInstance().getReference("Images").child(key).child(System.currentTimeMillis().toString())
            requireView().findViewById<RelativeLayout>(R.id.lnr_message).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_message).setText("Uploading Image")
            putImageInStorage(storageRef, uri, key, mn)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, R.string.swr, Toast.LENGTH_SHORT).show()

        }


    }

    /**
     * Works in two stages: the file upload, then the download URL request. The message and both
     * history entries are written only after the URL arrives, so a failed upload leaves the room
     * unchanged. The notification text is "Image" rather than the empty message body.
     */
    private fun putImageInStorage(storageReference: StorageReference, uri: Uri, key: String, message_n: Message_New) {
        // First upload the image to Cloud Storage
        storageReference.putFile(uri)
                .addOnSuccessListener { it ->
                    // After the image loads, get a public downloadUrl for the image
                    // and add it to the message.
                    it.storage.downloadUrl.addOnSuccessListener { uri ->
                        //UI, while the chat is still shown; the message is sent either way
                        view?.findViewById<TextView>(R.id.text_message)?.setText("Image uploaded successfully")

                        message_n.imageURL = uri.toString()
                        mFirebaseDatabaseReference.child("chat_rooms").child(key).push().setValue(message_n)


                        //history my =  opposite reciver
                        Chat_Histroy(message_n).also {
                            it.op_id = user.id!!
                            it.op_name = user.fullName
                            it.profilePic = user.thumbImage
                            FirebaseDatabase.getInstance().reference.child("chat_history").child(reciver.uid!!).child(user.id!!).setValue(it)
                        }

                        //history opposite  recever = my
                        Chat_Histroy(message_n).also {
                            it.op_id = reciver.uid
                            it.op_name = reciver.name
                            it.profilePic = reciver.profilePic
                            FirebaseDatabase.getInstance().reference.child("chat_history").child(user.id!!).child(reciver.uid!!).setValue(it)
                        }

                        hideview()

                        sendPushNotificationToReceiver(user.fullName!!, "Image", user.id!!, FirebaseInstanceId.getInstance().token
                                , reciver.firebasetoken!!)
                    }
                }
                .addOnFailureListener { e ->
                    view?.findViewById<TextView>(R.id.text_message)?.setText("Something went wrong")
                    hideview()
                    Util.e("Image upload task was not successful.", e.toString())
                }
    }

    /**
     * Hides the upload banner 2000 ms later through a Handler on the calling thread's looper;
     * view? skips this if the view is gone by then.
     */
    fun hideview() {
        Handler().postDelayed({
            view?.findViewById<RelativeLayout>(R.id.lnr_message)?.visibility = View.GONE
        }, 2000)
    }

    fun sendPushNotificationToReceiver(username: String, message: String, uid: String,
                                       firebaseToken: String?, receiverFirebaseToken: String) {
        // Skips the notification when the receiver's token has at most one character, for example
        // an empty token.
        if (receiverFirebaseToken.length > 1) {

            FcmNotificationBuilder.initialize()
                    .title(username)
                    .message(getMessage(message))
                    .username(username)
                    .uid(uid)
                    .Group(key)
                    .op_id(user.id)
                    .firebaseToken(firebaseToken)
                    .receiverFirebaseToken(receiverFirebaseToken)
                    .send()
        }
    }

    /*
    *fetch short message to send using fcm
     */
    fun getMessage(message: String): String {
        // Messages of 50 or more characters become a space, the first 49 characters and "..."; a
        // 60-character message gives 53 characters, and a 49-character one is sent unchanged.
        return if (message.length >= 50) " ${message.subSequence(0, 49)}..."
        else message
    }


    /**
     * The left button runs block(), which either adds or removes a block depending on the current
     * state; the message shown is picked from isBlock().
     */
    fun blockAlert() {

        val alert = object :CustomAlertDialog(activity!!) {
            override fun leftButtonClick() {
                block()
                dismiss()

            }

            override fun rightButtonClick() {
                dismiss()

            }
        }
        if (isBlock()) {
            alert.setMessage(R.string.block_chat)
        }
        else {

            alert.setMessage(R.string.unblock_chat)
        }
        alert.show()

    }

    /**
     * Returns true when the current user has not placed a block (no block, or only the
     * receiver's), and false when the block id is the user's own id or "both".
     */
    fun isBlock(): Boolean {

        return if (block == null)
            true
        else if (block!!.id == user.id)
            false
        else if (block!!.id.equals("both"))
            false
        else
            true

    }

    /**
     * Moves the block node through its states: none gives the user's id; the user's own id removes
     * the node; the receiver's id gives "both"; "both" gives the receiver's uid. The other side's
     * live listener sees each write.
     */
    fun block() {
        val block = (if (this.block == null) Block() else this.block!!).also {
            if (it.id == user.id) {
                mFirebaseDatabaseReference.child("block").child(key).setValue(null).addOnCompleteListener {
                    if (it.isComplete) {
                        this.block = null
                        chat_lnrsetAlpha(1f)
                        try {
                            (activity as Chat_Activity).right_icon
                                    .setColorFilter(ContextCompat.getColor(context!!, R.color.white), PorterDuff.Mode.SRC_IN)

                        } catch (e: Exception) {
                        }

                    }
                }
                // This return leaves block() itself, since also is inline, so the write below is
                // skipped after a removal.
                return
            }
            it.id = if (this.block == null) user.id else getBlockid(this.block!!)
            it.timestamp = ServerValue.TIMESTAMP
        }

        // The local field and the dimmed UI are updated once the write completes; the block
        // listener also reports the same change.
        mFirebaseDatabaseReference.child("block").child(key).setValue(block).addOnCompleteListener {
            this.block = block
            chat_lnrsetAlpha(.5f)
            try {
                (activity as Chat_Activity).right_icon
                        .setColorFilter(ContextCompat.getColor(context!!, R.color.blocked), PorterDuff.Mode.SRC_IN)

            } catch (e: Exception) {
            }


        }
    }

    /**
     * For example, a blank id becomes the current user's id, "both" becomes the receiver's uid,
     * and a receiver uid becomes "both".
     */
    fun getBlockid(block: Block): String {
        return if (block.id.isBlank())
            user.id!!
        else if (block.id == "both")
            reciver.uid!!
        else
            "both"

    }

    lateinit var blockListener: ValueEventListener
    /**
     * Keeps a live listener on block/key, so a block placed or removed by either side immediately
     * updates the field, the input alpha and the icon colour; the listener is stored for removal
     * in onDestroyView.
     */
    fun isBlocked() {

        mFirebaseDatabaseReference.child("block").child(key)
        blockListener = mFirebaseDatabaseReference.child("block").child(key).addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Util.e("Cancelled ", error.toString())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    if (snapshot.value != null) {
                        block = snapshot.getValue(Block::class.java)
                        chat_lnrsetAlpha(.5f)
                        try {
                            (activity as Chat_Activity).right_icon
                                    .setColorFilter(ContextCompat.getColor(context!!, R.color.blocked), PorterDuff.Mode.SRC_IN)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    else {
                        block = null
                        chat_lnrsetAlpha(1f)
                        try {
                            (activity as Chat_Activity).right_icon
                                    .setColorFilter(ContextCompat.getColor(context!!, R.color.white), PorterDuff.Mode.SRC_IN)

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        Util.e("values", "no value found")
                    }
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * The left button deletes the conversation for the current user; the right one only closes the
     * dialog.
     */
    fun deleteAlert() {
        val alert = object :CustomAlertDialog(activity!!) {
            override fun leftButtonClick() {
                delete()
                dismiss()

            }

            override fun rightButtonClick() {
                dismiss()

            }
        }

        alert.setMessage(R.string.delete_chat)
        alert.show()

    }

    /**
     * Removes this user's history entry, then marks each room message as deleted by this user. A
     * message already marked by the other user becomes "1" and is dropped from the room; for
     * example, deleteby "" becomes the user's id and is kept, while deleteby "otherId" becomes "1"
     * and is removed.
     */
    fun delete() {


        FirebaseDatabase.getInstance().reference.child("chat_history").child(user.id!!).child(reciver.uid!!).setValue(null)
        val chatHashMap = (messageRecyclerView.adapter as FireBaseRCLVAdapter).getChat_hash_map()
        // The copy shares the Message_New objects with the adapter's map, so deleteby changes
        // below show up in both maps; only the null entries differ.
        val roomHashMap = HashMap<String, Message_New?>(chatHashMap)
        //delete one side
        for (i in chatHashMap) {
            val deletebyId = i.value.deleteby
            //mark as deleted by this user; once the other side has deleted it too, the message is removed
            val nDeleteby = if (deletebyId.isBlank() || deletebyId.equals(user.id)) user.id else "1"

            i.value.deleteby = nDeleteby!!

            if (i.value.deleteby.equals("1")) {
                roomHashMap[i.key] = null

            }
        }


        // This replaces the whole room with the edited copy. Entries set to null are dropped, and
        // the rest keep their new deleteby marks.
        mFirebaseDatabaseReference.child("chat_rooms").child(key).setValue(roomHashMap).addOnCompleteListener {
            if (it.isSuccessful) {
                Toast.makeText(getContext(), "Deleted Successfully ", Toast.LENGTH_SHORT).show()
                (messageRecyclerView.adapter as FireBaseRCLVAdapter).clearlist()
            }

            else
                Toast.makeText(getContext(), R.string.swr, Toast.LENGTH_SHORT).show()


        }

    }

    private val TAG = "log"
    /**
     * Writes the bitmap as a JPEG at quality 30 into the file from getOutputMediaFile; open or
     * write errors are only logged.
     */
    private fun storeImage(image: Bitmap): String? {
        val pictureFile = getOutputMediaFile()
        if (pictureFile == null) {
            return null
        }
        try {
            val fos = FileOutputStream(pictureFile)
            image.compress(Bitmap.CompressFormat.JPEG, 30, fos)
            fos.close()
        } catch (e: FileNotFoundException) {
            Log.d(TAG, "File not found: " + e.message)
        } catch (e: IOException) {
            Log.d(TAG, "Error accessing file: " + e.message)
        }
        return null
    }

    /**
     * Create a File for saving an image
     */
    fun getOutputMediaFile(): File? {
        val mediaStorageDir = File(
                Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                        + FacebookSdk.getApplicationContext().packageName
                        + "/Files")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) return null
        }

        val timeStamp = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
        val mediaFile: File
        val mImageName = "MI_$timeStamp.jpg"
        mediaFile = File(mediaStorageDir.path + File.separator + mImageName)
        Log.v(TAG, "save:  " + mediaStorageDir.absoluteFile)
        return mediaFile
    }

}
