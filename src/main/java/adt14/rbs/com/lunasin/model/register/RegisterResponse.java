/*
 * Gson target for the reply to a registration message. There is no explicit constructor, so Gson
 * fills fields by their @SerializedName keys. Any key missing from the reply leaves its field
 * null. The reply echoes all eleven keys RegisterRequest sends and adds rc and rc_msg, which
 * callers read through getRc and getRcMsg. The class gives those codes no meaning of its own.
 * Every field has a setter, and toString prints all thirteen under their JSON key names.
 */
package adt14.rbs.com.lunasin.model.register;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse{

	@SerializedName("telp")
	private String telp;

	@SerializedName("nama_loket")
	private String namaLoket;

	@SerializedName("id_app")
	private String idApp;

	@SerializedName("tipe_device")
	private String tipeDevice;

	@SerializedName("kode_produk")
	private String kodeProduk;

	@SerializedName("alamat")
	private String alamat;

	/**
	 * rc here and rc_msg below are the only two keys in this class that RegisterRequest does not
	 * send. Both are kept as raw strings, and this class neither checks nor converts them.
	 */
	@SerializedName("rc")
	private String rc;

	@SerializedName("password")
	private String password;

	@SerializedName("kode_referral")
	private String kodeReferral;

	@SerializedName("rc_msg")
	private String rcMsg;

	@SerializedName("nama_user")
	private String namaUser;

	@SerializedName("tipe_pesan")
	private String tipePesan;

	@SerializedName("email")
	private String email;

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

	public void setKodeProduk(String kodeProduk){
		this.kodeProduk = kodeProduk;
	}

	public String getKodeProduk(){
		return kodeProduk;
	}

	public void setAlamat(String alamat){
		this.alamat = alamat;
	}

	public String getAlamat(){
		return alamat;
	}

	public void setRc(String rc){
		this.rc = rc;
	}

	public String getRc(){
		return rc;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public String getPassword(){
		return password;
	}

	public void setKodeReferral(String kodeReferral){
		this.kodeReferral = kodeReferral;
	}

	public String getKodeReferral(){
		return kodeReferral;
	}

	public void setRcMsg(String rcMsg){
		this.rcMsg = rcMsg;
	}

	public String getRcMsg(){
		return rcMsg;
	}

	public void setNamaUser(String namaUser){
		this.namaUser = namaUser;
	}

	public String getNamaUser(){
		return namaUser;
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

	/**
	 * Fields are concatenated in declaration order, so rc and rc_msg appear among the echoed
	 * registration values rather than at the start. A null value prints as null instead of
	 * throwing.
	 */
	@Override
 	public String toString(){
		return 
			"RegisterResponse{" + 
			"telp = '" + telp + '\'' + 
			",nama_loket = '" + namaLoket + '\'' + 
			",id_app = '" + idApp + '\'' + 
			",tipe_device = '" + tipeDevice + '\'' + 
			",kode_produk = '" + kodeProduk + '\'' + 
			",alamat = '" + alamat + '\'' + 
			",rc = '" + rc + '\'' + 
			",password = '" + password + '\'' + 
			",kode_referral = '" + kodeReferral + '\'' + 
			",rc_msg = '" + rcMsg + '\'' + 
			",nama_user = '" + namaUser + '\'' + 
			",tipe_pesan = '" + tipePesan + '\'' +
			",email = '" + email + '\'' +
			"}";
		}
}
