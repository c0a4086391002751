package ch.talterio.jastine.pub.gr.nat.placeholder;

/**
 * Leere Platzhalter-Klasse.
 */
public class Placeholder {
}
