package androidx.datastore.preferences.core

/**
 * The name the app's files import, PreferencesKeys. The library already compiles its top-level
 * xxxPreferencesKey functions into a JVM class of that name, so the object has its own name and
 * PreferencesKeys is an alias of it.
 */
typealias PreferencesKeys = PreferencesKeysByName

/** Builds preference keys by name, each as the library's own xxxPreferencesKey(name). */
object PreferencesKeysByName {
    fun booleanKey(name: String): Preferences.Key<Boolean> = booleanPreferencesKey(name)
    fun stringKey(name: String): Preferences.Key<String> = stringPreferencesKey(name)
    fun intKey(name: String): Preferences.Key<Int> = intPreferencesKey(name)
    fun longKey(name: String): Preferences.Key<Long> = longPreferencesKey(name)
    fun doubleKey(name: String): Preferences.Key<Double> = doublePreferencesKey(name)
}
