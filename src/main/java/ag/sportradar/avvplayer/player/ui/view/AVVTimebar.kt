/*
 * Time bar view that adds nothing to ExoPlayer's DefaultTimeBar and inherits its behaviour
 * unchanged.
 */
package ag.sportradar.avvplayer.player.ui.view

import android.content.Context
import android.util.AttributeSet

import com.google.android.exoplayer2.ui.DefaultTimeBar

class AVVTimebar(context: Context, attr: AttributeSet) : DefaultTimeBar(context, attr)
