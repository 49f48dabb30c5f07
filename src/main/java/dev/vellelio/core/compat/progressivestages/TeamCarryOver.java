package dev.vellelio.core.compat.progressivestages;

import com.enviouse.progressivestages.common.api.ProgressiveStagesAPI;
import com.enviouse.progressivestages.common.api.StageCause;
import com.enviouse.progressivestages.common.api.StageId;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeService;
import dev.vellelio.core.origin.OriginSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Carries the server's unlocked ages, and the finale latch, over to a member as ProgressiveStages stages.
 * Stages the member already holds, or that ProgressiveStages does not know, are skipped.
 */
public final class TeamCarryOver {

	private TeamCarryOver() {}

	/**
	 * The stage ids to carry: every unlocked age id in {@link AgeId#all()} order, plus {@code finale_won}
	 * when the finale was won.
	 */
	public static List<String> stagesFor(Set<AgeId> unlocked, boolean finaleWon) {
		List<String> out = new ArrayList<>();
		for (AgeId age : AgeId.all()) {
			// The order follows AgeId.all(), not the set, and an age absent from all() is never
			// carried.
			if (unlocked.contains(age)) out.add(age.id());
		}
		if (finaleWon) out.add("finale_won");
		return out;
	}

	/**
	 * Grants the member the carried stages it is missing.
	 * @return the ids granted, for the log.
	 */
	public static List<String> apply(ServerPlayer member, String why) {
		MinecraftServer server = member.server;
		List<String> wanted = stagesFor(AgeService.state(server).snapshot().unlocked(),
				OriginSavedData.get(server).won());
		List<String> granted = new ArrayList<>();
		for (String stage : wanted) {
			StageId id = StageId.of(stage);
			try {
				// Unknown and already-held stages are skipped and not listed as granted.
				if (!ProgressiveStagesAPI.stageExists(id) || ProgressiveStagesAPI.hasStage(member, id)) continue;
				// A refused grant that still left the stage held needs no bypass. The bypass runs
				// only when neither holds.
				if (!ProgressiveStagesAPI.grantStage(member, id, StageCause.API)
						&& !ProgressiveStagesAPI.hasStage(member, id)) {
					// The normal grant was refused; force it through the bypass.
					ProgressiveStagesAPI.grantStageBypass(member, id, StageCause.API);
				}
				// Success is judged by holding the stage afterwards, not by either grant call's
				// return value.
				if (ProgressiveStagesAPI.hasStage(member, id)) granted.add(stage);
				else VellelioCore.LOGGER.warn("Team carry-over ({}): ProgressiveStages refused {} for {}",
						why, stage, member.getGameProfile().getName());
			} catch (RuntimeException | LinkageError e) {
				// One failing stage must not stop the rest of the carry-over.
				VellelioCore.LOGGER.error("Team carry-over ({}): cannot grant {} to {}", why, stage,
						member.getGameProfile().getName(), e);
			}
		}
		if (!granted.isEmpty()) {
			VellelioCore.LOGGER.info("Team carry-over ({}): granted {} to the team of {}",
					why, granted, member.getGameProfile().getName());
		}
		return granted;
	}
}
