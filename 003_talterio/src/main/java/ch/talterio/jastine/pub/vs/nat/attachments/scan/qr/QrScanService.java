package ch.talterio.jastine.pub.vs.nat.attachments.scan.qr;

/**
 * The QR attachment scan service, registered with the ServiceRegistry at start (Start); nothing looks it up yet.
 */
public class QrScanService {
}
