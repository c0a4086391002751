package ch.talterio.gui;

/**
 * Anchor of gr.nat's GUI resources: the texts in {@code GuiModule.properties} next to this class.
 * {@link ch.talterio.jastine.pub.PublicSetup#register(Class)} makes them known to the framework.
 */
public final class GuiModule {

	private GuiModule() {
	}
}
