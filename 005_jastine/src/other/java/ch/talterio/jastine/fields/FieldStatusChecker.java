package ch.talterio.jastine.fields;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.gui.JstContainer;
import ch.talterio.jastine.gui.ui.field.JstActionButton;
import ch.talterio.jastine.ui.field.JstComponent;
import ch.talterio.jastine.ui.field.JstInputField;
import ch.talterio.jastine.mask.MaskState;

import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * This {@link StatusRule} implementation checks whether fields of the {@link RecordHandle} are empty or not.
 *
 */
public class FieldStatusChecker implements StatusRule {

    /** {@inheritDoc} */
    @Override
    public boolean hasAnyValue(final RecordHandle handle) {
        boolean hasValue = false;
        // A source with no first field counts as having a value, so it is never reported red for
        // being empty.
        if (handle.getSource().getField(1) == null) {
            hasValue = true; // no field to check
        } else {
            // Field positions start at 1 and run up to the field count inclusive; the scan stops
            // at the first position with a value.
            for (int i = 1; i <= handle.getSource().getFieldCount(); i++) {
                hasValue = hasValueAt(handle, i);
                if (hasValue) {
                    break;
                }
            }
        }
        return hasValue;
    }

    /**
     * Prepares the container related to the given recordHandle and the mask position to check whether there are some values.
     *
     * @param handle <code>RecordHandle</code> to check.
     * @param position The mask position to check.
     * @return <code>true</code> if the {@link RecordHandle} has any value, else <code>false</code>.
     */
    public boolean hasValueAt(final RecordHandle handle, final int position) {
        boolean hasValue = false;
        JstContainer jc = AppContext.getInstance().createContainer(handle, position);
        // Each check builds and prepares a fresh container so its items reflect the record, and it
        // is destructed before returning.
        jc.prepare();
        final Iterator components = jc.getComponents();
        while (!hasValue && components.hasNext()) {
            final JstComponent component = (JstComponent) components.next();
            if (isValueComponent(component)) {
                final Item item = component.getItem();
                // A filled value is decided by each item's isRequiredFilled, so items without the
                // required flag never count.
                if (item != null && item.isRequiredFilled()) {
                    hasValue = true;
                }
            }
        }
        jc.destruct();
        return hasValue;
    }

    /**
     * We check all Fields.
     * @param handle <code>RecordHandle</code>.
     * @param position The mask position to check.
     * @return Return always <code>true</code>.
     */
    @Override
    public boolean isApplicable(final RecordHandle handle, final int position) {
        return true;
    }

    /**
     * Determine whether the given component should be taken into consideration to determine
     * if there is any value for the given <code>RecordHandle</code>.
     *
     * @param jstComponent the <code>JstComponent</code> to check.
     * @return <code>false</code> if the given component is a button or label, else <code>true</code>.
     */
    public boolean isValueComponent(final JstComponent jstComponent) {
        boolean isValueComponent = true;
        JstInputField inputField = jstComponent.getInputField();
        if (inputField != null) {
            // Buttons and labels hold no user value and are ignored; components without an input
            // field are counted.
            if (inputField instanceof JButton
                    || inputField instanceof JstActionButton
                    || inputField instanceof JLabel) {
                isValueComponent = false;
            }
        }
        return isValueComponent;
    }

    /** {@inheritDoc} */
    @Override
    public final Status getStatus(final RecordHandle handle) {

        // An empty record is always red, before any mask rules are looked at.
        if (!hasAnyValue(handle)) {
            return Status.STATUS_RED;
        }
        final MaskState maskState = new MaskState(handle);

        if (!maskState.hasRules()) {
            return Status.STATUS_GREEN;
        } else if (maskState.isRequired()) {
            return maskState.isSatisfied() ? Status.STATUS_GREEN : Status.STATUS_RED;
        } else if (maskState.isPartial()) {
            return Status.STATUS_GREEN;
        } else {
            return Status.STATUS_YELLOW;
        }
    }
}
