// Stands in for the unserved ironSource SDK: its file cache, whose store d keeps each file's metadata.
package com.ironsource.sdk.h;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class b_2 {
    public final Store d = new Store();

    public static class Store {
        final Map<String, JSONObject> metadata = new HashMap<>();

        public void c(String name, JSONObject data) {
            metadata.put(name, data);
        }
    }
}
