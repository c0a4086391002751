/*
 * Builds up to two header labels from a header description, a title and a subtitle beneath it, and
 * places them with the inherited layout cursor. Each is a non-focusable ScaledFontComponent with
 * hidden caret wrapping a LabelItem whose font size comes from the view's scale, 1.8 for the title
 * and 1.4 for the subtitle. Each is placed and returned only if a data element is found for its
 * model path or its localized default text is not null.
 */
package ch.talterio.jastine.mask.layout;

import ch.talterio.jastine.form.item.LabelItem;
import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.mask.description.JstMaskHeaderDescription;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.util.MaskUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class HeaderLayout extends AbstractMaskRenderer<JstMaskHeaderDescription> {

    private JstMaskHeaderDescription description;

    @Override
    public JstMaskHeaderDescription getDescription() {
        return description;
    }

    public HeaderLayout(JstMaskHeaderDescription description, FormInstance context) {
        super(context);
        this.description = description;
    }

    @Override
    public List<ScaledFontComponent> createComponents() {
        List<ScaledFontComponent> components = new ArrayList<>();
        DataElement element = MaskUtils.findDataElement(context, description.getTaxModelPath());
        // title
        ScaledFontComponent title = new ScaledFontComponent();
        title.setFocusable(false);
        title.setFontScale(1.8f);
        title.setCaretHidden(true);
        LabelItem titleItem = new LabelItem();
        // The font is derived before the preferred size is read below, so the placed area fits the
        // scaled text.
        titleItem.setFont(titleItem.getFont().deriveFont((float) title.getScaledFontSize()));
        titleItem.setText(MaskUtils.getLocalizedText(description.getDefaultText()));
        title.setComponent(titleItem);
        if (element != null) {
            title.setDataElement(element);
        }
        if (element != null || MaskUtils.getLocalizedText(description.getDefaultText()) != null) {
            title.reset();
            int titleItemHeight = titleItem.getPreferredSize().height;
            // The area is the label's preferred width plus 120 px at the label's own height, so a
            // 200 px label gets a 320 px area.
            title.setArea(placeComponent(new Dimension(titleItem.getPreferredSize().width + 120, titleItemHeight)));
            components.add(title);
            // newLine runs only after a label is placed, so skipping the title calls no newLine
            // before the subtitle.
            newLine();
        }

        // subtitle
        DataElement subElement = MaskUtils.findDataElement(context, description.getTaxModelPathSubText());

        ScaledFontComponent subtitle = new ScaledFontComponent();
        subtitle.setFocusable(false);
        subtitle.setFontScale(1.4f);
        subtitle.setCaretHidden(true);
        LabelItem titleItem2 = new LabelItem();
        titleItem2.setFont(titleItem2.getFont().deriveFont((float) subtitle.getScaledFontSize()));
        titleItem2.setText(MaskUtils.getLocalizedText(description.getDefaultSubText()));
        subtitle.setComponent(titleItem2);
        if (subElement != null) {
            subtitle.setDataElement(subElement);
        }

        if (subElement != null || MaskUtils.getLocalizedText(description.getDefaultSubText()) != null) {
            subtitle.reset();
            int titleItem2Height = titleItem2.getPreferredSize().height;
            subtitle.setArea(placeComponent(new Dimension(titleItem2.getPreferredSize().width + 120, titleItem2Height)));
            components.add(subtitle);
            newLine();
        }
        // The list is empty when neither label qualifies.
        return components;
    }

}
