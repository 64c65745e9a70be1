/*
 * Stand-in servers (not part of the app): small request/response helpers shared by the app backend
 * stand-in (AppServer) and the device maker's cloud stand-in (MakerCloud). Plain JDK HttpServer/HttpsServer;
 * form, query and multipart parsing; JSON replies with gson.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Http {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /** One uploaded file part of a multipart body. */
    public static class FilePart {
        public String name;
        public String filename;
        public String contentType;
        public byte[] bytes;
    }

    /** A parsed request: query, form/multipart fields, file parts and the raw body. */
    public static class Req {
        public HttpExchange ex;
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> form = new LinkedHashMap<>();
        public List<FilePart> files = new ArrayList<>();
        public byte[] body = new byte[0];

        public String q(String k) {
            String v = query.get(k);
            return v != null ? v : "";
        }

        public String f(String k) {
            String v = form.get(k);
            return v != null ? v : "";
        }

        /** A parameter from the form or, failing that, the query. */
        public String p(String k) {
            if (form.containsKey(k)) return form.get(k);
            return q(k);
        }

        public boolean has(String k) {
            return form.containsKey(k) || query.containsKey(k);
        }

        /** First value of a header (the app may send the token header twice). */
        public String header(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }
    }

    public static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.query);
        r.body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null) ct = "";
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(r.body, StandardCharsets.UTF_8), r.form);
        } else if (ct.startsWith("multipart/") && ct.contains("boundary=")) {
            parseMultipart(r, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim());
        }
        return r;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(Req r, String boundary) {
        byte[] b = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(b, contentStart, content, 0, content.length);
            String name = attr(headers, "name");
            String filename = attr(headers, "filename");
            String ct = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
            }
            if (filename != null) {
                FilePart fp = new FilePart();
                fp.name = name;
                fp.filename = filename;
                fp.contentType = ct;
                fp.bytes = content;
                r.files.add(fp);
            } else if (name != null) {
                String v = new String(content, StandardCharsets.UTF_8);
                // a Gson converter sends String parts JSON-quoted
                if (ct.startsWith("application/json") && v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = GSON.fromJson(v, String.class);
                }
                r.form.put(name, v);
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        String k = key + "=\"";
        int i = headers.indexOf("; " + k);
        if (i < 0) return null;
        int s = i + 2 + k.length();
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    public static void sendJson(HttpExchange ex, Object json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** A route's answer as JSON, or 404 when no route took the path (null). */
    public static void sendResult(HttpExchange ex, Object json) throws IOException {
        if (json == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else sendJson(ex, json);
    }

    /** A kept file, or 404 when there is none. */
    public static void sendFile(HttpExchange ex, File f, String contentType) throws IOException {
        if (f.isFile()) send(ex, 200, contentType, Files.readAllBytes(f.toPath()));
        else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** 500 with the failure's text, after printing it to the console. */
    public static void sendError(HttpExchange ex, Exception e) {
        e.printStackTrace();
        try {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    public static SSLContext sslContext(String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
