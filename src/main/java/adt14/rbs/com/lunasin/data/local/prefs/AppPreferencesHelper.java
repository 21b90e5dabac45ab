/*
 * Keeps one string, the cached register value, in a private SharedPreferences file named by
 * prefFileName, and exposes it through the PreferencesHelper contract.
 */
package adt14.rbs.com.lunasin.data.local.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferencesHelper implements PreferencesHelper {
    private static final String PREF_KEY_CACHE_REGISTER = "PREF_KEY_CACHE_REGISTER";

    private final String prefFileName = "lunasin.id";
    private final SharedPreferences mPrefs;

    public AppPreferencesHelper(Context context){
        mPrefs = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
    }

    @Override
    public String getCacheRegister() {
        // Yields null until a value has been stored.
        return mPrefs.getString(PREF_KEY_CACHE_REGISTER, null);
    }

    @Override
    public void setCacheRegister(String cacheRegister) {
        // apply() updates memory at once and writes to disk in the background; storing null
        // removes the key.
        mPrefs.edit().putString(PREF_KEY_CACHE_REGISTER, cacheRegister).apply();
    }
}
