/*
 * A single hook an overlay calls to end the preview; PreviewFlow supplies the implementation.
 */
package ag.sportradar.avvplayer.player.preview

interface AVVPreviewCallback {

    fun finishPreview()
}
