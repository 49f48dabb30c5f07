// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.App.
package com.mojang.datafixers.kinds;

/**
 * A value of the type constructor {@code F} applied to {@code A}; for a record codec, a field
 * ({@code RecordCodecBuilder<O, A>} is an {@code App<RecordCodecBuilder.Mu<O>, A>}).
 *
 * @param <F> the type constructor's marker
 * @param <A> the type it is applied to
 */
public interface App<F extends K1, A> {
}
