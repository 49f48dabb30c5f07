// Stand-in for Modonomicon's API implementation.
package com.klikli_dev.modonomicon.apiimpl;

import com.klikli_dev.modonomicon.api.ModonomiconAPI;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.modonomicon.data.MultiblockDataManager;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** The API over {@link MultiblockDataManager}. */
public final class ModonomiconApiImpl implements ModonomiconAPI {
    public static final ModonomiconApiImpl INSTANCE = new ModonomiconApiImpl();

    private ModonomiconApiImpl() {
    }

    @Override
    public boolean isStub() {
        return false;
    }

    @Override
    public Multiblock getMultiblock(ResourceLocation id) {
        return MultiblockDataManager.get().getMultiblock(id);
    }

    @Override
    public Map<ResourceLocation, Multiblock> getMultiblocks() {
        return MultiblockDataManager.get().getMultiblocks();
    }
}
