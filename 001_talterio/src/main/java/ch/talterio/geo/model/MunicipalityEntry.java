package ch.talterio.geo.model;

/**
 * A municipality of the canton: the program's key for it (also the id of its locality), its number
 * (the municipality number; register numbers of its taxpayers begin with it), its BFS number and
 * its name.
 */
public class MunicipalityEntry {

	private final int key;
	private final int number;
	private final String name;
	private final int bfsNumber;

	public MunicipalityEntry(int key, int number, String name) {
		this(key, number, number, name);
	}

	public MunicipalityEntry(int key, int number, int bfsNumber, String name) {
		this.key = key;
		this.number = number;
		this.bfsNumber = bfsNumber;
		this.name = name;
	}

	public int getKey() {
		return key;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public int getMunicipalityNr() {
		return number;
	}

	/** The number register numbers of the municipality's taxpayers begin with: its number. */
	public int getRegisterNr() {
		return number;
	}

	public int getBfsNumber() {
		return bfsNumber;
	}

	/** The id of the municipality's locality: its key. */
	public int getLocalityId() {
		return key;
	}

	@Override
	public String toString() {
		return name;
	}
}
