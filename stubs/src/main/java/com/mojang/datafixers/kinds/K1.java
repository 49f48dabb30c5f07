// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.K1.
package com.mojang.datafixers.kinds;

/** Marker for a type constructor of one argument, the {@code F} of {@link App}. */
public interface K1 {
}
