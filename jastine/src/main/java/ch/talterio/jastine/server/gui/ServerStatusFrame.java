/*
 * Status window for a JstServer with one tab of sessions and one tab for each ContextStore that
 * ServerManager lists. The session tab shows the server's session table model, and a popup menu on
 * it kills the selected sessions through the server. Every context tab gets its table model from
 * its ContextStore. Closing the window, by the close button or the window frame, goes through
 * close(), which asks the server to hide the frame instead of disposing it.
 */
package ch.talterio.jastine.server.gui;

import ch.talterio.jastine.server.ContextStore;
import ch.talterio.jastine.server.JstServer;
import ch.talterio.jastine.server.ServerManager;
import ch.talterio.jastine.server.Session;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.action.JfwAction;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.ui.JfwFrame;
import ch.talterio.jfw.ui.JfwMenuItem;
import ch.talterio.jfw.ui.JfwPopupMenu;
import ch.talterio.jfw.ui.JfwScrollPane;
import ch.talterio.jfw.ui.JfwTabbedPane;
import ch.talterio.jfw.ui.JfwTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

/**
 * Übersicht über die Serverzustände.
 */
public class ServerStatusFrame extends JfwFrame
{
	private JstServer server = null;

	private ContainerPanel contentPanel;
	
	private JfwTabbedPane tabbedPane;
	private JfwScrollPane sessionScrollPane;
	private JfwTable sessionTable;
	
	private JfwScrollPane contextScrollPane;
	private JfwTable contextTable;
	
	private ContainerPanel buttonPanel;
	private JfwButton closeButton;

	private JfwAction killSessionsItem;
	
	
	/**
	 * The tab set is built once here, so context stores added to ServerManager later get no tab.
	 */
	public ServerStatusFrame(JstServer server) throws HeadlessException
	{
		this.setTitle("_jastineServerStatus");
		this.server = server;
		this.buildUi();
		this.pack();
	}
	
	private void buildUi()
	{
		// The default close is disabled so that closing the window from the frame also goes
		// through close().
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				ServerStatusFrame.this.close();
			}
		});
		
		this.contentPanel = new ContainerPanel(new BorderLayout());
		
		this.tabbedPane = new JfwTabbedPane();
		
		this.sessionScrollPane = new JfwScrollPane();
		// The session table shares the server's model, and at least five columns must exist for
		// the width settings below.
		this.sessionTable = new JfwTable(this.server.getSessionTableModel());
		this.sessionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.sessionTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		this.sessionTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		this.sessionTable.getColumnModel().getColumn(2).setPreferredWidth(100);
		this.sessionTable.getColumnModel().getColumn(3).setPreferredWidth(110);
		this.sessionTable.getColumnModel().getColumn(4).setPreferredWidth(110);
		// With auto-resize off the column widths stay as set and wider content scrolls
		// horizontally.
		this.sessionTable.setAutoResizeMode(JfwTable.AUTO_RESIZE_OFF);
		this.sessionScrollPane.setViewportView(this.sessionTable);
		Dimension size = this.sessionScrollPane.getPreferredSize();
		// Fixes the width at 640 while keeping the height the scroll pane computed.
		this.sessionScrollPane.setPreferredSize(new Dimension(640, size.height));
		
		this.tabbedPane.add("_jastineServerSessionsTab", this.sessionScrollPane);

		Iterator contexts = ServerManager.getInstance().getContextIterator();
		ContextStore context = null;
		while(contexts.hasNext())
		{
			context = (ContextStore)contexts.next();

			// These fields are overwritten on each pass, so after the loop they refer only to the
			// last context's table; each tab keeps its own scroll pane.
			this.contextScrollPane = new JfwScrollPane();
			this.contextTable = new JfwTable(context.getTableModel());
			// The context table model must offer at least 13 columns, because the width settings
			// below address columns 0 to 12.
			this.contextTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.contextTable.getColumnModel().getColumn(0).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(1).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(2).setPreferredWidth(200);
			this.contextTable.getColumnModel().getColumn(3).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(4).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(5).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(6).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(7).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(8).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(9).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(10).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(11).setPreferredWidth(100);
			this.contextTable.getColumnModel().getColumn(12).setPreferredWidth(100);
			this.contextTable.setAutoResizeMode(JfwTable.AUTO_RESIZE_OFF);
			this.contextScrollPane.setViewportView(this.contextTable);
			
			// The title joins the localized tab label and the context name with a space.
			this.tabbedPane.add(Localization.getInstance().getString("_jastineServerContextTab")+" "+context.getContextName(), this.contextScrollPane);
		}
	
		this.contentPanel.add(this.tabbedPane, BorderLayout.CENTER);

		this.buttonPanel = new ContainerPanel(new FlowLayout(FlowLayout.RIGHT));
		this.closeButton = new JfwButton("_buttonClose");
		this.closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ServerStatusFrame.this.close();
			}
		});
		
		this.buttonPanel.add(this.closeButton);
		
		this.contentPanel.add(this.buttonPanel, BorderLayout.SOUTH);
		
		this.setContentPane(this.contentPanel);

				// The popup opens at the pointer position inside the session table when the mouse
				// release is the platform's popup trigger.
				this.sessionTable.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent e)
				{
					if(e.isPopupTrigger())
					{
						JfwPopupMenu menu = ServerStatusFrame.this.createPopupMenu();
						if(menu != null)
							menu.show(ServerStatusFrame.this.sessionTable, e.getX(), e.getY());
					}
				}
			});
		
	}
	
	/**
	 * Schliesst die Ansicht.
	 */
	public void close()
	{
		// Hiding is left to the server; the frame is not disposed here.
		this.server.hide();
	}

	private void killSelectedSessions()
	{
		// Selected rows are mapped to sessions before any is killed, so a kill that changes the
		// table cannot shift the remaining indices; an empty selection kills nothing.
		int[] rows = this.sessionTable.getSelectedRows();
		ArrayList sessions = new ArrayList();
		for(int i = 0; i < rows.length; i++)
		{
			sessions.add(this.server.getSessionTableModel().getSession(rows[i]));
		}
		
		Iterator iter = sessions.iterator();
		Session session = null;
		while(iter.hasNext())
		{
			session = (Session)iter.next();
			this.server.killSession(session);
		}
	}
	
	private JfwAction getKillSessionsItem()
	{
		// Created on first use and reused by every popup menu built afterwards.
		if(this.killSessionsItem == null)
		{
			this.killSessionsItem = new JfwAction("_jastineServerKillSessionsMenuItem")
			{
				public void performAction(ActionEvent e)
				{
					ServerStatusFrame.this.killSelectedSessions();
				}
			};
		}
		
		return this.killSessionsItem;
	}
	
	private JfwPopupMenu createPopupMenu()
	{
		// A new menu is built for each popup, all sharing the same kill action.
		JfwPopupMenu menu = new JfwPopupMenu();
		menu.add(new JfwMenuItem(this.getKillSessionsItem()));
		return menu;
	}
}
