/*
 * Applies stage settings in one pass, then ends the step right away. Size switches the stage
 * between interactive (WIDE) and non-interactive (NORMAL or NARROW), and the stage is re-shown
 * only when the flag actually changes. Lights UP reveals the stage and Lights OFF opens the
 * curtain.
 */
package ipas.command;

import ipas.stage.StagePanel;

/**
 * This command sets the stage size and lights.
 */

public class Stage extends CommandBase {
    public static String STAGE_TAG = "STAGE";

    private boolean wide, normal, lightsUp, lightsOff;
    private String setName;

    public Stage(TrackParams dir) {
        super(dir, STAGE_TAG);
        String width = dir.getString("Size", "");
        wide = width.equalsIgnoreCase("WIDE");
        // NARROW is treated the same as NORMAL; any other value, including an empty one, leaves
        // the stage size alone.
        normal = width.equalsIgnoreCase("NORMAL") |
            width.equalsIgnoreCase("NARROW");
        // Prefix matches ignore case, so "Up" and "UPPER" both count as UP.
        lightsUp = dir.getString("Lights", "").toUpperCase().startsWith("UP");
        lightsOff = dir.getString("Lights", "").toUpperCase().startsWith("OFF");
        // The set name defaults to "iPAS" and is only read through getSetName.
        setName = dir.getString("Set", "iPAS");
    }

    @Override
    public synchronized void start() {
        if (isActive()) {
            return;
        }
        super.start();
        StagePanel stage = getView();
        if (wide && !stage.getInteractive()) {
            stage.setInteractive(true);
            getDispatcher().showStage(stage);
        }
        if (normal && stage.getInteractive()) {
            stage.setInteractive(false);
            getDispatcher().showStage(stage);
        }
        if (lightsUp) {
            stage.revealStage();
        }
        if (lightsOff) {
            stage.openCurtain();
        }
        // stop comes before advance, so the step is already inactive when the next step starts.
        stop();
        advance();
    }

    public String getSetName() {
        return setName;
    }

}
