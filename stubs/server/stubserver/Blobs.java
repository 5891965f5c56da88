/*
 * Part of the stand-in for the app's backend (see StubServer.java): the file store. Block uploads
 * as spec/api.md §5 describes them (PUT {Uri}&comp=block&blockid=..., PUT {Uri}&comp=blockList),
 * GET of files with Range, and JPEG image variants (scaled copies of images, placeholders for
 * other media). File URLs carry their own token (?sig=) and need no cookie.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import stubserver.StubServer.Asset;
import stubserver.StubServer.Packet;
import stubserver.StubServer.StoredFile;

final class Blobs {
    private static final Map<String, Integer> VARIANTS = Map.of("Thumbnail", 240, "Banner", 960, "FullSize", 1920);
    private static final Pattern BLOCK = Pattern.compile("<(?:Latest|Committed|Uncommitted)>([^<]*)</");
    private final StubServer s;
    private final Map<String, byte[]> variantCache = new HashMap<>();

    Blobs(StubServer s) { this.s = s; }

    /** A new file version named after the basename of the client's local path. */
    StoredFile newFile(String fileName) {
        String name = fileName == null ? "" : fileName.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.startsWith(".")) name = "file" + name;
        StoredFile f = new StoredFile(s.id(), s.token(), name);
        s.files.put(f.id, f);
        return f;
    }

    String uri(StoredFile f) { return s.storageUrl + "/files/" + f.id + "/" + f.name + "?sig=" + f.token; }

    /** The variant map of an asset: images and videos get variants once Active. */
    Map<String, Object> variants(Asset a) {
        Map<String, Object> m = new LinkedHashMap<>();
        if ("Active".equals(a.status) && (a.type.equals("Image") || a.type.equals("Video")))
            for (String v : List.of("Thumbnail", "Banner", "FullSize"))
                m.put(v, Api.map("Uri", s.base + "/files/" + a.file.id + "/variants/" + v + ".jpg?sig=" + a.file.token,
                        "AddFillerBars", false, "KeepAspectRatio", true, "FillerBarColorInArgb", "#FF000000"));
        return m;
    }

    void serve(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        Map<String, String> q = StubServer.query(ex);
        StoredFile f;
        synchronized (s) {
            f = parts[0].matches("\\d{1,18}") ? s.files.get(Long.parseLong(parts[0])) : null;
        }
        // Access is granted only when sig equals the file's fixed token. No other SAS parameter,
        // such as an expiry or permissions, is read, unlike Azure, which checks the signature
        // against those fields and refuses expired ones.
        if (f == null || !f.token.equals(q.get("sig"))) {
            StubServer.send(ex, f == null ? 404 : 403, "text/plain", "No such file or bad signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String method = ex.getRequestMethod();
        if (parts.length == 3 && parts[1].equals("variants") && VARIANTS.containsKey(parts[2].replace(".jpg", "")))
            StubServer.send(ex, 200, "image/jpeg", variant(f, parts[2].replace(".jpg", "")));
        else if (method.equals("PUT")) put(ex, f, q);
        else if (method.equals("GET") || method.equals("HEAD")) download(ex, f);
        else StubServer.send(ex, 405, "text/plain", new byte[0]);
    }

    private void put(HttpExchange ex, StoredFile f, Map<String, String> q) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String comp = q.get("comp");
        synchronized (s) {
            if ("block".equals(comp)) {
                if (q.get("blockid") == null || q.get("blockid").isEmpty()) {
                    StubServer.send(ex, 400, "text/plain", "InvalidQueryParameterValue".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                // Any non-empty block id is stored exactly as given. Azure Blob Storage also
                // requires block ids to be Base64 strings, all of one length within a blob, and
                // rejects other ids; this stub checks neither.
                f.blocks.put(q.get("blockid"), body);
            } else if ("blocklist".equalsIgnoreCase(comp)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Matcher m = BLOCK.matcher(new String(body, StandardCharsets.UTF_8));
                while (m.find()) {
                    // Committed, Uncommitted and Latest entries are all looked up among the same
                    // pending blocks, and commit clears those blocks. In Azure, a Committed id
                    // refers to a block from the blob's last committed list, so a list that reuses
                    // committed blocks works there but fails here with InvalidBlockList.
                    byte[] block = f.blocks.get(m.group(1).trim());
                    if (block == null) {
                        StubServer.send(ex, 400, "text/plain", "InvalidBlockList".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    out.write(block);
                }
                commit(f, out.toByteArray(), ex.getRequestHeaders().getFirst("x-ms-blob-content-type"));
            } else if (comp == null) {
                // A whole-file PUT is accepted without the x-ms-blob-type header, which Azure's
                // Put Blob requires. Any blob-type header that is sent is ignored.
                commit(f, body, ex.getRequestHeaders().getFirst("x-ms-blob-content-type"));
            } else {
                StubServer.send(ex, 400, "text/plain", "InvalidQueryParameterValue".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        StubServer.send(ex, 201, null, new byte[0]);
    }

    /** Writes the assembled file; assets still New on this version become Uploaded. */
    void commit(StoredFile f, byte[] data, String contentType) throws IOException {
        Path p = s.dir.resolve(Long.toString(f.id));
        Files.createDirectories(p);
        f.path = Files.write(p.resolve(f.name), data);
        f.size = data.length;
        f.committed = true;
        f.contentType = contentType;
        f.blocks.clear();
        variantCache.keySet().removeIf(k -> k.startsWith(f.id + "/"));
        for (Asset a : s.assets.values())
            if (a.file == f && a.status.equals("New")) a.status = "Uploaded";
    }

    private void download(HttpExchange ex, StoredFile f) throws IOException {
        if (!f.committed) {
            StubServer.send(ex, 404, "text/plain", "The file has not been uploaded".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long len = f.size, start = 0, end = len - 1;
        int code = 200;
        String type = URLConnection.guessContentTypeFromName(f.name);
        if (f.name.toLowerCase().endsWith(".m4a")) type = "audio/mp4";
        ex.getResponseHeaders().set("Content-Type", type != null ? type : f.contentType != null ? f.contentType : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            try {
                String spec = range.substring(6).split(",")[0].trim();
                int dash = spec.indexOf('-');
                if (dash == 0) start = Math.max(0, len - Long.parseLong(spec.substring(1)));
                else {
                    start = Long.parseLong(spec.substring(0, dash));
                    if (dash < spec.length() - 1) end = Math.min(len - 1, Long.parseLong(spec.substring(dash + 1)));
                }
            } catch (RuntimeException e) {
                start = len;
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                StubServer.send(ex, 416, null, new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        long count = end - start + 1;
        if (ex.getRequestMethod().equals("HEAD") || count <= 0) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(Math.max(count, 0)));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(f.path.toFile(), "r")) {
            in.seek(start);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[65536];
            for (int n; count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= n) out.write(buf, 0, n);
        }
    }

    /** A JPEG of the file scaled to the variant's size; a placeholder when it is no readable image. */
    private byte[] variant(StoredFile f, String v) throws IOException {
        String key = f.id + "/" + v;
        synchronized (s) {
            if (variantCache.containsKey(key)) return variantCache.get(key);
        }
        BufferedImage img = f.committed ? ImageIO.read(f.path.toFile()) : null;
        if (img == null) img = placeholder(f.id, true);
        byte[] out = jpeg(img, VARIANTS.get(v));
        synchronized (s) {
            variantCache.put(key, out);
        }
        return out;
    }

    static byte[] jpeg(BufferedImage src, int max) {
        double k = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A coloured frame (with a "play" triangle for media) standing for a file without a picture. */
    static BufferedImage placeholder(long seed, boolean play) {
        BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor((seed * 37 % 360) / 360f, 0.5f, 0.9f),
                640, 480, Color.getHSBColor((seed * 37 % 360 + 60) / 360f, 0.7f, 0.5f)));
        g.fillRect(0, 0, 640, 480);
        g.setColor(new Color(255, 255, 255, 180));
        if (play) g.fillPolygon(new int[] {270, 270, 390}, new int[] {170, 310, 240}, 3);
        else for (int i = 0; i < 5; i++) g.fillOval(60 + i * 110, 120 + (i % 2) * 120, 80 + i * 10, 80 + i * 10);
        g.dispose();
        return img;
    }

    /** Two template collections owned by the system user, each with two finished photos. */
    void seedTemplates() throws IOException {
        String[][] t = {
            {"Family memories", "Photos and stories you want your family to keep.", "Wedding day", "Summer holidays"},
            {"Travel journal", "Places you have been and want to share.", "Mountains", "Seaside"}};
        for (int i = 0; i < t.length; i++) {
            Packet p = new Packet(s.id(), s.system, s.now());
            p.template = true;
            p.readOnly = true;
            p.name = t[i][0];
            p.description = t[i][1];
            p.tagIds.add(i == 0 ? 1L : 6L);
            for (int j = 2; j < 4; j++) {
                Asset a = new Asset(s.id(), s.system, "Image", s.now());
                a.name = t[i][j];
                a.status = "Active";
                a.file = newFile(t[i][j].replace(' ', '_') + ".jpg");
                s.assets.put(a.id, a);
                commit(a.file, jpeg(placeholder(a.id, false), 1024), "image/jpeg");
                p.assetIds.add(a.id);
            }
            s.packets.put(p.id, p);
        }
    }
}
