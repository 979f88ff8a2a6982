package com.dorsalin.advancedinteractions.panel;

/** Grid cell size in panel pixels, for the row/col form. */
public final class PanelUnits {
    private PanelUnits() {}
    public static final int ROW_PX = 12;
    public static final int COL_PX = 16;
}
