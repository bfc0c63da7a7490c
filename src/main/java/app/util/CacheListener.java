package app.util;

/**
 * Hears a CacheWorker: onStart reports a failed download (indexed value),
 * onChange the state codes (int value, CODE_6 = done), onEnd the end.
 */
public interface CacheListener {

	public void onStart(TypedValue2 value);

	public void onChange(TypedValue2 value);

	public void onEnd(TypedValue2 value);
}
