package ch.talterio.gui.help;

/**
 * Anchor of gr.nat's help resources (manuals, guidelines, news archive next to this class), made
 * known to the framework by {@link ch.talterio.core.Initializer#initialize(Class)}.
 */
public final class HelpModule {

	private HelpModule() {
	}
}
