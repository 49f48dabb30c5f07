// Stand-in for Modonomicon's ModonomiconAPI: entry to the loaded multiblocks.
package com.klikli_dev.modonomicon.api;

import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.modonomicon.apiimpl.ModonomiconApiImpl;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Modonomicon's API. */
public interface ModonomiconAPI {
    static ModonomiconAPI get() {
        return ModonomiconApiImpl.INSTANCE;
    }

    /** False: this is a working implementation. */
    boolean isStub();

    /** The multiblock of that id, or null when none is loaded. */
    @Nullable
    Multiblock getMultiblock(ResourceLocation id);

    /** Every loaded multiblock by id. */
    Map<ResourceLocation, Multiblock> getMultiblocks();
}
