package dev.vellelio.core.crown;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * A Starforge recipe: a chord worked over one to four ingredients, with an optional fluid, a
 * forging time and a result.
 *
 * <p>Ingredients pair to slots as a matching computed on each use, so their placement does not
 * matter. The chord is given by datapack id and resolved to its mask and signal at load; the time
 * is in ticks and bounded by {@link #MIN_TIME} and {@link #MAX_TIME}.
 */
public final class StarforgeRecipe implements Recipe<StarforgeRecipe.Input> {


    /** The most ingredients a recipe may take. */
    public static final int MAX_INGREDIENTS = 4;

    /**
     * Times are in ticks. MAX_TIME is 20 * 60 = 1200, which is one minute at the usual 20 ticks a
     * second. DEFAULT_TIME applies when a file leaves time out.
     */
    public static final int MIN_TIME = 20;
    public static final int MAX_TIME = 20 * 60;
    public static final int DEFAULT_TIME = 100;

    private final ResourceLocation chord;
    private final int chordMask;
    private final int signal;
    private final List<SizedIngredient> ingredients;
    private final Optional<SizedFluidIngredient> fluid;
    private final int time;
    private final ItemStack result;


    public StarforgeRecipe(ResourceLocation chord, int chordMask, int signal,
                           List<SizedIngredient> ingredients, Optional<SizedFluidIngredient> fluid,
                           int time, ItemStack result) {
        this.chord = chord;
        this.chordMask = chordMask;
        this.signal = signal;
        // Copied so that later changes to the caller's list cannot reach the recipe. List.copyOf
        // also rejects null elements.
        this.ingredients = List.copyOf(ingredients);
        this.fluid = fluid;
        this.time = time;
        this.result = result;
    }


    public ResourceLocation chord() { return chord; }
    public int chordMask() { return chordMask; }
    public int signal() { return signal; }
    public List<SizedIngredient> ingredients() { return ingredients; }
    public Optional<SizedFluidIngredient> fluid() { return fluid; }
    public int time() { return time; }
    public ItemStack result() { return result; }


    /** Which slots hold a stack — all the matching needs to know about a slot. */
    private static int[] filled(List<ItemStack> slots) {
        boolean[] empty = new boolean[slots.size()];
        for (int i = 0; i < empty.length; i++) empty[i] = slots.get(i).isEmpty();
        return CrownRules.filled(empty);
    }


    /**
     * The slot that fulfils each ingredient, by index, or null when the arrangement cannot work.
     */
    public int[] assignment(List<ItemStack> slots) {
        // Uses the full sized test, so each matched stack must also hold at least its ingredient's
        // count.
        int[] f = filled(slots);
        return CrownRules.assign(f, ingredients.size(), true,
                (s, g) -> ingredients.get(g).test(slots.get(s)));
    }


    /**
     * Whether the slots could still become this recipe: each filled slot fits an ingredient without
     * holding more than that ingredient's count.
     */
    public boolean accepts(List<ItemStack> slots) {
        int[] f = filled(slots);
        return CrownRules.assign(f, ingredients.size(), false, (s, g) -> {
            ItemStack st = slots.get(s);
            // Tests only the item and caps the count from above. A slot still short of its count
            // passes, while one holding too many fails: a count-3 ingredient accepts 2 but not 4.
            return ingredients.get(g).ingredient().test(st)
                    && st.getCount() <= ingredients.get(g).count();
        }) != null;
    }


    /** Whether the tank holds the fluid this recipe calls for; a recipe without a fluid accepts any. */
    public boolean fluidMatches(FluidStack tank) {
        // An empty Optional means no fluid is required, so any tank matches, an empty one
        // included.
        return fluid.map(f -> f.test(tank)).orElse(true);
    }


    @Override
    public boolean matches(Input input, Level level) {
        // The fluid takes no part in matching; callers check it separately with fluidMatches.
        return assignment(input.items()) != null;
    }


    @Override
    public ItemStack assemble(Input input, HolderLookup.Provider registries) {
        // A copy, so the caller may change the stack it receives without touching the recipe's
        // result.
        return result.copy();
    }


    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Not a grid, so size simply does not enter into it.
        return true;
    }


    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // This is the recipe's own stack, not a copy, so callers must not change it.
        return result;
    }


    @Override
    public NonNullList<Ingredient> getIngredients() {
        // Item ingredients only; the fluid is not included.
        NonNullList<Ingredient> out = NonNullList.create();
        ingredients.forEach(i -> out.add(i.ingredient()));
        return out;
    }


    @Override
    public boolean isSpecial() {
        // Marked special, so the vanilla recipe book leaves it out.
        return true;
    }


    @Override
    public RecipeSerializer<?> getSerializer() {
        return CrownRegistry.STARFORGE_SERIALIZER.get();
    }


    @Override
    public RecipeType<?> getType() {
        return CrownRegistry.STARFORGE_TYPE.get();
    }


    /** The recipe's data as written in the file, before its chord is looked up. */
    private record Raw(ResourceLocation chord, List<SizedIngredient> ingredients,
                       Optional<SizedFluidIngredient> fluid, int time, ItemStack result) {}


    /**
     * The file form. Time is optional, and a value outside MIN_TIME to MAX_TIME fails decoding.
     * Encoding back to this form keeps only the chord id and drops the mask and signal.
     */
    private static final MapCodec<Raw> RAW = RecordCodecBuilder.mapCodec(i -> i.group(
            ResourceLocation.CODEC.fieldOf("chord").forGetter(Raw::chord),
            SizedIngredient.FLAT_CODEC.listOf().fieldOf("ingredients").forGetter(Raw::ingredients),
            SizedFluidIngredient.FLAT_CODEC.optionalFieldOf("fluid").forGetter(Raw::fluid),
            Codec.intRange(MIN_TIME, MAX_TIME).optionalFieldOf("time", DEFAULT_TIME).forGetter(Raw::time),
            ItemStack.STRICT_CODEC.fieldOf("result").forGetter(Raw::result)
    ).apply(i, Raw::new));

    /**
     * Resolves the chord id to its mask and signal at load, so an unknown id fails in the codec —
     * naming itself — instead of producing a recipe nothing can use.
     */
    public static final MapCodec<StarforgeRecipe> CODEC = RAW.flatXmap(raw -> {
        // The list codec sets no size bound, so one to MAX_INGREDIENTS is enforced here, before
        // the chord lookup.
        if (raw.ingredients().isEmpty() || raw.ingredients().size() > MAX_INGREDIENTS) {
            return DataResult.error(() -> "a starforge recipe takes one to four ingredients, not "
                    + raw.ingredients().size());
        }
        // The chord is looked up by its id as a string in the library's latest state. Its mask and
        // signal are fixed into the recipe at this point and do not follow later changes to the
        // library.
        return ChordLibrary.latest().get(raw.chord().toString())
                .map(chord -> DataResult.success(new StarforgeRecipe(
                        raw.chord(), chord.mask(), chord.signal(), raw.ingredients(),
                        raw.fluid(), raw.time(), raw.result())))
                .orElseGet(() -> DataResult.error(() -> "unknown chord " + raw.chord()));
    }, r -> DataResult.success(new Raw(
            r.chord, r.ingredients, r.fluid, r.time, r.result)));


    public static final StreamCodec<RegistryFriendlyByteBuf, StarforgeRecipe> STREAM_CODEC =
            StreamCodec.of(StarforgeRecipe::write, StarforgeRecipe::read);


    private static void write(RegistryFriendlyByteBuf buf, StarforgeRecipe r) {
        // Mask and signal travel with the id, so the receiving side builds the recipe without a
        // chord lookup of its own. The fields must be read in exactly this order.
        buf.writeResourceLocation(r.chord);
        buf.writeVarInt(r.chordMask);
        buf.writeVarInt(r.signal);
        SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, r.ingredients);
        ByteBufCodecs.optional(SizedFluidIngredient.STREAM_CODEC).encode(buf, r.fluid);
        buf.writeVarInt(r.time);
        ItemStack.STREAM_CODEC.encode(buf, r.result);
    }


    private static StarforgeRecipe read(RegistryFriendlyByteBuf buf) {
        ResourceLocation chord = buf.readResourceLocation();
        int mask = buf.readVarInt();
        int signal = buf.readVarInt();
        List<SizedIngredient> in = new ArrayList<>(
                SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf));
        Optional<SizedFluidIngredient> fluid = ByteBufCodecs.optional(SizedFluidIngredient.STREAM_CODEC).decode(buf);
        int time = buf.readVarInt();
        ItemStack result = ItemStack.STREAM_CODEC.decode(buf);
        return new StarforgeRecipe(chord, mask, signal, in, fluid, time, result);
    }


    /** The crafter's arrangement — the whole of what the recipe can see. */
    public record Input(List<ItemStack> items) implements RecipeInput {
        @Override public ItemStack getItem(int index) { return items.get(index); }
        @Override public int size() { return items.size(); }
    }


    /** Holds no state; it hands out the recipe's own codecs. */
    public static final class Serializer implements RecipeSerializer<StarforgeRecipe> {

        @Override
        public MapCodec<StarforgeRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, StarforgeRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
