/*
 * A dialog for creating or editing a photo album. It picks an image, uploads it right away, shows
 * the uploaded images in a swipeable pager with dot indicators, and passes the title and
 * description to the host fragment to save. When it is built with an AlbumDetail it opens in edit
 * mode: the fields are filled in and the existing attachments are shown. Without one it opens
 * empty. tempAlbumList is the shared state: each upload appends the server's TempImageModel, a
 * delete removes the current page's entry, and onMediaSelected rebuilds the pager from that list.
 * The host fragment must be a Media_List_Fragment, because every upload, delete, save and refresh
 * call is cast to it.
 */
package com.galbera.Custom_Views

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.galbera.Models.AlbumDetail
import com.galbera.Models.Album_Attachment
import com.galbera.Models.TempImageModel
import com.galbera.R
import com.galbera.Utils.Constants
import com.galbera.Utils.Util
import com.galbera.fragments.Vendor_Fragments.Media_List_Fragment
import com.galbera.interfaces.Type_Token
import com.galbera.Helper.WebService
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * A null album means create mode. position is not read here; it is passed unchanged to
 * addUpdateAlbum and defaults to -1.
 */
class Add_media_pop_up(internal var context: Context, internal val fragment: Fragment, internal val album: AlbumDetail? = null, internal val position: Int = -1) : Dialog(context), View.OnClickListener, TextWatcher, ViewPager.OnPageChangeListener {

    /**
     * Rebuilt on every addBottomDots call. It is first assigned there, which only happens once the
     * pager has an adapter.
     */
    lateinit var dots: ArrayList<TextView>

    /**
     * Holds the images already on the server, in pager order. The first entry's album_id serves as
     * the album id for a new album, both for later uploads and for Done.
     */
    var tempAlbumList : ArrayList<TempImageModel> = arrayListOf()

    var tempAlbumFileList : ArrayList<File> = arrayListOf()

