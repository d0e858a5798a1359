package bkg.adressenbatch.locator.events;

import bkg.adressenbatch.locator.SearchTask;

/**
 * Ereignis als Wrapper für den Abbruch durch den Nutzer.
 */
public class CancelEvent extends SearchTaskEvent {
    /**
     * BatchSearchEventHandler closes its writer on this event without updating the view.
     */
    public CancelEvent(SearchTask searchTask) {
        super(searchTask);
    }
}
