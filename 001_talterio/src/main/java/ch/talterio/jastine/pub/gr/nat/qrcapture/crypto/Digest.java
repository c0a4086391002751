/*
 * Declares an empty public class with no fields or methods.
 */
package ch.talterio.jastine.pub.gr.nat.qrcapture.crypto;

public class Digest {
}
