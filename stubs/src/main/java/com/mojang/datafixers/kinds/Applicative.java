// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.Applicative.
package com.mojang.datafixers.kinds;

import com.mojang.datafixers.Products;

import java.util.List;
import java.util.function.Function;

/**
 * What can build one value out of several {@link App}s: a record codec's {@code Instance} combines
 * fields. Only {@code group(...)} and the combining step behind {@code Products.Pn.apply} are here.
 *
 * @param <F>  the type constructor's marker
 * @param <Mu> the marker of this applicative
 */
public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    /** Marker of an applicative. */
    interface Mu extends K1 {
    }

    /**
     * The stand-in's single combining step: an {@code App} of the value that {@code function}
     * builds from the values of all {@code parts}, given in order as an array.
     */
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<Object[], R> function);

    /** Groups one field so that {@code apply} can build a value from them. */
    default <T1> Products.P1<F, T1> group(App<F, T1> t1) {
        return new Products.P1<>(t1);
    }

    /** Groups 2 fields so that {@code apply} can build a value from them. */
    default <T1, T2> Products.P2<F, T1, T2> group(App<F, T1> t1, App<F, T2> t2) {
        return new Products.P2<>(t1, t2);
    }

    /** Groups 3 fields so that {@code apply} can build a value from them. */
    default <T1, T2, T3> Products.P3<F, T1, T2, T3> group(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
        return new Products.P3<>(t1, t2, t3);
    }

    /** Groups 4 fields so that {@code apply} can build a value from them. */
    default <T1, T2, T3, T4> Products.P4<F, T1, T2, T3, T4> group(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
        return new Products.P4<>(t1, t2, t3, t4);
    }

    /** Groups 5 fields so that {@code apply} can build a value from them. */
    default <T1, T2, T3, T4, T5> Products.P5<F, T1, T2, T3, T4, T5> group(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
        return new Products.P5<>(t1, t2, t3, t4, t5);
    }

    /** Groups 6 fields so that {@code apply} can build a value from them. */
    default <T1, T2, T3, T4, T5, T6> Products.P6<F, T1, T2, T3, T4, T5, T6> group(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6) {
        return new Products.P6<>(t1, t2, t3, t4, t5, t6);
    }

    /** Groups 7 fields so that {@code apply} can build a value from them. */
    default <T1, T2, T3, T4, T5, T6, T7> Products.P7<F, T1, T2, T3, T4, T5, T6, T7> group(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7) {
        return new Products.P7<>(t1, t2, t3, t4, t5, t6, t7);
    }

    /** Groups 8 fields so that {@code apply} can build a value from them. */
    default <T1, T2, T3, T4, T5, T6, T7, T8> Products.P8<F, T1, T2, T3, T4, T5, T6, T7, T8> group(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8) {
        return new Products.P8<>(t1, t2, t3, t4, t5, t6, t7, t8);
    }

    /** Groups 9 fields so that {@code apply} can build a value from them. */
    default <T1, T2, T3, T4, T5, T6, T7, T8, T9> Products.P9<F, T1, T2, T3, T4, T5, T6, T7, T8, T9> group(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5, App<F, T6> t6, App<F, T7> t7, App<F, T8> t8, App<F, T9> t9) {
        return new Products.P9<>(t1, t2, t3, t4, t5, t6, t7, t8, t9);
    }
}
