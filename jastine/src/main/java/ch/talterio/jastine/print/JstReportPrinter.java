/*
 * Lays out a report form onto printed pages in two passes. The constructor builds a printable copy
 * of the form, works out the usable page height and sorts each form item into a Section by its
 * panel's left margin. Group-related sections go into one six-entry list per group. print() runs
 * the whole layout against a throwaway image, records a Checkpoint at the start of each page and
 * returns the page count. printPage() later restores one page's checkpoint and lays it out again
 * with real component values. Both passes share currentY, the current and previous section,
 * groupIndex, the finished flag and the row indices kept inside the Section objects, so print()
 * must run before printPage().
 */
package ch.talterio.jastine.print;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.gui.DocumentPane;
import ch.talterio.jastine.form.item.FormComponent;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.form.item.PanelItem;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.ColumnFormat;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DecimalField;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.pub.defaults.PubDefaultProperties;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This class is responsible for printing paper report forms.
 */
public class JstReportPrinter implements Destructible {

	final static Logger LOG = Logger.getLogger("jastine.print.JstReportPrinter");
	
	// Bloecke
	public final static int TYPE_PAGE_HEADER = 1;
	/**
	 * Each type value equals the panel left margin that init() maps to a section of that type. The
	 * TYPE_PAGE_FOOTER section is held in summarySection and the TYPE_BACKGROUND one in
	 * pageFooterSection.
	 */
	public final static int TYPE_COLUMN_HEADER = 2;
	public final static int TYPE_GROUP_HEADER = 3;
	public final static int TYPE_GROUP_FOOTER = 4;
	public final static int TYPE_DETAIL = 5;
	public final static int TYPE_SUMMARY = 6;
	public final static int TYPE_GROUP_SUMMARY = 7;
	public final static int TYPE_DETAIL_FOOTER = 8;
	public final static int TYPE_PAGE_FOOTER = 9;
	public final static int TYPE_BACKGROUND = 10;
	public final static int TYPE_FOOTER = 11;
	// Hilfsbloecke
	private final static int TYPE_PAGE_BREAK = 12;
	/**
	 * TYPE_PAGE_BREAK and TYPE_NONE are never built from form panels. nextSection() creates
	 * page-break sections on the fly to end a page, and TYPE_NONE only seeds currentSection before
	 * the dry run.
	 */
	private final static int TYPE_NONE = 0;
	// Zustand
	private final static int STATE_IDLE = 0;
	/**
	 * Return values of printRows(): STATE_IDLE when nothing was printed, STATE_RUNNING when at
	 * least one section was handled, and STATE_DONE when the final footer did not fit on the last
	 * page.
	 */
	private final static int STATE_RUNNING	= 1;
	private final static int STATE_DONE = 2;

	
	/**
	 * Incremented by the constructor and decremented in finalize(), which logs it.
	 */
	private static int instanceCount = 0;
	
	// Seiten im Formular
	private ArrayList checkpoints;
	/**
	 * checkpoints holds one Checkpoint per page at index page number minus one. Entries are added
	 * only while pageCount is 0, which is during the layout run in print(); afterwards pageCount
	 * holds that run's page count.
	 */
	private int pageCount;
	/**
	 * 1-based page being laid out. The page header is printed only while it is 1, and it is handed
	 * to buildComponent().
	 */
	private int pageNumber;
	// Seite zum Drucken
	private int printIndex = 0;
	/**
	 * printIndex and totalPages are set by printPage() and are used only as arguments to
	 * buildComponent() in printComponent().
	 */
	private int totalPages = 0;
	
	/**
	 * Section last returned by nextSection(); its type selects the branch of the next
	 * nextSection() call.
	 */
	private Section currentSection;
	/**
	 * Last content section laid out: page breaks, TYPE_NONE and TYPE_PAGE_FOOTER are not stored
	 * here. findNextSection() continues after it in the current group's list, and null means start
	 * at the group's first entry.
	 */
	private Section previousSection;
	/**
	 * Form-wide sections outside any group, filled in init() from panel left margins 1, 11, 2, 10
	 * and 9 in the order declared here.
	 */
	private Section pageHeaderSection;
	private Section footerSection;
	private Section columnHeaderSection;
	private Section pageFooterSection;
	private Section summarySection;
	
	/**
	 * One ArrayList per left-margin-3 panel, holding six Sections at fixed indices: group header,
	 * group footer, group summary, detail, summary, detail footer.
	 */
	private ArrayList sectionGroups;
	
	/**
	 * Index into sectionGroups of the group being laid out. It is incremented by nextSection() and
	 * set back by restoreCheckpoint().
	 */
	private int groupIndex;
	
	/**
	 * Usable page height in layout units (paper points divided by zoom/100 and multiplied by 1.3).
	 * init() reduces it by the background section's height and print() by the bottom lines.
	 */
	private float pageHeight;
	/**
	 * Vertical position on the current page in the same units as pageHeight. It is set to 0 at
	 * each page break and to pageHeight to push the page footer to the bottom.
	 */
	private float currentY;
	private PageFormat pageFormat;
	private FormInstance report;
	private ChangeNotifier reportContext;
	/**
	 * Set by nextSection() when the last group has no further section, and set or cleared by
	 * restoreCheckpoint().
	 */
	private boolean finished = false;
	/**
	 * Null during the layout run, so printComponent() paints items without building their values.
	 * printPage() sets it for real printing.
	 */
	private TaxPageable printContext = null;
	
	/**
	 * True only if some group's detail panel is bound to a table cell whose table has rows left.
	 * Without it print() lays out nothing and returns 0.
	 */
	private boolean hasRowGroups = false;
	
	
	// Konstruktor
	
