/*
 * Base for the search buttons: a click or the Enter key starts a task built by the subclass, and a
 * second trigger while that task runs cancels it. The action also receives the task's events,
 * clearing its task and active flag on finish or cancel, and sends errors to the parent's error
 * display.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.locator.SearchTask;
import bkg.adressenbatch.locator.WFSLocater;
import bkg.adressenbatch.locator.eventHandler.ErrorHandler;
import bkg.adressenbatch.locator.eventHandler.EventHandler;
import bkg.adressenbatch.locator.events.CancelEvent;
import bkg.adressenbatch.locator.events.FinishEvent;
import bkg.adressenbatch.locator.events.SearchTaskEvent;
import bkg.adressenbatch.model.RequestDataInput;
import bkg.adressenbatch.view.SearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

/*
 * Starts a locating request, or cancels the running one
 */
public abstract class SearchAction
	implements ActionListener, KeyListener, EventHandler, ErrorHandler {
	/**
	 * Null whenever no search is pending; searchAddress uses it to decide between starting and
	 * cancelling.
	 */
	protected SearchTask task = null;
	protected final SearchPanel searchPanel;
	protected boolean active = false;

	protected SearchAction(SearchPanel searchPanel) {
		this.searchPanel = searchPanel;
	}

	public boolean isActive() {
		return this.active;
	}
		
	/**
	 * The panel is told the search is finished exactly when the action becomes inactive.
	 */
	public void setActive(boolean active) {
		this.active = active;
		this.searchPanel.updateSearchFinished(!active);
	}

	public void actionPerformed(ActionEvent e) {
		searchAddress();
	}

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER) {
			searchAddress();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void handleEvent(SearchTaskEvent event) throws Exception {
		if (event instanceof FinishEvent
				|| event instanceof CancelEvent) {

			this.task = null;
			setActive(false);
		}
	}

	@Override
	public void onError(Throwable e) {
		this.searchPanel.getParent().showError(e);
	}

	public void searchAddress() {
		// Cancelling clears the field at once, so the next trigger builds a fresh task even before
		// the cancel event arrives.
		if (task != null && !task.isDone()) {
			task.cancel(true);
			task = null;
			return;
		}
		try {
			task = getSearchTask(
				this.searchPanel.getInput()
			);
			setActive(true);
			task.execute();
		}
		catch (Exception e) {
			this.searchPanel.getParent().showError(e);
		}
	}

	protected WFSLocater getLocateStrategy(RequestDataInput input) {

		// locator for the input's service
		WFSLocater strategy = new WFSLocater(
			input.getBaseUrl(), -1, input.isReverse()
		);
		// A service EPSG code of 25832, for example, becomes the srs name 'EPSG:25832'.
		strategy.setSrsName("EPSG:" + input.getEpsg());

		return strategy;
	}

	protected abstract SearchTask getSearchTask(RequestDataInput input) 
		throws IOException;
}
