package club.daltelio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The GraphQL endpoint {@code node-api/v1/app/} the login screens post to: the body is
 * {"query": "{users {OPERATION(args){fields}}}"} (see ui/login/Queries.kt); the answer's body
 * mirrors the query, e.g. {users: {login: {...}}}, keeping only the fields asked for (a fragment
 * spread keeps all fields of its object). The operations live in {@link Accounts}.
 */
final class GraphQl {
    private GraphQl() {
    }

    /** One field of a selection set: name, arguments, sub-selection (null for a leaf). */
    static final class Field {
        String name;
        final Map<String, Object> args = new LinkedHashMap<>();
        List<Field> selection;

        String arg(String key) {
            Object v = args.get(key);
            return v == null ? null : v instanceof Double && (Double) v == Math.rint((Double) v) ? String.valueOf(((Double) v).longValue()) : v.toString();
        }

        int intArg(String key, int fallback) {
            String v = arg(key);
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        }
    }

    static void install(StubServer s) {
        s.route("node-api/v1/app", c -> {
            JsonElement b = c.json();
            JsonElement q = b.isJsonObject() ? b.getAsJsonObject().get("query") : b;
            if (q == null || !q.isJsonPrimitive()) throw StubServer.ApiError.business(400, "no query");
            List<Field> doc = new Parser(q.getAsString()).document();
            JsonObject out = new JsonObject();
            for (Field block : doc) {
                if (Accounts.has(block.name)) {
                    out.add(block.name, project(Accounts.run(c, block), block.selection));
                    continue;
                }
                JsonObject inner = new JsonObject();
                for (Field op : block.selection == null ? List.<Field>of() : block.selection) {
                    if (!Accounts.has(op.name)) throw StubServer.ApiError.business(400, "unknown operation " + op.name);
                    inner.add(op.name, project(Accounts.run(c, op), op.selection));
                }
                out.add(block.name, inner);
            }
            // This endpoint answers success as code 0 (the sign-in helpers check code == 0).
            JsonObject env = new JsonObject();
            env.addProperty("code", 0);
            env.addProperty("message", "success");
            env.add("body", out);
            return StubServer.Reply.raw(env);
        });
    }

    /** Keeps the fields the selection asks for; a spread keeps every field. */
    static JsonElement project(JsonElement value, List<Field> selection) {
        if (selection == null || value == null || value.isJsonNull() || value.isJsonPrimitive()) return value == null ? JsonNull.INSTANCE : value;
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) out.add(project(e, selection));
            return out;
        }
        JsonObject src = value.getAsJsonObject();
        JsonObject out = new JsonObject();
        for (Field f : selection) {
            if (f.name.startsWith("...")) {
                // A GraphQL server returns only the fields that the named fragment selects. Here
                // the fragment's name is never looked up, and every field of the object that is
                // not yet written is copied in.
                for (Map.Entry<String, JsonElement> e : src.entrySet()) if (!out.has(e.getKey())) out.add(e.getKey(), e.getValue());
            } else {
                out.add(f.name, project(src.get(f.name), f.selection));
            }
        }
        return out;
    }

    /** A small parser for the query documents the app builds: selections, arguments, spreads. */
    static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        /**
         * Unlike a full GraphQL server, this parser reads only one operation's selection. Variable
         * definitions such as ($x: Int), $variables, aliases, directives and fragment definitions
         * all end in a syntax error.
         */
        List<Field> document() {
            // An optional operation keyword and name before the first '{'.
            while (peek() != '{' && i < s.length()) name();
            List<Field> sel = selection();
            if (peek() != 0) throw syntax("text after the document");
            return sel;
        }

        private List<Field> selection() {
            expect('{');
            List<Field> out = new ArrayList<>();
            while (peek() != '}') {
                if (peek() == 0) throw syntax("unclosed '{'");
                out.add(field());
            }
            i++;
            return out;
        }

        private Field field() {
            Field f = new Field();
            if (s.startsWith("...", i)) {
                i += 3;
                f.name = "..." + name();
                return f;
            }
            f.name = name();
            if (peek() == '(') {
                i++;
                while (peek() != ')') {
                    if (peek() == 0) throw syntax("unclosed '('");
                    String key = name();
                    expect(':');
                    f.args.put(key, value());
                }
                i++;
            }
            if (peek() == '{') f.selection = selection();
            return f;
        }

        private Object value() {
            char ch = peek();
            if (ch == '"') return string();
            if (ch == '-' || Character.isDigit(ch)) {
                int start = i;
                while (i < s.length() && "-+.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
                return Double.parseDouble(s.substring(start, i));
            }
            String word = name();
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default: return word; // an enum value
            }
        }

        private String string() {
            i++;
            StringBuilder sb = new StringBuilder();
            while (i < s.length() && s.charAt(i) != '"') {
                char ch = s.charAt(i++);
                if (ch != '\\') {
                    sb.append(ch);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
            if (i >= s.length()) throw syntax("unclosed string");
            i++;
            return sb.toString();
        }

        private String name() {
            peek();
            int start = i;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
            if (start == i) throw syntax("name expected");
            return s.substring(start, i);
        }

        private void expect(char ch) {
            if (peek() != ch) throw syntax("'" + ch + "' expected");
            i++;
        }

        /** The next significant character (whitespace and commas skipped), 0 at the end. */
        private char peek() {
            while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        private StubServer.ApiError syntax(String what) {
            return StubServer.ApiError.business(400, "GraphQL syntax error at " + i + ": " + what);
        }
    }
}
