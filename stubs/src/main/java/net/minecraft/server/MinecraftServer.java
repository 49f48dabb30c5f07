// Stand-in for Minecraft's MinecraftServer: the server the host runs, with no game logic of its own.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The server: its folders, levels, players, commands and tick count. */
public class MinecraftServer implements CommandSource {
    public static final Logger LOGGER = LoggerFactory.getLogger("Server");

    private final Path serverDirectory;
    private final Path worldDirectory;
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Consumer<String> console;
    private volatile boolean running = true;
    private int tickCount;
    private final Thread serverThread = Thread.currentThread();
    private final Queue<TickTask> tasks = new ConcurrentLinkedQueue<>();
    private final ResourceManager resourceManager = ResourceManager.classpath("data");
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder(resourceManager, RegistryAccess.INSTANCE);
    private final RecipeManager recipeManager = new RecipeManager();
    private boolean recipesLoaded;
    private final PackRepository packRepository = new PackRepository();
    private Runnable dataLoad = () -> { };

    /** A server in that folder, its world in the world folder; console lines go to the sink. */
    public MinecraftServer(Path serverDirectory, Path worldDirectory, Consumer<String> console) {
        this.serverDirectory = serverDirectory;
        this.worldDirectory = worldDirectory;
        this.console = console;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    /** The world's folder. */
    public Path getWorldPath() {
        return worldDirectory;
    }

    /** Adds a level; the overworld is the first (the host makes them at start). */
    public ServerLevel addLevel(ResourceKey<Level> key) {
        Path folder = key == Level.OVERWORLD ? worldDirectory
                : worldDirectory.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath());
        ServerLevel level = new ServerLevel(this, key, folder);
        levels.put(key, level);
        return level;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RegistryAccess.Frozen registryAccess() {
        return RegistryAccess.INSTANCE;
    }

    public int getTickCount() {
        return tickCount;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    /** The data packs' files: here the classpath's data/ folders. */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The recipes, decoded from data/&lt;ns&gt;/recipe/ when first asked for (the mods' serializers are registered by then). */
    public synchronized RecipeManager getRecipeManager() {
        if (!recipesLoaded) {
            recipesLoaded = true;
            recipeManager.replaceRecipes(RecipeManager.load(resourceManager, registryAccess()).getRecipes());
        }
        return recipeManager;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    /** The host's data load (reload listeners, then tags), run again by {@link #reloadResources}. */
    public void setDataLoad(Runnable dataLoad) {
        this.dataLoad = dataLoad;
    }

    /** Reloads the data packs: the recipes are read again on next use, and the data load runs again. */
    public CompletableFuture<Void> reloadResources(Collection<String> packs) {
        recipesLoaded = false;
        try {
            dataLoad.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** The structure templates (data/&lt;ns&gt;/structure/). */
    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    /** The registries loaded with the data packs (loot tables). */
    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    /** Whether the caller is the server's thread (the one that made the server). */
    public boolean isSameThread() {
        return Thread.currentThread() == serverThread;
    }

    /** Queues a task; queued tasks run after the current tick, on the server thread. */
    public void tell(TickTask task) {
        tasks.add(task);
    }

    /** Runs the task now when on the server thread, else queues it for after the current tick. */
    public void execute(Runnable task) {
        if (isSameThread()) {
            task.run();
        } else {
            tell(new TickTask(tickCount, task));
        }
    }

    /** Runs the queued tasks, also those they queue, as the game does between ticks. */
    public void runAllTasks() {
        for (int i = 0; i < 100_000; i++) {
            TickTask t = tasks.poll();
            if (t == null) {
                return;
            }
            try {
                t.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Server", e);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isDedicatedServer() {
        return true;
    }

    /** Asks the server to stop; the host's loop ends and runs the stop sequence. */
    public void halt(boolean waitForServer) {
        running = false;
    }

    /** One tick: the tick events around every level's tick, then the queued tasks. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runAllTasks();
    }

    /** Writes every level's data. */
    public void saveAll() {
        for (ServerLevel level : getAllLevels()) {
            level.save();
        }
    }

    /** The console as a command source: permission 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), 4, "Server", this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        console.accept(message.getString());
    }

    /** A message to a player, shown on the console as the player would read it. */
    public void onPlayerMessage(ServerPlayer player, Component message) {
        console.accept("[to " + player.getName().getString() + "] " + message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }
}
