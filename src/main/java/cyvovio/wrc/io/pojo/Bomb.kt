/*
 * Holds an active flag, default false, and a minimum version code, default 1.
 */
package cyvovio.wrc.io.pojo

data class Bomb(
        val active: Boolean = false,

        val minVersionCode: Long = 1,
)
