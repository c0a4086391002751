/*
 * Builds the save document as the superclass does, then sorts two tables in it before returning
 * it.
 */
package ch.talterio.jastine.pub.gr.nat.serialize;

import ch.talterio.datamodel.xml.TableSortTransformer;
import ch.talterio.jastine.document.SaveContext;
import ch.talterio.jastine.document.TaxException;
import ch.talterio.jastine.model.AutosaveListener;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

public class WvTableSortingDocumentProvider extends SaveContext {

  @Override
  public Document createDocument(AutosaveListener taxModel) throws TaxException {
    Document ret = super.createDocument(taxModel);

    TableSortTransformer transformer = new TableSortTransformer();
    try {
      // The inner call sorts WV0_TblWertschriften first, and its result is passed to the
      // WC0_TblWertschriften sort. A TransformerException is rethrown as an unchecked
      // RuntimeException, not as a TaxException.
      return transformer.sortTable("WC0_TblWertschriften",
                    transformer.sortTable("WV0_TblWertschriften",ret));
    }
    catch (TransformerException ex) {
      throw new RuntimeException("Fehler beim Sortieren der WV Tabellen f\u00fcr den Brcode.", ex);
    }
  }
}
