package com.dorsalin.advancedinteractions.panel;

/**
 * Widget factory. New widget kinds are added here; the rest of the framework only
 * ever talks to {@link PanelWidget}.
 */
public final class Widgets {
    private Widgets() {}

    /** Create an empty widget of the given kind, or {@code null} for an unknown kind. */
    public static PanelWidget create(String kind) {
        if (kind == null) return null;
        return switch (kind) {
            case "text" -> new TextWidget();
            case "button" -> new ButtonWidget();
            case "shape" -> new ShapeWidget();
            case "image" -> new ImageWidget();
            case "chart" -> new ChartWidget();
            case "input" -> new InputWidget();
            default -> null;
        };
    }
}
