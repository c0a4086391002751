package ch.talterio.jastine.model;

/**
 * A table model of the tax model's tables (implemented by {@link RecordTable}, {@link TaxTableModelAdapter}).
 */
public interface JstTableModel {

	int getRowCount();
}
