package ch.talterio.jfw.defaults;

/**
 * Default values of settings under the name gr.nat's attachment defaults use (see
 * {@link JfwDefaultProperties}).
 */
public abstract class DefaultProperties extends JfwDefaultProperties {

	protected DefaultProperties() {
	}
}
