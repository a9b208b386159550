/*
 * Maps auto-mode preference values to label resources. linkedMapOf keeps insertion order, so the
 * entries and values arrays match index by index, and a null or unknown value shows the first,
 * fastest, label.
 */
package com.priyodev.priyovpn.data.models

import android.content.Context
import com.priyodev.priyovpn.R

object Server {
    private val AUTO_MODES = linkedMapOf(
        "fastest" to R.string.auto_mode_fastest,
        "random" to R.string.auto_mode_random
    )

    fun getAutoModeEntries(context: Context) = AUTO_MODES.values.map(context::getString).toTypedArray()

    fun getAutoModeValues() = AUTO_MODES.keys.toTypedArray()

    fun getAutoModeString(context: Context, value: String?) =
        context.getString(AUTO_MODES[value] ?: AUTO_MODES.values.first())
}
