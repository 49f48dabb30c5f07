package dev.vellelio.core.client.immersion;

import dev.vellelio.core.compat.ftbquests.PinnedQuests;
import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.immersion.AgeStatus;
import dev.vellelio.core.immersion.HudFade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A small card drawn over the HUD naming the current age and, when there is
 * one, the goal item, followed by the pinned quest lines from
 * {@link PinnedQuests}. Its visibility follows {@link HudFade}, timed from
 * {@link ClientAgeStatus#shownAt} and the Age key.
 */
public final class AgeIndicatorLayer {

    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("vellelio", "age_indicator");

    private static final int MARGIN = 4;
    private static final int PAD = 4;
    private static final int ICON = 16;
    private static final int ROW_GAP = 4;
    private static final int LINE_GAP = 2;
    private static final int MAX_TITLE_WIDTH = 200;
    // Body text colour of the goal and pinned quest titles.
    private static final int TEXT = 0xE6DCC8;

    private AgeIndicatorLayer() {
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player, with the GUI hidden, with the debug screen up, or
        // while any screen is open.
        if (mc.player == null || mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()
                || mc.screen != null) {
            return;
        }
        // Before the first status there is no age to name.
        if (!ClientAgeStatus.known()) {
            return;
        }
        // Visibility comes from the configured HUD mode, the time since the
        // card was last stamped and the Age key.
        HudFade.Mode mode = ClientConfig.get(ClientConfig.HUD_MODE, HudFade.Mode.FADE);
        // The config holds seconds; the default 8 becomes 8000 ms.
        long showMs = ClientConfig.get(ClientConfig.HUD_SIGN_SECONDS, 8) * 1000L;
        float alpha = HudFade.alpha(mode, Util.getMillis(),
                ClientAgeStatus.shownAt(), showMs,
                ImmersionClient.ageKeyHeld(), ImmersionClient.ageKeyReleasedAt());
        // Below 5% opacity the card is skipped entirely, not drawn almost invisibly.
        if (alpha < 0.05F) {
            return;
        }

        AgeStatus st = ClientAgeStatus.get();
        Font font = mc.font;
        ItemStack goal = goalStack(st.goalItem());
        // Without a resolvable goal item, the goal key's translation is used instead. If that
        // translation is empty too, the goal part is dropped below.
        Component goalName = goal.isEmpty()
                ? Component.translatableWithFallback(st.goalKey(), "")
                : goal.getHoverName();

        Component line = Component.translatable("vellelio.age." + st.age().id() + ".name")
                .withStyle(ChatFormatting.GOLD);
        if (!goalName.getString().isEmpty()) {
            line = line.copy()
                    .append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.translatable("vellelio.hud.goal", goalName)
                            .withStyle(s -> s.withColor(TEXT)));
        }

        List<Component> pinned = pinnedLines(font);

        // The text starts past the icon and a 3 px gap: 4 + 16 + 3 = 23 px in. Without an icon it
        // starts at 4 px.
        int textX = PAD + (goal.isEmpty() ? 0 : ICON + 3);
        // The first row is as tall as the icon when there is one, otherwise one text line.
        int rowH = goal.isEmpty() ? font.lineHeight : ICON;
        int w = textX + font.width(line) + PAD;
        for (Component l : pinned) w = Math.max(w, PAD + font.width(l) + PAD);
        // There is no gap after the last pinned line. With 2 lines and lineHeight 9: 4 + 2 * (9 +
        // 2) - 2 = 24.
        int linesH = pinned.isEmpty() ? 0 : ROW_GAP + pinned.size() * (font.lineHeight + LINE_GAP) - LINE_GAP;
        int h = PAD + rowH + linesH + PAD;
        int x = MARGIN;
        // Slides down from above the top edge as alpha rises; fully in place at 1.
        int y = MARGIN - Math.round((1F - alpha) * (h + MARGIN));

        // Alpha goes into the top byte. With alpha 1 this is 0xFFFFFFFF; with alpha 0.5 the top
        // byte is 0x80.
        int color = 0xFFFFFF | (Math.round(alpha * 0xFF) << 24);

        g.pose().pushPose();
        g.pose().translate(0, 0, 50F);
        g.fill(x, y, x + w, y + h, (Math.round(alpha * 0xA0) << 24) | 0x140E08); // warm panel
        g.fill(x, y + h - 1, x + w, y + h, (Math.round(alpha * 0xC0) << 24) | 0xC8963C); // gold bottom edge

        if (!goal.isEmpty()) {
            g.renderItem(goal, x + PAD, y + PAD);
        }
        // This centres the text in the row, plus 1 px. With the icon: 4 + (16 - 9) / 2 + 1 = 8 px
        // below the top.
        g.drawString(font, line, x + textX, y + PAD + (rowH - font.lineHeight) / 2 + 1, color, true);

        int ly = y + PAD + rowH + ROW_GAP;
        for (Component l : pinned) {
            g.drawString(font, l, x + PAD, ly, color, true);
            ly += font.lineHeight + LINE_GAP;
        }
        g.pose().popPose();
    }

    /**
     * The pinned quests as display lines: the title, shortened with an
     * ellipsis past {@link #MAX_TITLE_WIDTH}, followed by the progress in gold.
     */
    private static List<Component> pinnedLines(Font font) {
        return PinnedQuests.lines().stream().<Component>map(l -> {
            // An entry flagged more() shows as a lone ellipsis line, with no title or progress.
            if (l.more()) return Component.literal("…").withStyle(s -> s.withColor(TEXT));
            String title = l.title();
            if (font.width(title) > MAX_TITLE_WIDTH) {
                // The ellipsis width is taken off first, so the shortened title plus "…" still
                // fits MAX_TITLE_WIDTH.
                title = font.plainSubstrByWidth(title, MAX_TITLE_WIDTH - font.width("…")) + "…";
            }
            return Component.literal(title).withStyle(s -> s.withColor(TEXT))
                    .append(Component.literal("  " + l.progress()).withStyle(ChatFormatting.GOLD));
        }).toList();
    }

    /**
     * Empty, unparseable or unregistered ids all give an empty stack, and then no icon is drawn.
     */
    private static ItemStack goalStack(String id) {
        if (id.isEmpty()) return ItemStack.EMPTY;
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(rl);
        // The item registry answers an unknown id with air, so air stands for "not found" here.
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }
}
