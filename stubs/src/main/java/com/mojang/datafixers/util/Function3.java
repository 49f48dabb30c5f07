// Stand-in for DataFixerUpper's com.mojang.datafixers.util.Function3.
package com.mojang.datafixers.util;

/** A function of 3 arguments, as taken by {@code Products.P3.apply}. */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    /** Applies the function. */
    R apply(T1 t1, T2 t2, T3 t3);
}
