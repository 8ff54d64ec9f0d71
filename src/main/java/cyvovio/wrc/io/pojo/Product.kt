/*
 * Carries one product's fields as an immutable value with generated equality.
 */
package cyvovio.wrc.io.pojo

data class Product(
        val active: Boolean,
        val sku: String,
        val title: String,
        val description: String,
        val bestValue: Boolean,
        val type: String
)
