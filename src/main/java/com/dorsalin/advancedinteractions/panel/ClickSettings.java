package com.dorsalin.advancedinteractions.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Everything a widget can do when it is interacted with beyond a single plain
 * right-click: left-click and shift-click behaviour, a multi-step click
 * chain, cooldown, item/money cost, use-requirement rules, a confirmation
 * step, hover/click sounds, particles and a press animation.
 *
 * Saved as its own sub-tag; only non-default values are written.
 * Sound ids are kept as plain strings.
 */
public final class ClickSettings
{
    /** Which mouse button an action belongs to. Right-click is the primary
     *  action. */
    public enum Type
    {
        PRIMARY, LEFT, SHIFT;

        /**
         * The id is the declaration position, so reordering the constants changes every id and the
         * mapping in byId.
         */
        public int id() { return ordinal(); }

        public static Type byId(final int id)
        {
            // Any id other than 1 or 2, including negatives, maps to PRIMARY.
            return id == 1 ? LEFT : id == 2 ? SHIFT : PRIMARY;
        }
    }

    /** The vanilla button click sound; used when no sound is set. */
    public static final String SOUND_DEFAULT = "minecraft:ui.button.click";
    /** Sentinel meaning "play nothing". */
    public static final String SOUND_OFF = "off";

    // ===== widget-level interaction =====

    /** Whether a widget other than a button or input is interaction-capable.
     *  Off by default. */
    public boolean clickable = false;

    /** Primary (right-click) action for widgets that are not buttons. */
    public String action = "";

    /** Whether the widget shows a hover effect. */
    public boolean hoverEffect = true;

    /** LEFT-click action (empty = none: left-click passes through). */
    public String leftAction = "";
    /** SHIFT-click action; when blank the primary action is used. */
    public String shiftAction = "";

    // ===== click reaction =====

    /** Multi-step chain of follow-up actions run after the click. */
    public List<Step> chain = new ArrayList<>();

    // ===== cooldown =====

    /** Cooldown length in game ticks (20 = 1 s); 0 = no cooldown. */
    public int cooldownTicks = 0;
    /** {@code false} = per player; {@code true} = shared across everyone. */
    public boolean cooldownGlobal = false;

    // ===== cost =====

    /** Required item, e.g. {@code minecraft:diamond}; empty = no item cost. */
    public String costItem = "";
    /** Amount of {@link #costItem}; 0 = no item cost. */
    public int costCount = 0;
    /** Money cost of a click; 0 = free. */
    public double costMoney = 0;

    // ===== use requirements =====

    /** Permission required to use the widget; empty = anyone. */
    public String usePerm = "";
    /** Operator level required; -1 = any. */
    public int useOp = -1;
    /** A boolean expression gating use; empty = always usable. */
    public String useCondition = "";

    // ===== disabling =====

    /** A boolean expression that, while true, disables the widget.
     *  Empty = never disabled. */
    public String disabledIf = "";
    /** What to do when the use requirements fail: hide the widget or render it
     *  greyed out. */
    public Unusable unusable = Unusable.DISABLE;

    public enum Unusable { HIDE, DISABLE }

    // ===== confirmation =====

    /** Confirmation prompt shown before the click fires; empty = none. */
    public String confirm = "";

    /** Hover tooltip text; empty = none. */
    public String tooltip = "";

    // ===== feedback =====

    /** Click sound id; empty = the vanilla button click, {@code "off"} =
     *  silence. */
    public String sound = "";
    /** Click sound volume. */
    public float soundVolume = 0.5F;
    /** Click sound pitch. */
    public float soundPitch = 1.0F;
    /** Hover sound id; empty = none. */
    public String hoverSound = "";
    /** Success sound id; empty = none. */
    public String successSound = "";
    /** Error sound id; empty = none. */
    public String errorSound = "";

    // ===== particles =====

    /** Particle effect id played on click; empty = none. */
    public String particle = "";
    /** Particle count for the click burst. */
    public int particleCount = 6;

    // ===== press animation =====

    /** Whether the widget plays a brief "pressed" animation on click. */
    public boolean pressAnimation = true;

    // ===== derived state =====

