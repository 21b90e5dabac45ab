/*
 * Plain holder of public mutable fields with no behaviour; nominal is a whole-number long.
 */
package adt14.rbs.com.lunasin.model;

public class RiwayatMutasiSaldoItem {
    public String waktu;
    public long nominal;
    public String catatan;

    public boolean isMessage;
}
