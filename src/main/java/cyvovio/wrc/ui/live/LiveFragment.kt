/*
 * Shows the live page: it listens to app-wide streams for EPG item clicks, EPG details and user
 * state changes, and turns a chosen EPG asset into an inline player or a sign-in overlay depending
 * on the user's access. When the view is created it places the EPG list and details screens, ties
 * app bar collapse to the player's scale, and picks a starting asset once EPG data is known. The
 * last selected asset is kept so that a user state change repeats the same selection and access
 * check. Every subscription goes into one CompositeDisposable, which is cleared when the view is
 * destroyed.
 */
package cyvovio.wrc.ui.live

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.math.abs
import cyvovio.wrc.R
import cyvovio.wrc.analytics.AnalyticsProvider
import cyvovio.wrc.getApp
import cyvovio.wrc.io.pojo.Epg
import cyvovio.wrc.io.pojo.Video
import cyvovio.wrc.ui.MainActivity
import cyvovio.wrc.ui.epg.EpgDetailsFragment
import cyvovio.wrc.ui.epg.EpgDetailsListener
import cyvovio.wrc.ui.epg.EpgFragment
import cyvovio.wrc.ui.player.PlayerListener
import cyvovio.wrc.ui.player.PlayerUiState
import cyvovio.wrc.ui.player.SignInPlayerOverlayView

class LiveFragment : Fragment(R.layout.fragment_live), EpgDetailsListener {

    /**
     * Holds the subscriptions from onCreate, onViewCreated and the access checks; onDestroyView
     * clears all of them at once.
     */
    private val cd = CompositeDisposable()

    /**
     * Latest value from the epgDetails stream; it is null until the first emission, and loadData
     * returns it.
     */
    private var epg: Epg? = null
    private var epgFragment: EpgFragment? = null

    private var playerListener: PlayerListener? = null
    /**
     * Set before the access check, so a later user state change can replay it; once set, it also
     * stops the automatic start selection.
     */
    private var recentlySelectedEpgAsset: Epg.Asset? = null

