/*
 * Tests the listener built from the cache field and a callback. On success it calls the callback
 * before it stores a metadata entry with lastReferencedTime under the file's name. On failure it
 * only reaches the callback.
 */
package com.ironsource.sdk.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ironsource.sdk.g.e_2;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class CacheListenerTest {
    private final b_2 cache = new b_2();
    private final List<String> calls = new ArrayList<>();
    private final b_2$1 listener = new b_2$1(cache, new com.ironsource.sdk.k.c_2() {
        @Override public void a(c_2 file) {
            // Records whether the name was already in the metadata while the callback ran; false
            // here proves the callback came first.
            calls.add("ok " + file.getName() + " " + cache.d.metadata.containsKey(file.getName()));
        }
        @Override public void a(c_2 file, e_2 error) {
            calls.add("fail " + file.getName());
        }
    });

    @Test
    public void successCallsListenerFirstThenRecordsReferenceTime() throws Exception {
        long before = System.currentTimeMillis();
        listener.a(new c_2("/cache/ad.mp4"));
        assertEquals(List.of("ok ad.mp4 false"), calls);
        // The time taken before the call is a lower bound for the stored value.
        assertTrue(cache.d.metadata.get("ad.mp4").getLong("lastReferencedTime") >= before);
    }

    @Test
    public void failureOnlyForwards() {
        listener.a(new c_2("/cache/ad.mp4"), new e_2());
        assertEquals(List.of("fail ad.mp4"), calls);
        assertTrue(cache.d.metadata.isEmpty());
    }
}
