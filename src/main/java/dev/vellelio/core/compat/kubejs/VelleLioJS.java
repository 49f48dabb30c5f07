package dev.vellelio.core.compat.kubejs;

/**
 * The script global {@code VelleLio} that {@link VellelioKubeJSPlugin} binds. Nothing in the mod says
 * what scripts should reach through it yet, so it holds nothing.
 */
public final class VelleLioJS {
    private VelleLioJS() {
    }
}
