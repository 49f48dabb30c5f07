// Stand-in for Minecraft's ClientboundUpdateRecipesPacket: the recipe list sent to clients.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Every recipe the client may show. */
public class ClientboundUpdateRecipesPacket implements Packet<ClientGamePacketListener> {
    private final List<RecipeHolder<?>> recipes;

    public ClientboundUpdateRecipesPacket(Collection<RecipeHolder<?>> recipes) {
        this.recipes = List.copyOf(recipes);
    }

    public List<RecipeHolder<?>> getRecipes() {
        return recipes;
    }
}
