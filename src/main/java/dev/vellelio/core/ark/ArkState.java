/*
 * Holds nine per-age progress records, indexes 0 to 8, and converts them to and from NBT as one
 * compound per age under keys age_0 to age_8. The dirty callback runs only through setDirty, so
 * changing a returned record does not mark anything dirty by itself. Loading replaces every
 * record, and an absent age key yields empty progress. Grown plants are written as parallel
 * position and palette-index arrays and rebuilt from them.
 */
package dev.vellelio.core.ark;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/** Per-island progress for the nine ages: completed groups, flora items, crown
 *  items, fauna entity, stage, completeness, the plinth position and the
 *  positions of grown plants. */
public final class ArkState {

    /**
     * The constructor fills nine entries and load only uses set, so the size stays nine and island
     * throws for indexes outside 0 to 8.
     */
    private final List<ArkProgress> islands = new ArrayList<>();
    private final Runnable dirty;

    public ArkState(Runnable dirty) {
        this.dirty = dirty;
        for (int i = 0; i < 9; i++) islands.add(new ArkProgress());
    }

    public ArkProgress island(int ageIndex) { return islands.get(ageIndex); }

    public List<ArkProgress> all() { return islands; }

    public void setDirty() { dirty.run(); }

    public int completeMask() { return ArkRules.completeMask(islands); }

    public void load(CompoundTag tag) {
        // Each slot gets a new object, so references taken earlier from island or all no longer
        // see the loaded data.
        for (int i = 0; i < 9; i++) islands.set(i, loadIsland(tag.contains("age_" + i) ? tag.getCompound("age_" + i) : null));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < 9; i++) tag.put("age_" + i, saveIsland(islands.get(i)));
        return tag;
    }

    static CompoundTag saveIsland(ArkProgress p) {
        CompoundTag t = new CompoundTag();
        for (String g : p.groups) t.putBoolean(g, true);
        CompoundTag floraTag = new CompoundTag();
        p.flora.forEach(floraTag::putInt);
        t.put("flora_items", floraTag);
        CompoundTag crownTag = new CompoundTag();
        p.crown.forEach((slot, qty) -> crownTag.putInt(String.valueOf(slot), qty));
        t.put("crown_items", crownTag);
        if (!p.faunaEntity.isEmpty()) t.putString("fauna_entity", p.faunaEntity);
        t.putInt("stage", p.stage);
        t.putBoolean("complete", p.complete);
        // Long.MIN_VALUE marks a missing plinth, so the key is left out.
        if (p.plinth != Long.MIN_VALUE) t.putLong("plinth", p.plinth);
        // Grown plants: parallel position + palette-indexed id arrays.
        Map<String, Integer> palette = new java.util.LinkedHashMap<>();
        long[] pos = new long[p.grown.size()];
        int[] idx = new int[p.grown.size()];
        int i = 0;
        for (var e : p.grown.entrySet()) {
            pos[i] = e.getKey();
            // The lambda reads the size before insertion, so ids a, b, a give indexes 0, 1, 0 and
            // palette [a, b].
            idx[i] = palette.computeIfAbsent(e.getValue(), k -> palette.size());
            i++;
        }
        net.minecraft.nbt.ListTag pal = new net.minecraft.nbt.ListTag();
        for (String id : palette.keySet()) pal.add(net.minecraft.nbt.StringTag.valueOf(id));
        t.putLongArray("grown_pos", pos);
        t.putIntArray("grown_idx", idx);
        t.put("grown_palette", pal);
        return t;
    }

    static ArkProgress loadIsland(@Nullable CompoundTag t) {
        ArkProgress p = new ArkProgress();
        if (t == null) return p; // absent key -> empty progress
        // Only group names listed in ArkData.ALL_GROUPS are read back.
        for (String g : ArkData.ALL_GROUPS) if (t.getBoolean(g)) p.groups.add(g);
        CompoundTag floraTag = t.getCompound("flora_items");
        for (String k : floraTag.getAllKeys()) p.flora.put(k, floraTag.getInt(k));
        CompoundTag crownTag = t.getCompound("crown_items");
        for (String k : crownTag.getAllKeys()) {
            // Keys that are not integers are skipped.
            try { p.crown.put(Integer.parseInt(k), crownTag.getInt(k)); } catch (NumberFormatException ignored) {}
        }
        p.faunaEntity = t.getString("fauna_entity");
        p.stage = t.getInt("stage");
        p.complete = t.getBoolean("complete");
        if (t.contains("plinth", net.minecraft.nbt.Tag.TAG_LONG)) p.plinth = t.getLong("plinth");
        long[] pos = t.getLongArray("grown_pos");
        int[] idx = t.getIntArray("grown_idx");
        net.minecraft.nbt.ListTag pal = t.getList("grown_palette", net.minecraft.nbt.Tag.TAG_STRING);
        // Only the shared prefix of both arrays is read, and an index outside the palette drops
        // that entry.
        for (int i = 0; i < Math.min(pos.length, idx.length); i++) {
            if (idx[i] >= 0 && idx[i] < pal.size()) p.grown.put(pos[i], pal.getString(idx[i]));
        }
        return p;
    }
}
