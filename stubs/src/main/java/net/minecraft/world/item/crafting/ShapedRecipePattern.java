// Stand-in for Minecraft's ShapedRecipePattern: the grid of a shaped recipe, read from "pattern" and "key".
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.NonNullList;

/** A width x height grid of ingredients ({@link Ingredient#EMPTY} for a space). */
public final class ShapedRecipePattern {
    private record Data(Map<String, Ingredient> key, List<String> pattern) {
    }

    private static final MapCodec<Data> DATA_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(Data::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(Data::pattern)
    ).apply(i, Data::new));

    /**
     * Encoding rebuilds the key with the letters A, B, C and so on, given in reading order, so a
     * pattern that was read is written back with new symbols. Minecraft instead writes back the
     * key and pattern it was read from, and gives an error for a pattern made in code.
     */
    public static final MapCodec<ShapedRecipePattern> MAP_CODEC = DATA_CODEC.flatXmap(ShapedRecipePattern::unpack,
            p -> DataResult.success(p.pack()));

    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final int ingredientCount;
    private final boolean symmetrical;

    public ShapedRecipePattern(int width, int height, NonNullList<Ingredient> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        int n = 0;
        for (Ingredient i : ingredients) {
            if (!i.isEmpty()) {
                n++;
            }
        }
        this.ingredientCount = n;
        boolean sym = true;
        for (int y = 0; y < height && sym; y++) {
            for (int x = 0; x < width / 2; x++) {
                if (!ingredients.get(x + y * width).equals(ingredients.get(width - 1 - x + y * width))) {
                    sym = false;
                    break;
                }
            }
        }
        this.symmetrical = sym;
    }

    private static DataResult<ShapedRecipePattern> unpack(Data data) {
        List<String> rows = data.pattern();
        if (rows.isEmpty() || rows.size() > 3) {
            return DataResult.error(() -> "Invalid pattern: 1 to 3 rows");
        }
        // Rows are used as written. Minecraft first trims the rows and columns that are all
        // spaces, so the pattern [" # "] is 1 wide there. Here it stays 3 wide and only matches a
        // 3-wide input.
        int width = rows.get(0).length();
        for (String r : rows) {
            if (r.length() != width || width == 0 || width > 3) {
                return DataResult.error(() -> "Invalid pattern: each row must be 1 to 3 wide, all the same");
            }
        }
        Map<Character, Ingredient> key = new HashMap<>();
        for (Map.Entry<String, Ingredient> e : data.key().entrySet()) {
            if (e.getKey().length() != 1 || " ".equals(e.getKey())) {
                return DataResult.error(() -> "Invalid key entry: '" + e.getKey() + "'");
            }
            key.put(e.getKey().charAt(0), e.getValue());
        }
        Set<Character> unused = new HashSet<>(key.keySet());
        NonNullList<Ingredient> list = NonNullList.withSize(width * rows.size(), Ingredient.EMPTY);
        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < width; x++) {
                char c = rows.get(y).charAt(x);
                if (c == ' ') {
                    continue;
                }
                Ingredient i = key.get(c);
                if (i == null) {
                    return DataResult.error(() -> "Pattern references symbol '" + c + "' but it's not defined in the key");
                }
                unused.remove(c);
                list.set(x + y * width, i);
            }
        }
        if (!unused.isEmpty()) {
            return DataResult.error(() -> "Key defines symbols that aren't used in pattern: " + unused);
        }
        return DataResult.success(new ShapedRecipePattern(width, rows.size(), list));
    }

    /** The pattern rows and key: one letter per distinct ingredient. */
    private Data pack() {
        Map<Ingredient, Character> letters = new java.util.LinkedHashMap<>();
        List<String> rows = new java.util.ArrayList<>();
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; x++) {
                Ingredient i = ingredients.get(x + y * width);
                row.append(i.isEmpty() ? ' ' : letters.computeIfAbsent(i, k -> (char) ('A' + letters.size())));
            }
            rows.add(row.toString());
        }
        Map<String, Ingredient> key = new java.util.LinkedHashMap<>();
        letters.forEach((i, c) -> key.put(String.valueOf(c), i));
        return new Data(key, rows);
    }

    /** Same size, same number of filled slots, and every slot fits, as laid out or mirrored. */
    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount || input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || !symmetrical && matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient i = mirrored ? ingredients.get(width - 1 - x + y * width) : ingredients.get(x + y * width);
                if (!i.test(input.getItem(x, y))) {
                    return false;
                }
            }
        }
        return true;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }
}
