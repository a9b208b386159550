/*
 * Gives a title as a string resource id, which is resolved against the current locale when shown.
 */
package ui

interface TitleProvider {
    val titleResId: Int
}
