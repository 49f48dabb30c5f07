package dev.vellelio.core.compat;

import dev.vellelio.core.ark.ArkWork;
import dev.vellelio.core.compat.ae2.PortableCrafting;
import dev.vellelio.core.compat.ars.ArsSource;
import dev.vellelio.core.compat.create.CreateKinetics;
import dev.vellelio.core.compat.ftbteams.FtbTeamsCompat;
import dev.vellelio.core.compat.ie.IeMultiblockTicks;
import dev.vellelio.core.machine.CatalystHooks;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Joins the integrations whose mod is loaded, at common setup: the catalyst's and the Ark's hooks
 * (Ars Nouveau, Create, Immersive Engineering), AE2's portable crafting grid and the FTB Teams join. Each integration
 * class is touched only with its mod present.
 */
public final class Compat {

    private Compat() {}

    public static void register(IEventBus modBus, IEventBus bus) {
        modBus.addListener(FMLCommonSetupEvent.class, event -> install(bus));
    }

    /** Installs the hooks and listeners of every loaded mod. */
    public static void install(IEventBus bus) {
        ModList mods = ModList.get();
        if (mods.isLoaded("ars_nouveau")) CatalystHooks.source = ArsSource::take;
        if (mods.isLoaded("create")) {
            CatalystHooks.rotation = CreateKinetics::speed;
            ArkWork.kineticSpeed = CreateKinetics::speed;
        }
        if (mods.isLoaded("immersiveengineering")) CatalystHooks.multiblock = IeMultiblockTicks::tick;
        if (mods.isLoaded(PortableCrafting.MOD_ID)) PortableCrafting.register(bus);
        if (mods.isLoaded("ftbteams")) FtbTeamsCompat.register();
    }
}
