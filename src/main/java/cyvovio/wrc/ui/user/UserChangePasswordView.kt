/*
 * Provides a password-change form. Inflating the layout wires the button to changePassword, which
 * reads the three text fields as typed and passes them to InPlayer.Account.changePassword. The
 * reply callback touches the views only while this view is still attached to a window. On success
 * it shows a green status message, then hides it and empties the fields two seconds later. On
 * failure it shows a red status with the error code and each listed error on its own line.
 */
package cyvovio.wrc.ui.user

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.sdk.inplayer.configuration.InPlayer
import com.sdk.inplayer.model.error.InPlayerException

import kotlinx.android.synthetic.main.user_change_password_view.view.*

import cyvovio.wrc.R

class UserChangePasswordView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.user_change_password_view, this, true)
        changePasswordButton.setOnClickListener { changePassword() }
    }

    private fun changePassword() {
        val oldPassword = oldPasswordEditText.text.toString()
        val newPassword = newPasswordEditText.text.toString()
        val confirmPassword = confirmPasswordEditText.text.toString()
        // The values are passed exactly as typed; this view does not check that the new and
        // confirmation entries match.
        InPlayer.Account.changePassword(oldPassword, newPassword, confirmPassword) { _: String?, error: InPlayerException? ->
            if (isAttachedToWindow) {
                responseStatus.visibility = View.VISIBLE
                if (error == null) {
                    responseStatus.setBackgroundColor(Color.GREEN)
                    responseStatus.text = context.getString(R.string.user_change_pawword_successfully)
                    clearPasswordFields()
                } else {
                    responseStatus.setBackgroundColor(Color.RED)
                    responseStatus.text = "${error.errorCode}\n${error.errorsList.joinToString("\n")}"
                }
            }
        }
    }

    private fun clearPasswordFields() {
        // The delay keeps the success message readable for 2000 ms before it and the inputs are
        // cleared; the posted runnable runs whether or not the view is still attached.
        Handler().postDelayed({
            responseStatus.visibility = View.GONE
            oldPasswordEditText.text.clear()
            newPasswordEditText.text.clear()
            confirmPasswordEditText.text.clear()
        }, 2000)
    }

}
