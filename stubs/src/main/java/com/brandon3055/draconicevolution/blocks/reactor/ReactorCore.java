// Stand-in for Draconic Evolution's ReactorCore block.
package com.brandon3055.draconicevolution.blocks.reactor;

import net.minecraft.world.level.block.Block;

/** The reactor core block. */
public class ReactorCore extends Block {
    public ReactorCore(Properties properties) {
        super(properties);
    }
}
