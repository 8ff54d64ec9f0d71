/*
 * Splash screen that gates startup through a chain of checks: rooted device, WebView support,
 * Google Play Services, a subscription purchase query, then a config load. Each failure shows a
 * non-cancelable dialog and stops the chain, and only the config error offers a retry. When the
 * config loads and passes the bomb check, MainActivity starts and the splash finishes. Rx work
 * runs on the io scheduler and is delivered on the main thread, and the subscriptions are kept in
 * a CompositeDisposable that is cleared in onDestroy.
 */
package cyvovio.wrc.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.scottyab.rootbeer.RootBeer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import cyvovio.wrc.R
import cyvovio.wrc.app
import cyvovio.wrc.isTablet
import cyvovio.wrc.billing.BillingManager
import cyvovio.wrc.config.BombChecker

class SplashActivity : AppCompatActivity() {

    private val bombChecker: BombChecker by lazy { BombChecker(this) }
    private val billingManager: BillingManager by lazy { BillingManager(this) }

    private val disposables = CompositeDisposable()
    /**
     * Set only after the config loads and passes the bomb check; startMainActivity does nothing
     * until it is true.
     */
    private var configLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (app.isTablet)
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        else
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val rootBeer = RootBeer(this)
        // Checks run in order and stop at the first failure. When Play Services is unavailable,
        // isGooglePlayServicesAvailable has already shown its own dialog, so no branch runs here.
        when {
            rootBeer.isRootedWithoutBusyBoxCheck -> showDeviceIsRootedDialog()
            !supportsWebViews() -> showDeviceDoesNotSupportWebViewsDialog()
            isGooglePlayServicesAvailable() -> {
                checkBillingAPI()
            }
        }
        // Runs whichever check failed, so the app-open event is recorded even behind a blocking
        // dialog.
        app.analyticsManager.onAppOpen()
    }

    override fun onDestroy() {
        billingManager.destory()
        // Disposing here drops pending billing and config callbacks, so they cannot show dialogs
        // or start activities after destruction.
        disposables.clear()
        super.onDestroy()
    }

    private fun startMainActivity() {
        if (configLoaded) {
            MainActivity.start(this)
            this.finish()
        }
    }

    /**
     * The returned purchases are ignored here; only success versus error decides between
     * loadConfig and the billing error dialog.
     */
    private fun checkBillingAPI() {
        billingManager.queryPurchases(BillingManager.SkuType.SUBS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _, error ->
                    if (error == null) loadConfig() else showBillingErrorDialog(error)
                }
                .let(disposables::add)
    }

    private fun loadConfig() {
        app.configManager.config(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { config, error ->
                    if (error == null) {
                        // A null config passes a null bomb to the checker. The flag must be set
                        // before startMainActivity, which checks it.
                        if (bombChecker.checkBomb(config?.bomb)) bombChecker.showBombDialog()
                        else {
                            configLoaded = true
                            startMainActivity()
                        }
                    } else showConfigErrorDialog()
                }
                .let(disposables::add)
    }

    /**
     * Creating a WebView throws where the WebView provider is missing or broken, so a
     * create-and-destroy without a throw counts as support.
     */
    private fun supportsWebViews(): Boolean =
            try {
                WebView(this).destroy()
                true
            } catch (ignored: Exception) {
                false
            }

    /**
     * The only recoverable dialog: retry reruns loadConfig alone, not the billing check.
     */
    private fun showConfigErrorDialog() {
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.error_config))
                .setNeutralButton(R.string.retry) { _, _ -> loadConfig() }
                .create()
                .show()
    }

    private fun showDeviceIsRootedDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.device_is_rooted_title)
                .setMessage(R.string.device_is_rooted_message)
                .setCancelable(false)
                .create()
                .show()
    }

    private fun showDeviceDoesNotSupportWebViewsDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.device_does_not_support_webviews)
                .setCancelable(false)
                .create()
                .show()
    }

    private fun showBillingErrorDialog(error: Throwable) {
        var msg = ""
        // A null localized message adds nothing; otherwise it comes first, separated by a blank
        // line, e.g. "Timeout\n\n" followed by the resource text.
        error.localizedMessage?.let { msg = "$it\n\n" }
        msg += getString(R.string.billing_api_error_message)

        AlertDialog.Builder(this)
                .setTitle(R.string.billing_api_error_title)
                .setMessage(msg)
                .setCancelable(false)
                .create()
                .show()
    }

    /**
     * Returns true only for SUCCESS. Any other code shows a non-cancelable dialog as a side effect
     * and returns false.
     */
    private fun isGooglePlayServicesAvailable(): Boolean {
        val googleApi = GoogleApiAvailability.getInstance()
        val errorCode = googleApi.isGooglePlayServicesAvailable(this)
        return if (errorCode == ConnectionResult.SUCCESS) true
        else {
            when {
                // Resolvable errors get Play Services' own dialog; if getErrorDialog returns null,
                // nothing is shown.
                googleApi.isUserResolvableError(errorCode) -> googleApi
                        .getErrorDialog(this, errorCode, 15431)
                        ?.apply {
                            setCancelable(false)
                            show()
                        }
                else -> AlertDialog.Builder(this)
                        .setTitle(R.string.device_not_supported_google_services_title)
                        .setMessage(R.string.device_not_supported_google_services_message)
                        .setCancelable(false)
                        .create()
                        .show()

            }
            false
        }
    }
}
