/*
 * Builds the task for a single interactive lookup: it validates the panel input, marks the action
 * active and runs a plain SearchTask over the input's iterator without a header row. Events go to
 * a SingleSearchEventHandler that updates the panel, registered before this action's own handler.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.io.AddressIterable;
import bkg.adressenbatch.locator.SearchTask;
import bkg.adressenbatch.locator.WFSLocater;
import bkg.adressenbatch.locator.eventHandler.EventHandler;
import bkg.adressenbatch.locator.eventHandler.SingleSearchEventHandler;
import bkg.adressenbatch.model.RequestDataInput;
import bkg.adressenbatch.view.SingleSearchPanel;

import java.io.IOException;

public class SingleSearchAction extends SearchAction {

	private SingleSearchPanel singleSearchPanel;

	public SingleSearchAction(SingleSearchPanel singleSearchPanel) {
		super(singleSearchPanel);
		this.singleSearchPanel = singleSearchPanel;
	}
	
	@Override
	protected SearchTask getSearchTask(RequestDataInput input) throws IOException {

		// Reverse lookups need both coordinates and forward lookups need a valid address; each
		// case gets its own message, and nothing is activated.
		if (!input.isValid()) {
			if (input.isReverse()) {
				throw new IllegalArgumentException("Sie m\u00fcssen X und Y angeben.");			
			}			
			throw new IllegalArgumentException("Sie m\u00fcssen eine g\u00fcltige Adresse angeben.");
		}

		// activate
		setActive(true);
		
		// single line iterator
		AddressIterable addresses = input.getAddressIterator(false);

		// init handler
		EventHandler handler = new SingleSearchEventHandler(
			this.singleSearchPanel
		);

		// add handler and fetch data
		WFSLocater strategy = getLocateStrategy(input);
		SearchTask task = new SearchTask(strategy, addresses, this);
		task.addEventHandler(handler);
		task.addEventHandler(this);

		return task;
	}
	
}
