/*
 * Converts the player's caption and DRM models into MediaItem.Builder settings; both extensions
 * return the same builder so they can be chained while building one media item.
 */
package ag.sportradar.avvplayer.player.exoplayer

import ag.sportradar.avvplayer.player.drm.AVVDrmLicence
import ag.sportradar.avvplayer.player.drm.DrmType
import ag.sportradar.avvplayer.player.tracks.captions.AVVCaptionType
import ag.sportradar.avvplayer.player.tracks.captions.AVVCaptions

import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.util.MimeTypes

/**
 * Attaches captions, if enabled and of a known type, to our [ExoPlayer] [MediaItem] instance.
 * The caption must have the url, language, label and type.
 * */
internal fun MediaItem.Builder.setAVVSubtitles(captions: AVVCaptions): MediaItem.Builder {
    val subtitles = mutableListOf<MediaItem.Subtitle>()
    // UNKNOWN maps to an empty MIME type, which the check below uses to skip every caption.
    val mimeType: String = when (captions.type) {
        AVVCaptionType.VTT -> MimeTypes.TEXT_VTT
        AVVCaptionType.SRT -> MimeTypes.APPLICATION_SUBRIP
        AVVCaptionType.UNKNOWN -> ""
    }
    // When captions are disabled or of unknown type the list stays empty, yet it is still set,
    // replacing any subtitles set earlier on this builder.
    if (captions.enabled && mimeType.isNotEmpty()) {
        captions.captionList.forEach { caption ->
            subtitles.add(
                MediaItem.Subtitle(
                    Uri.parse(caption.url),
                    mimeType,
                    caption.language,
                    C.SELECTION_FLAG_AUTOSELECT,
                    C.ROLE_FLAG_SUBTITLE,
                    caption.label
                )
            )
        }
    }
    return this.setSubtitles(subtitles)
}

/**
 * Attaches DRM licence, if not null, to our [ExoPlayer] [MediaItem] instance.
 * */
internal fun MediaItem.Builder.setAVVDrmLicence(licence: AVVDrmLicence?): MediaItem.Builder {
    licence?.let {
        val type = when (licence.drmType) {
            DrmType.WIDEWINE -> C.WIDEVINE_UUID
            DrmType.PLAYREADY -> C.PLAYREADY_UUID
        }
        // Applies the licence URL, request headers and scheme UUID, with multi-session off; with a
        // null licence none of these are set.
        setDrmLicenseUri(licence.licenceAcquisitionUrl)
            .setDrmLicenseRequestHeaders(licence.requestHeaders)
            .setDrmUuid(type)
            .setDrmMultiSession(false)
    }
    return this
}
