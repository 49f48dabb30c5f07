// Stand-in for ProgressiveStages' StageDefinition: one stage of the pack's definitions file.
package com.enviouse.progressivestages.common.config;

import com.enviouse.progressivestages.common.api.StageId;

import java.util.List;

/** A stage: id, display name, description and the stages it depends on. */
public record StageDefinition(StageId id, String displayName, String description, List<StageId> dependencies) {

    public StageId getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public List<StageId> getDependencies() {
        return dependencies;
    }
}
