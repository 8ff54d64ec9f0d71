/*
 * Builds the sign-in screen: it wires the email and password fields, the sign-in, sign-up and
 * reset buttons, and a product list filled from the app config. On the sign-in path, login() shows
 * the progress bar, sets loginRequestIsRunning and passes this fragment as the callback to
 * InPlayer.Account.authenticate. done() then clears the flag and hides the progress bar. On
 * success it pushes the model onto the app's userStateChange and logs a Login action; on failure
 * it reveals the error text. The config subscription is kept in cd, and its result goes to
 * productsAdapter through onConfigLoaded.
 */
package cyvovio.wrc.ui.user

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.sdk.inplayer.callback.InPlayerCallback
import com.sdk.inplayer.configuration.InPlayer
import com.sdk.inplayer.model.account.InPlayerAuthorizationModel
import com.sdk.inplayer.model.error.InPlayerException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import cyvovio.wrc.R
import cyvovio.wrc.getApp
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.config.Menu
import cyvovio.wrc.io.pojo.Config
import cyvovio.wrc.io.pojo.DeepLinkEvent
import cyvovio.wrc.ui.MainActivity
import cyvovio.wrc.ui.home.wrcplus.product.HomeProductsAdapter

class UserLoginFragment: Fragment(R.layout.fragment_user_login), InPlayerCallback<InPlayerAuthorizationModel, InPlayerException> {
    private val cd = CompositeDisposable()
    /**
     * Built once per fragment instance and attached to each new view; onConfigLoaded replaces its
     * product list.
     */
    private val productsAdapter: HomeProductsAdapter = HomeProductsAdapter(AnalyticsProvider.Page.Login)

    /**
     * Set in login() before authenticate and cleared in done(). While it is true, further sign-in
     * taps return early, so only one request is in flight.
     */
    private var loginRequestIsRunning = false

    /**
     * Created on the first sign-up tap and then reused, so repeated taps reshow one dialog instead
     * of stacking new ones.
     */
    private var userSignUpDialog: UserSignUpDialog? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starting state: error hidden and progress hidden until login() shows them.
        requireView().findViewById<TextView>(R.id.errorText).visibility = INVISIBLE
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loginLoadingProgress).hide()

        // Products
        requireView().findViewById<RecyclerView>(R.id.products).adapter = productsAdapter

        // Login Button
        requireView().findViewById<Button>(R.id.signInButton).setOnClickListener { login() }

        // Sign Up Button
        requireView().findViewById<Button>(R.id.signUpButton).setOnClickListener {
            if (userSignUpDialog == null) {
                userSignUpDialog = UserSignUpDialog(it.context).also {
                    it.setCanceledOnTouchOutside(false)
                }
            }
            userSignUpDialog?.show()
        }

        // Update Password Button
        requireView().findViewById<Button>(R.id.updatePasswordButton).setOnClickListener {
            // This button and forgotPasswordOrEmail each open a new reset-token dialog on every
            // tap.
            UserRequestResetTokenDialog(it.context).show()
        }

        requireView().findViewById<TextView>(R.id.forgotPasswordOrEmail).setOnClickListener {
            UserRequestResetTokenDialog(it.context).show()
        }

        requireView().findViewById<LinearLayout>(R.id.wrxPlusInfo).setOnClickListener {
            // Sends an Info deep-link event. The user panel is toggled only when the host is a
            // MainActivity; other hosts get just the event.
            requireContext().getApp().deepLinkEvents.onNext(DeepLinkEvent(Menu.Item.Info))
            (context as? MainActivity)?.toggleUser()
        }


        // The autofill APIs exist only from API 26 (O), so older devices get no hints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requireView().findViewById<EditText>(R.id.emailEditText).setAutofillHints(View.AUTOFILL_HINT_EMAIL_ADDRESS)
            requireView().findViewById<EditText>(R.id.passwordEditText).setAutofillHints(View.AUTOFILL_HINT_PASSWORD)
            requireView().findViewById<EditText>(R.id.emailEditText).importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES;
            requireView().findViewById<EditText>(R.id.passwordEditText).importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES;
        }

        requireView().findViewById<LinearLayout>(R.id.paymentContent).visibility = VISIBLE
        requireView().findViewById<LinearLayout>(R.id.signUpContent).visibility = VISIBLE
        requireView().findViewById<TextView>(R.id.forgotPasswordOrEmail).visibility = VISIBLE
        requireView().findViewById<LinearLayout>(R.id.wrxPlusInfo).visibility = VISIBLE

        // Runs after every listener is set, so products can appear while the form is already
        // usable.
        loadConfig()
    }

    /**
     * Uses view?. and context?. so that a result arriving after the view is gone changes nothing
     * on screen. The running flag is still reset first.
     */
    override fun done(value: InPlayerAuthorizationModel?, exception: InPlayerException?) {
        loginRequestIsRunning = false
        view?.
        findViewById<ContentLoadingProgressBar>(R.id.loginLoadingProgress)?.hide()

        // Only a non-null value counts as success. Any other outcome shows the same fixed error
        // text, and the exception's details are not shown.
        if (value != null) {
            context?.getApp()?.userStateChange?.onNext(value)
            context?.getApp()?.analyticsManager?.onUserAction(AnalyticsProvider.UserAction.Login)
        } else {
            view?.findViewById<TextView>(R.id.errorText)?.visibility = VISIBLE

        }
    }

    private fun login() {
        if (loginRequestIsRunning) return

        requireView().findViewById<TextView>(R.id.errorText).visibility = INVISIBLE
        requireView().findViewById<ContentLoadingProgressBar>(R.id.loginLoadingProgress).show()

        // Both fields are passed as typed, untrimmed, with no validation; empty strings go
        // straight to authenticate.
        val username = requireView().findViewById<EditText>(R.id.emailEditText).text.toString()
        val password = requireView().findViewById<EditText>(R.id.passwordEditText).text.toString()

        loginRequestIsRunning = true

        InPlayer.Account.authenticate(username, password, this)
    }

    /**
     * Fetches on the io scheduler and delivers on the main thread. The error argument is ignored.
     */
    private fun loadConfig() {
        // A failed load passes a null config, which leaves the product list empty
        context?.getApp()?.configManager?.config()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { config, _ -> onConfigLoaded(config) }?.also(cd::add)
    }

    private fun onConfigLoaded(config: Config?) {
        // Keeps only active products. For example, a config with three products of which one is
        // inactive shows two, and a null config or null product list shows none.
        val products = config?.products?.filter { it.active } ?: emptyList()
        productsAdapter.products = products
    }
}
