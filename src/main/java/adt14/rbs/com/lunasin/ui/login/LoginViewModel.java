/*
 * Holds the outcome of a login request for observers. The LoginRequest is sent as a JSON body to
 * the base URL, and the parsed LoginResponse or the failure is published through the two LiveData
 * fields.
 */
package adt14.rbs.com.lunasin.ui.login;

import adt14.rbs.com.lunasin.BuildConfig;
import adt14.rbs.com.lunasin.model.login.LoginRequest;
import adt14.rbs.com.lunasin.model.login.LoginResponse;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

public class LoginViewModel extends ViewModel {
    private final static String TAG = "LoginViewModel";
    public MutableLiveData<LoginResponse> loginResponse = new MutableLiveData<>();
    final MutableLiveData<Throwable> error = new MutableLiveData<>();

    void doLogin(LoginRequest loginRequest) {

        AndroidNetworking.post(BuildConfig.BASE_URL)
                .addApplicationJsonBody(loginRequest)
                .build()
                .getAsObject(LoginResponse.class, new ParsedRequestListener<LoginResponse>() {
                    @Override
                    public void onResponse(LoginResponse response) {
                        // Uses postValue because the parsed-request callback need not run on the
                        // main thread; observers see only the latest value.
                        loginResponse.postValue(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, "onErrorRegister: ", anError);
                        error.postValue(anError);
                    }
                });
    }

}
