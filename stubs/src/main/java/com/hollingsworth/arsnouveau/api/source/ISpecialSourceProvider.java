// Stand-in for Ars Nouveau's ISpecialSourceProvider: a source container that gave Source.
package com.hollingsworth.arsnouveau.api.source;

import net.minecraft.core.BlockPos;

/** Where the Source came from. */
public interface ISpecialSourceProvider {
    BlockPos getCurrentPos();
}
