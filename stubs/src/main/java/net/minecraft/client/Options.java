// Stand-in for Minecraft 1.20.1 net.minecraft.client.Options: plain replacement of the members this mod calls.
package net.minecraft.client;

/** Client options. */
public class Options {
    /** hideGui (F1) */
    public boolean f_92062_;
    /**
     * These two values are fixed at the game's defaults in this stub; the game lets them change.
     */
    private final OptionInstance<Boolean> discreteMouseScroll = new OptionInstance<>(false);
    private final OptionInstance<Double> mouseWheelSensitivity = new OptionInstance<>(1.0);

    /** discreteMouseScroll(): the wheel moves one step per notch */
    public OptionInstance<Boolean> m_231837_() {
        return discreteMouseScroll;
    }

    /** mouseWheelSensitivity() */
    public OptionInstance<Double> m_231836_() {
        return mouseWheelSensitivity;
    }
}
