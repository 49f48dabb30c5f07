// Stand-in for TFC's FoodDefinition: an item's food data.
package net.dries007.tfc.common.component.food;

/** Food data of an item. */
public record FoodDefinition(int hunger, float saturation, float water, float decayModifier) {
}
