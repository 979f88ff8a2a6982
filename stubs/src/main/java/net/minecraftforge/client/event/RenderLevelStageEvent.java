// Stand-in for Forge 1.20.1 net.minecraftforge.client.event.RenderLevelStageEvent: plain replacement of the members this mod calls.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraftforge.eventbus.api.Event;

/** Game-bus event posted at each stage of drawing the world. */
public class RenderLevelStageEvent extends Event {
    private final Stage stage;
    private final PoseStack poseStack;

    /** new RenderLevelStageEvent(stage, poseStack) (host side) */
    public RenderLevelStageEvent(Stage stage, PoseStack poseStack) {
        this.stage = stage;
        this.poseStack = poseStack;
    }

    /** getStage() */
    public Stage getStage() {
        return stage;
    }

    /** getPoseStack(): the camera-relative world pose */
    public PoseStack getPoseStack() {
        return poseStack;
    }

    /** A drawing stage, compared by identity. */
    public static final class Stage {
        /** AFTER_WEATHER */
        public static final Stage AFTER_WEATHER = new Stage("after_weather");

        private final String name;

        private Stage(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
