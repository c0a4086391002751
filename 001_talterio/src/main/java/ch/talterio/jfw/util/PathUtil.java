package ch.talterio.jfw.util;

import ch.talterio.jfw.JfwApplication;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The framework's static helpers under the name gr.nat calls them by: texts, flags, numbers,
 * directories, the GUI thread and the wait cursor. Text, flag, number and thread helpers hand on
 * to {@link StringUtils} ({@code isTrue} to {@link StringUtil}).
 */
public final class PathUtil {

	private PathUtil() {
	}

	// ------------------------------------------------------------------ texts

	public static boolean hasText(String s) {
		return StringUtils.hasText(s);
	}

	public static boolean hasValue(String s) {
		// Same as hasText, under another name.
		return StringUtils.hasText(s);
	}

	public static boolean isFilled(String s) {
		// Same as hasText, under another name.
		return StringUtils.hasText(s);
	}

	/** A password (or other secret) holds at least one character. */
	public static boolean hasContent(char[] chars) {
		// null and an empty array both count as empty; unlike hasText, blank characters are not
		// looked at.
		return chars != null && chars.length > 0;
	}

	public static boolean hasContent(String s) {
		// Goes by StringUtils.isNotEmpty, not by hasText.
		return StringUtils.isNotEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return StringUtils.isNotEmpty(s);
	}

	public static boolean isEmpty(String s) {
		// The exact negation of isNotEmpty, so null counts as empty.
		return !StringUtils.isNotEmpty(s);
	}

	/** A value (text or other object) that is present and, as text, not blank. */
	public static boolean isValid(Object value) {
		// toString is called only on a non-null value; an object whose text is blank counts as not
		// valid.
		return value != null && StringUtils.hasText(value.toString());
	}

	public static boolean isEqual(Object a, Object b) {
		return StringUtils.isEqual(a, b);
	}

	public static int length(String s) {
		return StringUtils.lengthOf(s);
	}

	public static String left(String s, int n) {
		return StringUtils.left(s, n);
	}

	/** The text from {@code begin} on; a begin outside the text gives the whole text or "". */
	public static String substring(String s, int begin) {
		if (s == null) {
			return null;
		}
		// e.g. ("abc", 1) gives "bc", ("abc", 5) gives "", ("abc", -2) gives "abc": unlike
		// String.substring it never throws.
		if (begin <= 0) {
			return s;
		}
		return begin >= s.length() ? "" : s.substring(begin);
	}

	/** The value as text for a data line; null becomes an empty text. */
	public static String toSafeString(Object o) {
		// Also trims, so "  x " gives "x"; null gives "" rather than "null".
		return o == null ? "" : o.toString().trim();
	}

	/** Any set value but "false" and "0" counts as true (a set completion date too). */
	public static boolean isTrue(String s) {
		return StringUtil.isTrue(s);
	}

	public static boolean isInteger(String s) {
		if (!StringUtils.hasText(s)) {
			return false;
		}
		// Surrounding blanks are allowed, so " 42 " counts; "4.2" and values beyond int, e.g.
		// 3000000000, do not.
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Lower-case hexadecimal digits of the bytes, two per byte. */
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		// null gives null, an empty array "".
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The mask after the shift drops the sign extension: byte 0xAB (-85) shifts to -6, and
			// & 0xF gives 10, so the pair is "ab".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ flags and numbers

	public static boolean hasFlag(int flags, int flag) {
		return StringUtils.hasFlag(flags, flag);
	}

	public static boolean hasBit(int flags, int bit) {
		// Same as hasFlag, under another name.
		return StringUtils.hasFlag(flags, bit);
	}

	public static boolean isFlagSet(int flags, int flag) {
		// Same as hasFlag, under another name.
		return StringUtils.hasFlag(flags, flag);
	}

	/** 1 for true, 0 for false. */
	public static double toNumber(boolean b) {
		return StringUtils.toNumber(b);
	}

	/** The key code of a digit key: 1 gives VK_1. */
	public static int toKeyCode(int digit) {
		// Only 0-9 give digit keys, since VK_0 to VK_9 are consecutive; other values give
		// unrelated key codes.
		return KeyEvent.VK_0 + digit;
	}

	// ------------------------------------------------------------------ directories

	/** The user's home directory, with a trailing separator. */
	public static String getBaseDirectory() {
		return StringUtils.homeDirectory() + File.separator;
	}

	/** The directory shared by all users of the machine, with a trailing separator. */
	public static String getCommonDataDir() {
		String dir = System.getenv("ALLUSERSPROFILE");
		// ALLUSERSPROFILE is set on Windows; where it is unset or empty, the home directory is
		// used.
		if (dir == null || dir.length() == 0) {
			return getBaseDirectory();
		}
		return dir + File.separator;
	}

	/** The directory the licence files are read from: the program's own directory. */
	public static String getLicenseDir() {
		String dir = JfwApplication.thisApp == null ? null : JfwApplication.thisApp.getAppDir();
		// Before the application object exists, or without an app directory, the working directory
		// is used; unlike the two above, no separator is appended.
		return dir == null ? System.getProperty("user.dir") : dir;
	}

	// ------------------------------------------------------------------ network

	/** True when a TCP connection to the host and port opens within the timeout (ms). */
	public static boolean isReachable(String host, int port, int timeout) {
		Socket socket = new Socket();
		try {
			// A timeout of 0 waits without limit; a port outside 0-65535 throws
			// IllegalArgumentException instead of giving false.
			socket.connect(new InetSocketAddress(host, port), timeout);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				// Runs on both paths, so no socket is left open.
				socket.close();
			} catch (IOException e) {
				// nothing to release
			}
		}
	}

