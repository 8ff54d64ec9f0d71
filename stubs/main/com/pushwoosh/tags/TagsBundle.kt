// Stand-in for Pushwoosh's tags (com.pushwoosh.tags, see com/pushwoosh/Pushwoosh.kt): the list tags the app sets and reads.
package com.pushwoosh.tags

/**
 * Holds list tags only, whereas Pushwoosh's own TagsBundle also holds int, string and boolean
 * tags.
 */
class TagsBundle private constructor(internal val lists: Map<String, List<String>>) {

    fun getList(name: String): List<String>? = lists[name]

    class Builder {
        private val lists = mutableMapOf<String, List<String>>()

        fun putList(name: String, list: List<String>) = apply { lists[name] = list.toList() }

        fun build() = TagsBundle(lists.toMap())
    }
}
