package coroutine.context;

import app.bridge.p_2;

import n1.i_2;

/**
 * A single element is itself a context that holds only that element, so fold applies the operation
 * exactly once.
 */
public abstract class AbstractContextElement implements ContextElement {

    public final ContextKey key;

    public AbstractContextElement(ContextKey key) {
        this.key = key;
    }

    @Override
    public ContextElement get(ContextKey key) {
        return i_2.y(this, key);
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return i_2.I(this, key);
    }

    @Override
    public Object fold(Object r, p_2 operation) {
        Object invoke = operation.f(r, this);
        return invoke;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        CoroutineContext it = context;
        // Adding the empty context returns this element unchanged.
        if (it == EmptyCoroutineContext.INSTANCE) {
            return this;
        }
        CoroutineContext acc = this;
        return (CoroutineContext) it.fold(acc, new com.cloudwebrtc.webrtc.audio.c_2(2));
    }

    @Override
    public ContextKey getKey() {
        return key;
    }
}
