package app.builtins

import hn.f_2
import pl.h_2
import ul.c_2

internal class FallbackBuiltIns private constructor() : h_2(f_2("FallbackBuiltIns")) {
    override fun M(): c_2.a_2 {
        return c_2.a_2.a
    }

    companion object {
        /**
         * Single shared instance; the private constructor prevents any other.
         */
        val INSTANCE: h_2 = FallbackBuiltIns()
    }

    init {
        f(true)
    }
}
