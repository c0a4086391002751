package ch.talterio.jastine.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Properties;

/**
 * A tax model built from its program's data: the file {@code daten/model.properties} beside the
 * program's model class lists the forms (with their pages, sequences, page contents and PDF pages
 * {@code daten/<code>[_<page>].pdf}), the fields and tables of the element groups, the required
 * fields and the forms that get an instance when the model is built. Each form is shown and
 * printed page by page by the page class of the data ({@link ch.talterio.jastine.view.DataFormPage}
 * unless the program names its own); its instance stands on the group StaticElements
 * (key {@code <code>|StaticElements}).
 *
 * <p>Keys: {@code forms}, {@code pages.<code>}, {@code xmlPrefix}, {@code sequence.<name>},
 * {@code sequences} (names of the sequences of all forms), {@code fields.<group>},
 * {@code tables.<group>} (group {@code model}: the model itself), {@code columns.<table>} (a column that has columns itself is a table in
 * each row), {@code keys.<table>} (rows 1..n keyed in the first column), {@code head} (fields at
 * the top of every first page), {@code page.<code>.<page>} (fields and tables of the page),
 * {@code required}, {@code instances.<flags>} (forms with an instance of these flags), {@code pageClass},
 * {@code printerClass} (and {@code printerClass.<code>}: a form's own, e.g. its barcode page). Field kinds follow the names: X_C... text, X_D... date, else number.
 */
public class DataTaxModel extends AbstractTaxModelXml implements FormRoot {

	/** The group of the fields outside the forms. */
	public static final String STATIC_ELEMENTS = "StaticElements";

	/** Read on first use: the model's constructor builds it (initialize) before the fields are set. */
	private Properties data;

	public DataTaxModel() {
		super();
	}

	/** The data of the model ({@code daten/model.properties} beside the model class). */
	public Properties getModelData() {
		// A missing file leaves the data empty: every list is empty and every form has 1 page. The
		// reader decodes UTF-8, whereas Properties.load(InputStream) would read ISO-8859-1.
		if (data == null) {
			data = new Properties();
			try (InputStream in = getDataClass().getResourceAsStream("daten/model.properties")) {
				if (in != null) {
					data.load(new java.io.InputStreamReader(in, "UTF-8"));
				}
			} catch (IOException e) {
				throw new IllegalStateException("daten/model.properties of " + getClass().getName(), e);
			}
		}
		return data;
	}

	/** The program's model class that has the data beside it (a subclass of it may stand under another name). */
	private Class getDataClass() {
		Class c = getClass();
		// Walks up the superclasses until one has the file, stopping at the direct subclass of
		// DataTaxModel. That class is returned even without the file, and the data then stays
		// empty.
		while (c.getResource("daten/model.properties") == null && c.getSuperclass() != DataTaxModel.class) {
			c = c.getSuperclass();
		}
		return c;
	}

	/** The names listed under the key (blank separated), empty when there are none. */
	public String[] list(String key) {
		String value = getModelData().getProperty(key, "").trim();
		// Splits on whitespace after trimming, so an empty value gives a zero-length array rather
		// than one empty name.
		return value.length() == 0 ? new String[0] : value.split("\\s+");
	}

	/** The number of pages of the form. */
	public int getPageCount(String code) {
		// A value that is not a number throws NumberFormatException.
		return Integer.parseInt(getModelData().getProperty("pages." + code, "1"));
	}

	/** The fields and tables of the page (from 1) of the form, top down; the head fields first on page 1. */
	public String[] getPageItems(String code, int page) {
		List items = new ArrayList();
		if (page == 1) {
			items.addAll(java.util.Arrays.asList(list("head")));
		}
		items.addAll(java.util.Arrays.asList(list("page." + code + "." + page)));
		return (String[]) items.toArray(new String[items.size()]);
	}

