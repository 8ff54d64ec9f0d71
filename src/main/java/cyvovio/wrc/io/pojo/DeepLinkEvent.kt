/*
 * Pairs a menu item with extras, an empty Bundle unless given.
 */
package cyvovio.wrc.io.pojo

import android.os.Bundle
import androidx.core.os.bundleOf
import cyvovio.wrc.config.Menu

data class DeepLinkEvent(
    val menuItem: Menu.Item,
    val extras: Bundle = bundleOf()
)
