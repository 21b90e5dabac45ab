package adt14.rbs.com.lunasin.helper;

import adt14.rbs.com.lunasin.LunasinApplication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members and keeps no state between calls, apart from the reader thread and
 * socket that printToPrinter leaves running for its caller.
 */
public class PrinterUtil {

    /**
     * Column count that makeTextCenter and breakText work to. The receipt builders do not use it
     * directly; they line up labels with fixed pad widths of 8, 10 or 11 followed by ": ".
     */
    public static final int PAPER_WIDTH = 32;

    /**
     * Closes the output stream, then the input stream, then the socket, each in its own try so
     * that a failure in one close is swallowed and the next still runs. A null socket does
     * nothing. The reader thread started by printToPrinter keeps reading this socket's input until
     * end of stream or an exception, so it runs until these closes or a dropped link stop it.
     */
    public static void disconnectFromPrinter(BluetoothSocket s) throws Exception {
        if (s != null) {
            try {
                s.getOutputStream().close();
            } catch (Exception e){
            }
            try {
                s.getInputStream().close();
            } catch (Exception e){
            }
            try {
                s.close();
            } catch (Exception e){
            }
        }
    }

    /**
     * Opens an RFCOMM connection to the device, writes the bytes 27 and 64, the message and three
     * newlines, then holds the calling thread for one second and returns the socket still
     * connected. The caller owns the returned socket and closes it with disconnectFromPrinter;
     * nothing in this method closes it. Because connect and the one-second sleep both block,
     * calling this on the Android main thread would freeze the UI for at least that long.
     */
    public static BluetoothSocket printToPrinter(BluetoothDevice d, String msg) throws Exception {

        BluetoothSocket s = null;

        try {
            s = d.createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
            // Blocks until the link is up or fails. An IOException from this connect also lands in
            // the catch, so a failed creation and a failed connect both take the fallback route;
            // other exception types propagate unchanged.
            s.connect();
        }
        catch (IOException e) {
            // fall back to RFCOMM channel 1 through the hidden createRfcommSocket method
            // getMethod throws NoSuchMethodException if the device class has no such method. Like
            // a failed second connect, that exception is not caught here.
            Method m = d.getClass().getMethod("createRfcommSocket", new Class[] {
                    int.class});
            // Method.invoke wraps any exception thrown inside createRfcommSocket in
            // InvocationTargetException, so a failure inside the reflected call reaches the caller
            // as that type rather than as an IOException. The socket from the first attempt is
            // replaced here and not referenced again.
            s = (BluetoothSocket)m.invoke(d, new Object[] { 1 });
            s.connect();
        }

        // The anonymous Runnable below can capture only effectively final locals, and s is
        // reassigned in the catch, so a final copy is taken once the connection is settled.
        final BluetoothSocket s0 = s;

        // consume anything the printer sends back
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Reads and discards one byte at a time until read returns -1 at end of stream or
                // throws, for example when the socket is closed. The exception is swallowed, so
                // the thread simply ends. Whatever the printer sends back is drained instead of
                // sitting unread.
                try {
                    InputStream is = s0.getInputStream();
                    while (is.read() != -1) ;
                } catch(Exception e){
                }
            }
        }).start();

        // The buffer gathers the small writes below so that they mostly leave together on flush; a
        // message larger than the buffer is partly written before the flush.
        BufferedOutputStream bos = new BufferedOutputStream(s.getOutputStream());
        bos.write(27);
        bos.write(64);
        // getBytes() without a charset uses the platform default, which on Android is UTF-8, so
        // any non-ASCII character in the message becomes a multi-byte sequence.
        bos.write(msg.getBytes());
        // Three trailing newlines feed blank lines after the last line of the message.
        bos.write("\n\n\n".getBytes());
        bos.flush();

        // Waits one second after the flush before handing the socket back. Even a caller that
        // disconnects at once therefore closes no sooner than one second after the data was passed
        // to the stream.
        Thread.sleep(1000);

        // Returned open, with the reader thread still running on its input stream.
        return s;

    }

    /**
     * Chooses a receipt builder by testing prdId prefixes in order and returns that builder's
     * result, passing the timestamp flag through. No match gives null, so callers must check
     * before reading keys or struk_text. A null prdId throws NullPointerException at the first
     * startsWith. The builders write defaults into in, so the caller's object gains any keys it
     * lacked. None of the tested prefixes is a prefix of another, so order does not change which
     * builder runs now; a new prefix that starts with an existing one would have to be tested
     * before it.
     */
    public static JSONObject getPrintData(String prdId, JSONObject in, boolean timestamp) throws Exception {

        if (prdId.startsWith("pln-postpaid-")) {
            return getPrintPlnPostpaid(prdId, in, timestamp);
        } else if (prdId.startsWith("pln-prepaid-")) {
            return getPrintPlnPrepaid(prdId, in, timestamp);
        } else if (prdId.startsWith("pln-nonrek-")) {
            return getPrintPlnNonrek(prdId, in, timestamp);
        } else if (prdId.startsWith("bpjs-kesehatan")) {
            return getPrintBPJS(prdId, in, timestamp);
        } else if (prdId.startsWith("telkom-")) {
            return getPrintTelkom(prdId, in, timestamp);
        } else if (prdId.startsWith("telco-")) {
            return getPrintTelco(prdId, in, timestamp);
        } else if (prdId.startsWith("tv-")) {
            return getPrintTV(prdId, in, timestamp);
        } else if (prdId.startsWith("finance-")) {
            return getPrintFinance(prdId, in, timestamp);
        } else if (prdId.startsWith("pdam-")) {
            return getPrintPDAM(prdId, in, timestamp);
        } else if (prdId.startsWith("pulsa-")) {
            return getPrintPulsa(prdId, in, timestamp);
        } else if (prdId.startsWith("paketdata-")) {
            return getPrintPaketData(prdId, in, timestamp);
        } else if (prdId.startsWith("emoney-")) {
            return getPrintEmoney(prdId, in, timestamp);
        } else if (prdId.startsWith("game-")) {
            return getPrintGame(prdId, in, timestamp);
        } else if (prdId.startsWith("gas-pgn")) {
            return getPrintGas(prdId, in, timestamp);
        } else {
            // An unknown prefix yields null rather than an exception.
            return null;
        }

    }

    /**
     * Builds one receipt per bill in the detail array and concatenates them, so struk_text holds
     * jum_bill receipts back to back. The summary describes the whole payment: tariff and power,
     * the month span from the first to the last bill, the top-level stand_meter and the reference
     * number. The caller's in object is modified in place by the defaults below.
     */
    public static JSONObject getPrintPlnPostpaid(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {
        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();

        // Each missing key gets a default written into the caller's object, so the get calls
        // further down find a value instead of throwing JSONException. Keys that are already
        // present are left as they are, whatever their value.
        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            // The default is the integer 1, which getInt reads directly and which also serves as
            // the loop bound and admin divisor below.
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("stand_meter")) {
            in.put("stand_meter", "00000000-00000000");
        }

        if (!in.has("periode")) {
            in.put("periode", "000000");
        }

        if (!in.has("tarif")) {
            in.put("tarif", "");
        }

        if (!in.has("daya")) {
            in.put("daya", "0");
        }

        if (!in.has("pesan_biller")) {
            in.put("pesan_biller", "");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        if (!in.has("idpel")) {
            in.put("idpel", "");
        }

        // A missing detail array becomes a single zero-amount bill, and jum_bill is forced back to
        // 1 even when the caller sent another value, so only index 0 is read. When detail is
        // present, jum_bill is trusted as given: it must be at least 1 and no larger than the
        // array, or getJSONObject throws JSONException.
        if (!in.has("detail")) {
            in.put("detail", new JSONArray("[{\"periode\":\"000000\",\"stand_meter\":\"\",\"rp_amount\":\"0\"}]"));
            in.put("jum_bill", 1);
        }

        // print_k and print_v are parallel arrays: entry n of one labels entry n of the other. Any
        // new summary item has to be put into both in the same position.
        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        // Both parts are trimmed before joining, so tarif "R1 " and daya " 900" give "R1/900".
        // With both defaults the value is "/0".
        String var_tarif_daya = in.getString("tarif").trim() + "/" + in.getString("daya").trim();
        print_k.put("TARIF/DAYA");
        print_v.put(var_tarif_daya);

        // Reads the periode of the first bill and of the last, index jum_bill - 1, to describe the
        // span. Each periode is expected to be at least six characters, year first, then month.
        String period0 = in.getJSONArray("detail").getJSONObject(0).getString("periode");
        String period1 = in.getJSONArray("detail").getJSONObject(in.getInt("jum_bill")-1).getString("periode");
        // Reorders YYYYMM into MM/YYYY: "123456" becomes "56/1234". A periode shorter than six
        // characters throws StringIndexOutOfBoundsException.
        String var_blth = period0.substring(4,6) + "/" + period0.substring(0,4);
        // A range is built only when the first and last periods differ, so "123401" and "123403"
        // give "01/1234 - 03/1234". A single bill, or bills whose first and last periods match,
        // show one month.
        if (!period0.equals(period1)) {
            String var_blth1 = period1.substring(4, 6) + "/"  + period1.substring(0, 4);
            var_blth = var_blth + " - " + var_blth1;
        }

        print_k.put("BULAN / TAHUN");
        print_v.put(var_blth);

        // This summary value comes from the top-level stand_meter, default "00000000-00000000".
        // Each receipt below prints the stand_meter of its own detail entry instead.
        String var_standm = in.getString("stand_meter");
        print_k.put("STAND METER");
        print_v.put(var_standm);

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        out.put("keys", print_k);
        out.put("values", print_v);

        // Supplies the counter code and name printed under every heading. kodeLoket and namaLoket
        // are read as fields, so a null session throws NullPointerException at the first append.
        UserSession session = LunasinApplication.getSession();

        // Read once and used both as the loop bound and as the divisor for the admin fee.
        int bills = in.getInt("jum_bill");
        for(int i=0; i<bills; i++) {

            String var_periode1 = in.getJSONArray("detail").getJSONObject(i).getString("periode");
            var_periode1 = var_periode1.substring(4,6) + "/" + var_periode1.substring(0,4);

            // Each bill's amount comes from its own detail entry and must be a whole-number
            // string, since Long.parseLong rejects decimals such as "150000.00".
            long var_nominal1 = Long.parseLong(in.getJSONArray("detail").getJSONObject(i).getString("rp_amount"));
            // The admin fee is split across bills with integer division, so the remainder is
            // dropped: rp_admin "5000" over 3 bills prints 1666 on each receipt, 4998 in all.
            // Integer.parseInt also requires rp_admin to be a whole number within int range.
            long var_admin1 = Integer.parseInt(in.getString("rp_admin")) / bills;
            // Per-receipt total is this bill's amount plus its admin share, for example 150000 +
            // 1666 = 151666.
            long var_total1 = var_nominal1 + var_admin1;

            sb_struk.append("\u001b@");

            // The printer heading is split over two lines, while the shared copy keeps it on one.
            sb_struk.append("STRUK PEMBAYARAN\nTAGIHAN LISTRIK PLN\n\n");
            sb_struk_share.append("STRUK PEMBAYARAN TAGIHAN LISTRIK PLN\n\n");

            sb_struk.append(session.kodeLoket).append("\n");
            sb_struk.append(session.namaLoket).append("\n");
            sb_struk_share.append(session.kodeLoket).append("\n");
            sb_struk_share.append(session.namaLoket).append("\n");

            // Labels are padded to 10 characters and followed by ": ", so values start at column
            // 13 and have 20 of the 32 columns before reaching the paper width.
            sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

            sb_struk.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "TRF/DAYA", 10)).append(": ").append(var_tarif_daya).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "TRF/DAYA", 10)).append(": ").append(var_tarif_daya).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "BLTH", 10)).append(": ").append(var_periode1).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "BLTH", 10)).append(": ").append(var_periode1).append("\n");

            // The due date is formed by putting "20/" in front of the bill's MM/YYYY, so periode
            // "123456" gives "20/56/1234". The day part is a fixed literal and is not read from
            // the input.
            sb_struk.append(LunasinUtil.padRight(' ', "JTH TEMPO", 10)).append(": ").append("20/").append(var_periode1).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "JTH TEMPO", 10)).append(": ").append("20/").append(var_periode1).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "STD METER", 10)).append(": ").append(in.getJSONArray("detail").getJSONObject(i).getString("stand_meter")).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "STD METER", 10)).append(": ").append(in.getJSONArray("detail").getJSONObject(i).getString("stand_meter")).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_nominal1)).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_nominal1)).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "NOREF", 10)).append(": ").append(in.getString("refnum")).append("\n\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "NOREF", 10)).append(": ").append(in.getString("refnum")).append("\n\n");

            // breakTextAndCenter splits this 58-character sentence into a 32-character first line,
            // left as is, and a 25-character second line centred with 3 spaces before and 4 after.
            sb_struk.append(breakTextAndCenter("PLN MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
            sb_struk_share.append(breakTextAndCenter("PLN MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

            sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_admin1)).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_admin1)).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_total1)).append("\n\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_total1)).append("\n\n");

            sb_struk.append(breakTextAndCenter("Rincian tagihan dapat diakses di www.pln.co.id Informasi Hubungi Call Center : 123")).append("\n\n");
            sb_struk_share.append(breakTextAndCenter("Rincian tagihan dapat diakses di www.pln.co.id Informasi Hubungi Call Center : 123")).append("\n\n");

            // When requested, each receipt ends with "CU " and the current local time as
            // yyyy-MM-dd HH:mm:ss, and the same string goes into both texts. A new
            // SimpleDateFormat is made at each use, so no formatter instance is shared between
            // calls.
            if (insertTimestamp) {
                String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
                sb_struk.append("CU ").append(ts).append("\n\n");
                sb_struk_share.append("CU ").append(ts).append("\n\n");
            }

        }

        // struk_text carries the escape pairs and two-line headings; struk_share is the same
        // content with one-line headings and no escape pair.
        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Builds a single receipt with no per-bill loop. Money fields are read as doubles, the kwh
     * string is both summarised and printed, and the token appears in the summary and at the foot
     * of the field list. The footer message is chosen from pesan_biller as described below.
     */
    public static JSONObject getPrintPlnPrepaid(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {
        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();
        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("nometer")) {
            in.put("nometer", "");
        }

        if (!in.has("idpel")) {
            in.put("idpel", "");
        }

        if (!in.has("token")) {
            in.put("token", "0000-0000-0000-0000-0000");
        }

        // These money defaults are "0.0" strings because the lines below read them with getDouble,
        // which parses numeric strings; a non-numeric value throws JSONException there.
        if (!in.has("rp_materai")) {
            in.put("rp_materai", "0.0");
        }

        if (!in.has("rp_ppn")) {
            in.put("rp_ppn", "0.0");
        }

        if (!in.has("tarif")) {
            in.put("tarif", "");
        }

        if (!in.has("daya")) {
            in.put("daya", "0");
        }

        if (!in.has("kwh")) {
            in.put("kwh", "0.0");
        }

        if (!in.has("rp_pju")) {
            in.put("rp_pju", "0.0");
        }

        if (!in.has("rp_angsuran")) {
            in.put("rp_angsuran", "0.0");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        if (!in.has("rp_token")) {
            in.put("rp_token", "0.0");
        }

        if (!in.has("pesan_biller")) {
            in.put("pesan_biller", "");
        }

        // Summary order is TARIF/DAYA, KWH, REFNUM, TOKEN, kept in step across both arrays.
        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        String var_tarif_daya = in.getString("tarif").trim() + "/" + in.getString("daya").trim();
        print_k.put("TARIF/DAYA");
        print_v.put(var_tarif_daya);

        // kwh stays a string in the summary but is parsed with Double.parseDouble for the receipt
        // line, so it must be numeric; the default "0.0" is.
        String var_stroom = in.getString("kwh");
        print_k.put("KWH");
        print_v.put(var_stroom);

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        String var_tokenpln = in.getString("token");
        print_k.put("TOKEN");
        print_v.put(var_tokenpln);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK PEMBELIAN\nPULSA LISTRIK PLN\n\n");
        sb_struk_share.append("STRUK PEMBELIAN PULSA LISTRIK PLN\n\n");

        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NOMETER", 10)).append(": ").append(in.getString("nometer")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NOMETER", 10)).append(": ").append(in.getString("nometer")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TRF/DAYA", 10)).append(": ").append(var_tarif_daya).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TRF/DAYA", 10)).append(": ").append(var_tarif_daya).append("\n");

        // MATERAI, PPN, PPJ and RPSTROOM pass doubles to dotThousandSeparator, while ADMIN and
        // TOTAL below pass the raw strings, so each line's rendering depends on which LunasinUtil
        // overload receives it.
        sb_struk.append(LunasinUtil.padRight(' ', "MATERAI", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getDouble("rp_materai"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "MATERAI", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getDouble("rp_materai"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "PPN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getDouble("rp_ppn"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PPN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getDouble("rp_ppn"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "PPJ", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getDouble("rp_pju"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PPJ", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getDouble("rp_pju"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "RPSTROOM", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getDouble("rp_token"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "RPSTROOM", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getDouble("rp_token"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "KWH", 10)).append(": ").append(LunasinUtil.dotThousandSeparator(Double.parseDouble(var_stroom))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "KWH", 10)).append(": ").append(LunasinUtil.dotThousandSeparator(Double.parseDouble(var_stroom))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NOREF", 10)).append(": ").append(in.getString("refnum")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NOREF", 10)).append(": ").append(in.getString("refnum")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        // The token follows TOTAL after a blank line; its default is five groups of zeros joined
        // by dashes.
        sb_struk.append(LunasinUtil.padRight(' ', "TOKEN", 10)).append(": ").append(var_tokenpln).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOKEN", 10)).append(": ").append(var_tokenpln).append("\n\n");

        // The biller's own message becomes the footer only when it contains "TMP", after a fixed
        // trailing sentence is stripped and the rest trimmed. Any other message, including the
        // empty default, is replaced by a fixed call-center line.
        String message = in.getString("pesan_biller");
        if (message.contains("TMP")) {
            // replaceAll treats its first argument as a regular expression, so the final dot in
            // the pattern matches any single character, not only a period.
            message = message.replaceAll("Powered by Bukopinet.", "").trim();
        } else {
            message = "Informasi Hubungi Call Center 123 Atau hubungi PLN Terdekat";
        }

        sb_struk.append(breakTextAndCenter(message)).append("\n\n");
        sb_struk_share.append(breakTextAndCenter(message)).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Single receipt for a non-bill payment: registration type, number and date, with rp_amount,
     * rp_admin and rp_total printed as given and no splitting of the admin fee.
     */
    public static JSONObject getPrintPlnNonrek(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {
        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();
        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("noreg")) {
            in.put("noreg", "");
        }

        if (!in.has("idpel")) {
            in.put("idpel", "");
        }

        if (!in.has("tgl_reg")) {
            in.put("tgl_reg", "00000000");
        }

        if (!in.has("jenis_reg")) {
            in.put("jenis_reg", "00000000");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        if (!in.has("pesan_biller")) {
            in.put("pesan_biller", "");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        // jenis_reg defaults to the same eight-zero string as tgl_reg, so a missing type prints as
        // eight zeros.
        String var_jenis_reg = in.getString("jenis_reg");
        print_k.put("TRANSAKSI");
        print_v.put(var_jenis_reg);

        String var_tgl_reg = in.getString("tgl_reg");
        // Turns an eight-character YYYYMMDD string into YYYY-MM-DD, so "12345678" becomes
        // "1234-56-78" and the default "00000000" becomes "0000-00-00". A value shorter than eight
        // characters throws StringIndexOutOfBoundsException.
        var_tgl_reg = var_tgl_reg.substring(0,4) + "-" + var_tgl_reg.substring(4,6) + "-" + var_tgl_reg.substring(6,8);
        print_k.put("TGL REGISTRASI");
        print_v.put(var_tgl_reg);

        String var_idpel = in.getString("idpel");
        print_k.put("IDPEL");
        print_v.put(var_idpel);

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK PEMBAYARAN\nNON TAGIHAN LISTRIK PLN\n\n");
        sb_struk_share.append("STRUK PEMBAYARAN NON TAGIHAN LISTRIK PLN\n\n");

        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TRANSAKSI", 10)).append(": ").append(in.getString("jenis_reg")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TRANSAKSI", 10)).append(": ").append(in.getString("jenis_reg")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NOREG", 10)).append(": ").append(in.getString("noreg")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NOREG", 10)).append(": ").append(in.getString("noreg")).append("\n");

        // Prints the reformatted date computed for the summary, not the raw tgl_reg.
        sb_struk.append(LunasinUtil.padRight(' ', "TGL REG", 10)).append(": ").append(var_tgl_reg).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL REG", 10)).append(": ").append(var_tgl_reg).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NOREF", 10)).append(": ").append(in.getString("refnum")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NOREF", 10)).append(": ").append(in.getString("refnum")).append("\n\n");

        sb_struk.append(breakTextAndCenter("PLN MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("PLN MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        sb_struk.append(breakTextAndCenter("Informasi Hubungi Call Center 123 Atau hubungi PLN Terdekat")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("Informasi Hubungi Call Center 123 Atau hubungi PLN Terdekat")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Single receipt whose summary holds only the reference number. Labels are padded to 11
     * instead of 10 because "JML PESERTA" is 11 characters long, so values here start at column
     * 14.
     */
    public static JSONObject getPrintBPJS(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {

        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();

        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("nova")) {
            in.put("nova", "");
        }

        if (!in.has("kode_cabang")) {
            in.put("kode_cabang", "");
        }

        if (!in.has("nama_cabang")) {
            in.put("nama_cabang", "");
        }

        if (!in.has("sisa")) {
            in.put("sisa", "0");
        }

        if (!in.has("jum_peserta")) {
            in.put("jum_peserta", "");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        if (!in.has("pesan_biller")) {
            in.put("pesan_biller", "");
        }


        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK PEMBAYARAN\nIURAN BPJS KESEHATAN\n\n");
        sb_struk_share.append("STRUK PEMBAYARAN IURAN BPJS KESEHATAN\n\n");
        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 11)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 11)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NOREF", 11)).append(": ").append(in.getString("refnum")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NOREF", 11)).append(": ").append(in.getString("refnum")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NOVA", 11)).append(": ").append(in.getString("nova")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NOVA", 11)).append(": ").append(in.getString("nova")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NAMA", 11)).append(": ").append(in.getString("nama")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA", 11)).append(": ").append(in.getString("nama")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "JML PESERTA", 11)).append(": ").append(in.getString("jum_peserta")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "JML PESERTA", 11)).append(": ").append(in.getString("jum_peserta")).append("\n");

        // sisa is passed to dotThousandSeparator as a string and defaults to "0".
        sb_struk.append(LunasinUtil.padRight(' ', "SISA SBLM", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("sisa"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "SISA SBLM", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("sisa"))).append("\n");

        // PERIODE prints jum_bill, a count rather than a month. Android's org.json getString
        // converts the integer default 1 into "1".
        sb_struk.append(LunasinUtil.padRight(' ', "PERIODE", 11)).append(": ").append(in.getString("jum_bill")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PERIODE", 11)).append(": ").append(in.getString("jum_bill")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "RPTAG", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "RPTAG", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n\n");

        sb_struk.append(breakTextAndCenter("BPJS MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("BPJS MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        sb_struk.append(breakTextAndCenter("Rincian tagihan dapat diakses di www.bpjs-kesehatan.go.id")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("Rincian tagihan dapat diakses di www.bpjs-kesehatan.go.id")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Single receipt whose summary holds only the reference number. The periode string, default
     * "000001", is handed to LunasinUtil.dateFormatter and printed as that helper returns it;
     * labels use width 11 like the BPJS receipt.
     */
    public static JSONObject getPrintGas(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {

        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();

        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("periode")) {
            in.put("periode", "000001");
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("idpel")) {
            in.put("idpel", "");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK PEMBAYARAN\nTAGIHAN GAS PGN\n\n");
        sb_struk_share.append("STRUK PEMBAYARAN TAGIHAN GAS PGN\n\n");
        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 11)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 11)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        // Both texts call dateFormatter separately on the same periode.
        sb_struk.append(LunasinUtil.padRight(' ', "PERIODE", 11)).append(": ").append(LunasinUtil.dateFormatter(in.getString("periode"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PERIODE", 11)).append(": ").append(LunasinUtil.dateFormatter(in.getString("periode"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "IDPEL", 11)).append(": ").append(in.getString("idpel")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "IDPEL", 11)).append(": ").append(in.getString("idpel")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NAMA", 11)).append(": ").append(in.getString("nama")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA", 11)).append(": ").append(in.getString("nama")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "RPTAG", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "RPTAG", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NOREF", 11)).append(": ").append(in.getString("refnum")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NOREF", 11)).append(": ").append(in.getString("refnum")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 11)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        sb_struk.append(breakTextAndCenter("PGN MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("PGN MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Single receipt that can cover several months listed in periode; the summary holds the
     * formatted month list and the reference number.
     */
    public static JSONObject getPrintTelkom(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {
        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();

        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("idpel")) {
            in.put("idpel", "");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        if (!in.has("periode")) {
            in.put("periode", "000000");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        String var_periode = "";
        // periode may list several months separated by commas, and split yields one element per
        // month. An empty periode yields one empty element, which throws at substring.
        String[] periods = in.getString("periode").split(",");
        for(int i=0; i<periods.length; i++){
            if (i > 0) {
                var_periode += ",";
            }
            // Each month is rewritten as MM/YYYY and joined back with commas, so "123401,123402"
            // gives "01/1234,02/1234". Pieces are not trimmed, so a space after a comma shifts the
            // substring positions.
            var_periode += periods[i].substring(4,6) + "/" + periods[i].substring(0,4);
        }

        print_k.put("PERIODE");
        print_v.put(var_periode);

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK PEMBAYARAN\nTAGIHAN TELKOM\n\n");
        sb_struk_share.append("STRUK PEMBAYARAN TAGIHAN TELKOM\n\n");

        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "PERIODE", 10)).append(": ").append(var_periode).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PERIODE", 10)).append(": ").append(var_periode).append("\n");

        // The customer number is labelled NOMOR but read from idpel.
        sb_struk.append(LunasinUtil.padRight(' ', "NOMOR", 10)).append(": ").append(in.getString("idpel")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NOMOR", 10)).append(": ").append(in.getString("idpel")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "REFNUM", 10)).append(": ").append(in.getString("refnum")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "REFNUM", 10)).append(": ").append(in.getString("refnum")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");


        sb_struk.append(breakTextAndCenter("TELKOM MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("TELKOM MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Receipt whose heading and validity footer use the product name from the input, upper-cased;
     * idpel is printed under the label NO HP.
     */
    public static JSONObject getPrintTelco(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {

        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();
        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("idpel")) {
            in.put("idpel", "");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        if (!in.has("nama_produk")) {
            in.put("nama_produk", "");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        // Upper-cased once and reused in summary, heading and footer. An empty name leaves the
        // heading's second line blank and makes the footer start with " MENYATAKAN".
        String var_nama_produk = in.getString("nama_produk").toUpperCase();
        print_k.put("PRODUK");
        print_v.put(var_nama_produk);

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        // The product name forms the heading's second line in both texts, so struk_share also has
        // a two-line heading here.
        sb_struk.append("STRUK PEMBAYARAN TAGIHAN\n" + var_nama_produk).append("\n\n");
        sb_struk_share.append("STRUK PEMBAYARAN TAGIHAN\n" + var_nama_produk).append("\n\n");
        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NO HP", 10)).append(": ").append(in.getString("idpel")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NO HP", 10)).append(": ").append(in.getString("idpel")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "REFNUM", 10)).append(": ").append(in.getString("refnum")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "REFNUM", 10)).append(": ").append(in.getString("refnum")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        // The footer grows with the product name, so breakTextAndCenter may split it into more
        // lines for longer names.
        sb_struk.append(breakTextAndCenter(var_nama_produk + " MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter(var_nama_produk + " MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Same lines and order as getPrintTelco, except that idpel is labelled IDPEL. Its defaults
     * also cover three name and value field pairs and periode.
     */
    public static JSONObject getPrintTV(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {

        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();

        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("idpel")) {
            in.put("idpel", "");
        }

        if (!in.has("nama_produk")) {
            in.put("nama_produk", "");
        }

        if (!in.has("nama_field_1")) {
            in.put("nama_field_1", "");
        }

        if (!in.has("value_field_1")) {
            in.put("value_field_1", "");
        }

        if (!in.has("nama_field_2")) {
            in.put("nama_field_2", "");
        }

        if (!in.has("value_field_2")) {
            in.put("value_field_2", "");
        }

        if (!in.has("nama_field_3")) {
            in.put("nama_field_3", "");
        }

        if (!in.has("value_field_3")) {
            in.put("value_field_3", "");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        if (!in.has("periode")) {
            in.put("periode", "");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        String var_nama_produk = in.getString("nama_produk").toUpperCase();
        print_k.put("PRODUK");
        print_v.put(var_nama_produk);

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK PEMBAYARAN TAGIHAN\n" + var_nama_produk).append("\n\n");
        sb_struk_share.append("STRUK PEMBAYARAN TAGIHAN\n" + var_nama_produk).append("\n\n");
        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "REFNUM", 10)).append(": ").append(in.getString("refnum")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "REFNUM", 10)).append(": ").append(in.getString("refnum")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        sb_struk.append(breakTextAndCenter(var_nama_produk + " MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter(var_nama_produk + " MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;

    }

    /**
     * Installment receipt: besides the common lines it prints angsuran_ke, jatuh_tempo and
     * plat_kendaraan as raw text, all defaulting to empty strings. Heading and footer use the
     * upper-cased product name as in getPrintTelco.
     */
    public static JSONObject getPrintFinance(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {

        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();
        // Defaults are written for every key this builder reads and for several more, and all of
        // them land in the caller's object.
        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("idpel")) {
            in.put("idpel", "");
        }

        if (!in.has("nama_produk")) {
            in.put("nama_produk", "");
        }

        if (!in.has("nama_field_1")) {
            in.put("nama_field_1", "");
        }

        if (!in.has("value_field_1")) {
            in.put("value_field_1", "");
        }

        if (!in.has("nama_field_2")) {
            in.put("nama_field_2", "");
        }

        if (!in.has("value_field_2")) {
            in.put("value_field_2", "");
        }

        if (!in.has("nama_field_3")) {
            in.put("nama_field_3", "");
        }

        if (!in.has("value_field_3")) {
            in.put("value_field_3", "");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        if (!in.has("angsuran_ke")) {
            in.put("angsuran_ke", "");
        }

        if (!in.has("rp_angsuran")) {
            in.put("rp_angsuran", "");
        }

        if (!in.has("rp_denda")) {
            in.put("rp_denda", "");
        }

        if (!in.has("jatuh_tempo")) {
            in.put("jatuh_tempo", "");
        }

        if (!in.has("min_pembayaran")) {
            in.put("min_pembayaran", "");
        }

        if (!in.has("max_pembayaran")) {
            in.put("max_pembayaran", "");
        }

        if (!in.has("tipe_transaksi")) {
            in.put("tipe_transaksi", "");
        }

        if (!in.has("tenor")) {
            in.put("tenor", "");
        }

        if (!in.has("nomor_barang")) {
            in.put("nomor_barang", "");
        }

        if (!in.has("nama_barang")) {
            in.put("nama_barang", "");
        }

        if (!in.has("plat_kendaraan")) {
            in.put("plat_kendaraan", "");
        }

        if (!in.has("rp_sisa_angsuran")) {
            in.put("rp_sisa_angsuran", "");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        String var_nama_produk = in.getString("nama_produk").toUpperCase();
        print_k.put("PRODUK");
        print_v.put(var_nama_produk);

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK PEMBAYARAN TAGIHAN\n" + var_nama_produk).append("\n\n");
        sb_struk_share.append("STRUK PEMBAYARAN TAGIHAN\n" + var_nama_produk).append("\n\n");

        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "IDPEL", 10)).append(": ").append(in.getString("idpel")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA", 10)).append(": ").append(in.getString("nama")).append("\n");

        // angsuran_ke is printed as raw text, so an empty default leaves the value after ": "
        // blank.
        sb_struk.append(LunasinUtil.padRight(' ', "ANGSURAN", 10)).append(": ").append(in.getString("angsuran_ke")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "ANGSURAN", 10)).append(": ").append(in.getString("angsuran_ke")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "JTH TEMPO", 10)).append(": ").append(in.getString("jatuh_tempo")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "JTH TEMPO", 10)).append(": ").append(in.getString("jatuh_tempo")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NO POLISI", 10)).append(": ").append(in.getString("plat_kendaraan")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NO POLISI", 10)).append(": ").append(in.getString("plat_kendaraan")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_amount"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "REFNUM", 10)).append(": ").append(in.getString("refnum")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "REFNUM", 10)).append(": ").append(in.getString("refnum")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_admin"))).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        sb_struk.append(breakTextAndCenter(var_nama_produk + " MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter(var_nama_produk + " MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;

    }

    /**
     * Like getPrintPlnPostpaid, emits one receipt per entry of detail, concatenated. Here each
     * bill's amount comes from its detail rp_total, and the KUBIKASI line shows that entry's two
     * meter readings. Heading and footer use the upper-cased nama_pdam.
     */
    public static JSONObject getPrintPDAM(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {
        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();
        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("idpel")) {
            in.put("idpel", "");
        }

        if (!in.has("golongan")) {
            in.put("golongan", "");
        }

        if (!in.has("alamat")) {
            in.put("alamat", "");
        }

        if (!in.has("nama_pdam")) {
            in.put("nama_pdam", "");
        }

        if (!in.has("nama_field_1")) {
            in.put("nama_field_1", "");
        }

        if (!in.has("value_field_1")) {
            in.put("value_field_1", "");
        }

        if (!in.has("nama_field_2")) {
            in.put("nama_field_2", "");
        }

        if (!in.has("value_field_2")) {
            in.put("value_field_2", "");
        }

        if (!in.has("nama_field_3")) {
            in.put("nama_field_3", "");
        }

        if (!in.has("value_field_3")) {
            in.put("value_field_3", "");
        }

        if (!in.has("refnum")) {
            in.put("refnum", "");
        }

        if (!in.has("periode")) {
            in.put("stand_meter", "000000");
        }

        // Without detail, a single zero bill is used and jum_bill forced to 1. With detail, a
        // jum_bill larger than the array throws JSONException, while 0 or less skips the loop and
        // leaves both texts empty.
        if (!in.has("detail")) {
            in.put("detail", new JSONArray("[{\"periode\":\"000000\",\"meter_awal\":\"0\",\"meter_akhir\":\"0\",\"rp_total\":\"0\",\"rp_air\":\"0\",\"rp_denda\":\"0\",\"rp_materai\":\"0\",\"rp_administrasi\":\"0\",\"rp_danameter\":\"0\",\"rp_sampah\":\"0\",\"nama_field_1\":\"\",\"value_field_1\":\"\",\"nama_field_2\":\"\",\"value_field_2\":\"\",\"nama_field_3\":\"\",\"value_field_3\":\"\"}]"));
            in.put("jum_bill", 1);
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        // Upper-cased once and used in summary, heading and footer; an empty nama_pdam leaves the
        // heading's second line blank.
        String var_nama_pdam = in.getString("nama_pdam").toUpperCase();
        print_k.put("PDAM");
        print_v.put(var_nama_pdam);

        String var_refnum = in.getString("refnum");
        print_k.put("REFNUM");
        print_v.put(var_refnum);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        int bills = in.getInt("jum_bill");
        for(int i=0; i<bills; i++) {

            String var_periode1 = in.getJSONArray("detail").getJSONObject(i).getString("periode");
            var_periode1 = var_periode1.substring(4,6) + "/" + var_periode1.substring(0,4);

            // The amount printed as RPTAG is the detail entry's rp_total parsed with
            // Long.parseLong, so it must be a whole-number string.
            long var_nominal1 = Long.parseLong(in.getJSONArray("detail").getJSONObject(i).getString("rp_total"));
            // Admin is split across bills with integer division as in the postpaid builder: "2500"
            // over 2 bills gives 1250 each, and over 3 bills gives 833, dropping 1.
            long var_admin1 = Integer.parseInt(in.getString("rp_admin")) / bills;
            long var_total1 = var_nominal1 + var_admin1;

            // The two readings are joined as a range, e.g. "1200" and "1224" give "1200-1224".
            String meter = in.getJSONArray("detail").getJSONObject(i).getString("meter_awal")
                    + "-" + in.getJSONArray("detail").getJSONObject(i).getString("meter_akhir");

            sb_struk.append("\u001b@");

            sb_struk.append("STRUK PEMBAYARAN TAGIHAN\n" + var_nama_pdam).append("\n\n");
            sb_struk_share.append("STRUK PEMBAYARAN TAGIHAN\n" + var_nama_pdam).append("\n\n");

            sb_struk.append(session.kodeLoket).append("\n");
            sb_struk.append(session.namaLoket).append("\n");
            sb_struk_share.append(session.kodeLoket).append("\n");
            sb_struk_share.append(session.namaLoket).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR",10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR",10)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

            sb_struk.append(LunasinUtil.padRight(' ', "IDPEL",10)).append(": ").append(in.getString("idpel")).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "IDPEL",10)).append(": ").append(in.getString("idpel")).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "NAMA",10)).append(": ").append(in.getString("nama")).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "NAMA",10)).append(": ").append(in.getString("nama")).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "BLTH",10)).append(": ").append(var_periode1).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "BLTH",10)).append(": ").append(var_periode1).append("\n");

            // Prints the start and end readings joined by a dash, not a difference between them.
            sb_struk.append(LunasinUtil.padRight(' ', "KUBIKASI",10)).append(": ").append(meter).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "KUBIKASI",10)).append(": ").append(meter).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_nominal1)).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "RPTAG", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_nominal1)).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "NOREF", 10)).append(": ").append(in.getString("refnum")).append("\n\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "NOREF", 10)).append(": ").append(in.getString("refnum")).append("\n\n");

            sb_struk.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_admin1)).append("\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "ADMIN", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_admin1)).append("\n");

            sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_total1)).append("\n\n");
            sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 10)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(var_total1)).append("\n\n");

            sb_struk.append(breakTextAndCenter(var_nama_pdam + " MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
            sb_struk_share.append(breakTextAndCenter(var_nama_pdam + " MENYATAKAN STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

            if (insertTimestamp) {
                String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
                sb_struk.append("CU ").append(ts).append("\n\n");
                sb_struk_share.append("CU ").append(ts).append("\n\n");
            }

        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Single receipt for a voucher purchase. The summary holds the trimmed product name and the
     * serial number, and the receipt prints only rp_total as money. Labels pad to 8 since the
     * longest, "TGL BYR", is 7 characters, so values start at column 11.
     */
    public static JSONObject getPrintPulsa(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {
        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();
        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("nomor")) {
            in.put("nomor", "");
        }

        if (!in.has("denom")) {
            in.put("denom", "0");
        }

        if (!in.has("masa_berlaku")) {
            in.put("masa_berlaku", "0");
        }

        if (!in.has("serial_number")) {
            in.put("serial_number", "");
        }

        if (!in.has("nama_produk")) {
            in.put("nama_produk", "");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        // Trimmed for the summary only; the receipt line below reads nama_produk again untrimmed.
        String var_nama_produk = in.getString("nama_produk").trim();
        print_k.put("PRODUK");
        print_v.put(var_nama_produk);

        String var_serial_number = in.getString("serial_number");
        print_k.put("SERIAL NUMBER");
        print_v.put(var_serial_number);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK PEMBELIAN VOUCHER PULSA\n\n");
        sb_struk_share.append("STRUK PEMBELIAN VOUCHER PULSA\n\n");

        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 8)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 8)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NO HP", 8)).append(": ").append(in.getString("nomor")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NO HP", 8)).append(": ").append(in.getString("nomor")).append("\n");

        // Surrounding spaces in nama_produk survive on this line, unlike in the PRODUK summary
        // entry.
        sb_struk.append(LunasinUtil.padRight(' ', "PRODUK", 8)).append(": ").append(in.getString("nama_produk")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PRODUK", 8)).append(": ").append(in.getString("nama_produk")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "SN", 8)).append(": ").append(in.getString("serial_number")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "SN", 8)).append(": ").append(in.getString("serial_number")).append("\n");

        // The only money line on this receipt; rp_amount and rp_admin are defaulted but not
        // printed here.
        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 8)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 8)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        sb_struk.append(breakTextAndCenter("STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Same steps and lines as getPrintPulsa with a different heading, and without the denom and
     * masa_berlaku defaults.
     */
    public static JSONObject getPrintPaketData(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {
        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();
        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("nomor")) {
            in.put("nomor", "");
        }

        if (!in.has("serial_number")) {
            in.put("serial_number", "");
        }

        if (!in.has("nama_produk")) {
            in.put("nama_produk", "");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        // Trimmed copy for the summary, as in getPrintPulsa.
        String var_nama_produk = in.getString("nama_produk").trim();
        print_k.put("PRODUK");
        print_v.put(var_nama_produk);

        String var_serial_number = in.getString("serial_number");
        print_k.put("SERIAL NUMBER");
        print_v.put(var_serial_number);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK PEMBELIAN PAKET DATA\n\n");
        sb_struk_share.append("STRUK PEMBELIAN PAKET DATA\n\n");

        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 8)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 8)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NO HP", 8)).append(": ").append(in.getString("nomor")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NO HP", 8)).append(": ").append(in.getString("nomor")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "PRODUK", 8)).append(": ").append(in.getString("nama_produk")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PRODUK", 8)).append(": ").append(in.getString("nama_produk")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "SN", 8)).append(": ").append(in.getString("serial_number")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "SN", 8)).append(": ").append(in.getString("serial_number")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 8)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 8)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        sb_struk.append(breakTextAndCenter("STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Same flow as getPrintPulsa with a different heading and the number labelled NOMOR instead of
     * NO HP; it defaults denom but not masa_berlaku.
     */
    public static JSONObject getPrintEmoney(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {
        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();

        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("nomor")) {
            in.put("nomor", "");
        }

        if (!in.has("denom")) {
            in.put("denom", "0");
        }

        if (!in.has("serial_number")) {
            in.put("serial_number", "");
        }

        if (!in.has("nama_produk")) {
            in.put("nama_produk", "");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        // Trimmed copy for the summary; the receipt prints the raw value.
        String var_nama_produk = in.getString("nama_produk").trim();
        print_k.put("PRODUK");
        print_v.put(var_nama_produk);

        String var_serial_number = in.getString("serial_number");
        print_k.put("SERIAL NUMBER");
        print_v.put(var_serial_number);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK TOPUP EMONEY\n\n");
        sb_struk_share.append("STRUK TOPUP EMONEY\n\n");

        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 8)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 8)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "NOMOR", 8)).append(": ").append(in.getString("nomor")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "NOMOR", 8)).append(": ").append(in.getString("nomor")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "PRODUK", 8)).append(": ").append(in.getString("nama_produk")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PRODUK", 8)).append(": ").append(in.getString("nama_produk")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "SN", 8)).append(": ").append(in.getString("serial_number")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "SN", 8)).append(": ").append(in.getString("serial_number")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 8)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 8)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        sb_struk.append(breakTextAndCenter("STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Voucher receipt that adds the pin: it is put into the summary as a third key and value and
     * printed on its own line, in struk_share as well as in struk_text. The number from nomor is
     * labelled IDPEL.
     */
    public static JSONObject getPrintGame(String prdId, JSONObject in, boolean insertTimestamp) throws Exception {
        JSONObject out = new JSONObject();
        StringBuilder sb_struk = new StringBuilder();
        StringBuilder sb_struk_share = new StringBuilder();

        if (!in.has("nama")) {
            in.put("nama", "");
        }

        if (!in.has("jum_bill")) {
            in.put("jum_bill", 1);
        }

        if (!in.has("rp_amount")) {
            in.put("rp_amount", "0");
        }

        if (!in.has("rp_admin")) {
            in.put("rp_admin", "0");
        }

        if (!in.has("rp_total")) {
            in.put("rp_total", "0");
        }

        if (!in.has("refnum_lunasin")) {
            in.put("refnum_lunasin", "");
        }

        if (!in.has("tgl_lunas")) {
            in.put("tgl_lunas", "");
        }

        if (!in.has("nomor")) {
            in.put("nomor", "");
        }

        if (!in.has("denom")) {
            in.put("denom", "0");
        }

        if (!in.has("serial_number")) {
            in.put("serial_number", "");
        }

        if (!in.has("pin")) {
            in.put("pin", "");
        }

        if (!in.has("nama_produk")) {
            in.put("nama_produk", "");
        }

        JSONArray print_k = new JSONArray();
        JSONArray print_v = new JSONArray();

        String var_nama_produk = in.getString("nama_produk").trim();
        print_k.put("PRODUK");
        print_v.put(var_nama_produk);

        String var_serial_number = in.getString("serial_number");
        print_k.put("SERIAL NUMBER");
        print_v.put(var_serial_number);

        // Third entry in the parallel arrays, so keys and values each hold three items for this
        // product.
        String var_pin = in.getString("pin");
        print_k.put("PIN");
        print_v.put(var_pin);

        out.put("keys", print_k);
        out.put("values", print_v);

        UserSession session = LunasinApplication.getSession();

        sb_struk.append("\u001b@");

        sb_struk.append("STRUK VOUCHER GAME\n\n");
        sb_struk_share.append("STRUK VOUCHER GAME\n\n");

        sb_struk.append(session.kodeLoket).append("\n");
        sb_struk.append(session.namaLoket).append("\n");
        sb_struk_share.append(session.kodeLoket).append("\n");
        sb_struk_share.append(session.namaLoket).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TGL BYR", 8)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TGL BYR", 8)).append(": ").append(in.getString("tgl_lunas")).append("\n\n");

        sb_struk.append(LunasinUtil.padRight(' ', "IDPEL", 8)).append(": ").append(in.getString("nomor")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "IDPEL", 8)).append(": ").append(in.getString("nomor")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "PRODUK", 8)).append(": ").append(in.getString("nama_produk")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PRODUK", 8)).append(": ").append(in.getString("nama_produk")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "SN", 8)).append(": ").append(in.getString("serial_number")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "SN", 8)).append(": ").append(in.getString("serial_number")).append("\n");

        // The pin is printed in the shared text too, so anyone given struk_share sees it.
        sb_struk.append(LunasinUtil.padRight(' ', "PIN", 8)).append(": ").append(in.getString("pin")).append("\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "PIN", 8)).append(": ").append(in.getString("pin")).append("\n");

        sb_struk.append(LunasinUtil.padRight(' ', "TOTAL", 8)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");
        sb_struk_share.append(LunasinUtil.padRight(' ', "TOTAL", 8)).append(": ").append("Rp.").append(LunasinUtil.dotThousandSeparator(in.getString("rp_total"))).append("\n\n");

        sb_struk.append(breakTextAndCenter("STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");
        sb_struk_share.append(breakTextAndCenter("STRUK INI SEBAGAI BUKTI PEMBAYARAN YANG SAH")).append("\n\n");

        if (insertTimestamp) {
            String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
            sb_struk.append("CU ").append(ts).append("\n\n");
            sb_struk_share.append("CU ").append(ts).append("\n\n");
        }

        out.put("struk_text", sb_struk.toString());
        out.put("struk_share", sb_struk_share.toString());

        return out;
    }

    /**
     * Centres a line within PAPER_WIDTH by padding it on the left and then on the right. A line of
     * 32 or more characters is returned unchanged, so this method never shortens text; callers
     * wrap first with breakText.
     */
    public static String makeTextCenter(String var) {
        String out = var;
        if (out.length() < PAPER_WIDTH) {
            int diff = PAPER_WIDTH - out.length();
            // For an odd difference the extra space goes on the right: a 25-character line has
            // diff 7, left 3 and right 4.
            int left = diff / 2;
            int right = diff - left;
            // The widths passed are left + length for padLeft, 3 + 25 = 28, then right + left +
            // length for padRight, 4 + 3 + 25 = 32, the full paper width.
            out = LunasinUtil.padRight(' ', LunasinUtil.padLeft(' ', out, left + out.length()), right + left + out.length());
        }
        return out;
    }

    /**
     * Wraps text into lines of at most PAPER_WIDTH characters joined by newlines, breaking at the
     * last space at or before index 32, or cutting hard at 32 characters when no such space
     * exists. Text of 32 characters or fewer is returned as is, and existing newlines are not
     * treated as break points.
     */
    public static String breakText(String var) {
        String out = var;
        if (out.length() > PAPER_WIDTH) {
            String accum = "";
            while(true) {
                // A newline goes before every piece except the first, so the result has no leading
                // or trailing newline.
                if (!accum.equals("")) {
                    accum += "\n";
                }
                if (out.length() <= PAPER_WIDTH) {
                    accum += out;
                    break;
                } else {
                    // lastIndexOf with fromIndex 32 searches backwards from index 32, so a space
                    // exactly there counts and gives a full 32-character line. The validity
                    // sentence on the bill receipts has its space at index 32, so its first line
                    // is the 32 characters before it.
                    int idx_last_space = out.lastIndexOf(' ', PAPER_WIDTH);
                    if (idx_last_space == -1) {
                        // No space in the first 33 characters: the line is cut after 32
                        // characters, splitting the word.
                        idx_last_space = PAPER_WIDTH;
                    }
                    accum += out.substring(0, idx_last_space);
                    // The remainder starts at the space found, and trim drops it along with any
                    // other leading or trailing spaces before the next pass.
                    out = out.substring(idx_last_space).trim();
                }
            }
            out = accum;
        }
        return out;
    }

    /**
     * Wraps with breakText, centres each resulting line with makeTextCenter and joins them again
     * with newlines. For the 58-character validity sentence this gives an unchanged 32-character
     * line followed by a 25-character line with 3 spaces before and 4 after.
     */
    public static String breakTextAndCenter(String var) {
        String out = "";
        // Splitting on newline turns each wrapped line into one element to centre on its own.
        String[] breaks = breakText(var).split("\n");
        int i = 0;
        while(i < breaks.length) {
            if (i > 0) {
                out += "\n";
            }
            out += makeTextCenter(breaks[i]);
            i++;
        }
        return out;
    }

}
