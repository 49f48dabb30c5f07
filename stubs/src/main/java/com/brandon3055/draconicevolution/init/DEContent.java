// Stand-in for Draconic Evolution's DEContent: the reactor blocks the tree places.
package com.brandon3055.draconicevolution.init;

import com.brandon3055.draconicevolution.blocks.reactor.ReactorComponent;
import com.brandon3055.draconicevolution.blocks.reactor.ReactorCore;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** The reactor blocks, made when first asked for (Draconic's registration does not run here). */
public final class DEContent {
    public static final Supplier<ReactorCore> REACTOR_CORE =
            memo(() -> new ReactorCore(BlockBehaviour.Properties.of()));
    public static final Supplier<ReactorComponent> REACTOR_STABILIZER =
            memo(() -> new ReactorComponent(BlockBehaviour.Properties.of(), false));
    public static final Supplier<ReactorComponent> REACTOR_INJECTOR =
            memo(() -> new ReactorComponent(BlockBehaviour.Properties.of(), true));

    private DEContent() {
    }

    private static <T> Supplier<T> memo(Supplier<T> make) {
        return new Supplier<>() {
            private T value;

            @Override
            public synchronized T get() {
                if (value == null) value = make.get();
                return value;
            }
        };
    }
}
