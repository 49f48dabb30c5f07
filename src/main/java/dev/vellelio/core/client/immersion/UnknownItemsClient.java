package dev.vellelio.core.client.immersion;

import dev.vellelio.core.immersion.UnknownItems;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

/**
 * Client half of the unknown items: decides from the client age view whether an item is unknown to the local player,
 * and masks such items in name tags and chat.
 */
@EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
public final class UnknownItemsClient {

    private UnknownItemsClient() {}

    /** True when the local player's age does not know this item; false for a missing or empty stack. */
    public static boolean masked(ItemStack stack) {
        // A player-less client is judged as non-creative.
        if (stack == null || stack.isEmpty()) return false;
        LocalPlayer p = Minecraft.getInstance().player;
        return UnknownItems.masked(ClientAgeView.current(), stack.getItem(), p != null && p.isCreative());
    }

    /** The display name every masked item carries, styled for use directly in a tooltip or a chat line. */
    public static MutableComponent name() {
        return Component.translatable("vellelio.unknown_item").withStyle(ChatFormatting.GRAY);
    }

    /** The item a dropped item or an item frame shows; empty for any other entity. */
    public static ItemStack shown(Entity e) {
        if (e instanceof ItemEntity item) return item.getItem();
        if (e instanceof ItemFrame frame) return frame.getItem();
        return ItemStack.EMPTY;
    }

    @SubscribeEvent
    public static void nameTag(RenderNameTagEvent event) {
        // Entities other than dropped items and frames give an empty stack, which is never masked.
        if (masked(shown(event.getEntity()))) event.setContent(name());
    }

    // LOW puts the mask after the other handlers have changed the message.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void chat(ClientChatReceivedEvent event) {
        // Before joining there is no player, and chat passes through untouched.
        if (Minecraft.getInstance().player == null) return;
        Component in = event.getMessage();
        Component out = mask(in);
        // Identity comparison: mask returns the same object when nothing was masked.
        if (out != in) event.setMessage(out);
    }

    /** The tree walk behind {@link #chat}: replaces every item hover of a masked item with the unknown name. */
    static Component mask(Component c) {
        HoverEvent hover = c.getStyle().getHoverEvent();
        if (hover != null && hover.getAction() == HoverEvent.Action.SHOW_ITEM) {
            HoverEvent.ItemStackInfo info = hover.getValue(HoverEvent.Action.SHOW_ITEM);
            // The replacement drops the siblings and translation arguments of the masked component
            // along with its text.
            if (info != null && masked(info.getItemStack())) {
                // A bracketed unknown name replaces the whole component, keeping its style.
                return Component.translatable("chat.square_brackets", name()).setStyle(c.getStyle());
            }
        }
        boolean changed = false;
        // plainCopy carries no siblings; they are appended below, masked where needed.
        MutableComponent copy = c.plainCopy().setStyle(c.getStyle());
        if (c.getContents() instanceof TranslatableContents t) {
            // Cloned so the arguments of the incoming message are never written to.
            Object[] args = t.getArgs().clone();
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Component a) {
                    Component m = mask(a);
                    if (m != a) {
                        args[i] = m;
                        changed = true;
                    }
                }
            }
            // Rebuilt before any sibling is appended, so replacing copy here loses nothing.
            if (changed) copy = Component.translatableWithFallback(t.getKey(), t.getFallback(), args).setStyle(c.getStyle());
        }
        for (Component s : c.getSiblings()) {
            Component m = mask(s);
            // changed covers both masked arguments and masked siblings.
            changed |= m != s;
            copy.append(m);
        }
        // Untouched subtrees come back as themselves, so a message without masked items is not rebuilt.
        return changed ? copy : c;
    }
}
