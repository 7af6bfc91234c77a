// Stand-in for the SDK's event and questionnaire server, JDK classes only.
// Run: java stubs/server/StandInServer.java <port> <event-configs.json> [questionnaire-url]
// Keeps and prints every event (single or batch) and every opened questionnaire's config.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class also serves as a small recursive-descent JSON checker: each instance holds the text s
 * and the cursor i, which value, string and space move forward.
 */
public class StandInServer {
    /**
     * Matches numbers and the literals true, false and null, and it is only ever applied at the
     * cursor.
     */
    private static final Pattern SCALAR = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?|true|false|null");
    /**
     * Every access locks the list, so the running count printed with each record stays consistent.
     */
    private static final List<String> records = new ArrayList<>();
    private final String s;
    private int i;

    private StandInServer(String s) {
        this.s = s;
    }

    public static void main(String[] args) throws IOException {
        // The file is read once at startup and later inserted unquoted as the data field, so it
        // must already be JSON.
        String configs = Files.readString(Path.of(args[1]));
        String questionnaireUrl = args.length > 2 ? args[2] : null;
        // Binds to loopback only, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        // One context at "/" receives every path, and routing goes by suffix, so
        // /operation-api/questionnaire/url matches "/questionnaire/url".
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith("/event/configs")) {
                answer(exchange, 20000, "ok", configs);
            } else if (path.endsWith("/questionnaire/url")) {
                if (questionnaireUrl == null) answer(exchange, 40400, "no questionnaire", null);
                else answer(exchange, 20000, "ok", quote(questionnaireUrl));
            } else if (path.endsWith("/event/report") || path.endsWith("/event/batch")
                    || path.endsWith("/questionnaire/opened")) {
                // A body that is not JSON gets code 40000 and is not recorded.
                if (!isJson(body)) {
                    answer(exchange, 40000, "body is not JSON", null);
                    return;
                }
                synchronized (records) {
                    records.add(body);
                    // The number printed is the 1-based position of the record in the list.
                    System.out.println("#" + records.size() + " " + path + " " + body);
                }
                answer(exchange, 20000, "ok", null);
            } else {
                answer(exchange, 40400, "no such path: " + path, null);
            }
        });
        server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + args[0] + "/");
    }

    private static void answer(HttpExchange exchange, int code, String msg, String data) throws IOException {
        // A null data becomes the literal null through string concatenation, for example
        // {"code":20000,"msg":"ok","data":null}.
        byte[] out = ("{\"code\":" + code + ",\"msg\":" + quote(msg) + ",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The HTTP status is always 200, and the outcome is carried in the JSON code field.
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static String quote(String text) {
        // Backslashes are escaped first, so the backslashes added before quotes are not doubled.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static boolean isJson(String text) {
        StandInServer parser = new StandInServer(text);
        try {
            // Reading past the end throws StringIndexOutOfBoundsException, a RuntimeException, so
            // empty or truncated text yields false.
            parser.value();
            parser.space();
            // Text after the single top-level value fails the check, for example "{} x".
            return parser.i == text.length();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void space() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private void value() {
        space();
        char c = s.charAt(i);
        if (c == '"') {
            string();
        } else if (c == '{' || c == '[') {
            char end = c == '{' ? '}' : ']';
            i++;
            space();
            // Handles an empty container such as "{}" or "[ ]".
            if (s.charAt(i) == end) {
                i++;
                return;
            }
            do {
                if (end == '}') {
                    space();
                    string();
                    space();
                    if (s.charAt(i++) != ':') throw new IllegalArgumentException();
                }
                value();
                space();
            } while (s.charAt(i++) == ',');
            if (s.charAt(i - 1) != end) throw new IllegalArgumentException();
        } else {
            // lookingAt anchors the match at i, so "1x" consumes only "1", and the following check
            // then fails on "x".
            Matcher m = SCALAR.matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw new IllegalArgumentException();
            i = m.end();
        }
    }

    private void string() {
        if (s.charAt(i++) != '"') throw new IllegalArgumentException();
        while (s.charAt(i) != '"') i += s.charAt(i) == '\\' ? 2 : 1;
        i++;
    }
}
