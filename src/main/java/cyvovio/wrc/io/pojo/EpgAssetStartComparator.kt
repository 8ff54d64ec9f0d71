/*
 * Orders elements by Epg.Asset start; a non-asset element fails the cast.
 */
package cyvovio.wrc.io.pojo

class EpgAssetStartComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T) = compareValues(
        (o1 as Epg.Asset).start,
        (o2 as Epg.Asset).start
    )
}
