/*
 * View type codes returned by the adapter, with -1 for entries that are neither.
 */
package cyvovio.wrc.ui.menu.expanded

object ExpandedMenuType {
    const val Section = 0
    const val MenuItem = 1
    const val Unknown = -1
}
