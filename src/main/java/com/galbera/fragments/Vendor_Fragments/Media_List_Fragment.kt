/*
 * Shows a vendor's media albums in a one-column list and keeps that list in step with the server.
 * Albums load 20 at a time, and the add, edit and delete calls patch the local list when they
 * succeed. onViewCreated builds the adapter and fetches page one; setOnScroll, installed after
 * each first-page load, asks for later pages when the last row comes into view, and getPagination
 * keeps two loads from overlapping. The album pop-up is created by onClick or initiateUpdate_Pop
 * and kept in dialog, which the permission handler reuses. Each server call shows a blocking
 * progress dialog and skips UI work if the fragment's view is gone when the answer arrives.
 */
package com.galbera.fragments.Vendor_Fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.VolleyError
import com.google.gson.Gson
import com.galbera.Adapter.Media_Vendor
import com.galbera.Custom_Views.Add_media_pop_up
import com.galbera.Custom_Views.CusDialogProg
import com.galbera.Helper.SessionManager
import com.galbera.Helper.WebService
import com.galbera.Models.AlbumDetail
import com.galbera.Models.TempImageModel
import com.galbera.R
import com.galbera.Utils.Constants
import com.galbera.Utils.Util
import com.galbera.Utils.VolleyGetPost
import com.galbera.interfaces.Type_Token
import com.zhihu.matisse.Matisse

import java.io.BufferedReader
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/**
 * The fragment is its own click listener, and onClick dispatches on the clicked view's id.
 */
class Media_List_Fragment : Fragment(),View.OnClickListener {


    /**
     * Set in onViewCreated and read back from the RecyclerView on every first-page load;
     * updateNoRecordUI and the scroll listener read its list, so neither may run before
     * onViewCreated.
     */
    lateinit var adapter: Media_Vendor

    /**
     * False while an album page request is in flight, and left false after an empty later page so
     * that scrolling stops asking. Any other finished or failed request sets it back to true.
     */
    var getPagination : Boolean = true
    /**
     * Start index of the last page asked for by scrolling; it steps by 20 in setOnScroll and
     * returns to 0 on pull-to-refresh or a first-page reload.
     */
    private var offset : Int =0

    /**
     * Reading this before onClick or initiateUpdate_Pop assigns it throws
     * UninitializedPropertyAccessException, which matters for onRequestPermissionsResult.
     */
    lateinit var dialog : Add_media_pop_up
    /**
     * Starts null and becomes a new empty list each time initiateUpdate_Pop opens an album.
     */
    var album_images : ArrayList<File>? = null




