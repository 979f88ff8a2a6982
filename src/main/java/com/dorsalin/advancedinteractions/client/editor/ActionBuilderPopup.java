/*
 * A popup that turns a click-action string into a chosen action kind plus named field values, lets
 * the user edit those values, and writes the string back out. The constructor parses the incoming
 * string into `type` and the shared `values` map, then fills the left-hand type list and the
 * right-hand field form. Choosing a row sets `type` and rebuilds the fields, and every field
 * editor reads and writes `values`. The preview reads build() for its text, and typing into it
 * switches the kind to RAW. done() builds the string, closes the popup and passes the string to
 * the callback.
 */
package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.client.editor.ui.Field;
import com.dorsalin.advancedinteractions.client.editor.ui.Focus;
import com.dorsalin.advancedinteractions.client.editor.ui.Form;
import com.dorsalin.advancedinteractions.client.editor.ui.MiniButton;
import com.dorsalin.advancedinteractions.client.editor.ui.PickerPopup;
import com.dorsalin.advancedinteractions.client.editor.ui.Popup;
import com.dorsalin.advancedinteractions.client.editor.ui.Rows;
import com.dorsalin.advancedinteractions.client.editor.ui.Theme;
import com.dorsalin.advancedinteractions.client.editor.ui.UiHost;
import com.dorsalin.advancedinteractions.util.QueryParams;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Friendly wizard for building a click action. Users pick WHAT they want from a
 * list of plain-English options, then fill in named fields instead of writing the
 * raw action string - nothing technical to memorise.
 *
 * <p>Covers the built-in {@code advholo:} actions, player and console commands,
 * add-on mod actions, and a raw fallback so nothing is unreachable. The
 * preview line shows the exact action that will be saved; editing it switches to
 * the raw fallback.
 */
public class ActionBuilderPopup extends Popup {
    /**
     * Kinds of action the wizard offers. rebuildTypes walks values(), so declaration order is the
     * order of the list, and each label is the text shown on its row.
     */
    private enum Type {
        NONE("Nothing"),
        NEXT("Next page"), PREV("Previous page"), PAGE("Go to page"),
        MENU_OPEN("Open a menu"), MENU_TOGGLE("Toggle a menu"), MENU_CLOSE("Close the menu"),
        STATE_TOGGLE("Toggle a player variable"),
        STATE_SET("Set a player variable"), STATE_ADD("Add to a player variable"), STATE_CLEAR("Clear a player variable"),
        SHOW("Show an element"), HIDE("Hide an element"), TOGGLE_SHOW("Show/hide an element"),
        VAR_SET("Set a variable"), VAR_ADD("Add to a variable"), VAR_TOGGLE("Toggle a variable"),
        EVENT("Fire an event (for mods/scripts)"),
        TRADE("Buy / sell (shop)"),
        SOUND("Play a sound (to the player)"), MESSAGE("Chat message (to the player)"), ACTIONBAR("Action bar text"),
        PLAYER_CMD("Run a command as the player"), CONSOLE_CMD("Run a command as console"),
        REGISTERED("Mod action"),
        RAW("Custom (type it yourself)");

        final String label;

        Type(String label) {
            this.label = label;
        }
    }

    private final EditorSession session;
    private final Consumer<String> onDone;

    /**
     * Starts as NONE and is replaced by parse() in the constructor; a click on a list row or an
     * edit of the preview changes it later.
     */
    private Type type = Type.NONE;
    /**
     * One map shared by every kind. Keys such as "key", "id" and "amount" are reused across kinds,
     * so a value typed for one kind carries over when another kind is chosen, and parse() seeds it
     * with every query parameter of the incoming action.
     */
    private final Map<String, String> values = new HashMap<>();
    /** Content forms, repositioned in layoutContent(). */
    private final Form types = new Form();
    /**
     * Holds the editors for the current kind only; it is cleared and refilled by rebuildFields().
     */
    private final Form fields = new Form();
    /**
     * Shows build() as the exact string that will be saved.
     */
    private final Field preview;
    private final MiniButton ok = new MiniButton("Use this action", this::done).style(MiniButton.Style.ACCENT);
    private final MiniButton cancel = new MiniButton("Cancel", this::close);

