/*
 * Describes one ore-processing recipe: a counted item input, a result stack, a chemical with an
 * amount, a counted main fluid, an optional counted lubricant and a processing time. CODEC reads
 * it from recipe data files, and STREAM_CODEC carries the same six values to clients; Serializer
 * hands both to the recipe system. matches only checks the item slot. The chemical, fluid and
 * lubricant have to be checked by whoever runs the recipe, through takesFluid, takesLubricant and
 * the accessors.
 */
package dev.vellelio.core.machine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * One Ore Processor recipe: an item input plus a chemical and a fluid gives the
 * result. {@code SingleRecipeInput} doesn't carry fluids, so the chemical and the
 * fluid are checked by the processor itself.
 *
 * <p>A recipe may carry an optional {@linkplain #lubricant() lubricant} that the
 * processor consumes while running.
 */
public final class OreProcessingRecipe implements Recipe<SingleRecipeInput> {

  /**
   * Inclusive bounds on time. CODEC enforces them through Codec.intRange, so a recipe file with
   * time 0 or 72001 fails to load.
   */
  public static final int MIN_TIME = 1;
  public static final int MAX_TIME = 72000;

  /** A chemical and the amount consumed per craft. */
  public record ChemicalAmount(net.minecraft.resources.ResourceLocation id, long amount) {
    /**
     * Decoding rejects a zero or negative amount with an error result, so every recipe loaded from
     * data consumes at least one unit.
     */
    public static final com.mojang.serialization.Codec<ChemicalAmount> CODEC =
        com.mojang.serialization.codecs.RecordCodecBuilder.create(
            i -> i.group(
                    net.minecraft.resources.ResourceLocation.CODEC.fieldOf("id")
                        .forGetter(ChemicalAmount::id),
                    com.mojang.serialization.Codec.LONG
                        .validate(a -> a > 0
                            ? com.mojang.serialization.DataResult.success(a)
                            : com.mojang.serialization.DataResult.error(() -> "chemical amount must be positive"))
                        .fieldOf("amount").forGetter(ChemicalAmount::amount))
                .apply(i, ChemicalAmount::new));
    /**
     * Writes the id and then the amount as a variable-length long. This side does not repeat the
     * positivity check made by CODEC.
     */
    public static final net.minecraft.network.codec.StreamCodec<
            net.minecraft.network.RegistryFriendlyByteBuf, ChemicalAmount>
        STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.composite(
                net.minecraft.resources.ResourceLocation.STREAM_CODEC, ChemicalAmount::id,
                net.minecraft.network.codec.ByteBufCodecs.VAR_LONG, ChemicalAmount::amount,
                ChemicalAmount::new);
  }

  private final SizedIngredient input;
  private final ItemStack result;
  private final ChemicalAmount chemical;
  private final SizedFluidIngredient fluid;
  /**
   * Empty when the recipe has no lubricant. takesLubricant then rejects every fluid.
   */
  private final Optional<SizedFluidIngredient> lubricant;
  private final int time;

  public OreProcessingRecipe(SizedIngredient input, ItemStack result, ChemicalAmount chemical,
                             SizedFluidIngredient fluid, Optional<SizedFluidIngredient> lubricant,
                             int time) {
    this.input = input;
    this.result = result;
    this.chemical = chemical;
    this.fluid = fluid;
    this.lubricant = lubricant;
    this.time = time;
  }

  public SizedIngredient input() { return input; }

  public ItemStack result() { return result; }

  public ChemicalAmount chemical() { return chemical; }

  public SizedFluidIngredient fluid() { return fluid; }

  public Optional<SizedFluidIngredient> lubricant() { return lubricant; }

  public int time() { return time; }

  /**
   * Tests only the item kind and ignores the stack size, so a single item passes even when input
   * needs more. matches, by contrast, goes through SizedIngredient.test, which also checks the
   * count.
   */
  public boolean takes(ItemStack stack) {
    return input.ingredient().test(stack);
  }

  /** True when this fluid is the one the recipe uses as its main fluid. */
  public boolean takesFluid(FluidStack stack) {
    // An empty stack is refused before the ingredient sees it, so an empty tank never counts as
    // the main fluid.
    return !stack.isEmpty() && fluid.ingredient().test(stack);
  }

  /** True when this fluid is the one the recipe uses as the optional lubricant. */
  public boolean takesLubricant(FluidStack stack) {
    // Returns false both for an empty stack and for a recipe that declares no lubricant.
    return !stack.isEmpty() && lubricant.map(l -> l.ingredient().test(stack)).orElse(false);
  }

  @Override
  public boolean matches(SingleRecipeInput in, Level level) {
    return input.test(in.item());
  }

  @Override
  public ItemStack assemble(SingleRecipeInput in, HolderLookup.Provider registries) {
    // Returns a copy so the crafted stack can be changed freely. getResultItem hands out the
    // stored stack itself, so its callers must not modify it.
    return result.copy();
  }

  @Override
  public boolean canCraftInDimensions(int width, int height) {
    // The recipe has no grid, so any size is accepted.
    return true;
  }

  @Override
  public ItemStack getResultItem(HolderLookup.Provider registries) {
    return result;
  }

  @Override
  public NonNullList<Ingredient> getIngredients() {
    // Holds only the item ingredient, without its count. The chemical, fluid and lubricant are not
    // listed.
    return NonNullList.of(Ingredient.EMPTY, input.ingredient());
  }

  @Override
  public boolean isSpecial() {
    return true; // fluid-dependent: not listed in the vanilla book
  }

  @Override
  public RecipeSerializer<?> getSerializer() {
    return MachineRegistry.ORE_PROCESSING_SERIALIZER.get();
  }

  @Override
  public RecipeType<?> getType() {
    return MachineRegistry.ORE_PROCESSING_TYPE.get();
  }

  /**
   * Field names as they appear in recipe files. The lubricant key may be missing, which decodes to
   * Optional.empty. Result uses the strict item codec, and time must lie in MIN_TIME..MAX_TIME.
   */
  public static final MapCodec<OreProcessingRecipe> CODEC = RecordCodecBuilder.mapCodec(
      i -> i.group(
              SizedIngredient.FLAT_CODEC.fieldOf("input").forGetter(OreProcessingRecipe::input),
              ItemStack.STRICT_CODEC.fieldOf("result").forGetter(OreProcessingRecipe::result),
              ChemicalAmount.CODEC.fieldOf("chemical").forGetter(OreProcessingRecipe::chemical),
              SizedFluidIngredient.FLAT_CODEC.fieldOf("fluid")
                  .forGetter(OreProcessingRecipe::fluid),
              SizedFluidIngredient.FLAT_CODEC.optionalFieldOf("lubricant")
                  .forGetter(OreProcessingRecipe::lubricant),
              Codec.intRange(MIN_TIME, MAX_TIME).fieldOf("time")
                  .forGetter(OreProcessingRecipe::time))
          .apply(i, OreProcessingRecipe::new));

  /**
   * The composite writes and reads the fields in this fixed order. The lubricant is prefixed by a
   * presence flag, and time is a plain var-int with no range check.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, OreProcessingRecipe> STREAM_CODEC =
      StreamCodec.composite(
          SizedIngredient.STREAM_CODEC, OreProcessingRecipe::input,
          ItemStack.STREAM_CODEC, OreProcessingRecipe::result,
          ChemicalAmount.STREAM_CODEC, OreProcessingRecipe::chemical,
          SizedFluidIngredient.STREAM_CODEC, OreProcessingRecipe::fluid,
          ByteBufCodecs.optional(SizedFluidIngredient.STREAM_CODEC), OreProcessingRecipe::lubricant,
          ByteBufCodecs.VAR_INT, OreProcessingRecipe::time,
          OreProcessingRecipe::new);

  public static final class Serializer implements RecipeSerializer<OreProcessingRecipe> {
    @Override
    public MapCodec<OreProcessingRecipe> codec() {
      return CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, OreProcessingRecipe> streamCodec() {
      return STREAM_CODEC;
    }
  }
}
