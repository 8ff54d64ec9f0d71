package cyvovio.wrc.ui.update

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.disposables.CompositeDisposable

import cyvovio.wrc.app
import cyvovio.wrc.config.BombChecker

/**
 * An activity that checks, as Splash does, that this app version is still supported: an active bomb of the config
 * shows its update dialog. So does a screen that starts without Splash (e.g. restored after its process ended).
 */
open class UpdateCheckActivity : AppCompatActivity() {

    private val bombChecker: BombChecker by lazy { BombChecker(this) }
    private val updateCheck = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app.configManager.config()
                .subscribe { config, _ ->
                    if (bombChecker.checkBomb(config?.bomb)) bombChecker.showBombDialog()
                }
                .let(updateCheck::add)
    }

    override fun onDestroy() {
        updateCheck.clear()
        super.onDestroy()
    }
}
