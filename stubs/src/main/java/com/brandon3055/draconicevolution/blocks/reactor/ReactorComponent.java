// Stand-in for Draconic Evolution's ReactorComponent block: a stabilizer or an injector.
package com.brandon3055.draconicevolution.blocks.reactor;

import net.minecraft.world.level.block.Block;

/** A reactor stabilizer or injector block. */
public class ReactorComponent extends Block {
    private final boolean injector;

    public ReactorComponent(Properties properties, boolean injector) {
        super(properties);
        this.injector = injector;
    }

    public boolean isInjector() {
        return injector;
    }
}
