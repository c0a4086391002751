package ch.talterio.jastine.pub.vs.nat.attachments.files;

/**
 * The attachment file service, registered with the ServiceRegistry at start (Start); nothing looks it up yet.
 */
public class FileService {
}
