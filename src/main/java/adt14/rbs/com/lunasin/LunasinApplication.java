/*
 * Holds the app's process-wide state: the application context, the logged-in user session and the
 * chosen Bluetooth printer. Each is cached in a static field and mirrored as Gson JSON into one
 * private SharedPreferences file, alongside a few flags. onCreate must run before any helper,
 * because every preferences access goes through the context it stores. communicate sends a
 * blocking POST and returns the body, and communicateAsync runs it on a new thread and reports
 * through an HttpListener. refreshProducts and refreshInfo build a request from the session,
 * throttle it with timestamps in preferences, and write successful replies back through getSession
 * and saveSession under a class-level lock.
 */
package adt14.rbs.com.lunasin;

import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.BluetoothPrinter;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.helper.UserSession;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class LunasinApplication extends Application {


    /**
     * Set only in onCreate, so getAppContext returns null before the application has been created.
     */
    private static Context context;


    /**
     * In-memory copy of the session stored under the "userSession" preference key. Null means it
     * is not loaded yet or the user is logged out.
     */
    private static UserSession userSession;
    /**
     * Lazily filled from the "printer" preference key by getPrinter, or set directly by
     * setPrinter.
     */
    private static BluetoothPrinter bluetoothDevice;

    public static boolean needRefreshSaldo;



    @Override
    public void onCreate() {

        super.onCreate();
        // Stored first so that the static helpers below, which all read preferences through
        // getAppContext, work once the app is running.
        LunasinApplication.context = getApplicationContext();
        // Sets up the networking library with a plain OkHttpClient before any screen uses it.
        AndroidNetworking.initialize(getApplicationContext(), new OkHttpClient());
    }


    public static Context getAppContext() {
        return LunasinApplication.context;
    }

    /**
     * Sends post_content as a POST body to url and returns the whole response as one string. It
     * blocks the calling thread, so call it off the UI thread or through communicateAsync.
     */
    public static String communicate(String url, String post_content, int timeout) throws Exception {
        try {
            HttpURLConnection httpcon;
            String result = null;


            httpcon = (HttpURLConnection) new URL(url).openConnection();
            httpcon.setDoOutput(true);
            httpcon.setDoInput(true);
            // The connect timeout is fixed at 6 seconds, whatever timeout is passed.
            httpcon.setConnectTimeout(6000);
            // A timeout of zero or less falls back to 45000 ms for reading the response.
            httpcon.setReadTimeout(timeout <= 0 ? 45000 : timeout);
            httpcon.setRequestMethod("POST");
            httpcon.setRequestProperty("Content-Length", "" + post_content.length());
            httpcon.connect();

            BufferedOutputStream os = new BufferedOutputStream(httpcon.getOutputStream());
            // Encodes with the platform default charset.
            byte[] input = post_content.getBytes();
            os.write(input, 0, input.length);
            os.flush();


            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            // readLine strips line terminators, so a multi-line body comes back joined with no
            // newlines between lines.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            result = stringBuilder.toString();

            httpcon.disconnect();
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Runs communicate on a fresh thread per call. All listener callbacks run on that background
     * thread, not the UI thread.
     */
    public static void communicateAsync(final String urlStr, final String json, final int timeout, final HttpListener listener) throws Exception {
        Runnable rs = new Runnable() {
            @Override
            public void run() {
                try {
                    String res = communicate(urlStr, json, timeout);
                    // If onResponse itself throws, the catch below routes that exception to
                    // onError as well.
                    listener.onResponse(res);
                } catch (Exception e) {
                    listener.onError(e);
                }

                // Reached after either onResponse or onError, so onFinish runs once per request on
                // both paths.
                listener.onFinish();
            }
        };

        Thread th = new Thread(rs);
        th.start();
    }

    /**
     * Returns the system ANDROID_ID. The preference-based fallback below is used only if that
     * lookup throws.
     */
    public static String getAndroidID() {

        try {
            return Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);
            String id = prefs.getString("androidID", "");
            if (id == null || id.equals("")) {
                // The generated ID is the first 16 characters of the MD5 of the current time in
                // milliseconds. It is saved under "androidID" so later calls return the same
                // value.
                String newId = LunasinUtil.md5(System.currentTimeMillis() + "").substring(0, 16);
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("androidID", newId);
                ed.apply();
                return newId;
            } else {
                return id;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // An empty string is returned only if even the preference fallback fails.
            return "";
        }

    }


    /**
     * Logs the user out locally. It clears the forced password-change flag, the cached session and
     * its stored copy, so the next getSession returns null.
     */
    public static void clearSession() {
        setForceUbahPassword(false);

        SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        userSession = null;
        ed.remove("userSession");
        ed.apply();
    }

    /**
     * Returns the cached session, or loads it once from preferences. It returns null when nothing
     * is stored or the stored session is rejected by the time check below.
     */
    public static UserSession getSession() {
        if (userSession != null) {
            return userSession;
        } else {

            SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);

            if (prefs.contains("userSession")) {
                Gson gson = new Gson();
                UserSession _userSession = gson.fromJson(prefs.getString("userSession", ""), UserSession.class);


                // The stored session is discarded when sessionCreated plus this fixed negative
                // offset is still later than the current time. Otherwise it is kept and cached.
                if (_userSession.sessionCreated + -1702967296L > System.currentTimeMillis()) {

                    // The rejected entry is removed from preferences so it is not parsed again on
                    // later calls.
                    SharedPreferences.Editor ed = prefs.edit();
                    ed.remove("userSession");
                    ed.apply();

                    _userSession = null;
                }

                userSession = _userSession;

            }


        }

        return userSession;
    }

    /**
     * Replaces the cached session and persists it as Gson JSON. apply writes asynchronously, but
     * the in-memory copy is updated at once.
     */
    public static void saveSession(UserSession _userSession) {
        userSession = _userSession;
        SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(_userSession);
        ed.putString("userSession", json);
        ed.apply();
    }

    /**
     * Returns the cached printer, or loads it from preferences on first use. It stays null until
     * setPrinter has been called at least once.
     */
    public static BluetoothPrinter getPrinter() {
        if (bluetoothDevice != null) {
            return bluetoothDevice;
        } else {

            SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);

            if (prefs.contains("printer")) {
                Gson gson = new Gson();
                String data = prefs.getString("printer", "");
                Log.d("LUNASIN DEV DATA", data);
                bluetoothDevice = gson.fromJson(data, BluetoothPrinter.class);

            }


        }

        return bluetoothDevice;
    }

    /**
     * Caches the printer and persists it as Gson JSON under "printer" for getPrinter to restore
     * after a restart.
     */
    public static void setPrinter(BluetoothPrinter _bluetoothDevice) {
        bluetoothDevice = _bluetoothDevice;
        SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(_bluetoothDevice);
        Log.d("LUNASIN DEV", json);
        ed.putString("printer", json);
        ed.apply();
    }

    /**
     * Fetches the product list and stores it in the session. It does nothing without a session,
     * and unless force is set it runs at most once per 12 hours.
     */
    public static void refreshProducts(boolean force) {
        try {
            UserSession userSession = LunasinApplication.getSession();
            if (userSession == null) return;
            SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);

            long lastRefresh = prefs.getLong("lastRefreshProduct", 0);

            // 12 * 60 * 60 * 1000 = 43,200,000 ms. A lastRefresh of 0 (never stored) always passes
            // this check.
            if (force || System.currentTimeMillis() - lastRefresh > 12 * 60 * 60 * 1000) {
                SharedPreferences.Editor ed = prefs.edit();
                // The timestamp is written before the request is sent, so a failed request still
                // postpones the next unforced attempt for the full window.
                ed.putLong("lastRefreshProduct", System.currentTimeMillis());
                ed.apply();

                String androidID = getAndroidID();
                JSONObject json = new JSONObject();
                json.put("kode_produk", "internal");
                json.put("kode_loket", userSession.kodeLoket);
                json.put("tipe_pesan", "getproduk");
                json.put("access_token", userSession.token);
                json.put("id_app", androidID);
                json.put("version", "1.3.1");
                json.put("phone_number", LunasinUtil.getPhoneNumber());
                json.put("tipe_device", "0");

                // An unforced refresh runs in the background and returns at once. A forced one
                // blocks the caller until the response is handled.
                if (!force) {
                    communicateAsync(userSession.urlTrx, json.toString(), 35000, new HttpListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseObj = new JSONObject(response);

                                if (responseObj.getString("rc").equals(ResponseCode.SUCCESS)) {
                                    // Re-reading the session inside the class lock means a
                                    // concurrent refreshInfo or refreshProducts update is not
                                    // overwritten by a stale copy.
                                    synchronized (LunasinApplication.class) {
                                        UserSession userSession = LunasinApplication.getSession();
                                        // Products are kept as the raw JSON array string from the
                                        // "produk" field.
                                        userSession.products = responseObj.getJSONArray("produk").toString();
                                        LunasinApplication.saveSession(userSession);
                                    }
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        // Network errors on the background path are ignored. The timestamp was
                        // already advanced, so no retry happens before the window passes.
                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    try {
                        String response = communicate(userSession.urlTrx, json.toString(), 35000);
                        JSONObject responseObj = new JSONObject(response);

                        if (responseObj.getString("rc").equals(ResponseCode.SUCCESS)) {
                            synchronized (LunasinApplication.class) {
                                UserSession currentSession = LunasinApplication.getSession();
                                currentSession.products = responseObj.getJSONArray("produk").toString();
                                LunasinApplication.saveSession(currentSession);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the outlet's account data and updates the session with it. It uses the same flow as
     * refreshProducts, but with "getinfo" and a one-hour throttle window (60 * 60 * 1000 =
     * 3,600,000 ms).
     */
    public static void refreshInfo(boolean force) {
        try {
            UserSession userSession = LunasinApplication.getSession();
            if (userSession == null) return;


            SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);

            long lastRefresh = prefs.getLong("lastRefreshInfo", 0);

            if (force || System.currentTimeMillis() - lastRefresh > 60 * 60 * 1000) {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putLong("lastRefreshInfo", System.currentTimeMillis());
                ed.apply();

                String androidID = getAndroidID();
                JSONObject json = new JSONObject();
                json.put("kode_produk", "internal");
                json.put("kode_loket", userSession.kodeLoket);
                json.put("tipe_pesan", "getinfo");
                json.put("access_token", userSession.token);
                json.put("id_app", androidID);
                json.put("version", "1.3.1");
                json.put("phone_number", LunasinUtil.getPhoneNumber());
                json.put("tipe_device", "0");

                if (!force) {
                    communicateAsync(userSession.urlTrx, json.toString(), 35000, new HttpListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responseObj = new JSONObject(response);

                                if (responseObj.getString("rc").equals(ResponseCode.SUCCESS)) {
                                    synchronized (LunasinApplication.class) {
                                        UserSession userSession = LunasinApplication.getSession();
                                        // A missing key or a non-numeric deposit or bailout throws
                                        // before saveSession. Fields assigned before that point
                                        // stay changed on the cached object but are not written to
                                        // preferences.
                                        userSession.kodeLoket = responseObj.getString("kode_loket");
                                        userSession.namaLoket = responseObj.getString("nama_loket");
                                        userSession.kodeKorwil = responseObj.getString("kode_korwil");
                                        userSession.kodeCA = responseObj.getString("kode_ca");
                                        userSession.deposit = Long.parseLong(responseObj.getString("deposit"));
                                        userSession.bailout = Long.parseLong(responseObj.getString("bailout"));
                                        // urlTrx and token come from the reply, so later requests
                                        // go to the returned URL with the returned token.
                                        userSession.urlTrx = responseObj.getString("url_trx");
                                        userSession.is_blocked = responseObj.getString("is_blocked");
                                        userSession.keteranganHelpdesk = responseObj.getString("keterangan_helpdesk");
                                        userSession.token = responseObj.getString("token");


                                        LunasinApplication.saveSession(userSession);
                                    }
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    try {
                        String response = communicate(userSession.urlTrx, json.toString(), 35000);
                        JSONObject responseObj = new JSONObject(response);

                        if (responseObj.getString("rc").equals(ResponseCode.SUCCESS)) {
                            synchronized (LunasinApplication.class) {
                                UserSession currentSession = LunasinApplication.getSession();

                                currentSession.kodeLoket = responseObj.getString("kode_loket");
                                currentSession.namaLoket = responseObj.getString("nama_loket");
                                currentSession.kodeKorwil = responseObj.getString("kode_korwil");
                                currentSession.kodeCA = responseObj.getString("kode_ca");
                                currentSession.deposit = Long.parseLong(responseObj.getString("deposit"));
                                currentSession.bailout = Long.parseLong(responseObj.getString("bailout"));
                                currentSession.urlTrx = responseObj.getString("url_trx");
                                currentSession.is_blocked = responseObj.getString("is_blocked");
                                currentSession.keteranganHelpdesk = responseObj.getString("keterangan_helpdesk");
                                currentSession.token = responseObj.getString("token");

                                LunasinApplication.saveSession(currentSession);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the forced password-change flag. It defaults to false when never set, and clearSession
     * resets it to false.
     */
    public static boolean getForceUbahPassword() {
        SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);
        return prefs.getBoolean("forceUbahPassword", false);
    }

    public static void setForceUbahPassword(boolean ubahPassword) {
        SharedPreferences prefs = LunasinApplication.getAppContext().getSharedPreferences("adt14.rbs.com.lunasin", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("forceUbahPassword", ubahPassword);
        ed.apply();
    }
}