    init {
        // requestWindowFeature must run before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pop_add_media)
        (arrayOf<View?>(findViewById(R.id.upload), findViewById(R.id.cross), findViewById(R.id.done),findViewById<CardView>(R.id.upload2),findViewById<CardView>(R.id.cvDelete))).forEach { it!!.setOnClickListener(this) }
        findViewById<TextView>(R.id.done).text = "Done"

        // In edit mode, each attachment is copied into a TempImageModel, so deletes and new
        // uploads work on the same list as in create mode. Both image fields get album_image.
        if(album!=null){
            tempAlbumList.clear()
            for(item in album.album_attachments){
                var tempImageModel = TempImageModel()
                tempImageModel.album_id = album.id.toInt()
                tempImageModel.image_id = item.id.toInt()
                tempImageModel.album_thumb_image = item.album_image
                tempImageModel.album_image = item.album_image
                tempAlbumList.add(tempImageModel)
            }
            findViewById<EditText>(R.id.title).setText(album.album_title)
            findViewById<EditText>(R.id.description).setText(album.album_description)
            findViewById<CardView>(R.id.upload).visibility = View.GONE
            findViewById<CardView>(R.id.upload2).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cvDelete).visibility = View.VISIBLE
            // The first pager shows album_attachments directly. After the first upload or delete,
            // onMediaSelected swaps in Media_Pager over tempAlbumList. The page indices match
            // because that list was built in the same order.
            findViewById<ViewPager>(R.id.media_pager).adapter = Media_Pager2(album.album_attachments,context)
            findViewById<TextView>(R.id.done).text = "Update"
            findViewById<TextView>(R.id.title1).text = "Edit"
            findViewById<TextView>(R.id.title2).setTextColor(context.resources.getColor(R.color.colorPrimary))
            findViewById<TextView>(R.id.descrip).setTextColor(context.resources.getColor(R.color.colorPrimary))
            findViewById<ViewPager>(R.id.media_pager).addOnPageChangeListener(this)
            // When the album has no attachments, the adapter count is 0, so no dots are drawn and
            // no active dot is set.
            addBottomDots(0)
        }
        // The listener is registered after the prefilled setText, so loading an existing
        // description does not trigger the length warning.
        findViewById<EditText>(R.id.description).addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // The warning goes by the length the text has after this change: count characters are
        // replaced by after new ones.
        if(s!!.length - count + after >= 199){
            Toast.makeText(context, R.string.descrip_a, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onClick(v: View?) {
        // Only the five views registered in init send clicks here.
        when (v!!.id) {

            R.id.upload, R.id.upload2 -> callMedia()

            // For a new album, verify has already made sure the pager holds images. In create mode
            // that pager is built from tempAlbumList, so tempAlbumList[0] exists.
            R.id.done -> if (verify()){
                (fragment as Media_List_Fragment).addUpdateAlbum(findViewById<EditText>(R.id.title).text.toString(),findViewById<EditText>(R.id.description).text.toString(),if(album == null) tempAlbumList[0].album_id.toString() else album.id,object : Media_List_Fragment.AlbumCallback {
                    override fun onSuccess() {
                        // Both branches dismiss the dialog first and then reload the fragment's
                        // album list.
                        dismiss()
                        if (album == null ){
                            (fragment as Media_List_Fragment).getAlbums()
                        }else{
                            (fragment as Media_List_Fragment).getAlbums()
                        }
                    }
                }, position)
            }
            R.id.cross -> {
                // Images uploaded before cancelling are already on the server, so the list is
                // refreshed to show them. With nothing uploaded, the dialog just closes.
                if(tempAlbumList.isNotEmpty()){
                    (fragment as Media_List_Fragment).getAlbums()
                    dismiss()
                }else{
                    dismiss()

                }

            }
            R.id.cvDelete ->{
                // An album must keep at least one image, so deleting is only offered while more
                // than one remains.
                if(tempAlbumList.size>1){
                    // The index is captured before the asynchronous delete. The callback then
                    // removes the same entry even if the user swipes in the meantime.
                    val itemToremove = findViewById<ViewPager>(R.id.media_pager).currentItem
                    (fragment as Media_List_Fragment).deleteAlbumImages(tempAlbumList, itemToremove,object : Media_List_Fragment.AlbumCallback {
                        override fun onSuccess() {
                            tempAlbumList.removeAt(itemToremove)
                            // Rebuilding the pager jumps back to page 0 and redraws the dots.
                            onMediaSelected(tempAlbumList)
                        }
                    })
                }else{
                    Toast.makeText(getContext(),"You should have atleast 1 image for your album",Toast.LENGTH_SHORT).show()
                }
            }

        }
    }

    fun callMedia() {
        // From Android M on, each click checks write access first, then read access, and sends at
        // most one permission request. The gallery opens only once both are granted, so the user
        // taps again after granting. Older versions grant at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                callIntent(Constants.INTENTREQUESTWRITE)
            else if(context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                callIntent(Constants.INTENTREQUESTREAD)
            else callIntent(Constants.INTENTGALLERY)

        } else
            callIntent(Constants.INTENTGALLERY)
    }

    fun callIntent(caseid : Int){
        when(caseid){

            // selectCount(1) limits the picker to a single file, which is why only result.get(0)
            // is read.
            Constants.INTENTGALLERY -> Album.image(getContext())

                    .multipleChoice()
                    .camera(true)
                    .columnCount(2)

                    .selectCount(1)
                    .onResult(object: Action<ArrayList<AlbumFile>> {

                        override fun onAction(result: ArrayList<AlbumFile>) {

                            // Makes sure the fragment's album_images list is non-null before the
                            // upload.
                            if((fragment as Media_List_Fragment).album_images == null)  (fragment as Media_List_Fragment).album_images = arrayListOf()
                            var file = File(result.get(0).path)
                            // Every picked file stays in this list; only the new one is uploaded,
                            // the earlier ones are on the server already.
                            tempAlbumFileList.add(file)

                            // Only this file is uploaded, tagged with the current album id.
                            uploadSingleImage(arrayListOf(file),object : AlbumUploadCallback{
                                @Throws(JSONException::class)
                                override fun onSuccess(obj : JSONObject) {
                                    // The response's albumDetail object becomes the new list
                                    // entry. A missing key throws, and onPostExecute's catch then
                                    // shows the generic error.
                                    var temp  = Gson().fromJson<TempImageModel>(obj.getJSONObject("albumDetail").toString(),Type_Token.temp_image_model)
                                    tempAlbumList.add(temp)
                                    onMediaSelected(tempAlbumList)

                                }
                            })
                        }
                    })
                    .start()

            Constants.INTENTREQUESTWRITE -> {
                fragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
            }

            Constants.INTENTREQUESTREAD -> {
                fragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Constants.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE)
            }
        }

    }

    /**
     * The adapter is replaced each time rather than notified, so the pager always reflects the
     * current list.
     */
    fun onMediaSelected(obtainResult: ArrayList<TempImageModel>) {
        Util.e("Matisse", "mSelected: " + obtainResult)
        findViewById<ViewPager>(R.id.media_pager).adapter = Media_Pager(obtainResult, context)
        // Keeping every page alive means swiping never has to reload an image through Picasso.
        findViewById<ViewPager>(R.id.media_pager).offscreenPageLimit = obtainResult.size+1
        transferSelector()
        findViewById<ViewPager>(R.id.media_pager).addOnPageChangeListener(this)
        addBottomDots(0)

    }

    fun transferSelector() {
        findViewById<CardView>(R.id.upload).visibility = View.GONE
        findViewById<CardView>(R.id.upload2).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cvDelete).visibility = View.VISIBLE

    }

