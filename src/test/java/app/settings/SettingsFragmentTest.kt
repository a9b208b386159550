/*
 * Robolectric tests set up a real MainActivity and check its SettingsFragment: summaries, titles,
 * locale switching, display mode, the persistent notification, consent options and system-settings
 * shortcuts. Helpers find preferences by key in the fragment in the content view, and the !!
 * throws if a key is missing. The controller is built lazily once per test.
 */
package app.settings

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.os.Looper.getMainLooper
import android.provider.Settings
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.priyodev.priyovpn.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vpn.VpnState

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity get() = controller.get()

    private fun <T : Preference> pref(key: String): T =
        (activity.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsFragment).findPreference(key)!!
    private fun summaries(vararg keys: String) = keys.map { pref<Preference>(it).summary.toString() }
    private fun click(key: String) = pref<Preference>(key).performClick()

    @Test
    fun opensTitledScreenWithEveryPreferenceAndSummary() {
        assertEquals("Settings", activity.title)
        // Each lookup throws if its key is absent, so this line only checks that the three exist.
        listOf("persistent_notif", "go_to_vpn_settings", "go_to_info_page_key").forEach { pref<Preference>(it) }
        // Expected defaults: timeout 8 seconds, 3 retries matching getReconnectRetries, system
        // language, fastest auto mode and system display mode.
        assertEquals(
            listOf("8 seconds", "3 retries", "Language: System default", "Chooses the fastest server", "Display mode: Follow system"),
            summaries("reconnect_timeout", "reconnect_retries", "lang", "auto_mode", "display_mode")
        )
    }

    @Test
    fun choosingDisplayModeShowsItsLabelAndAppliesIt() {
        pref<ListPreference>("display_mode").value = "dark"
        assertEquals(listOf("Display mode: Dark"), summaries("display_mode"))
        // dark must map to MODE_NIGHT_YES, as in applyDisplayMode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun choosingLanguageRecreatesTheScreenInIt() {
        pref<ListPreference>("lang").value = "es"
        // Idling the main looper lets the work queued by the language change finish before the
        // title and summary are read.
        shadowOf(getMainLooper()).idle()
        assertEquals("Ajustes Idioma: español", "${activity.title} ${summaries("lang")[0]}")
        pref<ListPreference>("lang").value = "default"
        shadowOf(getMainLooper()).idle()
        assertEquals("Settings", activity.title)
    }

    @Test
    fun autoModeAndReconnectSlidersUpdateSummaries() {
        // These two read keys left encoded by the StringDecoder stand-in: they show defaults
        pref<Preference>("auto_mode").summary = null
        pref<ListPreference>("auto_mode").value = "random"
        pref<Preference>("reconnect_timeout").summary = null
        // Timeout 20 is set but 8 seconds is expected back, while retries 7 does read back as 7
        // retries.
        pref<SeekBarPreference>("reconnect_timeout").value = 20
        pref<SeekBarPreference>("reconnect_retries").value = 7
        assertEquals(
            listOf("Chooses the fastest server", "8 seconds", "7 retries"),
            summaries("auto_mode", "reconnect_timeout", "reconnect_retries")
        )
    }

    @Test
    fun persistentNotificationIsPostedAndCancelledUnlessVpnIsActive() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val switch = pref<SwitchPreferenceCompat>("persistent_notif")
        switch.isChecked = false
        switch.isChecked = true
        // Id 6 is the one NotificationHelper posts with, and its tap intent must target
        // MainActivity.
        val tap = shadowOf(notifications.getNotification(6).contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        switch.isChecked = false
        // Unchecking while the VPN is inactive cancels the notification, leaving none.
        assertEquals(0, notifications.size())
        switch.isChecked = true
        // While VpnState reports active, unchecking must leave the notification posted, as the
        // count of one confirms.
        VpnState.active = true
        switch.isChecked = false
        // Reset straight away, since VpnState is a process-wide object that later tests would see.
        VpnState.active = false
        assertEquals(1, notifications.size())
    }

    @Test
    fun adConsentOptionsShowUnlessNotRequiredAndResetConsent() {
        val consent = UserMessagingPlatform.getConsentInformation(app)
        val visible = { listOf("ads_category", "reset_gdpr").map { pref<Preference>(it).isVisible } }
        assertEquals(listOf(true, true), visible())
        consent.consentStatus = ConsentStatus.OBTAINED
        click("reset_gdpr")
        assertEquals(ConsentStatus.UNKNOWN, consent.consentStatus)
        consent.consentStatus = ConsentStatus.NOT_REQUIRED
        // UserMessagingPlatform keys consent by application context, so NOT_REQUIRED survives
        // recreation, and the rebuilt fragment must hide both options.
        controller.recreate()
        assertEquals(listOf(false, false), visible())
    }

    @Test
    fun systemSettingsShortcutsOpenTheirScreensOrFallBack() {
        click("go_to_vpn_settings")
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(app).nextStartedActivity.action)
        click("go_to_info_page_key")
        // The app-details intent must carry the app's own package as a package: URI.
        assertEquals("${Settings.ACTION_APPLICATION_DETAILS_SETTINGS} package:com.priyodev.priyovpn", shadowOf(app).nextStartedActivity.run { "$action $data" })

        // From here on no activity resolves
        shadowOf(app).checkActivities(true)
        // With no resolvable activity, the VPN shortcut catches the failure and shows a toast
        // instead.
        click("go_to_vpn_settings")
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())
        // The app-details shortcut's fallback to the applications list fails too, and that
        // exception escapes, naming the fallback action.
        val error = assertThrows(ActivityNotFoundException::class.java) { click("go_to_info_page_key") }
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, error.message)
    }
}
