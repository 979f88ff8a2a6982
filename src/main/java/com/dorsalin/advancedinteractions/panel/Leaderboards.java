package com.dorsalin.advancedinteractions.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Builds leaderboards out of existing panel widgets: a backing shape, a title, and one row
 * per position.
 *
 * <p>Each row is two side-by-side text widgets over the top.name/top.value expressions: a name
 * column in gold/grey/red for positions 1/2/3 and a value column right-aligned behind a
 * {@code has(...)} condition, plus a "You: #N" footer for the viewer's own rank.
 */
public final class Leaderboards {
    private Leaderboards() {}

    /**
     * @param objective scoreboard objective (also the top.* expression argument)
     * @param rows      rows to render
     * @param x         left edge of the name column, in panel pixels
     * @param y         top of the board, in panel pixels
     * @param width     value column's right edge is {@code x + width}
     * @param title     header line (blank for "Top N")
     * @param newId     id generator for the widgets it creates
     */
    public static List<PanelWidget> build(String objective, int rows, double x, double y, double width,
                                          String title, Function<String, String> newId) {
        List<PanelWidget> out = new ArrayList<>();
        final int rowH = 11;
        // Backing plate sized to the board, on layer -1 so the text draws over it.
        ShapeWidget bg = new ShapeWidget(newId.apply("lb_bg"), ShapeWidget.Type.RRECT);
        bg.setPos(x - 4, y - 4);
        bg.setSize(width + 8, 18 + rows * rowH + 14);
        bg.setFill(0x88000000);
        bg.setCornerRadius(4);
        bg.setLayer(-1);
        out.add(bg);
        // Title header, centered over the board.
        TextWidget head = new TextWidget(newId.apply("lb_title"), x + width / 2, y,
                "§6§l" + (title == null || title.isBlank() ? "Top " + rows : title));
        head.setAlign("center");
        out.add(head);
        String[] medal = {"§6", "§7", "§c"};
        for (int i = 1; i <= rows; i++) {
            double ry = y + 14 + (i - 1) * rowH;
            String c = i <= 3 ? medal[i - 1] : "§8";
            TextWidget name = new TextWidget(newId.apply("lb_name"), x, ry,
                    c + "#" + i + " §f{top.name:" + objective + ":" + i + "|default:-}");
            out.add(name);
            TextWidget value = new TextWidget(newId.apply("lb_value"), x + width, ry,
                    "§e{top.value:" + objective + ":" + i + "|number}");
            value.setAlign("right");
            // Hide the value for positions with no entry.
            value.setCondition("has(top.name:" + objective + ":" + i + ")");
            out.add(value);
        }
        // Viewer's own standing.
        TextWidget you = new TextWidget(newId.apply("lb_you"), x + width / 2, y + 16 + rows * rowH,
                "§7You: §f#{top.rank:" + objective + "|default:-}");
        you.setAlign("center");
        you.setScale(0.75f);
        out.add(you);
        return out;
    }
}
