package app.builtins

import hn.n_2
import rm.f_2
import sl.b_2
import sl.e_2
import sl.c0_2
import sl.t_2
import sl.x0_2
import sl.x_2
import tl.g_2
import vl.g0_2

/**
 * Member scope that declares a `clone` function for the containing class.
 */
class CloneMethodDescriptor(storageManager: n_2, containingClass: e_2) :
    bn.e_2(storageManager, containingClass) {
    override fun i(): List<x_2> {
        val cloneMethod: g0_2
        // Exactly one function is declared, so the returned list always holds only this `clone`
        // entry.
        cloneMethod = g0_2.i1(l(), g_2.o1.b(), cloneName, b_2.a_2.DECLARATION, x0_2.a)
        // Declared OPEN, with both list arguments empty.
        cloneMethod.O0(
            null,
            l().G0(),
            listOf(),
            listOf(),
            ym.a_2.g(l()).i(),
            c0_2.OPEN,
            t_2.c
        )

        return listOf(cloneMethod)
    }

    companion object {
        val cloneName = f_2.j("clone")
    }
}
