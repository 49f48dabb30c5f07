// Stand-in for DataFixerUpper's Type: a data-fixer type (only named by BlockEntityType.Builder.build).
package com.mojang.datafixers.types;

/** A data-fixer type; the stand-in has no data fixers. */
public abstract class Type<A> {
}
