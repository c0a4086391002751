package ch.talterio.jastine.model;

import javax.swing.ListModel;

/**
 * The layout of a table form (implemented by {@link FormTableLayout}).
 */
public interface ColumnFormat {

	String getHeader(int column);

	int getColumnWidth(int column);

	String getName();

	String getTitle();

	ListModel getHeaderModel();
}
