package com.galbera

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HttpResponse
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.HttpsURLConnection

/** Runs the main looper until [done] holds (responses and Firebase events arrive there). */
fun idleUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/** Every text shown under [root], in order. */
fun texts(root: View): List<String> = when (root) {
    is TextView -> if (root.isShown && root.text.isNotEmpty()) listOf(root.text.toString()) else emptyList()
    is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
    else -> emptyList()
}

fun texts(activity: Activity) = texts(activity.window.decorView)

/** Calls the backend stand-in directly (test set-up only): a form POST, its JSON answer. */
fun api(path: String, params: Map<String, String> = emptyMap(), token: String? = null): JSONObject {
    val c = URL("https://app-backend.example/service/$path").openConnection() as HttpsURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    token?.let { c.setRequestProperty("authToken", it) }
    c.outputStream.use { out ->
        out.write(params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray())
    }
    return JSONObject(c.inputStream.bufferedReader().readText())
}

/**
 * Every test class extends this: Robolectric keeps one main looper for the whole run, so a request an
 * ended test left in flight would answer into the next test's screens; it is cancelled instead.
 */
abstract class AppTest {
    @org.junit.After
    fun cancelRequestsLeftInFlight() {
        Galbera.instance.requestQueue.cancelAll { true }
    }
}

/**
 * From now on the app's requests wait for [answer] (so the test can act while they are in flight), then get the
 * backend stand-in's answer, or with [fail] a failed connection (an error for the app). [urls] lists what the app asked for.
 */
class HeldAnswers(private val fail: Boolean = false) {
    private val gate = CountDownLatch(1)
    private val done = AtomicInteger()
    private val before = Galbera.instance.requestQueue
    val urls: MutableList<String> = CopyOnWriteArrayList()
    private val queue = RequestQueue(NoCache(), BasicNetwork(
        object : HurlStack() {
            override fun executeRequest(r: Request<*>, h: Map<String, String>): HttpResponse {
                gate.await()
                if (fail) throw IOException("held answer fails")
                return super.executeRequest(r, h)
            }
        }))

    init {
        queue.addRequestEventListener { r, e ->
            if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) urls += r.url
            if (e == RequestQueue.RequestEvent.REQUEST_FINISHED) done.incrementAndGet()
        }
        queue.start()
        Galbera.instance.mRequestQueue = queue
    }

    /** Lets the answers through, waits until every request made is answered, and puts the app's own queue back. */
    fun answer() {
        gate.countDown()
        idleUntil { done.get() == urls.size }
        Galbera.instance.mRequestQueue = before
        queue.stop()
    }
}
