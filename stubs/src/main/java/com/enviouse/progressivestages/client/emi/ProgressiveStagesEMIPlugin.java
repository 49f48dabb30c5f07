// Stand-in for ProgressiveStages' ProgressiveStagesEMIPlugin: PS's EMI plugin (a mixin target of the tree, named by string).
package com.enviouse.progressivestages.client.emi;

/** PS's EMI integration; it reloads EMI when the client's stages change. */
public final class ProgressiveStagesEMIPlugin {
    private ProgressiveStagesEMIPlugin() {
    }

    /** Asks EMI to reload (the stand-in reloads nothing). */
    public static void triggerEmiReload() {
    }
}
