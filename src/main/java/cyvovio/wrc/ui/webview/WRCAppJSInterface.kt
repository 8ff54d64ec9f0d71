/*
 * Exposes a method to web page JavaScript that turns a JSON description of a video into a Video
 * and hands it to the app's videoItemClick stream on the UI thread.
 */
package cyvovio.wrc.ui.webview

import android.webkit.JavascriptInterface

import androidx.fragment.app.FragmentActivity

import cyvovio.wrc.getApp
import cyvovio.wrc.io.pojo.Video

import org.json.JSONObject

class WRCAppJSInterface(private val activity: FragmentActivity) {
    companion object {
        const val name = "WRCAppJSInterface"
    }

    @JavascriptInterface
    fun startVideo(data: String) {
        try {
            val json = JSONObject(data)
            val config = json.optJSONObject("config")
            val payment = config?.optJSONObject("payment")

            val videoId = json.optInt("id")
            // A missing payment object gives -1, and a missing top-level id gives 0 from optInt.
            val paymentId = payment?.getInt("id") ?: -1

            val video = Video(
                    videoId,
                    null,
                    null,
                    null,
                    Video.Payment(paymentId, ""),
                    null
            )

            activity.runOnUiThread {
                activity.getApp().videoItemClick.onNext(video)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
