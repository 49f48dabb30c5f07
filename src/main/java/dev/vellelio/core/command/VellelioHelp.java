package dev.vellelio.core.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

/**
 * The {@code /vellelio} page, read from the live dispatcher, so it lists exactly the subcommands
 * registered on this server that the source may run.
 */
public final class VellelioHelp {

    private VellelioHelp() {}

    /** Sends the page to the source; returns the number of lines. */
    static int list(CommandContext<CommandSourceStack> c) {
        CommandSourceStack src = c.getSource();
        List<String> lines = lines(src.getServer().getCommands().getDispatcher(), src);
        src.sendSuccess(() -> Component.literal("Firmament Ages commands").withStyle(ChatFormatting.GOLD), false);
        for (String l : lines) {
            src.sendSuccess(() -> Component.literal(l), false);
        }
        return lines.size();
    }

    /** Every command the source can run, as {@code /vellelio <usage>}, ordered by name. */
    static List<String> lines(CommandDispatcher<CommandSourceStack> d, CommandSourceStack src) {
        // Without a vellelio node the page has no lines, and only the heading is sent.
        CommandNode<CommandSourceStack> root = d.getRoot().getChild("vellelio");
        List<String> out = new ArrayList<>();
        if (root == null) {
            return out;
        }
        // Smart usage is computed for this source. A child missing from the map falls back to its
        // plain usage text.
        Map<CommandNode<CommandSourceStack>, String> usage = d.getSmartUsage(root, src);
        // Children the source may not run are dropped, and the rest are sorted by name.
        root.getChildren().stream()
                .filter(n -> n.canUse(src))
                .sorted((a, b) -> a.getName().compareTo(b.getName()))
                .forEach(n -> out.add("/vellelio " + unbracket(n.getName(), usage.getOrDefault(n, n.getUsageText()))));
        return out;
    }

    /** Drops the brackets Brigadier's usage puts around the node's own name. */
    static String unbracket(String name, String usage) {
        String b = "[" + name + "]";
        // For example, name "isles" with usage "[isles] locate" gives "isles locate". Usage
        // without the bracketed prefix is returned unchanged.
        return usage.startsWith(b) ? name + usage.substring(b.length()) : usage;
    }

}