	/** The PDF page of the page (from 1) of the form, or null; a blank form (HAP) shows its form's page. */
	public java.net.URL getPageUrl(String code, int page) {
		// Code "ABC" gives daten/ABC.pdf for page 1 and daten/ABC_2.pdf for page 2. For "ABCP"
		// page 1 without its own file, daten/ABC.pdf is used. The length check excludes codes of
		// two characters.
		java.net.URL url = getDataClass().getResource("daten/" + code + (page > 1 ? "_" + page : "") + ".pdf");
		if (url == null && page == 1 && code.endsWith("P") && code.length() > 2) {
			url = getDataClass().getResource("daten/" + code.substring(0, code.length() - 1) + ".pdf");
		}
		return url;
	}

	/** The element of the page item: a field or table of the form's group, else of StaticElements. */
	public ModelNode findItem(String code, String name) {
		ModelNode group = getElement(code);
		ModelNode item = group == null ? null : group.getElement(name);
		// Items not found in the form's group are looked up in StaticElements.
		return item != null ? item : getElement(STATIC_ELEMENTS).getElement(name);
	}

	/** The form and page (from 1) that show the field or table, or null. */
	public String[] findPageOf(String name) {
		String[] forms = list("forms");
		for (int i = 0; i < forms.length; i++) {
			// Forms and pages are searched in order; a name on several pages reports the first
			// page found.
			for (int page = 1; page <= getPageCount(forms[i]); page++) {
				if (java.util.Arrays.asList(getPageItems(forms[i], page)).contains(name)) {
					return new String[] {forms[i], String.valueOf(page)};
				}
			}
		}
		return null;
	}

