/*
 * Provides the app's SharedPreferences store. Below API 23 it is ordinary private preferences; on
 * newer devices it is an EncryptedSharedPreferences file with the same name.
 */
package cyvovio.wrc.io.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class Settings(context: Context) {

    val sharedPreferences: SharedPreferences = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        else -> {
            // The master key alias is fetched or created once per construction. Preference keys
            // are encrypted deterministically with SIV and values with GCM.
            val masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
            EncryptedSharedPreferences.create(
                    context.packageName,
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }
    }

}
