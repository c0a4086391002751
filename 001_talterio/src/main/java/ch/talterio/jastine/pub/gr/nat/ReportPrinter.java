package ch.talterio.jastine.pub.gr.nat;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.core.SectionData;
import ch.talterio.jastine.core.data.row.RowData;
import ch.talterio.jastine.print.AbstractReportPrinter;
import ch.talterio.jastine.pub.gr.nat.FormPrinter;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.util.Iterator;

public class ReportPrinter extends AbstractReportPrinter {
	
	public void beginPrinting() {}

    /**
     * calculates and returns the height of the report header
     * which is the height of 2 lines.
     * @return the height of the report header (in points)
     */
	public int getHeaderHeight() {
		// Header height is two lines of the HA style, in points.
		return (AppContext.getInstance().getStyleSheet().getStyle("HA").getLineHeight() * 2);
	}

	public void printSection(FormPrinter formPrinter, Graphics2D g2d, PageFormat pageFormat, SectionData sectionData, int pageNum, int sectionNum) {
		// Rows are printed in iteration order, each with a zero offset.
		for (Iterator rowIterator = sectionData.getRows(); rowIterator.hasNext();) {
			RowData rowData = (RowData) rowIterator.next();
			formPrinter.printRow(rowData, g2d, pageFormat, 0.0f);
		}
	}
}
