package dev.vellelio.core;

import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.command.VellelioCommands;
import dev.vellelio.core.config.ClientConfig;
import dev.vellelio.core.config.ServerConfig;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The Firmament Ages core mod: registers the configs and every area of the mod. */
@Mod(VellelioCore.MOD_ID)
public final class VellelioCore {
    public static final String MOD_ID = "vellelio";
    public static final Logger LOGGER = LoggerFactory.getLogger("Vellelio");

    public VellelioCore(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        IEventBus bus = NeoForge.EVENT_BUS;
        AgeService.register(bus);
        VellelioCommands.register(bus);
    }
}
