/*
 * Base for a context element that also acts as a one-element context, keyed by the ContextKey
 * given at construction. Lookup and removal go through ElementDefaults, and fold applies the
 * operation once to this element. plus returns this for the empty context and otherwise folds the
 * other context onto this one with ContextFold mode 2.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

public abstract class AbstractContextElement implements ContextElement {

    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public ContextElement get(ContextKey key) {
        return ElementDefaults.get(this, key);
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return ElementDefaults.minusKey(this, key);
    }

    @Override
    public Object fold(Object r, Function2 operation) {
        return operation.invoke(r, this);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        if (context == EmptyCoroutineContext.INSTANCE) {
            return this;
        }
        return (CoroutineContext) context.fold(this, new ContextFold(2));
    }

    @Override
    public ContextKey getKey() {
        return key;
    }
}
