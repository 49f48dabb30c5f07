/*
 * Runs one named step of a JSON script against the block at a position and returns a short text
 * result, or null when the op is not one of its own. Steps insert chemicals through capabilities
 * or straight into tanks, fill named tanks of formed multiblocks, set fission and fusion reactor
 * controls, switch a fusion port's mode by reflection, install upgrades, configure the Digital
 * Miner and list a block's capabilities. probe builds a one-line description of a Mekanism block,
 * with generatorsProbe covering the Generators multiblocks. Each use of a Mekanism Generators
 * class sits behind a ModList check for mekanismgenerators.
 */
package dev.vellelio.core.compat.mekanism;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.MekanismAPI;
import mekanism.api.Upgrade;
import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalHandler;
import mekanism.api.chemical.IChemicalTank;
import mekanism.api.energy.IEnergyContainer;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.common.capabilities.Capabilities;
import mekanism.common.lib.multiblock.IMultiblock;
import mekanism.common.lib.multiblock.MultiblockData;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.machine.TileEntityDigitalMiner;
import mekanism.generators.common.content.fission.FissionReactorMultiblockData;
import mekanism.generators.common.content.fusion.FusionReactorMultiblockData;
import mekanism.generators.common.content.turbine.TurbineMultiblockData;
import mekanism.generators.common.tile.TileEntityGasGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Mekanism steps of the reference behavior: inserting chemicals, filling
 * multiblock tanks, driving reactors, fusion ports, upgrades and the Digital
 * Miner, plus a probe of a Mekanism block's state.
 */
public final class MekReference {

    private MekReference() {
    }

