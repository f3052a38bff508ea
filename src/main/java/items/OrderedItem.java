package items;

/** An item that ClassOrderComparator orders by its class. */
public interface OrderedItem {
}
