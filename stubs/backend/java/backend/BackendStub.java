/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that takes
 * the app's JSON messages (by tipe_pesan) and answers them from an in-memory database, loaded
 * from backend/data.json by reset(). Not part of the app: the tests and the start run it
 * in-process. OTPs "sent by e-mail" are written to standard output.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackendStub {
    private static final String OK = "0000", FAILED = "0002", SESSION_ENDED = "0005";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static BackendStub running;

    private final String baseUrl;
    private HttpServer server;
    /** The whole state: the data file's accounts, products and customers, plus what calls add. */
    public JsonObject db;

    private BackendStub(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Starts the server on baseUrl's host and port, once per process, with a fresh database. */
    public static synchronized BackendStub start(String baseUrl) throws Exception {
        if (running == null) {
            BackendStub stub = new BackendStub(baseUrl);
            URI uri = URI.create(baseUrl);
            stub.server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            stub.server.createContext("/", stub::serve);
            stub.server.start();
            running = stub;
        }
        running.reset();
        return running;
    }

    /** Forgets every change and reloads the data file. */
    public synchronized void reset() {
        db = GSON.fromJson(new InputStreamReader(BackendStub.class.getResourceAsStream("/backend/data.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        for (String list : new String[]{"otps", "inquiries"}) db.add(list, new JsonObject());
        for (String list : new String[]{"transactions", "mutations", "tickets"}) db.add(list, new JsonArray());
    }

    /** Takes the server down, as when it can't be reached. */
    public static synchronized void stop() {
        if (running != null) running.server.stop(0);
        running = null;
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        Reply reply;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            reply = handle(GSON.fromJson(body, JsonObject.class));
        } catch (Exception e) {
            reply = refuse(FAILED, "Permintaan tidak valid");
        }
        byte[] bytes = reply.json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized Reply handle(JsonObject in) throws Exception {
        String type = str(in, "tipe_pesan");
        switch (type) {
            case "register": return register(in);
            case "validateotp": return validateOtp(in);
            case "resendotp": return resendOtp(in);
            case "login": return login(in);
        }
        JsonObject account = find("accounts", "kode_loket", str(in, "kode_loket"));
        if (account == null || !str(in, "access_token").equals(str(account, "token"))) {
            return refuse(SESSION_ENDED, "Sesi anda telah berakhir");
        }
        switch (type) {
            case "getproduk": return ok("produk", db.get("products"));
            case "getinfo": return session(account);
            case "cekdeposit": return ok("deposit", str(account, "deposit")).with("bailout", str(account, "bailout"));
            case "ubahpass": return changePassword(account, in);
            case "tiketdeposit": return createTicket(account, in);
            case "gettiketdeposit": return tickets(account, in);
            case "getdeposit": return ok("deposit", inRange("mutations", account, in));
            case "historytransaksi": return history(account, in);
            case "cetakulang": return reprint(account, in);
            case "inquiry": return inquiry(account, in);
            case "payment": return payment(account, in);
            default: return refuse(FAILED, "Pesan tidak dikenal: " + type);
        }
    }

    private Reply register(JsonObject in) throws Exception {
        String email = str(in, "email");
        if (email.isEmpty() || find("accounts", "username", email) != null) {
            return refuse(FAILED, "Email sudah terdaftar");
        }
        JsonObject account = new JsonObject();
        account.addProperty("username", email);
        account.addProperty("password", md5(str(in, "password")));
        account.addProperty("kode_loket", String.format("LK%04d", db.getAsJsonArray("accounts").size() + 1));
        account.addProperty("nama_loket", str(in, "nama_loket"));
        for (String field : new String[]{"nama_user", "telp", "alamat", "kode_referral"}) {
            account.addProperty(field, str(in, field));
        }
        account.addProperty("kode_korwil", "KW01");
        account.addProperty("kode_ca", "CA01");
        account.addProperty("deposit", 0);
        account.addProperty("bailout", 0);
        account.addProperty("verified", false);
        account.add("devices", new JsonArray());
        account.addProperty("force_ubah_pass", "0");
        account.addProperty("is_blocked", "0");
        account.addProperty("keterangan_helpdesk", "");
        db.getAsJsonArray("accounts").add(account);
        sendOtp(email);
        return ok("email", email).with("rc_msg", "Pendaftaran berhasil, kode OTP telah dikirim ke email anda");
    }

    private Reply validateOtp(JsonObject in) {
        String key = str(in, "key");
        JsonObject account = find("accounts", "username", key);
        JsonElement otp = db.getAsJsonObject("otps").get(key);
        if (account == null || otp == null || !otp.getAsString().equals(str(in, "otp"))) {
            return refuse(FAILED, "Kode OTP salah");
        }
        db.getAsJsonObject("otps").remove(key);
        account.addProperty("verified", true);
        trust(account, str(in, "id_app"));
        if (!"1".equals(str(in, "verified_type"))) return ok("rc_msg", "Verifikasi berhasil");
        account.addProperty("token", newToken());
        return session(account).with("key", key);
    }

    private Reply resendOtp(JsonObject in) {
        if (find("accounts", "username", str(in, "key")) == null) return refuse(FAILED, "Akun tidak ditemukan");
        sendOtp(str(in, "key"));
        return ok("rc_msg", "Kode OTP baru telah dikirim ke email anda");
    }

    private Reply login(JsonObject in) throws Exception {
        JsonObject account = find("accounts", "username", str(in, "username"));
        String idApp = str(in, "id_app");
        if (account == null || !md5(str(account, "password") + idApp).equals(str(in, "password"))) {
            return refuse(FAILED, "Username atau password salah").with("need_otp", "0");
        }
        if (!account.get("verified").getAsBoolean() || !account.getAsJsonArray("devices").contains(GSON.toJsonTree(idApp))) {
            sendOtp(str(account, "username"));
            return refuse(FAILED, "Perangkat belum terverifikasi, masukkan kode OTP")
                    .with("need_otp", "1").with("username", str(account, "username"));
        }
        account.addProperty("token", newToken());
        return session(account).with("username", str(account, "username"))
                .with("force_ubah_pass", str(account, "force_ubah_pass")).with("need_otp", "0");
    }

    private Reply session(JsonObject account) {
        Reply reply = ok("url_trx", baseUrl);
        for (String field : new String[]{"kode_loket", "nama_loket", "kode_korwil", "kode_ca", "deposit",
                "bailout", "token", "is_blocked", "keterangan_helpdesk"}) {
            reply.with(field, str(account, field));
        }
        return reply;
    }

    private Reply changePassword(JsonObject account, JsonObject in) throws Exception {
        if (!md5(str(account, "password") + str(in, "id_app")).equals(str(in, "password_lama"))) {
            return refuse(FAILED, "Password lama salah");
        }
        account.addProperty("password", str(in, "password_baru"));
        account.addProperty("force_ubah_pass", "0");
        return ok("rc_msg", "Password berhasil diubah");
    }

    private Reply createTicket(JsonObject account, JsonObject in) {
        long nominal;
        try {
            nominal = Long.parseLong(str(in, "nominal"));
        } catch (NumberFormatException e) {
            nominal = 0;
        }
        if (nominal <= 0) return refuse(FAILED, "Nominal tidak valid");
        JsonArray tickets = db.getAsJsonArray("tickets");
        JsonObject ticket = record(account);
        ticket.addProperty("expired", time(System.currentTimeMillis() + 24 * 60 * 60 * 1000L));
        ticket.addProperty("nominal_asli", nominal);
        ticket.addProperty("nominal_unik", nominal + 101 + tickets.size() % 899);
        ticket.addProperty("status", "0");
        tickets.add(ticket);
        return ok("nominal_unik", str(ticket, "nominal_unik")).with("expired", str(ticket, "expired"));
    }

    private Reply tickets(JsonObject account, JsonObject in) {
        String now = time(System.currentTimeMillis());
        for (JsonElement t : db.getAsJsonArray("tickets")) {
            JsonObject ticket = t.getAsJsonObject();
            if ("0".equals(str(ticket, "status")) && str(ticket, "expired").compareTo(now) < 0) {
                ticket.addProperty("status", "2");
            }
        }
        return ok("tiketdeposit", inRange("tickets", account, in)).with("keterangan", str(db, "keterangan_transfer"));
    }

    private Reply history(JsonObject account, JsonObject in) {
        String[] statuses = {"", "LUNAS", "MENUNGGU", "GAGAL"};
        String status = statuses[Integer.parseInt(str(in, "filter"))];
        String idpels = str(in, "idpels").trim();
        JsonArray list = new JsonArray();
        for (JsonElement t : inRange("transactions", account, in)) {
            JsonObject trx = t.getAsJsonObject().deepCopy();
            boolean idpelMatches = idpels.isEmpty()
                    || java.util.Arrays.asList(idpels.split("\\s*,\\s*")).contains(str(trx, "identifier1"));
            if ((status.isEmpty() || status.equals(str(trx, "status"))) && idpelMatches) {
                trx.remove("data");
                list.add(trx);
            }
        }
        return ok("transaksi", list);
    }

    private Reply reprint(JsonObject account, JsonObject in) {
        for (JsonElement t : db.getAsJsonArray("transactions")) {
            JsonObject trx = t.getAsJsonObject();
            if (str(trx, "kode_loket").equals(str(account, "kode_loket")) && str(trx, "refnum").equals(str(in, "refnum"))
                    && str(trx, "identifier1").equals(str(in, "input1")) && str(trx, "waktu").startsWith(str(in, "tgl"))) {
                JsonObject data = new JsonObject();
                data.addProperty("payload_lunasin_1", trx.get("data").toString());
                return ok("data", data);
            }
        }
        return refuse(FAILED, "Transaksi tidak ditemukan");
    }

    private Reply inquiry(JsonObject account, JsonObject in) {
        String kodeProduk = str(in, "kode_produk"), idpel = str(in, "input1");
        JsonObject product = find("products", "kode_produk", kodeProduk);
        if (product == null) return refuse(FAILED, "Produk tidak tersedia");
        JsonObject customer = null;
        for (JsonElement c : db.getAsJsonArray("customers")) {
            JsonObject candidate = c.getAsJsonObject();
            if (kodeProduk.startsWith(str(candidate, "produk")) && idpel.equals(str(candidate, "idpel"))) customer = candidate;
        }
        if (customer == null && !product.has("harga")) return refuse(FAILED, "ID pelanggan tidak ditemukan");

        JsonObject data = customer != null && customer.has("info") ? customer.getAsJsonObject("info").deepCopy() : new JsonObject();
        long amount;
        int sheets = 1;
        JsonArray detail = new JsonArray();
        if (product.has("harga")) {
            amount = product.get("harga").getAsLong();
        } else if (customer.has("iuran")) {
            sheets = Integer.parseInt(str(in, "input2"));
            amount = customer.get("iuran").getAsLong() * Long.parseLong(str(data, "jum_peserta")) * sheets;
        } else if (customer.has("harga_kwh")) {
            amount = Long.parseLong(str(in, "input2"));
        } else {
            amount = 0;
            StringBuilder periods = new StringBuilder();
            for (JsonElement b : customer.getAsJsonArray("bills")) {
                JsonObject bill = b.getAsJsonObject();
                if (bill.has("paid")) continue;
                JsonObject line = bill.deepCopy();
                line.addProperty("rp_amount", str(bill, "amount"));
                line.addProperty("rp_total", str(bill, "amount"));
                line.remove("amount");
                detail.add(line);
                for (String key : line.keySet()) data.addProperty(key, str(line, key));
                periods.append(periods.length() > 0 ? "," : "").append(str(bill, "periode"));
                amount += bill.get("amount").getAsLong();
            }
            if (detail.size() == 0) return refuse(FAILED, "Tagihan sudah lunas");
            sheets = detail.size();
            data.addProperty("periode", periods.toString());
            data.add("detail", detail);
        }
        long admin = product.get("admin").getAsLong();
        data.addProperty("nama", customer != null ? str(customer, "nama") : str(product, "nama_produk"));
        data.addProperty("nama_produk", str(product, "nama_produk"));
        for (String key : new String[]{"idpel", "nomor", "nova", "noreg"}) data.addProperty(key, idpel);
        data.addProperty("jum_bill", sheets);
        data.addProperty("rp_amount", String.valueOf(amount));
        data.addProperty("rp_admin", String.valueOf(admin));
        data.addProperty("rp_total", String.valueOf(amount + admin));

        JsonObject inquiry = new JsonObject();
        inquiry.addProperty("kode_loket", str(account, "kode_loket"));
        inquiry.add("request", in);
        inquiry.add("data", data);
        db.getAsJsonObject("inquiries").add(str(in, "id_trx"), inquiry);
        Reply reply = ok("data", data);
        for (String key : new String[]{"kode_produk", "id_trx", "input1", "input2", "input3"}) reply.with(key, str(in, key));
        return reply;
    }

    private Reply payment(JsonObject account, JsonObject in) {
        JsonObject inquiry = db.getAsJsonObject("inquiries").getAsJsonObject(str(in, "id_trx"));
        if (inquiry == null || !str(inquiry, "kode_loket").equals(str(account, "kode_loket"))
                || !str(inquiry.getAsJsonObject("request"), "kode_produk").equals(str(in, "kode_produk"))
                || !str(inquiry.getAsJsonObject("request"), "input1").equals(str(in, "input1"))) {
            return refuse(FAILED, "Lakukan cek tagihan terlebih dahulu");
        }
        JsonObject data = inquiry.getAsJsonObject("data");
        long amount = Long.parseLong(str(data, "rp_amount")), admin = Long.parseLong(str(data, "rp_admin"));
        long deposit = account.get("deposit").getAsLong();
        if (deposit < amount + admin) return refuse(FAILED, "Saldo deposit tidak mencukupi");
        db.getAsJsonObject("inquiries").remove(str(in, "id_trx"));
        account.addProperty("deposit", deposit - amount - admin);

        String refnum = String.format("%016d", Math.floorMod(RANDOM.nextLong(), 10000000000000000L));
        data.addProperty("refnum", refnum);
        data.addProperty("refnum_lunasin", refnum);
        data.addProperty("tgl_lunas", new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date()));
        data.addProperty("serial_number", digits(12));
        data.addProperty("pin", digits(8));
        String kodeProduk = str(in, "kode_produk"), idpel = str(in, "input1");
        for (JsonElement c : db.getAsJsonArray("customers")) {
            JsonObject customer = c.getAsJsonObject();
            if (!kodeProduk.startsWith(str(customer, "produk")) || !idpel.equals(str(customer, "idpel"))) continue;
            if (customer.has("bills")) {
                for (JsonElement bill : customer.getAsJsonArray("bills")) bill.getAsJsonObject().addProperty("paid", true);
            }
            if (customer.has("harga_kwh")) prepaidToken(data, amount, customer.get("harga_kwh").getAsLong());
        }
        if (data.has("jum_peserta")) data.addProperty("sisa", "0");

        JsonObject trx = record(account);
        trx.addProperty("kode_produk", kodeProduk);
        trx.addProperty("identifier1", idpel);
        trx.addProperty("amount", amount);
        trx.addProperty("admin", admin);
        trx.addProperty("amount_total", amount + admin);
        trx.addProperty("id_trx", str(in, "id_trx"));
        trx.addProperty("nama", str(data, "nama"));
        trx.addProperty("jum_bill", data.get("jum_bill").getAsInt());
        trx.addProperty("refnum", refnum);
        trx.addProperty("status", "LUNAS");
        trx.add("data", data);
        db.getAsJsonArray("transactions").add(trx);

        JsonObject mutation = record(account);
        mutation.addProperty("catatan", "Pembayaran " + kodeProduk + " " + idpel);
        mutation.addProperty("nominal", -(amount + admin));
        db.getAsJsonArray("mutations").add(mutation);

        return ok("data", data).with("kode_produk", kodeProduk).with("input1", idpel);
    }

    /** A prepaid electricity sale: 3% street-lighting tax, the rest buys kWh at the customer's rate. */
    private static void prepaidToken(JsonObject data, long amount, long rate) {
        long pju = amount * 3 / 100;
        long token = amount - pju;
        data.addProperty("rp_pju", pju + ".0");
        data.addProperty("rp_ppn", "0.0");
        data.addProperty("rp_materai", "0.0");
        data.addProperty("rp_angsuran", "0.0");
        data.addProperty("rp_token", token + ".0");
        data.addProperty("kwh", String.format(java.util.Locale.US, "%.2f", (double) token / rate));
        data.addProperty("token", digits(20).replaceAll("(\\d{4})(?!$)", "$1-"));
    }

    private JsonArray inRange(String list, JsonObject account, JsonObject in) {
        JsonArray result = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            String day = str(item, "waktu").substring(0, 10);
            if (str(item, "kode_loket").equals(str(account, "kode_loket"))
                    && day.compareTo(str(in, "tgl_awal")) >= 0 && day.compareTo(str(in, "tgl_akhir")) <= 0) {
                result.add(item);
            }
        }
        return result;
    }

    private JsonObject record(JsonObject account) {
        JsonObject item = new JsonObject();
        item.addProperty("kode_loket", str(account, "kode_loket"));
        item.addProperty("waktu", time(System.currentTimeMillis()));
        return item;
    }

    private void trust(JsonObject account, String idApp) {
        JsonArray devices = account.getAsJsonArray("devices");
        if (!idApp.isEmpty() && !devices.contains(GSON.toJsonTree(idApp))) devices.add(idApp);
    }

    private void sendOtp(String username) {
        String otp = digits(6);
        db.getAsJsonObject("otps").addProperty(username, otp);
        System.out.println("[backend] OTP for " + username + ": " + otp);
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement e : db.getAsJsonArray(list)) {
            if (value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    private static String newToken() {
        return digits(32);
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Reply ok(String field, Object value) {
        return new Reply(OK, "Sukses").with(field, value);
    }

    private static Reply refuse(String rc, String message) {
        return new Reply(rc, message);
    }

    /** A reply: rc and rc_msg first, then the fields added. */
    static class Reply {
        final JsonObject json = new JsonObject();

        Reply(String rc, String message) {
            json.addProperty("rc", rc);
            json.addProperty("rc_msg", message);
        }

        Reply with(String field, Object value) {
            if (value instanceof JsonElement) json.add(field, (JsonElement) value);
            else json.addProperty(field, String.valueOf(value));
            return this;
        }
    }
}
