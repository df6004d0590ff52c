package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One request to the backend stand-in: query string and form body (urlencoded or multipart) merged into params. */
public final class Request {
    /** An uploaded file part: the file name the client gave and its bytes. */
    public record Part(String fileName, byte[] bytes) { }

    public final String method, host, path;
    public final Map<String, String> params = new LinkedHashMap<>();
    /** File parts by their form field name. */
    public final Map<String, Part> files = new LinkedHashMap<>();

    Request(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        method = ex.getRequestMethod();
        path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        String h = ex instanceof HttpsExchange || uri.getHost() == null ? ex.getRequestHeaders().getFirst("Host") : uri.getHost();
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        form(uri.getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            multipart(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1));
        } else {
            form(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    /** The parameter's value, or null. */
    public String get(String name) {
        return params.get(name);
    }

    /** The parameter as a whole number, or fallback when absent or not a number. */
    public int num(String name, int fallback) {
        try {
            return (int) Double.parseDouble(params.get(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private void form(String encoded) {
        if (encoded == null) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, byte[] delimiter) {
        byte[] blank = {'\r', '\n', '\r', '\n'};
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length + 2, next = indexOf(body, delimiter, start);
            if (start > body.length || body[start - 2] == '-' || next < 0) return;
            int headEnd = indexOf(body, blank, start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name"), fileName = attribute(head, "filename");
            if (fileName != null) files.put(name, new Part(fileName, content));
            else if (name != null) params.put(name, new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
