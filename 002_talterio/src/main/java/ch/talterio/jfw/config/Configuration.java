package ch.talterio.jfw.config;

/** The program settings under the name program 002's dialogs import (same store as jfw.Configuration). */
public class Configuration extends ch.talterio.jfw.Configuration {

	/**
	 * Protected: only subclasses or this package create it.
	 */
	protected Configuration() {
	}
}
