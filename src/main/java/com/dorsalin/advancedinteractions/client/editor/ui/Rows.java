/*
 * Builds the standard editor form rows, each read from a supplier and written back through a
 * setter or Consumer rather than kept in a field of the row. Rows that override layout call
 * setBounds there to fix their height and place child Field and MiniButton widgets. Their render
 * and mouseClicked then use those child bounds, so layout has to run first. labelWidth splits a
 * row into a label column and a control column, and Ui.fit trims text to fit those widths. num and
 * parseColor convert between numbers or ARGB ints and field text.
 */
package com.dorsalin.advancedinteractions.client.editor.ui;

import com.dorsalin.advancedinteractions.client.Gfx;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Standard {@link Form.Row} builders. Most rows take a small "label" column on the left so forms
 * read as: label | control. Values are read and written through suppliers and setters.
 */
public final class Rows {
	private Rows() { }

	/** The label column, about 38% of the row, clamped. */
	static int labelWidth(int rowW) {
		// Clamped to 50..110 px: a 200 px row gives 76, a 100 px row gives 38 raised to 50, and a
		// 400 px row gives 152 lowered to 110.
		return Math.max(50, Math.min(110, (int) (rowW * 0.38)));
	}

	/**
	 * Whole values below 1e12 in magnitude print without a decimal point (3.0 -> "3"); the bound
	 * keeps the long cast exact. Everything else, NaN and infinities included, goes through
	 * String.format and then loses its trailing zeros and a bare trailing dot (2.5 -> "2.500" ->
	 * "2.5", 0.0001 -> "0.000" -> "0."-> "0"). Locale.ROOT keeps the separator a dot, so number()
	 * can parse the text back with Double.parseDouble.
	 */
	public static String num(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1.0E12) return Long.toString((long) d);
		String s = String.format(Locale.ROOT, "%.3f", d);
		return s.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	/** A section header: small accent-colored caption with a rule beside it. */
	public static Form.Row header(String title) {
		return new Form.Row() {
			@Override public void layout(int x, int y, int w) {
				setBounds(x, y, w, 15);
			}

			@Override public void render(PoseStack pose, int mx, int my, float pt) {
				text(pose, title, x, y + 4, Theme.HEADER);
				// The rule starts 4 px past the caption's font().m_92895_ result at y+8 and runs
				// to the row's right edge; rect draws nothing when the caption leaves no room.
				rect(pose, x + font().m_92895_(title) + 4, y + 8, w - font().m_92895_(title) - 4, 1, Theme.BORDER);
			}
		};
	}

	/** A wrapped, muted hint line. */
	public static Form.Row hint(String message) {
		return hint(() -> message, Theme.MUTED);
	}

	/**
	 * The message is read and wrapped only in layout, so render draws cached lines and a changed
	 * message appears only after the next layout.
	 */
	public static Form.Row hint(Supplier<String> message, int color) {
		return new Form.Row() {
			private List<FormattedCharSequence> lines = List.of();

			@Override public void layout(int x, int y, int w) {
				lines = font().m_92923_(Component.m_237113_(message.get()), Math.max(20, w));
				// Each wrapped line takes 10 px and the height is at least 9 px, so an empty
				// message still reserves a thin row; the wrap width above never drops under 20 px.
				setBounds(x, y, w, Math.max(9, lines.size() * 10));
			}

			@Override public void render(PoseStack pose, int mx, int my, float pt) {
				int yy = y;
				for (FormattedCharSequence l : lines) {
					Gfx.text(font(), l, x, yy, color);
					yy += 10;
				}
			}
		};
	}

	/** A read-only "label: value" row (truncated with ellipsis). */
	public static Form.Row info(String label, Supplier<String> value) {
		return new Form.Row() {
			@Override public void render(PoseStack pose, int mx, int my, float pt) {
				// The label gets the label column minus a 4 px gap; the value fills the rest and
				// is read fresh every frame.
				int lw = labelWidth(w);
				text(pose, fit(label, lw - 4), x, y + 4, Theme.MUTED);
				text(pose, fit(value.get(), w - lw), x + lw, y + 4, Theme.TEXT);
			}
		};
	}

