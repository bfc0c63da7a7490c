package app.util;

/**
 * Hears a Zipper: onAdd when it starts and when it completes, onUpdate for
 * each entry, onRemove for a file done.
 */
public interface ItemChangeListener {

	public void onAdd(PrintRequest request);

	public void onUpdate(PrintRequest request);

	public void onRemove(PrintRequest request);
}
