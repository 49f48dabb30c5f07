/*
 * Builds the processor and catalyst command branches, which print machine state as text and, for
 * the processor, fill it with items, energy, chemical and fluids. Each executor resolves a loaded
 * block position and checks the block entity's type before reading it. Status and feed output goes
 * through say, so every line reaches both the caller and the server log. Feed tops up the inputs
 * of whichever recipe matches the given item, or the item already in slot 0, and the status text
 * is built by lines so it is separate from sending.
 */
package dev.vellelio.core.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.compat.mekanism.ProcessorChemicals;
import dev.vellelio.core.config.ServerConfig;
import dev.vellelio.core.machine.ArcaneCatalystBlockEntity;
import dev.vellelio.core.machine.MachineText;
import dev.vellelio.core.machine.OreProcessingRecipe;
import dev.vellelio.core.machine.OreProcessorBlockEntity;
import dev.vellelio.core.machine.ProcessorRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.ModList;

/**
 * The processor and catalyst command branches: report machine state and, when simulation is allowed in
 * the server config, feed the Ore Processor directly.
 */
final class MachineCommands {
    private MachineCommands() {
    }

    /** processor status <pos> | feed <pos> [<item> <count> [dry]]. */
    static LiteralArgumentBuilder<CommandSourceStack> processor(CommandBuildContext ctx) {
        // A bare "feed <pos>" and "feed <pos> <item> <count>" both pass true for lubricant; only
        // the trailing "dry" literal passes false. Count is limited to 1..64 by the argument type.
        return Commands.literal("processor")
                .then(Commands.literal("status")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(MachineCommands::processorStatus)))
                .then(Commands.literal("feed")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(c -> feed(c, ItemStack.EMPTY, true))
                                .then(Commands.argument("item", ItemArgument.item(ctx))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
                                                .executes(c -> feed(c,
                                                        ItemArgument.getItem(c, "item").createItemStack(
                                                                IntegerArgumentType.getInteger(c, "count"), false),
                                                        true))
                                                .then(Commands.literal("dry")
                                                        .executes(c -> feed(c,
                                                                ItemArgument.getItem(c, "item").createItemStack(
                                                                        IntegerArgumentType.getInteger(c, "count"),
                                                                        false),
                                                                false)))))));
    }

    /** catalyst status <pos>. */
    static LiteralArgumentBuilder<CommandSourceStack> catalyst() {
        return Commands.literal("catalyst")
                .then(Commands.literal("status")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(MachineCommands::catalystStatus)));
    }

    /** Sends a line to the source and writes it to the log as well. */
    private static void say(CommandSourceStack src, String l) {
        // Logging happens before sending, so the line is recorded even for a console source.
        VellelioCore.LOGGER.info(l);
        src.sendSuccess(() -> Component.literal(l), false);
    }

    /** Returns the processor's progress percent. */
    private static int processorStatus(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
        if (c.getSource().getLevel().getBlockEntity(pos) instanceof OreProcessorBlockEntity be) {
            for (String l : lines(be)) say(c.getSource(), l);
            // The result is the progress percent, so a machine at 0% returns the same value as a
            // missing one.
            return be.percent();
        }
        c.getSource().sendFailure(Component.literal("No Ore Processor at " + pos.toShortString()));
        return 0;
    }

    /**
     * Produces three lines: a summary of state, percent, lubrication and recipe id (or "none");
     * the slot contents; then energy, chemical, fluid and lubricant.
     */
    static List<String> lines(OreProcessorBlockEntity be) {
        List<String> out = new ArrayList<>();
        RecipeHolder<OreProcessingRecipe> r = be.recipe();
        out.add("Ore Processor at " + be.getBlockPos().toShortString() + ": " + be.reason() + " " + be.percent()
                + "%" + (be.lubricated() ? " lubricated" : "") + ", recipe "
                + (r == null ? "none" : r.id()));
        StringBuilder items = new StringBuilder("  slots:");
        // Reads slots 0 to 4 inclusive, five in all; for example "  slots: 3 minecraft:iron_ore -
        // - - -" when only slot 0 holds items.
        for (int i = 0; i <= 4; i++) {
            ItemStack s = be.stack(i);
            items.append(' ').append(s.isEmpty() ? "-"
                    : s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()));
        }
        out.add(items.toString());
        out.add("  energy " + be.energy() + " of " + be.energyCapacity() + " FE; chemical "
                + (be.chemical() == null ? "-" : be.chemicalAmount() + " mB " + be.chemical())
                + "; fluid " + fluid(be.fluid()) + "; lubricant " + fluid(be.lubricant()));
        return out;
    }

    private static String fluid(net.neoforged.neoforge.fluids.FluidStack f) {
        // An empty stack shows as "-"; otherwise amount and registry id, such as "1000 mB
        // minecraft:water".
        return f.isEmpty() ? "-" : f.getAmount() + " mB " + BuiltInRegistries.FLUID.getKey(f.getFluid());
    }

    private static int feed(CommandContext<CommandSourceStack> c, ItemStack item, boolean lubricant)
            throws CommandSyntaxException {
        // The config gate is checked before the position is resolved, so a disabled server never
        // touches the block.
        if (!ServerConfig.allowSimulate()) {
            c.getSource().sendFailure(Component.literal(
                    "Disabled; set debug.allowSimulate = true in vellelio-server.toml"));
            return 0;
        }
        ServerLevel level = c.getSource().getLevel();
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
        if (!(level.getBlockEntity(pos) instanceof OreProcessorBlockEntity be)) {
            c.getSource().sendFailure(Component.literal("No Ore Processor at " + pos.toShortString()));
            return 0;
        }
        if (!item.isEmpty()) {
            // Inserts for real into slot 0; the stack returned is the part that did not fit, so 64
            // offered with 10 left over reports "put in 54".
            ItemStack left = be.itemHandler().insertItem(0, item, false);
            say(c.getSource(), "put in " + (item.getCount() - left.getCount()) + " "
                    + BuiltInRegistries.ITEM.getKey(item.getItem()));
        }
        // Without an item argument, the recipe is chosen from whatever already sits in slot 0.
        ItemStack probe = item.isEmpty() ? be.stack(0) : item;
        var recipe = ProcessorRecipes.forInput(level, probe);
        // Items inserted above stay in the machine even when no recipe matches.
        if (recipe.isEmpty()) {
            c.getSource().sendFailure(Component.literal("No live ore_processing recipe takes "
                    + BuiltInRegistries.ITEM.getKey(probe.getItem()) + " (the Singularity Age opens them)"));
            return 0;
        }
        var r = recipe.get().value();
        // Repeats until the handler accepts nothing, so the buffer ends full even when one call
        // accepts less than offered.
        while (be.energyHandler().receiveEnergy(Integer.MAX_VALUE, false) > 0) { }
        // With Mekanism present the chemical goes through its compat path, otherwise through the
        // block entity's own tank; either way 16000 mB is offered and the accepted amount is
        // reported.
        long chem = ModList.get().isLoaded("mekanism")
                ? ProcessorChemicals.insert(be, r.chemical().id(), 16000L)
                : be.insertChemical(r.chemical().id(), 16000L, false);
        int fl = fill(be, r.fluid().getFluids(), 16000);
        // Lubricant is added only when the flag is set and the recipe names one; otherwise the
        // report shows 0.
        int lub = lubricant ? r.lubricant().map(l -> fill(be, l.getFluids(), 8000)).orElse(0) : 0;
        say(c.getSource(), "fed " + recipe.get().id() + ": energy " + be.energy() + " FE, "
                + chem + " mB " + r.chemical().id() + ", " + fl + " mB fluid, " + lub + " mB lubricant");
        // Returns 1 even if some inputs were only partly accepted; the message carries the actual
        // amounts.
        return 1;
    }

    /**
     * Tries the candidate fluids in order and stops at the first one the handler accepts any of,
     * returning that amount; 0 if none is accepted or the array is empty.
     */
    private static int fill(OreProcessorBlockEntity be, net.neoforged.neoforge.fluids.FluidStack[] options, int amount) {
        for (net.neoforged.neoforge.fluids.FluidStack f : options) {
            int n = be.fluidHandler().fill(f.copyWithAmount(amount), net.neoforged.neoforge.fluids.capability
                    .IFluidHandler.FluidAction.EXECUTE);
            if (n > 0) return n;
        }
        return 0;
    }

    /**
     * Reports the catalyst's facing, status, energy, extra ticks given and FE paid, followed by
     * its state text.
     */
    private static int catalystStatus(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(c, "pos");
        if (!(c.getSource().getLevel().getBlockEntity(pos) instanceof ArcaneCatalystBlockEntity be)) {
            c.getSource().sendFailure(Component.literal("No Arcane Catalyst at " + pos.toShortString()));
            return 0;
        }
        say(c.getSource(), "Arcane Catalyst at " + pos.toShortString() + " facing " + be.facing() + ": "
                + be.status() + ", energy " + be.energy() + " FE, extra ticks given " + be.extraTicksGiven()
                + ", FE paid " + be.fePaid() + " (" + MachineText.catalystState(be).getString() + ")");
        // The extra tick count is clamped to Integer.MAX_VALUE because a command result is an int.
        return (int) Math.min(Integer.MAX_VALUE, be.extraTicksGiven());
    }
}
