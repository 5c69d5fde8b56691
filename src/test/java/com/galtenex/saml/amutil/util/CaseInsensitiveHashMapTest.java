/*
 * Checks that CaseInsensitiveHashMap matches keys regardless of case and keeps the first spelling
 * until that key is removed, and that its views write through to the map.
 */
package com.galtenex.saml.amutil.util;

import static org.junit.Assert.*;

import java.util.AbstractMap.SimpleEntry;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class CaseInsensitiveHashMapTest {

    @Test
    public void keysIgnoreCaseAndKeepTheFirstCase() {
        Map<String, Integer> map = new CaseInsensitiveHashMap<Integer>();
        map.put("Abc", 1);
        // The second put replaces the value but keeps "Abc" as the stored key.
        map.put("ABC", 2);
        assertEquals(1, map.size());
        assertEquals(Integer.valueOf(2), map.get("aBc"));
        assertTrue(map.containsKey("abc"));
        assertEquals(Collections.singleton("Abc"), map.keySet());
        assertEquals(Integer.valueOf(2), map.remove("abC"));
        assertFalse(map.containsKey("Abc"));
        // Once the key is removed, the next put's spelling becomes the stored one.
        map.put("ABC", 3);
        assertEquals(Collections.singleton("ABC"), map.keySet());
        map.put("1", 4);
        // Through the raw type, an Integer key 1 finds the entry stored under "1".
        assertEquals(Integer.valueOf(4), ((Map) map).get(1));
        // Removing null returns null instead of throwing.
        assertNull(map.remove(null));
    }

    @Test
    public void viewsAreLive() {
        CaseInsensitiveHashMap<Integer> map = new CaseInsensitiveHashMap<Integer>(Collections.singletonMap("One", 1));
        // Entry lookup ignores case in the key but compares the value exactly.
        assertTrue(map.entrySet().contains(new SimpleEntry<String, Integer>("ONE", 1)));
        assertFalse(map.entrySet().contains(new SimpleEntry<String, Integer>("ONE", 2)));
        map.keySet().remove("one");
        assertTrue(map.isEmpty());
        map.put("Two", 2);
        assertEquals(Collections.singletonList(2), new java.util.ArrayList<Integer>(map.values()));
        // Removing through the entry-set iterator removes the entry from the map.
        Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
        it.next();
        it.remove();
        assertNull(map.get("two"));
        map.put("TWO", 3);
        assertEquals(Collections.singleton("TWO"), map.keySet());
        // Clearing the values view empties the map.
        map.values().clear();
        assertFalse(map.containsKey("two"));
    }
}
