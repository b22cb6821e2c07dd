/*
 * Wraps another listener: each success callback is forwarded first, then the item's name is
 * stamped with the current lastReferencedTime in the cache's d store, while failure callbacks are
 * only forwarded.
 */
package com.ironsource.sdk.h;

import org.json.JSONObject;

public final class b_2$1 implements com.ironsource.sdk.k.c_2 {
    private b_2 cache;
    private com.ironsource.sdk.k.c_2 listener;
    
    public b_2$1(b_2 cache, com.ironsource.sdk.k.c_2 listener) {
        this.cache = cache;
        this.listener = listener;
    }
    
    @Override
    public final void a(final c_2 item) {
        // The inner listener hears of the item before the timestamp write, so an exception from
        // that write, which is only printed, never withholds the callback.
        this.listener.a(item);
        try {
            // Record when this item was last referenced
            final JSONObject data = new JSONObject() {
                {
                    this.put("lastReferencedTime", System.currentTimeMillis());
                }
            };
            this.cache.d.c(item.getName(), data);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public final void a(final c_2 item, final com.ironsource.sdk.g.e_2 error) {
        this.listener.a(item, error);
    }
}