    /**
     * Checks run in order and stop at the first failure: media, blank title, title length, blank
     * description. Example: a title of "a" passes the blank check and fails the length check; "ab"
     * passes both.
     */
    fun verify(): Boolean {
        if (findViewById<ViewPager>(R.id.media_pager).adapter == null || findViewById<ViewPager>(R.id.media_pager).adapter!!.count == 0) {
            Toast.makeText(context, R.string.add_media_a, Toast.LENGTH_SHORT).show()
            return false
        } else if (findViewById<EditText>(R.id.title).text.isBlank()) {
            Toast.makeText(context, R.string.titile_a, Toast.LENGTH_SHORT).show()
            return false
        } else if (findViewById<EditText>(R.id.title).text.length < 2) {
            Toast.makeText(context, R.string.titile_a_len, Toast.LENGTH_SHORT).show()
            return false
        } else if (findViewById<EditText>(R.id.description).text.isBlank()) {
            Toast.makeText(context, R.string.discrio_a, Toast.LENGTH_SHORT).show()
            return false
        } else {
            return true
        }
    }

    /**
     * Shows pages for TempImageModel entries, meaning images uploaded or copied into
     * tempAlbumList.
     */
    inner class Media_Pager(internal val list: List<TempImageModel>, internal val context: Context) : PagerAdapter() {

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun getCount(): Int {

            return list.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view === `object`
        }


        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = layoutInflater.inflate(R.layout.pager_adapter, container, false)!!
            view.findViewById<ImageView>(R.id.viewPagerItem_image1).let { imageView ->
                Util.e("Path", list[position].album_image)
                // Load the full-size image instead of the thumbnail
                var imgUrl = list[position].album_image.replace("thumb/","")
                Picasso.with(context).load(imgUrl).fit().into(imageView)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // This cast only works if pager_adapter's root is a LinearLayout; any other root
            // throws ClassCastException.
            val view = `object` as LinearLayout
            container.removeView(view)
        }

    }

    /**
     * Serves edit mode until the first change, reading album_attachments directly.
     */
    inner class Media_Pager2(internal val list: List<Album_Attachment>, internal val context: Context) : PagerAdapter() {

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun getCount(): Int {

            return list.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }


        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = layoutInflater.inflate(R.layout.pager_adapter, container, false)!!
            view.findViewById<ImageView>(R.id.viewPagerItem_image1).let { imageView ->
                // Load the full-size image instead of the thumbnail
                var imgUrl = list[position].album_image.replace("thumb/","")
                Picasso.with(context).load(imgUrl).fit().into(imageView)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view = `object` as LinearLayout
            container.removeView(view)
        }

    }

