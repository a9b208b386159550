/*
 * Preference screens extending this must supply a tag, which MainActivity passes when adding them.
 */
package fragments

import androidx.preference.PreferenceFragmentCompat

abstract class BaseSettingsFragment : PreferenceFragmentCompat() {
    abstract val fragmentTag: String
}
