// Stand-in for FTB Library's Theme: how widgets are drawn (nothing is drawn here).
package dev.ftb.mods.ftblibrary.ui;

/** A GUI theme. */
public class Theme {
    public static final Theme DEFAULT = new Theme();
}