    /** One reference-behavior step; null = not ours. */
    @Nullable
    public static String step(String op, JsonObject s, ServerLevel level, BlockPos pos) {
        // be may be null; the instanceof tests below then fail and the matching "no ..." text is
        // returned, and mek_port checks for null explicitly.
        BlockEntity be = level.getBlockEntity(pos);
        switch (op) {
            case "chemical" -> {
                // The id and amount keys are read without a presence check; if one is absent,
                // s.get returns null and the step throws.
                Chemical chem = MekanismAPI.CHEMICAL_REGISTRY.get(ResourceLocation.parse(s.get("id").getAsString()));
                long amount = s.get("amount").getAsLong();
                Direction side = s.has("side") ? Direction.byName(s.get("side").getAsString()) : null;
                ChemicalStack stack = new ChemicalStack(MekanismAPI.CHEMICAL_REGISTRY.wrapAsHolder(chem), amount);
                ChemicalStack rest = stack;
                boolean any = false;
                // With a side given only that face is tried; otherwise the six faces in Direction
                // order each get what earlier faces refused, e.g. 1000 mB with north taking 600
                // and south 400 stops after south.
                for (Direction d : side != null ? new Direction[]{side} : Direction.values()) {
                    if (rest.isEmpty()) break;
                    IChemicalHandler h = level.getCapability(Capabilities.CHEMICAL.block(), pos, d);
                    if (h != null) {
                        any = true;
                        rest = h.insertChemical(rest, Action.EXECUTE);
                    }
                }
                // Fallback when no face exposes a chemical handler: the tile's tanks, fetched with
                // a null side, are filled one after another with AutomationType.INTERNAL.
                if (!any && be instanceof TileEntityMekanism tile) {
                    for (IChemicalTank t : tile.getChemicalTanks(null)) {
                        rest = t.insert(rest, Action.EXECUTE, AutomationType.INTERNAL);
                        if (rest.isEmpty()) break;
                    }
                    return "tanks took " + (amount - rest.getAmount()) + " of " + amount
                            + " mB " + s.get("id").getAsString();
                }
                // Neither a chemical handler nor a Mekanism tile was found.
                if (!any) return "no chemical handler";
                // The inserted figure is the amount minus what every handler refused.
                return "inserted " + (amount - rest.getAmount()) + " of " + amount + " mB "
                        + s.get("id").getAsString();
            }
            case "mek_tank" -> {
                // data() only yields formed multiblocks, so an unformed structure also reports "no
                // formed multiblock".
                MultiblockData data = data(be);
                if (data == null) return "no formed multiblock";
                // Valid tank names depend on the reactor type; see tank().
                IChemicalTank tank = tank(data, s.get("tank").getAsString());
                if (tank == null) return "no tank " + s.get("tank").getAsString();
                Chemical chem = MekanismAPI.CHEMICAL_REGISTRY.get(ResourceLocation.parse(s.get("id").getAsString()));
                long amount = s.get("amount").getAsLong();
                ChemicalStack rest = tank.insert(new ChemicalStack(MekanismAPI.CHEMICAL_REGISTRY.wrapAsHolder(chem), amount),
                        Action.EXECUTE, AutomationType.INTERNAL);
                return "tank " + s.get("tank").getAsString() + " took " + (amount - rest.getAmount()) + " of " + amount;
            }
            case "mek_fission" -> {
                if (!ModList.get().isLoaded("mekanismgenerators")) return "no Mekanism Generators";
                if (!(data(be) instanceof FissionReactorMultiblockData f))
                    return "no formed fission reactor";
                if (s.has("rate")) f.setRateLimit(s.get("rate").getAsDouble());
                if (s.has("active")) f.setActive(s.get("active").getAsBoolean());
                // Values are read back after the optional setters, so a step without rate or
                // active just reports the current state.
                return "rate limit " + f.rateLimit + ", active " + f.isActive()
                        + ", max burn " + f.getMaxBurnRate();
            }
            case "mek_fusion" -> {
                // Sets the injection rate, plasma temperature and burning state.
                if (!ModList.get().isLoaded("mekanismgenerators")) return "no Mekanism Generators";
                if (!(data(be) instanceof FusionReactorMultiblockData f))
                    return "no formed fusion reactor";
                // Each setting is optional and applied only when its key is present; the reply
                // reads all three back from the reactor.
                if (s.has("injection")) f.setInjectionRate(s.get("injection").getAsInt());
                if (s.has("plasma")) {
                    f.setPlasmaTemp(s.get("plasma").getAsDouble());
                    // The last tick's plasma temperature is set alongside.
                    f.setLastPlasmaTemp(s.get("plasma").getAsDouble());
                }
                if (s.has("burning")) f.setBurning(s.get("burning").getAsBoolean());
                return "injection " + f.getInjectionRate() + ", plasma " + f.getPlasmaTemp()
                        + ", burning " + f.isBurning();
            }
            case "capcheck" -> {
                // Which sided capabilities the block answers, and how much
                // strict energy each needs.
                StringBuilder out = new StringBuilder();
                List<Direction> sides = new ArrayList<>();
                // The null entry queries the unsided capability before the six faces.
                sides.add(null);
                sides.addAll(List.of(Direction.values()));
                for (Direction d : sides) {
                    IStrictEnergyHandler st = level.getCapability(
                            mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(), pos, d);
                    IEnergyStorage fe = level.getCapability(
                            net.neoforged.neoforge.capabilities.Capabilities.EnergyStorage.BLOCK, pos, d);
                    // Each entry names the handler classes found, "-" for none, and the strict
                    // need of container 0 only.
                    out.append(d == null ? "null" : d.getName()).append(": strict ")
                            .append(st == null ? "-" : st.getClass().getSimpleName())
                            .append(st == null ? "" : " needs " + st.getNeededEnergy(0))
                            .append(", FE ").append(fe == null ? "-" : fe.getClass().getSimpleName())
                            .append("; ");
                }
                return out.toString();
            }
            case "mek_port" -> {
                // Fusion reactor port: sets the output mode from "output".
                if (be == null || !be.getClass().getSimpleName().equals("TileEntityFusionReactorPort"))
                    return "no fusion reactor port";
                try {
                    // getDeclaredMethod finds only methods declared on the port class itself, and
                    // setAccessible lets a non-public one be called; the mode is then read back
                    // through portMode.
                    var m = be.getClass().getDeclaredMethod("setMode", boolean.class);
                    m.setAccessible(true);
                    m.invoke(be, s.get("output").getAsBoolean());
                    return "output mode " + portMode(be);
                } catch (ReflectiveOperationException e) {
                    return "cannot set the mode: " + e;
                }
            }
            case "mek_upgrades" -> {
                // Installs the upgrades named by the step's keys, e.g.
                // {"speed": 4, "energy": 2}.
                if (!(be instanceof TileEntityMekanism tile) || !tile.supportsUpgrades())
                    return "no upgradeable Mekanism block";
                StringBuilder out = new StringBuilder();
                for (String key : s.keySet()) {
                    // These keys belong to the step itself; every other key must name an Upgrade
                    // constant once upper-cased, e.g. "speed" to SPEED, or valueOf throws
                    // IllegalArgumentException.
                    if (key.equals("op") || key.equals("at") || key.equals("every") || key.equals("quiet")) continue;
                    Upgrade u = Upgrade.valueOf(key.toUpperCase(java.util.Locale.ROOT));
                    // The reply shows the count addUpgrades returns, which is not always the count
                    // requested.
                    int added = tile.getComponent().addUpgrades(u, s.get(key).getAsInt());
                    out.append(u).append(" +").append(added).append(' ');
                }
                // trim drops the trailing space; with no upgrade keys the result is an empty
                // string, still a handled step rather than null.
                return out.toString().trim();
            }
            case "mek_miner" -> {
                if (!(be instanceof TileEntityDigitalMiner miner)) return "no Digital Miner";
                if (s.has("radius")) miner.setRadiusFromPacket(s.get("radius").getAsInt());
                if (s.has("min_y")) miner.setMinYFromPacket(s.get("min_y").getAsInt());
                if (s.has("max_y")) miner.setMaxYFromPacket(s.get("max_y").getAsInt());
                // The miner offers only a toggle, so it is flipped just when the requested value
                // differs from the current one.
                if (s.has("inverse") && s.get("inverse").getAsBoolean() != miner.getInverse())
                    miner.toggleInverse();
                // start is called only for "start": true; false does not stop a running miner.
                if (s.has("start") && s.get("start").getAsBoolean()) miner.start();
                return "radius " + miner.getRadius() + ", y " + miner.getMinY() + ".."
                        + miner.getMaxY() + ", inverse " + miner.getInverse();
            }
            default -> {
                // Null tells the caller this op belongs to another handler.
                return null;
            }
        }
    }

