package ch.talterio.jastine.mask;

/**
 * A component of a mask page that reports its own state to {@link MaskStatus} (filled, valid)
 * instead of through its data element, and also whether it must be filled.
 */
public interface StatusElement extends PageFieldState {

	/**
	 * Whether the component must be filled; reported to MaskStatus alongside filled and valid.
	 */
	boolean isRequired();
}
