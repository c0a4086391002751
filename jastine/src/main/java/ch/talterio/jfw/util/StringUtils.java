package ch.talterio.jfw.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.swing.SwingUtilities;

import ch.talterio.jfw.Settings;

/**
 * Small helpers of the framework: texts, flags, numbers, encoded settings values, the GUI thread
 * and the busy cursor.
 */
public class StringUtils {

	/**
	 * The counter changes only inside the synchronized generateName, so names stay unique within a
	 * run.
	 */
	private static int nameCounter = 0;
	/**
	 * These switches are volatile so that a change made on one thread is seen at once by the event
	 * thread.
	 */
	private static volatile boolean active = true;
	private static volatile boolean enabled = true;

	protected StringUtils() {
	}

	// ------------------------------------------------------------------ texts

	public static boolean hasText(String s) {
		// Text made only of spaces counts as no text, unlike in isNotEmpty.
		return s != null && s.trim().length() > 0;
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean isNotBlank(String s) {
		return hasText(s);
	}

	/** Null-safe equality. */
	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean areEqual(Object a, Object b) {
		return isEqual(a, b);
	}

	/** The first {@code n} characters (all of a shorter text); null stays null. */
	public static String left(String s, int n) {
		if (s == null) {
			return null;
		}
		// n must not be negative, or substring throws.
		return s.length() <= n ? s : s.substring(0, n);
	}

	public static int lengthOf(String s) {
		return s == null ? 0 : s.length();
	}

	/** The text in Unicode normal form C (composed characters count once). */
	public static String normalize(String s) {
		return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFC);
	}

	/** A unique name for an object that has none: its class name and a counter. */
	public static synchronized String generateName(Object o) {
		nameCounter++;
		String cls = o == null ? "Object" : o.getClass().getName();
		// The package is dropped: an object of class a.b.Panel gives e.g. Panel_3, and null gives
		// Object_3.
		return cls.substring(cls.lastIndexOf('.') + 1) + "_" + nameCounter;
	}

	// ------------------------------------------------------------------ flags

	public static boolean hasFlag(int flags, int flag) {
		// All bits of flag must be set: flags 0b0110 with flag 0b0010 gives true, with flag 0b0011
		// false. Flag 0 is always true.
		return (flags & flag) == flag;
	}

	public static boolean isSet(int flags, int flag) {
		return hasFlag(flags, flag);
	}

	public static boolean isFlagSet(int flags, int flag) {
		return hasFlag(flags, flag);
	}

	public static boolean hasBits(int flags, int bits) {
		return hasFlag(flags, bits);
	}

	/** Program-wide switch (off while a table editor dialog is open). */
	public static void setActive(boolean on) {
		active = on;
	}

	public static boolean isActive() {
		return active;
	}

	/** Program-wide switch (off while a grid panel lives). */
	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	// ------------------------------------------------------------------ numbers

