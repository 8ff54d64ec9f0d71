/*
 * Owns a rendering surface inside an AspectRatioFrameLayout and connects it to a SimpleExoPlayer.
 * setPlayer moves the surface and this listener from the old player to the new one. The player
 * then reports video sizes to onVideoSizeChanged, which sets the frame's aspect ratio. For a
 * TextureView it also rotates the texture, and it applies that rotation again after each layout
 * through onLayoutChange. textureViewRotation is the state these callbacks share.
 */
package ag.sportradar.avvplayer.player.ui

import ag.sportradar.avvplayer.player.exoplayer.AVVVideoSurfaceType

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.os.Looper
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView

class AVVVideoSurfaceManager(context: Context, preferredSurfaceType: AVVVideoSurfaceType) :
    VideoListener, View.OnLayoutChangeListener {

    /**
     * The frame callers add to their layout; the surface is its child at index 0.
     */
    val view: AspectRatioFrameLayout = AspectRatioFrameLayout(context)

    private val surfaceView: View
    /**
     * Chosen from the running SDK level and the caller's preference; TEXTURE_VIEW gives a
     * TextureView and any other result gives a SurfaceView.
     */
    private val surfaceType: AVVVideoSurfaceType = VideoSurfaceTypeChooser(Build.VERSION.SDK_INT, preferredSurfaceType).determineSurfaceType()

    private var player: SimpleExoPlayer? = null
    private var textureViewRotation = 0

    init {
        // FIT letterboxes the video inside the frame rather than cropping or stretching it.
        view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        surfaceView = when (surfaceType) {
            AVVVideoSurfaceType.TEXTURE_VIEW -> TextureView(context)
            else -> SurfaceView(context)
        }
        surfaceView.layoutParams = params
        view.addView(surfaceView, 0)
    }

    fun setPlayer(player: SimpleExoPlayer?) {
        // Must be called on the main thread, and a non-null player must use the main looper as its
        // application looper; otherwise the Assertions calls throw.
        Assertions.checkState(Looper.myLooper() == Looper.getMainLooper())
        Assertions.checkArgument(
            player == null || player.applicationLooper == Looper.getMainLooper()
        )
        if (this.player === player) {
            return
        }
        // The old player gives up the surface and this listener before the new one takes them.
        // Passing null only detaches.
        val oldPlayerVideoComponent = this.player?.videoComponent
        if (oldPlayerVideoComponent != null) {
            this.player?.removeVideoListener(this)
            when (val _surfaceView = this.surfaceView) {
                is TextureView -> {
                    oldPlayerVideoComponent.clearVideoTextureView(_surfaceView)
                }
                is SurfaceView -> {
                    oldPlayerVideoComponent.clearVideoSurfaceView(_surfaceView)
                }
            }
        }
        this.player = player

        player?.videoComponent?.apply {
            when (val _surfaceView = this@AVVVideoSurfaceManager.surfaceView) {
                is TextureView -> {
                    setVideoTextureView(_surfaceView)
                }
                is SurfaceView -> {
                    setVideoSurfaceView(_surfaceView)
                }
            }
            player.addVideoListener(this@AVVVideoSurfaceManager)
        }
    }

    override fun onVideoSizeChanged(
        width: Int,
        height: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
        // Example: 1920x1080 with a pixel ratio of 1 gives about 1.778; a zero dimension falls
        // back to 1.
        var videoAspectRatio = if (height == 0 || width == 0) 1f else width * pixelWidthHeightRatio / height
        val surfaceView = this.surfaceView
        if (surfaceView is TextureView) {
            // Try to apply rotation transformation when our surface is a TextureView.
            if (unappliedRotationDegrees == 90 || unappliedRotationDegrees == 270) {
                // We will apply a rotation 90/270 degree to the output texture of the TextureView.
                // In this case, the output video's width and height will be swapped.
                videoAspectRatio = 1 / videoAspectRatio
            }
            // Removing the listener before any re-add keeps it registered at most once, and it
            // stays registered only while a rotation is pending.
            if (textureViewRotation != 0) {
                surfaceView.removeOnLayoutChangeListener(this)
            }
            textureViewRotation = unappliedRotationDegrees
            if (textureViewRotation != 0) {
                // The texture view's dimensions might be changed after layout step.
                // So add an OnLayoutChangeListener to apply rotation after layout step.
                surfaceView.addOnLayoutChangeListener(this)
            }
            // The rotation is also applied now, because the view may already have its final size
            // and no further layout change may follow.
            applyTextureViewRotation(surfaceView, textureViewRotation)
        }
        onContentAspectRatioChanged(
            videoAspectRatio,
            view,
            this.surfaceView
        )
    }

    private fun onContentAspectRatioChanged(
        contentAspectRatio: Float,
        contentFrame: AspectRatioFrameLayout,
        contentView: View
    ) {
        // A SphericalGLSurfaceView gets ratio 0; any other view gets the computed ratio.
        val aspectRatio = if (contentView is SphericalGLSurfaceView) 0F else contentAspectRatio
        contentFrame.setAspectRatio(aspectRatio)
    }

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Registered only on the TextureView and only while the rotation is non-zero, so the cast
        // holds.
        applyTextureViewRotation(v as TextureView, textureViewRotation)
    }

    private fun applyTextureViewRotation(textureView: TextureView, textureViewRotation: Int) {
        val width = textureView.width.toFloat()
        val height = textureView.height.toFloat()
        // An unmeasured view or zero rotation clears any transform instead of building a matrix.
        if (width == 0f || height == 0f || textureViewRotation == 0) {
            textureView.setTransform(null)
        } else {
            val transformMatrix = Matrix()
            val pivotX = width / 2
            val pivotY = height / 2
            transformMatrix.postRotate(textureViewRotation.toFloat(), pivotX, pivotY)

            // After rotation, scale the rotated texture to fit the TextureView size.
            val originalTextureRect = RectF(0f, 0f, width, height)
            val rotatedTextureRect = RectF()
            transformMatrix.mapRect(rotatedTextureRect, originalTextureRect)
            // Example: a 1600x900 view rotated 90 degrees maps to a 900x1600 box about the centre;
            // scaling x by 1600/900 and y by 900/1600 makes the rotated texture fill the view
            // again.
            transformMatrix.postScale(
                width / rotatedTextureRect.width(),
                height / rotatedTextureRect.height(),
                pivotX,
                pivotY
            )
            textureView.setTransform(transformMatrix)
        }
    }
}
