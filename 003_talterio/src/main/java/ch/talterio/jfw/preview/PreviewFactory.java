package ch.talterio.jfw.preview;

/**
 * Makes the preview images of an attachment source's documents (only part 003 uses this name; its one
 * source, the cloud, delivers previews itself and has none).
 */
public interface PreviewFactory {
}
