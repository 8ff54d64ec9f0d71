/*
 * Supplies the entry bound when the details view is created; null skips that bind.
 */
package cyvovio.wrc.ui.epg

import cyvovio.wrc.io.pojo.Epg

interface EpgDetailsListener {
    fun loadData(): Epg?
}
