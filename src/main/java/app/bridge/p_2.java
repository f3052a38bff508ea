package app.bridge;

/** A fold step: combines the accumulated value with one element. */
public interface p_2 {
    Object f(Object acc, Object element);
}
