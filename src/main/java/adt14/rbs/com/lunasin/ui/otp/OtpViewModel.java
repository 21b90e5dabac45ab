/*
 * Sends OTP verification, registration OTP and resend requests to BuildConfig.BASE_URL and
 * publishes the outcomes through LiveData read by OtpActivity. sendOtp goes through the app's own
 * HTTP helper. On a success code it fetches the product list and saves a full UserSession before
 * posting the result. sendOtpRegister and resendOtp use AndroidNetworking and post the parsed
 * OtpResponse as received. Failures from all three requests land on the shared error LiveData.
 */
package adt14.rbs.com.lunasin.ui.otp;

import adt14.rbs.com.lunasin.BuildConfig;
import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.data.network.ResponseCode;
import adt14.rbs.com.lunasin.helper.HttpListener;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.helper.UserSession;
import adt14.rbs.com.lunasin.model.otp.OtpRequest;
import adt14.rbs.com.lunasin.model.otp.OtpResponse;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

public class OtpViewModel extends ViewModel {

    private static final String TAG = "OtpViewModel";

    /**
     * Written by both sendOtp and sendOtpRegister, so one observer handles login and registration
     * results alike.
     */
    MutableLiveData<OtpResponse> otpResponse = new MutableLiveData<>();
    /**
     * Kept separate so a resend result restarts the countdown instead of opening the success
     * dialog.
     */
    MutableLiveData<OtpResponse> resendOtpResponse = new MutableLiveData<>();

    /**
     * Values are set with postValue so callbacks can publish from any thread. If several are
     * posted before the main thread runs, observers see only the last one.
     */
    final MutableLiveData<Throwable> error = new MutableLiveData<>();

    void sendOtp(OtpRequest otpRequest){

        // The request body is the Gson JSON form of otpRequest.
        String jsonData = new Gson().toJson(otpRequest);

        try {
            LunasinApplication.communicateAsync(BuildConfig.BASE_URL,
                    jsonData, 35000, new HttpListener() {
                        @Override
                        public void onResponse(String responseText) {

                            try {
                                // A missing rc or rc_msg key throws JSONException. The catch below
                                // posts it as an error, so nothing reaches otpResponse.
                                JSONObject jsonObject = new JSONObject(responseText);
                                String rc = jsonObject.getString("rc");

                                OtpResponse otpResponse = new OtpResponse();
                                otpResponse.setRc(rc);
                                otpResponse.setRcMsg(jsonObject.getString("rc_msg"));

                                // The session is built only for rc "0000". For other codes the
                                // posted response carries just the rc and rc_msg.
                                if(rc.equals(ResponseCode.SUCCESS)) {

                                    // Every field is read with getString, so any missing key
                                    // aborts the whole login. deposit and bailout must be strings
                                    // holding whole numbers: "150000" parses, but "150000.50"
                                    // throws NumberFormatException.
                                    UserSession tmpSession = new UserSession();
                                    tmpSession.username = jsonObject.getString("key");
                                    tmpSession.kodeLoket = jsonObject.getString("kode_loket");
                                    tmpSession.namaLoket = jsonObject.getString("nama_loket");
                                    tmpSession.kodeKorwil = jsonObject.getString("kode_korwil");
                                    tmpSession.kodeCA = jsonObject.getString("kode_ca");
                                    tmpSession.deposit = Long.parseLong(jsonObject.getString("deposit"));
                                    tmpSession.bailout = Long.parseLong(jsonObject.getString("bailout"));
                                    tmpSession.token = jsonObject.getString("token");
                                    tmpSession.urlTrx = jsonObject.getString("url_trx");
                                    tmpSession.is_blocked = jsonObject.getString("is_blocked");
                                    tmpSession.keteranganHelpdesk = jsonObject.getString("keterangan_helpdesk");
                                    tmpSession.sessionCreated = System.currentTimeMillis();

                                    // Products are fetched synchronously before saving, so the
                                    // stored session already holds them. If this call throws, the
                                    // session is not saved and only an error is posted.
                                    doGetProducts(tmpSession);
                                    LunasinApplication.saveSession(tmpSession);
                                }
                                // Posted for success and failure codes alike; the activity decides
                                // what to show from rc.
                                OtpViewModel.this.otpResponse.postValue(otpResponse);

                            } catch (Exception e) {
                                e.printStackTrace();
                                StringWriter sw = new StringWriter();

                                e.printStackTrace(new PrintWriter(sw));
                                error.postValue(e);
                            }

                        }

                        @Override
                        public void onError(Exception exception) {
                            error.postValue(exception);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            error.postValue(e);
        }
    }

    /**
     * Registration verification posts otpRequest as JSON and delivers the parsed reply to the same
     * otpResponse as sendOtp. It creates no session.
     */
    public void sendOtpRegister(OtpRequest otpRequest) {
        AndroidNetworking.post(BuildConfig.BASE_URL)
                .addApplicationJsonBody(otpRequest)
                .build()
                .getAsObject(OtpResponse.class, new ParsedRequestListener<OtpResponse>() {
                    @Override
                    public void onResponse(OtpResponse response) {
                        getOtpResponse().postValue(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        error.postValue(anError);
                        Log.e(TAG, "onError: ", anError);
                    }
                });
    }

    public MutableLiveData<OtpResponse> getOtpResponse() {
        return otpResponse;
    }

    /**
     * Asks the server for a new code; both success and failure replies go to resendOtpResponse.
     */
    public void resendOtp(OtpRequest otpRequest) {

        AndroidNetworking.post(BuildConfig.BASE_URL)
                .addApplicationJsonBody(otpRequest)
                .build()
                .getAsObject(OtpResponse.class, new ParsedRequestListener<OtpResponse>() {
                    @Override
                    public void onResponse(OtpResponse response) {
                        getResendOtpResponse().postValue(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        error.postValue(anError);
                        Log.e(TAG, "onError: ", anError);
                    }
                });
    }

    /**
     * Requests the product list from the session's urlTrx using its token and kode_loket, and
     * waits for the reply. The produk array is stored in tmpSession.products as a JSON string. Any
     * exception propagates to the catch in sendOtp.
     */
    private void doGetProducts(UserSession tmpSession) throws Exception {
        String ANDROID_ID = LunasinApplication.getAndroidID();

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("kode_produk", "internal");
        jsonBody.put("kode_loket", tmpSession.kodeLoket);
        jsonBody.put("tipe_pesan", "getproduk");
        jsonBody.put("access_token", tmpSession.token);
        jsonBody.put("id_app", ANDROID_ID);
        jsonBody.put("phone_number", LunasinUtil.getPhoneNumber());
        jsonBody.put("tipe_device", "0");
        jsonBody.put("version", "1.14");

        String responseText = LunasinApplication.communicate(tmpSession.urlTrx, jsonBody.toString(), 35000);
        JSONObject jsonResp = new JSONObject(responseText);

        tmpSession.products = jsonResp.getJSONArray("produk").toString();
    }

    public MutableLiveData<OtpResponse> getResendOtpResponse() {
        return resendOtpResponse;
    }
}
