/*
 * Reads a saved tax-model XML document into a model and migrates documents from the previous tax
 * year. Outside test mode, isCompatible delegates to matchesCurrentYear. In test mode it also
 * accepts a document one year older, provided canton and type match. For such a document,
 * deserialize reads the children, shifts dates and listed year fields forward by one, applies the
 * municipality key, marks the model changed and sets MDT_BAusTestMigration. It then validates
 * fields into the shared invalidFields list and shows one error dialog naming the failures.
 */
package ch.talterio.jastine.pub.gr.nat.serialize;

import ch.talterio.jastine.gui.LocalizedMessage;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DateField;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.persistence.SerializationException;
import ch.talterio.jastine.persistence.LegacyTaxModelSerializer;
import ch.talterio.jastine.pub.gr.taxform.TaxFormFiller;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.util.InputValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class TaxModelMigrationSerializer extends LegacyTaxModelSerializer {

  final static Logger logger =
      Logger.getLogger("gr.nat.persistence.GRNTaxModelSerializer");


  /**
   * Entries for one migration. A new list is created in deserialize right before
   * collectInvalidFields fills it, and it stays null until the first migration.
   */
  private ArrayList<InvalidFieldEntry> invalidFields;

  /**
   * A SerializationException from reading the document's tax year propagates to the caller.
   */
  public boolean isCompatible(Document document,
                            AutosaveListener taxModel) throws SerializationException {
    if (!Start.getInstance().isTestMode()) {
      return matchesCurrentYear(document, taxModel);
    }
    else {
      // in test mode a document of the previous tax year is accepted as well
      if (taxModel.getTaxYear() != readTaxYear(document) && !
          isTaxYearMatching(document, taxModel)) {
        return false;
      }
      else {
        return matchesCantonAndType(document, taxModel);
      }
    }
  }

  /**
   * Compatibility is checked first. An incompatible document is logged and raises
   * SerializationException without any reading.
   */
  public void deserialize(final Document document, AutosaveListener tmodelContext) throws
      SerializationException {
    if (isCompatible(document, tmodelContext)) {

      try {
        // Children are read into the given model before migration, so the year shift works on the
        // document's values.
        readChildren(document, (ModelNode) tmodelContext);

        // Only a previous-year document is migrated and validated; a same-year document is read as
        // is.
        if (isTaxYearMatching(document, tmodelContext)) {
          // prepareModel returns the object it receives, so this reassignment keeps the same
          // model.
          tmodelContext = prepareModel(tmodelContext);
          tmodelContext.getElement("StaticElements").getElement("MDT_BAusTestMigration").setValue(true);
          // A fresh list per migration keeps entries from an earlier document from carrying over.
          invalidFields = new ArrayList<InvalidFieldEntry>();
          collectInvalidFields((ModelNode) tmodelContext);
          if (invalidFields.size() > 0) {
            // Field names are joined with ", <br> ", so two invalid fields A and B give "A, <br>
            // B". Each field is also logged with its value and message.
            StringBuffer sbMsg = new StringBuffer();
            for (InvalidFieldEntry entry : invalidFields) {
              logger.error("Feld hat ungültigen Wert:" + entry.getFieldName() +
                           "[" + entry.getValue() + "] Msg: " +
                           entry.getMessage());
              if (sbMsg.length() > 0) {
                sbMsg.append(", <br> ");
              }
              sbMsg.append(entry.getFieldName());
            }
            ch.talterio.jfw.MessageUtil.showError(
                ch.talterio.jfw.JfwApplication.thisApp.getParentFrame(),
                "_ErrorTestmandantMigration",
                new String[] {sbMsg.toString()});
          }
        }
      }
      catch (Exception ex) {
        // Any exception from reading, migrating, validating or showing the dialog is logged and
        // rethrown wrapped in SerializationException.
        String msg = "TaxModel could not be deserialized";
        logger.error(msg, ex);
        throw new SerializationException(msg, ex);
      }

    }
    else {
      String msg = "Document is not compatible with TaxModel.";
      logger.error(msg);
      throw new SerializationException(msg);
    }
  }

  /**
   * Returns true only when the model year is exactly one more than the document year. A failure to
   * read the document year is logged and gives false instead of throwing.
   */
  private boolean isTaxYearMatching(Document doc, AutosaveListener taxModel) {
    {
      try {
        if (1 != taxModel.getTaxYear() - readTaxYear(doc)) {
          return false;
        }
      }
      catch (SerializationException e) {
        logger.error("Could not retrive taxYear from XML document");
        return false;
      }
    }
    return true;
  }

  /**
   * The year shift runs before the municipality key is applied, and the model is marked changed
   * last.
   */
  private AutosaveListener prepareModel(AutosaveListener temporaryModel) {
    shiftYearValues((ModelNode) temporaryModel);
    TaxFormFiller.applyMunicipalityKey(temporaryModel.getElement("StaticElements"));
    temporaryModel.setChanged();
    return temporaryModel;
  }

  // moves dates (except birth and death dates) and the listed year fields forward by one year
  private void shiftYearValues(ModelNode root) {
    if (root.getChildren() == null) {
      return;
    }

    Iterator iter = root.getChildren().values().iterator();
    while (iter.hasNext()) {
      Object child = iter.next();
      if (!(child instanceof ModelNode)) {
        continue;
      }

      ModelNode children = (ModelNode) child;

      // forwardDate being true marks one of the four excluded birth or death fields; only dates
      // left false are shifted.
      boolean forwardDate = false;
      if ( (children instanceof DateField)
          && children.getObjectValue() != null) {

        if (children.getName().equals("MDT_DGeburtsdatum")
            || children.getName().equals("MDT_DGeburtsdatumFrau")
            || children.getName().equals("MDT_DTodestag")
            || children.getName().equals("MDT_DUEGeburtsdatum")
            ) {
          forwardDate = true;
        }

        if (!forwardDate) {
          ch.talterio.jfw.types.date.CalendarDate date = children.getDate();
          if (date != null) {
            date.get(Calendar.YEAR);
            // Moves the date value forward by one year.
            date.add(Calendar.YEAR, 1);
            children.setDate(date);
          }
        }
      }
      else if ( (children instanceof DecimalField)
               && children.getObjectValue() != null) {

        boolean changeYear = false;

        // Only decimal fields named in this list are changed. For example, a stored value Y
        // becomes Y+1, and any other decimal field keeps its value.
        if (children.getName().equals("MDT_NJahr") ||
            children.getName().equals("PH_ColNGebJahr") ||
            children.getName().equals("HA4_ColNAnschJahr") ||
            children.getName().equals("LA1_ColNABaujahr") ||
            children.getName().equals("LA1_ColNASchjahr") ||
            children.getName().equals("LA1_ColNBBaujahr") ||
            children.getName().equals("LA1_ColNBSchjahr") ||
            children.getName().equals("CA1_NJahr1") ||
            children.getName().equals("CA1_NJahr2") ||
            children.getName().equals("CA1_NAutoAnschaffungsjahr") ||
            children.getName().equals("LG2_NErwerbsEinkommenJahr1") ||
            children.getName().equals("LG2_NErwerbsEinkommenJahr2") ||
            children.getName().equals("LG2_NErwerbsEinkommenJahr3") ||
            children.getName().equals("LG2_NErwerbsEinkommenJahr4") ||
            children.getName().equals("LG2_NErwerbsEinkommenJahr5") ||
            children.getName().equals("LG2_NAlter25") ||
            children.getName().equals("LG2_NAlterAHV") ||
            children.getName().equals("CB1_NJahr1") ||
            children.getName().equals("CB1_NJahr2") ||
            children.getName().equals("CB1_NAutoAnschaffungsjahr") ||
            children.getName().equals("CB1_NAutoAnschaffungsjahr") ||
            children.getName().equals("CC2_NAutoPrivatJahr") ||
            children.getName().equals("CD2_NAutoPrivatJahr") ||
            children.getName().equals("CE1_NJahr1") ||
            children.getName().equals("CE1_NJahr2") ||
            children.getName().equals("CE1_NStichtag") ||
            children.getName().equals("CF1_NJahr1") ||
            children.getName().equals("CF1_NJahr2") ||
            children.getName().equals("CF1_NStichtag") ||
            children.getName().equals("RB1_ColNBAbschlussjahr") ||
            children.getName().equals("RB1_ColNBAblaufjahr") ||
            false) {
          changeYear = true;
        }

        if (changeYear) {
          double value = children.getDoubleValue();

          value += 1;

          children.setDoubleValue(value);
        }
      }

      // Recursion follows the node's own handling and reaches every ModelNode child, so nested
      // groups and table rows are shifted too.
      shiftYearValues(children);
    }
  }


  /**
   * Walks the tree and collects ModelField cells whose value fails their constraint; municipality and
   * paper flags ending in BGde or BGPapier are skipped along with their subtrees.
   */
  private void collectInvalidFields(ModelNode context) {
    if (context.getChildren() == null) {
      return;
    }

    // A child that is not a DataElement, or has a null value, is not validated but is still
    // descended into.
    for (ModelNode child : (Collection<ModelNode>) context.getChildren().values()) {
      if ( (child instanceof DataElement)
          && (child.getObjectValue() != null)) {
        if ( (! (child.getName().endsWith("BGdeDE"))
             && ! (child.getName().endsWith("BGdeIT"))
             && ! (child.getName().endsWith("BGdeRO"))
             && ! (child.getName().endsWith("BGPapierDE"))
             && ! (child.getName().endsWith("BGPapierIT"))
             && ! (child.getName().endsWith("BGPapierRO"))
            )) {
          // The current value is wrapped as an InputValue and checked with the cell's own
          // validateInput; a failing cell adds one entry.
          InputValue value = new InputValue(child.getObjectValue());
          DataElement cell = (DataElement) child;
          if (!cell.validateInput(value)) {
            invalidFields.add(new InvalidFieldEntry(cell));
          }
        }
        else {
          continue;
        }
      }

      collectInvalidFields(child);
    }
  }

  /**
   * Snapshot of one failing field. The message is resolved at construction from the cell's
   * LocalizedMessage key and arguments, so the text reflects the state at validation time.
   */
  private class InvalidFieldEntry {
    private String fieldName;
    private Object value;
    private String message;

    public InvalidFieldEntry(DataElement cell) {
      fieldName = cell.getName();
      value = cell.getObjectValue();
      LocalizedMessage constraint = cell.getMessage();
      message = Messages.getInstance().getMessage(constraint.getKey(),
          constraint.getArgs());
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
