/*
 * Receives the resume option the user picked in the overlay.
 */
package ag.sportradar.avvplayer.player.resume

interface AVVResumeViewCallback {
    fun onResumeOptionSelected(resumeOption: ResumeOption)
}
