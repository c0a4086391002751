package ch.talterio.jastine.pub.vs.nat.attachments.local;

/**
 * The local-file attachment plugin, registered with the ServiceRegistry at start (Start); it is not a CloudComponents, so the cloud import's ClientContext passes it over.
 */
public class LocalAttachmentPlugin {
}