	public JstReportPrinter(FormInstance report) {
		instanceCount++;
		this.report = report;
		// report must be assigned first, because init() registers this object with it and builds
		// the print context from it.
		init();
	}
	
	
	// *** public *************************************************************
	
	
	public int print() {
		
		// Layout run. Pages are laid out on a throwaway image only to count them and store a
		// Checkpoint for each; real drawing happens later in printPage().
		pageCount = 0;

		if(hasRowGroups) {
			checkpoints = new ArrayList();
			pageNumber = 1;
			currentY = 0;
			currentSection = new Section(TYPE_NONE);
			
			// The 10x10 image only supplies a Graphics2D with the print font, colour and stroke so
			// that the layout code can run; nothing drawn on it is kept.
			BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
			
			Graphics2D pg = (Graphics2D)img.getGraphics();
			pg.setFont(TaxPageable.getPrintFont());
			pg.setColor(Color.BLACK);
			pg.setStroke(new BasicStroke(1));
			
			AutosaveListener model = reportContext.getFormInstance().getForm().getTaxDocument();
			
			pageFormat = TaxPageable.createPrintFormat((DocumentPane)reportContext, false);
			
			// Wenn es sich NICHT handelt um ein InputReportForm... wird die hoehe... 
			
			if(!reportContext.isFooterHidden() && 
				(model.isInputReportForm() == false ||
				(pageFormat.getOrientation() != PageFormat.LANDSCAPE && pageFormat.getOrientation() != PageFormat.REVERSE_LANDSCAPE))) {
				// Room for the bottom lines is reserved unless the footer is hidden, or an input
				// report form is printed in landscape.
				pageHeight -= TaxPageable.measureBottomLines(pg);
			}
			
			// lokaler Zaehler, damit waehrend des Durchlaufs fuer jede Seite ein Checkpoint entsteht
			int pages = 0;
			int state = STATE_IDLE;
			
			// Each pass lays out one page. A pass that returns STATE_IDLE printed nothing, so
			// neither the page number nor the local page counter moves.
			while(isFinished() == false) {
				state = printRows(pg);
				
				if(state > STATE_IDLE) {
					pageNumber++;
					pages++;
				}
			}

			// STATE_DONE means the final footer did not fit after the last rows. One more pass
			// takes printRows()' finished branch, puts column header, footer and page footer on a
			// page of their own, and counts that page.
			if(state == STATE_DONE) {
				printRows(pg);
				
				pageNumber++;
				pages++;
			}

			pg.dispose();
			img.flush();
			pg = null; img = null;
			
			// A non-zero pageCount also stops later printRows() calls from adding checkpoints.
			pageCount = pages;
		}
		
		reportContext.setPrinting(false, report, -1, -1, -1);
		
		return pageCount;
	}
	
	
	/**
	 * Druckt die Position im Formular. Dabei wird der DocumentContext fuer den Aufruf von buildComponent(...) gesetzt.
	 * <p>
	 * @param ctx der DrucKontext
	 * @param pg das Graphics2D Objekt
	 * @param anchor der Startpunkt (Seite Nr.)
	 * @param index die zu druckende Seite
	 * @param pages die Anzahl Seiten des Berichts
	 */
	public void printPage(TaxPageable ctx, Graphics2D pg, int anchor, int index, int pages) {
		
		// A non-null print context makes printComponent() build real component values for this
		// page.
		printContext = ctx;
		
		printIndex = index;
		
		totalPages = pages;
		
		// Rewinds group, sections and row indices to the start of page anchor, so any single page
		// can be printed on its own and in any order.
		restoreCheckpoint(anchor);
		
		printRows(pg);
	}

	
	/**
	 * Druckt eine Seite des Formulars unter Beachtung des Pagecounters.
	 * <p>
	 * @param pg das Graphics2D Objekt
	 */
	private int printRows(Graphics2D pg) {
		
		int state = STATE_IDLE;
		
		boolean done = false;

		
		// Only during the layout run (pageCount still 0): before the page is laid out, a
		// Checkpoint stores the group, current and previous section, the detail's row index and,
		// for nested rows, the inner index and table. Once finished, an end marker is stored
		// instead.
		if(pageCount == 0) {
			// Naechster Checkpoint
			if(!isFinished()) {
				Section detailSection = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL);

				int rowIndex = detailSection.getRowIndex();
				int rowLimit = -1;
				ComponentBuilder table = null;
				
				ArrayList rows = detailSection.getRows();
				
				if(rows != null) {
					// Entry 1 of a nested row list is the repeated-row section; entries 0 and 2
					// are its header and footer.
					Section rowsSection = (Section)rows.get(1);
					
					rowLimit = rowsSection.getRowIndex();
					table = rowsSection.getTable();
				}

				Checkpoint checkpoint = new Checkpoint(groupIndex, currentSection, previousSection, rowIndex, rowLimit, table);
				checkpoints.add(checkpoint);
			} 
			// Der letzte Checkpoint mit dummy daten markieren
			else {
				Checkpoint checkpoint = new Checkpoint();
				checkpoints.add(checkpoint);
			}
		}	
		
		// After the last group, a page only gets column header, final footer and page footer. This
		// is reached for the extra page after STATE_DONE, or when printPage() restores an end
		// checkpoint.
		if(isFinished()) {
			printSection(pg, columnHeaderSection, null);
			
			printSection(pg, footerSection, null);

			// Jumping to the bottom places the page footer at the page's end whatever was printed
			// above it.
			currentY = pageHeight;

			// Seitenfusszeile
			printSection(pg, pageFooterSection, null);
			
			state = STATE_RUNNING;
		} else {
			// Sections are taken one after another until nextSection() returns a page break.
			// nextSection() sets finished only together with returning a page break, so the loop
			// always ends.
			while(!done) {
				if(!isFinished()) {
				
					// These placeholder and page-level types are not remembered, so
					// findNextSection() resumes after the last content section.
					if(currentSection.getType() != TYPE_NONE && currentSection.getType() != TYPE_PAGE_BREAK && currentSection.getType() != TYPE_PAGE_FOOTER) {
						previousSection = currentSection;
					}
					
					currentSection = nextSection();
					
					switch(currentSection.getType()) {
						case TYPE_PAGE_BREAK:
							// Schlussfusszeile nur am Schluss (= letzte Seite) drucken
							if(isFinished()) {
								// On the last page the final footer is printed only if it fits
								// below currentY. Otherwise STATE_DONE tells print() to add one
								// more page for it.
								if((currentY + footerSection.getHeight()) <= pageHeight) {
									// drucken
									printSection(pg, footerSection, null);
								} else {
									state = STATE_DONE;
								}
							}
							
							currentY = pageHeight;
							
							// Seitenfusszeile
							printSection(pg, pageFooterSection, null);
							
							done = true;
							break;
						default:
							// Spaltenkopf je Seite, Seitenkopf nur auf der ersten Seite
							if(currentY == 0) {
								printSection(pg, columnHeaderSection, null);
								if(pageNumber == 1) {
									printSection(pg, pageHeaderSection, null);
								}
							}
							
							// printSection() returns false for zero-height or skipped sections, so
							// those do not count as printed content.
							if(printSection(pg, currentSection, null)) {
								state = STATE_RUNNING;
							}
					}
				}
			}
		}
		
