// Stands in for the unserved ironSource SDK: a file download listener.
package com.ironsource.sdk.k;

import com.ironsource.sdk.g.e_2;

public interface c_2 {
    void a(com.ironsource.sdk.h.c_2 file);

    void a(com.ironsource.sdk.h.c_2 file, e_2 error);
}
