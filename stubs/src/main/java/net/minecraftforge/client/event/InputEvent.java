// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.InputEvent: plain replacement of the members this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Game-bus events for raw keyboard and mouse input (GLFW codes). */
public class InputEvent extends Event {
    private InputEvent() {
    }

    /** A key was pressed, repeated or released. */
    public static class Key extends InputEvent {
        private final int key;
        private final int scanCode;
        private final int action;

        /** new Key(key, scanCode, action) (host side) */
        public Key(int key, int scanCode, int action) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
        }

        /** getKey(): GLFW key code */
        public int getKey() {
            return key;
        }

        /** getScanCode() */
        public int getScanCode() {
            return scanCode;
        }

        /** getAction(): GLFW_PRESS / RELEASE / REPEAT */
        public int getAction() {
            return action;
        }
    }

    /** A mouse button changed. */
    public static class MouseButton extends InputEvent {
        private final int button;
        private final int action;

        private MouseButton(int button, int action) {
            this.button = button;
            this.action = action;
        }

        /** getButton(): GLFW mouse button */
        public int getButton() {
            return button;
        }

        /** getAction(): GLFW_PRESS / RELEASE */
        public int getAction() {
            return action;
        }

        /** Before the game handles the button; canceling stops it. */
        @Cancelable
        public static class Pre extends MouseButton {
            /** new Pre(button, action) (host side) */
            public Pre(int button, int action) {
                super(button, action);
            }
        }
    }

    /** The mouse wheel turned; canceling stops the game from scrolling. */
    @Cancelable
    public static class MouseScrollingEvent extends InputEvent {
        private final double scrollDelta;

        /** new MouseScrollingEvent(scrollDelta) (host side) */
        public MouseScrollingEvent(double scrollDelta) {
            this.scrollDelta = scrollDelta;
        }

        /** getScrollDelta() */
        public double getScrollDelta() {
            return scrollDelta;
        }
    }
}
