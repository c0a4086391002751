/*
 * Shows a section title underlined in the section colour, an optional delete button and a list of
 * entries. The list data comes from the section's file handle, with the marker strings "Neu" and
 * "Durchsuchen" added at either end. populateList builds the data, the cell renderer picks an
 * icon, label and borders for each entry type, and moving the mouse selects the row under the
 * pointer. A press and release on the same row, Enter, or the delete button calls performAction,
 * which turns the selected entry into a StartPanelAction for the LocaleSwitchable. pressedIndex
 * links mousePressed to mouseReleased, and repaint() reloads the data each time.
 */
package ch.talterio.jastine.startpanel;

import ch.talterio.jastine.persistence.file.RecentEntry;
import ch.talterio.jastine.pub.document.LockableEntry;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.gui.JfwList;
import ch.talterio.jfw.widgets.LocalizedLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * The RecentFilesPanel shows a list of recent documents and/or other actions
 * depending on the given actionType.
 */
/**
 * Die RecentFilesPanel bietet eine Liste von Dokumenten mit
 * Mausunterstï¿½tzung an. Der Aktionstyp passt die Liste an.
 */
@SuppressWarnings("serial")
public class RecentFilesPanel extends ContainerPanel implements MouseMotionListener, MouseListener, KeyListener {
    /**
     * Logger, der fuer diese Klasse verwendet wird.
     */
    static final Logger logger = Logger.getLogger(RecentFilesPanel.class.getName());

    /**
     * Marker values placed into the list data; the renderer draws them as the section label or a
     * localized "new" label, and performAction maps them to actions.
     */
    private static final String BROWSE_LABEL = "Durchsuchen";
    private static final String NEW_LABEL = "Neu";

    private StartPanelSection.ActionEntry section;

    private LocaleSwitchable listener;

    private JLabel headerLabel;
    private JfwList list;

    /**
     * Selected index captured on mouse press; it is -1 when no press is in progress and is reset
     * after every release.
     */
    private int pressedIndex = -1;


    public RecentFilesPanel(StartPanelSection.ActionEntry section, LocaleSwitchable c) {
      listener = c;
      this.section = section;
      initLayout();
    }


