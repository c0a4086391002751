package ch.talterio.jastine.pdf;

/**
 * Whether the program prints its forms (program 002): switched off while a finished PDF file
 * (declaration, receipt) is printed as it is, and on again afterwards.
 */
public final class PrintContext {

	/**
	 * volatile makes a change made on one thread visible to the others. Forms print unless
	 * printing is switched off.
	 */
	private static volatile boolean printing = true;

	private PrintContext() {
	}

	public static void setPrinting(boolean printing) {
		PrintContext.printing = printing;
	}

	public static boolean isPrinting() {
		return printing;
	}
}
