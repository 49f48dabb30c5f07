// Stand-in for Minecraft's Merchant.
package net.minecraft.world.item.trading;

/** Something that trades. */
public interface Merchant {
    MerchantOffers getOffers();
}
