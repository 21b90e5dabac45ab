/*
 * Plain mutable holder for a logged-in user's session data. Every field is public and each setter
 * only assigns, with no validation, so readers can use the fields directly. deposit, bailout and
 * sessionCreated are primitives that default to 0, and the String fields stay null until they are
 * set.
 */
package adt14.rbs.com.lunasin.helper;

public class UserSession {

    public String products;
    public String token;
    public String username;
    /**
     * is_blocked is kept as text rather than a boolean, so its meaning depends on the string the
     * caller stores.
     */
    public String is_blocked;
    public long deposit;
    public long bailout;
    public String kodeLoket;
    public String namaLoket;
    public String kodeKorwil;
    public String kodeCA;
    public String urlTrx;
    public String keteranganHelpdesk;
    public long sessionCreated;

    public void setUsername(String username) {
        this.username = username;
    }
    public void setKodeLoket(String kodeLoket) {
        this.kodeLoket = kodeLoket;
    }
    public void setNamaLoket(String namaLoket) {
        this.namaLoket = namaLoket;
    }
    public void setKodeKorwil(String kodeKorwil) {
        this.kodeKorwil = kodeKorwil;
    }
    public void setKodeCA(String kodeCA) {
        this.kodeCA = kodeCA;
    }
    public void setDeposit(long deposit) {
        this.deposit = deposit;
    }
    public void setBailout(long bailout) {
        this.bailout = bailout;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public void setIs_blocked(String is_blocked) {
        this.is_blocked = is_blocked;
    }
    public void setKeteranganHelpdesk(String keteranganHelpdesk) {
        this.keteranganHelpdesk = keteranganHelpdesk;
    }
    public void setUrlTrx(String urlTrx) {
        this.urlTrx = urlTrx;
    }
    public void setSessionCreated(long sessionCreated) {
        this.sessionCreated = sessionCreated;
    }
    public void setProducts(String products){  this.products = products; }
}