	/** Builds the forms, sequences, groups with their fields and tables, and the first instances. */
	@Override
	public void initialize() {
		DefaultFormModel forms = new DefaultFormModel();
		setOwner(forms);
		String prefix = getModelData().getProperty("xmlPrefix", "");
		String[] codes = list("forms");
		ModelNode statics = new StaticGroup(this, STATIC_ELEMENTS);
		for (int i = 0; i < codes.length; i++) {
			DefaultFormClass form = new DefaultFormClass(codes[i], new Pages(getPageCount(codes[i]),
					getModelData().getProperty("pageClass", ch.talterio.jastine.view.DataFormPage.class.getName()),
					getModelData().getProperty("printerClass." + codes[i], getModelData().getProperty("printerClass"))));
			form.setType(codes[i]);
			form.setXmlName(prefix + codes[i]);
			forms.addFormInstance(form);
			// A form gets its own group only once, and only when it has fields or tables.
			// Otherwise its page items resolve in StaticElements.
			if (getElement(codes[i]) == null && (getModelData().containsKey("fields." + codes[i])
					|| getModelData().containsKey("tables." + codes[i]))) {
				addFields(new Group(this, codes[i]), codes[i]);
			}
		}
		String[] all = list("sequences");
		for (Iterator i = getModelData().stringPropertyNames().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.startsWith("sequence.")) {
				String[] sequence = list(key);
				for (int j = 0; j < sequence.length; j++) {
					// substring(9) drops "sequence.", so "sequence.S1" adds the form to sequence
					// S1. The order of stringPropertyNames is not defined, so sequences are not
					// added in file order.
					forms.addFormInstance(forms.getForm(sequence[j]), null, key.substring(9));
				}
			}
		}
		// Every form also gets an instance entry in each name listed under "sequences", after the
		// named sequences.
		for (int i = 0; i < all.length; i++) {
			for (int j = 0; j < codes.length; j++) {
				forms.addFormInstance(forms.getForm(codes[j]), null, all[i]);
			}
		}
		addFields(statics, STATIC_ELEMENTS);
		addFields(this, "model");
		// Must run after every addFields call, because it looks up the fields built there. A name
		// on no page is looked up in StaticElements, and the found item must be a DataElement.
		String[] required = list("required");
		for (int i = 0; i < required.length; i++) {
			String[] page = findPageOf(required[i]);
			((DataElement) findItem(page == null ? STATIC_ELEMENTS : page[0], required[i])).setMandatory(true);
		}
		for (Iterator i = getModelData().stringPropertyNames().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.startsWith("instances.")) {
				String[] instances = list(key);
				for (int j = 0; j < instances.length; j++) {
					// substring(10) drops "instances.", so "instances.4" gives those forms'
					// instances flags 4. A suffix that is not a number throws
					// NumberFormatException.
					forms.getForm(instances[j]).createInstanceFor(null, statics).addFlags(Integer.parseInt(key.substring(10)));
				}
			}
		}
		// Clears the changed mark left by building, including the rows appended during the build.
		clearChanged();
	}

	/** Adds the fields and tables of the group (keys fields.&lt;group&gt;, tables.&lt;group&gt;). */
	private void addFields(ModelNode group, String key) {
		String[] fields = list("fields." + key);
		for (int i = 0; i < fields.length; i++) {
			createField(group, fields[i]);
		}
		String[] tables = list("tables." + key);
		for (int i = 0; i < tables.length; i++) {
			Table table = new Table(this, (Element) group, tables[i]);
			addTableLayout(table);
			// Unkeyed tables shown on a page get a minimum of 1 row and one row to type into.
			if (getModelData().getProperty("keys." + tables[i]) == null && findPageOf(tables[i]) != null) {
				// a table shown on a page has a row to type into (and to append after)
				table.setMinRowCount(1);
				table.appendRowLogged();
			}
			String rows = getModelData().getProperty("keys." + tables[i]);
			// Only keyed tables get here, because the block above skips them. Row r-1 is therefore
			// the row just appended, as long as the table started empty. For example, keys.T=3
			// gives three rows whose first cells hold 1, 2 and 3. The table needs at least one
			// column, since the key is written to columns[0].
			for (int r = 1; rows != null && r <= Integer.parseInt(rows); r++) {
				table.appendRowLogged();
				table.getRowAt(r - 1).setCellValue(table.columns[0], Double.valueOf(r));
			}
		}
	}

	/**
	 * Registers the table's layout (gr.nat's table entry finds it by the table name), with the texts of the
	 * table and its columns from the model's resources (registered while the model is built).
	 */
	private void addTableLayout(Table table) {
		int[] sizes = new int[table.columns.length];
		// Every column gets width 100, and the same array is passed for both size arguments.
		java.util.Arrays.fill(sizes, 100);
		String[] headers = new String[table.columns.length];
		for (int i = 0; i < headers.length; i++) {
			headers[i] = ch.talterio.jfw.ResourceManager.getInstance().getString(table.columns[i]);
		}
		((DefaultFormModel) getData()).addTablePageDef(new FormTableLayout(table.getName(),
				ch.talterio.jfw.ResourceManager.getInstance().getString(table.getName()), table.columns, sizes, sizes, headers));
	}

	/** Adds a field whose kind follows its name (X_C... text, X_D... date, else number). */
	protected DataElement createField(ModelNode group, String name) {
		String kind = kind(name);
		if ("C".equals(kind)) {
			return new TextField(this, group, name);
		} else if ("D".equals(kind)) {
			return new DateField(this, group, name);
		}
		return new DecimalField(this, group, name);
	}

	/** The kind of a field or column by its name (X_C... / X_ColC... text, D date, else number). */
	public static String kind(String name) {
		// "AB_Cost" leaves "Cost", so it is text; "AB_ColDStart" leaves "DStart", so it is a date.
		// "AB_" leaves nothing and gives "N". A name without the prefix keeps its first letter as
		// the kind.
		String rest = name.replaceFirst("^[A-Za-z0-9]+_(Col)?", "");
		return rest.length() == 0 ? "N" : rest.substring(0, 1);
	}

	/** Runs a calculation round over all elements. */
	public void recalculate() {
		refreshChildren();
	}

	/** The pages of a form, shown and printed by the page class of the data. */
	static class Pages implements FormTemplate {
		private final int pages;
		private final String pageClass;
		private final String printerClass;

		Pages(int pages, String pageClass, String printerClass) {
			this.pages = pages;
			this.pageClass = pageClass;
			this.printerClass = printerClass;
		}

		public int getMaxPageIndex() { return pages; }
		public int getPageCount() { return pages; }
		/**
		 * Every page, on screen and in print, uses the one page class; the index is ignored.
		 */
		public PageClass getVisualPage(int index) { return new PageClass(pageClass); }
		public PageClass getPrintPage(int index) { return new PageClass(pageClass); }
		public String getPrinterClassName() { return printerClass; }
		public int getPageCycle() { return pages; }
		public String getNumberingKey() { return null; }
		public int getFixedPageNumber() { return 0; }
		public boolean startsOnNewSheet() { return false; }
		public boolean endsSheet() { return false; }
	}

	/** A group of elements (a form's, the static elements): loads and resets its children. */
	public static class Group extends JstAbstractTaxElement implements Element {
		public Group(ModelNode parent, String key) {
			super(parent, key);
		}

		/** Clears the values of the group's elements. */
		public void reset() {
			for (Iterator i = getChildren().values().iterator(); i.hasNext();) {
				Object child = i.next();
				if (child instanceof Element) {
					((Element) child).reset();
				}
			}
		}

		@Override
		public void onLoad() {
			for (Iterator i = getChildren().values().iterator(); i.hasNext();) {
				((ModelNode) i.next()).onLoad();
			}
		}

		/** A group holds no value of its own: nothing to update. */
		@Override
		public void update(Observable o, Object arg) {
		}
	}

	/** The group StaticElements: the fields outside the forms, as the programs' dialogs read them. */
	public static class StaticGroup extends Group implements ch.talterio.jastine.element.StaticElementList {
		public StaticGroup(ModelNode parent, String key) {
			super(parent, key);
		}
	}

	/** A row of a table: its cells by column name, and the tables nested in it. */
	public class Line extends Group implements Row {
		private boolean selected;

		Line(Table table, String name) {
			super(table, name);
			for (int i = 0; i < table.columns.length; i++) {
				String column = table.columns[i];
				// A column with its own columns key becomes a nested table inside this row instead
				// of a cell.
				if (getModelData().getProperty("columns." + column) != null) {
					addTableLayout(new Table(DataTaxModel.this, this, column));
				} else if ("C".equals(kind(column))) {
					new TextCell(this, column);
				} else if ("D".equals(kind(column))) {
					new DateCell(this, column);
				} else {
					new NumberCell(this, column);
				}
			}
		}

		public int getIndex() {
			// The parent must be a RecordTable.
			return ((RecordTable) getParent()).indexOfRow(this);
		}

		/** True when no cell holds a value. */
		public boolean isEmpty() {
			// Only DataElement children count, so other children such as nested tables never make
			// the row non-empty.
			for (Iterator i = getChildren().values().iterator(); i.hasNext();) {
				Object cell = i.next();
				if (cell instanceof DataElement && !((DataElement) cell).isNull()) {
					return false;
				}
			}
			return true;
		}

		public void initialize() {
		}

		public void refreshIfEnabled() {
		}

		public void destroy() {
			dispose();
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/** A table whose rows have the columns of the data ({@code columns.<table>}). */
	public class Table extends RecordTable implements Element {
		final String[] columns;

		Table(FormRoot root, Element parent, String name) {
			super(root, parent, name);
			this.columns = list("columns." + name);
		}

		protected Row createRowNamed(String name) {
			return new Line(this, name);
		}
	}

	/** Cells of a table row (text, date, number). */
	static class TextCell extends TextField implements Element, CellValue {
		TextCell(ModelNode row, String name) {
			super(row.getFormRoot(), row, name);
		}
	}

	static class DateCell extends DateField implements Element, CellValue {
		DateCell(ModelNode row, String name) {
			super(row.getFormRoot(), row, name);
		}
	}

	static class NumberCell extends DecimalField implements Element, CellValue {
		NumberCell(ModelNode row, String name) {
			super(row.getFormRoot(), row, name);
		}
	}
}
