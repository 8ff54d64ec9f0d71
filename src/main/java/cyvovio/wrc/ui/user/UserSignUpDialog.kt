/*
 * A sign-up dialog that sizes itself to the screen, sets up its buttons and country list when
 * attached, and sends the form to InPlayer.Account.signUp with itself as the callback. The reply
 * comes back in done. On success, done publishes the new authorization on the app's
 * userStateChange stream and records a SignUp analytics action; otherwise it shows the error
 * messages. The progress indicator stays visible between the request and the reply.
 */
package cyvovio.wrc.ui.user

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.sdk.inplayer.callback.InPlayerCallback
import com.sdk.inplayer.configuration.InPlayer
import com.sdk.inplayer.model.account.InPlayerAuthorizationModel
import com.sdk.inplayer.model.error.InPlayerException

import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.user_sign_up.*

import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp
import cyvovio.wrc.isLandscape
import cyvovio.wrc.underline
import cyvovio.wrc.ui.MainActivity

class UserSignUpDialog(private val ctx: Context) : Dialog(ctx), InPlayerCallback<InPlayerAuthorizationModel, InPlayerException> {
    /**
     * Sorted by English display name, the same strings that are later put into
     * countriesDropDown.data.
     */
    private val countries = Locale.getISOCountries().map { Locale(Locale.ENGLISH.language, it) }.sortedBy { it.getDisplayCountry(Locale.ENGLISH) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_sign_up)
        val dm = ctx.resources.displayMetrics
        //medium Dialog
        val width = dm.widthPixels * (if (ctx.isLandscape) 0.5 else 0.9)
        // Width is half the screen in landscape and 90% in portrait, e.g. 1080 px in portrait
        // gives 972 px; height wraps the content.
        window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // This reset runs on every attach, so a reopened dialog starts with no error and no
        // spinner.
        errorText.visibility = View.INVISIBLE
        loadingProgress.hide()

        closeButton.setColorFilter(Color.BLACK)

        signUpButton.setOnClickListener {
            signUp()
        }
        closeButton.setOnClickListener {
            dismiss()
        }

        termsText.underline()

        // This requires ctx to be a MainActivity, or the cast throws; it closes the user screen
        // and this dialog after showing the terms.
        termsText.setOnClickListener {
            (ctx as MainActivity).webViewManager.createWebViewFragmentFromConfigAndShowIt("terms")
            (ctx as MainActivity).closeUserWithoutAnim()
            dismiss()
        }

        countriesDropDown.data = countries.map { it.getDisplayCountry(Locale.ENGLISH) }
    }

    //"newsletter", "agb", "country"
    private fun signUp() {
        val email = emailEditText.text.toString()
        val password = passwordEditText.text.toString()
        val repeatPassword = passwordRepeatEditText.text.toString()
        val extras = HashMap<String, String>()
        // Checkbox states are sent as the strings "true" or "false", and country is added only
        // when something is selected.
        extras["newsletter"] = newsletterCheckBox.isChecked.toString()
        extras["agb"] = termsCheckBox.isChecked.toString()
        countriesDropDown.selected?.let { extras["country"] = it }
        errorText.visibility = View.INVISIBLE
        loadingProgress.show()
        InPlayer.Account.signUp("default", email, password, repeatPassword, extras, this)
    }

    /**
     * Success depends only on a non-null auth. Otherwise each message in the error's list is shown
     * on its own line, and a null error or list leaves the text empty.
     */
    override fun done(auth: InPlayerAuthorizationModel?, error: InPlayerException?) {
        loadingProgress.hide()
        auth?.let {
            context.getApp().userStateChange.onNext(it)
            context.getApp().analyticsManager.onUserAction(AnalyticsProvider.UserAction.SignUp)
            dismiss()
        } ?: run {
            errorText.visibility = View.VISIBLE
            val errorStr = StringBuilder()
            error?.let {
                it.errorsList?.forEach {
                    errorStr.append(it+"\n")
                }
            }
            errorText.text = errorStr.toString()
        }
    }
}
