// Stand-in for NeoForge's InputEvent (not NeoForge's code): keys, mouse buttons and the wheel.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key, scanCode, action;

        /**
         * The game's key event also reports the modifier keys held; this stub keeps only key, scan
         * code and action.
         */
        public Key(int key, int scanCode, int action) {
            this.key = key; this.scanCode = scanCode; this.action = action;
        }

        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
    }

    public abstract static class MouseButton extends InputEvent {
        private final int button, action;

        protected MouseButton(int button, int action) {
            this.button = button; this.action = action;
        }

        public int getButton() { return button; }
        public int getAction() { return action; }

        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action) { super(button, action); }
        }
    }

    /** Mouse x and y are window pixels, as the game gives them. */
    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {
        private final double scrollDeltaY, mouseX, mouseY;

        public MouseScrollingEvent(double scrollDeltaY, double mouseX, double mouseY) {
            this.scrollDeltaY = scrollDeltaY; this.mouseX = mouseX; this.mouseY = mouseY;
        }

        public double getScrollDeltaY() { return scrollDeltaY; }
        public double getMouseX() { return mouseX; }
        public double getMouseY() { return mouseY; }
    }
}
