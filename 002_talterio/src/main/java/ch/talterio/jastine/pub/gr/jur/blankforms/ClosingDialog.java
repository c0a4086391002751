/*
 * Modal OK/Cancel dialog that pairs a checkbox with a date field and passes both to
 * Start.markCompleted. The constructor builds the widgets and packs, then calls loadState. A date
 * value stored under a fixed key ticks the box and fills the field; without one, the box starts
 * clear. While the dialog is open, the box decides whether the field is editable.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.Label;
import ch.talterio.jfw.ui.Panel;
import ch.talterio.jfw.gui.SizeUtil;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.util.Utils;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;

public class ClosingDialog extends BaseDialog {
   private CheckBox closeCheckBox;
   private DateField dateField;

   public ClosingDialog() {
      super(JfwApplication.thisApp.getMainFrame(), "steAbschliessen.steuererklaerungAbschliessenKurz", true);
      setResizable(false);
      setButtons(OK | CANCEL);

      initComponents();

      this.pack();

      // loadState must run after initComponents, because it writes into the checkbox and date
      // field created there.
      loadState();
      // Setting the fixed 300x150 size after pack() replaces the packed size.
      this.setSize(new Dimension(300, 150));

      getButtonPanel().requestFocusInWindow();
   }

   private void initComponents() {

      final Panel panel = new Panel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      closeCheckBox = new CheckBox("steAbschliessen.steuererklaerungAbschliessen");
      final Panel closeCheckBoxPannel = new Panel(new FlowLayout(FlowLayout.LEFT));
      closeCheckBoxPannel.add(closeCheckBox);

      final Label label = new Label("steAbschliessen.steuererklaerungAbgeschlossen");
      dateField = new DateField();
      dateField.setPreferredSize(SizeUtil.columnSize(dateField, 10));
      final Panel dateFieldPannel = new Panel(new FlowLayout(FlowLayout.LEFT));
      dateFieldPannel.add(label);
      dateFieldPannel.add(dateField);

      panel.add(closeCheckBoxPannel);
      panel.add(dateFieldPannel);

      this.add(panel);
      closeCheckBox.addItemListener(new ItemListener() {

         @Override
         public void itemStateChanged(ItemEvent e) {
            // Only a tick on an empty field fills it with a fresh DateValue in the default format.
            // Every other change goes to the else branch and clears the field: unticking, and also
            // ticking while the field already holds text. The field is editable exactly while the
            // box is ticked.
            if (closeCheckBox.isSelected() && !Utils.hasText(dateField.getText()))
               dateField.setText(new DateValue().format(DateValue.getDefaultFormat()));
            else
               dateField.setText(null);
            dateField.setEditable(closeCheckBox.isSelected());
         }
      });

   }

   private void loadState() {

      final DateValue doc = AppContext.getInstance().getStaticElements().getDateValue("MDT_DSterkAbgeschlossen");
      // A null value means no date was stored, so the box starts unticked and the date field
      // read-only.
      if (doc != null) {

         closeCheckBox.setSelected(true);
         dateField.setText(doc.format(DateValue.getDefaultFormat()));
         dateField.setEditable(true);
      } else {
         closeCheckBox.setSelected(false);
         dateField.setText(null);
         dateField.setEditable(false);

      }
   }

   @Override
   public boolean onOk() {

      // The tick state and the parsed date go to Start.markCompleted together; the method returns
      // true whatever the tick state.
      if (closeCheckBox != null)
         Start.getInstance().markCompleted(closeCheckBox.isSelected(), dateField.getDate());

      return true;
   }

   @Override
   public boolean onCancel() {
      return super.onCancel();
   }
}
