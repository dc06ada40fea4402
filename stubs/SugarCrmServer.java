/*
 * SugarCRM stand-in: an HTTP server in place of the SugarCRM REST API (v10), which cannot be had here.
 * It keeps Accounts and Contacts in memory and serves /rest/v10: password-grant login (admin/admin,
 * client_id sugar, no secret; tokens live an hour), metadata, list/filter with ordering, fields and
 * paging (MAX_FETCH records a page at most, like SugarCRM's max_record_fetch_size), create, update,
 * delete. It also stands in for the licence server: POST /license/activate is always refused.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SugarCrmServer {
    static final int MAX_FETCH = 3;
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    final Map<String, Map<String, Obj>> meta = new LinkedHashMap<>();
    final Map<String, Map<String, Obj>> data = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();

    static class Obj extends LinkedHashMap<String, Object> {}

    static class ApiError extends RuntimeException {
        final int status; final String code;
        ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    static ApiError bad(String message) { return new ApiError(422, "invalid_parameter", message); }

    public static HttpServer start(int port) throws IOException {
        SugarCrmServer s = new SugarCrmServer();
        s.seed();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/rest/v10/", s::handle);
        http.createContext("/license/activate", x -> send(x, 403, obj("error", "license_refused",
                "error_message", "The licence server refused the activation.")));
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        HttpServer http = start(Integer.parseInt(args[0]));
        System.out.println("SugarCRM stand-in listening on http://127.0.0.1:" + http.getAddress().getPort());
    }

    /** spec: "name type len" (len "-": none) and flags n (not null), r (read-only), i=id_name, l=relationship. */
    void module(String name, String... specs) {
        Map<String, Obj> fields = new LinkedHashMap<>();
        for (String spec : specs) {
            String[] p = spec.split(" ");
            Obj f = obj("name", p[0], "type", p[1], "len", p[2], "comment", p[0].replace('_', ' '), "isnull", true, "readonly", false);
            f.remove("len", "-");
            for (int i = 3; i < p.length; i++) {
                if (p[i].equals("n")) f.put("isnull", false);
                else if (p[i].equals("r")) f.put("readonly", true);
                else f.put(p[i].startsWith("i=") ? "id_name" : "relationship", p[i].substring(2));
            }
            fields.put(p[0], f);
        }
        meta.put(name, fields);
        data.put(name, new LinkedHashMap<>());
    }

    void seed() {
        module("Accounts", "id id 36 n", "name name 150 n", "date_entered datetime - r", "date_modified datetime - r",
                "description text -", "industry enum 50", "employees int 11", "annual_revenue currency 26",
                "is_partner bool 1", "contacts link - l=accounts_contacts");
        module("Contacts", "id id 36 n", "first_name varchar 100", "last_name varchar 100 n", "full_name fullname - r",
                "birthdate date -", "do_not_call bool 1", "account_id id 36", "account_name relate 255 i=account_id",
                "accounts link - l=accounts_contacts", "date_entered datetime - r", "date_modified datetime - r");
        rows("Accounts", "name,industry,employees,annual_revenue,is_partner,date_entered",
                "Acme Corp|Manufacturing|250|1500000.50|true|2024-01-15T09:30:00",
                "Globex|Energy|1200|98000000|false|2024-02-01T12:00:00", "Initech|Technology|80|2500000|0|2024-03-10T08:15:00",
                "Umbrella Corp|Healthcare|||1|2024-04-20T16:45:00", "Stark Industries|Technology|5000|750000000.25|0|2024-05-05T10:00:00");
        rows("Contacts", "first_name,last_name,birthdate,do_not_call,account_id,date_entered",
                "Alice|Smith|1985-04-12|false|" + id('a', 1) + "|2024-01-15T09:30:00", "Bob|Jones|1979-11-30|true|" + id('a', 1)
                + "|2024-02-02T11:00:00", "|Nguyen||false|" + id('a', 3) + "|2024-03-03T14:20:00", "Dana|Lee|1990-07-07|false||2024-04-04T09:00:00");
    }

    static String id(char c, int n) { return String.format("%c0000000-0000-4000-8000-%012d", c, n); }

    void rows(String m, String cols, String... rows) {
        String[] c = cols.split(",");
        for (int i = 0; i < rows.length; i++) {
            String[] v = rows[i].split("\\|", -1);
            Obj r = new Obj();
            r.put("id", id(Character.toLowerCase(m.charAt(0)), i + 1));
            for (int j = 0; j < c.length; j++) if (!v[j].isEmpty()) r.put(c[j], conv(meta.get(m).get(c[j]), v[j]));
            r.put("date_modified", r.get("date_entered"));
            data.get(m).put((String) r.get("id"), r);
        }
    }

    synchronized void handle(HttpExchange x) throws IOException {
        try {
            String how = x.getRequestMethod(), path = x.getRequestURI().getPath().substring("/rest/v10/".length());
            String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
            Obj q = new Obj();
            for (String kv : Objects.toString(x.getRequestURI().getRawQuery(), "").split("&"))
                if (kv.contains("=")) q.put(URLDecoder.decode(kv.split("=")[0], UTF_8), URLDecoder.decode(kv.split("=", 2)[1], UTF_8));
            if (how.equals("POST") && path.equals("oauth2/token")) { send(x, 200, token(asMap(parse(body)))); return; }
            Long expires = tokens.get(String.valueOf(x.getRequestHeaders().getFirst("oauth-token")));
            if (expires == null || expires < System.currentTimeMillis())
                throw new ApiError(401, "invalid_grant", "The access token provided is invalid.");
            String[] parts = path.split("/");
            String m = parts[0], id = parts.length > 1 ? parts[1] : null;
            ApiError none = new ApiError(404, "no_method", "Could not find a route for: " + how + " " + path);
            // Only POST is routed for metadata here, so GET /metadata gives no_method, unlike
            // SugarCRM, which serves its metadata through GET.
            if (parts.length > 2 || !data.containsKey(m) && !(m.equals("metadata") && how.equals("POST") && id == null)) throw none;
            send(x, 200, switch (how + (id == null ? "" : id.equals("filter") ? " filter" : " id")) {
                case "POST" -> m.equals("metadata") ? metadata() : save(m, null, asMap(parse(body)));
                case "GET" -> list(m, q);
                case "POST filter" -> list(m, asMap(parse(body)));
                case "GET id" -> view(m, find(m, id), null);
                case "PUT id" -> save(m, find(m, id), asMap(parse(body)));
                case "DELETE id" -> obj("id", data.get(m).remove(find(m, id).get("id")).get("id"));
                default -> throw none;
            });
        } catch (ApiError e) {
            send(x, e.status, obj("error", e.code, "error_message", e.getMessage()));
        } catch (RuntimeException e) {
            send(x, 500, obj("error", "fatal_error", "error_message", String.valueOf(e)));
        }
    }

    static void send(HttpExchange x, int status, Object o) throws IOException {
        byte[] b = json(o, new StringBuilder()).toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    Object token(Obj b) {
        if (!"password".equals(b.get("grant_type")))
            throw new ApiError(400, "unsupported_grant_type", "The authorization grant type is not supported.");
        if (!"sugar".equals(b.get("client_id")) || !"".equals(Objects.toString(b.get("client_secret"), "")))
            throw new ApiError(401, "invalid_client", "The client credentials are invalid.");
        if (!"admin".equals(b.get("username")) || !"admin".equals(b.get("password")))
            throw new ApiError(401, "invalid_grant", "The username or password you entered is not valid.");
        String t = UUID.randomUUID().toString();
        tokens.put(t, System.currentTimeMillis() + 3600_000L);
        // Answers with an access token alone, unlike SugarCRM, which also returns a refresh token
        // with a password grant; so no refresh step can be tried against this stub.
        return obj("access_token", t, "expires_in", 3600, "token_type", "bearer");
    }

    Object metadata() {
        Obj list = new Obj(), mods = new Obj();
        for (String m : meta.keySet()) {
            list.put(m, m);
            mods.put(m, obj("fields", meta.get(m)));
        }
        list.put("_hash", Integer.toHexString(meta.keySet().hashCode()));
        return obj("full_module_list", list, "modules", mods);
    }

    Obj find(String m, String id) {
        Obj r = data.get(m).get(id);
        if (r == null) throw new ApiError(404, "not_found", "Could not find record: " + id + " in module: " + m);
        return r;
    }

    Obj field(String m, String name) {
        Obj f = meta.get(m).get(name);
        if (f == null || f.containsKey("relationship")) throw bad("Unknown field: " + name);
        return f;
    }

    /** A record as the API shows it: stored values plus the computed full_name and account_name. */
    Obj view(String m, Obj r, Set<String> only) {
        Obj v = new Obj();
        for (Obj f : meta.get(m).values()) {
            String n = (String) f.get("name");
            if (f.containsKey("relationship") || (only != null && !only.contains(n) && !n.equals("id"))) continue;
            Object val = r.get(n);
            if (n.equals("full_name"))
                val = ((r.get("first_name") == null ? "" : r.get("first_name") + " ") + r.get("last_name")).trim();
            if (f.containsKey("id_name")) {
                Obj a = data.get("Accounts").get(String.valueOf(r.get(f.get("id_name"))));
                val = a == null ? null : a.get("name");
            }
            v.put(n, val);
        }
        return v;
    }

    Object list(String m, Obj p) {
        List<Obj> rows = new ArrayList<>();
        for (Obj r : data.get(m).values()) {
            Obj v = view(m, r, null);
            if (p.get("filter") == null || match(m, p.get("filter"), v)) rows.add(v);
        }
        Comparator<Obj> cmp = (a, b) -> 0;
        for (String item : Objects.toString(p.get("order_by"), "").split(",")) {
            if (item.isBlank()) continue;
            String[] o = item.trim().split(":");
            String n = (String) field(m, o[0].trim()).get("name");
            Comparator<Obj> c = (a, b) -> compare(a.get(n), b.get(n));
            cmp = cmp.thenComparing(o.length > 1 && o[1].trim().equalsIgnoreCase("DESC") ? c.reversed() : c);
        }
        rows.sort(cmp);
        int offset = Math.max(0, num(p.get("offset"), 0)), max = num(p.get("max_num"), 20);
        if (max <= 0 || max > MAX_FETCH) max = MAX_FETCH;
        Set<String> only = new HashSet<>();
        for (String n : Objects.toString(p.get("fields"), "").split(",")) if (!n.isBlank()) only.add((String) field(m, n.trim()).get("name"));
        List<Object> page = new ArrayList<>();
        for (int i = offset; i < rows.size() && page.size() < max; i++) page.add(view(m, rows.get(i), only.isEmpty() ? null : only));
        return obj("next_offset", offset + page.size() < rows.size() ? offset + page.size() : -1, "records", page);
    }

    static int num(Object o, int def) {
        try { return Objects.toString(o, "").isEmpty() ? def : Integer.parseInt(o.toString()); }
        catch (NumberFormatException e) { throw bad("Not a number: " + o); }
    }

    /** A filter array holds when all its objects hold, an object when all its keys hold; $and/$or take arrays. */
    boolean match(String m, Object filter, Obj rec) {
        if (filter instanceof List) {
            for (Object f : (List<?>) filter) if (!match(m, f, rec)) return false;
            return true;
        }
        for (Map.Entry<String, Object> e : asMap(filter).entrySet()) {
            String k = e.getKey();
            boolean ok = !k.equals("$or");
            if (k.equals("$and")) ok = match(m, e.getValue(), rec);
            else if (k.equals("$or")) for (Object f : (List<?>) e.getValue()) ok |= match(m, f, rec);
            else {
                Obj f = field(m, k);
                Object ops = e.getValue() instanceof Obj ? e.getValue() : obj("$equals", e.getValue());
                for (Map.Entry<String, Object> op : asMap(ops).entrySet()) ok &= test(f, op.getKey(), op.getValue(), rec.get(k));
            }
            if (!ok) return false;
        }
        return true;
    }

    boolean test(Obj f, String op, Object arg, Object val) {
        if (op.matches("\\$(is|not)_null")) return (val == null || val.equals("")) == op.equals("$is_null");
        if (op.matches("\\$(not_)?in")) {
            boolean in = false;
            for (Object a : arg instanceof List ? (List<?>) arg : Arrays.asList(arg)) in |= compare(val, conv(f, a)) == 0;
            return val != null && in == op.equals("$in");
        }
        if (val == null) return false;
        String s = String.valueOf(val).toLowerCase(), a = String.valueOf(arg).toLowerCase();
        int c = op.matches("\\$(starts|ends|contains)") ? 0 : compare(val, conv(f, arg));
        return switch (op) {
            case "$starts" -> s.startsWith(a);
            case "$ends" -> s.endsWith(a);
            case "$contains" -> s.contains(a);
            case "$equals" -> c == 0;
            case "$not_equals" -> c != 0;
            case "$gt" -> c > 0;
            case "$gte" -> c >= 0;
            case "$lt" -> c < 0;
            case "$lte" -> c <= 0;
            default -> throw bad("Did not recognize the operator: " + op);
        };
    }

    /** Nulls first; text without regard to case; numbers, booleans and ISO dates by value. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a.getClass() == b.getClass() && !(a instanceof String)) return ((Comparable<Object>) a).compareTo(b);
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    /** A value sent by the client in the field's stored form, or refused. */
    static Object conv(Obj f, Object v) {
        String t = (String) f.get("type"), s = Objects.toString(v, "").trim();
        if (v == null || (s.isEmpty() && t.matches("int|currency|date|datetime"))) return null;
        try {
            if (t.equals("bool") && !s.matches("(?i)true|1|false|0|")) throw new IllegalArgumentException();
            return switch (t) {
                case "bool" -> s.equalsIgnoreCase("true") || s.equals("1");
                case "int" -> Long.valueOf(s);
                case "currency" -> new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
                case "date" -> time(s).toLocalDate().toString();
                case "datetime" -> ISO.format(time(s).withOffsetSameInstant(ZoneOffset.UTC));
                default -> String.valueOf(v);
            };
        } catch (RuntimeException e) {
            throw bad("Invalid " + t + " value for " + f.get("name") + ": " + v);
        }
    }

    static OffsetDateTime time(String s) {
        if (s.length() == 10) return LocalDate.parse(s).atStartOfDay().atOffset(ZoneOffset.UTC);
        s = s.replace(' ', 'T');
        try { return OffsetDateTime.parse(s); }
        catch (RuntimeException e) { return LocalDateTime.parse(s).atOffset(ZoneOffset.UTC); }
    }

    Object save(String m, Obj rec, Obj in) {
        boolean create = rec == null;
        Obj r = new Obj();
        if (!create) r.putAll(rec);
        for (Obj f : meta.get(m).values()) {
            String n = (String) f.get("name");
            if (f.get("readonly") == Boolean.TRUE || f.containsKey("relationship") || f.containsKey("id_name")) continue;
            if (in.containsKey(n) && (create || !n.equals("id"))) r.put(n, conv(f, in.get(n)));
            if (f.get("isnull") == Boolean.FALSE && !n.equals("id") && Objects.toString(r.get(n), "").isEmpty())
                throw new ApiError(422, "missing_parameter", "Missing parameter: " + n);
        }
        if (Objects.toString(r.get("id"), "").isEmpty()) r.put("id", UUID.randomUUID().toString());
        r.put("date_modified", ISO.format(OffsetDateTime.now(ZoneOffset.UTC)));
        if (create) r.put("date_entered", r.get("date_modified"));
        data.get(m).put((String) r.get("id"), r);
        return view(m, r, null);
    }

    static Obj obj(Object... kv) {
        Obj m = new Obj();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Obj asMap(Object o) {
        if (o instanceof Obj) return (Obj) o;
        throw bad("A JSON object is expected, not: " + o);
    }

    static StringBuilder json(Object o, StringBuilder sb) {
        if (o == null || o instanceof Boolean || o instanceof Number)
            return sb.append(o instanceof BigDecimal ? ((BigDecimal) o).toPlainString() : String.valueOf(o));
        if (o instanceof Map || o instanceof List) {
            boolean isMap = o instanceof Map;
            sb.append(isMap ? '{' : '[');
            int n = 0;
            for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
                if (n++ > 0) sb.append(',');
                if (isMap) json(((Map.Entry<?, ?>) e).getKey(), sb).append(':');
                json(isMap ? ((Map.Entry<?, ?>) e).getValue() : e, sb);
            }
            return sb.append(isMap ? '}' : ']');
        }
        sb.append('"');
        for (char c : String.valueOf(o).toCharArray())
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append('"');
    }

    static Object parse(String text) {
        int[] p = {0};
        try {
            Object v = value(text, p);
            if (skip(text, p) < text.length()) throw new IllegalArgumentException();
            return v;
        } catch (RuntimeException e) {
            throw new ApiError(400, "invalid_parameter", "Invalid JSON in the request body.");
        }
    }

    static int skip(String s, int[] p) {
        while (p[0] < s.length() && s.charAt(p[0]) <= ' ') p[0]++;
        return p[0];
    }

    static Object value(String s, int[] p) {
        char c = s.charAt(skip(s, p));
        if (c == '{' || c == '[') {
            char end = c == '{' ? '}' : ']';
            Obj m = new Obj();
            List<Object> l = new ArrayList<>();
            for (p[0]++; s.charAt(skip(s, p)) != end; ) {
                if (m.size() + l.size() > 0 && s.charAt(p[0]++) != ',') throw new IllegalArgumentException();
                if (end == ']') { l.add(value(s, p)); continue; }
                String k = (String) value(s, p);
                if (s.charAt(skip(s, p)) != ':') throw new IllegalArgumentException();
                p[0]++;
                m.put(k, value(s, p));
            }
            p[0]++;
            return end == '}' ? m : l;
        }
        StringBuilder sb = new StringBuilder();
        if (c == '"') {
            for (p[0]++; (c = s.charAt(p[0]++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(p[0]++);
                    int i = "\"\\/bfnrt".indexOf(c);
                    if (c == 'u') { c = (char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16); p[0] += 4; }
                    else c = "\"\\/\b\f\n\r\t".charAt(i);
                }
                sb.append(c);
            }
            return sb.toString();
        }
        while (p[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(p[0])) < 0) sb.append(s.charAt(p[0]++));
        String w = sb.toString();
        return w.equals("null") ? null : w.equals("true") || w.equals("false") ? Boolean.valueOf(w) : new BigDecimal(w);
    }
}
