package ch.talterio.jastine.pub;

/**
 * Opens a document in the system's program for its type, under the name gr.nat uses (see
 * {@link ExternalViewer}).
 */
public class DocumentOpener extends ExternalViewer {
}
