/*
 * Stand-in for the app's own backend (not part of the app). A small working replacement that answers every
 * endpoint the app calls (Api.java, the hand-built OkHttp calls, web/url pages), with and without the /v1/ prefix,
 * over HTTPS on one port for all the hosts the code names, plus the push WebSocket (PushSocket) on its own port.
 * Data lives in memory; what only an administrator creates (help items, packages, hospitals, doctors, medicines,
 * tips, version, pages) is read from one seed file. "SMS" codes are written to this process's console.
 *
 * Usage: java AppServer <seed.json> <keystore.p12> <keystore password> <https port> <websocket port> <upload dir>
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
    static class User {
        String id, mobile, salt, pwdHash, name = "", sex = "", birthday = "", headImg = "", drugs = "";
        String infoComplete = "0", doctorId = "";
        String lat = "0", lng = "0", locTime = "";
        boolean alarming;
    }

    static class Token {
        String userId;
        boolean revoked;
    }

    static class SmsCode {
        String code, type;
        long issued;
        boolean used;
    }

    static class Contact {
        String id, ownerId, mobile, remark, relation;
        int status;
    }

    static class Message {
        String id, userId, title, content, time;
        String isRead = "0";
        boolean deleted;
    }

    static class Feedback {
        String id, userId, content, time;
        List<String> images = new ArrayList<>();
        String isReply = "0", replyContent = "", replyTime = "";
        boolean deleted;
    }

    static class Segment {
        String userId, start, end, heart;
        int rate;
    }

    static class Event {
        String tagId, start, end;
    }

    static class AiReport {
        String id, patientId, applicantId, day, drugs, title, createTime, time;
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<Event> events = new ArrayList<>();
        Diagnose diagnose;
    }

    static class Diagnose {
        String status = "0", title, applyTime, reportUrl = "";
    }

    static class HeartUpload {
        String id, userId, start, end, heart, flag, date, report = "";
    }

    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, Token> tokens = new HashMap<>();
    static final Map<String, SmsCode> smsCodes = new HashMap<>(); // key: mobile + "/" + type
    static final List<Contact> contacts = new ArrayList<>();
    static final List<Message> messages = new ArrayList<>();
    static final List<Feedback> feedbacks = new ArrayList<>();
    static final List<Segment> segments = new ArrayList<>();
    static final List<AiReport> reports = new ArrayList<>();
    static final List<HeartUpload> heartUploads = new ArrayList<>();
    static int nextId = 1;

    static JsonObject seed;
    static File uploadDir;
    static PushSocket push;

    public static void main(String[] args) throws Exception {
        seed = Http.GSON.fromJson(new String(Files.readAllBytes(new File(args[0]).toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        SSLContext ssl = Http.sslContext(args[1], args[2]);
        int httpsPort = Integer.parseInt(args[3]);
        int wsPort = Integer.parseInt(args[4]);
        uploadDir = new File(args[5]);
        uploadDir.mkdirs();

        push = new PushSocket(wsPort, ssl);
        push.start();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", AppServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("app backend stand-in: https on " + httpsPort + ", push websocket on " + wsPort);
    }

    static String newId() {
        return String.valueOf(nextId++);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void handle(HttpExchange ex) {
        try {
            Http.Req r = Http.parse(ex);
            String p = r.path.replaceAll("^/+", "");
            if (p.startsWith("v1/")) p = p.substring(3);
            if (p.startsWith("pages/")) {
                servePage(r, p.substring(6));
                return;
            }
            if (p.startsWith("uploads/")) {
                File f = new File(uploadDir, new File(p.substring(8)).getName());
                Http.sendFile(ex, f, f.getName().endsWith(".pdf") ? "application/pdf" : "image/jpeg");
                return;
            }
            JsonElement out;
            synchronized (LOCK) {
                out = route(p, r);
            }
            System.out.println(r.method + " " + r.path + " -> " + (out == null ? "404" : Http.GSON.toJson(out)));
            Http.sendResult(ex, out);
        } catch (Exception e) {
            Http.sendError(ex, e);
        }
    }

    // ---------------------------------------------------------------- envelope

    static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject ok(String msg, JsonElement data) {
        return result(1, msg, data != null ? data : new JsonObject());
    }

    static JsonObject fail(String msg) {
        return result(0, msg, null);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
        }
        return o;
    }

    /** The caller's host, so returned URLs point back at whichever host the app used. */
    static String base(Http.Req r) {
        String host = r.header("Host");
        return "https://" + (host != null ? host : "app.service.example");
    }

    static String abs(Http.Req r, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
        return base(r) + path;
    }

    /** One page of a list: the items and page_total, as the app's paged lists read them. */
    static <T> List<T> page(List<T> all, String pageText, JsonObject data) {
        int size = 10;
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageText));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int total = Math.max(1, (all.size() + size - 1) / size);
        data.addProperty("page_total", String.valueOf(total));
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ---------------------------------------------------------------- accounts

    static User auth(Http.Req r) {
        String t = r.header("token");
        if (t == null) return null;
        Token tk = tokens.get(t);
        return tk == null || tk.revoked ? null : users.get(tk.userId);
    }

    static JsonObject needLogin(Http.Req r) {
        String t = r.header("token");
        Token tk = t == null ? null : tokens.get(t);
        if (tk != null && tk.revoked) return result(102, "登录已失效，请重新登录", null);
        return result(101, "请重新登录", null);
    }

    static User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    static String hash(String salt, String pwd) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + pwd).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static void setPassword(User u, String pwd) {
        u.salt = randomHex(8);
        u.pwdHash = hash(u.salt, pwd);
    }

    static boolean validMobile(String m) {
        return m != null && m.matches("1\\d{10}");
    }

    static JsonObject smsSend(Http.Req r) {
        String mobile = r.f("mobile"), type = r.f("type");
        if (!validMobile(mobile)) return fail("请输入正确的手机号");
        if (!type.equals("reg") && !type.equals("forget")) return fail("验证码类型错误");
        User u = byMobile(mobile);
        if (type.equals("reg") && u != null) return fail("该手机号已注册");
        if (type.equals("forget") && u == null) return fail("该手机号未注册");
        SmsCode old = smsCodes.get(mobile + "/" + type);
        if (old != null && !old.used && System.currentTimeMillis() - old.issued < 60_000) {
            return fail("验证码发送过于频繁，请稍后再试");
        }
        SmsCode c = new SmsCode();
        c.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.type = type;
        c.issued = System.currentTimeMillis();
        smsCodes.put(mobile + "/" + type, c);
        System.out.println("SMS to " + mobile + " (" + type + "): 验证码 " + c.code);
        return ok("验证码已发送", null);
    }

    /** Checks and uses up the code issued to the mobile for this purpose (valid 10 minutes). */
    static boolean useCode(String mobile, String type, String code) {
        SmsCode c = smsCodes.get(mobile + "/" + type);
        if (c == null || c.used || !c.code.equals(code) || System.currentTimeMillis() - c.issued > 600_000) {
            return false;
        }
        c.used = true;
        return true;
    }

    static JsonObject register(Http.Req r) {
        String mobile = r.f("mobile"), pwd = r.f("pwd");
        if (!validMobile(mobile)) return fail("请输入正确的手机号");
        if (byMobile(mobile) != null) return fail("该手机号已注册");
        if (pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
        if (!useCode(mobile, "reg", r.f("code"))) return fail("验证码错误");
        User u = new User();
        u.id = newId();
        u.mobile = mobile;
        setPassword(u, pwd);
        users.put(u.id, u);
        return ok("注册成功", null);
    }

    static JsonObject login(Http.Req r) {
        User u = byMobile(r.f("mobile"));
        if (u == null) return fail("该手机号未注册");
        if (!hash(u.salt, r.f("pwd")).equals(u.pwdHash)) return fail("密码错误");
        String t = randomHex(16);
        Token tk = new Token();
        tk.userId = u.id;
        tokens.put(t, tk);
        return ok("登录成功", obj("id", u.id, "token", t, "info_complete", u.infoComplete, "name", u.name,
                "sex", u.sex, "birthday", u.birthday, "head_img", abs(r, u.headImg), "alias", "u" + u.id));
    }

    static void revokeTokens(String userId, String keep) {
        for (Map.Entry<String, Token> e : tokens.entrySet()) {
            if (e.getValue().userId.equals(userId) && !e.getKey().equals(keep)) e.getValue().revoked = true;
        }
    }

    static JsonObject forgetPwd(Http.Req r) {
        String mobile = r.f("mobile"), pwd = r.f("pwd");
        User u = byMobile(mobile);
        if (u == null) return fail("该手机号未注册");
        if (pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
        if (!useCode(mobile, "forget", r.f("code"))) return fail("验证码错误");
        setPassword(u, pwd);
        revokeTokens(u.id, null);
        return ok("密码已重置", null);
    }

    static JsonObject changePwd(Http.Req r, User u) {
        if (!hash(u.salt, r.f("old")).equals(u.pwdHash)) return fail("原密码错误");
        String pwd = r.f("new");
        if (pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
        setPassword(u, pwd);
        revokeTokens(u.id, r.header("token"));
        return ok("修改成功", null);
    }

    // ---------------------------------------------------------------- profile

    static LocalDate parseDay(String text) {
        if (text == null) return null;
        String t = text.trim();
        if (t.length() > 10 && t.charAt(4) == '-') t = t.substring(0, 10).trim();
        String[] patterns = {"yyyy-M-d", "yyyy/M/d", "yyyy.M.d", "MMM d, yyyy", "d MMM yyyy", "yyyyMMdd"};
        for (String p : patterns) {
            try {
                return LocalDate.parse(t, DateTimeFormatter.ofPattern(p, Locale.US));
            } catch (Exception ignored) {
            }
        }
        Matcher m = Pattern.compile("(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})").matcher(t);
        if (m.find()) {
            try {
                return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                        Integer.parseInt(m.group(3)));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static String age(User u) {
        LocalDate b = parseDay(u.birthday);
        return b == null ? "" : String.valueOf(Period.between(b, LocalDate.now()).getYears());
    }

    static List<String> drugIds(User u) {
        List<String> ids = new ArrayList<>();
        for (String s : u.drugs.split(",")) if (!s.trim().isEmpty()) ids.add(s.trim());
        return ids;
    }

    static String drugName(String id) {
        for (JsonElement e : seed.getAsJsonArray("drugs")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("name").getAsString();
        }
        return null;
    }

    static JsonObject seedById(String list, String id) {
        for (JsonElement e : seed.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static String setting(String key) {
        JsonElement e = seed.getAsJsonObject("settings").get(key);
        return e == null ? "" : e.getAsString();
    }

    static JsonObject doctorOf(User u) {
        JsonObject d = seedById("doctors", u.doctorId);
        if (d == null) return obj("name", "", "mobile", "", "hospital_name", "");
        JsonObject h = seedById("hospitals", d.get("hospital_id").getAsString());
        return obj("name", d.get("name").getAsString(), "mobile", d.get("mobile").getAsString(),
                "hospital_name", h == null ? "" : h.get("name").getAsString());
    }

    static JsonObject userInfo(Http.Req r, User u) {
        JsonArray ids = new JsonArray();
        List<String> names = new ArrayList<>();
        for (String id : drugIds(u)) {
            ids.add(id);
            String n = drugName(id);
            if (n != null) names.add(n);
        }
        return ok("获取成功", obj("id", u.id, "mobile", u.mobile, "name", u.name, "sex", u.sex,
                "birthday", u.birthday, "age", age(u), "head_img", abs(r, u.headImg), "drug_history", ids,
                "drug_history_name", String.join(",", names), "doctor", doctorOf(u),
                "service_tell", setting("service_tell"), "info_complete", u.infoComplete));
    }

    static String checkDrugs(String drugs) {
        for (String id : drugs.split(",")) {
            if (!id.trim().isEmpty() && drugName(id.trim()) == null) return null;
        }
        return drugs;
    }

    static JsonObject complete(Http.Req r, User u) {
        if (r.f("name").trim().isEmpty()) return fail("请输入姓名");
        if (!r.f("sex").equals("1") && !r.f("sex").equals("2")) return fail("请选择性别");
        if (parseDay(r.f("birthday")) == null) return fail("请选择出生日期");
        if (checkDrugs(r.f("drug")) == null) return fail("药物不存在");
        u.name = r.f("name").trim();
        u.sex = r.f("sex");
        u.birthday = r.f("birthday");
        u.drugs = r.f("drug");
        u.infoComplete = "1";
        return ok("提交成功", null);
    }

    static JsonObject changeInfo(Http.Req r, User u) throws IOException {
        String type = r.f("type"), val = r.f("val");
        switch (type) {
            case "name":
                if (val.trim().isEmpty()) return fail("请输入姓名");
                u.name = val.trim();
                return ok("修改成功", obj("val", u.name));
            case "sex":
                if (!val.equals("1") && !val.equals("2")) return fail("性别错误");
                u.sex = val;
                return ok("修改成功", obj("val", u.sex));
            case "birthday":
                if (parseDay(val) == null) return fail("日期格式错误");
                u.birthday = val;
                return ok("修改成功", obj("val", u.birthday));
            case "drug":
                if (checkDrugs(val) == null) return fail("药物不存在");
                u.drugs = val;
                return ok(val.isEmpty() ? "已设置为未服用药物" : "修改成功", obj("val", u.drugs));
            case "head":
                for (Http.FilePart f : r.files) {
                    if (f.name.equals("image") && f.bytes.length > 0) {
                        u.headImg = store(f, "h" + u.id);
                        return ok("修改成功", obj("val", abs(r, u.headImg)));
                    }
                }
                return fail("请选择头像");
            default:
                return fail("修改类型错误");
        }
    }

    static String store(Http.FilePart f, String prefix) throws IOException {
        String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')) : ".jpg";
        String name = prefix + "_" + randomHex(6) + ext.replaceAll("[^.A-Za-z0-9]", "");
        Files.write(new File(uploadDir, name).toPath(), f.bytes);
        return "/uploads/" + name;
    }

    // ---------------------------------------------------------------- relatives

    static final String[] RELATIONS = {"", "直系亲属", "朋友", "伴侣"};

    static String relationText(String code) {
        try {
            return RELATIONS[Integer.parseInt(code)];
        } catch (Exception e) {
            return "";
        }
    }

    /** True when `relative`'s mobile is among `patient`'s contacts. */
    static boolean isRelative(User relative, String patientId) {
        for (Contact c : contacts) {
            if (c.ownerId.equals(patientId) && c.mobile.equals(relative.mobile)) return true;
        }
        return false;
    }

    static List<User> relativesOf(User patient) {
        List<User> out = new ArrayList<>();
        for (Contact c : contacts) {
            if (c.ownerId.equals(patient.id)) {
                User rel = byMobile(c.mobile);
                if (rel != null && !out.contains(rel)) out.add(rel);
            }
        }
        return out;
    }

    static Contact ownContact(User u, String id) {
        for (Contact c : contacts) if (c.id.equals(id) && c.ownerId.equals(u.id)) return c;
        return null;
    }

    static JsonObject addContact(Http.Req r, User u) {
        String mobile = r.f("mobile"), remark = r.f("remark").trim(), relation = r.f("relation");
        if (!validMobile(mobile)) return fail("请输入正确的手机号");
        if (mobile.equals(u.mobile)) return fail("不能添加自己为紧急联系人");
        if (remark.isEmpty()) return fail("请输入联系人姓名");
        if (relationText(relation).isEmpty()) return fail("请选择关系");
        for (Contact c : contacts) {
            if (c.ownerId.equals(u.id) && c.mobile.equals(mobile)) return fail("该联系人已添加");
        }
        Contact c = new Contact();
        c.id = newId();
        c.ownerId = u.id;
        c.mobile = mobile;
        c.remark = remark;
        c.relation = relation;
        contacts.add(c);
        User rel = byMobile(mobile);
        if (rel != null) {
            addMessage(rel.id, "亲友添加提醒", (u.name.isEmpty() ? u.mobile : u.name) + "已将您添加为紧急联系人");
        }
        return ok("添加成功", null);
    }

    static JsonObject editContact(Http.Req r, User u) {
        Contact c = ownContact(u, r.f("contact_id"));
        if (c == null) return fail("联系人不存在");
        String mobile = r.f("mobile");
        if (!mobile.isEmpty()) {
            if (!validMobile(mobile)) return fail("请输入正确的手机号");
            if (mobile.equals(u.mobile)) return fail("不能添加自己为紧急联系人");
            c.mobile = mobile;
        }
        if (!r.f("remark").trim().isEmpty()) c.remark = r.f("remark").trim();
        if (!relationText(r.f("relation")).isEmpty()) c.relation = r.f("relation");
        return ok("修改成功", null);
    }

    static JsonObject contactList(User u) {
        JsonArray list = new JsonArray();
        for (Contact c : contacts) {
            if (!c.ownerId.equals(u.id)) continue;
            User rel = byMobile(c.mobile);
            list.add(obj("id", c.id, "name", rel != null && !rel.name.isEmpty() ? rel.name : c.remark,
                    "remark_name", c.remark, "mobile", c.mobile, "relation", relationText(c.relation)));
        }
        return ok("获取成功", obj("lists", list));
    }

    static JsonObject deleteContact(Http.Req r, User u) {
        Contact c = ownContact(u, r.f("id"));
        if (c == null) return fail("联系人不存在");
        contacts.remove(c);
        return ok("删除成功", null);
    }

    /** Patients who listed the caller's mobile among their contacts. */
    static JsonObject patientList(User u, boolean withStatus) {
        JsonArray list = new JsonArray();
        for (Contact c : contacts) {
            if (!c.mobile.equals(u.mobile)) continue;
            User p = users.get(c.ownerId);
            JsonObject o = obj("id", p.id, "name", p.name.isEmpty() ? p.mobile : p.name, "remark_name", "",
                    "mobile", p.mobile, "relation", relationText(c.relation));
            if (withStatus) o.addProperty("status", c.status);
            list.add(o);
        }
        return ok("获取成功", obj("lists", list));
    }

    static JsonObject changeStatus(Http.Req r, User u) {
        for (Contact c : contacts) {
            if (c.ownerId.equals(r.f("id")) && c.mobile.equals(u.mobile)) {
                c.status = 1;
                return ok("操作成功", null);
            }
        }
        return fail("亲友关系不存在");
    }

    static JsonObject location(Http.Req r, User u) {
        if (r.method.equals("POST")) {
            try {
                Double.parseDouble(r.f("lat"));
                Double.parseDouble(r.f("lng"));
            } catch (NumberFormatException e) {
                return fail("位置信息错误");
            }
            u.lat = r.f("lat");
            u.lng = r.f("lng");
            u.locTime = now();
            return ok("更新成功", null);
        }
        String pid = r.q("patient");
        User p = pid.isEmpty() ? u : users.get(pid);
        if (p == null || (p != u && !isRelative(u, p.id))) return fail("无权查看该患者位置");
        return ok("获取成功", obj("lat", p.lat, "lng", p.lng, "time", p.locTime));
    }

    // ---------------------------------------------------------------- messages and push

    static void addMessage(String userId, String title, String content) {
        Message m = new Message();
        m.id = newId();
        m.userId = userId;
        m.title = title;
        m.content = content;
        m.time = now();
        messages.add(m);
        push.sendTo(userId, Http.GSON.toJson(obj("type", "wanning", "data", obj("id", m.id, "title", title))));
    }

    static List<Message> messagesOf(User u, boolean unreadOnly) {
        List<Message> out = new ArrayList<>();
        for (Message m : messages) {
            if (m.userId.equals(u.id) && !m.deleted && (!unreadOnly || m.isRead.equals("0"))) out.add(m);
        }
        Collections.reverse(out);
        return out;
    }

    static JsonObject msgList(Http.Req r, User u) {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (Message m : page(messagesOf(u, r.q("read").equals("no")), r.q("page"), data)) {
            list.add(obj("id", m.id, "title", m.title, "time", m.time, "content", m.content, "is_read", m.isRead));
        }
        data.add("lists", list);
        return ok("获取成功", data);
    }

    static Message ownMessage(User u, String id) {
        for (Message m : messages) if (m.id.equals(id) && m.userId.equals(u.id) && !m.deleted) return m;
        return null;
    }

    static JsonObject socketSend(Http.Req r, User u) {
        if (!push.hasClient(u.id)) return result(103, "socket未绑定", null);
        String data = r.f("data"), rateText = r.f("heart_rate");
        String frame = Http.GSON.toJson(obj("type", "info", "data",
                obj("uid", u.id, "data", data, "heart_rate", rateText)));
        List<User> relatives = relativesOf(u);
        for (User rel : relatives) push.sendTo(rel.id, frame);
        int rate = parseRate(rateText);
        boolean abnormal = rate > 0 && (rate < 40 || rate > 150);
        if (abnormal && !u.alarming) {
            String who = u.name.isEmpty() ? u.mobile : u.name;
            addMessage(u.id, "心率异常提醒", "您的实时心率为" + rate + "次/分，请注意休息，必要时及时就医");
            for (User rel : relatives) {
                addMessage(rel.id, "心率异常提醒", who + "的实时心率为" + rate + "次/分，请及时关注");
            }
        }
        u.alarming = abnormal;
        return ok("发送成功", obj("num", String.valueOf(relatives.size())));
    }

    static int parseRate(String text) {
        Matcher m = Pattern.compile("(\\d+)").matcher(text == null ? "" : text);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    // ---------------------------------------------------------------- heart data and reports

    static JsonObject heartSave(Http.Req r, User u) {
        if (r.f("heart").isEmpty()) return fail("心电数据为空");
        if (r.f("start").length() < 10) return fail("时间错误");
        Segment s = new Segment();
        s.userId = u.id;
        s.start = r.f("start");
        s.end = r.f("end");
        s.heart = r.f("heart");
        s.rate = parseRate(r.f("heart_rate"));
        segments.add(s);
        return ok("保存成功", null);
    }

    static JsonObject tip(String tagId) {
        for (JsonElement e : seed.getAsJsonArray("tips")) {
            if (e.getAsJsonObject().get("tag_id").getAsString().equals(tagId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Rate rules over the saved segments: tag 1 when above 100/min, tag 2 when below 60/min. */
    static String tagOf(int rate) {
        if (rate > 100) return "1";
        if (rate > 0 && rate < 60) return "2";
        return null;
    }

    static User target(Http.Req r, User u, String key) {
        String pid = r.p(key);
        if (pid.isEmpty() || pid.equals(u.id)) return u;
        User p = users.get(pid);
        return p != null && isRelative(u, p.id) ? p : null;
    }

    static JsonObject aiApply(Http.Req r, User u) {
        User p = target(r, u, "uid");
        if (p == null) return fail("无权为该患者申请报告");
        LocalDate day = parseDay(r.f("time"));
        if (day == null) return fail("请选择日期");
        if (r.f("drug").isEmpty() || checkDrugs(r.f("drug")) == null) return fail("请选择用药情况");
        String d = day.toString();
        List<Segment> of = new ArrayList<>();
        for (Segment s : segments) {
            LocalDate sd = parseDay(s.start);
            if (s.userId.equals(p.id) && d.equals(String.valueOf(sd))) of.add(s);
        }
        if (of.isEmpty()) return fail("该日期没有心电数据");
        AiReport rep = new AiReport();
        rep.id = newId();
        rep.patientId = p.id;
        rep.applicantId = u.id;
        rep.day = d;
        rep.drugs = r.f("drug");
        rep.title = d + " AI分析报告";
        rep.createTime = now();
        rep.time = of.get(0).start + "~" + of.get(of.size() - 1).end;
        for (Segment s : of) {
            String tag = tagOf(s.rate);
            if (tag == null) continue;
            rep.counts.merge(tag, 1, Integer::sum);
            Event e = new Event();
            e.tagId = tag;
            e.start = s.start;
            e.end = s.end;
            rep.events.add(e);
        }
        reports.add(rep);
        addMessage(u.id, "报告生成提醒", rep.title + "已生成，请在我的报告中查看");
        if (!p.id.equals(u.id)) addMessage(p.id, "报告生成提醒", rep.title + "已生成，请在我的报告中查看");
        return ok("申请成功", null);
    }

    static AiReport reportFor(User u, String id) {
        for (AiReport rep : reports) {
            if (rep.id.equals(id) && (rep.patientId.equals(u.id) || rep.applicantId.equals(u.id)
                    || isRelative(u, rep.patientId))) return rep;
        }
        return null;
    }

    static JsonObject heartObject(Map<String, Integer> counts, String time) {
        JsonArray items = new JsonArray();
        int total = 0;
        String illness = "";
        int most = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject t = tip(e.getKey());
            String name = t == null ? "" : t.get("tag_name").getAsString();
            items.add(obj("tag_id", e.getKey(), "tag_name", name, "total", String.valueOf(e.getValue())));
            total += e.getValue();
            if (e.getValue() > most) {
                most = e.getValue();
                illness = name;
            }
        }
        return obj("time", time, "illness", illness, "total", total, "tags", items.deepCopy(), "lists", items);
    }

    static String knowledge(Map<String, Integer> counts) {
        List<String> texts = new ArrayList<>();
        for (String tag : counts.keySet()) {
            JsonObject t = tip(tag);
            if (t != null) texts.add(t.get("knowledge").getAsString());
        }
        if (texts.isEmpty()) texts.add(tip("0").get("knowledge").getAsString());
        return String.join("\n", texts);
    }

    static JsonObject reportDetail(Http.Req r, AiReport rep) {
        User p = users.get(rep.patientId);
        JsonObject diagnose;
        if (rep.diagnose == null) {
            diagnose = obj("is_apply", "0", "report", obj("status", "0", "title", "", "apply_time", "", "report_url", ""));
        } else {
            diagnose = obj("is_apply", "1", "report", obj("status", rep.diagnose.status, "title", rep.diagnose.title,
                    "apply_time", rep.diagnose.applyTime, "report_url", abs(r, rep.diagnose.reportUrl)));
        }
        return ok("获取成功", obj("id", rep.id, "title", rep.title,
                "user", obj("name", p.name, "sex", p.sex, "age", age(p), "doctor", doctorOf(p)),
                "heart", heartObject(rep.counts, rep.time), "knowledge", knowledge(rep.counts),
                "diagnose", diagnose, "report", obj("day", rep.day)));
    }

    /** Doctor-report quota: what the user's active packages grant, less the reports already applied for. */
    static int reportQuota(User u) {
        int quota = 0;
        for (JsonObject s : activeSubscriptions(u)) {
            JsonObject pkg = seedById("packages", s.get("package_id").getAsString());
            if (pkg != null) quota += pkg.get("report_quota").getAsInt();
        }
        for (AiReport rep : reports) if (rep.diagnose != null && rep.applicantId.equals(u.id)) quota--;
        return Math.max(0, quota);
    }

    /** Purchases happen outside the app: an administrator adds them to the seed's "subscriptions". */
    static List<JsonObject> activeSubscriptions(User u) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray subs = seed.getAsJsonArray("subscriptions");
        if (subs == null) return out;
        for (JsonElement e : subs) {
            JsonObject s = e.getAsJsonObject();
            LocalDate deadline = parseDay(s.get("deadline_date").getAsString());
            if (s.get("user_mobile").getAsString().equals(u.mobile) && deadline != null
                    && !deadline.isBefore(LocalDate.now())) out.add(s);
        }
        return out;
    }

    static JsonObject diagnoseApply(Http.Req r, User u) {
        AiReport rep = reportFor(u, r.f("ai"));
        if (rep == null) return fail("报告不存在");
        if (rep.diagnose != null) return fail("该报告已申请医生报告");
        if (reportQuota(u) <= 0) return fail("您的医生报告申请次数不足");
        rep.diagnose = new Diagnose();
        rep.diagnose.title = rep.day + " 医生诊断报告";
        rep.diagnose.applyTime = now();
        return ok("申请成功，请等待医生出具报告", null);
    }

    static JsonObject timeLog(Http.Req r, User u) {
        AiReport rep = reportFor(u, r.q("id"));
        if (rep == null) return fail("报告不存在");
        List<Event> of = new ArrayList<>();
        for (Event e : rep.events) if (r.q("tag").isEmpty() || e.tagId.equals(r.q("tag"))) of.add(e);
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (Event e : page(of, r.q("page"), data)) {
            JsonObject t = tip(e.tagId);
            list.add(obj("title", t == null ? "" : t.get("tag_name").getAsString(), "start", e.start, "end", e.end));
        }
        data.add("lists", list);
        return ok("获取成功", data);
    }

    static String weekId(String day) {
        LocalDate d = LocalDate.parse(day);
        return d.get(IsoFields.WEEK_BASED_YEAR) + "-" + String.format("%02d", d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
    }

    /** Weekly ("stage") reports: the caller's own AI reports grouped by ISO week. */
    static Map<String, List<AiReport>> weeks(User u) {
        Map<String, List<AiReport>> out = new LinkedHashMap<>();
        List<AiReport> own = new ArrayList<>();
        for (AiReport rep : reports) if (rep.patientId.equals(u.id)) own.add(rep);
        own.sort((a, b) -> b.day.compareTo(a.day));
        for (AiReport rep : own) out.computeIfAbsent(weekId(rep.day), k -> new ArrayList<>()).add(rep);
        return out;
    }

    static JsonObject weekList(Http.Req r, User u) {
        Map<String, List<AiReport>> weeks = weeks(u);
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (String id : page(new ArrayList<>(weeks.keySet()), r.q("page"), data)) {
            String[] yw = id.split("-");
            list.add(obj("id", id, "title", yw[0] + "年第" + Integer.parseInt(yw[1]) + "周阶段报告"));
        }
        data.add("lists", list);
        return ok("获取成功", data);
    }

    static JsonObject weekDetail(Http.Req r, User u) {
        List<AiReport> of = weeks(u).get(r.q("report_id"));
        if (of == null) return fail("报告不存在");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (AiReport rep : of) rep.counts.forEach((k, v) -> counts.merge(k, v, Integer::sum));
        String time = of.get(of.size() - 1).day + "~" + of.get(0).day;
        return ok("获取成功", obj("heart", heartObject(counts, time), "knowledge", knowledge(counts)));
    }

    static JsonObject heartUpload(Http.Req r, User u) {
        if (r.f("heart").isEmpty()) return fail("心电数据为空");
        String flag = r.f("flag");
        if (!Arrays.asList("1", "3", "5").contains(flag)) return fail("检测类型错误");
        HeartUpload h = new HeartUpload();
        h.id = newId();
        h.userId = u.id;
        h.start = r.f("start");
        h.end = r.f("end");
        h.heart = r.f("heart");
        h.flag = flag;
        h.date = now();
        heartUploads.add(h);
        return ok("上传成功", obj("heart_id", h.id, "heart_date", h.date));
    }

    static JsonObject reportSave(Http.Req r, User u) {
        for (HeartUpload h : heartUploads) {
            if (h.id.equals(r.f("heart_id")) && h.userId.equals(u.id)) {
                if (!h.date.equals(r.f("heart_date"))) return fail("检测时间不符");
                h.report = r.f("report");
                return ok("保存成功", null);
            }
        }
        return fail("检测记录不存在");
    }

    // ---------------------------------------------------------------- feedback

    static Feedback ownFeedback(User u, String id) {
        for (Feedback f : feedbacks) if (f.id.equals(id) && f.userId.equals(u.id) && !f.deleted) return f;
        return null;
    }

    static JsonObject feedbackSave(Http.Req r, User u) throws IOException {
        if (r.f("content").trim().isEmpty()) return fail("请输入反馈内容");
        Feedback f = new Feedback();
        f.id = newId();
        f.userId = u.id;
        f.content = r.f("content").trim();
        f.time = now();
        for (Http.FilePart fp : r.files) {
            if (fp.bytes.length > 0) f.images.add(store(fp, "f" + f.id));
        }
        feedbacks.add(f);
        return ok("提交成功，感谢您的反馈", null);
    }

    static JsonObject feedbackList(Http.Req r, User u) {
        List<Feedback> own = new ArrayList<>();
        for (Feedback f : feedbacks) {
            if (f.userId.equals(u.id) && !f.deleted && (r.q("reply").isEmpty() || f.isReply.equals(r.q("reply")))) {
                own.add(f);
            }
        }
        Collections.reverse(own);
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (Feedback f : page(own, r.q("page"), data)) {
            list.add(obj("id", f.id, "time", f.time, "content", f.content, "is_reply", f.isReply));
        }
        data.add("lists", list);
        return ok("获取成功", data);
    }

    static JsonObject feedbackDetail(Http.Req r, User u) {
        Feedback f = ownFeedback(u, r.q("id"));
        if (f == null) return fail("反馈不存在");
        JsonArray img = new JsonArray();
        for (String s : f.images) img.add(abs(r, s));
        return ok("获取成功", obj("id", f.id, "content", f.content, "time", f.time, "img", img, "is_reply", f.isReply,
                "reply_content", f.replyContent, "reply_time", f.replyTime));
    }

    // ---------------------------------------------------------------- content

    static JsonObject webUrl(Http.Req r) {
        JsonObject pages = seed.getAsJsonObject("pages");
        if (!pages.has(r.q("type"))) return fail("页面类型错误");
        return ok("获取成功", obj("url", abs(r, "/pages/" + r.q("type") + ".html")));
    }

    static void servePage(Http.Req r, String name) throws IOException {
        String key = name.replace(".html", "");
        JsonObject page = null;
        if (seed.getAsJsonObject("pages").has(key)) {
            page = seed.getAsJsonObject("pages").getAsJsonObject(key);
        } else if (key.startsWith("help")) {
            page = seedById("help_items", key.substring(4));
        }
        if (page == null) {
            Http.send(r.ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = page.get("title").getAsString();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + page.get("text").getAsString().replace("\n", "</p><p>") + "</p></body></html>";
        Http.send(r.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject helpList(Http.Req r) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("help_items")) items.add(e.getAsJsonObject());
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject h : page(items, r.q("page"), data)) {
            String id = h.get("id").getAsString();
            list.add(obj("id", id, "title", h.get("title").getAsString(), "url", abs(r, "/pages/help" + id + ".html")));
        }
        data.add("lists", list);
        return ok("获取成功", data);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseRate(x[i]) : 0, q = i < y.length ? parseRate(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    static JsonObject version(Http.Req r) {
        if (!r.q("platfrom").isEmpty() && !r.q("platfrom").equals("android")) return fail("不支持的平台");
        String latest = setting("android_version");
        boolean newer = compareVersions(latest, r.q("v")) > 0;
        return ok("获取成功", obj("upgrade", newer ? "1" : "0", "version", latest, "log", setting("update_log"),
                "url", abs(r, setting("apk_url")), "must", newer ? setting("update_must") : "0"));
    }

    // ---------------------------------------------------------------- packages, hospitals, doctors, centres

    static JsonObject packages(Http.Req r, User u) {
        if (r.query.containsKey("id")) {
            // the app asks with its user id and no token
            User who = u != null ? u : users.get(r.q("id"));
            if (who == null) return fail("用户不存在");
            JsonArray data = new JsonArray();
            for (JsonObject s : activeSubscriptions(who)) {
                JsonObject pkg = seedById("packages", s.get("package_id").getAsString());
                if (pkg == null) continue;
                data.add(obj("taocan_name", pkg.get("name").getAsString(), "taocan_price", pkg.get("price").getAsString(),
                        "taocan_desc", pkg.get("desc").getAsString(), "days", pkg.get("days").getAsString(),
                        "deadline_date", s.get("deadline_date").getAsString()));
            }
            return result(1, data.size() == 0 ? "暂无套餐" : "获取成功", data);
        }
        if (u == null) return needLogin(r);
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("packages")) {
            JsonObject pkg = e.getAsJsonObject();
            if (!r.q("hospital_id").isEmpty() && !pkg.get("hospital_id").getAsString().equals(r.q("hospital_id"))) continue;
            if (!r.q("status").isEmpty() && !pkg.get("status").getAsString().equals(r.q("status"))) continue;
            String deadline = "";
            for (JsonObject s : activeSubscriptions(u)) {
                if (s.get("package_id").getAsString().equals(pkg.get("id").getAsString())) {
                    deadline = s.get("deadline_date").getAsString();
                }
            }
            data.add(obj("id", pkg.get("id").getAsString(), "name", pkg.get("name").getAsString(),
                    "price", pkg.get("price").getAsString(), "cishu", pkg.get("times").getAsString(),
                    "days", pkg.get("days").getAsString(), "describes", pkg.get("desc").getAsString(),
                    "goumai", deadline.isEmpty() ? "0" : "1", "deadline", deadline));
        }
        return result(1, "获取成功", data);
    }

    static JsonObject doctors(Http.Req r) {
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("doctors")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("hospital_id").getAsString().equals(r.q("hospital_id"))) {
                data.add(obj("id", d.get("id").getAsString(), "name", d.get("name").getAsString(),
                        "bd_code", d.get("bd_code").getAsString()));
            }
        }
        if (data.size() == 0) return fail("该机构暂无驻派医生");
        return result(1, "获取成功", data);
    }

    static JsonObject hospitals() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("hospitals")) {
            JsonObject h = e.getAsJsonObject();
            list.add(obj("id", h.get("id").getAsString(), "name", h.get("name").getAsString()));
        }
        return ok("获取成功", obj("lists", list));
    }

    static JsonObject centres(Http.Req r) {
        String city = r.q("city").replace("市", "");
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("centres")) {
            JsonObject c = e.getAsJsonObject();
            if (city.isEmpty() || c.get("city").getAsString().replace("市", "").equals(city)) data.add(c.deepCopy());
        }
        return result(1, data.size() == 0 ? "该城市暂无胸痛中心" : "获取成功", data);
    }

    static JsonObject drugs() {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("drugs")) list.add(e.getAsJsonObject().deepCopy());
        return ok("获取成功", obj("drugs", list));
    }

    // ---------------------------------------------------------------- routing

    static JsonElement route(String p, Http.Req r) throws IOException {
        // public calls
        switch (p) {
            case "sms/s":
                return smsSend(r);
            case "auth/register":
                return register(r);
            case "auth/login":
                return login(r);
            case "auth/forgerPwd":
                return forgetPwd(r);
            case "web/url":
                return webUrl(r);
            case "version":
                return version(r);
            case "help/lists":
                return helpList(r);
            case "drug/lists":
                return drugs();
            case "share":
                return ok("获取成功", obj("content", setting("share_text")));
            case "xiongtong/lists":
                return centres(r);
            case "taocan/lists":
                return packages(r, auth(r));
            default:
                break;
        }
        User u = auth(r);
        boolean known = Arrays.asList("user/info", "user/Complete", "user/changeInfo", "user/chpwd", "user/location",
                "user/reportNum", "socket/bind", "socket/send", "heart/save", "heartdandao/save",
                "heartdandao/reportsave", "msg/unreaderNum", "msgs/lists", "msgs/detail", "msgs/delete",
                "feedback/save", "feedback/lists", "feedback/detail", "feedback/delete", "contact/save",
                "contact/edit", "contact/lists", "contact/delete", "contact/patient", "contact/relationVerify",
                "contact/beenlists", "contact/changestatus", "report/aiApply", "report/lists", "report/detail",
                "report/diagnoseApply", "report/timeLog", "report/week", "report/weekDetail", "jigou/lists",
                "zhuzhi/lists").contains(p);
        if (!known) return null;
        if (u == null) return needLogin(r);
        switch (p) {
            case "user/info":
                return userInfo(r, u);
            case "user/Complete":
                return complete(r, u);
            case "user/changeInfo":
                return changeInfo(r, u);
            case "user/chpwd":
                return changePwd(r, u);
            case "user/location":
                return location(r, u);
            case "user/reportNum":
                return ok("获取成功", obj("report_num", String.valueOf(reportQuota(u))));
            case "socket/bind":
                if (!push.bind(r.f("client"), u.id)) return fail("连接不存在");
                return ok("绑定成功", null);
            case "socket/send":
                return socketSend(r, u);
            case "heart/save":
                return heartSave(r, u);
            case "heartdandao/save":
                return heartUpload(r, u);
            case "heartdandao/reportsave":
                return reportSave(r, u);
            case "msg/unreaderNum":
                return ok("获取成功", obj("num", String.valueOf(messagesOf(u, true).size())));
            case "msgs/lists":
                return msgList(r, u);
            case "msgs/detail": {
                Message m = ownMessage(u, r.q("id"));
                if (m == null) return fail("消息不存在");
                m.isRead = "1";
                return ok("获取成功", obj("id", m.id, "title", m.title, "time", m.time, "content", m.content));
            }
            case "msgs/delete": {
                Message m = ownMessage(u, r.f("id"));
                if (m == null) return fail("消息不存在");
                m.deleted = true;
                return ok("删除成功", null);
            }
            case "feedback/save":
                return feedbackSave(r, u);
            case "feedback/lists":
                return feedbackList(r, u);
            case "feedback/detail":
                return feedbackDetail(r, u);
            case "feedback/delete": {
                Feedback f = ownFeedback(u, r.f("id"));
                if (f == null) return fail("反馈不存在");
                f.deleted = true;
                return ok("删除成功", null);
            }
            case "contact/save":
                return addContact(r, u);
            case "contact/edit":
                return editContact(r, u);
            case "contact/lists":
                return contactList(u);
            case "contact/delete":
                return deleteContact(r, u);
            case "contact/patient":
                return patientList(u, false);
            case "contact/beenlists":
                return patientList(u, true);
            case "contact/changestatus":
                return changeStatus(r, u);
            case "contact/relationVerify":
                return ok("获取成功", obj("has", isRelative(u, r.q("user_id")) ? "1" : "0"));
            case "report/aiApply":
                return aiApply(r, u);
            case "report/lists": {
                User p2 = target(r, u, "patient");
                if (p2 == null) return fail("无权查看该患者报告");
                List<AiReport> of = new ArrayList<>();
                for (AiReport rep : reports) if (rep.patientId.equals(p2.id)) of.add(0, rep);
                JsonObject data = new JsonObject();
                JsonArray list = new JsonArray();
                for (AiReport rep : page(of, r.q("page"), data)) {
                    list.add(obj("id", rep.id, "title", rep.title, "create_time", rep.createTime));
                }
                data.add("lists", list);
                return ok("获取成功", data);
            }
            case "report/detail": {
                AiReport rep = reportFor(u, r.q("id"));
                return rep == null ? fail("报告不存在") : reportDetail(r, rep);
            }
            case "report/diagnoseApply":
                return diagnoseApply(r, u);
            case "report/timeLog":
                return timeLog(r, u);
            case "report/week":
                return weekList(r, u);
            case "report/weekDetail":
                return weekDetail(r, u);
            case "jigou/lists":
                return hospitals();
            case "zhuzhi/lists":
                return doctors(r);
            default:
                return null;
        }
    }
}
