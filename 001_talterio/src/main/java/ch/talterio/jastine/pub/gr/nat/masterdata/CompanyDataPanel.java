/*
 * Provides a page of the master data dialog for three seat lines, the type of activity and the
 * founding date, laid out as a label column and a field column above an empty spacer. Each widget
 * is built lazily by a getter on its first call, so the panel tree, the width settings and
 * load/save all work on the same instances. load copies string values from a StaticElementAccessor
 * over the AppContext document into the fields, and save writes the field text back under the same
 * five keys. isAcceptable accepts any input, so nothing typed here, including the founding date,
 * is checked.
 */
package ch.talterio.jastine.pub.gr.nat.masterdata;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.gui.InputField;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.SizeUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Eingabemaske für die Stammdaten: Sitz, Art der Tätigkeit und Gründungsdatum
 */
public class CompanyDataPanel extends BasePanel {

    /**
     * Dialog, zu dem die Page gehört
     */
    private MasterDataDialog owner = null;
    /**
     * Holds the field grid in its centre and the spacer panel in its south area.
     */
    private BasePanel rootPanel = null;
    private BasePanel fieldsPanel = null;
    private TextLabel labelSeat1 = null;
    private TextLabel labelSeat2 = null;
    private TextLabel labelSeat3 = null;
    private TextLabel labelType = null;
    private TextLabel labelFoundingDate = null;
    private InputField seat1Field = null;
    private InputField seat2Field = null;
    private InputField seat3Field = null;
    private InputField typeField = null;
    private InputField foundingDateField = null;
    private BasePanel bottomPanel = null;
    /**
     * Read by load and written by save. Both use the same five MDT_CEG keys, so a key renamed in
     * one must be renamed in the other.
     */
    private StaticElementAccessor settings = null;

