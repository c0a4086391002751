/*
 * Deserializes a saved tax model and, when previous-period loading is enabled, also accepts files
 * exactly one tax year older than the container and migrates them. For such files,
 * deserializeWithMigration loads the data and moves every date except the founding date one year
 * forward. It then sets the MDT_BAusTestMigration flag and validates all fields, naming invalid
 * ones in an error dialog. Files of the container's own year load without migration. With the
 * option enabled, any other year is rejected with a PersistenceException.
 */
package ch.talterio.jastine.pub.gr.jur.persistence;

import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.DateFieldElement;
import ch.talterio.jastine.element.DoubleFieldElement;
import ch.talterio.jastine.element.ElementContainer;
import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.message.MessageKey;
import ch.talterio.jastine.persistence.PersistenceException;
import ch.talterio.jastine.persistence.ElementSerializer;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.util.ValueHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Migrates tax models of the previous period
 */
public class TaxModelMigrator extends ElementSerializer {
	static final Logger logger = Logger.getLogger("gr.jur.persistence.GRNTaxModelSerializer");
	/**
	 * Rebuilt for each migrated load and filled by collectInvalidFields; it stays null until the
	 * first migration.
	 */
	private ArrayList<FieldError> fieldErrors;
	
	@Override
	public boolean isDocumentCompatible(Document p_doc, ElementContainer p_container) throws PersistenceException {
		if(!Start.getInstance().isPreviousPeriodEnabled()) {
			// migration of the previous period is disabled
			return super.isDocumentCompatible(p_doc, p_container);
		}
		else{
			// With the container at 2021, a 2021 or 2020 document goes on to the structure check
			// and a 2019 one is rejected. A readTaxYear failure in the first comparison propagates
			// as a PersistenceException.
			if((p_container.getTaxYear() == readTaxYear(p_doc)) || matchesTaxYear(p_doc, p_container)) {
				return super.isStructureCompatible(p_doc, p_container);
			}
			return false;
		}
	}
	
	/**
	 * deserializes the Serializer-XML-Document and applies the implemented migration
	 */
	public void deserializeWithMigration(Document doc, ElementContainer container)
	throws PersistenceException {
		if(isDocumentCompatible(doc, container)) {
			try {
				// Deserialize from the XML-Document
				super.deserialize((Node) doc, (ContainerElement) container);
				// Only the one-year-older case is migrated; same-year documents stay as loaded.
				if(matchesTaxYear(doc, container)){
					
					// apply the migration to the loaded tax model
					applyMigration(container);
					
					//Set StaticElements.MDT_BAusTestMigration Flag to True
					container.getChild("StaticElements").getChild("MDT_BAusTestMigration").setBooleanValue(true);
					
					// validate after migration
					fieldErrors = new ArrayList<FieldError>();
					collectInvalidFields(container);
					// Invalid fields do not stop the load. Each one is logged, and all are named
					// in a single dialog, joined as "A, <br> B".
					if(fieldErrors.size() > 0) {
						StringBuffer fieldlist = new StringBuffer();
						for(FieldError e : fieldErrors) {
							logger.error("Feld hat ungültigen Wert:" + e.getFieldName() + "[" + e.getValue() + "] Msg: " + e.getMessage());
							if(fieldlist.length() > 0)
								fieldlist.append(", <br> ");
							fieldlist.append(e.getFieldName());
						}
						MessageDialogs.showError(JfwApplication.thisApp.getMainFrame(), "_ErrorTestmandantMigration", new String[]{fieldlist.toString()});
					}
				}

			} catch (Exception e) {
				// Any failure during loading, migration or validation reaches the caller as a
				// PersistenceException wrapping the cause.
				String msg = "TaxModel could not be deserialized";
				logger.error(msg, e);
				throw new PersistenceException(msg, e);
			}
			
		}else
		{
			String msg = "Document is not compatible with TaxModel.";
			logger.error(msg);
			throw new PersistenceException(msg);
		}
	}

