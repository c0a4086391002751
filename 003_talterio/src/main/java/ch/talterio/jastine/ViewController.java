package ch.talterio.jastine;

/**
 * The part of the program that shows the documents (forms) of the open tax return.
 */
public interface ViewController {
}