	/** A text input row, optionally with trailing buttons. */
	public static TextRow text(String label, Supplier<String> get, Consumer<String> set) {
		return new TextRow(label, get, set, 2048);
	}

	/**
	 * Named row type so callers can chain button, validator and placeholder and reach field
	 * directly. Trailing buttons are placed right to left in layout, and the field takes the width
	 * left between the label column and the leftmost button.
	 */
	public static class TextRow extends Form.Row {
		public final Field field;
		private final String label;
		private final List<MiniButton> trailing = new ArrayList<>();
		private boolean stacked;

		public TextRow(String label, Supplier<String> get, Consumer<String> set, int maxLen) {
			this.label = label;
			this.field = new Field(maxLen, get, set);
		}

		public TextRow button(String text, String tooltip, Consumer<Field> action) {
			// The action receives this row's Field, so a button can read or change the field's
			// text.
			trailing.add(new MiniButton(text, () -> action.accept(field)).tooltip(tooltip));
			return this;
		}

		public TextRow validator(Predicate<String> v) { this.field.validator(v); return this; }
		public TextRow placeholder(String hint) { this.field.placeholder(hint); return this; }

		@Override public void layout(int x, int y, int w) {
			int buttonsW = 0;
			// Each button reserves at least 16 px plus a 2 px gap: buttons preferring 10 and 30 px
			// reserve 18 + 32 = 50.
			for (MiniButton b : trailing) buttonsW += Math.max(16, b.preferredWidth()) + 2;
			int lw = label.isEmpty() ? 0 : labelWidth(w);
			// narrow content area: label on its own line, field below
			stacked = !label.isEmpty() && (w - lw - buttonsW) < 90;
			// Example: w=200 gives lw=76, and with 50 px of buttons 200-76-50=74 < 90, so the row
			// stacks. The field then starts at x, 11 px below the label, and the row grows from 16
			// to 27 px.
			if (stacked) lw = 0;
			int fy = stacked ? y + 11 : y;
			setBounds(x, y, w, stacked ? 27 : 16);
			// bx walks left from the right edge; after the loop it is 2 px left of the first
			// button (or x+w with none), which becomes the field's right edge.
			int bx = x + w;
			for (int i = trailing.size() - 1; i >= 0; i--) {
				MiniButton b = trailing.get(i);
				int bw = Math.max(16, b.preferredWidth());
				bx -= bw;
				b.setBounds(bx, fy, bw, 16);
				bx -= 2;
			}
			field.setBounds(x + lw, fy, bx - (x + lw), 16);
		}

		@Override public void render(PoseStack pose, int mx, int my, float pt) {
			// A stacked label may use the full row width because the field sits on the line below.
			if (!label.isEmpty()) text(pose, fit(label, stacked ? w : labelWidth(w) - 4), x, stacked ? y + 1 : y + 4, Theme.MUTED);
			field.render(pose, mx, my, pt);
			for (MiniButton b : trailing) b.render(pose, mx, my, pt);
		}

		@Override public boolean mouseClicked(double mx, double my, int button) {
			// Buttons are tried before the field, and the first one that handles the click ends
			// the search.
			for (MiniButton b : trailing) if (b.mouseClicked(mx, my, button)) return true;
			return field.mouseClicked(mx, my, button);
		}
	}

