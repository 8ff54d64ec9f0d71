/*
 * Dialog where the user enters the emailed reset token and a new password twice. Submit passes
 * these to InPlayer.Account.setNewPassword with the dialog itself as callback, and done shows the
 * returned errors, or a toast of the returned value before closing. It is sized like the request
 * dialog.
 */
package cyvovio.wrc.ui.user

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.sdk.inplayer.callback.InPlayerCallback
import com.sdk.inplayer.configuration.InPlayer
import com.sdk.inplayer.model.error.InPlayerException
import kotlinx.android.synthetic.main.user_rest_password.*
import cyvovio.wrc.R
import cyvovio.wrc.isLandscape

class UserResetPasswordDialog(
    context: Context,
    val email: String
) : Dialog(context),
    InPlayerCallback<String, InPlayerException> {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_rest_password)
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        val dialogWindowWidth =
            displayMetrics.widthPixels * (if (context.isLandscape) 0.5 else 0.9)
        window?.setLayout(dialogWindowWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        errorText.visibility = View.GONE
        emailText.text = context.getString(R.string.we_send_an_email_at, email)
        submitButton.setOnClickListener {
            submit()
        }
    }

    private fun submit() {
        // Hides the previous error before a new attempt.
        errorText.visibility = View.GONE
        val token = tokenEditText.text.toString()
        val password = passwordEditText.text.toString()
        val confirmPassword = confirmPasswordEditText.text.toString()
        // Values are passed exactly as typed, without trimming.
        InPlayer.Account.setNewPassword(token, password, confirmPassword, this)
    }

    override fun done(value: String?, exception: InPlayerException?) {
        // A reply arriving after the dialog has closed is ignored.
        if(!isShowing){
            return
        }
        if (exception != null) {
            errorText.text = exception.errorsList.toString()
            errorText.visibility = View.VISIBLE
        } else if(value != null) {
            Toast.makeText(context, value, Toast.LENGTH_LONG).show()
            dismiss()
        }
    }
}