    /**
     * One-shot flag, so later epgDetails emissions cannot trigger another automatic selection.
     */
    private var openVideoItemAtStart = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context.getApp().analyticsManager.onPageImpression(AnalyticsProvider.Page.Live)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each subscription is registered only if a context is available when the fragment is
        // created.
        context?.getApp()?.epgItemClick?.subscribe {
            onEpgItemSelected(it)
        }?.let { cd.add(it) }
        context?.getApp()?.epgDetails?.subscribe {
            epg = it
        }?.let { cd.add(it) }
        context?.getApp()?.userStateChange?.subscribe {
            onUserDataChanged()
        }?.let { cd.add(it) }
    }

    /**
     * Lets a login or subscription change swap the sign-in overlay for the player; does nothing if
     * no asset was ever selected.
     */
    private fun onUserDataChanged() {
        recentlySelectedEpgAsset?.let {
            onEpgItemSelected(it)
        }
    }

    /**
     * The first pass takes the first day with a Live asset, the second the first Pre asset, the
     * third the last Post asset of the first day that has any. Example: day A holds Post p1 and
     * p2, day B holds Pre q1; q1 is chosen, because Pre is checked before Post.
     */
    private fun openVideoItemAtStart(epg: Epg) {
        if (openVideoItemAtStart && recentlySelectedEpgAsset == null) {
            openVideoItemAtStart = false
            // Prefer a live asset, then an upcoming one, then the latest finished one
            val assetAtStart =
                epg.eventDays.toList()
                    .firstNotNullOfOrNull {
                        it.spottChannel.assets.firstOrNull { it.status() == Epg.AssetStatus.Live }
                    } ?: epg.eventDays.toList()
                    .firstNotNullOfOrNull {
                        it.spottChannel.assets
                            .firstOrNull { it.status() == Epg.AssetStatus.Pre }
                    } ?: epg.eventDays.toList()
                    .firstNotNullOfOrNull {
                        it.spottChannel.assets
                            .lastOrNull { it.status() == Epg.AssetStatus.Post }
                    }
            assetAtStart?.let { onEpgItemSelected(it) }
        }
    }

    private fun onEpgItemSelected(asset: Epg.Asset) {
        // Returns silently when the fragment is detached.
        val context = context ?: return

        // An asset with no access level is ignored, so the current player and the remembered asset
        // stay as they were.
        val accessLevel = asset.accessLevel() ?: return

        recentlySelectedEpgAsset = asset
        // The old video and any minimized player are torn down before the new one is built, so
        // only the new asset plays.
        playerListener?.getPlayerViewCallback()?.destroyVideo()
        playerListener?.closeMinimizedVideoPlayerIfISOpen()

        //Remove player from view
        val playerFragmentContainer = view?.findViewById<FrameLayout?>(R.id.playerFragmentContainer)
        playerFragmentContainer?.removeAllViewsInLayout()

        // Free plays at once, Registration needs a login, and Pay needs a plus user; any other
        // level leaves the container empty.
        when (accessLevel) {
            Video.AccessAuthorization.Free -> {
                playerListener?.createPlayerViewAndAddToView(
                    playerFragmentContainer,
                    null,
                    asset,
                    fromLive = true,
                    isFullScreen = false,
                    playerListener = playerListener!!,
                    startMinimized = false,
                    state = PlayerUiState.STATE_INLINE,
                    isWrcPlusVideo = false
                )
            }

            Video.AccessAuthorization.Registration -> {
                // The check runs on the io scheduler and the result arrives on the main thread,
                // because it touches views. If the check fails, isLoggedIn is null, so the sign-in
                // overlay is shown.
                cd.add(context.getApp().userManager.isLoggedIn()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { isLoggedIn, _ ->
                        if (isLoggedIn == true) {
                            // The container is looked up again, because the view may be gone by
                            // the time the result arrives; in that case nothing is added.
                            playerListener?.createPlayerViewAndAddToView(
                                view?.findViewById<FrameLayout?>(R.id.playerFragmentContainer),
                                null,
                                asset,
                                fromLive = true,
                                isFullScreen = false,
                                playerListener = playerListener!!,
                                startMinimized = false,
                                state = PlayerUiState.STATE_INLINE,
                                isWrcPlusVideo = false
                            )
                        } else {
                            val signInPlayerOverlayView = SignInPlayerOverlayView(context)
                            view?.findViewById<FrameLayout?>(R.id.playerFragmentContainer)
                                ?.addView(
                                    signInPlayerOverlayView
                                )
                        }
                    })
            }

            Video.AccessAuthorization.Pay -> {
                // Same flow as Registration, but isWrcPlusVideo is true; a failed check leaves t1
                // null and shows the overlay.
                cd.add(context.getApp().userManager.isPlusUser()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { t1, _ ->
                        if (t1 == true) {
                            playerListener?.createPlayerViewAndAddToView(
                                view?.findViewById<FrameLayout?>(R.id.playerFragmentContainer),
                                null,
                                asset,
                                fromLive = true,
                                isFullScreen = false,
                                playerListener = playerListener!!,
                                startMinimized = false,
                                state = PlayerUiState.STATE_INLINE,
                                isWrcPlusVideo = true
                            )
                        } else {
                            view?.findViewById<FrameLayout?>(R.id.playerFragmentContainer)
                                ?.addView(
                                    SignInPlayerOverlayView(context)
                                )
                        }
                    })
            }

            else -> {}
        }
    }

    /**
     * Child screens and the app bar are set up first; the start asset opens from the cached EPG,
     * or else from the next epgDetails emission.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupEpgDetailsFragment()
        setupEpgFragment()
        setupAppbarLayout()

        if (epg != null) {
            openVideoItemAtStart(epg!!)
        } else {
            context?.getApp()?.epgDetails
                ?.subscribe {
                    // Every emission calls this, but the one-shot flag allows at most one
                    // automatic selection.
                    openVideoItemAtStart(it)
                }?.run {
                    cd.add(this)
                }
        }
    }

    /**
     * Uses the activity's fragment manager with a tag, so onDestroyView can find the fragment and
     * remove it.
     */
    private fun setupEpgDetailsFragment() {
        val epgDetailsFragment = createEpgDetailsFragment()
        (activity as? MainActivity)?.supportFragmentManager?.beginTransaction()
            ?.replace(
                R.id.detailsContainer,
                epgDetailsFragment,
                EPG_DETAILS_FRAGMENT_TAG
            )?.commit()
    }

    /**
     * Registers this fragment as the listener, so the details screen can pull the EPG through
     * loadData.
     */
    fun createEpgDetailsFragment(): EpgDetailsFragment {
        val epgDetailsFragment = EpgDetailsFragment()
        epgDetailsFragment.setEpgDetailsListener(this)
        return epgDetailsFragment
    }

    private fun setupEpgFragment() {
        epgFragment = EpgFragment()
        (activity as? MainActivity)?.supportFragmentManager?.beginTransaction()
            ?.replace(
                R.id.fragmentInsideFragmentContainer,
                epgFragment!!,
                EPG_FRAGMENT_TAG
            )?.commit()
    }

    private fun setupAppbarLayout() {
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->

                val progress = (1 - abs(offset).toFloat() / appBarLayout.totalScrollRange)

                //scale the player with the app bar's collapse progress
                if (progress >= 0.5) {
                    view?.findViewById<FrameLayout>(R.id.playerFragmentContainer)?.apply {
                        // The pivot is the top-right corner, so the player shrinks toward that
                        // corner.
                        pivotX = width.toFloat()
                        pivotY = 0f
                        scaleX = progress
                        scaleY = progress
                    }
                }
            })
    }

    /**
     * Returns null until EPG details have been received.
     */
    override fun loadData(): Epg? {
        return epg
    }

    override fun onDestroyView() {
        // These screens were added through the activity's manager, so they are removed by hand.
        removeFragment(fragmentManager!!.findFragmentByTag(EPG_DETAILS_FRAGMENT_TAG))
        removeFragment(fragmentManager!!.findFragmentByTag(EPG_FRAGMENT_TAG))
        view?.findViewById<FrameLayout?>(R.id.playerFragmentContainer)
            ?.removeAllViews()
        // A live video is destroyed only when it is not minimized, so a minimized player keeps
        // playing.
        if (playerListener?.getPlayerViewCallback()?.fromLive == true && playerListener?.isMinimizedVideoVisible() == false) {
            playerListener?.getPlayerViewCallback()?.destroyVideo()
        }
        // This also disposes the subscriptions made in onCreate.
        cd.clear()
        super.onDestroyView()
    }

    private fun removeFragment(fragment: Fragment?) {
        fragment?.let {
            try {
                // commitAllowingStateLoss lets the removal go through after the state has been
                // saved; any exception is printed and swallowed.
                fragmentManager!!.beginTransaction().remove(fragment).commitAllowingStateLoss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Null while the fragment has no view.
     */
    val liveFragmentPlayerFrameView: FrameLayout?
        get() = view?.findViewById<FrameLayout>(R.id.playerFragmentContainer)

    fun scrollToEpgItemAndOpenIt(asset: Epg.Asset) {
        // Before onViewCreated, epgFragment is null, so the position is skipped but the asset is
        // still selected.
        epgFragment?.epgPositionFromHomeEpg = asset.adapterPosition
        onEpgItemSelected(asset)
    }

    companion object {
        private const val EPG_DETAILS_FRAGMENT_TAG = "EPG_DETAILS_FRAGMENT"
        private const val EPG_FRAGMENT_TAG = "EPG_FRAGMENT"
    }

    /**
     * Without a listener, no player is created, although the sign-in overlay can still appear.
     */
    fun setPlayerListener(pl: PlayerListener) {
        this.playerListener = pl
    }

    fun expandVideoPlayer() {
        // Expanding the bar brings progress back to 1, which resets the player to full scale
        // through the offset listener.
        view?.findViewById<AppBarLayout?>(R.id.appBarLayout)?.setExpanded(true)
    }
}
