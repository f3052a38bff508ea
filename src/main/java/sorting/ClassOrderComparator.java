/*
 * Orders OrderedItem instances by where their exact runtime class sits in a list of classes, for
 * use in sorting. Nulls sort before any item, and two items of the same class compare equal.
 */
package sorting;

import java.util.Comparator;
import java.util.List;

import items.OrderedItem;

// Puts first the item whose class appears earlier in the given list
public final class ClassOrderComparator implements Comparator<OrderedItem> {

    public final List<Class<?>> classOrder;

    public ClassOrderComparator(List<Class<?>> classOrder) {
        this.classOrder = classOrder;
    }

    @Override
    public int compare(OrderedItem a, OrderedItem b) {
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // Exact classes are compared, so a subclass does not match its parent's entry.
        Class<?> aClass = a.getClass();
        Class<?> bClass = b.getClass();
        if (aClass.equals(bClass)) {
            return 0;
        }
        List<Class<?>> list = this.classOrder;

        Class<?> t = null;
        // The scan stops at the first class equal to either item's class. With list [X, Y], a of
        // class Y and b of class X, X is found first, so the result is 1 and a sorts after b.
        for (Class<?> t2 : list) {
            if (java.util.Objects.equals(t2, aClass) || java.util.Objects.equals(t2, bClass)) {
                t = t2;
                break;
            }
        }

        if (java.util.Objects.equals(t, aClass)) {
            return -1;
        }
        return 1;
    }
}
