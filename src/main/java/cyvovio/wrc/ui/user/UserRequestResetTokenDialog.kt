/*
 * Dialog that takes an identity, posts it as JSON to the user_reset_password URL from the config,
 * and, on a reply carrying an email, opens UserResetPasswordDialog for that email and closes
 * itself. The chain runs config lookup, request build, HTTP call and JSON parsing on the io
 * scheduler and handles the result on the main thread. Transport or parse errors and error fields
 * in the reply are shown in errorText. All work is held in one CompositeDisposable that is cleared
 * on detach.
 */
package cyvovio.wrc.ui.user

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonParser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.user_request_rest_token.*
import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.io.network.HttpManager
import cyvovio.wrc.io.network.RequestPackage
import org.json.JSONObject
import android.app.Dialog
import cyvovio.wrc.isLandscape

class UserRequestResetTokenDialog(context: Context) : Dialog(context) {

    private val cd by lazy { CompositeDisposable() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_request_rest_token)
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // Width is half the screen in landscape and 90% otherwise, so a 1080 px portrait screen
        // gives 972 px, and height wraps content.
        val dialogWindowWidth =
            displayMetrics.widthPixels * (if (context.isLandscape) 0.5 else 0.9)
        window?.setLayout(dialogWindowWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        errorText.visibility = View.GONE
        sendButton.setOnClickListener {
            postToken()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing drops a pending request so its result never reaches the views of a closed
        // dialog.
        cd.clear()
    }

    private fun postToken() {
        // Trimmed so surrounding whitespace is not sent.
        val identity = editText.text.toString().trim()
        cd.add(
            context.app.configManager.config()
                .map {
                    it.url("user_reset_password")
                }
                .map {
                    RequestPackage(it).apply {
                        method = RequestPackage.Method.POST
                        header["Content-Type"] = "application/json;"
                        body = JSONObject().apply {
                            put("identity", identity)
                        }.toString()
                    }
                }
                .flatMap {
                    HttpManager(it, context).get()
                }
                .map {
                    // Gson parses the text and the object is rebuilt as an org.json JSONObject. A
                    // reply that is not a JSON object throws here and lands in the error branch of
                    // the subscriber.
                    val asJsonObject = JsonParser().parse(it).asJsonObject
                    JSONObject(asJsonObject.toString())
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { json, error ->
                    if (error != null) {
                        errorText.text = error.message
                        errorText.visibility = View.VISIBLE
                    } else if (json != null) {
                        onPostTokenResponse(json)
                    }
                }
        )
    }

    private fun onPostTokenResponse(json: JSONObject) {
        val error = json.optString("error")
        val messageJson = json.optJSONObject("message")
        val email = json.optString("email")
        // Checked in order: the top-level error, then message.username, then email. optString
        // yields an empty string for missing keys, and when none of them is set nothing on screen
        // changes.
        when {
            error.isNotEmpty() -> {
                errorText.text = error
                errorText.visibility = View.VISIBLE
            }
            messageJson?.optString("username")?.isNotEmpty() == true -> {
                errorText.text = messageJson.optString("username")
                errorText.visibility = View.VISIBLE
            }
            email.isNotEmpty() -> {
                errorText.visibility = View.GONE
                onTokenPosted(email)
            }
        }

    }

    private fun onTokenPosted(email: String) {
        // The email is handed on for display in the next dialog.
        UserResetPasswordDialog(context, email).show()
        dismiss()
    }
}
