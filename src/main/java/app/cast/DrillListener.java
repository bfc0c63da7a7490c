package app.cast;

import app.figurine.FigurineEvent;

import java.util.EventListener;

/**
 * Receives the changes of a drill file; override the ones of interest.
 */
public interface DrillListener extends EventListener
{
	default void settingsChanged(SceneEvent e) {}
	default void fileOpened(SceneEvent e) {}
	default void fileChanged(SceneEvent e) {}
	default void itemChanged(SceneEvent e) {}
	default void pageSettingsChanged(SceneEvent e) {}
	default void countChanged(SceneEvent e) {}
	default void gridChanged(SceneEvent e) {}
	default void tracksChanged(SceneEvent e) {}
	default void syncChanged(SceneEvent e) {}
	default void syncSet(SceneEvent e) {}
	default void titleChanged(SceneEvent e) {}
	default void castChanged(SceneEvent e) {}
	default void redraw(SceneEvent e) {}
	default void nameChanged(SceneEvent e) {}
	default void favoritesChanged(SceneEvent e) {}

	default void renderStart(FigurineEvent e) {}
	default void renderProgress(FigurineEvent e) {}
	default void renderDone(FigurineEvent e) {}
	default void renderError(FigurineEvent e) {}
	default void rendererCreated(FigurineEvent e) {}
}
