/*
 * Nested data classes model a shop feed: a titled feed with a shop link holds products, each with
 * one image and one variant.
 */
package cyvovio.wrc.io.pojo

class Shop {

    data class ItemFeed(val title: String,
                        val shopLink: String,
                        val products: List<ShopItem>) {

        data class ShopItem(val id: Long,
                            val title: String,
                            val image: Image,
                            val type: String,
                            val variant: Variant,
                            val url: String) {

            data class Image(val id: Long,
                             val src: String,
                             val width: Int,
                             val height: Int)

            /**
             * Price is held as a String, so callers must parse it before doing arithmetic.
             */
            data class Variant(val id: Long,
                               val price: String)
        }

    }

}
