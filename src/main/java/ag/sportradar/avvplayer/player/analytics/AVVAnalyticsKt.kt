package ag.sportradar.avvplayer.player.analytics
