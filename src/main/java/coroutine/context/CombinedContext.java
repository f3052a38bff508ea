/*
 * Links one context element onto a preceding context, so a chain of these nodes forms a persistent
 * list with the newest element outermost. Lookups walk from the outermost node leftward and return
 * the first element that answers for the key. Removals rebuild only the nodes in front of the
 * removed one and reuse the rest. fold visits the leftmost entry first, and equality and hashing
 * ignore element order.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

import java.io.Serializable;

public final class CombinedContext implements CoroutineContext, Serializable {

    public final CoroutineContext left;

    public final ContextElement element;

    public CombinedContext(CoroutineContext left, ContextElement element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public ContextElement get(ContextKey key) {
        // Iterates instead of recursing, so lookup depth does not grow the stack. The first
        // non-combined left, a single element or the empty context, answers for the rest.
        CombinedContext cur = this;
        while (true) {
            ContextElement element = cur.element.get(key);
            if (element != null) {
                return element;
            }
            CoroutineContext next = cur.left;
            if (next instanceof CombinedContext) {
                cur = (CombinedContext) next;
            } else {
                return next.get(key);
            }
        }
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        // If this node's element matches, the node is dropped and left is returned as is.
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        // The identity check means left held no element with this key, so the whole node is
        // reused.
        if (newLeft == left) {
            return this;
        }
        // When removal empties the left side, the remaining element stands alone instead of being
        // wrapped with the empty context.
        if (newLeft == EmptyCoroutineContext.INSTANCE) {
            return element;
        }
        return new CombinedContext(newLeft, element);
    }

    @Override
    public Object fold(Object r, Function2 operation) {
        // Left is folded before this element. For a single element A on the left and element B
        // here, the result is operation(operation(r, A), B).
        Object left = this.left.fold(r, operation);
        return operation.invoke(left, element);
    }

    // Equal when both chains have the same length and every element of this one is found in the other
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CombinedContext)) {
            return false;
        }
        CombinedContext combinedContext = (CombinedContext) object;

        CombinedContext cursor = combinedContext;
        // Counting starts at 2 because the last node holds its element and a non-combined left;
        // each further combined node adds one. For CombinedContext(CombinedContext(A, B), C) the
        // count is 3.
        int count = 2;
        while (true) {
            CoroutineContext left = cursor.left;
            CombinedContext combinedContext2 = left instanceof CombinedContext ? (CombinedContext) left : null;
            if (combinedContext2 == null) {
                break;
            }
            cursor = combinedContext2;
            count++;
        }
        int size = count;

        cursor = this;
        count = 2;
        while (true) {
            CoroutineContext left = cursor.left;
            CombinedContext combinedContext2 = left instanceof CombinedContext ? (CombinedContext) left : null;
            if (combinedContext2 == null) {
                break;
            }
            cursor = combinedContext2;
            count++;
        }
        int size2 = count;
        if (size != size2) {
            return false;
        }
        // With equal sizes, each element here must equal what the other chain returns for its key.
        // The check runs from the outermost node down to the leftmost entry, which is cast to an
        // element.
        CombinedContext cur = this;
        while (true) {
            ContextElement currentElement = cur.element;
            ContextElement otherEl = combinedContext.get(currentElement.getKey());
            if (!java.util.Objects.equals(otherEl, currentElement)) {
                return false;
            }
            CoroutineContext previous = cur.left;
            if (previous instanceof CombinedContext) {
                cur = (CombinedContext) previous;
            } else {
                ContextElement lastElement = (ContextElement) previous;
                ContextElement otherEl2 = combinedContext.get(lastElement.getKey());
                return java.util.Objects.equals(otherEl2, lastElement);
            }
        }
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        if (context == EmptyCoroutineContext.INSTANCE) {
            return this;
        }
        return (CoroutineContext) context.fold(this, new ContextFold(2));
    }

    @Override
    public int hashCode() {
        // Summing the left hash and the element hash gives the sum of all element hashes. The sum
        // does not depend on order, so it agrees with equals.
        int hashCode = left.hashCode();
        hashCode += element.hashCode();
        return hashCode;
    }

    @Override
    public String toString() {
        // Folds with ContextFold mode 1 starting from an empty string, then wraps the result in
        // brackets.
        String fold = (String) fold("", new ContextFold(1));
        return "[" + fold + "]";
    }
}