    /**
     * Lets callers of addUpdateAlbum and deleteAlbumImages react once the server answers with
     * status success; it is not called on a failure status or a network error.
     */
    interface AlbumCallback {
        fun onSuccess()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_list_title, null)
    }

    /**
     * The adapter is attached before getAlbums runs, because the first-page response reads the
     * adapter back from the RecyclerView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The empty-state label stays hidden until a load shows that the list is empty.
        requireView().findViewById<TextView>(R.id.no_post).visibility = View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.right_icon).setImageResource(R.drawable.ic_picture)
        requireView().findViewById<TextView>(R.id.title).setText(R.string.t_media)

        for (view in arrayOf(
            requireView().findViewById<LinearLayout>(R.id.all_view),
            requireView().findViewById<AppCompatImageView>(R.id.right_icon),
            requireView().findViewById<AppCompatImageView>(R.id.iv_back)
        )
        ) { view.setOnClickListener(this) }

        // Span 1 gives a single column; setOnScroll casts the manager back to GridLayoutManager,
        // so a different manager type would break that cast.
        requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager = GridLayoutManager(context, 1)
        // The list starts empty and getAlbums fills it; the fragment itself is also handed to the
        // adapter.
        adapter = Media_Vendor(context!!, ArrayList(), this)
        requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter!!.notifyDataSetChanged()

        // The default count of 0 loads page one, replaces the list and installs the scroll
        // listener.
        getAlbums()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeResources(R.color.one,R.color.two,R.color.three)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // offset is reset so that scroll paging starts again from the first page. The
                // spinner is switched off at once because getAlbums shows its own blocking
                // progress dialog.
                offset = 0
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                getAlbums()
            }
        })
    }


    /**
     * Back is handed to the activity. The right icon opens a fresh add pop-up and stores it in
     * dialog so that later permission results can reach it.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_back ->{
                activity!!.onBackPressed()
            }
            R.id.right_icon ->{
                dialog = Add_media_pop_up(context!!,this)
                dialog.show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant goes on to the next permission or the picker; a refusal would ask again at once.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) return
        // Read and write grants both end in the pop-up's callMedia, reached through whichever
        // dialog onClick or initiateUpdate_Pop stored last.
        when(requestCode){
            Constants.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE ->{
                dialog.callMedia()
            }

            Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE ->{
                dialog.callMedia()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            Constants.REQUEST_PICTURE ->{
                // A null data skips this step; otherwise Matisse turns the result into the chosen
                // URIs, which go to initiateFiles.
                data?.let {
                    val get_image_urls: List<Uri> = Matisse.obtainResult(data)
                    initiateFiles(get_image_urls)

                }
            }
        }
    }

    fun initiateFiles(obtainResult: List<Uri>) {

    }

    /**
     * Sends every file in album_images as an album_image part, followed by an album_id part
     * holding id. It returns the response body when the status is 200 or below, the HTTP status
     * message for any other status, and null if it fails before the status is read. It does
     * blocking network I/O, so it must run off the main thread. It dismisses progressBar on both
     * the success and the failure path.
     */
    fun uploadMultipleFile(web_url: String, album_images: ArrayList<File>, progressBar: CusDialogProg, id: String = "") : String? {

        var result : String? = null

        try{

            // The same boundary string goes into the Content-Type header and into every delimiter;
            // if they differ, the server cannot split the parts.
            val boundary = "*****"
            val url = URL(web_url)
            val connection = url.openConnection() as HttpURLConnection


            connection.doOutput = true
            connection.doInput = true

            connection.useCaches = false

            connection.requestMethod = "POST"


            // Uses the same authToken header that the Volley calls below add in setHeaders.
            connection.setRequestProperty("authToken", SessionManager(activity).getUser().authToken)



            connection.setRequestProperty("Connection", "Keep-Alive")

            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")



            Util.e("Size of album", ""+album_images.size)

            val outputStream = connection.outputStream
            val dataoutputStream = DataOutputStream(outputStream)

            // multipart body: one part per image, followed by the album id part
            dataoutputStream.writeBytes("--" + boundary + "\r\n")

            var k : Int = 0
            // Each pass writes one part's headers, the file bytes, a CRLF and the next delimiter,
            // so the loop ends just after an opening delimiter that the album_id part reuses.
            while (k < album_images.size) {



                dataoutputStream.writeBytes("Content-Disposition: form-data;name=\"album_image\";filename=\"" + album_images.get(k).name + "\"" + "\r\n")

                dataoutputStream.writeBytes("Content-Type: " + "image/*" + "\r\n")
                // Each part's length comes from File.length(), taken before the bytes are read.
                dataoutputStream.writeBytes("Content-Length: " + (album_images.get(k).length()) + "\r\n")
                dataoutputStream.writeBytes("\r\n")






                // create a buffer of maximum size
                val bytesAvailable: Int
                var bufferSize: Int
                // The cap grows with the number of files: with 3 images it is 3 * 10 * 1024 * 1024
                // = 31,457,280 bytes, so a 2,000,000-byte file gets a 2,000,000-byte buffer.
                val maxBufferSize: Int = album_images.size * (10) * (1024) * (1024)

                val fileInputStream = FileInputStream(album_images.get(k))
                // available() on a FileInputStream is taken here as the byte count still to read,
                // so the file is read in a single readFully.
                bytesAvailable = fileInputStream.available()
                bufferSize = Math.min(bytesAvailable, maxBufferSize)
                val buffer: ByteArray = ByteArray(bufferSize)

                // read file and write it into form...
                DataInputStream(fileInputStream).readFully(buffer, 0, bufferSize)
                var offset: Int = 0
                // buffer is exactly bufferSize long, so the first pass writes all of it and offset
                // then reaches buffer.size. An empty file gives a zero-length buffer, so the loop
                // never runs and offset += 0 cannot spin.
                while (offset < buffer.size) {
                    if (buffer.size - offset >= bufferSize) {
                        dataoutputStream.write(buffer, offset, bufferSize)


                    } else {
                        dataoutputStream.write(buffer, offset, buffer.size - offset)


                    }


                    offset += bufferSize
                }


                // close streams
                fileInputStream.close()



                // The CRLF ends the file data, and the delimiter after it opens the next part.
                dataoutputStream.writeBytes("\r\n")
                dataoutputStream.writeBytes("--" + boundary + "\r\n")
                Util.e("K ", ""+k)
                k++
            }


            // The album_id part comes after all the image parts and reuses the delimiter written
            // at the end of the last loop pass.
            dataoutputStream.writeBytes("Content-Disposition: form-data; name=\"album_id\"" + "\r\n")
            dataoutputStream.writeBytes("\r\n")
            dataoutputStream.writeBytes(id);
            dataoutputStream.writeBytes("\r\n")
            // The trailing "--" marks this as the closing delimiter that ends the multipart body.
            dataoutputStream.writeBytes("--" + boundary + "--\r\n")


            dataoutputStream.flush()
            dataoutputStream.close()


            // Reading responseCode completes the request and waits for the status line, and result
            // holds the status message until the body is read.
            val responseCode = connection.responseCode
            result = connection.responseMessage

            Log.i("filePathValue", "HTTP Response is : "
                    + result + ": " + responseCode)

            // Only statuses of 200 or below have their body read; for any other status, result
            // keeps the HTTP status message.
            if (responseCode <= 200) {
                val input = connection.inputStream
                result = convertStreamToString(input)
                Util.e("Response ", ""+result)
            }
            progressBar.dismiss()


        } catch (e : Exception){
            // A failure such as a missing file or a lost connection is only logged; result stays
            // null unless the status message was already read.
            e.printStackTrace()

            progressBar.dismiss()

        }
        return result

    }

    /**
     * Reads the whole stream as text with the default charset and closes the stream even if
     * reading fails. An IOException is logged and gives an empty string, because readText appends
     * nothing when it throws.
     */
    fun convertStreamToString(ips : InputStream) : String {
        val reader = BufferedReader(InputStreamReader(ips))
        val sb = StringBuilder()
        try {
            sb.append(reader.readText())
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                ips.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return sb.toString()
    }
    /**
     * Applies the albumDetail object from a save response to the list: position -1 puts the album
     * at the top, and any other position replaces that row. An out-of-range position is caught and
     * logged, and the list is still redrawn. In the -1 branch a missing albumDetail throws to the
     * caller, where addUpdateAlbum's catch shows the generic error toast.
     */
    fun updateList(obj: JSONObject, position: Int = -1) {

        requireView().findViewById<TextView>(R.id.no_post).visibility = View.GONE

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_recycler)
        val mediaAdapter = recyclerView.adapter as Media_Vendor

        if (position == -1){

            mediaAdapter.list.add(
                0,
                Gson().fromJson<AlbumDetail>(
                    obj.getJSONObject("albumDetail").toString(),
                    AlbumDetail::class.java
                )
            )
        } else {
            try {
                mediaAdapter.list.set(
                    position,
                    Gson().fromJson<AlbumDetail>(
                        obj.getJSONObject("albumDetail").toString(),
                        AlbumDetail::class.java
                    )
                )
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }

        mediaAdapter.notifyDataSetChanged()
    }

    /**
     * Sends the title, description and aId to the update endpoint. pos goes straight to
     * updateList, so the default -1 inserts the returned album at the top and a row index replaces
     * that row. On success the list is patched before callback.onSuccess runs.
     */
    fun addUpdateAlbum(title: String, des: String, aId : String = "", callback: AlbumCallback, pos: Int = -1){
        val prog = CusDialogProg(activity, R.layout.custom_progress_dialog_layout)
        // The user cannot cancel the progress dialog, so every outcome callback below has to
        // dismiss it.
        prog.setCanceledOnTouchOutside(false)
        prog.setCancelable(false)
        prog.show()
        object : VolleyGetPost(activity, activity, WebService.update_album, false){
            override fun onNetError() {
                prog.dismiss()
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                params["album_title"] = title
                params["album_description"] = des
                params["album_id"] = aId
                return params
            }

            override fun onVolleyError(error: VolleyError?) {
                prog.dismiss()
            }

            override fun onVolleyResponse(response: String?) {
                prog.dismiss()
                // By the time the response arrives the view may already be destroyed; returning
                // here keeps requireView from throwing IllegalStateException.
                if (view == null) return
                Util.e("add or update album", response)
                try{
                    val obj = JSONObject(response)
                    if (obj.getString("status") == "success"){
                        updateList(obj, pos)
                        callback.onSuccess()
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show()
                    }

                } catch (e : Exception){
                    // Bad JSON, a missing status or message key, and an updateList failure all end
                    // here with the generic string.
                    Toast.makeText(context, R.string.swr, Toast.LENGTH_SHORT).show()
                }
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                val prefManager = SessionManager(activity)
                params["authToken"] = prefManager.user.authToken
                return params
            }

        }.execute()
    }

    /**
     * Opens the pop-up for an existing album, together with its list position, and replaces
     * dialog, which the permission handler uses.
     */
    fun initiateUpdate_Pop(album: AlbumDetail, position: Int) {
        dialog = Add_media_pop_up(context!!, this, album, position)
        album_images = ArrayList()
        dialog.show()
    }
    /**
     * count is the page's start index: 0 reloads from the start and replaces the list, and any
     * other value appends the next 20 albums. getPagination stays cleared while the request runs,
     * so the scroll listener cannot start a second load.
     */
    fun getAlbums(count : Int = 0){
        getPagination =false
        // A reload of the first page (after an add, edit or close of the album dialog) restarts paging.
        if (count == 0) offset = 0
        val progressBar = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        progressBar.setCanceledOnTouchOutside(false)
        progressBar.setCancelable(false)
        progressBar.show()
        // The page size of 20 in the query matches the step of 20 in setOnScroll and its full-page
        // check.
        object : VolleyGetPost(activity, activity, WebService.get_Albums+SessionManager(activity).getUser().id+"&offset=$count&limit=20",true){
            override fun onVolleyResponse(response: String?) {
                progressBar.dismiss()
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
                Util.e("Album Details", response)
                try{
                    val json = JSONObject(response)
                    // The list is cleared before the new first page is added, so rows from before
                    // the reload drop out. A non-success status leaves the list empty and shows
                    // the no-media label.
                    if (count == 0) {
                        adapter = requireView().findViewById<RecyclerView>(R.id.list_recycler).adapter as Media_Vendor

                        adapter.list.clear()
                        if (json.getString("status")== "success"){
                            adapter.list.addAll(Gson().fromJson<ArrayList<AlbumDetail>>(json.getJSONObject("albumDetail").getJSONArray("list").toString(), Type_Token.album_list))
                            adapter.notifyDataSetChanged()
                            updateNoRecordUI()
                        } else {
                            requireView().findViewById<TextView>(R.id.no_post).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.no_post).text = "No media available"
                            adapter.notifyDataSetChanged()
                        }
                        // The listener is installed again only after a first-page load;
                        // setOnScrollListener keeps a single listener, so the new one replaces the
                        // old.
                        setOnScroll()
                    } else {
                        val list = Gson().fromJson<ArrayList<AlbumDetail>>(json.getJSONObject("albumDetail").getJSONArray("list").toString(), Type_Token.album_list)
                        // An empty later page returns before the getPagination = true at the end,
                        // which leaves paging off until a first-page reload.
                        if (list.size == 0){
                            getPagination = false
                            updateNoRecordUI()
                            return
                        }
                        adapter.list.addAll(list)
                        updateNoRecordUI()
                        adapter.notifyDataSetChanged()
                        // With count 20, this scrolls toward position 21, the second row of the
                        // page just added.
                        requireView().findViewById<RecyclerView>(R.id.list_recycler).smoothScrollToPosition(count+1)

                    }

                } catch (e : Exception){
                    // A parse error is only logged; paging is still switched back on below.
                    e.printStackTrace()
                }
                getPagination = true
            }

            override fun onVolleyError(error: VolleyError?) {
                progressBar.dismiss()
                if (view == null) return
                // Paging is switched back on after a failure so that scrolling can ask again.
                getPagination = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
            }

            override fun onNetError() {
                progressBar.dismiss()
                if (view == null) return
                getPagination = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                val prefManager = SessionManager(activity)
                params["authToken"] = prefManager.user.authToken
                return params
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                return params
            }

        }.execute()
    }

    /**
     * Shows the no-media label when the adapter's list is empty and hides it otherwise, so call it
     * after any change to that list.
     */
    fun updateNoRecordUI() {
        if (adapter.list.size == 0){
            requireView().findViewById<TextView>(R.id.no_post).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.no_post).text =
                "No media available"
        } else {
            requireView().findViewById<TextView>(R.id.no_post).visibility = View.GONE
        }
    }


    /**
     * Asks the server to delete album id. On success it removes the row at position, which must
     * still be that album's index when the answer arrives, and then updates the empty-state label.
     */
    fun deleteAlbum(id: String,position: Int){
        val progressBar = CusDialogProg(context, R.layout.custom_progress_dialog_layout)
        progressBar.setCanceledOnTouchOutside(false)
        progressBar.setCancelable(false)
        progressBar.show()
        object : VolleyGetPost(activity, activity, WebService.delete_album, false){
            override fun onNetError() {
                progressBar.dismiss()
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                params["album_id"] = id
                return params
            }

            override fun onVolleyError(error: VolleyError?) {
                progressBar.dismiss()
            }

            override fun onVolleyResponse(response: String?) {
                progressBar.dismiss()
                if (view == null) return
                Util.e("Delete album", response)
                try {
                    // The response is parsed once here and again for the message, and any parse
                    // error falls to the generic toast.
                    if (JSONObject(response).getString("status")=="success"){
                        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list_recycler)
                        (recyclerView.adapter as Media_Vendor).list.removeAt(position)
                        recyclerView.adapter!!.notifyDataSetChanged()
                        updateNoRecordUI()
                        Toast.makeText(context, JSONObject(response).getString("message"), Toast.LENGTH_SHORT).show()
                    } else {
                        updateNoRecordUI()
                        Toast.makeText(context, R.string.swr, Toast.LENGTH_SHORT).show()
                    }
                } catch (e : Exception){
                    Toast.makeText(context, R.string.swr, Toast.LENGTH_SHORT).show()
                }
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                val prefManager = SessionManager(activity)
                params["authToken"] = prefManager.user.authToken
                return params
            }

        }.execute()
    }

    // loads the next page of 20 albums once the last item of a full page is visible
    fun setOnScroll(){
        // The cast needs the GridLayoutManager set in onViewCreated. The spinner is turned off
        // because a first-page load has just finished.
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.list_recycler).layoutManager as GridLayoutManager
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
        requireView().findViewById<RecyclerView>(R.id.list_recycler).setOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                // Paging needs at least one full page of 20 rows. With 20 albums loaded, the last
                // visible index 19 equals list.size - 1, so offset goes from 0 to 20 and
                // getAlbums(20) runs. The check runs on every scroll state change, and
                // getPagination is what blocks a second call while one is pending.
                if (lastVisiblePosition >= 20-1){
                    if (lastVisiblePosition == adapter.list.size-1 && getPagination ){
                        offset += 20
                        getAlbums(offset)
                    }
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Deletes the single image at attachmentList[pos] by its image_id. The attachment list is not
     * changed here; that is left to imageDeleteCallback, which runs only on a success status.
     */
    fun deleteAlbumImages(attachmentList:ArrayList<TempImageModel>, pos: Int,imageDeleteCallback: AlbumCallback){
        val progressBar = CusDialogProg(activity, R.layout.custom_progress_dialog_layout)
        progressBar.setCanceledOnTouchOutside(false)
        progressBar.setCancelable(false)
        progressBar.show()
        object : VolleyGetPost(activity, activity, WebService.delete_album_images, false){
            override fun onNetError() {
                progressBar.dismiss()
            }

            override fun setParams(params: MutableMap<String, String>): MutableMap<String, String> {
                params["image_id"] = attachmentList.get(pos).image_id.toString()
                return params
            }

            override fun onVolleyError(error: VolleyError?) {
                progressBar.dismiss()
            }

            override fun onVolleyResponse(response: String?) {
                progressBar.dismiss()
                if (view == null) return
                Util.e("Delete album image", response)
                try {
                    if (JSONObject(response).getString("status")=="success"){

                        imageDeleteCallback.onSuccess()
                        Toast.makeText(context, JSONObject(response).getString("message"), Toast.LENGTH_SHORT).show()

                    } else {
                        Toast.makeText(context, R.string.swr, Toast.LENGTH_SHORT).show()
                    }
                } catch (e : Exception){
                    Toast.makeText(context, R.string.swr, Toast.LENGTH_SHORT).show()
                }
            }

            override fun setHeaders(params: MutableMap<String, String>): MutableMap<String, String> {
                val prefManager = SessionManager(activity)
                params["authToken"] = prefManager.user.authToken
                return params
            }

        }.execute()
    }
}
