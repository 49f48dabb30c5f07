package dev.vellelio.core.compat.emi;

import dev.emi.emi.api.stack.EmiStack;
import dev.vellelio.core.immersion.EmiAgeView;

import java.util.List;

/**
 * The members of a group that stay shown under one view: members the view locks
 * are dropped, unless every member or none is locked, in which case the whole
 * list stays.
 */
public record ShownMembers(EmiAgeView view, List<EmiStack> stacks) {

	/**
	 * Keeping the full list when all are locked stops a group from going empty; 3 members with 1
	 * locked keep 2, with 3 locked keep all 3.
	 */
	public static ShownMembers of(EmiAgeView view, List<EmiStack> all) {
		List<EmiStack> kept = all.stream().filter(s -> !VellelioEmiPlugin.locked(view, s)).toList();
		// every member locked, or none locked: keep the full list
		return new ShownMembers(view, kept.isEmpty() || kept.size() == all.size() ? all : kept);
	}
}
