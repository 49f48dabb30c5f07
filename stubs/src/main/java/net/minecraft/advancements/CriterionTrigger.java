// Stand-in for Minecraft's CriterionTrigger: a registered kind of advancement criterion.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

/** A kind of criterion; its codec reads the criterion's conditions. */
public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    Codec<T> codec();
}