		return state;
	}
	
	
 	// *** private ************************************************************
	
	
	private Section nextSection() {
		// Picks the next section from the current section's type, the rows left and the space left
		// below currentY. Whenever the page must end it returns a new TYPE_PAGE_BREAK section.
		// Along the way it may advance groupIndex, set finished, reset row positions, or call
		// itself for a group whose detail has no rows.
		Section section = null;
		Section dummy = null;
		
		switch(currentSection.getType()) {
		// After a group footer the detail comes again while its row index is below its row limit;
		// otherwise the group summary follows.
		case TYPE_GROUP_FOOTER:
			Section groupDetail = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL);
			
			if(groupDetail.getRowIndex() >= groupDetail.getRowLimit()) {
				section = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_SUMMARY);
			} else {
				section = groupDetail;
			}
			break;
		case TYPE_DETAIL:
			ArrayList rows = currentSection.getRows();
			if(rows != null) {
				Section rowsSection = (Section)rows.get(1);
				
				// The nested rows of the current detail row still have rows after the inner index,
				// so the page breaks inside them. The page-break case then resumes with this
				// detail.
				if(rowsSection.getRowIndex() > -1 && (rowsSection.getRowIndex()+1) < rowsSection.getTable().getRowCount()) {
					// ... umbruch innerhalb der Wiederholen
					section = new Section(TYPE_PAGE_BREAK);
					
					break;
				}
			}
				
			// Haben wir noch Zeilen zum drucken?
			if(currentSection.getTable() != null &&	currentSection.countRemainingRows() > 0) {
				// Eine Zeile
				if(currentSection.countRemainingRows() == 1) {
					// Zusammenfasen der Gruppenfuss/Blockfusszeile
					Section sectionGroupFooter = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL_FOOTER);

					// Zusammenfasen der Gruppen/Block Summenzeilen
					Section sectionGroupSummary = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_SUMMARY);
					
					// innerhalb der Seite
					int repeatRowsHeight = measureRowsHeight(currentSection, currentSection.getRowIndex()+1);
					// With one row left, the detail is kept if the row, all its nested rows and
					// the detail footer fit. E.g. currentY 500, row 20, nested 60, footer 30 and
					// pageHeight 600 give 610 > 600, so the split test below is tried.
					if(currentY + currentSection.getHeight() + repeatRowsHeight + sectionGroupFooter.getHeight() <= pageHeight) {
						section = currentSection; } else
					// Mit Wiederholungsumbruch passt es... 
					if(repeatRowsHeight > 0 && currentY + currentSection.getHeight() + measureRowsWithBreak(currentSection, currentSection.getRowIndex()+1) <= pageHeight) {
						// If there are nested rows and their header, one row and footer fit, the
						// detail is still taken and printGroup() splits the nested rows across
						// pages. Failing both tests the group's TYPE_SUMMARY section is taken, and
						// a summary is always followed by a page break.
						section = currentSection; } else
					// Block fusszeile
					{ section = sectionGroupSummary; }
				} else {
					// Zusammenfasen der Gruppen/Block Summenzeilen
					Section sectionGroupSummary = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_SUMMARY);

					int repeatRowsHeight = measureRowsHeight(currentSection, currentSection.getRowIndex()+1);
					// Same two tests as above, but room is reserved for the group's summary
					// section instead of the detail footer.
					if(currentY + currentSection.getHeight() + repeatRowsHeight + sectionGroupSummary.getHeight() <= pageHeight) {
						section = currentSection; } else
					// Mit Wiederholungsumbruch passt es... 
					if(repeatRowsHeight > 0 && currentY + currentSection.getHeight() + measureRowsWithBreak(currentSection, currentSection.getRowIndex()+1) <= pageHeight) {
						section = currentSection; } else
					// Block fusszeile
					{ section = sectionGroupSummary; }
				}
			} else {
				// Wir sind am Ende des Blockes angelangt...
				// Detail-Footer holen
				dummy = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL_FOOTER);
				// No table or no rows left. The detail footer comes next; since it is the last
				// entry of the group list, the default branch then moves to the next group or
				// finishes.
				section = dummy;
			}
			break;
		case TYPE_SUMMARY:
			// A summary always ends the page.
			section = new Section(TYPE_PAGE_BREAK);
			break;
		case TYPE_PAGE_BREAK:
			// On a new page: nested rows left over from the previous page are resumed first, then
			// a group footer follows if the page ended on a summary. Otherwise control falls
			// through into the default branch.
			currentY = 0;
			
			Section detailSection = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL);
			
			ArrayList rows2 = detailSection.getRows();
			
			if(rows2 != null) {
				Section rowsSection = (Section)rows2.get(1);
				
				if(rowsSection.getRowIndex() > -1 && (rowsSection.getRowIndex()+1) < rowsSection.getTable().getRowCount()) {
					section = detailSection;
					
					break;
				}
			}
			
			if(previousSection != null && previousSection.getType() == TYPE_SUMMARY) {
				section = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_FOOTER);
				
				break;
			}
			
		// Takes the entry after previousSection in the current group's list, or the group's first
		// entry when previousSection is null.
		default:
			section = findNextSection(groupIndex, previousSection);
			
			if(section == null) {
				// Wenn wir noch auf der Letzten Gruppe sind dann ist das Formular fertig
				if(groupIndex == sectionGroups.size() -1) {
					// The last group is exhausted, so the report is marked finished and the page
					// is closed with a break.
					finished = true;
					section =  new Section(TYPE_PAGE_BREAK);
					
				} else {
					// ... ansonsten wechseln wir zur naechsten...
					groupIndex++;
					// Moving to the next group: previousSection is cleared so the group starts at
					// its header, and its detail's row positions are reset.
					previousSection = null;

					Section detailSection2 = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL);
					//Position auf Anfang zuruecksetzen
					detailSection2.reset();
					
					// The new detail has nothing to print. Making the detail footer the previous
					// section means the recursive call's search finds nothing after it in this
					// group and moves on again.
					if(detailSection2.getTable() == null || detailSection2.countRemainingRows() == 0) {
						// Mit Detail-Footer weitermachen...
						previousSection = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL_FOOTER);
						section = nextSection();
					} else if(detailSection2.countRemainingRows() == 1) {
						// With one row left, the group is opened with summarySection only if
						// summarySection, group header, group footer, detail, the row's nested
						// rows and the detail footer all fit below currentY. E.g. currentY 400
						// with heights 20, 30, 20, 25, 0 and 40 gives 535 <= 600. Otherwise the
						// split estimate is tried, and failing that the page breaks first.
						if(currentY + summarySection.getHeight() + 
									findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_HEADER).getHeight() + 
									findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_FOOTER).getHeight() +
									findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL).getHeight() + 
									measureRowsHeight(detailSection2, detailSection2.getRowIndex()+1) + 
									findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL_FOOTER).getHeight()
									<= pageHeight) {
							section = summarySection;
						} else
						if(measureRowsHeight(detailSection2, detailSection2.getRowIndex()+1) > 0 && 
									currentY + summarySection.getHeight() + 
									findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_HEADER).getHeight() + 
									findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_FOOTER).getHeight() +
									findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL).getHeight() + 
									measureRowsWithBreak(detailSection2, detailSection2.getRowIndex()+1)
									<= pageHeight) {
							section = summarySection;
						} else {
							section =  new Section(TYPE_PAGE_BREAK); }
					} else
					if(currentY + summarySection.getHeight() + 
								findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_HEADER).getHeight() + 
								findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_FOOTER).getHeight() +
								findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL).getHeight() + 
								measureRowsHeight(detailSection2, detailSection2.getRowIndex()+1) + 
								findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_SUMMARY).getHeight()
								<= pageHeight) {
						// With several rows the same two tests reserve the group's TYPE_SUMMARY
						// height instead of the detail footer.
						section = summarySection;
					} else
					if(measureRowsHeight(detailSection2, detailSection2.getRowIndex()+1) > 0 && 
								currentY + summarySection.getHeight() + 
								findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_HEADER).getHeight() + 
								findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_GROUP_FOOTER).getHeight() +
								findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL).getHeight() + 
								measureRowsWithBreak(detailSection2, detailSection2.getRowIndex()+1)
								<= pageHeight) {
						section = summarySection;
					} else {
						section =  new Section(TYPE_PAGE_BREAK);
					}
					
				}
			}
			
			break;
		}
		
		return section;
	}
	
	
	/**
	 * Ermittelt eine theoretische Hoehe einer Tabellenzeile (ohne Wiederholung des gruppenkopf/fusses), 
	 * wenn diese auf die aktuelle Seite gedrueckt wird.
	 * <p>
	 * @param section das Abschnitt
	 * @param rowIndex der Tabellenindex
	 * @return int
	 */
	private int measureRowsHeight(Section section, int rowIndex) {
		ArrayList rows = section.getRows();
		
		if(rows != null) {
			Section tableSection = findSection(rows, TYPE_DETAIL);
			
			// hasRowsFrom() also rebinds the inner section to the nested table reached from
			// rowIndex, so the three heights are recomputed before they are added.
			if(tableSection.hasRowsFrom(rowIndex)) {
				// The three entries are nested header, rows and footer, in the order init()
				// creates them.
				for(int i=0; i<3; i++) {
					Section theSection = (Section)rows.get(i);
					if(theSection.getPanel() != null) {
						theSection.setHeight(theSection.computeHeight());
					}
				}
		
				// Header plus footer plus every row of the nested table at the inner section's
				// height, not only the rows after rowIndex. E.g. header 20, footer 15 and 4 rows
				// of 10 give 75.
				return ((Section)rows.get(0)).getHeight() + ((Section)rows.get(2)).getHeight() + (tableSection.getTable().getRowCount() * tableSection.getHeight());
			}
		}
		
		return 0;
	}
	
	
	/**
	 * Ermittelt eine theoretische Hoehe eines Umbruchs (Kopf, Wiederholung, Fuss)
	 * @param section das Abschnitt
	 * @param rowIndex der Tabellenindex
	 * @return int
	 */
	private int measureRowsWithBreak(Section section, int rowIndex) {
		ArrayList rows = section.getRows();
		
		if(rows != null) {
			Section tableSection = findSection(rows, TYPE_DETAIL);
			
			if(tableSection.hasRowsFrom(rowIndex)) {
				// A nested table with more than one row can be split, so only header, one row and
				// footer must fit now. A single-row table falls back to its full height.
				if(tableSection.getTable().getRowCount() > 1) {
					for(int i=0; i<3; i++) {
						Section theSection = (Section)rows.get(i);
						if(theSection.getPanel() != null) {
							theSection.setHeight(theSection.computeHeight());
						}
					}
			
					return ((Section)rows.get(0)).getHeight() + ((Section)rows.get(2)).getHeight() + tableSection.getHeight();
				} else {
					return measureRowsHeight(section, rowIndex);
				}
			}
		}
		
		return 0;
	}
	
	
	/**
	 * Ermittelt eine theoretische Hoehe der wiederholen Gruppen/Blockfusszeise und der Summenzeilen
	 * und druckt diese unter Beachtung der Zusammensetzung aus.
	 * <p>
	 * @param pg das PrintGraphics objekt der Seite
	 * @param section das Abschnitt
	 * @return boolean
	 */
	private boolean printGroup(Graphics2D pg, Section section) {
		ArrayList rows = section.getRows();
		
		// Nothing is done unless the outer detail row about to print has nested rows to show, and
		// the method then reports success.
		if(rows != null && measureRowsHeight(section, section.getRowIndex()+1) > 0) { 
			
			Section rowsSection = (Section)rows.get(1);
			Section footerSection = (Section)rows.get(2);
		
			// Zusammenfasen der Gruppen/Block Summenzeilen
			Section sectionGroupFooter = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL_FOOTER);
			
			// An inner index of -1 means the nested block has not started, so its header is
			// printed once. After a page break the block resumes without the header.
			if(rowsSection.getRowIndex() == -1) {
				printSection(pg, (Section)rows.get(0), section);
			}

			// printSection() advances rowsSection's index by one for each printed row, because its
			// panel has top margin 2.
			while(rowsSection.getRowIndex() < rowsSection.getTable().getRowCount()-1) {
				printSection(pg, rowsSection, section);
				
				// Before the last nested row, it is checked whether that row fits together with
				// the nested footer, and on the outer detail's last row also with the group's
				// detail footer.
				if(rowsSection.countRemainingRows() == 1) {
					int writeBackRow = rowsSection.getRowIndex();
					ComponentBuilder writeBackTable = rowsSection.getTable(); 
					
					// countRemainingRows() probes the outer rows through hasRowsFrom(), which can
					// rebind rowsSection to another nested table and reset its index. The saved
					// index and table are therefore written back before the fit test.
					if(section.countRemainingRows() == 1) {
						rowsSection.setRowIndex(writeBackRow);
						rowsSection.setTable(writeBackTable);
						
						if(currentY + rowsSection.getHeight() + footerSection.getHeight() + sectionGroupFooter.getHeight() <= pageHeight) {
							// Wir koennen alles gemeinsam mit der Fusszeile drucken
							continue;
						} else {
							// Returning false leaves the outer row index unchanged, so the same
							// detail row continues on the next page with the inner index kept.
							return false;
						}
					}
					
					rowsSection.setRowIndex(writeBackRow);
					rowsSection.setTable(writeBackTable);
					
					if(currentY + rowsSection.getHeight() + footerSection.getHeight() <= pageHeight) {
						// Wir koennen alles gemeinsam mit der Fusszeile drucken
						continue;
					} else {
						return false;
					}
				}

				// For rows before the last one, the page stops as soon as the next row would
				// overflow.
				if(rowsSection.countRemainingRows() != 0) {
					if(!(currentY + rowsSection.getHeight() <= pageHeight)) {
						return false;
					}
				}
			}
			
			printSection(pg, footerSection, section);
		}
		
		return true;
	}
	
	
	private boolean isFinished() {
		return finished;
	}
	
	
	private boolean printSection(Graphics2D pg, Section section, Section outerSection) {
		// Draws one section at currentY and advances currentY by its height. It returns true if
		// the section had height and was not skipped. For details it also steps row indices and
		// hands nested rows to printGroup(); the frame is drawn only when
		// PRINT_REPORT_PAGEFOOTER_RECTANGLE is on.
		boolean status = false;
		
		if(section.getType() == TYPE_BACKGROUND && Settings.getInstance().getBoolean(PubDefaultProperties.PRINT_REPORT_PAGEFOOTER_RECTANGLE)) {
			// Y position and height are divided by 1.3, the factor pageHeight was multiplied by in
			// init().
			pg.drawRect((int)pageFormat.getImageableX(), (int)(currentY/1.3), (int)pageFormat.getImageableWidth(), (int)(pageHeight/1.3));
		}
		
		if(section.getHeight() > 0) {
			
			// A modified summary or detail-footer panel is pinned to the bottom by moving currentY
			// to pageHeight minus that section type's height in the current group.
			if(section.getPanel().isModified()) {
				if(section.getType() == TYPE_SUMMARY) {
					currentY = pageHeight - findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_SUMMARY).getHeight();
					
					if(Settings.getInstance().getBoolean(PubDefaultProperties.PRINT_REPORT_PAGEFOOTER_RECTANGLE)) {
						pg.drawRect((int)pageFormat.getImageableX(), (int)(currentY/1.3), (int)pageFormat.getImageableWidth(), (int)(pageHeight/1.3));
					}
				} else if(section.getType() == TYPE_DETAIL_FOOTER) {
					currentY = pageHeight - findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL_FOOTER).getHeight();
					
					if(Settings.getInstance().getBoolean(PubDefaultProperties.PRINT_REPORT_PAGEFOOTER_RECTANGLE)) {
						pg.drawRect((int)pageFormat.getImageableX(), (int)(currentY/1.3), (int)pageFormat.getImageableWidth(), (int)(pageHeight/1.3));
					}
				}
			}

			// Each detail row refreshes summarySection's height from its component area; a
			// zero-height detail sets it to 0 in the else branch below.
			if(section.getType() == TYPE_DETAIL && summarySection.getComponent() != null) {
				summarySection.setHeight(summarySection.getComponent().getArea().height);
			}

			// A detail row is skipped, with only its index advanced and false returned, when its
			// nested items are disabled and the row has no nested rows to show.
			if(section.getType() == TYPE_DETAIL && section.getRows() != null && !section.getPanel().isItemEnabled() && measureRowsHeight(section, section.getRowIndex()+1) == 0) {
				section.setRowIndex(section.getRowIndex() + 1);
			} else
			// Eingabezeilen nicht drucken
			if(section.getType() == TYPE_DETAIL && section.getTable().getRowAt(section.getRowIndex()+1).isEmpty() && 
				section.getPanel().isEditable()==false && !section.getPanel().isBordered()) 
			{
				// Also skipped are empty rows in a panel that is neither editable nor bordered.
				section.setRowIndex(section.getRowIndex() + 1);
			} else {
				boolean skip = false;
				int index = 0;
				
				// For a top-margin-1 detail whose nested block is already under way (inner index
				// above -1), the detail row is not drawn again; only printGroup() continues it.
				if(section.getType() == JstReportPrinter.TYPE_DETAIL && section.getPanel().getTopMargin() == 1) {
					ArrayList rows = section.getRows();
					if(rows != null && ((Section)rows.get(1)).getRowIndex() > -1) {
						index = section.getRowIndex();
						skip = true;
					}
				}

				if(!skip) {
					PanelItem panel = section.getPanel();

					FormItem component;
					FormComponent owner;
					DataElement pageSettings;
					Section sourceSection;
					ComponentBuilder colTemplate = null;
					ComponentBuilder path = null;
					int colTemplateIndex = 0;
					int rowIndex;
					int rowLimit;
					
					// Eingabezeile nicht drucken
					if(section.getType()!=JstReportPrinter.TYPE_DETAIL || !section.getTable().getRowAt(section.getRowIndex()+1).isEmpty() 
							|| !section.getPanel().isBordered()) {
					
						// Empty rows in a bordered detail panel still take up height, but none of
						// their items are drawn.
						for(int i=0; i<panel.getComponentCount();i++) {
							Component comp = panel.getComponent(i);
							
							if(comp instanceof FormItem) {
								component = (FormItem)comp;
								owner = component.getOwner();
								pageSettings = component.getPageSettings();
								
								// Items bound to a table cell are temporarily rebound to the row
								// being printed; all other items paint with their own data.
								if(pageSettings instanceof CellValue) {
									
									// Top margin 1 reads rows from the group's detail. Otherwise
									// rows come from its nested row section, with the outer
									// section's table and row index as the column template.
									if(section.getPanel().getTopMargin() == 1) {
										sourceSection = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL);
									} else {
										sourceSection = (Section)findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL).getRows().get(1);

										if(outerSection != null) {
											colTemplate = outerSection.getTable();
											colTemplateIndex = outerSection.getRowIndex();
										}
									}
									
									path = sourceSection.getTable();
									rowIndex = sourceSection.getRowIndex();
									rowLimit = sourceSection.getRowLimit();
									
									// The cell's grandparent is the table it belongs to, matched
									// by name against the template or source table.
									ModelNode el = pageSettings.getParent().getParent();

									// Nested panel: the item is pointed at the template cell in
									// row colTemplateIndex+1 of the same column and painted.
									// destruct() and setOwner() bracket the change so the item
									// ends with its original owner and data.
									if(section.getPanel().getTopMargin() == 2 && el.getName().equals(colTemplate.getName())) {
										String columnName = pageSettings.getName();
										((Destructible)component).destruct();
										component.setOwner(owner);
										component.setPageSettings((DataElement)colTemplate.getCellByColumn(colTemplateIndex+1, columnName));
										printComponent(component, pg, currentY);
										((Destructible)component).destruct();
										component.setOwner(owner);
										component.setPageSettings(pageSettings);
									} else if(el.getName().equals(path.getName())) {
										// Detail rows print the cell of the same column in row
										// rowIndex+1, because the row index holds the last row
										// already handled.
										if(section.getType() == TYPE_DETAIL) {
											String columnName = pageSettings.getName();
											((Destructible)component).destruct();
											component.setOwner(owner);
											component.setPageSettings((DataElement)path.getCellByColumn(rowIndex+1, columnName));
											printComponent(component, pg, currentY);
											((Destructible)component).destruct();
											component.setOwner(owner);
											component.setPageSettings(pageSettings);
										} else if(section.getType() == TYPE_SUMMARY || section.getType() == TYPE_GROUP_SUMMARY || section.getType() == TYPE_DETAIL_FOOTER) {
											// Summary-type sections print a new DecimalField
											// holding the column total from computeSum() over
											// rowLimit and rowIndex, using the bound field's
											// decimal settings and format.
											double summaryValue = path.computeSum(pageSettings.getName(), rowLimit, rowIndex);
											
											DecimalField field2 = new DecimalField();

											field2.setMaxDecimals(((DecimalField)pageSettings).getMaxDecimals());
											field2.setMinDecimals(((DecimalField)pageSettings).getMinDecimals());
											field2.setFormat(((DecimalField)pageSettings).getFormat());
											
											field2.applyValue(new 	Double(summaryValue));
											((Destructible)component).destruct();
											component.setOwner(owner);
											component.setPageSettings(field2);
											printComponent(component, pg, currentY);
											((Destructible)component).destruct();
											component.setOwner(owner);
											component.setPageSettings(pageSettings);
										} else {
											printComponent(component, pg, currentY);
										}
									} else {
										printComponent(component, pg, currentY);
									}
								} else {
									printComponent(component, pg, currentY);
								}
							}
						}
					}
					
					currentY += section.getHeight();

					// Top margin 2 marks a nested row panel (see init()), whose own index moves on
					// with each printed row.
					if(section.getPanel().getTopMargin() == 2) {
						section.setRowIndex(section.getRowIndex() + 1);
					}
				}

				// A top-margin-1 detail prints its nested block after the row. The outer row index
				// advances only if printGroup() completed that block on this page.
				if(section.getType() == JstReportPrinter.TYPE_DETAIL && section.getPanel().getTopMargin() == 1) {
					if(printGroup(pg, section)) {
						section.setRowIndex(section.getRowIndex() + 1);
					}
				}
					
				status = true;
			}
		} else {
			if(section.getType() == JstReportPrinter.TYPE_DETAIL) {
				summarySection.setHeight(0);
			}
		}
		
		return status;
	}
	
	
	/**
	 * Paints one item at the given Y. Only when printing for real does buildComponent() fill it
	 * with values for this page, and afterBuild() is then called after painting.
	 */
	private void printComponent(FormItem component, Graphics2D pg, float currentY) {
		DataElement pageSettings = component.getPageSettings();
	
		if(printContext != null && pageSettings != null) {
			pageSettings.buildComponent(printContext.isPreviewMode(), report, component, printIndex, pageNumber, totalPages, 
				findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL).getTable());
		}
		
		component.paintPage(pg, pageFormat, currentY);
		
		if(printContext != null && pageSettings != null) {
			pageSettings.afterBuild(); 
		}
	}
	
	
	/**
	 * Restores the layout state saved for page anchor (1-based, stored at anchor-1): group,
	 * current and previous section, outer row index and nested index and table. An end checkpoint
	 * only sets finished. Either way the page restarts at page number anchor and Y 0.
	 */
	private void restoreCheckpoint(int anchor) {
		
		Checkpoint checkpoint = (Checkpoint)checkpoints.get(anchor-1);
		
		if(!checkpoint.isEnd()) {
			groupIndex = checkpoint.getPage();
			currentSection = checkpoint.getStartSection();
			previousSection = checkpoint.getEndSection();
			Section s = findSection((ArrayList)sectionGroups.get(groupIndex), TYPE_DETAIL);
			s.setRowIndex(checkpoint.getStartRow());
			
			ArrayList rows = s.getRows();
			
			if(rows != null) {
				Section rowsSection = (Section)rows.get(1);
			
				rowsSection.setRowIndex(checkpoint.getEndRow());
				rowsSection.setTable(checkpoint.getTable());
			}
			
			finished = false;
		} else {
			finished = true;
		}
		
		pageNumber = anchor;
		currentY = 0;
	}
	
	
	/**
	 * Returns the first section of the given type in the list, or null if the list has none.
	 */
	private Section findSection(ArrayList sections, int type) {
		Section result = null;
		
		for(Iterator it = sections.iterator(); it.hasNext();) {
			Section section = (Section)it.next();
			
			if(section.getType() == type) {
				result = section;
				break;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Returns the entry after the first one in group pageIndex whose type matches section's, or
	 * the first entry when section is null. The result is null when the match is last or the type
	 * is absent.
	 */
	private Section findNextSection(int pageIndex, Section section) {
		boolean match = section == null;
		Section result = null;
		
		for(Iterator it = ((ArrayList)sectionGroups.get(pageIndex)).iterator(); it.hasNext();) {
			Section currentSection = (Section)it.next();
			
			if(match) {
				result = currentSection;
				break;
			} else if(currentSection.getType() == section.getType()) {
				match = true;
			}
		}
		
		return result;
	}


	private void init() {
		
		report.addDestructible(this);
		
		// The printable page must be initialised, built and refreshed before its items are
		// iterated below.
		reportContext = TaxManager.getInstance().createPrintablePage(report, 1);

		reportContext.initPrinting(false, report, -1, -1, -1);
		reportContext.setBusy(true);
		reportContext.buildForm();
		reportContext.refreshForm();
		
		AutosaveListener model = reportContext.getFormInstance().getForm().getTaxDocument();
	
		pageFormat = TaxPageable.createPrintFormat((DocumentPane)reportContext, false);
		
		// Portrait uses the imageable height and landscape the imageable width. E.g. 700 points at
		// zoom 100 give 700 / 1.0 * 1.3 = 910 units.
		if(pageFormat.getOrientation() != PageFormat.LANDSCAPE && pageFormat.getOrientation() != PageFormat.REVERSE_LANDSCAPE) {
			pageHeight = (float)pageFormat.getPaper().getImageableHeight() / (float)(model.getZoom() / 100.0);
			pageHeight = pageHeight * 1.3f;
		} else {
			pageHeight = (float)pageFormat.getPaper().getImageableWidth() / (float)(model.getZoom() / 100.0);
			pageHeight = pageHeight * 1.3f;
		}
		
		pageHeaderSection = new Section(TYPE_PAGE_HEADER);
		footerSection = new Section(TYPE_FOOTER);
		columnHeaderSection = new Section(TYPE_COLUMN_HEADER);
		pageFooterSection = new Section(TYPE_BACKGROUND);
		summarySection = new Section(TYPE_PAGE_FOOTER);
		
		sectionGroups = new ArrayList();
		
		ArrayList sectionGroup = null;
		ArrayList rows2 = null;
		
		PanelItem panel;
		
		// Items are visited in form order. Margins 4 to 8 attach to the most recently opened
		// group, and top-margin-2 items of margins 5 and 8 attach to the nested list opened by the
		// last top-margin-2 margin-4 item.
		for(Iterator it = reportContext.itemIterator(); it.hasNext();) {
			FormItem item = (FormItem)it.next();
			
			if(item.getOwner() instanceof PanelItem) {
				panel = (PanelItem)item.getOwner();
				
				switch(panel.getLeftMargin()) {
				case 1:
					pageHeaderSection.setComponent(item);
					pageHeaderSection.setPanel(panel);
					break;
				case 2:
					columnHeaderSection.setComponent(item);
					columnHeaderSection.setPanel(panel);
					break;
				case 3:
					// A new group header closes the previous group and opens a six-section list
					// whose fixed indices the other cases rely on.
					if(sectionGroup != null) {
						sectionGroups.add(sectionGroup);
					}
					sectionGroup = new ArrayList();
					sectionGroup.add(0, new Section(TYPE_GROUP_HEADER));
					sectionGroup.add(1, new Section(TYPE_GROUP_FOOTER));
					sectionGroup.add(2, new Section(TYPE_GROUP_SUMMARY));
					sectionGroup.add(3, new Section(TYPE_DETAIL));
					sectionGroup.add(4, new Section(TYPE_SUMMARY));
					sectionGroup.add(5, new Section(TYPE_DETAIL_FOOTER));
					
					((Section)sectionGroup.get(0)).setComponent(item);
					((Section)sectionGroup.get(0)).setPanel(panel);
					break;
				case 4:
					// Top margin 2 opens a nested row block (header, rows, footer) under the
					// group's detail instead of setting the group footer.
					if(panel.getTopMargin() == 2) {
						rows2 = new ArrayList();
						rows2.add(0, new Section(TYPE_GROUP_FOOTER));
						rows2.add(1, new Section(TYPE_DETAIL));
						rows2.add(2, new Section(TYPE_DETAIL_FOOTER));
						
						((Section)sectionGroup.get(3)).setRows(rows2);
						
						((Section)rows2.get(0)).setComponent(item);
						((Section)rows2.get(0)).setPanel(panel);
					} else {
						((Section)sectionGroup.get(1)).setComponent(item);
						((Section)sectionGroup.get(1)).setPanel(panel);
					}
					break;
				case 5:
					if(panel.getTopMargin() == 2) {
						((Section)rows2.get(1)).setComponent(item);
						((Section)rows2.get(1)).setPanel(panel);	
					} else {
						((Section)sectionGroup.get(3)).setComponent(item);
						((Section)sectionGroup.get(3)).setPanel(panel);
					}
					break;
				case 6:
					((Section)sectionGroup.get(4)).setComponent(item);
					((Section)sectionGroup.get(4)).setPanel(panel);
					break;
				case 7:
					((Section)sectionGroup.get(2)).setComponent(item);
					((Section)sectionGroup.get(2)).setPanel(panel);
					break;
				case 8:
					if(panel.getTopMargin() == 2) {
						((Section)rows2.get(2)).setComponent(item);
						((Section)rows2.get(2)).setPanel(panel);
					} else {
						((Section)sectionGroup.get(5)).setComponent(item);
						((Section)sectionGroup.get(5)).setPanel(panel);
					}
					break;
				case 9:
					summarySection.setComponent(item);
					summarySection.setPanel(panel);
					break;
				case 10:
					pageFooterSection.setComponent(item);
					pageFooterSection.setPanel(panel);
					break;
				case 11:
					footerSection.setComponent(item);
					footerSection.setPanel(panel);
					break;
				}
			}
		}
		
		// The last open group has no following header to close it, so it is added here.
		if(sectionGroup != null) {
			sectionGroups.add(sectionGroup);
		}
		
		// The first cell-bound item of each detail panel fixes the detail's table. Heights are
		// computed and hasRowGroups set only if that table has rows left; other groups keep height
		// 0 and are never drawn.
		for(Iterator it2 = sectionGroups.iterator(); it2.hasNext();) {
			ArrayList secGroup = (ArrayList)it2.next();
			Section detail = (Section)secGroup.get(3);
			PanelItem panel2 = detail.getPanel();
			
			if(panel2 == null) {
				continue;
			}
			
			for(int i=0; i<panel2.getComponentCount(); i++) {
				Component comp = panel2.getComponent(i);
				
				if(comp instanceof FormItem) {
					DataElement pageSettings = ((FormItem)comp).getPageSettings();
	
					if(pageSettings instanceof CellValue) {
						boolean flag = false;
						ComponentBuilder path = (ComponentBuilder)pageSettings.getParent().getParent();
						
						if(path != null) {
							detail.setTable(path);		
			
							if(detail.countRemainingRows() > 0) {
								flag = true;
								hasRowGroups = true;
							}
						}
						
						if(flag) {
							for(int i2=0; i2<6; i2++) {
								Section theSection = (Section)secGroup.get(i2);
								
								if(theSection.getPanel() != null) {
									theSection.setHeight(theSection.computeHeight());
								}
							}
						
							if(pageHeaderSection.getComponent() != null) {
								pageHeaderSection.setHeight(pageHeaderSection.computeHeight());
							}
							
							if(footerSection.getComponent() != null) {
								footerSection.setHeight(footerSection.computeHeight());
							}
							
							if(columnHeaderSection.getComponent() != null) {
								columnHeaderSection.setHeight(columnHeaderSection.computeHeight());
							}
							
							if(pageFooterSection.getComponent() != null) {
								pageFooterSection.setHeight(pageFooterSection.computeHeight());
							}
							
							if(summarySection.getComponent() != null) {
								summarySection.setHeight(summarySection.computeHeight());
							}
						}
						
						break;
					}
				}
			}
		}
		
		// The background section's height is taken off the usable height once.
		pageHeight -= pageFooterSection.getHeight();
		
		reportContext.setBusy(false);
	}
	
	
	@Override
	public void destruct() {
		// Releases the sections and checkpoints, resets and destroys the print context and drops
		// the report; the printer cannot be used afterwards.
		pageHeaderSection = null;
		footerSection = null;
		columnHeaderSection = null;
		pageFooterSection = null;
		summarySection = null;
		sectionGroups.clear();
		sectionGroups = null;
		if(checkpoints != null) {
			checkpoints.clear();
		}
		checkpoints = null;
		printContext = null;
		reportContext.setPrinting(false, report, -1, -1, -1);
		reportContext.destruct();
		reportContext = null;
		report = null;
	}

	/**
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() {
		instanceCount--;
		LOG.debug("****************** Zerstöre JstReportPrinter: "+instanceCount+" *******************");
	}
	
	
	/**
	 * Layout state of one block: its type, panel and first item, the table it repeats over with a
	 * lazily derived row index and limit, its height, and for details with nested rows a
	 * three-entry list of header, rows and footer sections.
	 */
	private class Section {
		int type;
		ComponentBuilder table;
		/**
		 * A value of -1 means not yet derived; getRowIndex() and getRowLimit() compute it from the
		 * table on first use.
		 */
		int rowIndex = -1;
		int rowLimit = -1;
		int height = 0;
		
		FormItem component = null;
		PanelItem panel = null;
		ArrayList rows = null;
		
		
		public Section(int type) {
			this.type = type;
		}
		
		
		public int getType() {
			return type;
		}
		
		
		public ArrayList getRows() {
			return rows;
		}
		
		
		public void setRows(ArrayList rows) {
			this.rows = rows;
		}
		
		
		public void setTable(ComponentBuilder path) {
			table = path;
		}
		
		
		public ComponentBuilder getTable() {
			return table;
		}
		
		
		/**
		 * Clears the outer indices and the nested section's table and indices, so the group starts
		 * again from its first data row.
		 */
		private void reset() {
			setRowIndex(-1);
			setRowLimit(-1);
			
			ArrayList rows = getRows();
			
			if(rows != null) {
				Section rowsSection = (Section)rows.get(1);
				
				rowsSection.setTable((ComponentBuilder)null);
				rowsSection.setRowIndex(-1);
				rowsSection.setRowLimit(-1);
			}
		}
		
		
		/**
		 * Index of the last row already handled. The first call derives fixedRowCount-1, or -1 for
		 * top-margin-2 panels, and one less when the column format is grouped, the table has rows
		 * beyond the fixed ones and the value is above -1. E.g. 3 fixed rows ungrouped give 2, so
		 * row 3 prints next.
		 */
		public int getRowIndex()  {
			int groupColsCount = 0;
			
			if(rowIndex == -1 && getTable() != null) {
				
				ColumnFormat columns = TaxManager.getInstance().getTaxModelData().getColumnFormat(getTable());
				
				int temp = getTable().getFixedRowCount() -1;
				
				// Ausname top Detail bei Rahmen
				if(getPanel().getTopMargin() == 2) {
					temp = -1;
				}
				
				if(columns != null && columns.isGrouped() && getTable().getRowCount() != getTable().getFixedRowCount() && temp > -1) {
					temp--;
				}
				
				rowIndex = temp;
			}
			
			return rowIndex;
		}
		
		
		public void setRowIndex(int rowIndex) {
			this.rowIndex = rowIndex;
		}
		
		
		/**
		 * The first call derives fixedRowCount, or 0 for sections with nested rows or top margin
		 * 2, and one less when grouped with extra rows and above 0. E.g. 3 fixed rows ungrouped
		 * give 3.
		 */
		public int getRowLimit()  {
			int groupColsCount = 0;
			
			if(rowLimit == -1 && getTable() != null) {
				
				ColumnFormat columns = TaxManager.getInstance().getTaxModelData().getColumnFormat(getTable());
				
				int temp = getTable().getFixedRowCount();
				
				// Ausname top Detail bei Rahmen
				if(getRows() != null || getPanel().getTopMargin() == 2) {
					temp = 0;
				}
				
				if(columns != null && columns.isGrouped() && getTable().getRowCount() != getTable().getFixedRowCount() && temp > 0) {
					temp--;
				}
				
				rowLimit = temp;
			}
			
			return rowLimit;
		}
		
		
		public void setRowLimit(int index) {
			this.rowLimit = index;
		}
		
		
		/**
		 * Rows after getRowIndex() minus those printSection() would skip. Rows without nested rows
		 * are skipped when items are disabled, and empty rows in non-editable, unbordered panels.
		 * E.g. 6 rows, index 2, one skippable: 6-2-1-1 = 2. The table must be set.
		 */
		public int countRemainingRows() {
			int rows = getTable().getRowCount() - getRowIndex() -1;
			
			for(int i=getRowIndex()+1; i<getTable().getRowCount(); i++) {
				
				if(getRows() != null && !getPanel().isItemEnabled() && measureRowsHeight(this, i) == 0) {
					rows--;
				} else if(getPanel().isEditable()==false && !getPanel().isBordered() && getTable().getRowAt(i).isEmpty()) {
					rows--;
				}
			}
			
			
			return rows;
		}
		
		
		/**
		 * The first cell-bound item's grandparent name serves as the column name in the table four
		 * parents up, and the cell at rowIndex becomes the nested table; an exception leaves it
		 * null. A table change resets both indices. Returns true if any later row is editable,
		 * bordered or non-empty.
		 */
		public boolean hasRowsFrom(int rowIndex) {
			PanelItem panel = getPanel();
			
			boolean hasRows = false;
			
			if(panel != null) {
				ComponentBuilder currentTable = null;
				FormItem component;
				ComponentBuilder table = null;
				DataElement pageSettings;
				String colName = "";
				
				for(int i=0; i<panel.getComponentCount(); i++) {
					Component comp = panel.getComponent(i);

					if(comp instanceof FormItem) {
						component = (FormItem)comp;
						pageSettings = component.getPageSettings();
						
						if(pageSettings instanceof CellValue) {
							try {
								colName = pageSettings.getParent().getParent().getName();
								table = (ComponentBuilder)pageSettings.getParent().getParent().getParent().getParent();
								currentTable = (ComponentBuilder)table.getCellByColumn(rowIndex, colName);
								break;
							} catch(Exception e) {
								currentTable = null;
							}
						}
					}
				}
				
				if(currentTable != getTable()) {
					setTable(currentTable);
					setRowIndex(-1);
					setRowLimit(-1);
				}
				
				if(currentTable != null) {
					for(int i=getRowIndex()+1; i<currentTable.getRowCount(); i++) {
						if(panel.isEditable() || panel.isBordered() || !currentTable.getRowAt(i).isEmpty()) {
							hasRows = true;
						}
					}
				}
			}
			
			return hasRows;
		}
		
		
		/**
		 * Returns the height of the section's own item area if its panel holds any FormItem,
		 * otherwise 0. The panel must be set.
		 */
		public int computeHeight() {
			PanelItem panel = getPanel();
			Component comp;
			boolean found = false;
			
			for(int i=0; i<panel.getComponentCount(); i++) {
				comp = panel.getComponent(i);
				
				if(comp instanceof FormItem) {
					found = true;
					break;
				}
			}
			
			if(found) {
				return getComponent().getArea().height;
			} else {
				return 0;
			}
		}
		
		
		public void setHeight(int height) {
			this.height = height;
		}
		
		
		public int getHeight() {
			return height;
		}
		
		
		public void setComponent(FormItem component) {
			this.component = component;
		}
		
		
		public FormItem getComponent() {
			return component;
		}
		
		
		public void setPanel(PanelItem panel) {
			this.panel = panel;
		}
		
		
		public PanelItem getPanel() {
			return panel;
		}
	}
	
	
	/**
	 * Page-start snapshot: page is the group index, startSection and endSection the current and
	 * previous section, startRow the outer detail row index, and endRow and table the nested index
	 * and table (-1 and null without nesting). The no-argument form marks the end.
	 */
	private class Checkpoint {
		
		boolean end = false;
		
		int page;
		
		Section startSection;
		Section endSection;
		int startRow;
		int endRow;
		
		ComponentBuilder table;
		
		
		public Checkpoint(int page, Section startSection, Section endSection, int startRow, int endRow, ComponentBuilder table) {
			this.page = page;
			this.startSection = startSection;
			this.endSection = endSection;
			this.startRow = startRow;
			this.endRow = endRow;
			this.table = table;
		}
		
		
		public Checkpoint() {
			end = true;
		}
		
		
		public boolean isEnd() {
			return end;
		}
		
		
		public int getPage() {
			return page;
		}
		
		
		public Section getStartSection() {
			return startSection;
		}
		
		
		public Section getEndSection() {
			return endSection;
		}
		
		
		public int getStartRow() {
			return startRow;
		}
		
		
		public int getEndRow() {
			return endRow;
		}
		
		
		public ComponentBuilder getTable() {
			return table;
		}
	}
}
