// Part of a small working replacement of the app's API server (which can't be had): the JSON
// writer of its replies (maps, lists, strings, numbers, booleans and null).
package cn.selmedor.eyefocus.server;

import java.util.Collection;
import java.util.Map;

/**
 * Writes maps as objects with String.valueOf keys, collections as arrays, numbers and booleans as
 * their toString, null as null, and all else as escaped strings.
 */
final class Json {

    private Json() {
    }

    static String write(Object value) {
        StringBuilder b = new StringBuilder();
        put(b, value);
        return b.toString();
    }

    private static void put(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append(sep);
                put(b, String.valueOf(e.getKey()));
                b.append(':');
                put(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) {
                b.append(sep);
                put(b, o);
                sep = ",";
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    b.append('\\').append(c);
                } else if (c < 0x20) {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
            b.append('"');
        }
    }
}