    public ActionBuilderPopup(EditorSession session, String current, Consumer<String> onDone) {
        super("Button action", 460, 300);
        this.session = session;
        this.onDone = onDone;
        // A null action is treated as empty and parses to NONE. parse() reads session.ctx, so
        // session must already be assigned.
        parse((current == null ? "" : current.trim()));
        // Editing the preview stores the whole text under "raw" and switches to RAW, so build()
        // then returns that text unchanged.
        preview = new Field(4096, this::build, text -> {
            type = Type.RAW;
            values.put("raw", text);
            rebuildFields();
        });
        types.background = Theme.PANEL_ALT;
        fields.background = 0x00000000;
        // rebuildFields() also calls rebuildTypes() at its end, so the list is built a second time
        // with the parsed kind selected.
        rebuildTypes();
        rebuildFields();
    }

    // -------------------------------------------------------------- parse existing

    private static Map<String, String> query(String path) {
        Map<String, String> m = new LinkedHashMap<>();
        // Returns the parameters after the first '?' in their original order, which the EVENT case
        // relies on. A pair with no '=' or with nothing before it is dropped, and a repeated key
        // keeps its last value; "advholo:event?name=x&a=1" gives {name=x, a=1}.
        int q = path.indexOf('?');
        if (q < 0) return m;
        for (String pair : QueryParams.split(path.substring(q + 1))) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return m;
    }

    private void parse(String s) {
        // The lower-case copy is used only to match prefixes and paths; stored values keep their
        // original case.
        String lower = s.toLowerCase();
        Map<String, String> q = query(s);
        // Seeding first means that any parameter, including one the chosen kind never shows, still
        // reaches the field editors and build().
        values.putAll(q); // seed every field with existing values
        if (s.isEmpty()) {
            type = Type.NONE;
            return;
        }
        if (lower.startsWith("advholo:")) {
            // Takes the text after the prefix up to the first '?', lower-cased, so
            // "advHolo:Page_Set?p=3" selects the "page_set" case.
            String path = lower.substring("advholo:".length()).split("\\?")[0];
            switch (path) {
                case "page_next" -> type = Type.NEXT;
                case "page_prev" -> type = Type.PREV;
                case "page_set" -> {
                    type = Type.PAGE;
                    // Accepts "page", then "p", then falls back to "1", so "?p=3" becomes page=3.
                    values.put("page", q.getOrDefault("page", q.getOrDefault("p", "1")));
                }
                case "menu_open" -> {
                    type = Type.MENU_OPEN;
                    values.put("name", q.getOrDefault("name", q.getOrDefault("menu", "")));
                }
                case "menu_toggle" -> {
                    type = Type.MENU_TOGGLE;
                    values.put("name", q.getOrDefault("name", q.getOrDefault("menu", "")));
                }
                // All three paths load as MENU_CLOSE, and build() writes "menu_close" for that
                // kind, so saving turns menu_back and menu_main into menu_close.
                case "menu_close", "menu_back", "menu_main" -> type = Type.MENU_CLOSE;
                case "state_toggle" -> type = Type.STATE_TOGGLE;
                case "state_set" -> type = Type.STATE_SET;
                case "state_add" -> type = Type.STATE_ADD;
                case "state_clear" -> type = Type.STATE_CLEAR;
                case "var_set" -> type = Type.VAR_SET;
                case "var_add" -> type = Type.VAR_ADD;
                case "var_toggle" -> type = Type.VAR_TOGGLE;
                // Every parameter except name is joined back into "extra" in its original order;
                // "?name=x&a=1&b=2" gives extra "a=1&b=2".
                case "event" -> {
                    type = Type.EVENT;
                    StringBuilder extra = new StringBuilder();
                    for (Map.Entry<String, String> e : q.entrySet()) {
                        if (e.getKey().equals("name")) continue;
                        if (extra.length() > 0) extra.append('&');
                        extra.append(e.getKey()).append('=').append(e.getValue());
                    }
                    values.put("extra", extra.toString());
                }
                case "trade" -> type = Type.TRADE;
                case "show" -> type = Type.SHOW;
                case "hide" -> type = Type.HIDE;
                case "toggle_show" -> type = Type.TOGGLE_SHOW;
                case "sound" -> type = Type.SOUND;
                case "message" -> type = Type.MESSAGE;
                case "actionbar" -> type = Type.ACTIONBAR;
                // An unknown advholo path keeps the whole original string as a RAW action.
                default -> { type = Type.RAW; values.put("raw", s); }
            }
            return;
        }
        if (lower.startsWith("console:")) {
            type = Type.CONSOLE_CMD;
            // The prefix is matched without regard to case, but the command keeps its own case and
            // is trimmed.
            values.put("command", s.substring("console:".length()).trim());
            return;
        }
        // "cmd:" and "player:" both load as PLAYER_CMD; build() always writes "cmd:", so "player:"
        // actions are rewritten on save.
        if (lower.startsWith("cmd:")) {
            type = Type.PLAYER_CMD;
            values.put("command", s.substring("cmd:".length()).trim());
            return;
        }
        if (lower.startsWith("player:")) {
            type = Type.PLAYER_CMD;
            values.put("command", s.substring("player:".length()).trim());
            return;
        }
        // Mod action ids are matched exactly, case included, against the text before the first
        // '?'.
        String id = s.split("\\?")[0];
        if (session.ctx.actions.contains(id)) {
            type = Type.REGISTERED;
            values.put("id", id);
            // Everything after the first '?' is kept as one parameter string, to be written back
            // unchanged.
            values.put("params", s.contains("?") ? s.substring(s.indexOf('?') + 1) : "");
            return;
        }
        // A bare slash command is checked only after the mod-action lookup; it loads as PLAYER_CMD
        // and is saved with a "cmd:" prefix.
        if (s.startsWith("/")) {
            type = Type.PLAYER_CMD;
            values.put("command", s);
            return;
        }
        type = Type.RAW;
        values.put("raw", s);
    }

