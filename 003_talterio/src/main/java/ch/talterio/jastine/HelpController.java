package ch.talterio.jastine;

/**
 * The part of the program that shows help pages and guides.
 */
public interface HelpController {
}
