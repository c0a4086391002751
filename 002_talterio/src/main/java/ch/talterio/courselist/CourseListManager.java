package ch.talterio.courselist;

/**
 * The securities course list (Kursliste) of program 002. Program 002 ships and loads no course
 * list, so none is available and the about dialog shows "-" for its version.
 */
public class CourseListManager {

	private static final CourseListManager INSTANCE = new CourseListManager();

	/**
	 * Nothing in this class assigns it, so isAvailable() is false and getCourseList() returns
	 * null.
	 */
	private CourseList courseList;

	public static CourseListManager getInstance() {
		return INSTANCE;
	}

	public boolean isAvailable() {
		return courseList != null;
	}

	/** The loaded course list, or null. */
	public CourseList getCourseList() {
		return courseList;
	}

	/** Version and creation date of a course list. */
	public static class CourseList {
		private final String version;
		private final String creationDate;

		/**
		 * Both values are kept as given, with no check, so null is accepted.
		 */
		public CourseList(String version, String creationDate) {
			this.version = version;
			this.creationDate = creationDate;
		}

		/**
		 * Returns the version exactly as it was passed to the constructor.
		 */
		public String getVersionDateless() {
			return version;
		}

		public String getErzeugungsDatum() {
			return creationDate;
		}
	}
}
