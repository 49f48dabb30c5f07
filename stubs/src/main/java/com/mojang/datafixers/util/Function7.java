// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Function7.
package com.mojang.datafixers.util;

/** A function of 7 arguments, as taken by {@code Products.P7.apply}. */
@FunctionalInterface
public interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
    /** Applies the function. */
    R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);
}
