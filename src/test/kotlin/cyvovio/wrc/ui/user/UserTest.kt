/*
 * Tests of the user account flows through the InPlayer SDK, against the loopback host that each
 * test starts and stops. `answer` turns an SDK callback into a blocking call by idling the main
 * looper until it fires. `waitFor` polls a condition for about 5 s and fails on timeout, and
 * `find` looks a view up by id, or by type when no id is given. The tests cover the user manager's
 * state, the details screen's data, plan, password and logout parts, and the two password-reset
 * dialogs.
 */
package cyvovio.wrc.ui.user

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sdk.inplayer.callback.InPlayerCallback
import com.sdk.inplayer.configuration.InPlayer
import com.sdk.inplayer.model.account.InPlayerAuthorizationModel
import com.sdk.inplayer.model.error.InPlayerException
import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.await
import cyvovio.wrc.start.Host
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserTest {
    private val host = Host()
    private val app = RuntimeEnvironment.getApplication().app
    /**
     * The same email is used for sign-up, login, logout and the reset dialog.
     */
    private val email = "fan@example.org"

    @After
    fun tearDown() = host.stop()

    @Test
    fun userManagerTellsSignedInAndPlusState() {
        // Both calls run on the io scheduler and block for their single value, giving [logged in,
        // plus user].
        fun state() = listOf(app.userManager.isLoggedIn(), app.userManager.isPlusUser())
            .map { it.subscribeOn(Schedulers.io()).await().values().single() }

        assertEquals(listOf(false, false), state())
        signUp(hashMapOf())
        assertEquals(listOf(true, false), state())
        // Purchase 198006 is what makes the account a plus user here.
        InPlayer.accounts.addPurchase(198006)
        assertEquals(listOf(true, true), state())
        // Sign-out goes through `answer`, so the check runs only after the SDK has answered.
        answer<String> { InPlayer.Account.signOut(it) }
        assertEquals(listOf(false, false), state())
    }

    @Test
    fun detailsSaveAndReadBackTheAccountDataAndTellTheUserIsNotPlus() {
        // The metadata given at sign-up is what the details screen must read back.
        signUp(hashMapOf("country" to "Austria", "date_of_birth" to "1990/05/17"))
        val details = openDetails()
        val data = details.find<UserDataView>()
        // The data view loads the account after it is shown, so the test waits for the date of
        // birth to appear.
        waitFor { data.find<TextView>(R.id.dateOfBirthView).text == "1990/05/17" }
        data.find<CheckBox>(R.id.newsletterCheckBox).isChecked = true
        data.find<Button>(R.id.saveDataButton).performClick()
        waitFor { data.find<TextView>(R.id.responseStatus).text == app.getString(R.string.user_update_successfully) }

        // A second details screen on a new activity loads again from the account, which proves the
        // newsletter choice was saved; it is kept as the string "true" in the metadata.
        val again = openDetails().find<UserDataView>()
        waitFor { again.find<CheckBox>(R.id.newsletterCheckBox).isChecked }
        assertEquals("1990/05/17", again.find<TextView>(R.id.dateOfBirthView).text)
        assertEquals(mapOf("country" to "Austria", "date_of_birth" to "1990/05/17", "newsletter" to "true"),
            InPlayer.Account.getAccountInfo()!!.metadata)

        val plan = details.find<UserPlanView>()
        // For a user without the purchase, the plan view shows the not-plus message and the
        // product list.
        waitFor { plan.find<TextView>(R.id.message).text == app.getString(R.string.you_are_not_plus_user) }
        assertEquals(View.VISIBLE, plan.find<View>(R.id.products).visibility)
    }

    @Test
    fun detailsChangeThePasswordAndLogOut() {
        signUp(hashMapOf())
        val details = openDetails()
        val password = details.find<UserChangePasswordView>()
        val status = password.find<TextView>(R.id.responseStatus)
        // The helper fills the old, new and confirm fields and then taps change.
        fun change(old: String) {
            listOf(R.id.oldPasswordEditText to old, R.id.newPasswordEditText to "newer1", R.id.confirmPasswordEditText to "newer1")
                .forEach { (id, text) -> password.find<EditText>(id).setText(text) }
            password.find<Button>(R.id.changePasswordButton).performClick()
        }
        change("wrong")
        // A wrong old password shows the status code and the server's message on two lines.
        waitFor { status.text == "422\nThe old password is wrong" }
        change("secret1")
        waitFor { status.text == app.getString(R.string.user_change_pawword_successfully) }
        // Logging in with the new password proves the change reached the account.
        assertTrue(authenticates("newer1"))

        val logout = details.find<UserLogoutView>()
        assertEquals(email, logout.find<TextView>(R.id.emailText).text)
        // The subscription is made before the tap; the logout must send exactly one state change.
        val stateChanges = app.userStateChange.test()
        logout.find<Button>(R.id.logoutButton).performClick()
        waitFor { stateChanges.valueCount() == 1 }
        assertFalse(InPlayer.Account.isAuthenticated())
    }

    @Test
    fun theResetDialogsSetANewPasswordAndRefuseAnUnknownIdentity() {
        signUp(hashMapOf())
        // The user is signed out first, since the reset dialogs are for a user who is not logged
        // in.
        answer<String> { InPlayer.Account.signOut(it) }
        // Idling after show lays out the dialog's views before they are filled in.
        val request = UserRequestResetTokenDialog(activity()).apply { show(); idle() }
        fun send(identity: String) {
            request.find<EditText>(R.id.editText).setText(identity)
            request.find<Button>(R.id.sendButton).performClick()
        }

        send("nobody@example.org")
        waitFor { request.find<TextView>(R.id.errorText).text == "There is no account for nobody@example.org" }
        send(email)
        // On success the request dialog closes and opens the reset dialog, which becomes the
        // latest dialog.
        waitFor { ShadowDialog.getLatestDialog() is UserResetPasswordDialog }
        assertFalse(request.isShowing)
        val reset = ShadowDialog.getLatestDialog() as Dialog
        assertEquals(app.getString(R.string.we_send_an_email_at, email), reset.find<TextView>(R.id.emailText).text)
        // The token is taken from the last "InPlayer" log line, as the text after its last space.
        val token = ShadowLog.getLogsForTag("InPlayer").last().msg.substringAfterLast(' ')
        listOf(R.id.tokenEditText to token, R.id.passwordEditText to "newer1", R.id.confirmPasswordEditText to "newer1")
            .forEach { (id, text) -> reset.find<EditText>(id).setText(text) }
        reset.find<Button>(R.id.submitButton).performClick()
        // The reset dialog closes when the new password is accepted, and a toast confirms it.
        waitFor { !reset.isShowing }
        assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast())
        assertFalse(authenticates("secret1"))
        assertTrue(authenticates("newer1"))
    }

    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Each call builds a new activity and fragment, so a second call shows freshly loaded data.
     */
    private fun openDetails(): View = activity().let {
        val fragment = UserDetailsFragment()
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.requireView()
    }

    private fun signUp(metadata: HashMap<String, String>) {
        // `answer` gives null when the call fails, so this asserts that the sign-up succeeded.
        assertNotNull(answer<InPlayerAuthorizationModel> { InPlayer.Account.signUp("default", email, "secret1", "secret1", metadata, it) })
    }

    /**
     * True only when authenticate answers with a model, that is when the password is accepted.
     */
    private fun authenticates(password: String) =
        answer<InPlayerAuthorizationModel> { InPlayer.Account.authenticate(email, password, it) } != null

    // runs an InPlayer call and waits for its answer on the main thread; null when it fails
    private fun <T> answer(call: (InPlayerCallback<T, InPlayerException>) -> Unit): T? {
        // A separate flag is needed because a null result also means an answer has come.
        var answered = false
        var result: T? = null
        call(InPlayerCallback { value, _ -> result = value; answered = true })
        waitFor { answered }
        return result
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * It runs up to 500 rounds of idling, checking and sleeping 10 ms, about 5 s. Unlike `until`
     * in ContentServerHost, it throws on timeout, so the test fails at the wait itself.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * With an id, the view must exist under that id; without one, the first view of type T found
     * by walking the tree, this view included, is returned.
     */
    private inline fun <reified T : View> View.find(id: Int = View.NO_ID): T =
        if (id != View.NO_ID) findViewById(id)!! else all().filterIsInstance<T>().first()

    /**
     * Dialog views are found under the decor view of the dialog's window.
     */
    private inline fun <reified T : View> Dialog.find(id: Int): T = window!!.decorView.find(id)

    /**
     * Lists this view first, then each child's subtree in order, which fixes which match `find`
     * returns first.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { (0 until it.childCount).flatMap { i -> it.getChildAt(i).all() } } ?: emptyList())
}
