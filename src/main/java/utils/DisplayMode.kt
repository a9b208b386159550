/*
 * Lists display-mode preference values with label resources in display order, and applies a chosen
 * value app-wide. Any value other than light or dark, including null and default, follows the
 * system.
 */
package utils

import androidx.appcompat.app.AppCompatDelegate
import com.priyodev.priyovpn.R

val DISPLAY_MODES = linkedMapOf(
    "default" to R.string.default_mode,
    "light" to R.string.light_mode,
    "dark" to R.string.dark_mode
)

fun applyDisplayMode(mode: String?) = AppCompatDelegate.setDefaultNightMode(
    when (mode) {
        "light" -> AppCompatDelegate.MODE_NIGHT_NO
        "dark" -> AppCompatDelegate.MODE_NIGHT_YES
        else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    }
)
