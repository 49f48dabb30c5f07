// Stand-in for Ad Astra's ModBlocks: the launch pad, registered when the class loads.
package earth.terrarium.adastra.common.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Ad Astra's blocks the mod names by id. */
public final class ModBlocks {
    public static final Block LAUNCH_PAD = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("ad_astra", "launch_pad"), new Block(BlockBehaviour.Properties.of()));

    private ModBlocks() {
    }
}
