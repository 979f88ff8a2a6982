package com.dorsalin.advancedinteractions.panel;

import net.minecraft.nbt.CompoundTag;

/** One freely-placed bit of stuff on a panel. */
public interface PanelWidget {
    String id();
    double x();
    double y();
    double w();
    double h();
    void setPos(double x, double y);
    void setSize(double w, double h);
    boolean hit(double px, double py);

    /** Rotation in degrees. 0 for widget kinds that don't carry one. */
    default float rotation() { return 0f; }
    default void setRotation(float deg) {}

    /** Per-element visibility: a permission, the op level the viewer needs, and an optional
     *  condition expression. Absent for widget kinds that aren't gated. */
    default String visPerm() { return ""; }
    default void setVisPerm(String perm) {}
    default int visOp() { return -1; }
    default void setVisOp(int op) {}
    default String condition() { return ""; }
    default void setCondition(String expr) {}

    /** Keyframe timeline, or {@code null} if the widget kind has none. */
    default WidgetAnim anim() { return null; }

    /** The widget's click settings, or {@code null} for kinds with no click concept. */
    default ClickSettings interaction() { return null; }

    /** Whether the widget starts hidden. False by default. */
    default boolean startHidden() { return false; }
    default void setStartHidden(boolean b) {}

    void saveTo(CompoundTag out);
    void loadFrom(CompoundTag in);
    String kind();
}
