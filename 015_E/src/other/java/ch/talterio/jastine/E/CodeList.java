/*
 * A code list that is filled in one of two ways: through ch.talterio.jfw.V.H.fillInstance from a
 * named resource, locale and class loader, or, when it was created with a source, from the rows of
 * a work-model table by fillFromSource. The load overloads default the class loader to this
 * class's loader and choose the property object from the sort value before delegating to the
 * five-argument form.
 */
package ch.talterio.jastine.E;

import ch.talterio.jastine.WorkModel;
import ch.talterio.jfw.V.A;

import java.util.Locale;

/**
 * IProperty-Liste fuer ein Code-Feld.
 */
public class CodeList extends ch.talterio.jfw.V.H
{
	private String name;
	private String source = null;

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public String getSource()
	{
		return this.source;
	}

	public void setSource(final String tableName)
	{
		this.source = tableName;
	}

	/**
	 * A list made here has sort 0 and stays empty until fillFromSource runs.
	 */
	public static CodeList createWithSource(final String tableName)
	{
		CodeList codeList = new CodeList();
		codeList.setSort(0);
		codeList.setSource(tableName);
		return codeList;
	}

	public static CodeList load(String filename, Locale locale, int sort)
	{
		return load(filename, locale, CodeList.class.getClassLoader(), sort);
	}

	public static CodeList load(A props, String filename, Locale locale, int sort)
	{
		return load(props, filename, locale, CodeList.class.getClassLoader(), sort);
	}

	public static CodeList load(String filename, Locale locale, ClassLoader loader, int sort)
	{
		A props = null;
		// Sort 4 selects the property object from ch.talterio.jfw.V.I.A(); every other sort uses
		// the one from A.A().
		if (sort == 4)
			props = ch.talterio.jfw.V.I.A();
		else
			props = A.A();
		return CodeList.load(props, filename, locale, loader, sort);
	}

	public static CodeList load(A props, String filename, Locale locale, ClassLoader loader, int sort)
	{
		CodeList codeList = new CodeList();
		codeList.setSort(sort);
		return (CodeList) ch.talterio.jfw.V.H.fillInstance(codeList, props, filename, locale, loader);
	}

	public void fillFromSource()
	{
		if (source == null)
			return;
		String separator = "#";
		int index = source.indexOf(separator);
		// The source has the form table, one character, '#', one character, column: for "Kinder #
		// Name" the '#' is at index 7, giving table "Kinder" and column "Name". Without a '#' the
		// list is left unchanged.
		if ((index > -1))
		{
			String tableName = source.substring(0, index - 1);
			String columnName = source.substring(index + 2, source.length());

			Table table = (Table) WorkModel.以().伃().b(tableName);
			// If the table is not found the existing entries stay; otherwise they are replaced.
			if (table != null)
			{
				clear();
				Row row;
				for (int i = 0; i < table.getRowCount(); i++)
				{
					row = table.getRowAt(i);
					if (!row.isHidden())
					{
						// Each visible row becomes one entry keyed by its ID, which must parse as
						// an int, holding the row's value in the named column.
						add(new ch.talterio.jfw.V.B(Integer.parseInt(row.getId()), row.getColumnValue(columnName)));
					}
				}
			}
		}
	}
}