    /** The action a given mouse button fires: left-click uses
     *  {@link #leftAction}, shift-click falls back to the primary action when
     *  {@link #shiftAction} is blank. */
    public String actionFor(final Type type, final String primary)
    {
        return switch (type)
        {
            // No fallback here: an empty leftAction is returned as is, meaning left-click passes
            // through.
            case LEFT -> leftAction;
            case SHIFT -> shiftAction.isBlank() ? primary : shiftAction;
            default -> primary;
        };
    }

    /** Whether any cost is configured. */
    public boolean hasCost()
    {
        // An item cost counts only when both the item and a positive count are set; money alone is
        // enough.
        return (costCount > 0 && !costItem.isBlank()) || costMoney > 0;
    }

    /** Whether any use requirement rule is configured. */
    public boolean hasUseRule()
    {
        return !usePerm.isBlank() || useOp >= 0 || !useCondition.isBlank();
    }

    /** The sound to actually play, resolved from the fields: blank = vanilla
     *  click, {@code off} = silent. */
    public String soundId()
    {
        // A null sound is treated like blank and gets the vanilla click.
        if (sound == null || sound.isBlank())
        {
            return SOUND_DEFAULT;
        }
        // "off" matches in any case; callers get null and must treat it as silence.
        return sound.equalsIgnoreCase(SOUND_OFF) ? null : sound;
    }

    // ===== element helpers (the interaction-capable set) =====

    /** Whether a widget is interaction-capable: buttons, inputs, and any
     *  other widget whose settings are marked clickable. */
    public static boolean isClickable(final PanelWidget widget)
    {
        // Buttons and inputs are always interaction-capable, whatever their clickable flag says. A
        // null widget falls through and yields false.
        if (widget instanceof ButtonWidget || widget instanceof InputWidget)
        {
            return true;
        }
        final ClickSettings click = widget == null ? null : widget.interaction();
        return click != null && click.clickable;
    }

    /** The primary (right-click) action of a widget: a button's own
     *  {@code actionId}, or the settings' {@link #action} otherwise. */
    public static String primaryAction(final PanelWidget widget)
    {
        // For buttons the settings' action is ignored. A null widget yields an empty action.
        if (widget instanceof ButtonWidget button)
        {
            return button.actionId();
        }
        final ClickSettings click = widget == null ? null : widget.interaction();
        return click == null ? "" : click.action;
    }

    // ===== persistence =====

    public void saveTo(final CompoundTag out)
    {
        if (clickable) out.m_128379_("clickable", true);
        if (!action.isBlank()) out.m_128359_("action", action);
        if (!hoverEffect) out.m_128379_("noHover", true);
        if (!this.leftAction.isBlank()) out.m_128359_("left", this.leftAction);
        if (!this.shiftAction.isBlank()) out.m_128359_("shift", this.shiftAction);
        if (!chain.isEmpty())
        {
            final ListTag list = new ListTag();
            // Step order is kept, and load reads the steps back in the same order.
            for (final Step step : chain) list.add(step.save());
            out.m_128365_("chain", list);
        }
        // Negative values are treated like 0 and not written.
        if (cooldownTicks > 0) out.m_128405_("cd", this.cooldownTicks);
        if (cooldownGlobal) out.m_128379_("cdGlobal", true);
        // Item and count are written only as a pair, matching hasCost, so a half-configured item
        // cost is dropped on save.
        if (!costItem.isBlank() && costCount > 0)
        {
            out.m_128359_("costItem", this.costItem);
            out.m_128405_("costCount", this.costCount);
        }
        if (costMoney > 0) out.m_128347_("costMoney", this.costMoney);
        if (!usePerm.isBlank()) out.m_128359_("usePerm", this.usePerm);
        if (useOp >= 0) out.m_128405_("useOp", this.useOp);
        if (!useCondition.isBlank()) out.m_128359_("useIf", this.useCondition);
        if (!disabledIf.isBlank()) out.m_128359_("disabledIf", this.disabledIf);
        if (unusable != Unusable.DISABLE) out.m_128359_("unusable", this.unusable.name().toLowerCase(java.util.Locale.ROOT));
        if (!confirm.isBlank()) out.m_128359_("confirm", this.confirm);
        if (!tooltip.isBlank()) out.m_128359_("tooltip", this.tooltip);
        if (!sound.isBlank()) out.m_128359_("sound", this.sound);
        // Exact float comparisons against the field defaults; any other value, however close, is
        // written.
        if (soundVolume != 0.5F) out.m_128350_("soundVol", this.soundVolume);
        if (soundPitch != 1.0F) out.m_128350_("soundPitch", this.soundPitch);
        if (!hoverSound.isBlank()) out.m_128359_("hoverSound", this.hoverSound);
        if (!successSound.isBlank()) out.m_128359_("okSound", this.successSound);
        if (!errorSound.isBlank()) out.m_128359_("errSound", this.errorSound);
        // The count is written only with a particle, so a custom count with a blank particle is
        // lost on reload.
        if (!particle.isBlank())
        {
            out.m_128359_("particle", this.particle);
            out.m_128405_("particleCount", this.particleCount);
        }
        if (!pressAnimation) out.m_128379_("noPress", true);
    }

