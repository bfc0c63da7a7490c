package app.util;

/**
 * What picks the files of an AttachmentSelection.
 */
public interface FileFinder {
}
