package dev.vellelio.core.client;

import com.klikli_dev.modonomicon.api.ModonomiconAPI;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.modonomicon.client.render.MultiblockPreviewRenderer;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.net.ShrinePreviewPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.fml.ModList;

/**
 * Shows the ghost of a broken multiblock the server points at, through Modonomicon's
 * multiblock preview; without Modonomicon there is no preview.
 */
public final class PreviewBridge {
    private PreviewBridge() {}

    /** Shows the payload's multiblock anchored at its position, turned by its rotation. */
    public static void show(ShrinePreviewPayload payload) {
        if (ModList.get().isLoaded("modonomicon")) {
            Modonomicon.show(payload.multiblock(), payload.pos(), Rotation.values()[
                    Math.floorMod(payload.rotation(), Rotation.values().length)]);
        }
    }

    /** Hides the preview. */
    public static void clear() {
        if (ModList.get().isLoaded("modonomicon")) {
            Modonomicon.clear();
        }
    }

    /** Modonomicon's classes, reached only once it is known to be loaded. */
    private static final class Modonomicon {
        static void show(ResourceLocation id, BlockPos pos, Rotation rotation) {
            Multiblock mb = ModonomiconAPI.get().getMultiblock(id);
            if (mb == null) {
                VellelioCore.LOGGER.warn("Preview of {}: Modonomicon has no such multiblock", id);
                return;
            }
            MultiblockPreviewRenderer.setMultiblock(mb, Component.translatableWithFallback(
                    "multiblock." + id.getNamespace() + "." + id.getPath().replace('/', '.'), id.getPath()), false);
            MultiblockPreviewRenderer.anchorTo(pos, rotation);
        }

        static void clear() {
            MultiblockPreviewRenderer.setMultiblock(null, Component.empty(), false);
        }
    }
}
