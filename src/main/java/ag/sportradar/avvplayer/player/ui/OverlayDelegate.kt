/*
 * A marker interface with no members, for overlay delegate types to implement.
 */
package ag.sportradar.avvplayer.player.ui

interface OverlayDelegate