	/** A numeric input row with -/+ steppers. */
	public static Form.Row number(String label, DoubleSupplier get, DoubleConsumer set, double step, double min, double max) {
		return new Form.Row() {
			// The field shows num() of the current value. Committed text is trimmed, parsed,
			// clamped into [min, max] and passed to set. Unparsable text is dropped without
			// calling set, and the validator rejects any text Double.parseDouble cannot read.
			final Field field = new Field(32, () -> num(get.getAsDouble()),
					s -> { try { set.accept(clamp(Double.parseDouble(s.trim()))); } catch (NumberFormatException ignored) { } })
					.validator(s -> { try { Double.parseDouble(s.trim()); return true; } catch (NumberFormatException e) { return false; } });
			final MiniButton minus = new MiniButton("-", () -> bump(-1)).tooltip("Shift: x10");
			final MiniButton plus = new MiniButton("+", () -> bump(1)).tooltip("Shift: x10");

			double clamp(double v) { return Math.max(min, Math.min(max, v)); }

			void bump(int dir) {
				// When Screen.m_96638_() returns true the step is ten times larger, matching the
				// buttons' tooltip.
				double s = Screen.m_96638_() ? step * 10 : step;
				// Example: step 0.5, value 1.2 and dir +1 give 1.7, and 1.7/0.5 = 3.4 rounds to 3
				// steps = 1.5 before clamping. The snap below always uses the base step, even for
				// x10 bumps.
				double v = get.getAsDouble() + dir * s;
				// snap to the step grid
				set.accept(clamp(Math.round(v / step) * step));
			}

			@Override public void layout(int x, int y, int w) {
				setBounds(x, y, w, 16);
				int lw = labelWidth(w);
				// The steppers are 14 px each at the right edge. The field ends at x+w-32, leaving
				// a 2 px gap before minus.
				plus.setBounds(x + w - 14, y, 14, 16);
				minus.setBounds(x + w - 30, y, 14, 16);
				field.setBounds(x + lw, y, w - lw - 32, 16);
			}

			@Override public void render(PoseStack pose, int mx, int my, float pt) {
				text(pose, fit(label, labelWidth(w) - 4), x, y + 4, Theme.MUTED);
				field.render(pose, mx, my, pt);
				minus.render(pose, mx, my, pt);
				plus.render(pose, mx, my, pt);
			}

			@Override public boolean mouseClicked(double mx, double my, int b) {
				// Short-circuit order: minus, then plus, then the field, and only the first widget
				// that handles the click acts.
				return minus.mouseClicked(mx, my, b) || plus.mouseClicked(mx, my, b) || field.mouseClicked(mx, my, b);
			}

			@Override public boolean mouseScrolled(double mx, double my, double delta) {
				// Scrolling steps the value only while the pointer is over the field. A positive
				// delta steps up once and any other delta, zero included, steps down once,
				// whatever its size.
				if (!field.contains(mx, my)) return false;
				bump(delta > 0 ? 1 : -1);
				return true;
			}
		};
	}

	/** An On/Off toggle row. */
	public static Form.Row toggle(String label, BooleanSupplier get, Consumer<Boolean> set) {
		return new Form.Row() {
			@Override public void render(PoseStack pose, int mx, int my, float pt) {
				// The state is read from get every frame, so the switch also reflects changes made
				// elsewhere.
				boolean on = get.getAsBoolean();
				int lw = labelWidth(w);
				text(pose, fit(label, lw - 4), x, y + 4, Theme.MUTED);
				int sx = x + lw;
				rect(pose, sx, y + 2, 26, 12, on ? Theme.ACCENT : Theme.BUTTON);
				outline(pose, sx, y + 2, 26, 12, Theme.BORDER);
				// The 9x8 knob sits at sx+15 when on and at sx+2 when off, inside the 26x12 track.
				rect(pose, on ? sx + 15 : sx + 2, y + 4, 9, 8, Theme.TEXT);
				text(pose, on ? "On" : "Off", sx + 32, y + 4, on ? Theme.TEXT : Theme.MUTED);
				if (contains(mx, my)) rect(pose, x, y, w, h, Theme.HOVER);
			}

			@Override public boolean mouseClicked(double mx, double my, int button) {
				// The handler does not check where the pointer is, so any left click it receives
				// flips the value; other buttons return false and go unhandled.
				if (button != 0) return false;
				set.accept(!get.getAsBoolean());
				return true;
			}
		};
	}