    // -------------------------------------------------------------- build result

    // Scope/temp suffix for var actions: player scope and non-temporary are the
    // defaults, so only "scope=global" and "temp=true" are ever written.

    private String scope() {
        // Only exact "global" or "true", in any case, add a suffix: scope=Global with temp=TRUE
        // gives "&scope=global&temp=true", while "player", "false" or a blank field gives "".
        return ("global".equalsIgnoreCase(getOr("scope", "player")) ? "&scope=global" : "")
                + ("true".equalsIgnoreCase(getOr("temp", "false")) ? "&temp=true" : "");
    }

    /**
     * Missing and empty values both fall back to the default, so a cleared Amount field still
     * builds "&amount=1".
     */
    private String getOr(String key, String def) {
        String v = values.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    /**
     * Puts the current kind and values together into the action string. Values are appended
     * exactly as typed, and the preview calls this method whenever it needs its text.
     */
    private String build() {
        return switch (type) {
            case NONE -> "";
            case NEXT -> "advholo:page_next";
            case PREV -> "advholo:page_prev";
            case PAGE -> "advholo:page_set?page=" + getOr("page", "1");
            case MENU_OPEN -> "advholo:menu_open?name=" + getOr("name", "");
            case MENU_TOGGLE -> "advholo:menu_toggle?name=" + getOr("name", "");
            case MENU_CLOSE -> "advholo:menu_close";
            case STATE_TOGGLE -> "advholo:state_toggle?key=" + getOr("key", "");
            case STATE_SET -> "advholo:state_set?key=" + getOr("key", "") + "&value=" + getOr("value", "");
            case STATE_ADD -> "advholo:state_add?key=" + getOr("key", "") + "&amount=" + getOr("amount", "1");
            case STATE_CLEAR -> "advholo:state_clear?key=" + getOr("key", "");
            case VAR_SET -> "advholo:var_set?key=" + getOr("key", "") + "&value=" + getOr("value", "") + scope();
            case VAR_ADD -> "advholo:var_add?key=" + getOr("key", "") + "&amount=" + getOr("amount", "1") + scope();
            case VAR_TOGGLE -> "advholo:var_toggle?key=" + getOr("key", "") + scope();
            // Extra parameters follow an '&' only when present: name=x with extra "a=1" gives
            // "advholo:event?name=x&a=1".
            case EVENT -> "advholo:event?name=" + getOr("name", "")
                    + (getOr("extra", "").isEmpty() ? "" : "&" + getOr("extra", ""));
            // side and qty are always written, while shop, link, item and price are written only
            // when they are not blank.
            case TRADE -> "advholo:trade?side=" + getOr("side", "buy") + "&qty=" + getOr("qty", "1")
                    + (getOr("shop", "").isEmpty() ? "" : "&shop=" + getOr("shop", ""))
                    + (getOr("link", "").isEmpty() ? "" : "&link=" + getOr("link", ""))
                    + (getOr("item", "").isEmpty() ? "" : "&item=" + getOr("item", ""))
                    + (getOr("price", "").isEmpty() ? "" : "&price=" + getOr("price", ""));
            // One case serves three kinds and picks the path from type. seconds is left out when
            // it is "0" or blank, so id=a with seconds 5 gives "advholo:show?id=a&seconds=5".
            case SHOW, HIDE, TOGGLE_SHOW -> "advholo:"
                    + (type == Type.SHOW ? "show" : type == Type.HIDE ? "hide" : "toggle_show")
                    + "?id=" + getOr("id", "")
                    + (getOr("seconds", "0").equals("0") ? "" : "&seconds=" + getOr("seconds", "0"));
            // A blank sound id falls back to the experience-orb pickup sound.
            case SOUND -> "advholo:sound?id=" + getOr("id", "minecraft:entity.experience_orb.pickup")
                    + "&volume=" + getOr("volume", "1") + "&pitch=" + getOr("pitch", "1");
            case MESSAGE -> "advholo:message?text=" + getOr("text", "");
            case ACTIONBAR -> "advholo:actionbar?text=" + getOr("text", "");
            // A command typed without a slash gets one: "spawn" builds "cmd:/spawn".
            case PLAYER_CMD -> "cmd:" + withSlash(getOr("command", ""));
            case CONSOLE_CMD -> "console:" + withSlash(getOr("command", ""));
            // The parameters follow a '?' only when present, which mirrors how parse() split them.
            case REGISTERED -> getOr("id", "") + (getOr("params", "").isEmpty() ? "" : "?" + getOr("params", ""));
            case RAW -> getOr("raw", "");
        };
    }

    private static String withSlash(String command) {
        // An empty command stays empty rather than becoming "/".
        return command.isEmpty() || command.startsWith("/") ? command : "/" + command;
    }

    // -------------------------------------------------------------- content

    private void rebuildTypes() {
        // Rebuilt after every change of kind, so the set of rows shown stays in step with the
        // current kind.
        types.clear();
        for (Type t : Type.values()) {
            // The console row is hidden from users without console permission unless the loaded
            // action is already a console one. Once they pick another kind, the next rebuild hides
            // the row.
            if (t == Type.CONSOLE_CMD && !session.ctx.canConsole && type != Type.CONSOLE_CMD) continue;
            // Mod actions are offered only when at least one is registered.
            if (t == Type.REGISTERED && session.ctx.actions.isEmpty()) continue;
            // Each row reads its selection state live, and a click sets the kind and rebuilds the
            // fields, which in turn rebuilds this list.
            types.add(Rows.item(() -> t.label, () -> type == t, () -> {
                type = t;
                rebuildFields();
            }));
        }
    }

    private Rows.TextRow field(String label, String key, String def) {
        // A default is written only when the key is absent, so parsed or earlier values win.
        // Switching from STATE_SET with key "my_var" to VAR_SET keeps "my_var" rather than
        // "coins".
        if (!values.containsKey(key)) values.put(key, def);
        return Rows.text(label, () -> values.getOrDefault(key, ""), v -> values.put(key, v));
    }

    /**
     * Clears the form and adds the editors and hints for the current kind, then refreshes the type
     * list.
     */
    private void rebuildFields() {
        fields.clear();
        switch (type) {
            case NONE -> fields.add(Rows.hint("The button does nothing when clicked (useful for labels)."));
            case NEXT, PREV -> fields.add(Rows.hint(
                    "Moves this player to the next/previous page they're allowed to open. Wraps around."));
            case PAGE -> {
                List<String> pages = new ArrayList<>();
                // Offers page numbers 1 through pageCount() as text; with zero pages the choice
                // list is empty.
                for (int i = 1; i <= session.def.pageCount(); i++) pages.add(Integer.toString(i));
                if (!values.containsKey("page")) values.put("page", "1");
                fields.add(Rows.choice("Page", () -> pages,
                        () -> values.get("page"), v -> values.put("page", v)));
            }
            case MENU_OPEN, MENU_TOGGLE -> {
                // Menu names are sorted alphabetically, and the first becomes the default when no
                // name was loaded.
                List<String> menus = new ArrayList<>(session.def.menus.keySet());
                menus.sort(String::compareTo);
                if (menus.isEmpty()) {
                    fields.add(Rows.hint("This hologram has no menus yet. Add one on the Menus tab."));
                }
                if (!values.containsKey("name")) values.put("name", menus.isEmpty() ? "" : menus.get(0));
                fields.add(Rows.choice("Menu", () -> menus, () -> values.get("name"), v -> values.put("name", v)));
                fields.add(Rows.hint("A menu replaces the panel's content for this player only."));
            }
            case MENU_CLOSE -> fields.add(Rows.hint("Closes the open menu and returns to the pages."));
            case STATE_TOGGLE, STATE_CLEAR -> {
                // Toggle and clear share one key editor because their actions take only the key.
                fields.add(field("Variable", "key", "my_toggle"));
                fields.add(Rows.hint("Read it with {state.KEY}, e.g. a label {state.KEY|if:§aON:§cOFF} or a "
                        + "condition eq(state.KEY,true). Saved per player."));
            }
            case STATE_SET -> {
                fields.add(field("Variable", "key", "my_var"));
                fields.add(field("Value", "value", ""));
            }
            case STATE_ADD -> {
                fields.add(field("Variable", "key", "clicks"));
                fields.add(field("Amount", "amount", "1"));
            }
            case VAR_SET, VAR_ADD, VAR_TOGGLE -> {
                fields.add(field("Variable", "key", "coins"));
                // Value appears only for VAR_SET and Amount only for VAR_ADD; all three get scope
                // and temp, which scope() reads.
                if (type == Type.VAR_SET) fields.add(field("Value", "value", "1"));
                if (type == Type.VAR_ADD) fields.add(field("Amount (negative subtracts)", "amount", "1"));
                fields.add(field("Scope (player / global)", "scope", "player"));
                fields.add(field("Temporary (true / false)", "temp", "false"));
                fields.add(Rows.hint("Read it with {var.NAME}. Temporary variables reset when the server restarts."));
            }
            case EVENT -> {
                fields.add(field("Event name", "name", "opened_shop"));
                // Extra parameters are appended by build() after the name, as a=1&b=2.
                fields.add(field("Extra params (a=1&b=2)", "extra", ""));
                fields.add(Rows.hint("Posts HologramActionEvent so another mod or a KubeJS script can react."));
            }
            case TRADE -> {
                fields.add(field("buy or sell", "side", "buy"));
                fields.add(field("Quantity", "qty", "{input.qty}"));
                // The '...' button opens a picker listing session.ctx.shops, and the chosen id is
                // written straight into "shop".
                fields.add(field("Shop (blank = built-in)", "shop", "").button("...", "Shops on this server",
                        p -> {
                            List<PickerPopup.Entry> list = new ArrayList<>();
                            session.ctx.shops.forEach((id, desc) -> list.add(new PickerPopup.Entry(id, desc, id)));
                            UiHost.open(new PickerPopup("Shop", list, null, id -> values.put("shop", id)));
                        }));
                fields.add(field("Link (shop block)", "link", ""));
                fields.add(field("Item (built-in shop)", "item", "minecraft:diamond"));
                fields.add(field("Price each (built-in shop)", "price", "10"));
                fields.add(Rows.hint("Pick a shop with '...'. LuminShops: link its sign (or chest) in the "
                        + "Interaction tab and put that link's name in Link; item and price come from the sign. "
                        + "The built-in shop needs Item and Price."));
            }
            case SHOW, HIDE, TOGGLE_SHOW -> {
                fields.add(field("Element id(s)", "id", ""));
                fields.add(field("For seconds (0 = until changed)", "seconds", "0"));
                fields.add(Rows.hint("Only for the clicking player. Separate several ids with commas. "
                        + "Pair with \"Start hidden\" (Who sees it) for reveal-on-click panels."));
            }
            case SOUND -> {
                // Built without field(), so the default sound is seeded here, and the picker
                // writes the chosen id back into the same key.
                if (!values.containsKey("id")) values.put("id", "minecraft:entity.experience_orb.pickup");
                fields.add(Rows.text("Sound", () -> values.get("id"), v -> values.put("id", v))
                        .button("...", "Pick a sound",
                                p -> Pickers.sounds(values.get("id"), v -> values.put("id", v))));
                fields.add(field("Volume", "volume", "1"));
                fields.add(field("Pitch", "pitch", "1"));
            }
            case MESSAGE, ACTIONBAR -> {
                fields.add(field("Text", "text", "&aHello {player.name}!"));
                fields.add(Rows.hint("Placeholders and &a / &#RRGGBB colour codes work."));
            }
            case PLAYER_CMD -> {
                fields.add(field("Command", "command", "/spawn"));
                fields.add(Rows.hint("Runs with the clicking player's own permissions. "
                        + "Placeholders work, e.g. /warp {data.warp}."));
            }
            case CONSOLE_CMD -> {
                fields.add(field("Command", "command", "/give {player.name} minecraft:diamond 1"));
                fields.add(Rows.hint("Runs as the server with full permissions. Only "
                        + "{player.name/uuid/x/y/z}, {holo.*}, {pos.*} and {world.id/name} are allowed in console commands."));
                // Added after the hint so the warning shows beneath it for users lacking console
                // permission.
                if (!session.ctx.canConsole) {
                    fields.add(Rows.hint(() -> "You can keep this existing console action, but you can't "
                            + "change it (needs op 4).", Theme.WARN));
                }
            }
            case REGISTERED -> {
                List<String> ids = session.ctx.actions;
                // Defaults to the first registered action when no id was loaded.
                if (!values.containsKey("id")) values.put("id", ids.isEmpty() ? "" : ids.get(0));
                fields.add(Rows.choice("Action", () -> ids, () -> values.get("id"), v -> values.put("id", v)));
                fields.add(field("Parameters", "params", ""));
                fields.add(Rows.hint("Parameters as key=value&key2=value2, if the action takes any."));
            }
            case RAW -> {
                fields.add(field("Action", "raw", ""));
                fields.add(Rows.hint("Any action: advholo:..., cmd:/..., console:/..., or a mod's action id."));
            }
        }
        rebuildTypes();
    }

    // -------------------------------------------------------------- chrome

    private void done() {
        // The result is built before closing, then handed to the callback once the popup has
        // closed.
        String result = build();
        close();
        onDone.accept(result);
    }

    @Override
    protected void onEnter() {
        // Pressing Enter confirms exactly as the accept button does.
        done();
    }

    @Override
    protected void layoutContent(int cx, int cy, int cw, int ch) {
        // The type list gets at most 170 pixels or a third of the width: with cw=448 it is
        // min(170, 149) = 149, and the fields start 6 pixels to its right.
        int listW = Math.min(170, cw / 3);
        types.setBounds(cx, cy, listW, ch - 22);
        fields.setBounds(cx + listW + 6, cy, cw - listW - 6, ch - 56);
        // The preview sits 40 pixels above the bottom, leaving room for its label above and the
        // button row of height 16 below.
        preview.setBounds(cx + listW + 6, cy + ch - 40, cw - listW - 6, 16);
        cancel.setBounds(cx + cw - 172, cy + ch - 16, 54, 16);
        // Cancel spans from cw-172 to cw-118 and the accept button from cw-114 to cw, leaving a
        // 4-pixel gap.
        ok.setBounds(cx + cw - 114, cy + ch - 16, 114, 16);
    }

    @Override
    protected void renderContent(PoseStack poseStack, int mx, int my, float pt) {
        types.render(poseStack, mx, my, pt);
        fields.render(poseStack, mx, my, pt);
        // The label is drawn 10 pixels above the preview, inside the space left between the fields
        // form and the preview.
        text(poseStack, "Result:", preview.x, preview.y - 10, Theme.MUTED);
        preview.render(poseStack, mx, my, pt);
        ok.render(poseStack, mx, my, pt);
        cancel.render(poseStack, mx, my, pt);
    }

    @Override
    protected boolean clickContentHasField(double mx, double my) {
        // Reports a hit only over the field form or the preview, where text input can take focus.
        return fields.contains(mx, my) || preview.contains(mx, my);
    }

    @Override
    protected boolean clickContent(double mx, double my, int button) {
        // Order sets priority: the buttons, then the preview, then the type list, then the fields.
        if (ok.mouseClicked(mx, my, button)) return true;
        if (cancel.mouseClicked(mx, my, button)) return true;
        if (preview.mouseClicked(mx, my, button)) return true;
        if (types.mouseClicked(mx, my, button)) {
            // Clicking the type list drops any text focus, so typing no longer goes into a field
            // that rebuildFields may just have replaced.
            if (Focus.get() != null)
                Focus.clear();
            return true;
        }
        return fields.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta) {
        // The type list gets the scroll first, and the fields get it only when the list does not
        // take it.
        return types.mouseScrolled(mx, my, delta) || fields.mouseScrolled(mx, my, delta);
    }
}
