/*
 * Decides from the config's bomb whether this app version may still run. If it may not, it shows a
 * dialog that cannot be dismissed and whose only button leads to the app's store page.
 */
package cyvovio.wrc.config

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import cyvovio.wrc.BuildConfig
import cyvovio.wrc.R
import cyvovio.wrc.io.pojo.Bomb

/**
 * The config's bomb: an active bomb stops app versions below its minVersionCode.
 */
class BombChecker(private val activity: Activity) {

    /**
     * A null or inactive bomb never blocks; with minVersionCode 120, version 119 is blocked and
     * version 120 is not.
     */
    fun checkBomb(bomb: Bomb?): Boolean = bomb != null && bomb.active && BuildConfig.VERSION_CODE < bomb.minVersionCode

    fun showBombDialog() {
        AlertDialog.Builder(activity)
                .setTitle(R.string.bomb_title)
                .setMessage(R.string.bomb_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update) { _, _ ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
                    // The activity closes after the store is opened, so the user cannot return to
                    // the blocked screen.
                    activity.finish()
                }
                .create()
                .show()
    }
}
