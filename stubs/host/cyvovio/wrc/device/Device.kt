// Stand-in for the device the app starts on: a phone with Google Play services that is not rooted. Under Robolectric
// the real checks read this machine instead: GoogleApiAvailability finds no Play services package and answers
// SERVICE_INVALID (9), and RootBeer finds the su binary of this Linux machine. These Robolectric shadows (registered in
// src/test/resources/robolectric.properties) answer for the device; a test gives it another answer to take the
// app's other branches, and resets it after.
package cyvovio.wrc.device

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.scottyab.rootbeer.RootBeer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleApiAvailability::class, isInAndroidSdk = false)
class ShadowGoogleApiAvailability {

    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = playServices

    companion object {
        /** What the device answers: Play services are there and up to date, unless a test says otherwise. */
        var playServices = ConnectionResult.SUCCESS
    }
}

@Implements(RootBeer::class, isInAndroidSdk = false)
class ShadowRootBeer {

    @Implementation
    fun isRootedWithoutBusyBoxCheck(): Boolean = rooted

    companion object {
        /** The device is not rooted, unless a test says it is. */
        var rooted = false
    }
}
