/*
 * Public mutable fields for one row, with no behaviour or checks.
 */
package adt14.rbs.com.lunasin.model;

public class RiwayatTransaksiItem {
    public String idTransaksi;
    public String tglText;
    public String nama;
    public long amount;
    public long admin;
    /**
     * Set on its own; nothing here keeps it equal to amount plus admin.
     */
    public long total;
    public String refnum;
    public String status;
    public String idpel;
    public String kodeProduk;
    public int lembar;

    public boolean isMessage;

}
