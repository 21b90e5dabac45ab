/*
 * Gson request body for a registration message. The constructor takes seven values from the caller
 * and fills the other four fields with fixed values, so a new object already holds every key the
 * payload names. Each field maps to a snake_case JSON key through @SerializedName. Plain getters
 * and setters let callers change any value before serialization, and toString lists all eleven
 * fields under their JSON key names.
 */
package adt14.rbs.com.lunasin.model.register;

import com.google.gson.annotations.SerializedName;

public class RegisterRequest{

	@SerializedName("password")
	private String password;

	@SerializedName("telp")
	private String telp;

	@SerializedName("nama_loket")
	private String namaLoket;

	@SerializedName("id_app")
	private String idApp;

	@SerializedName("tipe_device")
	private String tipeDevice;

	@SerializedName("kode_referral")
	private String kodeReferral;

	@SerializedName("nama_user")
	private String namaUser;

	@SerializedName("kode_produk")
	private String kodeProduk;

	@SerializedName("tipe_pesan")
	private String tipePesan;

	@SerializedName("email")
	private String email;

	@SerializedName("alamat")
	private String alamat;

	/**
	 * The parameter order is not the field order: user name, nama_loket, phone, password, email,
	 * address, then referral code. All seven are Strings, so swapping two arguments still
	 * compiles, and call sites must keep this exact sequence.
	 */
	public RegisterRequest(String nama_user, String nama_loket, String telp, String pass, String email, String alamat, String kode_referral){
		this.password = pass;
		this.telp = telp;
		this.namaLoket = nama_loket;
		// Four fields are not constructor parameters: idApp starts empty, tipeDevice as "0",
		// kodeProduk as "internal" and tipePesan as "register". Only their setters can change them
		// before the object is serialized.
		this.idApp = "";
		this.tipeDevice = "0";
		this.kodeReferral = kode_referral;
		this.namaUser = nama_user;
		this.kodeProduk = "internal";
		this.tipePesan = "register";
		this.email = email;
		this.alamat = alamat;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public String getPassword(){
		return password;
	}

	public void setTelp(String telp){
		this.telp = telp;
	}

	public String getTelp(){
		return telp;
	}

	public void setNamaLoket(String namaLoket){
		this.namaLoket = namaLoket;
	}

	public String getNamaLoket(){
		return namaLoket;
	}

	public void setIdApp(String idApp){
		this.idApp = idApp;
	}

	public String getIdApp(){
		return idApp;
	}

	public void setTipeDevice(String tipeDevice){
		this.tipeDevice = tipeDevice;
	}

	public String getTipeDevice(){
		return tipeDevice;
	}

	public void setKodeReferral(String kodeReferral){
		this.kodeReferral = kodeReferral;
	}

	public String getKodeReferral(){
		return kodeReferral;
	}

	public void setNamaUser(String namaUser){
		this.namaUser = namaUser;
	}

	public String getNamaUser(){
		return namaUser;
	}

	public void setKodeProduk(String kodeProduk){
		this.kodeProduk = kodeProduk;
	}

	public String getKodeProduk(){
		return kodeProduk;
	}

	public void setTipePesan(String tipePesan){
		this.tipePesan = tipePesan;
	}

	public String getTipePesan(){
		return tipePesan;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setAlamat(String alamat) {
		this.alamat = alamat;
	}

	public String getAlamat() {
		return alamat;
	}

	/**
	 * The text is built by plain concatenation, so a null field prints as the word null instead of
	 * throwing. The labels use the JSON key names, not the Java field names.
	 */
	@Override
 	public String toString(){
		return 
			"RegisterRequest{" + 
			"password = '" + password + '\'' + 
					",telp = '" + telp + '\'' + 
					",nama_loket = '" + namaLoket + '\'' + 
					",id_app = '" + idApp + '\'' + 
					",tipe_device = '" + tipeDevice + '\'' + 
					",kode_referral = '" + kodeReferral + '\'' + 
					",nama_user = '" + namaUser + '\'' + 
					",kode_produk = '" + kodeProduk + '\'' + 
					",tipe_pesan = '" + tipePesan + '\'' +
					",email = '" + email + '\'' +
					",alamat = '" + alamat + '\'' +

					"}";
		}
}