	/**
	 * True only when the document is exactly one year older than the container, as with 2020
	 * against 2021. A year that cannot be read is logged and counts as no match.
	 */
	private boolean matchesTaxYear(Document doc, ElementContainer container) {
		try {
			if((1 == container.getTaxYear() - readTaxYear(doc))) {
				return true;
			}
		} catch (PersistenceException e) {
			logger.error("Could not retrive taxYear from XML document");
		}
		return false;
	}
	
	/**
	 * Implements a "Migration". In this case the date values of the tax model are incremented by one year
	 */
	private ElementContainer applyMigration(ElementContainer container){
		incrementYears((ContainerElement)container);
		container.setChanged();
		return container;
	}
	
	/**
	 * Increments all date values by one year, except the founding date (MDT_DGruendung).
	 * @param container
	 */
	private void incrementYears(ContainerElement container){
		if(container.getChildren()==null)
			return; //return if there are no children
		for(Iterator childi = container.getChildren().values().iterator();childi.hasNext();){
			Object cont = childi.next();
			// Only ContainerElement children are shifted or descended into; anything else is
			// skipped together with its subtree.
			if(!(cont instanceof ContainerElement)){
				continue;
			}
			ContainerElement elementContainer = (ContainerElement)cont;
			
			if(elementContainer instanceof DateFieldElement && elementContainer.getObjectValue()!=null) {
				// For example, a closing date of 31.12.2020 becomes 31.12.2021, while
				// MDT_DGruendung keeps its year.
				if (!elementContainer.getName().equals("MDT_DGruendung")) {
					DateValue date = ((DateFieldElement)elementContainer).getDate();
					if(date!=null) {
						date.get(Calendar.YEAR);
						date.add(Calendar.YEAR,1);
						((DateFieldElement)elementContainer).setDate(date);
					}
				}
			}//handle doubleFieldElements
			else if (elementContainer instanceof DoubleFieldElement && elementContainer.getObjectValue()!=null) {
				Class migrationAttribute = null;
				if (migrationAttribute != null) {
					double value = elementContainer.getDoubleValue();
					value += 1;
					((DoubleFieldElement)elementContainer).setDoubleValue(value);
				}
			}
			
			// Recurses into every container child, date fields included, so dates in nested tables
			// are shifted too.
			incrementYears(elementContainer);//recursive call
		}
	}

	private void collectInvalidFields(ContainerElement container) {
		if(container.getChildren()==null)
			return; //return if there are no children
		for(ContainerElement cont : (Collection<ContainerElement>) container.getChildren().values()){
			
			if(cont instanceof FieldElement && cont.getObjectValue() != null){
				// validate concrete field
				if(cont.getName().endsWith("BGdeDE") || cont.getName().endsWith("BGdeIT") || cont.getName().endsWith("BGdeRO") ||
						cont.getName().endsWith("BGPapierDE") || cont.getName().endsWith("BGPapierIT") || cont.getName().endsWith("BGPapierRO")) {
					// these fields and their children are not validated
					continue;
				} else {
					FieldElement field = (FieldElement)cont;
					// Checks the current value through the field's own isValid; only fields
					// holding a non-null value reach this point.
					if(!field.isValid(new ValueHolder(cont.getObjectValue()))) {
						fieldErrors.add(new FieldError(field));
					}
				}
			}
			// Descends into every child, so fields at any depth are validated, except those under
			// the skipped names.
			collectInvalidFields(cont);//recursive call
		}
	}
	

	/**
	 * Snapshot of a failed field: its name, its value and the message translated from its error
	 * key at the time of the check.
	 */
	private class FieldError {
		private String fieldName;
		private Object value;
		private String message;

		public FieldError(FieldElement field) {
			this.fieldName = field.getFieldName();
			this.value = field.getObjectValue();
			MessageKey key = field.getErrorKey();
			this.message = Translator.getInstance().getMessage(key.getBundle(), key.getKey());
		}

		public String getFieldName() {
			return fieldName;
		}

		public Object getValue() {
			return value;
		}

		public String getMessage() {
			return message;
		}
	}
}
