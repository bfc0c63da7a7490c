package ipas.command;

/**
 * Shows the backdrop for the step.  Backdrop is considered the background,
 * the painted canvas that is behind the stage.
 */

public class Backdrop extends CommandBase {
    public static String BACKDROP_TAG = "BACKDROP";
    private boolean lightsUp;

    public Backdrop(TrackParams dir) {
        super(dir, BACKDROP_TAG);
        lightsUp = dir.getString("Lights", "").equalsIgnoreCase("UP");
    }

    @Override
    public synchronized void start() {
        super.start();
        // The Lights option must equal "UP", ignoring case; any other value, or none, leaves the
        // stage as it is.
        if (lightsUp) {
            getView().revealStage();
        }
        // The step finishes at once. The backdrop stays up until stop clears the image path.
        advance();
    }

    @Override
    public synchronized void stop() {
        super.stop();
        getView().getImagePanel().setImagePath(null);
    }
}