	/** A dropdown row: a button showing the current value plus a picker popup. */
	public static Form.Row choice(String label, Supplier<List<String>> options, Supplier<String> get, Consumer<String> set) {
		return new Form.Row() {
			@Override public void render(PoseStack pose, int mx, int my, float pt) {
				int lw = labelWidth(w);
				text(pose, fit(label, lw - 4), x, y + 4, Theme.MUTED);
				int bx = x + lw, bw = w - lw;
				// Hover covers only the button area to the right of the label column.
				boolean hover = mx >= bx && contains(mx, my);
				rect(pose, bx, y, bw, 16, hover ? Theme.BORDER : Theme.BUTTON);
				outline(pose, bx, y, bw, 16, Theme.BORDER);
				String v = get.get();
				// A null or empty value shows as "(none)", and 16 px are kept free for the "v"
				// marker.
				text(pose, fit(v == null || v.isEmpty() ? "(none)" : v, bw - 16), bx + 4, y + 4, Theme.TEXT);
				text(pose, "v", bx + bw - 10, y + 4, Theme.MUTED);
			}

			@Override public boolean mouseClicked(double mx, double my, int b) {
				// Clicks on the label column are ignored and return false.
				if (mx < x + labelWidth(w)) return false;
				List<String> opts = options.get();
				if (b == 1) { // right-click cycles without opening
					int i = opts.indexOf(get.get());
					// This steps to the previous option with wraparound: with 3 options at index 0
					// it picks index 2. A value missing from the list gives indexOf -1, which
					// selects index n-2 ((−2+3)%3 = 1 for 3 options), or index 0 when there is
					// only one option.
					if (!opts.isEmpty()) set.accept(opts.get((i - 1 + opts.size()) % opts.size()));
					return true;
				}
				// Any other button opens the picker with the options list fetched for this click
				// and the current value.
				UiHost.open(PickerPopup.simple(label, opts, get.get(), set));
				return true;
			}
		};
	}

	/** An RGBA color row: a swatch on checkerboard (alpha visible) that opens a picker, and a hex field. */
	public static Form.Row color(String label, IntSupplier get, IntConsumer set) {
		return new Form.Row() {
			// The field shows the color as eight uppercase hex digits, AARRGGBB. Commits go
			// through parseColor and are dropped when it returns null.
			final Field hex = new Field(9, () -> String.format("%08X", get.getAsInt()),
					s -> { Integer c = parseColor(s); if (c != null) set.accept(c); })
					.validator(s -> parseColor(s) != null);

			@Override public void layout(int x, int y, int w) {
				setBounds(x, y, w, 16);
				int lw = labelWidth(w);
				// The field starts after the 18 px swatch plus a 4 px gap and is at most 70 px
				// wide; the alpha percentage is drawn to its right.
				hex.setBounds(x + lw + 22, y, Math.min(70, w - lw - 22), 16);
			}

			@Override public void render(PoseStack pose, int mx, int my, float pt) {
				int lw = labelWidth(w);
				text(pose, fit(label, lw - 4), x, y + 4, Theme.MUTED);
				int sx = x + lw;
				// The checkerboard is drawn first so a translucent color shows it through the
				// swatch.
				checker(pose, sx, y, 18, 16, 4);
				rect(pose, sx, y, 18, 16, get.getAsInt());
				outline(pose, sx, y, 18, 16, mx >= sx && mx < sx + 18 && contains(mx, my) ? Theme.BORDER_FOCUS : Theme.BORDER);
				hex.render(pose, mx, my, pt);
				int alpha = (get.getAsInt() >>> 24) & 0xFF;
				// The alpha byte shown as a percent: 128 / 2.55 = 50.2 shows as "50%", and 255
				// shows as "100%".
				text(pose, Math.round(alpha / 2.55f) + "%", hex.x + hex.w + 4, y + 4, Theme.MUTED);
			}

			@Override public boolean mouseClicked(double mx, double my, int b) {
				int sx = x + labelWidth(w);
				// Only the horizontal span of the swatch is tested here. A hit opens
				// ColorPickerPopup seeded with the current color; any other click goes to the hex
				// field.
				if (mx >= sx && mx < sx + 18) {
					UiHost.open(new ColorPickerPopup(label, get.getAsInt(), set));
					return true;
				}
				return hex.mouseClicked(mx, my, b);
			}
		};
	}

