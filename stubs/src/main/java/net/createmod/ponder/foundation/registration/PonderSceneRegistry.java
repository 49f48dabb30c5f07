// Stand-in for Ponder's PonderSceneRegistry: the storyboards registered per component id.
package net.createmod.ponder.foundation.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.registration.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.resources.ResourceLocation;

/** Storyboards by component; scenes are written when asked for. */
public class PonderSceneRegistry {
    /** One registered storyboard and its schematic. */
    public record Entry(ResourceLocation schematic, PonderStoryBoard storyBoard) {
    }

    private final Map<ResourceLocation, List<Entry>> entries = new LinkedHashMap<>();

    /** Adds a storyboard for a component. */
    public void register(ResourceLocation component, ResourceLocation schematic, PonderStoryBoard storyBoard) {
        entries.computeIfAbsent(component, c -> new ArrayList<>()).add(new Entry(schematic, storyBoard));
    }

    /** Forgets every registration. */
    public void clear() {
        entries.clear();
    }

    public boolean doScenesExistForId(ResourceLocation id) {
        return entries.containsKey(id);
    }

    /** The component's scenes, each written by running its storyboard. */
    public List<PonderScene> compile(ResourceLocation id) {
        List<PonderScene> out = new ArrayList<>();
        for (Entry e : entries.getOrDefault(id, List.of())) {
            PonderScene scene = new PonderScene(e.schematic());
            e.storyBoard().program(scene, new SceneBuildingUtil());
            out.add(scene);
        }
        return out;
    }
}
