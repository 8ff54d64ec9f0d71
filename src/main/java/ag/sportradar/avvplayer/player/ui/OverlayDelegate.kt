package ag.sportradar.avvplayer.player.ui

internal interface OverlayDelegate
