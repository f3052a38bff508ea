/*
 * Plain JUnit tests for a support library: a coroutine context keyed by element, a preferences map
 * and the data-store edit steps run on it, flows that emit one keyed value or pass a value
 * through, a call-state store that accepts only some transitions, a comparator ordering items by
 * class, joinToString, an allow-listed object stream and two value types. Suspending code is
 * driven by hand from Java: cont() gives a continuation whose completion records its result, and a
 * collector may return the suspension marker and keep its continuation for a later resume. Each
 * test builds its own objects.
 */
package lib;

import static org.junit.Assert.*;

import app.pigeon.*;
import callstate.*;
import collections.Collections2;
import core.UnhandledCallStateException;
import coroutine.context.*;
import items.OrderedItem;
import java.io.*;
import java.util.*;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.junit.Test;
import prefs.PreferencesKey;
import prefs.PreferencesMap;
import sorting.ClassOrderComparator;
import stream.*;

public class LibraryTest {
    /**
     * Kotlin's marker for a suspended call: the caller returns it in turn, and the result arrives
     * later through resumeWith.
     */
    static final Object SUSPENDED = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;

    /**
     * toString gives the name, so a context's text and fold show which elements it holds and in
     * what order; El itself adds no equals.
     */
    static final class El extends AbstractContextElement {
        final String name;

        El(ContextKey key, String name) {
            super(key);
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Empty items that differ only by class; the comparator ranks them by their class's place in
     * its list, which leaves I3 out.
     */
    static final class I1 implements OrderedItem {}

    static final class I2 implements OrderedItem {}

    static final class I3 implements OrderedItem {}

    private static PreferencesKey k(String name) {
        return new PreferencesKey(name);
    }

    /**
     * invokeSuspend hands its input straight on and the completion adds what it is resumed with to
     * done, so done stays empty while a call returns directly and gets the final result only when
     * a suspended call is resumed.
     */
    private static ContinuationImpl cont(List<Object> done) {
        Continuation<Object> end = new Continuation<Object>() {
            @Override
            public kotlin.coroutines.CoroutineContext getContext() {
                return kotlin.coroutines.EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                done.add(result);
            }
        };
        return new ContinuationImpl(end) {
            @Override
            protected Object invokeSuspend(Object result) {
                return result;
            }
        };
    }

    /** Coroutine context: plus, get, minusKey collapsing, same-key replacement, fold order, equality. */
    @Test
    public void contextCombinesReplacesAndRemovesByKey() {
        ContextKey ka = new ContextKey() {}, kb = new ContextKey() {}, kc = new ContextKey() {};
        El a = new El(ka, "a"), b = new El(kb, "b"), c = new El(kc, "c");
        CoroutineContext ab = a.plus(b), abc = a.plus(b.plus(c));
        assertEquals("[a, b]", ab.toString());
        assertEquals("[a, b, c]", abc.toString());
        assertSame(a, ab.get(ka));
        assertSame(b, abc.get(kb));
        assertNull(ab.get(kc));
        // Removing one of two keys collapses to the remaining element itself; an absent key
        // returns the same context; removing the only key gives the empty context.
        assertSame(b, ab.minusKey(ka));
        assertSame(a, ab.minusKey(kb));
        assertSame(ab, ab.minusKey(kc));
        assertSame(EmptyCoroutineContext.INSTANCE, a.minusKey(ka));
        assertEquals("[a, c]", abc.minusKey(kb).toString());
        assertSame(a, EmptyCoroutineContext.INSTANCE.plus(a));
        assertSame(ab, ab.plus(EmptyCoroutineContext.INSTANCE));
        El a2 = new El(ka, "a2");
        // An element under a key already present drops the old one and goes last: [a, b, c] plus
        // a2 gives [b, c, a2].
        CoroutineContext replaced = abc.plus(a2);
        assertEquals("[b, c, a2]", replaced.toString());
        assertSame(a2, replaced.get(ka));
        assertEquals("abc", abc.fold("", (acc, e) -> acc + "" + e));
        // Equality ignores order, with equal hashes; contexts of different sizes are unequal
        // either way round.
        assertEquals(ab, b.plus(a));
        assertEquals(ab.hashCode(), b.plus(a).hashCode());
        assertEquals(abc, c.plus(a).plus(b));
        assertNotEquals(ab, abc);
        assertNotEquals(abc, ab);
        // Same key and name but a new instance makes the contexts unequal, so elements are not
        // matched by key alone.
        assertNotEquals(ab, a.plus(new El(kb, "b")));
    }

    /** PreferencesMap: copies of arrays and sets, null removes, read-only toMap, equality by content, text, frozen map. */
    @Test
    public void preferencesMapCopiesComparesAndFreezes() {
        PreferencesMap m = new PreferencesMap(true);
        byte[] bytes = {1, 2};
        m.set(k("a"), 1);
        m.set(k("b"), bytes);
        // Both the source array and the array from get are changed, yet the stored value stays {1,
        // 2}: arrays are copied on set and on get.
        bytes[0] = 9;
        ((byte[]) m.get(k("b")))[1] = 9;
        assertArrayEquals(new byte[] {1, 2}, (byte[]) m.get(k("b")));
        assertEquals("{\n  a = 1,\n  b = [1, 2]\n}", m.toString());
        Set<String> set = new HashSet<>(List.of("x"));
        // The set is copied on set, so the later add of y is not seen, and get returns a set that
        // refuses changes.
        m.set(k("s"), set);
        set.add("y");
        assertEquals(Set.of("x"), m.get(k("s")));
        assertThrows(UnsupportedOperationException.class, () -> ((Set) m.get(k("s"))).add("z"));
        assertNull(m.get(k("none")));
        Map map = m.toMap();
        assertEquals(3, map.size());
        ((byte[]) map.get(k("b")))[0] = 7;
        assertArrayEquals(new byte[] {1, 2}, (byte[]) m.get(k("b")));
        assertThrows(UnsupportedOperationException.class, () -> map.put(k("c"), 3));
        // Same content set in another order; equality and hash follow content, array elements
        // included, not insertion order.
        PreferencesMap n = new PreferencesMap(true);
        n.set(k("s"), Set.of("x"));
        n.set(k("b"), new byte[] {1, 2});
        n.set(k("a"), 1);
        assertEquals(m, n);
        assertEquals(m.hashCode(), n.hashCode());
        n.set(k("b"), new byte[] {1, 3});
        assertNotEquals(m, n);
        // bytes holds {9, 2} since the change above, so b differs and c adds a key; both are
        // removed below by setting null.
        n.set(k("b"), bytes);
        n.set(k("c"), 1);
        assertNotEquals(m, n);
        assertNotEquals(new PreferencesMap(true), m);
        n.set(k("c"), null);
        n.set(k("b"), null);
        assertEquals(Map.of(k("s"), Set.of("x"), k("a"), 1), n.toMap());
        n.hashCode();
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new PreferencesMap(new LinkedHashMap(), false).set(k("a"), 1));
        assertEquals("Do mutate preferences once returned to DataStore.", e.getMessage());
    }

