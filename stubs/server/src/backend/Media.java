// Stand-in for the app's backend: the multipart upload servlet and the getImg/getCut image endpoints.
package backend;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.map;

final class Media {
    private Media() { }

    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final byte[] EMPTY = new byte[0];

    // multipart/form-data with one or more file parts; answers one UpLoadJson per file, joined by '*'
    static void upload(Backend b, HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (!ex.getRequestMethod().equals("POST") || at < 0) {
            Backend.send(ex, 400, "text/plain", EMPTY);
            return;
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> fields = Backend.parse(ex.getRequestURI().getRawQuery(), new HashMap<>());
        List<byte[]> uploads = new ArrayList<>();
        List<String> names = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, gap, start);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
            if (f.find()) {
                uploads.add(content);
                names.add(f.group(1));
            } else if (n.find()) {
                fields.putIfAbsent(n.group(1), new String(content, StandardCharsets.UTF_8).trim());
            }
            pos = next;
        }
        if (uploads.isEmpty()) {
            Backend.send(ex, 400, "text/plain", EMPTY);
            return;
        }
        String kind = fields.getOrDefault("type", "0").matches("\\d+") ? fields.get("type") : "0";
        StringBuilder out = new StringBuilder();
        long now = System.currentTimeMillis();
        for (int i = 0; i < uploads.size(); i++) {
            String ext = names.get(i).contains(".") ? names.get(i).substring(names.get(i).lastIndexOf('.') + 1).toLowerCase() : "";
            String path = kind + "/" + UUID.randomUUID().toString().replace("-", "") + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
            synchronized (b) { b.files.put(path, uploads.get(i)); }
            if (i > 0) out.append('*');
            out.append(Backend.GSON.toJson(map("errorcode", "0", "msg", "success", "timestamp", now, "data", map("path", path))));
        }
        Backend.send(ex, 200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    // getImg: the stored bytes; getCut: scaled to cover w x h and cropped to it (PNG)
    static void image(Backend b, HttpExchange ex, boolean cut) throws IOException {
        Map<String, String> q = Backend.parse(ex.getRequestURI().getRawQuery(), new HashMap<>());
        byte[] data;
        synchronized (b) { data = b.files.get(q.getOrDefault("path", "")); }
        if (data == null) {
            Backend.send(ex, 404, "text/plain", EMPTY);
            return;
        }
        int w = size(q.get("w")), h = size(q.get("h"));
        if (cut && w > 0 && h > 0) {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            if (src == null) {
                Backend.send(ex, 404, "text/plain", EMPTY);
                return;
            }
            double s = Math.max((double) w / src.getWidth(), (double) h / src.getHeight());
            int sw = (int) Math.ceil(src.getWidth() * s), sh = (int) Math.ceil(src.getHeight() * s);
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "png", out);
            Backend.send(ex, 200, "image/png", out.toByteArray());
            return;
        }
        boolean png = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        boolean jpeg = data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        Backend.send(ex, 200, png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", data);
    }

    private static int size(String v) {
        try { return Math.min(4096, Integer.parseInt(v.trim())); } catch (RuntimeException e) { return 0; }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
