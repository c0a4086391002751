package ch.talterio.jfw.gui;

import ch.talterio.jfw.Messages;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Modal dialog of the framework. Its title is a resource key; the buttons chosen with
 * {@link #setButtons(int)} (a sum of the button flags) call the matching on* method, and
 * {@link #showDialog()} returns the flag of the button that closed the dialog.
 */
public class BaseDialog extends OwnerDialog implements ch.talterio.jfw.Destructible {
	private static final long serialVersionUID = 1L;

	/**
	 * The flags are distinct powers of two, so a sum of them is a bit set; each button is tested
	 * with & and none may share a bit.
	 */
	public static final int OK = 1;
	public static final int CANCEL = 2;
	public static final int APPLY = 4;
	public static final int FORWARD = 8;
	public static final int BACK = 16;
	public static final int HELP = 32;
	public static final int YES = 64;
	public static final int NO = 128;
	public static final int DELETE = 256;

	private int buttons;
	/**
	 * CANCEL is the default so that a dialog closed without any button reports cancel; showDialog
	 * resets it on every call.
	 */
	private int returnValue = CANCEL;
	private String helpId;
	private boolean noInnerBorder;
	private ch.talterio.jfw.gui.ContainerPanel buttonPanel;
	private JPanel contentPanel;
	private JButton okButton, cancelButton, applyButton, forwardButton, backButton, helpButton, yesButton, noButton,
			deleteButton;

	public BaseDialog() {
		this((Frame) null, null, true);
	}

	public BaseDialog(Frame owner) {
		this(owner, null, true);
	}

	public BaseDialog(Dialog owner) {
		this(owner, null, true);
	}

	public BaseDialog(Window owner) {
		this(owner, null, true);
	}

	public BaseDialog(Frame owner, boolean modal) {
		this(owner, null, modal);
	}

	public BaseDialog(Dialog owner, boolean modal) {
		this(owner, null, modal);
	}

	public BaseDialog(Window owner, boolean modal) {
		this(owner, null, modal);
	}

	public BaseDialog(Frame owner, String title) {
		this(owner, title, true);
	}

	public BaseDialog(Dialog owner, String title) {
		this(owner, title, true);
	}

	public BaseDialog(Window owner, String title) {
		this(owner, title, true);
	}

	public BaseDialog(Window owner, int buttons) {
		this(owner, null, true);
		setButtons(buttons);
	}

	public BaseDialog(Frame owner, String title, boolean modal) {
		super(owner, text(title), modal);
		init();
	}

	public BaseDialog(Dialog owner, String title, boolean modal) {
		super(owner, text(title), modal);
		init();
	}

	public BaseDialog(Window owner, String title, boolean modal) {
		// With a Window owner, modal maps to APPLICATION_MODAL and non-modal to MODELESS.
		super(owner, text(title), modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		init();
	}

	private void init() {
		// The window's close box does nothing by itself, so closing always runs onCancel below,
		// which may keep the dialog open by returning false.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// This runs inside the constructor, before subclass fields exist; getDefaultButtons only
		// looks at the runtime class, so it still sees a subclass's onForward.
		buttons = getDefaultButtons();
		fillButtonPanel(true);
		attachButtonPanel();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The default onCancel already disposes the dialog; isDisplayable keeps it from
				// being closed twice.
				if (onCancel() && isDisplayable()) closeWith(CANCEL);
			}
		});
		// Escape anywhere in the focused dialog acts like the close box.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "jfwCancel");
		getRootPane().getActionMap().put("jfwCancel", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (onCancel() && isDisplayable()) closeWith(CANCEL);
			}
		});
	}

	/** Whether the user may resize the dialog: 0 no, any other mode yes. */
	public void setResizeMode(int mode) {
		setResizable(mode != 0);
	}

	/** Translates a resource key; text that is no key comes back unchanged. */
	protected static String text(String key) {
		return key == null || key.isEmpty() ? key : Messages.getInstance().getString(key);
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(text(title));
	}

	public void setTitleKey(String key) {
		setTitle(key);
	}

	/** Chooses the buttons: a sum of OK, CANCEL, APPLY, FORWARD, BACK, HELP, YES, NO, DELETE. */
	public void setButtons(int buttons) {
		this.buttons = buttons;
		buildButtonPanel();
	}

	/** The buttons of the dialog: a sum of the button flags (OK, CANCEL, FORWARD ...). */
	public void setButtonOptions(int buttons) {
		setButtons(buttons);
	}

	/** Chooses the buttons (a sum of the flags); the bar also moves into a content pane set since. */
	public void setButtonCount(int buttons) {
		// A bar left in a content pane that has since been replaced is taken out first, so
		// attachButtonPanel puts it into the current one.
		java.awt.Container parent = getSouthPanel().getParent();
		if (parent != null && parent != getContentPane()) {
			parent.remove(getSouthPanel());
		}
		setButtons(buttons);
	}

	public void setButtonMode(int buttons) {
		setButtons(buttons);
	}

	public int getButtons() {
		return buttons;
	}

	/**
	 * (Re)builds the button bar from the chosen buttons and puts it at the bottom of the dialog.
	 * Buttons a dialog added to the bar itself stay, before the chosen ones.
	 */
	public void buildButtonPanel() {
		fillButtonPanel(true);
		attachButtonPanel();
		getSouthPanel().revalidate();
	}

	private void fillButtonPanel(boolean setDefault) {
		// Only the framework's own buttons are removed and re-added, always in this fixed order;
		// buttons a subclass added to the bar stay in front of them.
		JPanel panel = getSouthPanel();
		for (JButton b : new JButton[] { helpButton, deleteButton, backButton, forwardButton, yesButton, noButton,
				okButton, applyButton, cancelButton }) {
			if (b != null && b.getParent() == panel) panel.remove(b);
		}
		if ((buttons & HELP) != 0) panel.add(getHelpButton());
		if ((buttons & DELETE) != 0) panel.add(getDeleteButton());
		if ((buttons & BACK) != 0) panel.add(getBackButton());
		if ((buttons & FORWARD) != 0) panel.add(getForwardButton());
		if ((buttons & YES) != 0) panel.add(yesButton());
		if ((buttons & NO) != 0) panel.add(noButton());
		if ((buttons & OK) != 0) panel.add(getOkButton());
		if ((buttons & APPLY) != 0) panel.add(getApplyButton());
		if ((buttons & CANCEL) != 0) panel.add(getCancelButton());
		JButton def = getDefaultButton();
		// With setDefault false, a default button set elsewhere is kept; both callers here pass
		// true.
		if (def != null && (setDefault || getRootPane().getDefaultButton() == null)) getRootPane().setDefaultButton(def);
	}

	/**
	 * The buttons of a dialog that chooses none: OK and cancel; a dialog that goes on with its own
	 * {@link #onForward()} (a step before the next dialog, a request to send) has forward (Weiter)
	 * instead of OK.
	 */
	protected int getDefaultButtons() {
		try {
			// getMethod finds only public methods; the declaring class differs from BaseDialog
			// exactly when a subclass overrides onForward.
			if (getClass().getMethod("onForward").getDeclaringClass() != BaseDialog.class) {
				return FORWARD | CANCEL;
			}
		} catch (NoSuchMethodException e) {
			// onForward is public here
		}
		return OK | CANCEL;
	}

	/**
	 * Puts the bar at the bottom of the content pane, also of one the dialog set since (wrapped
	 * when it has no BorderLayout), unless the dialog placed it or holds its own bar there.
	 */
	private void attachButtonPanel() {
		java.awt.Container parent = buttonPanel.getParent();
		// A second component added to SOUTH makes BorderLayout forget the bar, though the bar
		// stays a child; getConstraints then returns null.
		if (parent != null && parent.getLayout() instanceof BorderLayout
				&& ((BorderLayout) parent.getLayout()).getConstraints(buttonPanel) == null) {
			// another bar took its place: this one is not shown, and Enter must not press it
			parent.remove(buttonPanel);
			if (getRootPane().getDefaultButton() != null && getRootPane().getDefaultButton().getParent() == buttonPanel)
				getRootPane().setDefaultButton(null);
			return;
		}
		// With no buttons chosen the bar is never attached; it is also not attached again when it
		// already sits under this root pane.
		if (buttons == 0 || isButtonPanelShown()) return;
		if (parent != null) parent.remove(buttonPanel);
		java.awt.Container pane = getContentPane();
		if (pane.getLayout() instanceof BorderLayout) {
			// A component the dialog put into SOUTH itself is kept, and the bar then stays out.
			if (((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.SOUTH) == null)
				pane.add(buttonPanel, BorderLayout.SOUTH);
			return;
		}
		// A content pane without BorderLayout becomes the CENTER of a new wrapper with the bar in
		// SOUTH.
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(pane, BorderLayout.CENTER);
		wrapper.add(buttonPanel, BorderLayout.SOUTH);
		// The wrapper is set through the root pane to bypass this class's setContentPane, which
		// would call attachButtonPanel again.
		getRootPane().setContentPane(wrapper);
	}

	private boolean isButtonPanelShown() {
		// A parent alone is not enough: the bar may still sit in an old content pane that is no
		// longer under the root pane.
		return buttonPanel.getParent() != null && javax.swing.SwingUtilities.isDescendingFrom(buttonPanel, getRootPane());
	}

	/** A content pane set after the buttons were chosen gets the button bar at its bottom. */
	@Override
	public void setContentPane(java.awt.Container contentPane) {
		super.setContentPane(contentPane);
		// This can run before init has created the bar, and it only moves a bar that was attached
		// somewhere before.
		if (buttonPanel != null && buttonPanel.getParent() != null) attachButtonPanel();
	}

	/**
	 * Before the dialog shows, the button bar is checked to be at the bottom of its content, and a
	 * dialog without a title of its own takes the title of the header panel in its centre.
	 */
	@Override
	public void setVisible(boolean visible) {
		java.awt.Component center = getContentPane().getLayout() instanceof BorderLayout
				? ((BorderLayout) getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER) : null;
		if (visible && (getTitle() == null || getTitle().isEmpty()) && center instanceof ContentPanel)
			setTitle(((ContentPanel) center).getTitleKey());
		if (visible && buttonPanel != null) {
			boolean shown = isButtonPanelShown();
			attachButtonPanel();
			// The dialog only grows when the bar was just attached to a dialog that already has a
			// size, e.g. 400x300 with preferred 380x340 becomes 400x340.
			if (!shown && isButtonPanelShown() && getWidth() > 0) {
				java.awt.Dimension pref = getPreferredSize();
				setSize(Math.max(getWidth(), pref.width), Math.max(getHeight(), pref.height));
			}
		}
		super.setVisible(visible);
	}

	/** The button Enter presses: OK, else forward, else yes. */
	public JButton getDefaultButton() {
		// The default button follows this order when several of these flags are chosen; with none
		// of them, Enter presses nothing.
		if ((buttons & OK) != 0) return getOkButton();
		if ((buttons & FORWARD) != 0) return getForwardButton();
		if ((buttons & YES) != 0) return yesButton();
		return null;
	}

	/** The bar at the bottom of the dialog that holds the buttons. */
	public ch.talterio.jfw.gui.ContainerPanel getSouthPanel() {
		if (buttonPanel == null) {
			// The bar is created lazily because init and setContentPane can ask for it in either
			// order.
			buttonPanel = new ch.talterio.jfw.gui.ContainerPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
			// The 5-pixel top edge plus the content panel's 0-pixel bottom edge make the gap
			// between content and buttons.
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		}
		return buttonPanel;
	}

	protected BasePanel getButtonPanel() {
		return getSouthPanel();
	}

	/** A panel in the centre of the dialog for the subclass' content (the content it set, if any). */
	public JPanel getContentPanel() {
		java.awt.Container pane = getContentPane();
		// The first call adopts a JPanel the subclass placed in the centre; the result is then
		// cached.
		java.awt.Component center = contentPanel != null || !(pane.getLayout() instanceof BorderLayout) ? null
				: ((BorderLayout) pane.getLayout()).getLayoutComponent(BorderLayout.CENTER);
		if (center instanceof JPanel) {
			contentPanel = (JPanel) center;
		}
		if (contentPanel == null) {
			contentPanel = new JPanel(new BorderLayout());
			// The bottom edge is 0 because the button bar brings its own top edge.
			if (!noInnerBorder) contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			getContentPane().add(contentPanel, BorderLayout.CENTER);
		}
		return contentPanel;
	}

	/**
	 * What closing the window does: DO_NOTHING_ON_CLOSE, HIDE_ON_CLOSE, DISPOSE_ON_CLOSE, or
	 * EXIT_ON_CLOSE (3): the dialog is left as by its cancel button (the default).
	 */
	public void setCloseMode(int mode) {
		// JDialog accepts only DO_NOTHING, HIDE and DISPOSE and throws on EXIT_ON_CLOSE, so that
		// mode keeps the current operation and the close box goes through onCancel.
		if (mode != javax.swing.WindowConstants.EXIT_ON_CLOSE) {
			setDefaultCloseOperation(mode);
		}
	}

	/** Packs the dialog, keeping at least the size it was given, but not larger than the screen's usable area. */
	public void packToMaxWindowSize() {
		java.awt.Dimension given = getSize();
		pack();
		java.awt.Rectangle max = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Example: given 300x200, packed to 500x150, on a usable area of 1280x1000, the dialog
		// becomes 500x200.
		setSize(Math.min(Math.max(getWidth(), given.width), max.width), Math.min(Math.max(getHeight(), given.height), max.height));
	}

	/** An empty border of the size in pixels around the dialog's content. */
	public void setBorderSize(int size) {
		((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(size, size, size, size));
	}

	/** Space in pixels between the dialog's content and its button bar. */
	public void setGap(int gap) {
		// The gap only applies to a BorderLayout content pane; it is ignored otherwise.
		if (getContentPane().getLayout() instanceof BorderLayout) {
			((BorderLayout) getContentPane().getLayout()).setVgap(gap);
		}
	}

	public void setNoInnerBorder(boolean noInnerBorder) {
		this.noInnerBorder = noInnerBorder;
		// The border is only removed here; setting false later does not restore it.
		if (contentPanel != null && noInnerBorder) contentPanel.setBorder(null);
	}

	private JButton button(String key, final int flag) {
		JButton b = new JfwButton(key);
		// as an action, so a dialog can run a button's action itself (e.g. on a double click)
		b.setAction(new AbstractAction(b.getText()) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				press(flag);
			}
		});
		return b;
	}

	private void press(int flag) {
		// A handler returns whether the dialog may close (true: it closes with the button's flag, unless
		// the handler closed it already).
		switch (flag) {
		case OK: if (onOk() && isDisplayable()) closeWith(OK); break;
		case CANCEL: if (onCancel() && isDisplayable()) closeWith(CANCEL); break;
		// APPLY and HELP never close the dialog.
		case APPLY: onApply(); break;
		case FORWARD: if (onForward() && isDisplayable()) closeWith(FORWARD); break;
		case BACK: if (onBack() && isDisplayable()) closeWith(BACK); break;
		case HELP: onHelp(); break;
		case YES: if (onYes() && isDisplayable()) closeWith(YES); break;
		case NO: if (onNo() && isDisplayable()) closeWith(NO); break;
		case DELETE: if (onDelete() && isDisplayable()) closeWith(DELETE); break;
		default: break;
		}
	}

	protected JButton getOkButton() {
		if (okButton == null) okButton = button("_buttonOk", OK);
		return okButton;
	}

	protected JButton getCancelButton() {
		if (cancelButton == null) cancelButton = button("_buttonCancel", CANCEL);
		return cancelButton;
	}

	public JButton getApplyButton() {
		if (applyButton == null) applyButton = button("_buttonUebernehmen", APPLY);
		return applyButton;
	}

	public JButton getForwardButton() {
		if (forwardButton == null) forwardButton = button("_buttonWeiter", FORWARD);
		return forwardButton;
	}

	public JButton getBackButton() {
		if (backButton == null) backButton = button("_buttonReturn", BACK);
		return backButton;
	}

	public JButton getHelpButton() {
		if (helpButton == null) helpButton = button("_menuHilfe", HELP);
		return helpButton;
	}

	private JButton yesButton() {
		if (yesButton == null) yesButton = button("_Ja", YES);
		return yesButton;
	}

	private JButton noButton() {
		if (noButton == null) noButton = button("_Nein", NO);
		return noButton;
	}

	public JButton getDeleteButton() {
		if (deleteButton == null) deleteButton = button("_menuItemLoeschen", DELETE);
		return deleteButton;
	}

	public boolean onOk() {
		return closeWith(OK);
	}

	public boolean onCancel() {
		return closeWith(CANCEL);
	}

	/**
	 * APPLY is only reported if the dialog is later closed in a way that keeps this value, such as
	 * close() or setReturnValue; the close box overwrites it with CANCEL.
	 */
	public boolean onApply() {
		returnValue = APPLY;
		return true;
	}

	public boolean onForward() {
		return closeWith(FORWARD);
	}

	public boolean onBack() {
		return closeWith(BACK);
	}

	public boolean onYes() {
		return closeWith(YES);
	}

	public boolean onNo() {
		return closeWith(NO);
	}

	public boolean onDelete() {
		return closeWith(DELETE);
	}

	/** Shows the help page named by {@link #setHelpId(String)} through the application's help. */
	public boolean onHelp() {
		// Help is only requested through a "helpRequested" property change for listeners to
		// handle; without a help id nothing happens.
		if (helpId != null) firePropertyChange("helpRequested", null, helpId);
		return true;
	}

	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}

	/** A numbered help page. */
	public void setHelpId(int helpId) {
		setHelpId(String.valueOf(helpId));
	}

	public void setHelpKey(String helpKey) {
		setHelpId(helpKey);
	}

	public String getHelpId() {
		return helpId;
	}

	/**
	 * This always returns true, so the default handlers always allow the dialog to close.
	 */
	private boolean closeWith(int value) {
		returnValue = value;
		close();
		return true;
	}

	public void setReturnValue(int returnValue) {
		this.returnValue = returnValue;
	}

	public int getReturnValue() {
		return returnValue;
	}

	/** Closes the dialog; showDialog then returns the return value set last. */
	public void close() {
		// Hiding the dialog ends the modal setVisible(true) inside showDialog; dispose then
		// releases the native window.
		setVisible(false);
		dispose();
	}

	/** Releases the dialog's window resources. */
	public void destruct() {
		dispose();
	}

	public void center() {
		setLocationRelativeTo(getOwner());
	}

	/** Shows the dialog (modal: until it is closed) and returns the flag of the button that closed it. */
	public int showDialog() {
		// The reset keeps a reused dialog from reporting the button of its previous showing.
		returnValue = CANCEL;
		attachButtonPanel();
		// A size set before showing is kept; only a dialog that was never sized is packed.
		if (getWidth() == 0) pack();
		setLocationRelativeTo(getOwner());
		// A modal dialog blocks here until it is closed; a modeless one returns at once, usually
		// with CANCEL.
		setVisible(true);
		return returnValue;
	}

	/**
	 * Hook for the mouse events of the dialog's components before they handle them: the source is
	 * the dialog and the event's point is relative to it. A subclass that consumes the event keeps
	 * it from the component (e.g. a click that must not leave an invalid table cell). Called while
	 * the dialog is displayable.
	 */
	protected void filterEvent(java.awt.Component source, java.awt.AWTEvent event) {
	}

	/**
	 * This toolkit-wide listener sees the mouse events of every window, so it filters them down to
	 * this dialog.
	 */
	private final java.awt.event.AWTEventListener mouseFilter = new java.awt.event.AWTEventListener() {
		public void eventDispatched(java.awt.AWTEvent event) {
			if (!(event instanceof java.awt.event.MouseEvent) || !(event.getSource() instanceof java.awt.Component))
				return;
			java.awt.Component source = (java.awt.Component) event.getSource();
			// getWindowAncestor gives the nearest window, so events from child dialogs are not
			// passed on.
			if (source != BaseDialog.this && javax.swing.SwingUtilities.getWindowAncestor(source) != BaseDialog.this)
				return;
			// The converted event is a copy; consuming it does not consume the original, hence the
			// copy back below.
			java.awt.event.MouseEvent inDialog = javax.swing.SwingUtilities.convertMouseEvent(source,
					(java.awt.event.MouseEvent) event, BaseDialog.this);
			filterEvent(BaseDialog.this, inDialog);
			if (inDialog.isConsumed())
				((java.awt.event.MouseEvent) event).consume();
		}
	};

	@Override
	public void addNotify() {
		super.addNotify();
		// Registered only while the dialog is displayable and removed in removeNotify, so the
		// toolkit does not keep the dialog alive.
		java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(mouseFilter, java.awt.AWTEvent.MOUSE_EVENT_MASK);
	}

	@Override
	public void removeNotify() {
		java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(mouseFilter);
		super.removeNotify();
	}

	/** Part 003: whether any input field or combo box in the container was changed. */
	protected boolean isDirty(java.awt.Container container) {
		// Depth-first over all descendants; it stops at the first changed InputField or ComboBox.
		for (java.awt.Component c : container.getComponents()) {
			if (c instanceof InputField && ((InputField) c).isDirty()
					|| c instanceof ComboBox && ((ComboBox) c).isDirty()
					|| c instanceof java.awt.Container && isDirty((java.awt.Container) c)) {
				return true;
			}
		}
		return false;
	}
}
