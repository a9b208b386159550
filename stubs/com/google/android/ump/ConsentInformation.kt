// Stand-in for Google's consent SDK, which no reachable registry serves: holds the status in memory.
package com.google.android.ump

class ConsentInformation {
    /**
     * Settable here, unlike the real SDK, whose status is read-only.
     */
    var consentStatus = ConsentStatus.UNKNOWN

    fun reset() {
        consentStatus = ConsentStatus.UNKNOWN
    }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val REQUIRED = 1
        const val NOT_REQUIRED = 2
        const val OBTAINED = 3
    }
}
