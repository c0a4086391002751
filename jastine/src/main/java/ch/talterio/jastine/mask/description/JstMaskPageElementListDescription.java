package ch.talterio.jastine.mask.description;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** A grid of page elements (labels, fields, buttons) on a mask page. */
@XmlAccessorType(XmlAccessType.FIELD)
public class JstMaskPageElementListDescription extends JstAbstractMaskPageElementListDescription {
}
