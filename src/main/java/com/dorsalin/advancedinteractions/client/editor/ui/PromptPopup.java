/*
 * Shows a modal form of labelled text fields, one per Input, each bound through getter and setter
 * lambdas to its slot in the shared values array. The OK button stays disabled until every field's
 * validator passes; submit copies each field's text into values, closes the popup, then passes the
 * array to onOk. Fields sit 34 pixels apart below an optional message band, with the first field
 * focused, Tab cycling focus and Enter submitting.
 */
package com.dorsalin.advancedinteractions.client.editor.ui;

import com.dorsalin.advancedinteractions.client.Gfx;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/** Text input prompt with one or more fields. onOk fires with the entered values. */
public class PromptPopup extends Popup {

	public record Input(String label, String initial, Predicate<String> valid, String hint) {
		public Input(String label, String initial) {
			// The short form defaults the validator to non-blank text and the hint to empty.
			this(label, initial, s -> !s.isBlank(), "");
		}
	}

	public static PromptPopup single(String title, String label, String initial, Consumer<String> onOk) {
		// Only the first value is passed on, trimmed.
		return new PromptPopup(title, "", List.of(new Input(label, initial)),
				v -> onOk.accept(v[0].trim()));
	}

	private final List<Input> inputs;
	private final String[] values;
	private final List<Field> fields = new ArrayList<>();
	private final Consumer<String[]> onOk;
	private final String message;
	private final MiniButton ok, cancel;

	public PromptPopup(String title, String message, List<Input> inputs, Consumer<String[]> onOk) {
		// Height is 60 plus 34 per input plus 24 when a message exists, so two inputs with a
		// message give 60 + 68 + 24 = 152.
		super(title, 300, 60 + inputs.size() * 34 + (message == null || message.isEmpty() ? 0 : 24));
		this.inputs = inputs;
		this.message = message;
		this.onOk = onOk;
		this.values = new String[inputs.size()];
		for (int i = 0; i < inputs.size(); i++) {
			// The lambdas capture this per-iteration copy because the loop variable i changes.
			final int idx = i;
			// A null initial becomes an empty string, so values never holds null before submit.
			values[i] = inputs.get(i).initial() == null ? "" : inputs.get(i).initial();
			Field f = new Field(512, () -> values[idx], s -> values[idx] = s)
					.validator(inputs.get(i).valid()).placeholder(inputs.get(i).hint());
			fields.add(f);
		}
		ok = new MiniButton("OK", this::submit).style(MiniButton.Style.ACCENT).enabled(this::allValid);
		cancel = new MiniButton("Cancel", this::close);
	}

	private boolean allValid() {
		for (Field f : fields) if (!f.valid()) return false;
		return true;
	}

	private void submit() {
		// Enter also reaches this method, so the check keeps invalid input from being submitted.
		if (!allValid()) return;
		for (int i = 0; i < fields.size(); i++) values[i] = fields.get(i).box.m_94155_();
		close();
		onOk.accept(values);
	}

	@Override
	protected void layoutContent(int cx, int cy, int cw, int ch) {
		int yy = cy + (message == null || message.isEmpty() ? 0 : 24);
		for (Field f : fields) {
			f.setBounds(cx, yy + 11, cw, 16);
			yy += 34;
		}
		// Cancel sits 112 pixels from the right edge and OK 54, leaving a 4-pixel gap between the
		// two 54-pixel buttons.
		cancel.setBounds(cx + cw - 112, cy + ch - 16, 54, 16);
		ok.setBounds(cx + cw - 54, cy + ch - 16, 54, 16);
		if (!fields.isEmpty()) Focus.set(fields.get(0));
	}

	@Override
	protected void renderContent(PoseStack p, int mx, int my, float pt) {
		if (message != null && !message.isEmpty()) {
			List<FormattedCharSequence> lines = font().m_92923_(Component.m_237113_(message), w - 12);
			int yy = y + 22;
			for (FormattedCharSequence l : lines) {
				// Lines start at y + 22 and step by 10, so only the lines at 22 and 32 are drawn;
				// the third, at 42, exceeds the limit.
				if (yy > y + 40) break;
				Gfx.text(font(), l, x + 6, yy, Theme.MUTED);
				yy += 10;
			}
		}
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			text(p, inputs.get(i).label(), f.x, f.y - 10, Theme.MUTED);
			f.render(p, mx, my, pt);
		}
		ok.render(p, mx, my, pt);
		cancel.render(p, mx, my, pt);
	}

	@Override
	protected boolean clickContentHasField(double mx, double my) {
		for (Field f : fields) if (f.contains(mx, my)) return true;
		return false;
	}

	@Override
	protected boolean clickContent(double mx, double my, int button) {
		// Fields get the click first; the buttons are tried only if no field consumed it.
		for (Field f : fields) if (f.mouseClicked(mx, my, button)) return true;
		return ok.mouseClicked(mx, my, button) || cancel.mouseClicked(mx, my, button);
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { submit(); return true; }
		if (key == GLFW.GLFW_KEY_TAB && !fields.isEmpty()) {
			int i = fields.indexOf(Focus.get());
			// When focus is not one of the fields, indexOf gives -1 and (−1 + 1) % n selects the
			// first field; the last field wraps to the first.
			Focus.set(fields.get((i + 1) % fields.size()));
			return true;
		}
		return super.keyPressed(key, scan, mods);
	}
}
