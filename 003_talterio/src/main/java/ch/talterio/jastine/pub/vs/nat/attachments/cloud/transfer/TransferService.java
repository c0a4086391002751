package ch.talterio.jastine.pub.vs.nat.attachments.cloud.transfer;

/**
 * The cloud transfer service, registered with the ServiceRegistry at start (Start); the cloud exchange itself is done by the cloud plugin (pub.vs.nat.cloud).
 */
public class TransferService {
}