	// ------------------------------------------------------------------ GUI

	/** Makes sure the AWT toolkit (and with it the GUI thread) is started. */
	public static void initialize() {
		// Called only for its side effect of starting the toolkit.
		Toolkit.getDefaultToolkit();
	}

	public static void run(Runnable r) {
		StringUtils.invokeInGuiThread(r);
	}

	/** Runs r on the GUI thread and waits for it: the callers read what it sets. */
	public static void runOnEventThread(Runnable r) {
		StringUtils.invokeAndWait(r);
	}

	/** Runs r on the GUI thread and waits for it: the EVA shutdown closes its window before it exits. */
	public static void runInEventThread(Runnable r) {
		StringUtils.invokeAndWait(r);
	}

	public static void setWaitCursor(Component c, boolean wait) {
		StringUtils.setWaitCursor(c, wait);
	}

	/** Busy state (wait cursor) of any source, e.g. a helper that works for a window (jfw.tools.BusyIndicator). */
	public static void setBusy(Object source, boolean busy) {
		ch.talterio.jfw.tools.BusyIndicator.setBusy(source, busy);
	}

	public static void setBusy(Component c, boolean busy) {
		StringUtils.setBusy(c, busy);
	}

	/** Places the window in the middle of the screen. */
	public static void center(Window w) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = w.getSize();
		// Call after the window has its size (pack or setSize): a 0x0 window would put its corner
		// at the middle. Math.max keeps an oversized window at the edge: 1200 wide on a 1024
		// screen gives x 0, not -88.
		w.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
	}

	/** The date in the default format (dd.MM.yyyy). */
	public static String format(java.util.Calendar date) {
		return ch.talterio.jfw.data.date.DateValue.toText(date);
	}

	/** The day of the date without time of day (null stays null). */
	public static ch.talterio.jfw.types.date.CalendarDate normalize(java.util.Calendar date) {
		if (date == null) {
			return null;
		}
		// Only year, month (0-11) and day are copied, read in the calendar's own time zone; the
		// time of day is dropped.
		return new ch.talterio.jfw.types.date.CalendarDate(date.get(java.util.Calendar.YEAR),
				date.get(java.util.Calendar.MONTH), date.get(java.util.Calendar.DAY_OF_MONTH));
	}

	/** The date of a calendar value (null stays null), e.g. a model date for a date field. */
	public static java.util.Date toDate(java.util.Calendar date) {
		return date == null ? null : date.getTime();
	}

	/** A date as the model's date value (null stays null). */
	public static ch.talterio.jfw.types.date.CalendarDate toCalendar(java.util.Date date) {
		return date == null ? null : new ch.talterio.jfw.types.date.CalendarDate(date);
	}

	public static ch.talterio.jfw.types.date.CalendarDate fromDate(java.util.Date date) {
		// Same as toCalendar.
		return toCalendar(date);
	}

	/** A date as the model's date value (null stays null; other name of toCalendar). */
	public static ch.talterio.jfw.types.date.CalendarDate toDateValue(java.util.Date date) {
		return toCalendar(date);
	}

	/** The date of a date value (null stays null). */
	public static java.util.Date fromDateValue(java.util.Calendar date) {
		// Same as toDate.
		return toDate(date);
	}
}