    public static ClickSettings load(final CompoundTag in)
    {
        final ClickSettings s = new ClickSettings();
        // A missing sub-tag gives all defaults.
        if (in == null) return s;
        s.clickable = in.m_128471_("clickable");
        s.action = in.m_128461_("action");
        // Stored inverted so the default (true) writes nothing and an absent key reads back as
        // true.
        s.hoverEffect = !in.m_128471_("noHover");
        s.leftAction = in.m_128461_("left");
        s.shiftAction = in.m_128461_("shift");
        // 10 = compound tag type
        final net.minecraft.nbt.ListTag chainTags = in.m_128437_("chain", 10);
        for (int i = 0; i < chainTags.size(); i++) s.chain.add(Step.load(chainTags.m_128728_(i)));
        s.cooldownTicks = in.m_128451_("cd");
        s.cooldownGlobal = in.m_128471_("cdGlobal");
        s.costItem = in.m_128461_("costItem");
        s.costCount = in.m_128451_("costCount");
        s.costMoney = in.m_128459_("costMoney");
        s.usePerm = in.m_128461_("usePerm");
        // -1 is never written, so an absent key must come back as -1 rather than as whatever a
        // plain read of a missing key returns.
        s.useOp = in.m_128441_("useOp") ? in.m_128451_("useOp") : -1;
        s.useCondition = in.m_128461_("useIf");
        s.disabledIf = in.m_128461_("disabledIf");
        // Any stored value other than "hide", in any case, falls back to DISABLE.
        s.unusable = "hide".equalsIgnoreCase(in.m_128461_("unusable")) ? Unusable.HIDE : Unusable.DISABLE;
        s.confirm = in.m_128461_("confirm");
        s.tooltip = in.m_128461_("tooltip");
        s.sound = in.m_128461_("sound");
        if (in.m_128441_("soundVol")) s.soundVolume = in.m_128457_("soundVol");
        if (in.m_128441_("soundPitch")) s.soundPitch = in.m_128457_("soundPitch");
        s.hoverSound = in.m_128461_("hoverSound");
        s.successSound = in.m_128461_("okSound");
        s.errorSound = in.m_128461_("errSound");
        s.particle = in.m_128461_("particle");
        if (in.m_128441_("particleCount")) s.particleCount = in.m_128451_("particleCount");
        // Inverted like noHover: an absent key means the animation is on.
        s.pressAnimation = !in.m_128471_("noPress");
        return s;
    }

    /** Whether this settings object is entirely empty/default (used to skip
     *  writing a redundant sub-tag). */
    public boolean isDefault()
    {
        // Relies on saveTo writing nothing for default values, so any new field needs a matching
        // write-only-when-non-default rule or this check goes wrong. A half-set item cost, or a
        // particle count with no particle, also counts as default because neither is written.
        CompoundTag probe = new CompoundTag();
        saveTo(probe);
        return probe.m_128456_();
    }

