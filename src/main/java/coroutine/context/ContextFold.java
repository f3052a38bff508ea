/*
 * Supplies the two-argument folds that coroutine contexts use to print and to combine elements.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

/**
 * Fold operations of the coroutine context. Kind 1 joins the element texts with ", " (toString).
 * Kind 2 adds an element to the accumulated context in place of one with the same key (plus).
 */
public final class ContextFold implements Function2 {
    public final int kind;

    public ContextFold(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object acc, Object element) {
        if (kind == 1) {
            String text = (String) acc;
            // Example: folding A and then B from "" gives "A" and then "A, B", with no leading
            // separator.
            return text.isEmpty() ? element.toString() : text + ", " + element;
        }
        ContextElement added = (ContextElement) element;
        CoroutineContext rest = ((CoroutineContext) acc).minusKey(added.getKey());
        // Removing the key first keeps one element per key. When nothing else remains, the element
        // stands alone instead of being wrapped.
        return rest == EmptyCoroutineContext.INSTANCE ? added : new CombinedContext(rest, added);
    }
}
