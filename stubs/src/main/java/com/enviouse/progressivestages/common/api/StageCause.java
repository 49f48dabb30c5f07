// Stand-in for ProgressiveStages' StageCause: why a stage changed.
package com.enviouse.progressivestages.common.api;

/** The cause passed with a grant or revoke. */
public enum StageCause {
    /** A command. */
    COMMAND,
    /** Another mod through the API. */
    API
}
