/*
 * Holds app-wide constants, such as the menu animation duration in milliseconds.
 */
package cyvovio.wrc.constants

object AppConstants {
    /** in ms  */
    const val MenuAnimationDuration = 500L

    const val InPlayerMerchantUUID = "YOUR_INPLAYER_MERCHANT_UUID"
}
