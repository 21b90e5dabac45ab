/*
 * Receives the reply to the otp requests. Gson maps each JSON key named in @SerializedName onto a
 * private String field, and the getters pass the values on. No field has an initializer, so any
 * key missing from the reply stays null. Its key set mirrors LoginResponse without password,
 * phone_number and username, and adds key, otp and verified_type, the names OtpRequest sends.
 */
package adt14.rbs.com.lunasin.model.otp;

import com.google.gson.annotations.SerializedName;

public class OtpResponse{

	@SerializedName("keterangan_helpdesk")
	private String keteranganHelpdesk;

	@SerializedName("warna_1")
	private String warna1;

	@SerializedName("url_trx")
	private String urlTrx;

	@SerializedName("kode_produk")
	private String kodeProduk;

	@SerializedName("bailout")
	private String bailout;

	@SerializedName("force_ubah_pass")
	private String forceUbahPass;

	@SerializedName("logo_ca")
	private String logoCa;

	@SerializedName("https")
	private String https;

	@SerializedName("rc_msg")
	private String rcMsg;

	/**
	 * Same JSON key that OtpRequest sends; nothing here compares the returned value with the one
	 * sent, so any such check belongs to the caller.
	 */
	@SerializedName("key")
	private String key;

	@SerializedName("tipe_pesan")
	private String tipePesan;

	@SerializedName("nama_loket")
	private String namaLoket;

	@SerializedName("id_app")
	private String idApp;

	@SerializedName("ip")
	private String ip;

	@SerializedName("tipe_device")
	private String tipeDevice;

	/**
	 * Holds whatever the reply puts under otp, or null if the key is absent.
	 */
	@SerializedName("otp")
	private String otp;

	@SerializedName("id_web")
	private String idWeb;

	/**
	 * Stored as text exactly as received; nothing here maps it to a fixed set of choices.
	 */
	@SerializedName("verified_type")
	private String verifiedType;

	@SerializedName("kode_ca")
	private String kodeCa;

	/**
	 * Plain text like every other field. Gson turns a JSON number or boolean here into its text
	 * form, while an object or array fails the parse.
	 */
	@SerializedName("token")
	private String token;

	/**
	 * rc and rc_msg are only stored; deciding success from them is left to the caller.
	 */
	@SerializedName("rc")
	private String rc;

	/**
	 * Flag-like values such as is_blocked, force_ubah_pass and https stay as strings, so tests
	 * against them compare text.
	 */
	@SerializedName("is_blocked")
	private String isBlocked;

	@SerializedName("kode_loket")
	private String kodeLoket;

	@SerializedName("nama_ca")
	private String namaCa;

	/**
	 * Text, not a number, so the caller parses it and handles null.
	 */
	@SerializedName("deposit")
	private String deposit;

	@SerializedName("kode_korwil")
	private String kodeKorwil;

	/**
	 * Setters only assign and getters only return; Gson fills the fields directly rather than
	 * through them.
	 */
	public void setKeteranganHelpdesk(String keteranganHelpdesk){
		this.keteranganHelpdesk = keteranganHelpdesk;
	}

	public String getKeteranganHelpdesk(){
		return keteranganHelpdesk;
	}

	public void setWarna1(String warna1){
		this.warna1 = warna1;
	}

	public String getWarna1(){
		return warna1;
	}

	public void setUrlTrx(String urlTrx){
		this.urlTrx = urlTrx;
	}

	public String getUrlTrx(){
		return urlTrx;
	}

	public void setKodeProduk(String kodeProduk){
		this.kodeProduk = kodeProduk;
	}

	public String getKodeProduk(){
		return kodeProduk;
	}

	public void setBailout(String bailout){
		this.bailout = bailout;
	}

	public String getBailout(){
		return bailout;
	}

	public void setForceUbahPass(String forceUbahPass){
		this.forceUbahPass = forceUbahPass;
	}

	public String getForceUbahPass(){
		return forceUbahPass;
	}

	public void setLogoCa(String logoCa){
		this.logoCa = logoCa;
	}

	public String getLogoCa(){
		return logoCa;
	}

