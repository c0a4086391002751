/*
 * Builds up to two read-only, non-focusable label rows from a header model: a title at font scale
 * 1.8 and a subtitle at 1.4. Each row is added only if it has a binding or a resolvable default
 * text, so the list can be empty. Each added row is sized from its label and followed by newRow,
 * so the subtitle sits below the title.
 */
package ch.talterio.jastine.mask.renderer;

import ch.talterio.jastine.data.Binding;
import ch.talterio.jastine.data.Context;
import ch.talterio.jastine.editor.field.ComponentRow;
import ch.talterio.jastine.editor.field.IconLabel;
import ch.talterio.jastine.page.model.Header;
import ch.talterio.jastine.util.Helper;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class SummaryLayout extends AbstractMaskRenderer<Header>
{
   private Header model;

   public SummaryLayout(Header model, Context session)
   {
      super(session);
      this.model = model;
   }

   public Header getModel()
   {
      return this.model;
   }

   public List<ComponentRow> buildRows()
   {
      List<ComponentRow> rows = new ArrayList<ComponentRow>();
      // The title's binding is looked up by the model's style class; the subtitle's uses the icon
      // value.
      Binding binding = Helper.findBinding(this.session, this.model.getStyleClass());
      ComponentRow summary = new ComponentRow();
      summary.setFocusable(false);
      summary.setFontScale(1.8F);
      summary.setReadOnly(true);
      IconLabel summaryText = new IconLabel();
      // The label's font size is read from the row after its font scale is set, so it follows that
      // scale.
      summaryText.setFont(summaryText.getFont().deriveFont((float) summary.getFontSize()));
      summaryText.setText(Helper.resolveText(this.model.getDefaultText()));
      summary.setComponent(summaryText);
      if (binding != null)
      {
         summary.setBinding(binding);
      }
      if (binding != null || Helper.resolveText(this.model.getDefaultText()) != null)
      {
         // updateLayout runs before the label is measured; the width gets 120 extra pixels, so a
         // 200-pixel label gives a 320-pixel row.
         summary.updateLayout();
         int cursorY = summaryText.getPreferredSize().height;
         summary.setBounds(allocateBounds(new java.awt.Dimension(summaryText.getPreferredSize().width + 120, cursorY)));
         rows.add(summary);
         newRow();
      }
      binding = Helper.findBinding(this.session, this.model.getIcon());
      ComponentRow subtext = new ComponentRow();
      subtext.setFocusable(false);
      subtext.setFontScale(1.4F);
      subtext.setReadOnly(true);
      IconLabel subIcon = new IconLabel();
      subIcon.setFont(subIcon.getFont().deriveFont((float) subtext.getFontSize()));
      subIcon.setText(Helper.resolveText(this.model.getDefaultSubText()));
      subtext.setComponent(subIcon);
      if (binding != null)
      {
         subtext.setBinding(binding);
      }
      // Same rule as the title: without a binding or default text the subtitle row is left out.
      if (binding != null || Helper.resolveText(this.model.getDefaultSubText()) != null)
      {
         subtext.updateLayout();
         int cursorY = subIcon.getPreferredSize().height;
         subtext.setBounds(allocateBounds(new java.awt.Dimension(subIcon.getPreferredSize().width + 120, cursorY)));
         rows.add(subtext);
         newRow();
      }
      return rows;
   }
}
