// Stand-in for Mekanism's AutomationType: who moves contents in or out.
package mekanism.api;

/** The kind of access. */
public enum AutomationType {
    EXTERNAL,
    INTERNAL,
    MANUAL
}