    /**
     * Reads a fusion port's mode the same way mek_port sets it, returning "?" when the method
     * cannot be reached or called.
     */
    static String portMode(BlockEntity be) {
        try {
            var m = be.getClass().getDeclaredMethod("getMode");
            m.setAccessible(true);
            return String.valueOf(m.invoke(be));
        } catch (ReflectiveOperationException e) {
            return "?";
        }
    }

    /**
     * Null for a non-multiblock, a null block entity, missing data or an unformed structure.
     */
    private static @Nullable MultiblockData data(@Nullable BlockEntity be) {
        if (be instanceof IMultiblock<?> mb) {
            MultiblockData d = mb.getMultiblock();
            return d != null && d.isFormed() ? d : null;
        }
        return null;
    }

    /**
     * Fission exposes only "fuel", fusion "deuterium", "tritium" and "fuel"; any other name,
     * multiblock type or a missing Generators mod gives null.
     */
    private static @Nullable IChemicalTank tank(MultiblockData data, String name) {
        if (!ModList.get().isLoaded("mekanismgenerators")) return null;
        if (data instanceof FissionReactorMultiblockData f) {
            return "fuel".equals(name) ? f.fuelTank : null;
        }
        if (data instanceof mekanism.generators.common.content.fusion.FusionReactorMultiblockData f) {
            return switch (name) {
                case "deuterium" -> f.deuteriumTank;
                case "tritium" -> f.tritiumTank;
                case "fuel" -> f.fuelTank;
                default -> null;
            };
        }
        return null;
    }

