/*
 * Builds the settings screen from an XML preference hierarchy, fills its list choices and
 * summaries from helper objects, and reacts to edits and clicks. Setup happens once in
 * onCreatePreferences. After that, onSharedPreferenceChanged refreshes the affected summary or
 * applies a side effect such as a display mode, a locale or a notification change. Clicks on a few
 * keys open system settings screens or reset ad consent, and every other click goes to the base
 * class. The summary helpers read current values from PreferenceValues, so they work both at setup
 * and after a change.
 */
package app.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.core.os.ConfigurationCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference

import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.priyodev.priyovpn.R
import com.priyodev.priyovpn.activities.MainActivity
import com.priyodev.priyovpn.data.models.Server
import com.priyodev.priyovpn.helpers.AdsManager
import com.takisoft.preferencex.PreferenceCategory
import fragments.BaseSettingsFragment
import localization.LocaleHelper
import strings.StringDecoder
import ui.TitleProvider
import utils.DISPLAY_MODES
import utils.LanguageUtils
import utils.NotificationHelper
import utils.PreferenceValues
import utils.applyDisplayMode
import vpn.VpnState

import java.util.Locale

class SettingsFragment : BaseSettingsFragment(), TitleProvider,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Also returned by toString, so logging the fragment prints this tag.
     */
    override val fragmentTag = "PreferencesFragment"

    /**
     * These lazy lookups must first run after setPreferencesFromResource has inflated the
     * hierarchy. A lookup made earlier would cache null for good, and every later update to that
     * preference would be skipped.
     */
    private val displayModePref: ListPreference? by lazy { findPreference("display_mode") }
    private val autoModePref: ListPreference? by lazy { findPreference("auto_mode") }
    private val reconnectTimeoutPref: SeekBarPreference? by lazy { findPreference("reconnect_timeout") }
    private val reconnectRetriesPref: SeekBarPreference? by lazy { findPreference("reconnect_retries") }

    /**
     * The listener is removed here and added again in onResume, so edits are handled only while
     * the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
        when (key) {
            "display_mode" -> {
                // If the key is unset, the value "default" is used.
                val displayMode = sp.getString("display_mode", "default")
                updateDisplayModeSummary(displayMode)
                applyDisplayMode(displayMode)
            }

            "lang" -> {
                // The host must be a MainActivity. Any other activity makes this cast throw
                // ClassCastException.
                val mainActivity = activity as MainActivity
                val lang = sp.getString("lang", "default")
                // Falls back to the system locale when no explicit language is chosen
                val locale = if (!lang.isNullOrBlank() && lang != "default") {
                    Locale(lang)
                } else {
                    val locales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
                    // The `!!` is safe only because the list was just found to be non-empty, so
                    // index 0 exists.
                    if (locales.isEmpty) Locale.getDefault() else locales[0]!!
                }
                LocaleHelper.setLocale(mainActivity, locale)
                mainActivity.localeDelegate.currentLocale = locale
                // Recreating the activity reloads its resources, so the new locale shows in every
                // string on screen.
                mainActivity.recreate()
            }

            "auto_mode" -> {
                updateAutoModeSummary()
            }

            "reconnect_timeout" -> {
                updateTimeoutSummary()
            }

            "reconnect_retries" -> {
                updateRetriesSummary()
            }

            "persistent_notif" -> {
                val showNotif = sp.getBoolean("persistent_notif", true)
                if (showNotif) NotificationHelper.showNotification(requireContext(), MainActivity::class.java)
                else {
                    // With the switch off, the notification with id 6 is cancelled only when
                    // VpnState reports no active connection. While a connection is active, it
                    // stays.
                    if (!VpnState.isActive()) {
                        NotificationManagerCompat.from(requireContext()).cancel(6)
                    }
                }
            }
        }
    }

    /**
     * Order matters: the XML must be inflated before any findPreference call or summary update.
     */
    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        updateTimeoutSummary()
        updateRetriesSummary()

        AdsManager.getInstance()
        // Ads options are only shown where consent may be required
        if (UserMessagingPlatform.getConsentInformation(requireActivity()).consentStatus !=
            ConsentInformation.ConsentStatus.NOT_REQUIRED
        ) {

            val adsCategory = findPreference<PreferenceCategory>("ads_category")
            adsCategory?.let { category ->
                if (!category.isVisible) category.isVisible = true
            }

            val resetGDPR = findPreference<Preference>("reset_gdpr")
            resetGDPR?.let { rGDPR ->
                if (!rGDPR.isVisible) rGDPR.isVisible = true
            }

        }

        val langPref: ListPreference? = findPreference("lang")
        // Labels and values come from the same LANGUAGES list in the same order, so entry i always
        // matches value i.
        langPref?.entries = LanguageUtils.LANGUAGES.map { LanguageUtils.getLanguageName(requireContext(), it) }.toTypedArray()
        langPref?.entryValues = LanguageUtils.LANGUAGES.toTypedArray()
        langPref?.summary = getString(
            R.string.lang_summary,
            LanguageUtils.getLanguageName(requireContext(), PreferenceValues.getLanguage())
        )

        autoModePref?.entries = Server.getAutoModeEntries(requireContext())
        autoModePref?.entryValues = Server.getAutoModeValues()
        updateAutoModeSummary()

        displayModePref?.entries = DISPLAY_MODES.values.map(requireContext()::getString).toTypedArray()
        displayModePref?.entryValues = DISPLAY_MODES.keys.toTypedArray()

        // Reads a string setting whose key and default value both come from StringDecoder. A null
        // result leaves the summary as declared in the XML.
        val displayMode = PreferenceValues.getPreferences().getString(
            StringDecoder.decode(555852826219237253L),
            StringDecoder.decode(555852770384662405L)
        )
        displayMode?.let { updateDisplayModeSummary(it) }
    }

    private fun updateRetriesSummary() {
        reconnectRetriesPref?.let {
            it.summary = getString(R.string.reconnect_retries_summary, PreferenceValues.getReconnectRetries())
        }
    }

    override val titleResId: Int
        get() = R.string.settings

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Returning true marks the click as handled. Unknown keys go to the base class.
        return when (preference.key) {

            "go_to_vpn_settings" -> {
                // With no attached activity, the click is consumed and nothing happens.
                val context = activity ?: return true
                try {
                    context.startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.no_app_event, Toast.LENGTH_SHORT).show()
                }
                true
            }

            "go_to_info_page_key" -> {
                val context = activity ?: return true

                try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + context.packageName)
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // If no app can show this app's details page, the general list of installed
                    // apps opens instead.
                    context.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
                }
                true
            }

            "reset_gdpr" -> {
                AdsManager.getInstance().resetConsent(requireActivity())
                true
            }

            else -> super.onPreferenceTreeClick(preference)
        }
    }

    private fun updateTimeoutSummary() {
        reconnectTimeoutPref?.let {
            // When the stored key is missing, the timeout shown is 8.
            val timeout = PreferenceValues.getPreferences().getInt(StringDecoder.decode(555852542751395717L), 8)
            it.summary = getString(R.string.reconnect_timeout_summary, timeout)
        }
    }

    private fun updateAutoModeSummary() {
        autoModePref?.let {
            val autoMode = PreferenceValues.getPreferences().getString(
                StringDecoder.decode(555852680190349189L),
                StringDecoder.decode(555852637240676229L)
            )
            // Server.getAutoModeString turns the stored value into the label shown in the summary.
            it.summary = getString(R.string.auto_mode_summary, Server.getAutoModeString(requireContext(), autoMode))
        }
    }

    private fun updateDisplayModeSummary(displayMode: String?) {
        displayModePref?.let {
            // A null or unknown mode finds no entry in DISPLAY_MODES, so the summary falls back to
            // R.string.default_mode. For example, passing null shows the default mode's name.
            it.summary = getString(R.string.display_mode_summary, getString(DISPLAY_MODES[displayMode] ?: R.string.default_mode))
        }
    }

    override fun toString(): String = fragmentTag
}
