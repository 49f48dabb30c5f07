// Stand-in for Minecraft's ItemStack: an item, a count and the stack's data components.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A stack of items; the empty stack is air or a count of zero. Components set on the stack are
 * kept as changes to the item's (empty) defaults; the saved form is
 * {@code {"id": "ns:item", "count": n, "components": {...}}}.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new IdentityHashMap<>());

    private static final Codec<Holder<Item>> ITEM_NON_AIR_CODEC = BuiltInRegistries.ITEM.holderByNameCodec()
            .validate(h -> h.value() == Items.AIR ? DataResult.error(() -> "Item must not be minecraft:air") : DataResult.success(h));

    /** A non-empty stack with a count of 1 to 99. */
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            ITEM_NON_AIR_CODEC.fieldOf("id").forGetter(ItemStack::getItemHolder),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(i, ItemStack::new));

    /** A stack whose count must also fit the item's stack size. */
    public static final Codec<ItemStack> STRICT_CODEC = CODEC.validate(ItemStack::validateStrict);

    /** Any stack; the empty stack is written as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
            return input.isEmpty() ? DataResult.success(ops.emptyMap()) : CODEC.encode(input, ops, prefix);
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            Optional<Long> size = ops.getMapValues(input).result().map(s -> s.count());
            if (size.isPresent() && size.get() == 0) {
                return DataResult.success(Pair.of(EMPTY, ops.empty()));
            }
            return CODEC.decode(ops, input);
        }
    });

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(OPTIONAL_CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    @Nullable
    private final Item item;
    private int count;
    /** Changes to the item's defaults: a value, or Optional.empty() for a removed default. */
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, new IdentityHashMap<>());
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(Holder<Item> item, int count, DataComponentPatch patch) {
        this(item.value(), count, toMap(patch));
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    private static Map<DataComponentType<?>, Optional<?>> toMap(DataComponentPatch patch) {
        Map<DataComponentType<?>, Optional<?>> map = new IdentityHashMap<>();
        patch.entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
        return map;
    }

    private static DataResult<ItemStack> validateStrict(ItemStack stack) {
        return stack.getCount() > stack.getMaxStackSize()
                ? DataResult.error(() -> "Item stack with stack size of " + stack.getCount() + " was larger than maximum: "
                        + stack.getMaxStackSize())
                : DataResult.success(stack);
    }

    // ── item and count ──

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    /** Uses up {@code n} items, unless the entity is a player building in creative mode. */
    public void consume(int n, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player p) || !p.getAbilities().instabuild) {
            shrink(n);
        }
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public boolean isDamageableItem() {
        return getItem().getMaxDamage() > 0;
    }

    /** Damaged items carry a damage component in the game; no stand-in code damages items. */
    public boolean isDamaged() {
        return false;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    /** Whether the item's features are enabled in the world (always, here). */
    public boolean isItemEnabled(FeatureFlagSet enabled) {
        return true;
    }

    /** Whether the stack is the right tool to get drops from the block. */
    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    // ── components ──

    /** The value of a component on this stack, or null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> v = patch.get(type);
        return v == null ? null : (T) v.orElse(null);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component, returning its previous value. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        @SuppressWarnings("unchecked")
        T old = (T) get(type);
        if (value == null) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return old;
    }

    /** Removes a component, returning its value. */
    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        patch.remove(type);
        return old;
    }

    @SuppressWarnings("unchecked")
    private static <T> void setUnchecked(DataComponentMap.Builder b, DataComponentType<T> type, Object value) {
        b.set(type, (T) value);
    }

    /** The stack's changes to its item's defaults. */
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder b = DataComponentPatch.builder();
        patch.forEach((type, value) -> {
            if (value.isPresent()) {
                setUnchecked(b, type, value.get());
            } else {
                b.remove(type);
            }
        });
        return b.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void setUnchecked(DataComponentPatch.Builder b, DataComponentType<T> type, Object value) {
        b.set(type, (T) value);
    }

    public boolean isComponentsPatchEmpty() {
        return patch.isEmpty();
    }

    // ── copies ──

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new IdentityHashMap<>(patch));
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack s = copy();
        s.setCount(n);
        return s;
    }

    /** A copy of the stack, leaving this one empty. */
    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack s = copy();
        setCount(0);
        return s;
    }

    /** Takes up to n items off this stack into a new one. */
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack out = copyWithCount(k);
        shrink(k);
        return out;
    }

    /** What stays in a crafting grid after this item is used up in a recipe. */
    public ItemStack getCraftingRemainingItem() {
        Item rest = getItem().getCraftingRemainingItem();
        return rest == null ? EMPTY : new ItemStack(rest);
    }

    // ── comparisons ──

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.patch, b.patch);
    }

    /** Same item, count and components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    // ── names ──

    public String getDescriptionId() {
        return getItem().getDescriptionId();
    }

    /** The custom name if the stack has one, else the item's name for this stack. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    // ── use ──

    /** Uses the stack on a block (the item's useOn). */
    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    /** The stack was crafted by a player (statistics and triggers in the game). */
    public void onCraftedBy(Level level, Player player, int amount) {
    }

    // ── saving ──

    /** The saved form of a non-empty stack. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    /** The saved form; an empty compound for the empty stack. */
    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /** Reads a saved stack; an empty or broken tag is the empty stack. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