    /** Human-readable multi-line summary of the settings. */
    public String describe(final String primary)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("right-click: ").append(primary == null || primary.isBlank() ? "(none)" : primary);
        for (Step step : this.chain)
        {
            sb.append("\n  then (").append(step.when.name().toLowerCase(java.util.Locale.ROOT))
                    .append(step.delay > 0 ? String.format(java.util.Locale.ROOT, ", after %.1fs", step.delay) : "")
                    .append("): ").append(step.action);
        }
        sb.append("\nleft-click: ").append(this.leftAction.isBlank() ? "(none - left-click passes through)" : this.leftAction);
        sb.append("\nshift-click: ").append(this.shiftAction.isBlank() ? "(same as right-click)" : this.shiftAction);
        // Ticks are shown in seconds at 20 per second, e.g. 30 ticks gives "1.5s (per player)".
        sb.append("\ncooldown: ").append(this.cooldownTicks <= 0 ? "none"
                : String.format(java.util.Locale.ROOT, "%.1fs %s", this.cooldownTicks / 20.0,
                this.cooldownGlobal ? "(shared by everyone)" : "(per player)"));
        sb.append("\ncost: ");
        if (!this.hasCost())
        {
            sb.append("free");
        }
        else
        {
            final boolean itemCost = this.costCount > 0 && !this.costItem.isBlank();
            if (itemCost)
            {
                sb.append(this.costCount).append("x ").append(this.costItem);
            }
            if (this.costMoney > 0)
            {
                // The plus sign appears only when an item cost was printed first, e.g. "3x
                // minecraft:diamond + 10.00 money".
                sb.append(itemCost ? " + " : "").append(String.format(java.util.Locale.ROOT, "%.2f money", this.costMoney));
            }
        }
        if (this.hasUseRule())
        {
            // Each rule part carries its own trailing space, so missing parts leave no gaps.
            sb.append("\nusable by: ").append(this.usePerm.isBlank() ? "" : "perm " + this.usePerm + " ")
                    .append(this.useOp >= 0 ? "op " + this.useOp + " " : "")
                    .append(this.useCondition.isBlank() ? "" : "if " + this.useCondition)
                    .append(this.unusable == Unusable.HIDE ? " (hidden otherwise)" : " (greyed out otherwise)");
        }
        if (!this.disabledIf.isBlank()) sb.append("\ndisabled when: ").append(this.disabledIf);
        if (!this.confirm.isBlank()) sb.append("\nconfirm: ").append(this.confirm);
        if (!this.tooltip.isBlank()) sb.append("\ntooltip: ").append(this.tooltip);
        // soundId is called twice; the null result becomes the text "off".
        sb.append("\nsound: ").append(this.soundId() == null ? "off" : this.soundId())
                .append(String.format(java.util.Locale.ROOT, " (volume %.2f, pitch %.2f)", this.soundVolume, this.soundPitch));
        sb.append("\nparticles: ").append(this.particle.isBlank() ? "none" : this.particleCount + "x " + this.particle);
        sb.append("\npress animation: ").append(this.pressAnimation ? "on" : "off");
        return sb.toString();
    }

    /** One link of a multi-step click chain. */
    public static final class Step
    {
        public enum When { ALWAYS, SUCCESS, FAILURE }

        /** The action to fire. */
        public String action = "";
        /** When this link runs. */
        public When when = When.SUCCESS;
        /** Seconds to wait before this step; 0 = immediately. */
        public float delay = 0;

        public Step() { }

        public Step(final String action, final When when, final float delay)
        {
            this.action = action;
            this.when = when;
            this.delay = delay;
        }

        CompoundTag save()
        {
            CompoundTag tag = new CompoundTag();
            // The action is always written, even when empty, so a step never saves to an empty
            // tag.
            tag.m_128359_("a", this.action);
            // SUCCESS is the default and is omitted; load relies on that default.
            if (this.when != When.SUCCESS) tag.m_128359_("when", this.when.name().toLowerCase(java.util.Locale.ROOT));
            // Only positive delays are written, so a negative delay reloads as no delay.
            if (this.delay > 0) tag.m_128350_("delay", this.delay);
            return tag;
        }

        static Step load(final CompoundTag in)
        {
            Step step = new Step();
            step.action = in.m_128461_("a");
            try
            {
                // An unknown name makes valueOf throw; the catch keeps the SUCCESS default instead
                // of failing the whole load.
                if (in.m_128441_("when")) step.when = When.valueOf(in.m_128461_("when").toUpperCase(java.util.Locale.ROOT));
            }
            catch (Exception e) { /* keep SUCCESS */ }
            step.delay = in.m_128457_("delay");
            return step;
        }
    }

    public ClickSettings() { }
}
