package bkg.adressenbatch.locator.events;

import bkg.adressenbatch.locator.SearchTask;

/**
 * Ereignis als Wrapper für einen Suchstart.
 */
public class StartEvent extends SearchTaskEvent {

    /**
     * Sets the time origin for all duration figures in BatchSearchEventHandler.
     */
    public StartEvent(SearchTask searchTask) {
        super(searchTask);
    }
}
