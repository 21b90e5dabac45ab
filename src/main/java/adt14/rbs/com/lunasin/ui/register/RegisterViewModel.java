/*
 * Sends a RegisterRequest as a JSON POST body to BuildConfig.BASE_URL using AndroidNetworking. The
 * parsed RegisterResponse goes to one LiveData and any ANError goes to another. RegisterActivity
 * observes both and decides what to show.
 */
package adt14.rbs.com.lunasin.ui.register;

import adt14.rbs.com.lunasin.BuildConfig;
import adt14.rbs.com.lunasin.model.register.RegisterRequest;
import adt14.rbs.com.lunasin.model.register.RegisterResponse;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;

public class RegisterViewModel extends ViewModel {
    private static final String TAG = "RegisterViewModel";

    /**
     * The callbacks use postValue, which can be called from any thread; observers receive the
     * value on the main thread.
     */
    private MutableLiveData<RegisterResponse> userRegisterResponse = new MutableLiveData<>();
    /**
     * Package-private so RegisterActivity can observe it directly. Holds the ANError from a failed
     * request.
     */
    final MutableLiveData<Throwable> error = new MutableLiveData<>();

    /**
     * Call api Register
     *
     * @param register registration data sent as JSON body
     */
    public void registerUser(RegisterRequest register) {
        // Each call starts a new request; earlier requests are not cancelled.
        AndroidNetworking.post(BuildConfig.BASE_URL)
                .addApplicationJsonBody(register)
                .build()
                .getAsObject(RegisterResponse.class, new ParsedRequestListener<RegisterResponse>() {
                    @Override
                    public void onResponse(RegisterResponse response) {
                        userRegisterResponse.postValue(response);
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(TAG, "onErrorRegister: ", anError);
                        error.postValue(anError);
                    }
                });
    }

    /**
     * LiveData for Response API Register
     *
     * @return RegisterResponse
     */
    MutableLiveData<RegisterResponse> getRegisterResponse() {
        return userRegisterResponse;
    }
}
