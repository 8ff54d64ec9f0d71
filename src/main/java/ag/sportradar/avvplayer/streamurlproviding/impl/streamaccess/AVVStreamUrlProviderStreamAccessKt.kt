/*
 * Holds the AVVLog tag; JvmName fixes the Java class holding it.
 */
@file:JvmName("AVVStreamUrlProviderStreamAccessKt")

package ag.sportradar.avvplayer.streamurlproviding.impl.streamaccess

const val TAG: String = "StreamAccessProvider"
