package ch.talterio.jastine.barcode;

/**
 * The registration of a barcode class: barcode classes are encoders ({@link BarcodeEncoder}) with
 * a public no-argument constructor; forClass refuses any other class.
 */
public class BarcodeRegistration {

	private final Class<?> barcodeClass;

	private BarcodeRegistration(Class<?> barcodeClass) {
		this.barcodeClass = barcodeClass;
	}

	public static BarcodeRegistration forClass(Class<?> barcodeClass) throws BarcodeRegistrationException {
		// Only the encoder type is checked here. A missing or inaccessible no-argument constructor
		// shows up only later, in createEncoder.
		if (barcodeClass == null || !BarcodeEncoder.class.isAssignableFrom(barcodeClass)) {
			throw new BarcodeRegistrationException("No barcode encoder: " + barcodeClass);
		}
		return new BarcodeRegistration(barcodeClass);
	}

	/** A new encoder of the registered class. */
	public BarcodeEncoder createEncoder() throws BarcodeRegistrationException {
		try {
			// Each call creates a new instance. Exceptions thrown by the constructor arrive
			// wrapped as ReflectiveOperationException and are rethrown as a registration error.
			return (BarcodeEncoder) barcodeClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new BarcodeRegistrationException("Cannot create barcode encoder " + barcodeClass.getName(), e);
		}
	}
}