    /** Data-store edits (set bool/string, clear listed or all keys, frozen map refused), the pending-rank test, getAll. */
    @Test
    public void dataStoreEditsAndGetAll() {
        PreferencesMap m = new PreferencesMap(true);
        assertSame(Unit.INSTANCE, new SetBoolContinuation(k("on"), true, null).invoke(m, null));
        new SetStringContinuation(k("name"), "door", null).invoke(m, null);
        m.set(k("n"), 5);
        assertEquals(Boolean.TRUE, m.get(k("on")));
        assertEquals("door", m.get(k("name")));
        // With a null key list getAllSuspend returns every entry by key name, in insertion order;
        // it completes directly, so cont's list stays unused.
        PrefsStore store = new PrefsStore(m);
        Map all = (Map) PrefsStore.getAllSuspend(store, null, cont(new ArrayList<>()));
        assertEquals(List.of("on", "name", "n"), new ArrayList<>(all.keySet()));
        assertEquals(List.of(true, "door", 5), new ArrayList<>(all.values()));
        // A key list limits the result to those names; zz, absent from the map, is skipped.
        assertEquals(Map.of("n", 5, "on", true),
                PrefsStore.getAllSuspend(store, List.of("n", "on", "zz"), cont(new ArrayList<>())));
        // Listed names are removed and missing ones skipped; a null list clears every key.
        new ClearKeysContinuation(List.of("on", "n", "zz"), null, 0).invoke(m, null);
        assertEquals(Set.of(k("name")), m.toMap().keySet());
        new ClearKeysContinuation(null, null, 0).invoke(m, null);
        assertTrue(m.toMap().isEmpty());
        // Every edit on a frozen map throws IllegalStateException and the stored value is left as
        // it was.
        PreferencesMap frozen = new PreferencesMap(new LinkedHashMap(Map.of(k("a"), 1)), false);
        assertThrows(IllegalStateException.class, () -> new SetBoolContinuation(k("a"), true, null).invoke(frozen, null));
        assertThrows(IllegalStateException.class, () -> new SetStringContinuation(k("a"), "", null).invoke(frozen, null));
        assertThrows(IllegalStateException.class, () -> new ClearKeysContinuation(List.of("a"), null, 0).invoke(frozen, null));
        assertThrows(IllegalStateException.class, () -> new ClearKeysContinuation(null, null, 0).invoke(frozen, null));
        assertEquals(1, frozen.get(k("a")));
        // With 1 as its last argument this class acts as a test, not an edit: against
        // PendingCall(3) it gives true for ranks 3 and 1, false for rank 4 and for
        // CallStatus.INITIAL.
        ClearKeysContinuation atMost3 = new ClearKeysContinuation(new PendingCall(3), null, 1);
        assertEquals(true, atMost3.invoke(new PendingCall(3), null));
        assertEquals(true, atMost3.invoke(new PendingCall(1), null));
        assertEquals(false, atMost3.invoke(new PendingCall(4), null));
        assertEquals(false, atMost3.invoke(CallStatus.INITIAL, null));
    }

