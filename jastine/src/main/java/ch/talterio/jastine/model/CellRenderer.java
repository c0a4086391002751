package ch.talterio.jastine.model;

/**
 * Renders the cells of a table layout ({@link FormTableLayout#setRenderer}); names the model
 * element of the template table the layout draws.
 */
public interface CellRenderer {

	/** Key of the template table in the tax model. */
	String getTemplateKey();
}