    override fun onPageSelected(position: Int) {
        // All dots are recreated on every page change.
        addBottomDots(position)
    }

    override fun afterTextChanged(s: Editable?) {

    }

    fun addBottomDots(currentPage: Int) {
        // The colour arrays are indexed by the current page, starting over past their last entry.
        dots = getViews(findViewById<ViewPager>(R.id.media_pager).adapter!!.count)
        dots.ensureCapacity(findViewById<ViewPager>(R.id.media_pager).adapter!!.count)
        val colorsActive = context.resources.getIntArray(R.array.array_dot_active)
        val colorsInactive = context.resources.getIntArray(R.array.array_dot_inactive)

        findViewById<LinearLayout>(R.id.layoutDots).removeAllViews()
        for (i in dots.indices) {
            // Replaces the placeholder views from getViews with fresh ones as the dot row is
            // rebuilt.
            dots[i] = TextView(context)
            dots[i].text = Html.fromHtml("&#8226;")
            dots[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.dots_size))
            // Example: with 3 pages, current page 1 and a two-colour inactive array, every dot
            // uses colorsInactive[1 % 2] = colorsInactive[1].
            dots[i].setTextColor(colorsInactive[currentPage % colorsInactive.size])
            findViewById<LinearLayout>(R.id.layoutDots).addView(dots[i])
        }
        // Guards an empty adapter. currentPage must be below the page count, which holds for pager
        // positions and for the 0 used after a rebuild.
        if (dots.size > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage % colorsActive.size])
    }

    /**
     * Returns size new TextViews; 1..size is empty when size is 0.
     */
    fun getViews(size:Int): ArrayList<TextView> {
        var list = arrayListOf<TextView>()
        return list.apply {
            for (i in 1..size){
                this.add(TextView(context))
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Receives the whole response object and may throw JSONException, which the caller's catch
     * handles.
     */
    interface AlbumUploadCallback{
        @Throws(JSONException::class)
        fun onSuccess(obj : JSONObject)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    fun uploadSingleImage(fileList: ArrayList<File>,callback : AlbumUploadCallback){


        // The progress dialog cannot be dismissed by the user and is handed to the fragment's
        // upload call.
        val progressBar = CusDialogProg(context,com.galbera.R.layout.custom_progress_dialog_layout)
        progressBar.setCanceledOnTouchOutside(false)
        progressBar.setCancelable(false)
        progressBar.show()

        // The first upload of a new album sends an empty id. Later uploads send the album_id from
        // the first uploaded entry.
        val albumid = if(tempAlbumList.isEmpty()) ""  else tempAlbumList.get(0).album_id.toString()



        // doInBackground runs off the main thread, and onPostExecute runs on it, so toasts and
        // callbacks touch views safely there.
        object : AsyncTask<Unit, Unit, String>() {

            override fun doInBackground(vararg params: Unit): String {
               // In edit mode, the existing album's id is used instead of the one from
               // tempAlbumList.
               return if(album == null)(fragment as Media_List_Fragment).uploadMultipleFile(WebService.add_album_image, fileList, progressBar,albumid)+ ""
                else  (fragment as Media_List_Fragment).uploadMultipleFile(WebService.add_album_image, fileList, progressBar,album.id)+ ""

            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)

                try {
                    // Any parse error or missing key, or a failure in the callback, shows the
                    // generic error. A status other than "success" or "fail" is ignored.
                    val json = JSONObject(result)


                    // The callback runs before the message toast. If the callback throws, the
                    // generic error replaces the message.
                    if (json.getString("status") == "success") {
                        callback.onSuccess(json)
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show()
                    } else if (json.getString("status") == "fail") {
                        // On fail, message is read as a JSON array; errorDetail, when present, is
                        // appended after a newline.
                        Toast.makeText(context, if (json.has("errorDetail")) json.getJSONArray("message").toString() + " \n " + json.getJSONArray("errorDetail") else json.getJSONArray("message").toString(), Toast.LENGTH_SHORT).show()
                    }

                } catch (e: Exception) {
                    Toast.makeText(context, R.string.swr, Toast.LENGTH_SHORT).show()
                }
            }
        }.execute()



    }
}
