/*
 * Builds the login body that Gson turns into JSON from the fields and their @SerializedName keys.
 * The constructor supplies only username and password, and each other field is filled by its
 * initializer at construction time. Those initializers call the getters below, which return fixed
 * text or, for id_app and phone_number, query LunasinApplication and LunasinUtil. A request
 * therefore holds the values that were current when it was created.
 */
package adt14.rbs.com.lunasin.model.login;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.helper.LunasinUtil;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    /**
     * Instance field initializers run before the constructor body, so these getter calls happen
     * during construction and their results stay fixed for the object's life.
     */
    @SerializedName("kode_produk")
    private String kode_produk = getKode_produk();

    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    @SerializedName("phone_number")
    private String phone_number = getPhone_number();

    /**
     * Serialized under the key keterangan_helpdesk, not tipe_pesan, and carries the text login
     * from getTipe_pesan.
     */
    @SerializedName("keterangan_helpdesk")
    private String tipe_pesan = getTipe_pesan();

    @SerializedName("id_app")
    private String id_app = getId_app();

    @SerializedName("tipe_device")
    private String tipe_device = getTipe_device();

    @SerializedName("version")
    private String version = getVersion();

    public LoginRequest(String username, String password){
        this.username = username;
        this.password = password;
    }



    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Asks LunasinApplication again on each call instead of returning the id_app field captured at
     * construction.
     */
    public String getId_app() { return LunasinApplication.getAndroidID(); }

    /**
     * Likewise a fresh lookup on each call, independent of the stored phone_number field.
     */
    public String getPhone_number() { return LunasinUtil.getPhoneNumber(); }

    @Override
    public String toString(){
        return "LoginRequest{" +
                "kode_produk='" + kode_produk + '\'' +
                ", tipe_pesan='" + tipe_pesan + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", id_app='" + id_app + '\'' +
                ", phone_number='" + phone_number + '\'' +
                ", tipe_device='" + tipe_device + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    public String getKode_produk() {
        return "internal";
    }

    public String getTipe_device() {
        return "0";
    }

    public String getTipe_pesan() {
        return "login";
    }

    public String getVersion() {
        return "1.14";
    }

}
