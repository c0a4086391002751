package ch.talterio.jastine;

/**
 * The part of the program that owns the open tax return and the main window.
 */
public interface ApplicationController {
}
