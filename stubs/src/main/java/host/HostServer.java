// The host example: a short stand-in dedicated server. It does what NeoForge does for a server
// (construct the mods, post the mod-bus events in order, load configs and data, register commands,
// start, tick, stop) and reads console lines; a few host verbs stand for what players' clients do.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Starts the mods found on the classpath in a server kept in a run folder. Tests use it directly:
 * {@link #start(Path)}, {@link #run(String)}, {@link #tick(int)}, {@link #stop()}.
 */
public final class HostServer {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    /** The mods, constructed once per process, as in the game: worlds come and go, the mods stay. */
    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean booted;

    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final MinecraftServer server;
    /** The attachments of the players who left, given back when they join again (the game's player data). */
    private final Map<java.util.UUID, net.minecraft.nbt.CompoundTag> playerData = new java.util.HashMap<>();
    private boolean stopped;
    /** The client's player (single player: the first to join), or null; its client commands. */
    private java.util.UUID clientPlayer;
    private com.mojang.brigadier.CommandDispatcher<CommandSourceStack> clientCommands;
    /** The HUD layers the mods registered, by id. */
    private static final Map<ResourceLocation, net.minecraft.client.gui.LayeredDraw.Layer> GUI_LAYERS = new LinkedHashMap<>();

    private HostServer(Path runDir) {
        boot();
        StandInMods.register();
        net.neoforged.fml.loading.FMLPaths.GAMEDIR.set(runDir);
        // The client's configs, from the game folder's config/ (the run folder is the game folder).
        for (ModContainer m : MODS) {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, runDir.resolve("config"), m.getEventBus());
        }
        server = new MinecraftServer(runDir, runDir.resolve("world"), this::console);
        startServer();
    }

    private static synchronized void boot() {
        if (!booted) {
            booted = true;
            StandInMods.readProperty();
            bootstrap();
            constructMods();
            Accessors.apply();
            postModBusEvents();
            postClientModEvents();
            loadWorldgen(ResourceManager.classpath("data"));
        }
    }

    /** Starts a server in the run folder (made if missing) and returns once it has started. */
    public static HostServer start(Path runDir) {
        try {
            Files.createDirectories(runDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new HostServer(runDir);
    }

    public MinecraftServer server() {
        return server;
    }

    /** Every console line so far. */
    public List<String> output() {
        synchronized (output) {
            return List.copyOf(output);
        }
    }

    private void console(String line) {
        output.add(line);
        System.out.println(line);
    }

    private static void bootstrap() {
        // The vanilla entries, as the game's bootstrap registers them.
        Object unused = Blocks.AIR;
        unused = Items.AIR;
        ResourceManager assets = ResourceManager.classpath("assets");
        assets.listResources("lang", id -> id.getPath().equals("lang/en_us.json")).values().forEach(r -> {
            Map<String, String> entries = new LinkedHashMap<>();
            JsonObject o = readJson(r).getAsJsonObject();
            o.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
            Language.getInstance().putAll(entries);
        });
    }

    private static JsonElement readJson(Resource r) {
        try (Reader in = r.openAsReader()) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Adds the static listeners of an @EventBusSubscriber class on this side (the client's, as in single player):
     * FML's automatic bus choice puts listeners of mod-bus events on the mod's bus, the others on the game bus.
     */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> cls) {
        net.neoforged.fml.common.EventBusSubscriber s = cls.getAnnotation(net.neoforged.fml.common.EventBusSubscriber.class);
        ModContainer mod = MODS.stream().filter(m -> m.getModId().equals(s.modid())).findFirst().orElse(null);
        if (mod == null || !List.of(s.value()).contains(net.neoforged.fml.loading.FMLEnvironment.dist)) {
            return;
        }
        for (java.lang.reflect.Method m : cls.getDeclaredMethods()) {
            net.neoforged.bus.api.SubscribeEvent e = m.getAnnotation(net.neoforged.bus.api.SubscribeEvent.class);
            if (e == null || !java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<net.neoforged.bus.api.Event> type = (Class<net.neoforged.bus.api.Event>) m.getParameterTypes()[0];
            IEventBus bus = net.neoforged.fml.event.IModBusEvent.class.isAssignableFrom(type) ? mod.getEventBus() : NeoForge.EVENT_BUS;
            bus.addListener(e.priority(), e.receiveCanceled(), type, event -> {
                try {
                    m.invoke(null, event);
                } catch (java.lang.reflect.InvocationTargetException x) {
                    throw x.getCause() instanceof RuntimeException r ? r : new IllegalStateException(x.getCause());
                } catch (IllegalAccessException x) {
                    throw new IllegalStateException(x);
                }
            });
        }
    }

    /** Finds each @Mod class in the classpath entries that have a META-INF/neoforge.mods.toml and constructs it. */
    private static void constructMods() {
        try {
            for (URL url : Collections.list(HostServer.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Path toml = Path.of(url.toURI());
                Path root = toml.getParent().getParent();
                // The mods a mod requires are loaded with it.
                java.util.regex.Matcher dep = java.util.regex.Pattern.compile(
                        "modId\\s*=\\s*\"([^\"]+)\"\\s*\\n\\s*type\\s*=\\s*\"required\"").matcher(Files.readString(toml));
                while (dep.find()) {
                    ModList.get().setLoaded(dep.group(1), true);
                }
                List<String> subscribers = new ArrayList<>();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        String[] modId = new String[1];
                        String[] name = new String[1];
                        boolean[] isInterface = new boolean[1];
                        new ClassReader(Files.readAllBytes(f)).accept(new ClassVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(int v, int a, String n, String s, String sup, String[] i) {
                                name[0] = n.replace('/', '.');
                                isInterface[0] = (a & Opcodes.ACC_INTERFACE) != 0;
                            }

                            @Override
                            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                                if (desc.equals(SUBSCRIBER_ANNOTATION)) {
                                    subscribers.add(name[0]);
                                }
                                if (desc.equals(Accessors.MIXIN) && isInterface[0]) {
                                    return Accessors.targets(name[0]);
                                }
                                if (!desc.equals(MOD_ANNOTATION)) {
                                    return null;
                                }
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visit(String key, Object value) {
                                        modId[0] = (String) value;
                                    }
                                };
                            }
                        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                        if (modId[0] != null) {
                            construct(modId[0], Class.forName(name[0]));
                        }
                    }
                }
                for (String s : subscribers) {
                    subscribe(Class.forName(s));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not construct the mods", e);
        }
    }

    private static void construct(String modId, Class<?> cls) throws ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId, modBus);
        for (Constructor<?> c : cls.getConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean ok = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = modBus;
                } else if (types[i] == ModContainer.class) {
                    args[i] = container;
                } else {
                    ok = false;
                }
            }
            if (ok) {
                c.newInstance(args);
                MODS.add(container);
                return;
            }
        }
        throw new IllegalStateException("No constructor of " + cls + " that NeoForge could call");
    }

    private static <E extends net.neoforged.bus.api.Event> E postMod(E event) {
        for (ModContainer m : MODS) {
            m.getEventBus().post(event);
        }
        return event;
    }

    /** Registries first (sounds, fluids, blocks, items, then the rest), then configs and common setup. */
    private static void postModBusEvents() {
        Set<ResourceKey<? extends Registry<?>>> order = new LinkedHashSet<>();
        order.add(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("sound_event")));
        order.add(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("fluid")));
        order.add(Registries.BLOCK);
        order.add(Registries.ITEM);
        synchronized (DeferredRegister.KEYS) {
            order.addAll(DeferredRegister.KEYS);
        }
        for (ResourceKey<? extends Registry<?>> key : order) {
            postMod(new RegisterEvent(key));
        }
        postMod(new RegisterCapabilitiesEvent());
        postMod(new RegisterPayloadHandlersEvent());
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        postMod(attributes);
        attributes.getAttributes().forEach(DefaultAttributes::put);
        for (ModContainer m : MODS) {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, Path.of("config"), m.getEventBus());
        }
        postMod(new FMLCommonSetupEvent());
    }

    /** The client side (single player): its mod-bus registrations, then its resource reload over assets/. */
    private static void postClientModEvents() {
        postMod(new net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent(Minecraft.getInstance().options));
        GUI_LAYERS.putAll(postMod(new net.neoforged.neoforge.client.event.RegisterGuiLayersEvent()).getLayers());
        postMod(new net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent());
        postMod(new net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterRenderers());
        postMod(new net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent());
        postMod(new net.neoforged.neoforge.client.event.RegisterMenuScreensEvent());
        postMod(new net.neoforged.fml.event.lifecycle.FMLClientSetupEvent());
        PreparableReloadListener.reloadAll(ResourceManager.classpath("assets"),
                postMod(new net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent()).getListeners());
    }

    /** The HUD layers the mods registered, by id, in order. */
    public static Map<ResourceLocation, net.minecraft.client.gui.LayeredDraw.Layer> guiLayers() {
        return Collections.unmodifiableMap(GUI_LAYERS);
    }

    /**
     * Single player: the first player to join is the client's. The client gets a level and a local player of the same
     * name and UUID (its chat lines printed as "[client] ..."), and its client commands are registered. Whether the
     * player is the client's.
     */
    private boolean clientJoin(ServerPlayer p, String name) {
        Minecraft mc = Minecraft.getInstance();
        if (clientPlayer != null || mc.player != null) {
            return false;
        }
        clientPlayer = p.getUUID();
        mc.level = new net.minecraft.client.multiplayer.ClientLevel(p.level().dimension());
        mc.player = new net.minecraft.client.player.LocalPlayer(mc.level, p.getUUID(), name) {
            @Override
            public void displayClientMessage(net.minecraft.network.chat.Component message, boolean overlay) {
                super.displayClientMessage(message, overlay);
                console("[client] " + message.getString());
            }
        };
        mc.player.setPos(p.getX(), p.getY(), p.getZ());
        clientCommands = new com.mojang.brigadier.CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RegisterClientCommandsEvent(clientCommands));
        return true;
    }

    /** The client leaves its world: the logging-out event, then no level, player or screen. */
    private void clientLeave() {
        if (clientPlayer == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut(mc.player));
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
        clientPlayer = null;
        clientCommands = null;
    }

    /** Runs a command of the client's own dispatcher (as the game does before sending a chat command to the server). */
    private void runClientCommand(ServerPlayer p, String command) {
        try {
            clientCommands.execute(command, new CommandSourceStack(p, p.serverLevel(), 0, p.getScoreboardName(), server, p));
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
            console(e.getMessage());
        }
    }

    /** The data packs' structures, then structure sets (data/&lt;ns&gt;/worldgen/...), decoded into their registries. */
    private static void loadWorldgen(ResourceManager data) {
        Object unused = net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType.RANDOM_SPREAD;
        loadEntries(data, Registries.STRUCTURE, net.minecraft.world.level.levelgen.structure.Structure.DIRECT_CODEC);
        loadEntries(data, Registries.STRUCTURE_SET, net.minecraft.world.level.levelgen.structure.StructureSet.DIRECT_CODEC);
    }

    private static <T> void loadEntries(ResourceManager data, ResourceKey<Registry<T>> key, com.mojang.serialization.Codec<T> codec) {
        String dir = key.location().getPath();
        data.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((f, r) -> codec
                .parse(com.mojang.serialization.JsonOps.INSTANCE, readJson(r))
                .resultOrPartial(e -> MinecraftServer.LOGGER.error("Couldn't load {}: {}", f, e))
                .ifPresent(v -> Registry.register(BuiltInRegistries.registry(key), fileId(f, dir), v)));
    }

    /** The id a data file stands for: its path inside the folder, without ".json". */
    private static ResourceLocation fileId(ResourceLocation file, String folder) {
        return file.withPath(file.getPath().substring(folder.length() + 1, file.getPath().length() - ".json".length()));
    }

    private void startServer() {
        ServerLifecycleHooks.setCurrentServer(server);
        ResourceManager data = server.getResourceManager();
        server.addLevel(Level.OVERWORLD);
        // Dimensions of the data packs: data/<ns>/dimension/<name>.json.
        data.listResources("dimension", id -> id.getPath().endsWith(".json")).keySet().forEach(f -> server.addLevel(
                ResourceKey.create(Registries.DIMENSION, fileId(f, "dimension"))));
        for (ModContainer m : MODS) {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, server.getWorldPath().resolve("serverconfig"), m.getEventBus());
        }
        loadData(data);
        server.setDataLoad(() -> loadData(data));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(),
                Commands.CommandSelection.DEDICATED, new CommandBuildContext() {
                    @Override
                    public <T> java.util.Optional<net.minecraft.core.HolderLookup.RegistryLookup<T>> lookup(
                            ResourceKey<? extends Registry<? extends T>> key) {
                        return RegistryAccess.INSTANCE.lookup(key);
                    }
                }));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        console("Done! For help, type \"vellelio\"");
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** The data load: the reload listeners (global loot modifiers and those the mods add), then the tags. */
    private static void loadData(ResourceManager data) {
        List<PreparableReloadListener> listeners = new ArrayList<>();
        listeners.add(new LootModifierManager());
        listeners.addAll(NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(RegistryAccess.INSTANCE)).getListeners());
        PreparableReloadListener.reloadAll(data, listeners);
        loadTags(data);
    }

    /** Binds the tags of data/&lt;ns&gt;/tags/&lt;registry&gt;/ to every registry. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void loadTags(ResourceManager data) {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            String dir = Registries.tagsDirPath(registry.key());
            Map<ResourceLocation, List<JsonElement>> raw = new LinkedHashMap<>();
            data.listResources(dir, id -> id.getPath().endsWith(".json")).forEach((file, res) -> {
                JsonObject o = readJson(res).getAsJsonObject();
                List<JsonElement> values = raw.computeIfAbsent(fileId(file, dir), k -> new ArrayList<>());
                if (o.has("replace") && o.get("replace").getAsBoolean()) {
                    values.clear();
                }
                o.getAsJsonArray("values").forEach(values::add);
            });
            Map<TagKey, List<Holder>> bound = new LinkedHashMap<>();
            for (ResourceLocation id : raw.keySet()) {
                List<Holder> members = resolve((Registry) registry, raw, id, new LinkedHashSet<>());
                if (members != null) {
                    bound.put(TagKey.create((ResourceKey) registry.key(), id), members);
                }
            }
            ((Registry) registry).bindTags(bound);
        }
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(RegistryAccess.INSTANCE, TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
    }

    /** The members of a tag, or null when a required entry is missing (the tag then fails to load, as in the game). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Holder> resolve(Registry registry, Map<ResourceLocation, List<JsonElement>> raw,
                                        ResourceLocation id, Set<ResourceLocation> visiting) {
        if (!visiting.add(id) || !raw.containsKey(id)) {
            return null;
        }
        Set<Holder> out = new LinkedHashSet<>();
        for (JsonElement e : raw.get(id)) {
            String ref = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
            boolean required = !e.isJsonObject() || !e.getAsJsonObject().has("required")
                    || e.getAsJsonObject().get("required").getAsBoolean();
            List<Holder> found;
            if (ref.startsWith("#")) {
                found = resolve(registry, raw, ResourceLocation.parse(ref.substring(1)), visiting);
            } else {
                java.util.Optional<Holder> h = registry.getHolder(ResourceLocation.parse(ref));
                found = h.isPresent() ? List.of(h.get()) : null;
            }
            if (found == null) {
                if (required) {
                    MinecraftServer.LOGGER.error("Couldn't load tag {} of {}: missing {}", id, registry.key().location(), ref);
                    visiting.remove(id);
                    return null;
                }
                continue;
            }
            out.addAll(found);
        }
        visiting.remove(id);
        return new ArrayList<>(out);
    }

    /** Runs a console command (permission 4); returns the lines it printed. */
    public List<String> run(String command) {
        return capture(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
    }

    /** Runs a command as the named player (permission 0, or 4 if the host made them an operator). */
    public List<String> runAs(String player, String command) {
        ServerPlayer p = player(player);
        if (p.getUUID().equals(clientPlayer) && clientCommands.getRoot().getChild(command.split(" ")[0]) != null) {
            return capture(() -> runClientCommand(p, command));
        }
        return capture(() -> server.getCommands().performPrefixedCommand(
                new CommandSourceStack(p, p.serverLevel(), 0, player, server, p), command));
    }

    private List<String> capture(Runnable action) {
        int from = output.size();
        action.run();
        synchronized (output) {
            return List.copyOf(output.subList(from, output.size()));
        }
    }

    /** The online player of that name. */
    public ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return p;
    }

    /** A player joins the overworld. */
    public ServerPlayer join(String name) {
        return join(name, null);
    }

    /** A player joins the overworld, standing at pos when given, with the attachments kept from their last leave. */
    public ServerPlayer join(String name, BlockPos pos) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), name);
        if (pos != null) {
            p.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        }
        net.minecraft.nbt.CompoundTag saved = playerData.get(p.getUUID());
        if (saved != null) {
            p.deserializeAttachments(server.registryAccess(), saved);
        }
        server.getPlayerList().getPlayers().add(p);
        server.overworld().players().add(p);
        server.overworld().loadAround(p);
        console(name + " joined the game");
        boolean client = clientJoin(p, name);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        if (client && ModList.get().isLoaded("emi")) {
            // EMI reloads when its client joins a world.
            dev.emi.emi.runtime.EmiReloadManager.reload();
        }
        return p;
    }

    /** A player leaves; their attachments are kept for their next join. */
    public void leave(String name) {
        ServerPlayer p = player(name);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        net.minecraft.nbt.CompoundTag saved = p.serializeAttachments(server.registryAccess());
        if (saved != null) {
            playerData.put(p.getUUID(), saved);
        }
        p.disconnect();
        if (p.getUUID().equals(clientPlayer)) {
            clientLeave();
        }
        server.getPlayerList().getPlayers().remove(p);
        p.serverLevel().players().remove(p);
        console(name + " left the game");
    }

    /**
     * Gives the player a stack: into the selected hotbar slot when it is empty, else the inventory. The item may carry
     * components as /give writes them, values in JSON: {@code vellelio:blessing_shard[vellelio:tier=3]}.
     */
    public void give(String name, String item, int count) {
        ServerPlayer p = player(name);
        int b = item.indexOf('[');
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(b < 0 ? item : item.substring(0, b)))
                .orElseThrow(() -> new IllegalArgumentException("No item " + item)), count);
        for (String c : b < 0 ? new String[0] : item.substring(b + 1, item.length() - 1).split(",")) {
            String[] kv = c.split("=", 2);
            setComponent(stack, BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(kv[0])), kv[1]);
        }
        if (p.getMainHandItem().isEmpty()) {
            p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        } else if (!p.getInventory().add(stack)) {
            p.drop(stack, false);
        }
    }

    /**
     * The player uses the main-hand stack on the block at pos, as the game does: the right-click
     * event, then the block's use with the item (unless sneaking with something in hand), then its
     * use without an item, then the item's own use on the block (a block item places its block).
     */
    public void use(String name, BlockPos pos, Direction face) {
        ServerPlayer p = player(name);
        ServerLevel level = p.serverLevel();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, hand, pos, face)).isCanceled()) {
            return;
        }
        ItemStack stack = p.getItemInHand(hand);
        BlockState state = level.getBlockState(pos);
        if (!(p.isShiftKeyDown() && !stack.isEmpty())) {
            ItemInteractionResult r = state.useItemOn(stack, level, p, hand, hit);
            if (r.consumesAction()) {
                return;
            }
            if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && state.useWithoutItem(level, p, hit).consumesAction()) {
                return;
            }
        }
        if (!stack.isEmpty()) {
            stack.useOn(new UseOnContext(p, hand, hit));
        }
    }

    /** The player breaks the block at pos: the break event, then the block's own break and drops; prints what fell. */
    public void breakBlock(String name, BlockPos pos) {
        ServerPlayer p = player(name);
        ServerLevel level = p.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, p)).isCanceled()) {
            return;
        }
        Set<net.minecraft.world.entity.Entity> before = new java.util.HashSet<>();
        level.getAllEntities().forEach(before::add);
        BlockEntity be = level.getBlockEntity(pos);
        state = state.getBlock().playerWillDestroy(level, pos, state, p);
        if (level.removeBlock(pos, false) && !p.getAbilities().instabuild) {
            state.getBlock().playerDestroy(level, p, pos, state, be, p.getMainHandItem().copy());
        }
        // The items that fell, as the player sees them on the ground (stacks of one item merged).
        Map<ResourceLocation, Integer> fell = new LinkedHashMap<>();
        for (net.minecraft.world.entity.Entity e : level.getAllEntities()) {
            if (e instanceof net.minecraft.world.entity.item.ItemEntity item && !before.contains(e)) {
                fell.merge(BuiltInRegistries.ITEM.getKey(item.getItem().getItem()), item.getItem().getCount(), Integer::sum);
            }
        }
        fell.forEach((id, n) -> console("dropped " + n + " " + id));
    }

    private static <T> void setComponent(ItemStack stack, net.minecraft.core.component.DataComponentType<T> type, String json) {
        stack.set(type, type.codec().parse(com.mojang.serialization.JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow());
    }

    /** The player starts to left-click the block at pos (NeoForge's LeftClickBlock event, action START). */
    public void hit(String name, BlockPos pos) {
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player(name), pos, Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START));
    }

    /**
     * Sets the overworld block at pos as /setblock does: the block's state written {@code id[prop=value,...]} (the
     * default state for the properties not given), its block entity read from the SNBT given.
     */
    public void setBlock(BlockPos pos, String block, String snbt) {
        ServerLevel level = server.overworld();
        int b = block.indexOf('[');
        String id = b < 0 ? block : block.substring(0, b);
        net.minecraft.world.level.block.Block kind = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("No block " + id));
        BlockState state = kind.defaultBlockState();
        for (String pv : b < 0 ? new String[0] : block.substring(b + 1, block.length() - 1).split(",")) {
            if (pv.isEmpty()) {
                continue;
            }
            String[] kv = pv.split("=", 2);
            net.minecraft.world.level.block.state.properties.Property<?> p = kind.getStateDefinition().getProperty(kv[0]);
            if (p == null || kv.length < 2) {
                throw new IllegalArgumentException("Block " + id + " does not accept '" + kv[0] + "' property");
            }
            state = withValue(state, p, kv[1], id);
        }
        level.setBlock(pos, state, 3);
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null && snbt != null) {
            be.loadWithComponents(net.minecraft.nbt.TagParser.parseTag(snbt), server.registryAccess());
        }
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state,
            net.minecraft.world.level.block.state.properties.Property<T> p, String value, String id) {
        return state.setValue(p, p.getValue(value).orElseThrow(() -> new IllegalArgumentException(
                "Block " + id + " does not accept '" + value + "' for " + p.getName() + " property")));
    }

    /** The player shift-clicks a slot of the open menu: its stack moves across, as the menu's quick move does. */
    public void click(String name, int slot) {
        ServerPlayer p = player(name);
        p.containerMenu.quickMoveStack(p, slot);
    }

    /** Runs n ticks at once; the clock moves 50 ms a tick, as if they had taken their time (an EMI reload gets it too). */
    public void tick(int n) {
        for (int i = 0; i < n && server.isRunning(); i++) {
            Util.skewClock(50);
            tickOnce();
            if (!dev.emi.emi.runtime.EmiReloadManager.isLoaded()) {
                dev.emi.emi.runtime.EmiReloadManager.awaitLoaded(50);
            }
        }
    }

    /** One server tick, then the client's. */
    private void tickOnce() {
        server.tickServer();
        Minecraft.getInstance().tick();
    }

    /** Whether the server was halted (by /stop, /restart or {@link #stop()}). */
    public boolean halted() {
        return !server.isRunning();
    }

    /** Halts if running, then the stop sequence: stopping event, save, configs unloaded, stopped event. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        server.halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.saveAll();
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        clientLeave();
    }

    /** Runs one console line: a command, or a host verb starting with a dot. */
    public void line(String line) {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "" -> {
            }
            case ".join" -> join(w[1], w.length > 2 ? pos(w[2]) : null);
            case ".leave" -> leave(w[1]);
            case ".as" -> runAs(w[1], w[2]);
            case ".tick" -> tick(Integer.parseInt(w[1]));
            case ".give" -> {
                String[] a = w[2].split("\\s+");
                give(w[1], a[0], a.length > 1 ? Integer.parseInt(a[1]) : 1);
            }
            case ".use" -> use(w[1], pos(w[2]), face(w[2]));
            case ".place" -> {
                String[] a = w[2].split("\\s+");
                ServerPlayer p = player(w[1]);
                ItemStack held = p.getMainHandItem();
                p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                give(w[1], a[3], 1);
                use(w[1], pos(w[2]), Direction.UP);
                p.setItemInHand(InteractionHand.MAIN_HAND, held);
            }
            case ".break" -> breakBlock(w[1], pos(w[2]));
            case ".click" -> click(w[1], Integer.parseInt(w[2].trim()));
            case ".hit" -> hit(w[1], pos(w[2]));
            case ".setblock" -> {
                String[] a = (w[1] + " " + w[2]).split("\\s+", 5);
                setBlock(pos(w[1] + " " + w[2]), a[3], a.length > 4 ? a[4] : null);
            }
            case ".sneak" -> player(w[1]).setShiftKeyDown(!w[2].equals("off"));
            case ".time" -> server.overworld().setDayTime(Long.parseLong(w[1]));
            case ".weather" -> server.overworld().setWeatherParameters(0, 6000, !w[1].equals("clear"), w[1].equals("thunder"));
            case ".help" -> console("Host verbs: .join <name> [x y z], .leave <name>, .as <name> <command>, .tick <n>, "
                    + ".give <name> <item>[components] [count], .use <name> <x> <y> <z> [face], .place <name> <x> <y> <z> <block>, "
                    + ".break <name> <x> <y> <z>, .click <name> <slot>, .hit <name> <x> <y> <z>, .setblock <x> <y> <z> <block>[<prop>=<value>,...] [snbt], .sneak <name> on|off, .time <daytime>, .weather clear|rain|thunder; "
                    + "anything else runs as a console command.");
            default -> {
                if (line.trim().startsWith(".")) {
                    console("Unknown host verb " + w[0] + " (.help lists them)");
                } else {
                    run(line.trim());
                }
            }
        }
    }

    private static BlockPos pos(String args) {
        String[] a = args.split("\\s+");
        return new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]));
    }

    private static Direction face(String args) {
        String[] a = args.split("\\s+");
        return a.length > 3 ? Direction.valueOf(a[3].toUpperCase(java.util.Locale.ROOT)) : Direction.UP;
    }

    /** The example: the server in the folder given (default "run"), 20 ticks a second, console lines from stdin. */
    public static void main(String[] args) throws InterruptedException {
        HostServer host = start(Path.of(args.length > 0 ? args[0] : "run"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l = in.readLine(); l != null; l = in.readLine()) {
                    lines.add(l);
                }
            } catch (IOException e) {
                // Console closed.
            }
            lines.add("\0");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (host.server.isRunning()) {
            String l = lines.poll(Math.max(0, next - System.nanoTime()), TimeUnit.NANOSECONDS);
            if (l != null) {
                if (l.equals("\0")) {
                    break;
                }
                try {
                    host.line(l);
                } catch (RuntimeException e) {
                    host.console("Error: " + e);
                }
                continue;
            }
            host.tickOnce();
            next += 50_000_000L;
        }
        host.stop();
        host.console("Server stopped");
    }
}
