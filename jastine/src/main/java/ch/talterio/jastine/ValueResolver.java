package ch.talterio.jastine;

import ch.talterio.jastine.model.TaxModel;
import ch.talterio.jastine.model.ValueList;

/**
 * Resolves a value-list key that no list source is registered for against the tax model:
 * "table # textKey" is a list built from the rows of a model table, any other key is a code list
 * loaded for the model's locale.
 */
public final class ValueResolver {

	private ValueResolver() {
	}

	public static ValueList resolve(String def, TaxModel taxModel) {
		// Any '#' in the key selects a list built from the rows of a model table.
		if (def.indexOf('#') > -1) {
			ValueList list = ValueList.ofTable(def);
			list.fillRows();
			return list;
		}
		// Loading with the model class's loader finds the lists on the model's class path.
		return ValueList.loadWithLoader(def, taxModel.getLocale(), taxModel.getClass().getClassLoader(), 0);
	}
}
