/*
 * Workflow navigation history that first moves between tabs of the current form page and only uses
 * the page history at the first or last tab. Entries arrive through a HistoryChangedEvent
 * listener, which pushes a HistoryEntry for the referenced page unless navigation is in progress,
 * first removing an earlier equal entry when the delegate asks for unique entries. A
 * ProjectClosedEvent with step 1 clears the history. The shared instance is created lazily; the
 * constructor registers both listeners with the EventDispatcher, and destruct removes them, clears
 * the history and drops the instance.
 */
package ch.talterio.jastine.pub.workflow;

import ch.talterio.jastine.PageReference;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.link.HistoryChangedEvent;
import ch.talterio.jastine.link.ProjectClosedEvent;
import ch.talterio.jfw.event.Event;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.event.EventListener;
import ch.talterio.jfw.history.HistoryHandler;
import ch.talterio.jfw.history.HistoryItem;
import ch.talterio.jfw.history.HistoryManager;
import ch.talterio.jfw.history.NavigationHistory;

import org.apache.log4j.Logger;

public class WorkflowHistoryManager
        extends NavigationHistory
        implements HistoryHandler
{

    static final Logger LOG = Logger.getLogger("jastine.pub.workflow.JstWorkflowHistoryManager");

    private static WorkflowHistoryManager INSTANCE;

    /**
     * Kept so destruct can remove exactly these listeners from the dispatcher.
     */
    private EventListener changeListener;
    private EventListener stepListener;
    private HistoryManager delegate;

    /**
     * Each construction, including the one made by getInstance, registers a fresh pair of
     * listeners.
     */
    public WorkflowHistoryManager()
    {
        registerListeners();
    }

    public static synchronized WorkflowHistoryManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new WorkflowHistoryManager();
        }
        return INSTANCE;
    }

    /**
     * Passing null restores the fallback to the application configuration in getDelegate.
     */
    public void setDelegate(HistoryManager anAppConfig)
    {
        delegate = anAppConfig;
    }

    public HistoryManager getDelegate()
    {
        if (delegate == null)
        {
            return TaxManager.getInstance().getAppConfig();
        }
        else
        {
            return delegate;
        }
    }

    @Override
    public boolean canGoBack()
    {
        ChangeNotifier page = TaxManager.getInstance().getCurrentFormPage();
        // Tab indices are treated as 1-based: any tab after the first can go back within the form.
        // Example: on tab 3 of a 5-page form this returns true without looking at the history.
        if (page != null && page.getTabIndex() > 1)
        {
            return true;
        }
        else
        {
            return super.canGoBack();
        }
    }

    public boolean canGoForward()
    {
        ChangeNotifier page = TaxManager.getInstance().getCurrentFormPage();
        // Forward stays within the form while the tab index is below its page count; on tab 5 of 5
        // the answer comes from the history.
        if (page != null && page.getTabIndex() < page.getForm().getPageCount())
        {
            return true;
        }
        else
        {
            return super.canGoForward();
        }
    }

    public void goForward()
    {
        ChangeNotifier page = TaxManager.getInstance().getCurrentFormPage();
        // With no current page the index stays 0 and the history step is taken. Example: tab 3 of
        // 5 shows tab 4.
        int pageNumber = page != null ? page.getTabIndex() : 0;
        if (page != null && pageNumber < page.getForm().getPageCount())
        {
            pageNumber ++;
            navigateTo(pageNumber);
        }
        else
        {
            // At the last page this steps forward in the history.
            super.goForward();
            refresh();
        }
    }

    @Override
    public void goBack()
    {
        ChangeNotifier page = TaxManager.getInstance().getCurrentFormPage();
        int pageNumber = page != null ? page.getTabIndex() : 0;
        // Only the index is tested here; with no current page it is 0, so the history branch runs.
        // Example: tab 2 goes to tab 1, while tab 1 steps back in the history.
        if (pageNumber > 1)
        {
            pageNumber --;
            navigateTo(pageNumber);
        }
        else
        {
            super.goBack();
            refresh();
        }
    }

    @Override
    public void push(HistoryItem joA)
    {
        // Pushes made while the history itself is navigating are dropped, so replaying an entry
        // does not add it again.
        if (isNavigating() || joA == null)
        {
            return;
        }

        // Example: with the pointer at 2 on an entry whose key equals the new one, the pointer
        // moves to 1 before the push below; at position 0 the history is emptied instead.
        if (joA.equals(getEntry(getPosition())))
        {
            // new entry equals the entry at the history pointer
            if (getPosition() == 0)
            {
                // history gets empty
                clear();
            }
            else
            {
                // go one entry back
                setPosition(getPosition() - 1);
                refresh();
            }
        }

        // ... und jetzt pushen
        PageReference entry = (PageReference) joA.getItem();
        // Stores a new PageReference holding only the key and the page, with null as the third
        // argument, rather than the caller's reference object.
        PageReference copy = new PageReference(entry.getKey(), entry.getPage(), null);
        super.push(new HistoryEntry(copy));
    }


    /**
     * Assumes a current form page exists; both callers check this first. The tab change does not
     * move the history pointer, so fireStateChanged is what tells state listeners about it.
     */
    protected void navigateTo(int pageNumber)
    {
        ChangeNotifier page = TaxManager.getInstance().getCurrentFormPage();
        TaxManager.getInstance().showFormPage(page.getForm(), pageNumber);
        super.fireStateChanged();
    }


    /**
     * Navigates by the reference's full string through TaxManager.jumpTo rather than by tab index.
     */
    public void openEntry(HistoryItem entry)
    {
        PageReference e = (PageReference) entry.getItem();
        TaxManager.getInstance().jumpTo(e.toFullString());
    }


    /**
     * Scans from the newest index down to 1, so index 0 is never matched. At the first match the
     * pointer is set there; push then finds the equal entry at the pointer, moves back one and
     * pushes the entry again. Example: size 4, match at 2, pointer goes to 2, then 1, then the
     * push.
     */
    private void removeEntry(PageReference anEntry)
    {
        HistoryEntry entry = new HistoryEntry(anEntry);

        // only compare with history from pos "size -1" down to "1"
        for (int i = size() - 1; i > 0; i--)
        {
            if (((HistoryEntry) getEntry(i)).equals(entry))
            {
                // replace if entry is in history
                setPosition(i);
                refresh();
                push(entry);
                break;
            }
        }
    }

    protected void registerListeners()
    {
        changeListener = new EventListener()
        {
            public void eventReceived(Event event)
            {
                HistoryChangedEvent hce = (HistoryChangedEvent) event;
                // Uniqueness is asked of the delegate for every event, so changing the delegate
                // affects later events.
                if (getDelegate().isUniqueEntries())
                {
                    removeEntry(hce.getReference());
                }
                if (!isNavigating())
                {
                    push(new HistoryEntry(hce.getReference()));
                }

            }
        };
        stepListener = new EventListener()
        {
            public void eventReceived(Event event)
            {
                ProjectClosedEvent spce = (ProjectClosedEvent) event;
                int step = spce.getStep();
                // Only step 1 of a project close clears the history; other steps leave it as is.
                if (step == 1)
                {
                    clear();
                }
            }
        };
        EventDispatcher.getInstance().addListener(HistoryChangedEvent.class, changeListener);
        EventDispatcher.getInstance().addListener(ProjectClosedEvent.class, stepListener);
    }

    /**
     * The null checks let a repeated call skip listener removal, while clear and the INSTANCE
     * reset run every time.
     */
    public final synchronized void destruct()
    {
        if (changeListener != null)
        {
            EventDispatcher.getInstance().removeListener(changeListener);
            changeListener = null;
        }
        if (stepListener != null)
        {
            EventDispatcher.getInstance().removeListener(stepListener);
            stepListener = null;
        }
        clear();
        INSTANCE = null;
    }

    private void dumpHistory()
    {
        // The string is built only when debug logging is on, with entries joined by " ; ".
        if (LOG.isDebugEnabled())
        {
            String dump = "";
            for (int i = 0; i < size(); i++)
            {
                PageReference tmp = (PageReference) getEntry(i).getItem();
                if (i == 0)
                {
                    dump += tmp;
                }
                else
                {
                    dump += (" ; " + tmp);
                }
            }
            LOG.debug("History-Dump: " + dump);
        }
    }

}