    /**
     * Konstruktor
     * 
     * @param owner
     *            Dialog, zu dem die Page gehört
     */
    public CompanyDataPanel(MasterDataDialog owner) {
		super();
        this.owner = owner;
        // The accessor is bound to whatever document AppContext holds when the page is
        // constructed.
        settings = new StaticElementAccessor(
                AppContext.getInstance().getDocument());
		initialize();
        // Runs after initialize so that the widths apply to the fields already placed in the grid,
        // since the getters return those same objects.
        initSizeConstraints();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {

		FlowLayout flowLayout = new FlowLayout();

		this.setLayout(flowLayout);
		this.setOpaque(false);

		// The FlowLayout object is already installed, so changing its alignment here still takes
		// effect. LEFT keeps the content at the top-left corner instead of centring it.
		flowLayout.setAlignment(FlowLayout.LEFT);

		this.add(getRootPanel(), null);

	}

    private void initSizeConstraints() {
        // Widths are given in characters: 40 for the text fields and 10 for the date.
        SizeUtil.setCharWidth(getSeat1Field(), 40);
        SizeUtil.setCharWidth(getSeat2Field(), 40);
        SizeUtil.setCharWidth(getSeat3Field(), 40);
        SizeUtil.setCharWidth(getTypeField(), 40);
        SizeUtil.setCharWidth(getFoundingDateField(), 10);
    }

    /**
     * Fills each field from its key: Sitz1 to Sitz3 go into the three seat fields, Art into the
     * type field and Gruendung into the date field. The getters guarantee the fields exist even if
     * this runs before the grid is shown.
     */
    public void load() {
        getSeat1Field().setValue(
                settings.getString("MDT_CEGSitz1"));
        getSeat2Field().setValue(
                settings.getString("MDT_CEGSitz2"));
        getSeat3Field().setValue(
                settings.getString("MDT_CEGSitz3"));
        getTypeField().setValue(
                settings.getString("MDT_CEGArt"));
        getFoundingDateField().setValue(
                settings.getString("MDT_CEGGruendung"));
    }

    /**
     * Writes the raw text of each field back, including empty text, with no format check on the
     * date.
     */
    public void save() {
        settings.setString("MDT_CEGSitz1",
                getSeat1Field().getText());
        settings.setString("MDT_CEGSitz2",
                getSeat2Field().getText());
        settings.setString("MDT_CEGSitz3",
                getSeat3Field().getText());
        settings.setString("MDT_CEGArt",
                getTypeField().getText());
        settings.setString("MDT_CEGGruendung",
                getFoundingDateField().getText());
    }

    /**
     * Always true, so this page never stops the dialog from accepting.
     */
    public boolean isAcceptable() {
        return true;
    }
    
    /**
     * This method initializes rootPanel
     * 
     * @return BasePanel
     */
	private BasePanel getRootPanel() {

		// Built once; both child panels are created by their own lazy getters on this first call.
		if (rootPanel == null) {
            rootPanel = new BasePanel();
            rootPanel.setLayout(new BorderLayout());
			rootPanel.setOpaque(false);
			rootPanel.add(getFieldsPanel(), "Center");
			rootPanel.add(getBottomPanel(), "South");
		}
		return rootPanel;
	}

    /**
     * getFieldsPanel.
     * 
     * @return BasePanel
     */
    private BasePanel getFieldsPanel() {

        if (fieldsPanel == null) {
            // Only the first seat row gets caption text. The second and third rows get empty
            // labels of the same 18-character width, so their fields line up under the first.
            labelSeat1 = new TextLabel(
                    "_LblBezeichnungSitz");
            SizeUtil.setCharWidth(labelSeat1, 18);
            labelSeat2 = new TextLabel();
            SizeUtil.setCharWidth(labelSeat2, 18);
            labelSeat3 = new TextLabel();
            SizeUtil.setCharWidth(labelSeat3, 18);
            labelType = new TextLabel(
                    "_LblArtTaetigkeit");
            SizeUtil.setCharWidth(labelType, 18);
            labelFoundingDate = new TextLabel(
                    "_LblDatumGruendung");
            SizeUtil.setCharWidth(labelFoundingDate, 18);
            // One constraints object per grid cell. Labels go in column 0 and fields in column 1,
            // rows 0 to 4 in the order seat 1, seat 2, seat 3, type, founding date.
            GridBagConstraints gridBagConstraintsCEGSitz1 = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsSeat1Field = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsSeat2Field = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsSeat3Field = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsTypeField = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsFoundingDateField = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsCEGSitz2 = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsCEGSitz3 = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsCEGArt = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsCEGGruendung = new GridBagConstraints();
            GridBagConstraints gridBagConstraintsAPLZ = new GridBagConstraints();
            fieldsPanel = new BasePanel();
            fieldsPanel.setLayout(new GridBagLayout());
            fieldsPanel.setOpaque(false);

            gridBagConstraintsAPLZ.gridx = 0;
            gridBagConstraintsAPLZ.gridy = 5;

            // Labels are anchored west with 2-pixel insets and take no extra width.
            gridBagConstraintsCEGSitz1.anchor = GridBagConstraints.WEST;
            gridBagConstraintsCEGSitz1.gridx = 0;
            gridBagConstraintsCEGSitz1.gridy = 0;
            gridBagConstraintsCEGSitz1.insets = new Insets(2, 2, 2, 2);

            gridBagConstraintsCEGSitz2.anchor = GridBagConstraints.WEST;
            gridBagConstraintsCEGSitz2.gridx = 0;
            gridBagConstraintsCEGSitz2.gridy = 1;
            gridBagConstraintsCEGSitz2.insets = new Insets(2, 2, 2, 2);

            gridBagConstraintsCEGSitz3.anchor = GridBagConstraints.WEST;
            gridBagConstraintsCEGSitz3.gridx = 0;
            gridBagConstraintsCEGSitz3.gridy = 2;
            gridBagConstraintsCEGSitz3.insets = new Insets(2, 2, 2, 2);

            gridBagConstraintsCEGArt.gridx = 0;
            gridBagConstraintsCEGArt.gridy = 3;
            gridBagConstraintsCEGArt.insets = new Insets(2, 2, 2, 2);
            gridBagConstraintsCEGArt.anchor = GridBagConstraints.WEST;
            gridBagConstraintsCEGGruendung.gridx = 0;
            gridBagConstraintsCEGGruendung.gridy = 4;
            gridBagConstraintsCEGGruendung.anchor = GridBagConstraints.WEST;
            gridBagConstraintsCEGGruendung.insets = new Insets(2, 2, 2, 2);            

            // Fields carry weightx 1.0 and fill horizontally, so any extra width the panel gets
            // goes to the input column.
            gridBagConstraintsSeat1Field.gridx = 1;
            gridBagConstraintsSeat1Field.gridy = 0;
            gridBagConstraintsSeat1Field.weightx = 1.0;
            gridBagConstraintsSeat1Field.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraintsSeat1Field.anchor = GridBagConstraints.WEST;
            gridBagConstraintsSeat1Field.insets = new Insets(2, 2, 2, 2);
            gridBagConstraintsSeat2Field.gridx = 1;
            gridBagConstraintsSeat2Field.gridy = 1;
            gridBagConstraintsSeat2Field.weightx = 1.0;
            gridBagConstraintsSeat2Field.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraintsSeat2Field.anchor = GridBagConstraints.WEST;
            gridBagConstraintsSeat2Field.insets = new Insets(2, 2, 2, 2);
            gridBagConstraintsSeat3Field.gridx = 1;
            gridBagConstraintsSeat3Field.gridy = 2;
            gridBagConstraintsSeat3Field.weightx = 1.0;
            gridBagConstraintsSeat3Field.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraintsSeat3Field.anchor = GridBagConstraints.WEST;
            gridBagConstraintsSeat3Field.insets = new Insets(2, 2, 2, 2);

            gridBagConstraintsTypeField.gridx = 1;
            gridBagConstraintsTypeField.gridy = 3;
            gridBagConstraintsTypeField.weightx = 1.0;
            gridBagConstraintsTypeField.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraintsTypeField.anchor = GridBagConstraints.WEST;
            gridBagConstraintsTypeField.insets = new Insets(2, 2, 2, 2);
            gridBagConstraintsFoundingDateField.gridx = 1;
            gridBagConstraintsFoundingDateField.gridy = 4;
            gridBagConstraintsFoundingDateField.weightx = 1.0;
            gridBagConstraintsFoundingDateField.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraintsFoundingDateField.anchor = GridBagConstraints.WEST;
            gridBagConstraintsFoundingDateField.insets = new Insets(2, 2, 2, 2);
            
            // The order of these add calls does not set positions; the explicit gridx and gridy
            // values do.
            fieldsPanel.add(labelSeat1, gridBagConstraintsCEGSitz1);
            fieldsPanel.add(labelSeat2, gridBagConstraintsCEGSitz2);
            fieldsPanel.add(labelSeat3, gridBagConstraintsCEGSitz3);
            fieldsPanel.add(labelType, gridBagConstraintsCEGArt);
            fieldsPanel.add(labelFoundingDate, gridBagConstraintsCEGGruendung);
            fieldsPanel.add(getSeat1Field(), gridBagConstraintsSeat1Field);
            fieldsPanel.add(getSeat2Field(), gridBagConstraintsSeat2Field);
            fieldsPanel.add(getSeat3Field(), gridBagConstraintsSeat3Field);
            fieldsPanel.add(getTypeField(), gridBagConstraintsTypeField);
            fieldsPanel.add(getFoundingDateField(), gridBagConstraintsFoundingDateField);
        }
        return fieldsPanel;
    }

    /**
     * This method initializes seat1Field.
     * 
     * @return InputField
     */
    private InputField getSeat1Field() {

        // The first call builds the field and later calls return it, whether they come from the
        // grid builder, initSizeConstraints, load or save.
        if (seat1Field == null) {
            seat1Field = new InputField();

        }
        return seat1Field;
    }

	 /**
     * This method initializes seat2Field.
     * 
     * @return InputField
     */
    private InputField getSeat2Field() {

        if (seat2Field == null) {
            seat2Field = new InputField();

        }
        return seat2Field;
    }
    
	 /**
     * This method initializes seat3Field.
     * 
     * @return InputField
     */
    private InputField getSeat3Field() {

        if (seat3Field == null) {
            seat3Field = new InputField();

        }
        return seat3Field;
    }

	 /**
     * This method initializes typeField.
     * 
     * @return InputField
     */
    private InputField getTypeField() {

        if (typeField == null) {
            typeField = new InputField();

        }
       
        return typeField;
    }

	 /**
     * This method initializes foundingDateField.
     * 
     * @return InputField
     */
    private InputField getFoundingDateField() {

        if (foundingDateField == null) {
            foundingDateField = new InputField();

        }
        return foundingDateField;
    }

    
    private BasePanel getBottomPanel() {

        if (bottomPanel == null) {
            // An empty spacer. In the south area of a BorderLayout, its preferred height of 72
            // pixels reserves room below the fields, while its width of 10 is overridden by
            // stretching to the container's width.
            FlowLayout flowLayout4 = new FlowLayout();
            bottomPanel = new BasePanel();
            bottomPanel.setLayout(flowLayout4);
            bottomPanel.setOpaque(false);
            flowLayout4.setVgap(50);
            bottomPanel.setPreferredSize(new Dimension(10, 72));
        }
        return bottomPanel;
    }
    
    /**
     * Returns the dialog passed to the constructor.
     */
    public MasterDataDialog getOwner() {

        return owner;
    }
}
