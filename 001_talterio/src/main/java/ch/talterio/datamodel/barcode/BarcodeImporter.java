package ch.talterio.datamodel.barcode;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ch.talterio.datamodel.MunicipalityRegistry;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.pdftax.JstAbxBarcodeDefinition;
import ch.talterio.jastine.pdftax.JstAbxBarcodeNode;

/**
 * Second pass of a barcode import: writes the values the populater could not place directly
 * (JstPdfTaxModelPopulater.getUnprocessableItems(): path -> value or list of values) into the
 * tax model, each into the element its definition node names.
 */
public class BarcodeImporter {

	static final Logger LOG = Logger.getLogger("datamodel.barcode.BarcodeImporter");

	public void importData(MunicipalityRegistry registry, JstAbxBarcodeDefinition definition, Map unprocessable) {
		if (unprocessable == null) {
			return;
		}
		for (Iterator it = unprocessable.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String path = (String) entry.getKey();
			JstAbxBarcodeNode node = definition.getUnprocessableNode(path);
			if (node == null) {
				node = definition.getBarcodeNode(path);
			}
			Object value = entry.getValue();
			if (value instanceof List) {
				List values = (List) value;
				// a path defined twice: its last value is the one of the return
				value = values.isEmpty() ? null : values.get(values.size() - 1);
			}
			if (node == null || node.getTaxElementId() == null || value == null) {
				LOG.debug("not imported: " + path);
				continue;
			}
			ModelNode element = TaxManager.getInstance().getTaxModel().findElement(node.getTaxElementId());
			if (element != null) {
				element.setValue(value);
			} else {
				LOG.warn("no element " + node.getTaxElementId() + " for " + path);
			}
		}
	}
}