    private void initLayout() {
        setLayout(new BorderLayout());
        setBackground(Color.white);

        // Festlegen Titel:
        headerLabel = new JLabel(section.getTitle()); // sub label of mainlabel
        Font fntKurz = headerLabel.getFont().deriveFont(Font.BOLD, 14);
        headerLabel.setFont(fntKurz);

        ContainerPanel titlePanel = new ContainerPanel();
        titlePanel.setLayout(new GridBagLayout());
        titlePanel.setBackground(getBackground());
        // A three-pixel bottom line in the section colour underlines the title, and the title bar
        // is fixed at 30 pixels high.
        titlePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 3, 0, section.getColor()));
        titlePanel.setPreferredSize(new Dimension((int) titlePanel.getPreferredSize().getWidth(), 30));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 1;
        // The header label in column 0 takes all extra width, which pushes the delete button in
        // column 1 to the right edge.
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        titlePanel.add(headerLabel, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.EAST;
        // The constraints object is reused; fill NONE keeps the delete button at its natural size.
        gbc.fill = GridBagConstraints.NONE;

        // The delete button exists only when the section is visible. Since leaving the list clears
        // its selection, moving the mouse to this button usually leaves nothing selected, and
        // performAction(true) then sends LOESCHEN with null arguments.
        if (section.isVisible()) {

          JfwButton deleteButton = new JfwButton();
          deleteButton.setIcon(new ImageIcon(ResourceLoader.getInstance().getResource("garbage.png")));
          deleteButton.setToolTipText(Localization.getInstance().getText("_loeschen"));
          deleteButton.setHideActionText(false);
          deleteButton.setBackground(getBackground());
          deleteButton.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
          deleteButton.setContentAreaFilled(false);
          deleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
          // The content area is filled only while the pointer is over the button, giving a hover
          // highlight.
          deleteButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                ((JButton) e.getComponent()).setContentAreaFilled(true);
                super.mouseEntered(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                ((JButton) e.getComponent()).setContentAreaFilled(false);
                super.mouseExited(e);
            }
          });
          deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performAction(true); // with delete flag
            }
          });
          titlePanel.add(deleteButton, gbc);
        }

        titlePanel.validate();
        add(titlePanel, BorderLayout.NORTH);
        // add list to center:
        add(getList(), BorderLayout.CENTER);
        validate();
    }

    protected JfwList getList() {
        // Created once; the panel listens to its own list for motion, mouse and key events, and
        // the data is loaded right after the renderer is installed.
        if (list == null) {
            list = new JfwList();
            list.setFont(getFont().deriveFont(14));
            list.setOpaque(false);
            list.addMouseMotionListener(this);
            list.addMouseListener(this);
            list.addKeyListener(this);
            list.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            list.setCellRenderer(new ListCellRenderer() {
                // A new panel is built for every cell on each render call; nothing is cached
                // between calls.
                public Component getListCellRendererComponent(JList list, Object cellValue, int index, boolean isSelected, boolean cellHasFocus) {
                    // Default icon, replaced for a completed LockableEntry when the section is
                    // enabled, and for the two marker strings.
                    String icon = "document_small_shadowless.png";
                    ContainerPanel listPanel = new ContainerPanel();
                    listPanel.setBackground(RecentFilesPanel.this.getBackground());
                    listPanel.setLayout(new BorderLayout());
                    ContainerPanel innerPanel = new ContainerPanel();
                    innerPanel.setOpaque(false);
                    innerPanel.setBackground(RecentFilesPanel.this.getBackground());

                    Border insets = null;
                    if (cellValue != null && cellValue instanceof LockableEntry && ((LockableEntry) cellValue).isCompleted() && section.isEnabled()) {
                        icon = "document_small_out.png";
                    }
                    if (cellValue != null && cellValue instanceof String && RecentFilesPanel.BROWSE_LABEL.equalsIgnoreCase((String)cellValue)) {
                        icon = "folder_out_small.png";
                    } else if (cellValue != null && cellValue instanceof String && RecentFilesPanel.NEW_LABEL.equalsIgnoreCase((String)cellValue)) {
                        icon = "document_new_small.png";
                    }
                    innerPanel.add(new JLabel(new ImageIcon(ResourceLoader.getInstance().getResource(icon))), BorderLayout.WEST);
                    innerPanel.add(Box.createHorizontalStrut(3), BorderLayout.EAST);

                    // A RecentEntry shows its display name in plain 12 point, 215 pixels wide. The
                    // browse marker shows the section label in bold with three pixels of top
                    // padding, and the new marker shows the localized "_menuItemNeu" with a
                    // coloured bottom line.
                    JLabel label = null;
                    if (cellValue != null && cellValue instanceof RecentEntry) {
                        RecentEntry mde = (RecentEntry)cellValue;
                        label = new JLabel(mde.getDisplayName());
                        Font fntKurz = label.getFont().deriveFont(Font.PLAIN, 12);
                        label.setFont(fntKurz);
                        label.setPreferredSize(new Dimension(215, label.getHeight()));
                    } else if (cellValue != null && cellValue instanceof String && RecentFilesPanel.BROWSE_LABEL.equalsIgnoreCase((String)cellValue)) {
                        label = new JLabel(section.getLabel());
                        Font fntKurz = label.getFont().deriveFont(Font.BOLD, 12);
                        label.setFont(fntKurz);
                        insets = BorderFactory.createEmptyBorder(3, 0, 0, 0); // top
                    } else if (cellValue != null && cellValue instanceof String && RecentFilesPanel.NEW_LABEL.equalsIgnoreCase((String)cellValue)) {
                        label = new LocalizedLabel("_menuItemNeu");
                        Font fntKurz = label.getFont().deriveFont(Font.BOLD, 12);
                        label.setFont(fntKurz);
                        insets = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, section.getColor()),
                            BorderFactory.createEmptyBorder(3, 0, 3, 0));
                    }

                    listPanel.add(innerPanel, BorderLayout.WEST);
                    listPanel.add(label, BorderLayout.CENTER);
                    // The first row gets three pixels of vertical padding unless a marker already
                    // set its own; for example, "Neu" at index 0 keeps its coloured border.
                    if (index == 0 && insets == null) {
                        insets = BorderFactory.createEmptyBorder(3, 0, 3, 0);
                    }
                    // top, left, bottom, right
                    Border bb = null;
                    // Every row except the last gets a one-pixel light gray separator, which is
                    // combined with the padding when there is any.
                    if (index != RecentFilesPanel.this.list.getModel().getSize() - 1) {
                        bb = BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(230, 230, 230));
                    } else {
                        bb = BorderFactory.createEmptyBorder();
                    }
                    if (insets != null) {
                        listPanel.setBorder(BorderFactory.createCompoundBorder(bb, insets));
                    } else {
                        listPanel.setBorder(bb);
                    }
                    // Selection colours go onto the cell panel, because the list itself is not
                    // opaque.
                    if (isSelected) {
                        listPanel.setBackground(list.getSelectionBackground());
                        listPanel.setForeground(list.getSelectionForeground());
                    }
                    return (listPanel);
                }
            });
            populateList();
        }
        list.validate();
        return list;
    }

    public void refresh() {
      populateList();
    }

    private void populateList() {
        // Does nothing before the list exists or without a section. The handle's collection is
        // copied into a new Vector, so adding markers leaves the source untouched. For example,
        // with two recent files, an enabled and selectable section gives ["Neu", file1, file2,
        // "Durchsuchen"].
        if (list != null && section != null) {
            Vector<Object> v = null;
            if (section.getActionType() == LocaleSwitchable.StartPanelAction.MIGRIEREN) {
                // For MIGRIEREN sections the recent files are listed; every other action type
                // lists the last-used files, and a null handle gives an empty list.
                v = (section.getFileHandle() != null) ? new Vector<Object>(section.getFileHandle().getRecentFiles()) : new Vector<Object>();
            } else {
                v = (section.getFileHandle() != null) ? new Vector<Object>(section.getFileHandle().getLastUsedFiles()) : new Vector<Object>();
            }
            // Entry 'Neuer Eintrag' hinzufuegen:
            if (section.isEnabled())
              v.add(0, RecentFilesPanel.NEW_LABEL);
            // Entry 'durchsuchen...' hinzufuegen:
            if (section.isSelectable()) {
                v.add(RecentFilesPanel.BROWSE_LABEL);
            }
            // list is already non-null here, so getList returns it without building it again; this
            // is what lets getList call populateList during creation.
            getList().setListData(v);
        }
    }

    /**
     * Handles the different possible user activities within the StartPanel.
     * @param deleteEntry Indicates if the fact, that the user wants to delete an entry.
     */
    public void performAction(boolean deleteEntry) {
        // The delete flag overrides the section's action type.
        LocaleSwitchable.StartPanelAction action;
        // Falls Loeschung, dann Aktion in jedem Fall 'loeschen':
        if (deleteEntry) {
          action = LocaleSwitchable.StartPanelAction.LOESCHEN;
        } else {
          action = section.getActionType();
        }
        logger.info("StartPanel activity: " + action);
        // A RecentEntry is sent with itself as the only argument, and the browse marker is sent
        // with null. The new marker always sends NEU, even with the delete flag set. With no
        // selection, only a delete sends anything, and then with null arguments.
        if (list.getSelectedValue() != null && list.getSelectedValue() instanceof RecentEntry) {
            RecentEntry mde = (RecentEntry)list.getSelectedValue();
            listener.performAction(action, new Object[] {mde});
        } else if (list.getSelectedValue() instanceof String && RecentFilesPanel.BROWSE_LABEL.equals(list.getSelectedValue())) {
            listener.performAction(action, null);
        } else if (list.getSelectedValue() instanceof String && RecentFilesPanel.NEW_LABEL.equals(list.getSelectedValue())) {
            listener.performAction(LocaleSwitchable.StartPanelAction.NEU, null);
        } else if (deleteEntry) {
          listener.performAction(action, null);
        }
    }


    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        // The row comes from the pointer's y divided by the average height of the visible cells.
        // For example, with rows 0 to 4 visible in a 150-pixel rectangle, each row is 30 pixels,
        // so y = 95 gives index 3.
        if (e.getComponent() == list) {
            Point mouse = e.getPoint();
            int index = -1;
            int visibleItems = list.getLastVisibleIndex()-list.getFirstVisibleIndex()+1;

            Rectangle r = list.getCellBounds(list.getFirstVisibleIndex(), list.getLastVisibleIndex());
            if (r != null) {
                int listitemHeight = r.height/visibleItems;
                index = (int) mouse.getY()/listitemHeight;
            }
            // Clamped to the last visible row; if the bounds are null, index stays -1 and the
            // selection is left unchanged.
            index = Math.min(index, list.getLastVisibleIndex()); // index out of bounds sonst
            if (index != -1)
                list.setSelectedIndex(index);
              // Setzen neuer Tooltip bzw. null eventuell wenn schon der gleiche gesetzt wurde !
            if (!(list.getSelectedValue() instanceof RecentEntry) || list.getSelectedValue() == null || list.getSelectedValue().equals(Localization.getInstance().getString("_Durchsuchen"))) {
                // Any selection other than a RecentEntry, including the marker strings and no
                // selection, removes the tooltip.
                list.setToolTipText(null);
            } else {
                RecentEntry mde = (RecentEntry) list.getSelectedValue();
                // The tooltip is the file's absolute path, prefixed by the localized completed
                // text when the entry is completed.
                if (((LockableEntry)mde).isCompleted()) {
                    list.setToolTipText(Localization.getInstance().getText("_tooltipSteAbgeschlossen") + " - " + mde.getFile().getAbsolutePath());
                } else {
                    list.setToolTipText(mde.getFile().getAbsolutePath());
                }
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        if (e.getSource().equals(list)) {
            // Because mouseMoved already selects the hovered row, this records the row under the
            // pointer at press time.
            pressedIndex = list.getSelectedIndex();
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.getSource().equals(list)) {
            // The action runs only if the selection is the same at release as at press, so a
            // release after the selection has moved to another row does nothing.
            if (list.getSelectedIndex() == pressedIndex) {
                    performAction(false);
              }
        }
        // Reset after every release, whatever its source, so a stale index cannot match the next
        // release.
        pressedIndex = -1;
    }


    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        // Clears the hover selection so no row stays highlighted once the pointer leaves the list.
        list.clearSelection();
    }

    public void keyPressed(KeyEvent e) {
        // Enter acts on the current selection just as a click does.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            performAction(false);
        }
    }

    public void keyTyped(KeyEvent e) {}

    public void keyReleased(KeyEvent e) {}


    public void repaint() {
      // Every repaint reloads the list data. It may be called before list or section is set;
      // populateList's null checks make that call a no-op.
      populateList();
      super.repaint();
    }

}