	public static double toDouble(Object o) {
		if (o == null) {
			return 0.0;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			// Text that is no number falls back to 0 instead of throwing.
			return parseNumber(o.toString());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	/** 1 for true, 0 for false. */
	public static double toNumber(boolean b) {
		return b ? 1.0 : 0.0;
	}

	/**
	 * Parses a number written with ' or space as thousands separator and . or , as decimal point;
	 * text that is no number raises NumberFormatException.
	 */
	public static double parseNumber(String s) {
		if (s == null) {
			throw new NumberFormatException("null");
		}
		String t = s.trim().replace("'", "").replace("\u2019", "").replace(" ", "");
		if (t.isEmpty()) {
			return 0.0; // an emptied number field (DecimalField.acceptsValue/toDouble parse it unguarded)
		}
		// A lone comma is the decimal point ("12,5" gives 12.5, and also "1,234" gives 1.234);
		// when a point is present, commas are thousands separators ("1,234.5" gives 1234.5).
		if (t.indexOf(',') >= 0 && t.indexOf('.') < 0) {
			t = t.replace(',', '.');
		} else {
			t = t.replace(",", "");
		}
		return Double.parseDouble(t);
	}

	/** A zoom factor as whole percent (1.0 = 100). */
	public static int toPercent(double factor) {
		// This rounds to the nearest whole percent: 0.333 gives 33 and 1.5 gives 150.
		return (int) Math.round(factor * 100.0);
	}

	/** A percent value (number or text, "%" allowed) as factor (100 = 1.0). */
	public static double fromPercent(Object percent) {
		if (percent instanceof Number) {
			return ((Number) percent).doubleValue() / 100.0;
		}
		// "25 %" gives 0.25; null becomes the text "null" and throws NumberFormatException.
		String s = String.valueOf(percent).replace("%", "").trim();
		return Double.parseDouble(s) / 100.0;
	}

	/** The date a formatter holds ({@link Date} or a value with {@code getDate()/toDate()}). */
	public static Date toDate(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Date) {
			return (Date) o;
		}
		if (o instanceof java.util.Calendar) {
			return ((java.util.Calendar) o).getTime();
		}
		// The accessors are tried in this order, and the first one that returns a Date or Calendar
		// wins; failures and other result types are skipped.
		for (String m : new String[] { "getDate", "toDate", "getTime" }) {
			try {
				// getMethod finds only public methods without arguments.
				Object r = o.getClass().getMethod(m).invoke(o);
				if (r instanceof Date) {
					return (Date) r;
				}
				if (r instanceof java.util.Calendar) {
					return ((java.util.Calendar) r).getTime();
				}
			} catch (Exception e) {
				// try the next accessor
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ encoded values

	public static String encode(Color c) {
		// Alpha is not written, so the colour is read back opaque.
		return c == null ? null : c.getRed() + "," + c.getGreen() + "," + c.getBlue();
	}

	public static String encode(Font f) {
		// The font name must not contain a comma, because parseFont splits on commas.
		return f == null ? null : f.getName() + "," + f.getStyle() + "," + f.getSize();
	}

	public static String encode(Rectangle r) {
		return r == null ? null : r.x + "," + r.y + "," + r.width + "," + r.height;
	}

	/** Bytes as URL-safe Base64 text without padding. */
	public static String encode(byte[] bytes) {
		// Base64.getUrlDecoder reads this back and accepts the missing padding.
		return bytes == null ? null : java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/** A locale as {@code de_CH}. */
	public static String encode(Locale l) {
		return l == null ? null : l.toString();
	}

	public static Color parseColor(String s) {
		return Settings.parseColor(s);
	}

	public static Font parseFont(String s) {
		if (s == null) {
			return null;
		}
		// A missing style gives PLAIN and a missing size gives 12; a part that is no number gives
		// null.
		String[] p = s.split(",");
		try {
			return new Font(p[0].trim(), p.length > 1 ? Integer.parseInt(p[1].trim()) : Font.PLAIN,
					p.length > 2 ? Integer.parseInt(p[2].trim()) : 12);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static Rectangle parseRectangle(String s) {
		if (s == null) {
			return null;
		}
		String[] p = s.split(",");
		// Fewer than four numbers give null; parts beyond the fourth are ignored.
		if (p.length < 4) {
			return null;
		}
		try {
			return new Rectangle(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
					Integer.parseInt(p[2].trim()), Integer.parseInt(p[3].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ files

	/** The last {@code n} characters (all of a shorter text); null stays null. */
	public static String tail(String s, int n) {
		if (s == null) {
			return null;
		}
		// n must not be negative, or substring throws.
		return s.length() <= n ? s : s.substring(s.length() - n);
	}

	public static boolean hasValue(String s) {
		return hasText(s);
	}

	/** Equal texts, null and empty counting as the same. */
	public static boolean isSameText(String a, String b) {
		// Null equals "", but "" and " " differ.
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	/** Reads a locale written as {@code de_CH} or {@code de}; null for an empty text. */
	public static Locale parseLocale(String s) {
		if (!hasText(s)) {
			return null;
		}
		// Both _ and - are accepted, so "de-CH" works too; a variant after the country is dropped.
		String[] p = s.trim().split("[_-]");
		return p.length == 1 ? new Locale(p[0]) : new Locale(p[0], p[1]);
	}

	public static Locale toLocale(String s) {
		return parseLocale(s);
	}

	/** The position of the text in the array, -1 if absent. */
	public static int indexOf(String[] items, String s) {
		// A null array gives -1, and a null item matches a null text.
		for (int i = 0; items != null && i < items.length; i++) {
			if (isEqual(items[i], s)) {
				return i;
			}
		}
		return -1;
	}

	/** The user's home directory with a trailing separator. */
	public static String getUserHomeDir() {
		return withSeparator(homeDirectory());
	}

	public static String getUserDirectory() {
		return getUserHomeDir();
	}

	/** Base directory of the programs' resources and settings (the home directory). */
	public static String getResourceBaseDir() {
		return getUserHomeDir();
	}

	public static String getSettingsBaseDir() {
		return getUserHomeDir();
	}

	public static String getAppDataDirectory() {
		// APPDATA is normally set only on Windows; without it this falls back to the home
		// directory.
		String appData = System.getenv("APPDATA");
		return appData != null ? withSeparator(appData) : getUserHomeDir();
	}

	/** Data directory shared by all users (ProgramData on Windows, else the home directory). */
	public static String getCommonDir() {
		String common = System.getenv("ProgramData");
		return common != null ? withSeparator(common) : getUserHomeDir();
	}

	/** The user's documents directory with a trailing separator. */
	public static String getDocumentsDir() {
		return withSeparator(getDefaultDirectory());
	}

	public static String getDocumentsDirectory() {
		return getDocumentsDir();
	}

	private static String withSeparator(String d) {
		return d.endsWith(File.separator) ? d : d + File.separator;
	}

	/** Whether a TCP connection to the host opens within the timeout (ms). */
	public static boolean isReachable(String host, int port, int timeout) {
		java.net.Socket socket = new java.net.Socket();
		try {
			// The timeout bounds only the connect, and 0 means no limit; the socket is closed in
			// every case.
			socket.connect(new java.net.InetSocketAddress(host, port), timeout);
			return true;
		} catch (java.io.IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (java.io.IOException e) {
				// ignore
			}
		}
	}

	/** Starts a program with the argument; false if it could not be started. */
	public static boolean execute(String command, String argument) {
		try {
			// The process is not waited for; true only means that it started.
			new ProcessBuilder(command, argument).start();
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	public static String homeDirectory() {
		return System.getProperty("user.home");
	}

	/** The user's documents directory, else the home directory. */
	public static String getDefaultDirectory() {
		File docs = new File(homeDirectory(), "Documents");
		// This falls back to the home directory when there is no Documents folder in it.
		return docs.isDirectory() ? docs.getPath() : homeDirectory();
	}

	public static boolean isValidDirectory(String path) {
		return hasText(path) && new File(path).isDirectory();
	}

	// ------------------------------------------------------------------ GUI

	public static void invokeInGuiThread(Runnable r) {
		// On the event thread r runs at once, before this returns; from any other thread it is
		// queued and the caller may return first.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	public static void runOnEventThread(Runnable r) {
		invokeInGuiThread(r);
	}

	public static void invokeAndWait(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			// The interrupt flag is restored; the runnable stays queued and may still run later.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// An exception thrown by r reaches the caller wrapped in a RuntimeException.
			throw new RuntimeException(e.getCause());
		}
	}

	/** Wait-cursor levels per component (the cursor is stacked). */
	private static final java.util.Map<Component, Integer> waitLevels = new java.util.WeakHashMap<Component, Integer>();

	/**
	 * Stacks the wait cursor: {@code true} adds a level and shows the wait cursor, {@code false}
	 * removes one; at level 0 the default cursor is back. Returns the remaining level. The levels
	 * change on the event thread in the order the calls reach it: a call from another thread is
	 * queued there and returns 0 (a program's start raises a level in work it queued on the event
	 * thread and lowers it afterwards from the main thread).
	 */
	public static int setWaitCursor(Component c, boolean wait) {
		if (c == null) {
			return 0;
		}
		// Levels are only touched on the event thread, so the map needs no lock.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setWaitCursor(c, wait);
				}
			});
			// A 0 here does not mean the cursor was cleared; the change is still pending.
			return 0;
		}
		Integer old = waitLevels.get(c);
		// The level is clamped at 0, so an extra false cannot leave a negative level that would
		// swallow the next true.
		int level = Math.max(0, (old == null ? 0 : old.intValue()) + (wait ? 1 : -1));
		if (level == 0) {
			// Removing the entry at 0 keeps the map small; its weak keys also let discarded
			// components be collected.
			waitLevels.remove(c);
		} else {
			waitLevels.put(c, Integer.valueOf(level));
		}
		c.setCursor(level > 0 ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
		return level;
	}

	public static void setWaitCursorImmediately(Component c, boolean wait, boolean children) {
		setWaitCursor(c, wait);
		// Painting at once makes the change visible even if the caller then blocks the event
		// thread.
		if (c instanceof javax.swing.JComponent) {
			((javax.swing.JComponent) c).paintImmediately(0, 0, c.getWidth(), c.getHeight());
		}
	}

	/** Blocks or frees a component for input. */
	public static void setBlocked(Component c, boolean blocked) {
		if (c != null) {
			c.setEnabled(!blocked);
		}
	}

	public static void invokeInEventThread(Runnable r) {
		invokeInGuiThread(r);
	}

	public static void setBusy(Component c, boolean busy) {
		setWaitCursor(c, busy);
	}

	public static void setBusy(Component c, boolean busy, boolean children) {
		setWaitCursor(c, busy);
	}

	/** Tints an image with a vertical gradient from {@code start} to {@code end}. */
	public static Image tint(Image img, int w, int h, Color start, Color end) {
		if (img == null || w <= 0 || h <= 0) {
			return img;
		}
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = out.createGraphics();
		// The image is first drawn scaled to w x h; the gradient runs from top to bottom over h.
		g.drawImage(img, 0, 0, w, h, null);
		// SrcAtop paints the gradient only where the image is opaque, at half strength.
		g.setComposite(java.awt.AlphaComposite.SrcAtop.derive(0.5f));
		g.setPaint(new java.awt.GradientPaint(0, 0, start, 0, h, end));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return out;
	}

	/** A smoothly rendered copy of the image (for scaled display). */
	public static Image transformImage(Image img) {
		if (img == null) {
			return null;
		}
		// The sizes are -1 while the image is still loading; such an image is returned unchanged.
		int w = img.getWidth(null);
		int h = img.getHeight(null);
		if (w <= 0 || h <= 0) {
			return img;
		}
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = out.createGraphics();
		g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION,
				java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return out;
	}
}
