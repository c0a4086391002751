package ch.talterio.jastine;

import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.link.HistoryChangedEvent;
import ch.talterio.jastine.link.HistoryEvent;
import ch.talterio.jastine.link.LoadFinishedEvent;
import ch.talterio.jastine.link.LoadStartedEvent;
import ch.talterio.jastine.link.ModelEvent;
import ch.talterio.jastine.link.PathLink;
import ch.talterio.jastine.link.ProjectClosedEvent;
import ch.talterio.jastine.link.ProjectEvent;
import ch.talterio.jastine.link.RepaintEvent;
import ch.talterio.jastine.link.TreeRebuildEvent;
import ch.talterio.jastine.mask.navigation.event.ViewChangedEvent;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.StatusCheck;
import ch.talterio.jfw.event.Event;
import ch.talterio.jfw.event.EventBus;
import ch.talterio.jfw.event.EventListener;

import java.util.Iterator;

/**
 * Changes status flags when needed. The status flags depend on the content of a form, or the instances of child forms.
 */
public class StatusEventHandler implements EventListener {

	/** Flag is used while loading and rebuilding model to suppress event handling. */
	private boolean suppressed = false;

	/**
	 * init.
	 */
	StatusEventHandler() {
		init();
		registerListeners();
	}

	private void init() {
	}

	/**
	 * Registers this handler for all events that may change the status of instances.
	 */
	private void registerListeners() {
		EventBus.getInstance().addListener(RepaintEvent.class, this);
		EventBus.getInstance().addListener(ProjectClosedEvent.class, this);
		EventBus.getInstance().addListener(ViewChangedEvent.class, this);
		EventBus.getInstance().addListener(TreeRebuildEvent.class, this);
		EventBus.getInstance().addListener(HistoryChangedEvent.class, this);
		EventBus.getInstance().addListener(LoadStartedEvent.class, this);
		EventBus.getInstance().addListener(LoadFinishedEvent.class, this);
		EventBus.getInstance().addListener(HistoryEvent.class, this);
	}

	/**
	 * Updates the status of all instances.
	 */
	public void refreshAll() {
		updateAllStatus();
	}

	public void eventReceived(final Event event) {
		if (event instanceof LoadStartedEvent) {
			suppressed = true;
		}
		if (event instanceof LoadFinishedEvent) {
			suppressed = false;
			updateCurrentStatus();
		}
		if (event instanceof HistoryEvent) {
			// History actions 5 and 6 bracket a replay the same way load start and finish do.
			if (5 == ((HistoryEvent) event).getAction()) {
				suppressed = true;
			} else if (6 == ((HistoryEvent) event).getAction()) {
				suppressed = false;
				updateCurrentStatus();
			}
		}
		if (event instanceof ProjectEvent) {
			final ProjectEvent projectEvent = (ProjectEvent) event;
			// Events for a model other than the active one are ignored.
			if (TaxManager.getInstance().getTaxModel() != projectEvent.getModel()) {
				return; // not for us
			}
			if (event instanceof RepaintEvent) {
				updateCurrentStatus();
			} else if (event instanceof ProjectClosedEvent) {
				ProjectClosedEvent pce = (ProjectClosedEvent) event;
				updateAllStatus();
			} else if (event instanceof ModelEvent) {
				if (((ModelEvent) event).getModel() == TaxManager.getInstance().getTaxModel()) {
					updateAllStatus();
				}
			} else if (event instanceof ViewChangedEvent) {
				updateAllStatus();
			} else if (event instanceof TreeRebuildEvent) {
				updateAllStatus();
			} else if (event instanceof HistoryChangedEvent) {
				if (null != TaxManager.getInstance().getTaxModelData().findInstance(
						((HistoryChangedEvent) event).getKey())) {
					updateCurrentStatus();
				}
			}
		}
	}

	/**
	 * Updates the status for all instances at once, without posting events.
	 */
	private void updateAllStatus() {
		suppressed = true;
		final Iterator it = TaxManager.getInstance().getTaxModelData().instances();
		while (it.hasNext()) {
			final FormInstance instance = (FormInstance) it.next();
			if (instance.getForm().getStatusLevel() == 1) {
				applyStatus(instance);
			}
		}
		suppressed = false;
	}

	/**
	 * Updates status indicators for the instance the user currently sits on.
	 */
	private void updateCurrentStatus() {
		final ChangeNotifier fp = TaxManager.getInstance().getCurrentFormPage();
		if (null == fp) {
			// no more forms open...
			return;
		}
		updateStatusFor(fp.getFormInstance());
	}

	public void updateStatusFor(final FormInstance changedInstance) {
		if (suppressed || null == changedInstance) {
			return;
		}

		// Flags are compared before and after so the changed instance is repainted only if its
		// status really changed.
		int before = changedInstance.getStatusFlags();

		// evaluate the instance whose data changed...
		applyStatus(changedInstance);

		// if flags have changed - repaint key etc
		if (before != changedInstance.getStatusFlags()) {
			final PathLink pl = new PathLink(TaxManager.getInstance().getTaxModel(), changedInstance.getForm().getId(),
					changedInstance.getKey());
			EventBus.getInstance().post(pl);
		}

		/** if this has a parent, update all it's other children (siblings) */
		FormInstance parent = changedInstance.getParent();
		// Siblings are re-evaluated but not repainted, since their flags may depend on the changed
		// instance.
		if (null != parent) {
			for (final Iterator it = TaxManager.getInstance().getTaxModelData().getChildren(parent); it.hasNext();) {
				final FormInstance child = (FormInstance) it.next();
				if (child != changedInstance) {
					applyStatus(child);
				}
			}
		}

		// loop through all parent instances
		while (null != parent) {
			before = parent.getStatusFlags();
			applyStatus(parent);

			// repaint key in list, and binders too
			final PathLink pl = new PathLink(TaxManager.getInstance().getTaxModel(), parent.getForm().getId(), parent
					.getKey());
			EventBus.getInstance().post(pl);

			parent = parent.getParent();
		}
	}

	/**
	 * Evaluates the current status of the given instance, and sets the according flags.
	 */
	private void applyStatus(final FormInstance instance) {
		final StatusCheck.Result result = TaxManager.getInstance().getTaxModelData().getStatusCheck(
				instance.getForm().getId()).evaluate(instance);

		// Red sets flags 16 and 1, yellow only 1, green clears both; any other result leaves the
		// flags unchanged.
		if (result == StatusCheck.Result.STATUS_RED) {
			instance.setFlag(16);
			instance.setFlag(1);
		} else if (result == StatusCheck.Result.STATUS_YELLOW) {
			instance.clearFlag(16);
			instance.setFlag(1);
		} else if (result == StatusCheck.Result.STATUS_GREEN) {
			instance.clearFlag(16);
			instance.clearFlag(1);
		}
	}
}
