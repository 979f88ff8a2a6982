package com.dorsalin.advancedinteractions.client.editor.ui;

/**
 * Host-side services popups need (popup layers, tooltips and toasts).
 */
public interface UiHost {

	/** Pushes a popup layer. */
	void openPopup(Popup popup);

	/** Removes a popup layer. */
	void closePopup(Popup popup);

	/** Requests a tooltip. */
	void tooltip(String text);

	/** Shows a short status message in the given color. */
	void toast(String message, int color);

	/** Global holder so widgets and popups can reach the host without threading a reference around. */
	static UiHost current() {
		return Holder.current;
	}

	static void setCurrent(UiHost host) {
		Holder.current = host;
	}

	/** Convenience: opens a popup through the current host (no-op when none is set). */
	static void open(Popup popup) {
		if (current() != null) current().openPopup(popup);
	}

	final class Holder {
		private static UiHost current;
	}
}
