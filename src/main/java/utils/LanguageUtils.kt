/*
 * Lists selectable language codes and names each one in its own language, so es gives español. The
 * code default shows the localized system-language label instead.
 */
package utils

import android.content.Context
import com.priyodev.priyovpn.R
import java.util.Locale

object LanguageUtils {
    val LANGUAGES = listOf("default", "en", "es")

    fun getLanguageName(context: Context, code: String): String {
        if (code == "default") return context.getString(R.string.system_language)
        val locale = Locale(code)
        return locale.getDisplayLanguage(locale)
    }
}
