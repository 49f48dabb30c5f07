package dev.vellelio.core.machine;

import dev.vellelio.core.config.ServerConfig;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/** Display text derived from machine state. */
public final class MachineText {
    private MachineText() {}

    /** Integer-only, locale-stable grouping, independent of the client's locale. */
    public static String n(long v) {
        // Example: 1234567 is formatted as "1,234,567".
        return NumberFormat.getIntegerInstance(Locale.ROOT).format(v);
    }

    /** Translation key for a chemical id: {@code chemical.<namespace>.<path with '/' as '.'>}. */
    public static Component chemicalName(ResourceLocation id) {
        // Example: an id with namespace "ns" and path "a/b" becomes "chemical.ns.a.b".
        return Component.translatable("chemical." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }

    /** One-line state, derived from the machine's reason. */
    public static MutableComponent processorState(OreProcessorBlockEntity be) {
        ProcessorRules.Reason r = be.reason();
        ItemStack out = be.pendingResult();
        if (r == ProcessorRules.Reason.WORKING) {
            // Both keys take the same arguments in this order: count, item name, percent.
            return Component.translatable(be.lubricated() ? "vellelio.processor.working.lubricated"
                    : "vellelio.processor.working", out.getCount(), out.getHoverName(), be.percent())
                    .withStyle(ChatFormatting.GREEN);
        }
        // Every other reason maps to its own key with no arguments.
        return Component.translatable("vellelio.processor.reason." + r.key()).withStyle(ChatFormatting.GRAY);
    }

    /** Derived tank breakdown in a fixed order: FE → chemical → primary → lubricant. Empty entries omitted. */
    public static List<Component> processorTanks(OreProcessorBlockEntity be) {
        List<Component> out = new ArrayList<>();
        // The energy line is always present, even at 0. Only the tanks are omitted when empty.
        out.add(Component.translatable("vellelio.processor.energy", n(be.energy()), n(be.energyCapacity())));
        ResourceLocation chem = be.chemical();
        // A chemical line needs both an id and a positive amount.
        if (chem != null && be.chemicalAmount() > 0) {
            out.add(Component.translatable("vellelio.processor.tank", chemicalName(chem), n(be.chemicalAmount())));
        }
        FluidStack f = be.fluid();
        if (!f.isEmpty()) out.add(Component.translatable("vellelio.processor.tank", f.getHoverName(), n(f.getAmount())));
        FluidStack l = be.lubricant();
        if (!l.isEmpty()) out.add(Component.translatable("vellelio.processor.tank", l.getHoverName(), n(l.getAmount())));
        return out;
    }

    /** One state line: quickening with the configured percentage, the minimum RPM when there is no
     *  rotation, or the status key otherwise. */
    public static MutableComponent catalystState(ArcaneCatalystBlockEntity be) {
        ArcaneCatalystBlockEntity.Status s = be.status();
        if (s == ArcaneCatalystBlockEntity.Status.QUICKENING) {
            // Shows the configured rate, not measured ticks. Example: 0.15 shows 15.
            int pct = (int) Math.round(ServerConfig.catalystExtraTicks() * 100);
            return Component.translatable("vellelio.catalyst.quickening", pct).withStyle(ChatFormatting.LIGHT_PURPLE);
        }
        if (s == ArcaneCatalystBlockEntity.Status.NO_ROTATION) {
            // The only status that passes an argument, the configured minimum RPM.
            return Component.translatable("vellelio.catalyst.no_rotation",
                    ServerConfig.catalystMinRpm()).withStyle(ChatFormatting.GRAY);
        }
        return Component.translatable("vellelio.catalyst." + s.key()).withStyle(ChatFormatting.GRAY);
    }
}
