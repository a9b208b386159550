/*
 * Hosts the settings screen: before super.onCreate it loads preferences and applies
 * LocaleDelegate's locale, so later resource lookups use it, then sets the title from the
 * SettingsFragment held in the content view.
 */
package com.priyodev.priyovpn.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.settings.SettingsFragment
import localization.LocaleHelper
import utils.PreferenceValues
import java.util.Locale

class MainActivity : AppCompatActivity() {
    /** Shared by every MainActivity, so it outlives recreate(). */
    object LocaleDelegate {
        var currentLocale: Locale = Locale.getDefault()
    }

    val localeDelegate = LocaleDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        PreferenceValues.init(this)
        LocaleHelper.setLocale(this, localeDelegate.currentLocale)
        super.onCreate(savedInstanceState)
        // After recreate() the fragment manager restores the fragment on its own, and adding
        // another would stack a second one on the same container.
        val fragment = supportFragmentManager.findFragmentById(android.R.id.content) as? SettingsFragment
            ?: SettingsFragment().also {
                supportFragmentManager.beginTransaction().add(android.R.id.content, it, it.fragmentTag).commit()
            }
        setTitle(fragment.titleResId)
    }
}
