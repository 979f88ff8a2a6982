/*
 * Base class for every editor widget. setBounds stores an absolute screen rectangle that contains
 * and the subclasses' layout and drawing use. The input hooks return false by default, so a
 * subclass overrides only the events it handles, and a false return lets the caller pass the event
 * on. The static helpers route drawing to Gfx and ignore their PoseStack argument.
 */
package com.dorsalin.advancedinteractions.client.editor.ui;

import com.dorsalin.advancedinteractions.client.Gfx;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;

/**
 * Base widget. Every widget owns its bounds and event handling; popups are opened through
 * {@link UiHost}. Coordinates are absolute screen pixels.
 */
public abstract class Ui {
	public int x, y, w, h;

	public void setBounds(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public boolean contains(double mx, double my) {
		// The right and bottom edges are excluded, so a 16 px tall widget at y=0 covers rows 0
		// through 15.
		return mx >= x && my >= y && mx < x + w && my < y + h;
	}

	public abstract void render(PoseStack pose, int mouseX, int mouseY, float partialTick);

	public boolean mouseClicked(double mx, double my, int button) {
		return false;
	}

	public boolean mouseReleased(double mx, double my, int button) {
		return false;
	}

	public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
		return false;
	}

	public boolean mouseScrolled(double mx, double my, double delta) {
		return false;
	}

	/** Called once per client tick. */
	public void tick() {
	}

	// ---- shared draw helpers ----

	public static Font font() {
		return Minecraft.m_91087_().f_91062_;
	}

	public static void rect(PoseStack pose, int x, int y, int w, int h, int color) {
		// Zero or negative sizes draw nothing, so callers can pass computed widths that may come
		// out negative.
		if (w <= 0 || h <= 0) return;
		fill(pose, x, y, x + w, y + h, color);
	}

	/**
	 * Four 1 px strips drawn inside the rectangle, so the outline does not grow the widget.
	 */
	public static void outline(PoseStack pose, int x, int y, int w, int h, int color) {
		rect(pose, x, y, w, 1, color);
		rect(pose, x, y + h - 1, w, 1, color);
		rect(pose, x, y, 1, h, color);
		rect(pose, x + w - 1, y, 1, h, color);
	}

	public static void text(PoseStack pose, String s, int x, int y, int color) {
		Gfx.text(font(), s, x, y, color);
	}

	public static void textCentered(PoseStack pose, String s, int cx, int y, int color) {
		// Centers on cx by subtracting half of font().m_92895_(s) as a float.
		Gfx.text(font(), s, cx - font().m_92895_(s) / 2.0f, y, color);
	}

	public static void fill(PoseStack pose, int x1, int y1, int x2, int y2, int color) {
		Gfx.fill(x1, y1, x2, y2, color);
	}

	public static void fillGradient(PoseStack pose, int x1, int y1, int x2, int y2, int top, int bottom) {
		Gfx.fillGradient(x1, y1, x2, y2, top, bottom);
	}

	public static void enableScissor(int x1, int y1, int x2, int y2) {
		Gfx.enableScissor(x1, y1, x2, y2);
	}

	public static void disableScissor() {
		Gfx.disableScissor();
	}

	/**
	 * Truncates a string with "..." to the given pixel width.
	 */
	public static String fit(String s, int width) {
		if (s == null) return "";
		Font f = font();
		if (f.m_92895_(s) <= width) return s;
		String dots = "...";
		int dw = f.m_92895_(dots);
		// Text that is too wide is cut with font().m_92834_ to the width left after the dots'
		// measured width, never below 0, and then the dots are appended.
		return f.m_92834_(s, Math.max(0, width - dw)) + dots;
	}

	/**
	 * Renders a checkerboard cell pattern (used behind alpha preview swatches).
	 */
	public static void checker(PoseStack pose, int x, int y, int w, int h, int cell) {
		// Cells alternate, starting dark at the top-left, and edge cells are trimmed to the box:
		// w=18 with cell 4 gives columns 4, 4, 4, 4 and 2 px wide.
		for (int yy = 0; yy < h; yy += cell) {
			for (int xx = 0; xx < w; xx += cell) {
				boolean dark = ((xx / cell) + (yy / cell)) % 2 == 0;
				rect(pose, x + xx, y + yy, Math.min(cell, w - xx), Math.min(cell, h - yy),
						dark ? 0xFF808080 : 0xFFB0B0B0);
			}
		}
	}
}
