package ch.talterio.jastine.pub;

/** Opens a file in the system's viewer under the name program 002's upload pages import (= {@link ExternalViewer}). */
public class FileOpener extends ExternalViewer {
}