	/**
	 * Strips an optional "#" and then an optional "0x"/"0X" prefix, and accepts exactly 6 or 8 hex
	 * digits. Six digits get full alpha OR'd in ("FF8800" -> 0xFFFF8800). Eight are read as
	 * AARRGGBB through Long, so values with the top bit set such as "80FFFFFF" fit after the int
	 * cast. Null, any other length or a bad digit returns null.
	 */
	public static Integer parseColor(String s) {
		if (s == null) return null;
		String h = s.trim();
		if (h.startsWith("#")) h = h.substring(1);
		if (h.startsWith("0x") || h.startsWith("0X")) h = h.substring(2);
		try {
			if (h.length() == 6) return 0xFF000000 | Integer.parseInt(h, 16);
			if (h.length() == 8) return (int) Long.parseLong(h, 16);
		} catch (NumberFormatException ignored) { }
		return null;
	}

	/** A row of equal-width action buttons. */
	public static Form.Row buttons(MiniButton... buttons) {
		return new Form.Row() {
			@Override public void layout(int x, int y, int w) {
				setBounds(x, y, w, 16);
				int n = buttons.length;
				// The widths are equal with 2 px gaps, and the last button takes the remainder:
				// w=100 with n=3 gives 32, 32, 32, while w=101 gives 32, 32, 33. With no buttons,
				// Math.max avoids division by zero and the loop does nothing.
				int bw = (w - (n - 1) * 2) / Math.max(1, n);
				for (int i = 0; i < n; i++) buttons[i].setBounds(x + i * (bw + 2), y, i == n - 1 ? w - i * (bw + 2) : bw, 16);
			}

			@Override public void render(PoseStack pose, int mx, int my, float pt) {
				for (MiniButton b : buttons) b.render(pose, mx, my, pt);
			}

			@Override public boolean mouseClicked(double mx, double my, int button) {
				for (MiniButton b : buttons) if (b.mouseClicked(mx, my, button)) return true;
				return false;
			}
		};
	}

	/** A clickable item row with selection highlight and optional trailing buttons (lists). */
	public static Form.Row item(Supplier<String> label, BooleanSupplier selected, Runnable onClick, MiniButton... buttons) {
		return new Form.Row() {
			@Override public void layout(int x, int y, int w) {
				setBounds(x, y, w, 16);
				int bx = x + w;
				for (int i = buttons.length - 1; i >= 0; i--) {
					int bw = Math.max(16, buttons[i].preferredWidth());
					bx -= bw;
					buttons[i].setBounds(bx, y, bw, 16);
					bx -= 2;
				}
			}

			// Right edge of the clickable label area: 2 px left of the first trailing button, or
			// the row's right edge when there are none. It depends on layout having placed the
			// buttons.
			int labelRight() { return buttons.length == 0 ? x + w : buttons[0].x - 2; }

			@Override public void render(PoseStack pose, int mx, int my, float pt) {
				boolean sel = selected != null && selected.getAsBoolean();
				boolean hover = mx < labelRight() && contains(mx, my);
				// Selection takes precedence over hover, and the hover tint appears only when
				// onClick is set; a null selected supplier counts as unselected.
				if (sel) rect(pose, x, y, labelRight() - x, h, Theme.SELECTED);
				else if (hover && onClick != null) rect(pose, x, y, labelRight() - x, h, Theme.HOVER);
				text(pose, fit(label.get(), labelRight() - x - 6), x + 3, y + 4, sel ? Theme.TEXT : Theme.TEXT);
				for (MiniButton b : buttons) b.render(pose, mx, my, pt);
			}

			@Override public boolean mouseClicked(double mx, double my, int button) {
				for (MiniButton b : buttons) if (b.mouseClicked(mx, my, button)) return true;
				// onClick fires only for left clicks left of the trailing buttons, and only after
				// no button has taken the click.
				if (onClick != null && button == 0 && mx < labelRight()) { onClick.run(); return true; }
				return false;
			}
		};
	}

	/** An empty spacer row. */
	public static Form.Row space(int height) {
		return new Form.Row() {
			// The caller sets the height; nothing is drawn or handled.
			@Override public void layout(int x, int y, int w) { setBounds(x, y, w, height); }
			@Override public void render(PoseStack pose, int mx, int my, float pt) { }
		};
	}
}