    /** Flows: keyed entry in modes 0-3 and pass-through, directly and across a suspended emit that is resumed. */
    @Test
    public void flowsEmitAndResumeAfterSuspension() {
        PreferencesMap m = new PreferencesMap(true);
        m.set(k("k"), "v");
        m.set(k("o"), 1);
        // SuspendSource emits the whole map and each SafeFlowCollector picks the value under k,
        // whatever its mode; one "v" per run shows the entry o is not emitted.
        Stream src = new SuspendSource(m);
        List<Stream> streams = List.of(new SafeFlowCollector(src, k("k"), 0), new SafeFlowCollector(src, k("k"), 1),
                new SafeFlowCollector(src, k("k"), 2), new SafeFlowCollector(src, k("k"), 3),
                new CallNotificationHandler(0, new SuspendSource("v")));
        // Each stream runs twice, even i with a collector that returns at once and odd i with one
        // that suspends; i / 2 picks the stream, so i = 8 and 9 run the pass-through.
        for (int i = 0; i < 2 * streams.size(); i++) {
            boolean suspend = i % 2 == 1;
            List<Object> got = new ArrayList<>(), done = new ArrayList<>();
            Continuation[] held = {null};
            StreamCollector down = (v, c) -> {
                got.add(v);
                held[0] = c;
                return suspend ? SUSPENDED : Unit.INSTANCE;
            };
            Object r = streams.get(i / 2).collect(down, cont(done));
            assertEquals(List.of("v"), got);
            // collect returns the marker and done stays empty until the continuation the collector
            // kept is resumed; the chain then finishes and the completion gets Unit.
            if (suspend) {
                assertSame(SUSPENDED, r);
                assertTrue(done.isEmpty());
                held[0].resumeWith(Unit.INSTANCE);
                assertEquals(List.of(Unit.INSTANCE), done);
            } else {
                assertSame(Unit.INSTANCE, r);
                assertTrue(done.isEmpty());
            }
            assertEquals(1, got.size());
        }
    }

    /** Call-state store moves only forward; an unknown state kind throws. */
    @Test
    public void stateStoreMovesOnlyForward() {
        CallNotificationHandler h = new CallNotificationHandler(10);
        assertSame(CallStatus.INITIAL, h.currentState());
        PendingCall p2 = new PendingCall(2), p5 = new PendingCall(5), p1 = new PendingCall(1);
        // A pending call of higher rank replaces the state; a lower or equal rank is ignored, so
        // p2 stays rather than the new PendingCall(2).
        h.updateState(p2);
        assertSame(p2, h.currentState());
        h.updateState(p1);
        h.updateState(new PendingCall(2));
        assertSame(p2, h.currentState());
        h.updateState(p5);
        assertSame(p5, h.currentState());
        ConnectedCall c = new ConnectedCall();
        // A connected call replaces a pending one, and after it even PendingCall(1) is accepted.
        h.updateState(c);
        assertSame(c, h.currentState());
        h.updateState(p1);
        assertSame(p1, h.currentState());
        // Once ended, the state is replaced by neither a connected call nor a pending call of rank
        // Integer.MAX_VALUE.
        EndedCall e = new EndedCall();
        h.updateState(e);
        h.updateState(new ConnectedCall());
        h.updateState(new PendingCall(Integer.MAX_VALUE));
        assertSame(e, h.currentState());
        // The state is forced through StateStream.STATE to a CallState subclass the store does not
        // handle, so the next update throws.
        StateStream.STATE.set((StateStream) h.context, new CallState(7) {});
        assertThrows(UnhandledCallStateException.class, () -> h.updateState(p5));
    }

