// Stand-in for Google's consent SDK, which no reachable registry serves: one ConsentInformation per app.
package com.google.android.ump

import android.content.Context
import java.util.WeakHashMap

object UserMessagingPlatform {
    private val infos = WeakHashMap<Context, ConsentInformation>()

    fun getConsentInformation(context: Context): ConsentInformation =
        infos.getOrPut(context.applicationContext) { ConsentInformation() }
}
