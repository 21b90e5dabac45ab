/*
 * Builds receipts through PrinterUtil.getPrintData for one product code from each receipt family
 * and checks the result. receipt() flattens the returned keys and values arrays into key=value;
 * rows and keeps the whole result in out. shares() then reads out, so it must follow a receipt
 * call. The session saved before each test supplies the outlet code and name that every shared
 * receipt text must carry. Replies are written as lenient JSON with single quotes, which org.json
 * accepts.
 */
package adt14.rbs.com.lunasin.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adt14.rbs.com.lunasin.LunasinApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each receipt family's rows and text, built from a payment reply as the receipt screen does. */
@RunWith(RobolectricTestRunner.class)
public class PrinterUtilTest {
    /**
     * The last result of getPrintData; written by receipt and read by shares.
     */
    private JSONObject out;

    @Before
    public void outlet() {
        // Saved through LunasinApplication so the receipt builder can read the outlet code and
        // name.
        UserSession session = new UserSession();
        session.kodeLoket = "LK0001";
        session.namaLoket = "Loket Sejahtera";
        LunasinApplication.saveSession(session);
    }

    private String receipt(String kodeProduk, String payResp) throws Exception {
        // The third argument is false in every call of this test class.
        out = PrinterUtil.getPrintData(kodeProduk, new JSONObject(payResp), false);
        JSONArray keys = out.getJSONArray("keys"), values = out.getJSONArray("values");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < keys.length(); i++) rows.append(keys.getString(i)).append('=').append(values.getString(i)).append(';');
        return rows.toString();
    }

    private void shares(String... parts) throws Exception {
        String share = out.getString("struk_share");
        // parts[0] must open struk_share, and the outlet code and name must stand on consecutive
        // lines.
        assertTrue(share.startsWith(parts[0]) && share.contains("LK0001\nLoket Sejahtera\n"));
        for (String part : parts) assertTrue(part, share.contains(part));
        // struk_text is the printer form of the receipt and must begin with this escape control
        // prefix.
        assertTrue(out.getString("struk_text").startsWith("\u001b@"));
    }

    @Test
    public void plnPostpaidPrintsOneReceiptPerBillAndKeepsItsStandMeterWithoutAPeriode() throws Exception {
        // The STAND METER row takes the reply's top-level value, not a bill's. The test expects
        // rp_admin 5001 over jum_bill 2 to give 2.500 per receipt, so the first TOTAL is 185.000
        // plus 2.500, which is 187.500.
        assertEquals("TARIF/DAYA=R1/1300;BULAN / TAHUN=10/2026 - 11/2026;STAND METER=00012000-00012290;REFNUM=R1;",
                receipt("pln-postpaid-01", "{nama:'BUDI',jum_bill:2,rp_admin:'5001',tarif:'R1',daya:'1300',refnum:'R1',"
                        + "stand_meter:'00012000-00012290',detail:[{periode:'202610',rp_amount:'185000',stand_meter:'A'},"
                        + "{periode:'202611',rp_amount:'172500',stand_meter:'B'}]}"));
        // Each bill's receipt prints its own periode and its own stand meter, which is B for the
        // second bill.
        shares("STRUK PEMBAYARAN TAGIHAN LISTRIK PLN", "BLTH      : 10/2026", "BLTH      : 11/2026",
                "RPTAG     : Rp.185.000", "ADMIN     : Rp.2.500", "TOTAL     : Rp.187.500", "STD METER : B");
        // Splitting on the heading yields one more piece than there are receipts, so two receipts
        // give three pieces.
        assertEquals(2, out.getString("struk_share").split("STRUK PEMBAYARAN").length - 1);
    }

    @Test
    public void plnPrepaidShowsTokenAndKwh() throws Exception {
        assertEquals("TARIF/DAYA=R1/900;KWH=71.75;REFNUM=R2;TOKEN=1234-5678-9012-3456-7890;",
                receipt("pln-prepaid-01", "{nama:'AGUS',nometer:'14123456789',idpel:'5100',tarif:'R1',daya:'900',kwh:'71.75',"
                        + "token:'1234-5678-9012-3456-7890',refnum:'R2',rp_admin:'2500',rp_total:'102500',rp_pju:'3000.0',"
                        + "rp_token:'97000.0'}"));
        // PPJ and stroom amounts arrive with a .0 fraction and print with two decimals, while the
        // total prints whole.
        shares("STRUK PEMBELIAN PULSA LISTRIK PLN", "PPJ       : Rp.3.000,00", "RPSTROOM  : Rp.97.000,00", "TOTAL     : Rp.102.500");
    }

    @Test
    public void plnNonrekShowsTheRegistration() throws Exception {
        assertEquals("TRANSAKSI=PASANG BARU;TGL REGISTRASI=2026-11-20;IDPEL=539;REFNUM=R3;",
                receipt("pln-nonrek-01", "{nama:'DEWI',noreg:'539',idpel:'539',tgl_reg:'20261120',jenis_reg:'PASANG BARU',"
                        + "refnum:'R3',rp_amount:'750000',rp_admin:'2500',rp_total:'752500'}"));
        shares("STRUK PEMBAYARAN NON TAGIHAN LISTRIK PLN", "RPTAG     : Rp.750.000");
    }

    @Test
    public void bpjsWithoutSisaStillPrints() throws Exception {
        // With no sisa field the receipt still builds, showing SISA SBLM as Rp.0, and PERIODE
        // shows jum_bill.
        assertEquals("REFNUM=R4;", receipt("bpjs-kesehatan", "{nama:'SITI',nova:'88888',jum_peserta:'3',jum_bill:'3',"
                + "refnum:'R4',rp_amount:'315000',rp_admin:'2500',rp_total:'317500'}"));
        shares("STRUK PEMBAYARAN IURAN BPJS KESEHATAN", "SISA SBLM  : Rp.0", "PERIODE    : 3", "RPTAG      : Rp.315.000");
    }

    @Test
    public void gasWithoutAPeriodeStillPrints() throws Exception {
        assertEquals("REFNUM=R5;", receipt("gas-pgn", "{nama:'BAMBANG',idpel:'0400',refnum:'R5',rp_amount:'64000',"
                + "rp_admin:'2500',rp_total:'66500'}"));
        shares("STRUK PEMBAYARAN TAGIHAN GAS PGN", "IDPEL      : 0400", "TOTAL      : Rp.66.500");
    }

    @Test
    public void telkomListsEachPeriod() throws Exception {
        // Each comma-separated period becomes MM/yyyy, and the periods stay comma-joined in one
        // row.
        assertEquals("PERIODE=10/2026,11/2026;REFNUM=R6;", receipt("telkom-pstn", "{nama:'HENDRA',idpel:'021',periode:'202610,202611',"
                + "refnum:'R6',rp_amount:'245000',rp_admin:'2500',rp_total:'247500'}"));
        shares("STRUK PEMBAYARAN TAGIHAN TELKOM", "Rp.247.500");
    }

    @Test
    public void telcoTvAndFinanceNameTheirProduct() throws Exception {
        String reply = "{nama:'LINA',idpel:'0812',nama_produk:'Halo Pascabayar',refnum:'R7',rp_amount:'125000',"
                + "rp_admin:'2500',rp_total:'127500',angsuran_ke:'7',jatuh_tempo:'2026-12-20',plat_kendaraan:'B 1 XY'}";
        // All three families take the product row from nama_produk in upper case, and fields such
        // as angsuran_ke and plat_kendaraan add no rows.
        for (String kode : new String[]{"telco-halo", "tv-nusantara", "finance-majumotor"}) {
            assertEquals(kode, "PRODUK=HALO PASCABAYAR;REFNUM=R7;", receipt(kode, reply));
            shares("STRUK PEMBAYARAN TAGIHAN\nHALO PASCABAYAR", "Rp.127.500");
        }
    }

    @Test
    public void pdamPrintsEachBillsMeter() throws Exception {
        // KUBIKASI joins meter_awal and meter_akhir; the bill total 87.000 plus admin 2.000 gives
        // the 89.000 total.
        assertEquals("PDAM=PDAM KOTA BARU;REFNUM=R8;", receipt("pdam-kotabaru", "{nama:'YANTI',idpel:'PB-1',nama_pdam:'Pdam Kota Baru',"
                + "refnum:'R8',jum_bill:1,rp_admin:'2000',rp_total:'89000',detail:[{periode:'202611',meter_awal:'1200',"
                + "meter_akhir:'1224',rp_total:'87000'}]}"));
        shares("STRUK PEMBAYARAN TAGIHAN\nPDAM KOTA BARU", "KUBIKASI  : 1200-1224", "Rp.87.000", "Rp.89.000");
    }

    @Test
    public void topUpsShowProductAndSerial() throws Exception {
        String reply = "{nama_produk:'XL 10.000',nomor:'0819',serial_number:'SN9',pin:'PIN3',rp_total:'10400'}";
        String[][] families = {{"pulsa-xl-10", "STRUK PEMBELIAN VOUCHER PULSA"}, {"paketdata-xl-2gb", "STRUK PEMBELIAN PAKET DATA"},
                {"emoney-ovo-50", "STRUK TOPUP EMONEY"}};
        for (String[] family : families) {
            assertEquals("PRODUK=XL 10.000;SERIAL NUMBER=SN9;", receipt(family[0], reply));
            shares(family[1], "0819", "Rp.10.400");
        }
        // Only the game family adds a PIN row and prints the PIN; pulsa, paket data and e-money
        // give the same two rows.
        assertEquals("PRODUK=XL 10.000;SERIAL NUMBER=SN9;PIN=PIN3;", receipt("game-koin-10", reply));
        shares("STRUK VOUCHER GAME", "PIN3");
    }

    @Test
    public void anUnknownProductHasNoReceipt() throws Exception {
        // A code that matches no family yields null rather than an empty receipt.
        assertNull(PrinterUtil.getPrintData("lainnya-1", new JSONObject(), false));
    }
}
