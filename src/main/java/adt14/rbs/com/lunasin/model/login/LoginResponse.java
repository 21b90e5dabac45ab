/*
 * Receives the login reply. Gson fills each private field from the JSON key named in its
 * @SerializedName, matching by that key rather than by the Java name, and the getters hand the
 * values on. Every field is a String with no initializer, so a key absent from the reply leaves
 * its field null. Gson reads and writes the fields directly, so the setters serve only code that
 * builds or edits a response by hand. Many keys also appear in OtpResponse, but only this class
 * carries password, phone_number and username.
 */
package adt14.rbs.com.lunasin.model.login;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

	/**
	 * Same JSON key that LoginRequest uses for its tipe_pesan value; here it lands in its own
	 * field, separate from tipe_pesan below.
	 */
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

	@SerializedName("password")
	private String password;

	@SerializedName("force_ubah_pass")
	private String forceUbahPass;

	@SerializedName("logo_ca")
	private String logoCa;

	@SerializedName("https")
	private String https;

	@SerializedName("rc_msg")
	private String rcMsg;

	/**
	 * Flag-like values such as need_otp, is_blocked, force_ubah_pass and https are held as text,
	 * so callers compare strings rather than test booleans. Gson turns a JSON boolean or number
	 * into its text form for a String field, while an object or array here makes parsing fail.
	 */
	@SerializedName("need_otp")
	private String needOtp;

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

	@SerializedName("id_web")
	private String idWeb;

	@SerializedName("version")
	private String version;

	@SerializedName("kode_ca")
	private String kodeCa;

	/**
	 * Only stored and returned; nothing here checks its form or copies it elsewhere.
	 */
	@SerializedName("token")
	private String token;

	/**
	 * rc and rc_msg are plain text too; nothing here rejects a reply with a missing or unexpected
	 * rc, which is left to the caller.
	 */
	@SerializedName("rc")
	private String rc;

	@SerializedName("is_blocked")
	private String isBlocked;

	@SerializedName("kode_loket")
	private String kodeLoket;

	@SerializedName("nama_ca")
	private String namaCa;

	/**
	 * Kept as a String rather than a number, so any arithmetic needs the caller to parse it and to
	 * handle null when the key is absent.
	 */
	@SerializedName("deposit")
	private String deposit;

	@SerializedName("phone_number")
	private String phoneNumber;

	@SerializedName("username")
	private String username;

	@SerializedName("kode_korwil")
	private String kodeKorwil;

	/**
	 * Each setter only assigns its field and each getter only returns it, with no validation or
	 * conversion.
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

	public void setPassword(String password){
		this.password = password;
	}

	public String getPassword(){
		return password;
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

	public void setNeedOtp(String needOtp){
		this.needOtp = needOtp;
	}

	public String getNeedOtp(){
		return needOtp;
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

	public void setIdWeb(String idWeb){
		this.idWeb = idWeb;
	}

	public String getIdWeb(){
		return idWeb;
	}

	public void setVersion(String version){
		this.version = version;
	}

	public String getVersion(){
		return version;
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

	public void setPhoneNumber(String phoneNumber){
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber(){
		return phoneNumber;
	}

	public void setUsername(String username){
		this.username = username;
	}

	public String getUsername(){
		return username;
	}

	public void setKodeKorwil(String kodeKorwil){
		this.kodeKorwil = kodeKorwil;
	}

	public String getKodeKorwil(){
		return kodeKorwil;
	}

	/**
	 * Labels each value with its JSON key rather than its Java field name, so the output matches
	 * the reply's key names; a null field prints as 'null' inside the quotes.
	 */
	@Override
 	public String toString(){
		return 
			"LoginResponse{" + 
			"keterangan_helpdesk = '" + keteranganHelpdesk + '\'' + 
			",warna_1 = '" + warna1 + '\'' + 
			",url_trx = '" + urlTrx + '\'' + 
			",kode_produk = '" + kodeProduk + '\'' + 
			",bailout = '" + bailout + '\'' + 
			",password = '" + password + '\'' + 
			",force_ubah_pass = '" + forceUbahPass + '\'' + 
			",logo_ca = '" + logoCa + '\'' + 
			",https = '" + https + '\'' + 
			",rc_msg = '" + rcMsg + '\'' + 
			",need_otp = '" + needOtp + '\'' + 
			",tipe_pesan = '" + tipePesan + '\'' + 
			",nama_loket = '" + namaLoket + '\'' + 
			",id_app = '" + idApp + '\'' + 
			",ip = '" + ip + '\'' + 
			",tipe_device = '" + tipeDevice + '\'' + 
			",id_web = '" + idWeb + '\'' + 
			",version = '" + version + '\'' + 
			",kode_ca = '" + kodeCa + '\'' + 
			",token = '" + token + '\'' + 
			",rc = '" + rc + '\'' + 
			",is_blocked = '" + isBlocked + '\'' + 
			",kode_loket = '" + kodeLoket + '\'' + 
			",nama_ca = '" + namaCa + '\'' + 
			",deposit = '" + deposit + '\'' + 
			",phone_number = '" + phoneNumber + '\'' + 
			",username = '" + username + '\'' + 
			",kode_korwil = '" + kodeKorwil + '\'' + 
			"}";
		}
}
