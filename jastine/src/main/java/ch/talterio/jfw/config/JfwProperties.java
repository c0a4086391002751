package ch.talterio.jfw.config;

/**
 * skeleton
 */
public class JfwProperties extends java.util.Properties {

	private static final long serialVersionUID = 1L;
}
