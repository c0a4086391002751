package ch.talterio.jfw.components;

/** An input component with a behaviour mode (e.g. required or optional, see jfw.gui.InputField). */
public interface BehaviorComponent {

	/**
	 * Values and their meaning are defined by the implementing field.
	 */
	int getBehavior();
}
