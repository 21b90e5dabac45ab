/*
 * Public mutable fields only: two long amounts, three strings and a boolean flag, with no
 * behaviour.
 */
package adt14.rbs.com.lunasin.model;

public class RiwayatTiketDepositItem {
    public String waktu;
    public long nominalUnik;
    public long nominalAsli;
    public String status;
    public String expired;
    public boolean isMessage;
}
