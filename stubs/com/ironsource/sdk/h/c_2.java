// Stands in for the unserved ironSource SDK: a cached file.
package com.ironsource.sdk.h;

import java.io.File;

public class c_2 extends File {
    public c_2(String path) {
        super(path);
    }
}
