package ch.talterio.gui.check.attachment;

/**
 * Factory of the check results' attachments, registered with jfw.ComponentRegistry as a service at start; no member of it is called.
 */
public class CheckAttachmentFactory {
}
