package ch.talterio.jastine.pub.vs.nat.renewal;

/**
 * A taxpayer listed for a deadline renewal: the taxpayer number, whether the tax return is
 * already closed and whether the user selected it. Selected taxpayers are written to the
 * renewal file, one line (the taxpayer number) each.
 */
public class RenewalItem {

	/** The taxpayer a listed tax return belongs to. */
	public static class Customer {

		private final String name;

		public Customer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final String taxNumber;
	private final Customer customer;
	private final boolean closed;
	/**
	 * Items start selected, so every listed taxpayer goes into the renewal file until the user
	 * deselects it.
	 */
	private boolean selected = true;

	/**
	 * @param taxNumber taxpayer number (999.999.999.99)
	 * @param customer the taxpayer, null when only the number is known
	 * @param closed whether the tax return is already completed
	 */
	public RenewalItem(String taxNumber, Customer customer, boolean closed) {
		this.taxNumber = taxNumber;
		this.customer = customer;
		this.closed = closed;
	}

	public String getTaxNumber() {
		return taxNumber;
	}

	public String getDisplayName() {
		return taxNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Selected items go into the renewal file. */
	public boolean isIncluded() {
		return selected;
	}

	/** The line of the renewal file: the taxpayer number without dots; null without a number. */
	public String getLine() {
		// An empty or null number yields no line at all rather than an empty line.
		if (taxNumber == null || taxNumber.length() == 0) {
			return null;
		}
		return taxNumber.replace(".", "");
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