    /** Describes the Mekanism block at pos, or null when it is none of ours. */
    public static @Nullable String probe(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof IMultiblock<?> mb) {
            MultiblockData d = mb.getMultiblock();
            // An unformed multiblock is reported with its block's string form.
            if (d == null || !d.isFormed()) return be.getBlockState().getBlock() + " not formed";
            if (ModList.get().isLoaded("mekanismgenerators")) {
                String g = generatorsProbe(d);
                // g is null for multiblocks other than fission, turbine and fusion, which fall
                // through to the plain "formed" line; the port's mode is appended only for the
                // fusion reactor port.
                if (g != null) {
                    return g + (be.getClass().getSimpleName().equals("TileEntityFusionReactorPort")
                            ? ", port output " + portMode(be) : "");
                }
            }
            return d.getClass().getSimpleName() + " formed";
        }
        if (be instanceof TileEntityDigitalMiner m) {
            return String.format(java.util.Locale.ROOT, "digital miner: radius %d, inverse %s, speed %d,"
                            + " energy %d upgrades, energy %d J stored", m.getRadius(), m.getInverse(),
                    m.getComponent().getUpgrades(Upgrade.SPEED),
                    m.getComponent().getUpgrades(Upgrade.ENERGY),
                    m.getEnergyContainer() == null ? -1L : m.getEnergyContainer().getEnergy());
        }
        if (ModList.get().isLoaded("mekanismgenerators")
                && be instanceof TileEntityGasGenerator g) {
            return String.format(java.util.Locale.ROOT, "gas-burning generator: generation %d J/t,"
                    + " used %.3f mB/t, fuel %d mB, burn ticks %d",
                    g.getGenerationRate(), g.getUsed(), g.fuelTank.getStored(), g.getMaxBurnTicks());
        }
        // Generic fallback for any other Mekanism tile: one entry per chemical tank and energy
        // container fetched with a null side, then installed upgrade types when upgrades are
        // supported.
        if (be instanceof TileEntityMekanism t) {
            StringBuilder tanks = new StringBuilder();
            for (IChemicalTank c : t.getChemicalTanks(null)) {
                tanks.append(", chemical ").append(c.getStored()).append(" of ").append(c.getCapacity());
            }
            for (IEnergyContainer e : t.getEnergyContainers(null)) {
                tanks.append(", energy ").append(e.getEnergy()).append(" J");
            }
            return BuiltInRegistries.BLOCK.getKey(be.getBlockState().getBlock()).toString() + tanks
                    + (t.supportsUpgrades()
                            ? ", upgrades " + t.getComponent().getInstalledTypes() : "");
        }
        // Null means the block is not a Mekanism one this probe knows.
        return null;
    }

    private static @Nullable String generatorsProbe(MultiblockData d) {
        if (d instanceof FissionReactorMultiblockData f) {
            return String.format(java.util.Locale.ROOT, "fission: active %s, rate limit %.2f,"
                            + " burn %.3f mB/t, boil %d mB/t, efficiency %.3f, temp %.0f K,"
                            + " damage %.1f %%, fuel %d, coolant %d, heated %d, waste %d,"
                            + " assemblies max burn %d", f.isActive(), f.rateLimit, f.lastBurnRate,
                    f.lastBoilRate, f.getBoilEfficiency(), f.heatCapacitor.getTemperature(),
                    f.reactorDamage, f.fuelTank.getStored(),
                    f.coolantTank.getFluidTank().getFluidAmount() + f.coolantTank.getChemicalTank().getStored(),
                    f.heatedCoolantTank.getStored(), f.wasteTank.getStored(), f.getMaxBurnRate());
        }
        if (d instanceof TurbineMultiblockData t) {
            return String.format(java.util.Locale.ROOT, "turbine: blades %d, coils %d, vents %d,"
                            + " dispersers %d, lower volume %d, steam in %d mB/t, flow %d mB/t,"
                            + " steam %d of %d, energy %d of %d J,"
                            + " max production %d J/t, max flow %d mB/t", t.blades, t.coils, t.vents,
                    t.getDispersers(), t.lowerVolume, t.lastSteamInput, t.clientFlow,
                    t.chemicalTank.getStored(), t.getSteamCapacity(), t.energyContainer.getEnergy(),
                    t.getEnergyCapacity(), t.getMaxProduction(), t.getMaxFlowRate());
        }
        if (d instanceof FusionReactorMultiblockData f) {
            return String.format(java.util.Locale.ROOT, "fusion: burning %s, injection %d,"
                            + " plasma %.3e K, case %.3e K, passive %d J/t (Mekanism's figure, current), steam"
                            + " %d mB/t (current), D %d, T %d, D-T %d, water %d, steam %d, energy %d J",
                    f.isBurning(), f.getInjectionRate(), f.getPlasmaTemp(), f.getCaseTemp(),
                    f.getPassiveGeneration(false, true), f.getSteamPerTick(true),
                    f.deuteriumTank.getStored(), f.tritiumTank.getStored(), f.fuelTank.getStored(),
                    f.waterTank.getFluidAmount(), f.steamTank.getStored(),
                    f.energyContainer.getEnergy());
        }
        // Null sends probe to its generic "formed" description.
        return null;
    }
}
