/*
 * Holds the editor's shared colors as 0xAARRGGBB constants, which the row builders and Ui helpers
 * pass straight to Gfx fill and text calls.
 */
package com.dorsalin.advancedinteractions.client.editor.ui;

/** Editor palette colors, ARGB. */
public final class Theme {
	private Theme() { }

	public static final int BACKDROP = 0xC0080A0E;
	public static final int PANEL = 0xF0161B22;
	public static final int PANEL_ALT = 0xF01C232C;
	public static final int FIELD = 0xFF0D1117;
	public static final int BORDER = 0xFF30363D;
	public static final int BORDER_FOCUS = 0xFF58A6FF;

	public static final int ACCENT = 0xFF2F81F7;
	public static final int ACCENT_HOVER = 0xFF4C94F8;
	public static final int BUTTON = 0xFF21262D;
	public static final int BUTTON_HOVER = 0xFF30363D;
	public static final int DANGER = 0xFFDA3633;
	public static final int DANGER_HOVER = 0xFFF85149;
	public static final int OK = 0xFF2EA043;
	public static final int WARN = 0xFFD29922;

	public static final int TEXT = 0xFFE6EDF3;
	public static final int MUTED = 0xFF8B949E;
	public static final int HEADER = 0xFF79C0FF;

	/**
	 * SELECTED and HOVER have low alpha bytes (0x55, 0x18), so they tint what lies beneath them,
	 * as the item and toggle rows use them over their content.
	 */
	public static final int SELECTED = 0x552F81F7;
	public static final int HOVER = 0x18FFFFFF;
	public static final int INVALID = 0xFFF85149;
}
