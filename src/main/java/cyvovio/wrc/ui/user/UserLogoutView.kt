/*
 * Shows the signed-in user's email and a logout button. When attached, it uses the cached account
 * email if present and otherwise fetches the account, filling the email only if the view is still
 * attached. Logout calls signOut: success pushes the result onto userStateChange and logs a Logout
 * action, while failure shows an alert listing the errors.
 */
package cyvovio.wrc.ui.user

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sdk.inplayer.callback.InPlayerCallback
import com.sdk.inplayer.configuration.InPlayer
import com.sdk.inplayer.model.account.InPlayerUser
import com.sdk.inplayer.model.error.InPlayerException
import cyvovio.wrc.R
import cyvovio.wrc.getApp
import cyvovio.wrc.analytics.AnalyticsProvider

class UserLogoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // With attachToRoot true, the layout's children sit directly under this FrameLayout, so
        // the findViewById calls below work.
        LayoutInflater.from(context).inflate(R.layout.user_logout_view, this, true)

        // Logout Button
        findViewById<Button>(R.id.logoutButton).setOnClickListener {
            logout()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Skips the SDK calls in layout preview.
        if (isInEditMode()) return

        val email = InPlayer.Account.getAccountInfo()?.email

        if (email == null) {
            loadUserData()
        } else {
            findViewById<TextView>(R.id.emailText).text = email
        }
    }

    private fun loadUserData() {
        InPlayer.Account.getAccount(object: InPlayerCallback<InPlayerUser, InPlayerException>{
            override fun done(model: InPlayerUser?, error: InPlayerException?) {
                // A reply that arrives after detach is dropped; the next attach fetches again if
                // no email is cached.
                if (!isAttachedToWindow) return

                // A null model leaves the email text unchanged.
                model?.let {
                    findViewById<TextView>(R.id.emailText).text = model.email
                }
            }
        })
    }

    private fun logout() {
        InPlayer.Account.signOut { result, error ->
            if (error == null) {
                // Uses the same userStateChange subject that the login fragment feeds on sign-in.
                context?.getApp()?.userStateChange?.onNext(result!!)
                context.getApp().analyticsManager.onUserAction(AnalyticsProvider.UserAction.Logout)
            } else {
                // The error list is shown through its toString() form in a plain alert.
                val message = error.errorsList.toString()
                AlertDialog.Builder(context).setMessage(message).create().show()
            }

        }
    }
}
