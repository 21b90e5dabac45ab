/*
 * Builds the request body Gson serializes for the otp calls. The three-argument constructor sets
 * tipe_pesan to validateotp and stores the otp, while the two-argument one sets resendotp and
 * leaves otp null. Both fix kode_produk to internal. The field initializers set id_app from
 * LunasinApplication.getAndroidID() and tipe_device to 0 before either constructor body runs, the
 * same values LoginRequest sends.
 */
package adt14.rbs.com.lunasin.model.otp;

import adt14.rbs.com.lunasin.LunasinApplication;

import com.google.gson.annotations.SerializedName;

public class OtpRequest{

	/**
	 * Captured once at construction; setIdApp can overwrite it before the object is serialized.
	 */
	@SerializedName("id_app")
	private String idApp = LunasinApplication.getAndroidID();

	@SerializedName("tipe_device")
	private String tipeDevice = "0";

	@SerializedName("otp")
	private String otp;

	@SerializedName("verified_type")
	private String verifiedType;

	@SerializedName("kode_produk")
	private String kodeProduk;

	@SerializedName("tipe_pesan")
	private String tipePesan;

	@SerializedName("key")
	private String key;

	/**
	 * Argument order differs from field order: verifiedType comes first, then otp, then key.
	 * Swapping two strings still compiles but sends the wrong values.
	 */
	public OtpRequest(String verifiedType, String otp, String key){
		this.otp = otp;
		this.verifiedType = verifiedType;
		kodeProduk = "internal";
		tipePesan = "validateotp";
		this.key = key;
	}

	/**
	 * Takes no otp parameter, so otp keeps its default null.
	 */
	public OtpRequest(String verifiedType, String key){
		this.verifiedType = verifiedType;
		kodeProduk = "internal";
		tipePesan = "resendotp";
		this.key = key;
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

	public void setOtp(String otp){
		this.otp = otp;
	}

	public String getOtp(){
		return otp;
	}

	public void setVerifiedType(String verifiedType){
		this.verifiedType = verifiedType;
	}

	public String getVerifiedType(){
		return verifiedType;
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

	public void setKey(String key){
		this.key = key;
	}

	public String getKey(){
		return key;
	}

	@Override
 	public String toString(){
		return 
			"OtpRequest{" + 
			"id_app = '" + idApp + '\'' + 
			",tipe_device = '" + tipeDevice + '\'' + 
			",otp = '" + otp + '\'' + 
			",verified_type = '" + verifiedType + '\'' + 
			",kode_produk = '" + kodeProduk + '\'' + 
			",tipe_pesan = '" + tipePesan + '\'' + 
			",key = '" + key + '\'' + 
			"}";
		}
}