	public void setHttps(String https){
		this.https = https;
	}

	public String getHttps(){
		return https;
	}

	public void setRcMsg(String rcMsg){
		this.rcMsg = rcMsg;
	}

	public String getRcMsg(){
		return rcMsg;
	}

	public void setKey(String key){
		this.key = key;
	}

	public String getKey(){
		return key;
	}

	public void setTipePesan(String tipePesan){
		this.tipePesan = tipePesan;
	}

	public String getTipePesan(){
		return tipePesan;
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

	public void setIp(String ip){
		this.ip = ip;
	}

	public String getIp(){
		return ip;
	}

	public void setTipeDevice(String tipeDevice){
		this.tipeDevice = tipeDevice;
	}

	public String getTipeDevice(){
		return tipeDevice;
	}

	public void setOtp(String otp){
		this.otp = otp;
	}

	public String getOtp(){
		return otp;
	}

	public void setIdWeb(String idWeb){
		this.idWeb = idWeb;
	}

	public String getIdWeb(){
		return idWeb;
	}

	public void setVerifiedType(String verifiedType){
		this.verifiedType = verifiedType;
	}

	public String getVerifiedType(){
		return verifiedType;
	}

	public void setKodeCa(String kodeCa){
		this.kodeCa = kodeCa;
	}

	public String getKodeCa(){
		return kodeCa;
	}

	public void setToken(String token){
		this.token = token;
	}

	public String getToken(){
		return token;
	}

	public void setRc(String rc){
		this.rc = rc;
	}

	public String getRc(){
		return rc;
	}

	public void setIsBlocked(String isBlocked){
		this.isBlocked = isBlocked;
	}

	public String getIsBlocked(){
		return isBlocked;
	}

	public void setKodeLoket(String kodeLoket){
		this.kodeLoket = kodeLoket;
	}

	public String getKodeLoket(){
		return kodeLoket;
	}

	public void setNamaCa(String namaCa){
		this.namaCa = namaCa;
	}

	public String getNamaCa(){
		return namaCa;
	}

	public void setDeposit(String deposit){
		this.deposit = deposit;
	}

	public String getDeposit(){
		return deposit;
	}

	public void setKodeKorwil(String kodeKorwil){
		this.kodeKorwil = kodeKorwil;
	}

	public String getKodeKorwil(){
		return kodeKorwil;
	}

	/**
	 * Prints each value labelled by its JSON key, in field declaration order, with a null field
	 * shown as 'null' inside the quotes.
	 */
	@Override
 	public String toString(){
		return 
			"OtpResponse{" + 
			"keterangan_helpdesk = '" + keteranganHelpdesk + '\'' + 
			",warna_1 = '" + warna1 + '\'' + 
			",url_trx = '" + urlTrx + '\'' + 
			",kode_produk = '" + kodeProduk + '\'' + 
			",bailout = '" + bailout + '\'' + 
			",force_ubah_pass = '" + forceUbahPass + '\'' + 
			",logo_ca = '" + logoCa + '\'' + 
			",https = '" + https + '\'' + 
			",rc_msg = '" + rcMsg + '\'' + 
			",key = '" + key + '\'' + 
			",tipe_pesan = '" + tipePesan + '\'' + 
			",nama_loket = '" + namaLoket + '\'' + 
			",id_app = '" + idApp + '\'' + 
			",ip = '" + ip + '\'' + 
			",tipe_device = '" + tipeDevice + '\'' + 
			",otp = '" + otp + '\'' + 
			",id_web = '" + idWeb + '\'' + 
			",verified_type = '" + verifiedType + '\'' + 
			",kode_ca = '" + kodeCa + '\'' + 
			",token = '" + token + '\'' + 
			",rc = '" + rc + '\'' + 
			",is_blocked = '" + isBlocked + '\'' + 
			",kode_loket = '" + kodeLoket + '\'' + 
			",nama_ca = '" + namaCa + '\'' + 
			",deposit = '" + deposit + '\'' + 
			",kode_korwil = '" + kodeKorwil + '\'' + 
			"}";
		}
}
