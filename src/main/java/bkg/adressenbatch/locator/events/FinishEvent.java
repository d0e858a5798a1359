package bkg.adressenbatch.locator.events;

import bkg.adressenbatch.locator.SearchTask;

/**
 * Ereignis als Wrapper für den Abschluss der Suche.
 */
public class FinishEvent extends SearchTaskEvent {

    /**
     * BatchSearchEventHandler shows the final duration and full progress, then closes its writer.
     */
    public FinishEvent(SearchTask searchTask) {
        super(searchTask);
    }
}
