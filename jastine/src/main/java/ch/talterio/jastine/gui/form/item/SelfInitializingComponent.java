package ch.talterio.jastine.gui.form.item;

/** A cell component that initialises itself from its data element (the table cell editor leaves it as it is). */
public interface SelfInitializingComponent {
}