    /** Class-order sorting and joinToString defaults. */
    @Test
    public void classOrderAndJoin() {
        // A class's rank is its index here; a class absent from the list ranks after the listed
        // ones.
        ClassOrderComparator cmp = new ClassOrderComparator(List.of(I1.class, I2.class));
        I1 i1 = new I1();
        I2 i2 = new I2();
        I3 i3 = new I3();
        assertEquals(0, cmp.compare(null, null));
        assertTrue(cmp.compare(null, i1) < 0);
        assertTrue(cmp.compare(i1, null) > 0);
        assertEquals(0, cmp.compare(i2, new I2()));
        assertTrue(cmp.compare(i1, i2) < 0);
        assertTrue(cmp.compare(i2, i1) > 0);
        assertTrue(cmp.compare(i3, i2) > 0);
        assertTrue(cmp.compare(i2, i3) < 0);
        // null ranks before every item, and the stable List.sort gives null, I1, then both I2.
        List<OrderedItem> items = new ArrayList<>(Arrays.asList(i2, null, i1, i2));
        items.sort(cmp);
        assertEquals(Arrays.asList(null, i1, i2, i2), items);
        // Null separator, prefix, postfix and transform give ", " with no ends; a transform runs
        // on each element before joining, and an empty list gives only prefix and postfix.
        assertEquals("1, 2, 3", Collections2.joinToString(List.of(1, 2, 3), null, null, null, null, 0));
        assertEquals("<a!-b!>", Collections2.joinToString(List.of("a", "b"), "-", "<", ">", v -> v + "!", 0));
        assertEquals("<>", Collections2.joinToString(List.of(), ", ", "<", ">", null, 0));
    }

    /** Allow-listed deserialization and the pigeon value types' equality and text. */
    @Test
    public void allowListStreamAndValueTypes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Objects are read back in the order written, so the refused Date comes last, after
            // three reads that must succeed; its ClassNotFoundException message is the class name.
            out.writeObject(new ArrayList<>(List.of("a", "b")));
            out.writeObject(new String[] {"c"});
            out.writeObject(Arrays.asList("d"));
            out.writeObject(new Date(0));
        }
        ObjectInputStream in = new AllowListObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(List.of("a", "b"), in.readObject());
        assertArrayEquals(new String[] {"c"}, (String[]) in.readObject());
        assertEquals(List.of("d"), in.readObject());
        assertEquals("java.util.Date", assertThrows(ClassNotFoundException.class, in::readObject).getMessage());
        SharedPreferencesOptions o = new SharedPreferencesOptions("f", true);
        assertEquals(o, new SharedPreferencesOptions("f", true));
        assertEquals(o.hashCode(), new SharedPreferencesOptions("f", true).hashCode());
        assertNotEquals(o, new SharedPreferencesOptions("g", true));
        assertNotEquals(o, new SharedPreferencesOptions("f", false));
        assertNotEquals(o, null);
        assertNotEquals(o, o.toString());
        // toString uses the name SharedPreferencesPigeonOptions, not the Java class name.
        assertEquals("SharedPreferencesPigeonOptions(fileName=f, useDataStore=true)", o.toString());
        StringListResult r = new StringListResult("[1]", EncodingType.JSON_ENCODED);
        assertEquals(r, new StringListResult("[1]", EncodingType.JSON_ENCODED));
        assertEquals(r.hashCode(), new StringListResult("[1]", EncodingType.JSON_ENCODED).hashCode());
        assertNotEquals(r, new StringListResult("[1]", EncodingType.PLATFORM_ENCODED));
        assertNotEquals(r, new StringListResult("[2]", EncodingType.JSON_ENCODED));
        assertNotEquals(r, o);
        assertEquals(new StringListResult(null, null), new StringListResult(null, null));
        assertEquals("StringListResult(jsonEncodedValue=[1], type=JSON_ENCODED)", r.toString());
    }
}
