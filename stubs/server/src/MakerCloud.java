/*
 * Stand-in for the ECG device maker's cloud (not part of the app, and not a rebuild of it: its ECG analysis is not
 * reproduced). Plain HTTP on the port the code names. Answers the calls the app makes through TorvovikHttpUtil and
 * com.torvovik.network.TorvovikHttp: config (the endpoint URLs), patient register/login, profile change, organisation
 * binding, raw file upload (kept), records added and listed per patient, wallet, service packages and
 * consultations. Of an uploaded record only the average heart rate is computed (R peaks of the samples); QTc, QRS
 * and SDNN are returned as 0 and the findings say they were not analysed. Billing answers unpaid: the wallet holds
 * no money, so a package can't be bought and a consultation can't be applied for.
 *
 * Sign-in is a plain stand-in: patient login lets in any registered phone, whatever the password (the real sign-in
 * can't be had here, and CycReport logs in with the placeholder password its code holds).
 *
 * Signed requests are checked as TorvovikHttp signs them: query parameters app_id, uid, timestamp and sign, where
 * sign = lower-case hex MD5 of all parameters but sign (query and form), sorted by name, joined as name=value with
 * '&', followed by the token the patient got at login and the app key (the app inits with an empty key).
 *
 * Usage: java MakerCloud <port> <file dir>
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class MakerCloud {
    static final int SAMPLE_RATE = 200; // samples per second of the recorder (20 packets x 10 samples)
    static final String APP_KEY = "";   // the key the app passes to TorvovikHttp.init

    static class Patient {
        long id;
        String phone, pwdMd5, firstName = "", secondName = "", sex = "", orgCode = "", oid = "";
        String walletPwdMd5, walletToken;
        List<String> tokens = new ArrayList<>();
    }

    static class Record {
        long id, patientId, created;
        int type, hr, stopLight;
        String fileNo, condition, testTime, ext;
    }

    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<Long, Patient> patients = new LinkedHashMap<>();
    static final Map<String, Long> fileOwner = new HashMap<>();
    static final List<Record> records = new ArrayList<>();
    static final Map<String, String> orgs = new LinkedHashMap<>(); // binding code -> organisation id
    static long nextId = 10001;
    static File fileDir;

    static final String[][] ENDPOINTS = {
            {"patient_register", "patient/register"}, {"patient_login", "patient/login"},
            {"patient_face", "patient/face"}, {"patient_modify", "patient/modify"},
            {"file_upload", "file/upload"}, {"record_add", "record/add"}, {"record_get", "record/get"},
            {"patient_wallet", "patient/wallet"}, {"patient_wallet_history", "patient/wallet/history"},
            {"patient_wallet_active", "patient/wallet/active"}, {"patient_wallet_verify", "patient/wallet/verify"},
            {"organization_type", "organization/type"}, {"patient_pay_order", "patient/pay_order"},
            {"consultation_apply", "consultation/apply"}, {"patient_consultation", "patient/consultation"},
            {"service_package", "service/package"}, {"service_package_buy", "service/package/buy"},
            {"patient_bindorg", "patient/bindorg"}};

    /** Service packages on sale (price in yuan). */
    static final Object[][] PACKAGES = {{10069L, "远程心电判读（单次）", 30}};

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        fileDir = new File(args[1]);
        fileDir.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MakerCloud::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("maker cloud stand-in: http on " + port);
    }

    static void handle(HttpExchange ex) {
        try {
            Http.Req r = Http.parse(ex);
            String p = r.path.replaceAll("^/+", "");
            if (p.startsWith("files/")) {
                Http.sendFile(ex, new File(fileDir, new File(p.substring(6)).getName()),
                        p.endsWith(".pdf") ? "application/pdf" : "application/octet-stream");
                return;
            }
            JsonObject out;
            synchronized (LOCK) {
                out = route(p, r);
            }
            System.out.println(r.method + " " + ex.getRequestURI() + " " + r.form + " -> "
                    + (out == null ? "404" : Http.GSON.toJson(out)));
            Http.sendResult(ex, out);
        } catch (Exception e) {
            Http.sendError(ex, e);
        }
    }

    static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return result(0, "success", data);
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String randomHex(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String base(Http.Req r) {
        String host = r.header("Host");
        return "http://" + (host != null ? host : "cnapp.wecardio.com:808") + "/";
    }

    static Patient byPhone(String phone) {
        for (Patient p : patients.values()) if (p.phone.equals(phone)) return p;
        return null;
    }

    /** The patient a signed request speaks for, or null when its signature does not check out. */
    static Patient signed(Http.Req r) {
        if (r.q("app_id").isEmpty() || r.q("sign").isEmpty()) return null;
        Patient p;
        try {
            p = patients.get(Long.parseLong(r.q("uid")));
            long ts = Long.parseLong(r.q("timestamp"));
            if (Math.abs(System.currentTimeMillis() / 1000 - ts) > 600) return null;
        } catch (NumberFormatException e) {
            return null;
        }
        if (p == null) return null;
        TreeMap<String, String> all = new TreeMap<>(r.query);
        all.putAll(r.form);
        all.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        for (String token : p.tokens) {
            if (md5(text + token + APP_KEY).equals(r.q("sign"))) return p;
        }
        return null;
    }

    static JsonObject route(String p, Http.Req r) throws IOException {
        switch (p) {
            case "config": {
                if (r.q("app_id").isEmpty()) return result(100002, "app_id不能为空", null);
                JsonObject data = new JsonObject();
                for (String[] e : ENDPOINTS) data.addProperty(e[0], base(r) + e[1]);
                return ok(data);
            }
            case "patient/register":
                return register(r);
            case "patient/login":
                return login(r);
            default:
                break;
        }
        boolean known = false;
        for (String[] e : ENDPOINTS) known |= e[1].equals(p);
        if (!known) return null;
        Patient pt = signed(r);
        if (pt == null) return result(100001, "签名错误或登录已失效", null);
        switch (p) {
            case "patient/modify":
                return modify(r, pt);
            case "patient/bindorg":
                return bindOrg(r, pt);
            case "patient/face":
                if (r.body.length == 0) return result(100003, "文件为空", null);
                Files.write(new File(fileDir, "face_" + pt.id + ".jpg").toPath(), r.body);
                return ok(null);
            case "file/upload":
                return upload(r, pt);
            case "record/add":
                return addRecord(r, pt);
            case "record/get":
                return getRecords(r, pt);
            case "patient/wallet": {
                JsonObject data = new JsonObject();
                data.addProperty("active", pt.walletPwdMd5 != null ? 1 : 0);
                data.addProperty("balance", "0.00");
                return ok(data);
            }
            case "patient/wallet/history": {
                JsonObject data = new JsonObject();
                data.add("records", new JsonArray()); // no payment ever went through
                return ok(data);
            }
            case "patient/wallet/active":
                return walletActive(r, pt);
            case "patient/wallet/verify": {
                if (pt.walletPwdMd5 == null) return result(300002, "钱包未激活", null);
                pt.walletToken = randomHex(16);
                JsonObject data = new JsonObject();
                data.addProperty("token", pt.walletToken);
                return ok(data);
            }
            case "service/package":
                return servicePackages(r);
            case "service/package/buy":
                return buyPackage(r, pt);
            case "patient/pay_order":
                return result(300004, "在线支付未开通", null);
            case "organization/type": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> e : orgs.entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", e.getValue());
                    o.addProperty("cstr", e.getKey());
                    o.addProperty("type", 1);
                    list.add(o);
                }
                JsonObject data = new JsonObject();
                data.add("organizations", list);
                return ok(data);
            }
            case "consultation/apply":
                return applyConsultation(r, pt);
            case "patient/consultation": {
                JsonObject data = new JsonObject();
                data.add("consultations", new JsonArray()); // none can be applied for without a paid package
                return ok(data);
            }
            default:
                return null;
        }
    }

    static JsonObject register(Http.Req r) {
        String phone = r.f("account_key"), pwd = r.f("password");
        if (r.f("app_id").isEmpty()) return result(100002, "app_id不能为空", null);
        if (phone.isEmpty() || pwd.isEmpty()) return result(200001, "账号或密码为空", null);
        if (byPhone(phone) != null) return result(200003, "账号已注册", null);
        Patient p = new Patient();
        p.id = nextId++;
        p.phone = phone;
        p.pwdMd5 = md5(pwd);
        patients.put(p.id, p);
        JsonObject data = new JsonObject();
        data.addProperty("id", p.id);
        return ok(data);
    }

    static JsonObject login(Http.Req r) {
        if (r.f("app_id").isEmpty()) return result(100002, "app_id不能为空", null);
        Patient p = byPhone(r.f("login_key"));
        if (p == null) return result(200004, "账号不存在", null);
        String token = randomHex(16);
        p.tokens.add(token);
        JsonObject user = new JsonObject();
        user.addProperty("id", p.id);
        user.addProperty("oid", p.oid);
        user.addProperty("first_name", p.firstName);
        user.addProperty("second_name", p.secondName);
        user.addProperty("sex", p.sex);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user", user);
        return ok(data);
    }

    static JsonObject modify(Http.Req r, Patient p) {
        if (!r.f("sex").isEmpty() && !r.f("sex").equals("1") && !r.f("sex").equals("2")) {
            return result(200005, "性别错误", null);
        }
        if (r.form.containsKey("first_name")) p.firstName = r.f("first_name");
        if (r.form.containsKey("second_name")) p.secondName = r.f("second_name");
        if (!r.f("sex").isEmpty()) p.sex = r.f("sex");
        JsonObject data = new JsonObject();
        data.addProperty("first_name", p.firstName);
        data.addProperty("second_name", p.secondName);
        data.addProperty("sex", p.sex);
        return ok(data);
    }

    static JsonObject bindOrg(Http.Req r, Patient p) {
        String cstr = r.p("cstr");
        if (cstr.isEmpty()) return result(400001, "机构绑定码为空", null);
        p.orgCode = cstr;
        p.oid = orgs.computeIfAbsent(cstr, k -> String.valueOf(orgs.size() + 1));
        JsonObject data = new JsonObject();
        data.addProperty("oid", p.oid);
        return ok(data);
    }

    static JsonObject upload(Http.Req r, Patient p) throws IOException {
        if (r.body.length == 0) return result(100003, "文件为空", null);
        String fileNo = randomHex(12);
        Files.write(new File(fileDir, fileNo).toPath(), r.body);
        fileOwner.put(fileNo, p.id);
        JsonObject data = new JsonObject();
        data.addProperty("file_no", fileNo);
        return ok(data);
    }

    /** Unsigned 16-bit little-endian samples of the record (channel 1). */
    static int[] samples(byte[] b) {
        int[] s = new int[b.length / 2];
        for (int i = 0; i < s.length; i++) s[i] = (b[2 * i] & 0xFF) | (b[2 * i + 1] & 0xFF) << 8;
        return s;
    }

    /**
     * Average heart rate from R peaks: squared slope, smoothed over 40 ms, peaks above 30 % of its 99th
     * percentile with a 250 ms refractory time; 60 / mean RR (RR between 0.27 s and 2 s). 0 when no rhythm.
     */
    static int averageHeartRate(int[] x) {
        int n = x.length;
        if (n < SAMPLE_RATE * 2) return 0;
        double[] e = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double d = x[i + 1] - x[i - 1];
            e[i] = d * d;
        }
        int w = SAMPLE_RATE * 40 / 1000;
        double[] s = new double[n];
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += e[i];
            if (i >= w) sum -= e[i - w];
            s[i] = sum;
        }
        double[] sorted = s.clone();
        Arrays.sort(sorted);
        double high = sorted[(int) (n * 0.99)];
        if (high <= 1e-9) return 0;
        double threshold = 0.3 * high;
        int refractory = SAMPLE_RATE / 4;
        List<Integer> peaks = new ArrayList<>();
        for (int i = 1; i < n - 1; i++) {
            if (s[i] < threshold || s[i] < s[i - 1] || s[i] < s[i + 1]) continue;
            int last = peaks.isEmpty() ? -refractory : peaks.get(peaks.size() - 1);
            if (i - last >= refractory) {
                peaks.add(i);
            } else if (s[i] > s[last]) {
                peaks.set(peaks.size() - 1, i);
            }
        }
        double rrSum = 0;
        int rrCount = 0;
        for (int i = 1; i < peaks.size(); i++) {
            double rr = (peaks.get(i) - peaks.get(i - 1)) / (double) SAMPLE_RATE;
            if (rr >= 0.27 && rr <= 2.0) {
                rrSum += rr;
                rrCount++;
            }
        }
        return rrCount == 0 ? 0 : (int) Math.round(60.0 / (rrSum / rrCount));
    }

    static JsonObject addRecord(Http.Req r, Patient p) throws IOException {
        String fileNo = r.f("file_no");
        if (!Long.valueOf(p.id).equals(fileOwner.get(fileNo))) return result(500001, "文件不存在", null);
        int type;
        try {
            type = Integer.parseInt(r.f("type"));
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (type != 1 && type != 3 && type != 5) return result(500002, "检测类型错误", null);
        Record rec = new Record();
        rec.id = nextId++;
        rec.patientId = p.id;
        rec.type = type;
        rec.fileNo = fileNo;
        rec.condition = r.f("condition");
        rec.testTime = r.f("test_time");
        rec.created = System.currentTimeMillis() / 1000;
        rec.hr = averageHeartRate(samples(Files.readAllBytes(new File(fileDir, fileNo).toPath())));
        rec.stopLight = rec.hr == 0 ? 2 : (rec.hr < 40 || rec.hr > 150) ? 1 : (rec.hr < 60 || rec.hr > 100) ? 2 : 0;
        String findings = rec.hr == 0 ? "未检测到有效心搏，请重新检测" : "平均心率" + rec.hr + "次/分";
        findings += "；本服务只计算平均心率，QTc、QRS、SDNN未分析";
        if (type == 5) {
            rec.ext = "{\"stop_light\": " + rec.stopLight + ", \"hr\": " + rec.hr + ", \"hrv\": {\"sdnn\": 0}, "
                    + "\"findings\": " + Http.GSON.toJson(findings) + "}";
        } else {
            rec.ext = "{\"avgbeats\": [{\"HR\": " + rec.hr + ", \"QTC\": 0, \"QRS\": 0}], \"findings\": "
                    + Http.GSON.toJson(findings) + ", \"stop_light\": " + rec.stopLight + "}";
        }
        records.add(rec);
        Files.write(new File(fileDir, "report_" + rec.id + ".pdf").toPath(), reportPdf(rec, p));
        return ok(recordJson(r, rec));
    }

    static JsonObject recordJson(Http.Req r, Record rec) {
        JsonObject o = new JsonObject();
        o.addProperty("id", rec.id);
        o.addProperty("type", rec.type);
        o.addProperty("file_url", base(r) + "files/" + rec.fileNo);
        o.addProperty("file_report", base(r) + "files/report_" + rec.id + ".pdf");
        o.addProperty("condition", rec.condition);
        o.addProperty("test_time", rec.testTime);
        o.addProperty("created", rec.created);
        o.addProperty("HR", rec.hr);
        o.addProperty("ext", rec.ext);
        return o;
    }

    static JsonObject getRecords(Http.Req r, Patient p) {
        int size;
        try {
            size = Integer.parseInt(r.p("size"));
        } catch (NumberFormatException e) {
            size = 20;
        }
        JsonArray list = new JsonArray();
        for (int i = records.size() - 1; i >= 0 && list.size() < size; i--) {
            Record rec = records.get(i);
            if (rec.patientId == p.id) list.add(recordJson(r, rec));
        }
        JsonObject data = new JsonObject();
        data.add("records", list);
        return ok(data);
    }

    static JsonObject walletActive(Http.Req r, Patient p) {
        String pwd = r.f("password");
        if (pwd.isEmpty()) return result(300001, "支付密码为空", null);
        if (p.walletPwdMd5 != null && !p.walletPwdMd5.equals(md5(pwd))) return result(300003, "钱包已激活", null);
        p.walletPwdMd5 = md5(pwd);
        return ok(null);
    }

    static JsonObject servicePackages(Http.Req r) {
        int size;
        try {
            size = Integer.parseInt(r.p("size"));
        } catch (NumberFormatException e) {
            size = 10;
        }
        JsonArray list = new JsonArray();
        for (Object[] pk : PACKAGES) {
            if (list.size() >= size) break;
            JsonObject o = new JsonObject();
            o.addProperty("id", (Long) pk[0]);
            o.addProperty("name", (String) pk[1]);
            o.addProperty("price", (Integer) pk[2]);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("packages", list);
        return ok(data);
    }

    /** The payment check of wallet purchases: MD5(MD5(wallet password) + wallet token). */
    static boolean massOk(Http.Req r, Patient p) {
        return p.walletPwdMd5 != null && p.walletToken != null
                && md5(p.walletPwdMd5 + p.walletToken).equals(r.f("mass"));
    }

    static JsonObject buyPackage(Http.Req r, Patient p) {
        Object[] pkg = null;
        for (Object[] pk : PACKAGES) if (String.valueOf(pk[0]).equals(r.f("package_id"))) pkg = pk;
        if (pkg == null) return result(300005, "服务包不存在", null);
        if (!massOk(r, p)) return result(300006, "支付密码错误", null);
        return result(300007, "钱包余额不足，请先充值", null); // the wallet holds no money: unpaid
    }

    static JsonObject applyConsultation(Http.Req r, Patient p) {
        Record rec = null;
        for (Record x : records) if (String.valueOf(x.id).equals(r.f("rid")) && x.patientId == p.id) rec = x;
        if (rec == null) return result(500001, "记录不存在", null);
        if (p.oid.isEmpty() || !p.oid.equals(r.f("oid"))) return result(400002, "未绑定该机构", null);
        if (!massOk(r, p)) return result(300006, "支付密码错误", null);
        return result(300008, "没有可用的服务包，请先购买", null); // no package was ever paid for
    }

    /** A one-page PDF (Helvetica, ASCII) stating what the record holds and what was analysed. */
    static byte[] reportPdf(Record rec, Patient p) {
        String[] lines = {
                "ECG record " + rec.id + "  (type " + rec.type + ")",
                "Patient " + p.id + ", test time " + rec.testTime,
                "Average heart rate: " + (rec.hr == 0 ? "no beats found" : rec.hr + " bpm"),
                "QTc, QRS and SDNN: not analysed by this service.",
                "Not a diagnosis."};
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 60 780 Td 20 TL\n");
        for (String l : lines) content.append("(").append(l.replace("(", "[").replace(")", "]")).append(") '\n");
        content.append("ET\n");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> "
                        + "/Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "endstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        byte[] b = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
        return out.toByteArray();
    }
}
