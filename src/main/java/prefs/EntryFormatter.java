/*
 * Turns one preference entry into the text line PreferencesMap.toString prints: two spaces, the
 * key name, " = ", then the value. A byte array is printed element by element, so {3, -1} becomes
 * "[3, -1]" and an empty array "[]". Any other value goes through String.valueOf.
 */
package prefs;

import app.bridge.Transformer;

import java.util.Map;

import kotlin.jvm.internal.Lambda;

public final class EntryFormatter extends Lambda implements Transformer {
    public static final EntryFormatter formatter = new EntryFormatter(1);

    @Override
    public final Object transform(Object obj) {
        Map.Entry<PreferencesKey, Object> entry = (Map.Entry) obj;
        entry.getClass();
        Object rawValue = entry.getValue();
        String text;
        if (rawValue instanceof byte[]) {
            byte[] value = (byte[]) rawValue;
            StringBuilder buffer = new StringBuilder();
            buffer.append("[");
            int count = 0;
            for (byte element : value) {
                count++;
                if (count > 1) {
                    buffer.append(", ");
                }
                buffer.append(String.valueOf(element));
            }
            buffer.append("]");
            text = buffer.toString();
        } else {
            text = String.valueOf(entry.getValue());
        }
        return "  " + ((PreferencesKey) entry.getKey()).name + " = " + text;
    }

    public EntryFormatter(int arity) {
        super(arity);
    }
}
