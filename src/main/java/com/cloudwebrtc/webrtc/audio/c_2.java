package com.cloudwebrtc.webrtc.audio;

import app.bridge.p_2;

import coroutine.context.CombinedContext;
import coroutine.context.ContextElement;
import coroutine.context.CoroutineContext;
import coroutine.context.EmptyCoroutineContext;

/**
 * Fold operations of the coroutine context. Kind 1 joins the element texts with ", " (toString).
 * Kind 2 adds an element to the accumulated context in place of one with the same key (plus).
 */
public final class c_2 implements p_2 {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object f(Object acc, Object element) {
        if (kind == 1) {
            String text = (String) acc;
            return text.isEmpty() ? element.toString() : text + ", " + element;
        }
        ContextElement added = (ContextElement) element;
        CoroutineContext rest = ((CoroutineContext) acc).minusKey(added.getKey());
        return rest == EmptyCoroutineContext.INSTANCE ? added : new CombinedContext(rest, added);
    }
}
