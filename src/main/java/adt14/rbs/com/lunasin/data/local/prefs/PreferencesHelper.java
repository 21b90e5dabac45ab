/*
 * Contract for reading and writing a single cached register string.
 */
package adt14.rbs.com.lunasin.data.local.prefs;

public interface PreferencesHelper {
    String getCacheRegister();
    void setCacheRegister(String cacheRegister);
}
