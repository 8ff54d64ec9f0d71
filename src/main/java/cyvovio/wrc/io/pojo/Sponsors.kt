/*
 * Data classes model a sponsors feed; the top-level fields are nullable, and each image entry
 * pairs a link with an image.
 */
package cyvovio.wrc.io.pojo

import com.google.gson.annotations.SerializedName

class Sponsors {

    data class ItemFeed(val id: Int?,
                        val title: String?,
                        val imageList: List<ImageList>?){

        data class ImageList(val link: Link,
                             val image: Image){

            data class Link(val href: String,
                            val target: String)

            /**
             * SerializedName binds the JSON key "120x80", which is no valid Kotlin name, to this
             * field.
             */
            data class Image(@SerializedName(value = "120x80") val _120x80: String)
        }

    }
}
