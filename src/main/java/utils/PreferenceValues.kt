/*
 * Reads settings from the app's default SharedPreferences. init must run before any getter,
 * because reading the unset lateinit field throws, and a missing lang key reads as default.
 */
package utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

object PreferenceValues {
    private lateinit var preferences: SharedPreferences

    // MainActivity calls this first
    fun init(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun getPreferences() = preferences

    fun getLanguage() = preferences.getString("lang", "default")!!

    fun getReconnectRetries() = preferences.getInt("reconnect_retries", 3) // as in preferences.xml
}
