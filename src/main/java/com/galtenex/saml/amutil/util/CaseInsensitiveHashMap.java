/*
 * Keeps a String-keyed map whose lookups ignore case but which stores and returns each key in the
 * case it was first put. Two maps work together: the inherited HashMap holds the entries under
 * their original-case keys, and originalCaseMap translates an upper-cased form of a key to that
 * original key. put, get, containsKey and remove all pass through this translation, so both maps
 * must change together, and the key, value and entry views and their iterators route removals and
 * clears through paths that update both. main prints a console demonstration of the behaviour.
 */
package com.galtenex.saml.amutil.util;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CaseInsensitiveHashMap<V> extends HashMap<String, V> {
    private static final long serialVersionUID = 1L;

    /**
     * Maps the upper-cased key to the key as first put: after put("Date", d) it holds "DATE" ->
     * "Date", so a later put("DATE", x) reuses "Date" and only the value changes.
     */
    private Map<String, String> originalCaseMap;

    public CaseInsensitiveHashMap() {
        originalCaseMap = new HashMap<String, String>();
    }

    public CaseInsensitiveHashMap(int initialCapacity) {
        super(initialCapacity);
        originalCaseMap = new HashMap<String, String>(initialCapacity);
    }

    public CaseInsensitiveHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        originalCaseMap = new HashMap<String, String>(initialCapacity, loadFactor);
    }

    public CaseInsensitiveHashMap(Map<String, V> map) {
        // Sizes both maps for the incoming entries; a null map gives capacity zero, and putAll
        // then adds nothing.
        this(map != null ? map.size() : 0);
        putAll(map);
    }

    @Override
    public void clear() {
        // Both maps are cleared so that no translation outlives its entry.
        super.clear();
        originalCaseMap.clear();
    }

    /***
     * String keys are compared in upper case; keys that are not of String type are compared by their String.valueOf() value
     */
    @Override
    public boolean containsKey(Object key) {
        String insensitiveKey = getInsensitiveKey(key);
        // A key counts as present only if its upper-cased form is registered; containsKey("date")
        // looks up "DATE" and then checks the stored "Date" in the inherited map.
        String originalKey = originalCaseMap.get(insensitiveKey);
        return originalKey != null ? super.containsKey(originalKey) : false;
    }

    /**
     * Each view is created on first request and reused afterwards; being transient, a view is not
     * serialized and is created again on first use after deserialization.
     */
    private transient volatile Set<String> ownKeySet = null;
    private transient volatile Collection<V> ownValues = null;
    private transient volatile Set<Map.Entry<String, V>> ownEntrySet = null;

    @Override
    public Set<Map.Entry<String, V>> entrySet() {
        Set<Map.Entry<String, V>> existing = ownEntrySet;
        return (existing != null) ? existing : (ownEntrySet = new EntrySet());
    }

    /***
     * String keys are compared in upper case; keys that are not of String type are compared by their String.valueOf() value
     */
    @Override
    public V get(Object key) {
        String insensitiveKey = getInsensitiveKey(key);
        String originalKey = originalCaseMap.get(insensitiveKey);
        return originalKey != null ? super.get(originalKey) : null;
    }

    /**
     * Return keys in the case they were first put
     *
     */
    @Override
    public Set<String> keySet() {
        Set<String> existing = ownKeySet;
        return existing != null ? existing : (ownKeySet = new KeySet());
    }

    @Override
    public V put(String key, V value) {
        String insensitiveKey = getInsensitiveKey(key);
        String originalKey = originalCaseMap.get(insensitiveKey);
        // Only the first put of a given upper-cased key records its case; a later put under any
        // casing overwrites the value stored under that first key.
        if (originalKey == null) {
            originalKey = key;
            originalCaseMap.put(insensitiveKey, originalKey);
        }
        return super.put(originalKey, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> map) {
        if (map == null)
            return;

        Set<? extends String> keySet = map.keySet();
        // Each entry goes through put so that its case translation is recorded; source keys that
        // differ only in case, such as "abc" and "ABC", collapse into one entry with the key seen
        // first and the value seen last in the source's iteration order.
        for (String key : keySet) {
            put(key, map.get(key));
        }
    }

    /***
     * String keys are compared in upper case; keys that are not of String type are compared by their String.valueOf() value
     */
    @Override
    public V remove(Object key) {
        String insensitiveKey = getInsensitiveKey(key);
        String originalKey = originalCaseMap.get(insensitiveKey);
        if (originalKey != null) {
            // Dropping the translation with the entry keeps the two maps in step, and a later put
            // under any casing then records the new case.
            originalCaseMap.remove(insensitiveKey);
            return super.remove(originalKey);
        } else
            return null;
    }

    @Override
    public Collection<V> values() {
        Collection<V> existing = ownValues;
        return existing != null ? existing : (ownValues = new Values());
    }

    /**
     * Lets the inner views walk the inherited entries, which are stored under their original-case
     * keys.
     */
    private Set<Map.Entry<String, V>> getSuperEntrySet() {
        return super.entrySet();
    }

    protected static String getInsensitiveKey(Object o) {
        // Non-String keys are matched by their String.valueOf text, so get(1) finds an entry put
        // as "1".
        return o instanceof String ? ((String) o).toUpperCase() : String.valueOf(o);
    }

    /**
     * Size, clear and lookups delegate to the outer map, while iteration runs through a
     * MapIterator so that removing an element also clears its case translation.
     */
    private class Values extends AbstractCollection<V> {
        public Iterator<V> iterator() {
            return new ValueIterator(getSuperEntrySet().iterator());
        }

        public int size() {
            return CaseInsensitiveHashMap.this.size();
        }

        public void clear() {
            CaseInsensitiveHashMap.this.clear();
        }

        public boolean contains(Object o) {
            return containsValue(o);
        }
    }

    private class KeySet extends AbstractSet<String> {
        public Iterator<String> iterator() {
            return new KeyIterator(getSuperEntrySet().iterator());
        }

        public int size() {
            return CaseInsensitiveHashMap.this.size();
        }

        public void clear() {
            CaseInsensitiveHashMap.this.clear();
        }

        public boolean contains(Object o) {
            // Delegates to the case-insensitive containsKey, so contains("UPPER") and
            // contains("upper") give the same answer.
            return containsKey(o);
        }

        public boolean remove(Object o) {
            return CaseInsensitiveHashMap.this.remove(o) != null;
        }
    }

    private class EntrySet extends AbstractSet<Map.Entry<String, V>> {
        public Iterator<Map.Entry<String, V>> iterator() {
            return new EntryIterator(getSuperEntrySet().iterator());
        }

        public int size() {
            return CaseInsensitiveHashMap.this.size();
        }

        public void clear() {
            CaseInsensitiveHashMap.this.clear();
        }

        public boolean contains(Object o) {
            if (!(o instanceof Map.Entry))
                return false;
            Map.Entry<String, V> e = (Map.Entry) o;
            V value = e.getValue();
            // An entry matches when its key is present under any casing and the stored value
            // equals the given one, with two nulls counting as equal.
            V candidate = get(e.getKey());
            return containsKey(e.getKey()) && (value == candidate || candidate != null && candidate.equals(value));
        }

        public boolean remove(Object o) {
            if (!(o instanceof Map.Entry))
                return false;
            Map.Entry<String, V> e = (Map.Entry) o;
            return CaseInsensitiveHashMap.this.remove(e.getKey()) != null;
        }
    }

    /**
     * Wraps the inherited entry iterator and remembers the key it last returned, so that remove()
     * can delete the case translation as well as the entry.
     */
    private abstract class MapIterator<E> implements Iterator<E> {
        Iterator<Map.Entry<String, V>> originalIterator;
        String currentKey = null;

        MapIterator(Iterator<Map.Entry<String, V>> originalIterator) {
            this.originalIterator = originalIterator;
        }

        public boolean hasNext() {
            return originalIterator.hasNext();
        }

        Map.Entry<String, V> nextEntry() {
            Map.Entry<String, V> e = originalIterator.next();
            currentKey = e.getKey();
            return e;
        }

        public abstract E next();

        public void remove() {
            if (currentKey == null)
                throw new IllegalStateException("remove() can only be called once after a call of next()");
            // The inherited iterator removes the entry first, and then the translation is dropped
            // using the upper-cased form of the remembered original key.
            originalIterator.remove();
            originalCaseMap.remove(getInsensitiveKey(currentKey));
        }

    }

    private class ValueIterator extends MapIterator<V> {
        public ValueIterator(Iterator<Map.Entry<String, V>> originalIterator) {
            super(originalIterator);
        }

        public V next() {
            return nextEntry().getValue();
        }
    }

    private class KeyIterator extends MapIterator<String> {
        public KeyIterator(Iterator<Map.Entry<String, V>> originalIterator) {
            super(originalIterator);
        }

        public String next() {
            return nextEntry().getKey();
        }
    }

    private class EntryIterator extends MapIterator<Map.Entry<String, V>> {
        public EntryIterator(Iterator<Map.Entry<String, V>> originalIterator) {
            super(originalIterator);
        }

        public Map.Entry<String, V> next() {
            return nextEntry();
        }
    }

    public static void main(String[] args) {
        Map<String, Object> map = new CaseInsensitiveHashMap<Object>();
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("test", "abcde");
        map2.put("Date", new Date());
        map2.put("UPPER", "upper2");
        map2.put("ArrAy", new String[]{"abcd", "efgh"});
        map.put("test", "abcd");
        map.put("Date", new Date());
        map.put("True", true);
        map.put("One", 1);
        map.put("Two", 2L);
        map.put("One.Two", 1.2);
        map.put("Char", 'c');
        map.put("UPPER", "upper");
        map.put("ArrAy", new String[]{"abcd", "efgh"});
        System.out.println(map.toString());

        System.out.println("tEsT=" + map.get("tEsT"));
        System.out.println("dATE=" + map.get("dATE"));
        System.out.println("one.two=" + map.get("one.two"));
        System.out.println("ARRAY=" + map.get("ARRAY"));

        System.out.println("contains date=" + map.containsKey("date"));
        System.out.println("contains True=" + map.containsKey("True"));
        System.out.println("contains chAR=" + map.containsKey("chAR"));
        System.out.println("contains one.two=" + map.containsKey("one.two"));

        // Removals match case-insensitively: "teST" removes "test" and "two" removes "Two", while
        // null matches no entry here, so that call changes nothing.
        map.remove("Date");
        map.remove("teST");
        map.remove("two");
        map.remove("UPPER");
        map.remove("one.Two");
        map.remove(null);
        System.out.println(map.toString());

        // putAll adds "test", "Date" and "UPPER" again with their case from map2; for "ArrAy",
        // which is still present, only the value is replaced.
        map.putAll(map2);
        System.out.println(map.toString());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            System.out.println("entry key=" + entry.getKey() + ", value=" + entry.getValue());
        }

        Set<String> set = map.keySet();
        System.out.println("set=" + set);
        // With 7 entries against the 4 keys of map2, removeAll calls this set's remove once for
        // each key of map2, which goes through the outer remove and clears both maps, leaving
        // True, One and Char.
        set.removeAll(map2.keySet());
        System.out.println("set=" + set);

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            System.out.println("entry key=" + entry.getKey() + ", value=" + entry.getValue());
        }
    }
}
