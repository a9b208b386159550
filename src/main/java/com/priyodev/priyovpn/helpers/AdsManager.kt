/*
 * Keeps one eagerly built instance whose resetConsent resets the User Messaging Platform consent
 * information, which the settings test expects back at UNKNOWN.
 */
package com.priyodev.priyovpn.helpers

import android.app.Activity
import com.google.android.ump.UserMessagingPlatform

class AdsManager private constructor() {
    fun resetConsent(activity: Activity) {
        UserMessagingPlatform.getConsentInformation(activity).reset()
    }

    companion object {
        private val INSTANCE = AdsManager()

        fun getInstance() = INSTANCE
    }
}
