// Stand-in for Minecraft's CraftingInput: a crafting grid trimmed to its filled rectangle.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A width x height grid of stacks, row by row. */
public final class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width;
    private final int height;
    private final List<ItemStack> items;
    private final int ingredientCount;

    /**
     * Unlike Minecraft's, this stub defines no equals or hashCode, so two inputs with equal stacks
     * are never equal.
     */
    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
        int n = 0;
        for (ItemStack s : items) {
            if (!s.isEmpty()) {
                n++;
            }
        }
        this.ingredientCount = n;
    }

    /** The grid trimmed to the rectangle of its filled slots. */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return ofPositioned(width, height, items).input();
    }

    /** The trimmed grid and where its top left corner lay in the full grid. */
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        if (width == 0 || height == 0) {
            return Positioned.EMPTY;
        }
        int left = width - 1;
        int right = 0;
        int top = height - 1;
        int bottom = 0;
        for (int y = 0; y < height; y++) {
            boolean rowEmpty = true;
            for (int x = 0; x < width; x++) {
                if (!items.get(x + y * width).isEmpty()) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    rowEmpty = false;
                }
            }
            if (!rowEmpty) {
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        if (w <= 0 || h <= 0) {
            return Positioned.EMPTY;
        }
        if (w == width && h == height) {
            return new Positioned(new CraftingInput(width, height, List.copyOf(items)), left, top);
        }
        List<ItemStack> cut = new ArrayList<>(w * h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                cut.add(items.get(x + left + (y + top) * width));
            }
        }
        return new Positioned(new CraftingInput(w, h, List.copyOf(cut)), left, top);
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return ingredientCount == 0;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<ItemStack> items() {
        return items;
    }

    /** How many slots are filled. */
    public int ingredientCount() {
        return ingredientCount;
    }

    /** A trimmed grid with the offset of its corner in the full grid. */
    public record Positioned(CraftingInput input, int left, int top) {
        public static final Positioned EMPTY = new Positioned(CraftingInput.EMPTY, 0, 0);
    }
}
