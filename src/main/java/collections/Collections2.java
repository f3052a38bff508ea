/*
 * Joins any Iterable into one string, with a default for every optional argument.
 */
package collections;

import app.bridge.Transformer;

public final class Collections2 {

    /**
     * Joins the elements, each through the transformer. A null separator, prefix, postfix or
     * transformer takes its default: ", ", "", "" and toString. The mask only marks which were left
     * to their default.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Transformer transformer, int mask) {
        StringBuilder sb = new StringBuilder(prefix != null ? prefix : "");
        int count = 0;
        // Example: items a and b, prefix "[", postfix "]" and the other arguments null give "[a,
        // b]". No items give "[]".
        for (Object item : items) {
            // The separator goes before every element except the first, so none trails the last.
            if (++count > 1) {
                sb.append(separator != null ? separator : ", ");
            }
            sb.append(transformer != null ? transformer.transform(item) : item);
        }
        return sb.append(postfix != null ? postfix : "").toString();
    }
}
