/*
 * Carries the query Address that a SearchTask is about to search for, so handlers can act before
 * the request is sent.
 */
package bkg.adressenbatch.locator.events;

import bkg.adressenbatch.locator.SearchTask;
import bkg.adressenbatch.model.Address;

/**
 * Ereignis vor einem Suchaufruf.
 */
public class BeforeSearchEvent extends SearchTaskEvent {
    private final Address search;

    public BeforeSearchEvent(SearchTask searchTask, Address search) {
        super(searchTask);
        this.search = search;
    }

    public Address getSearch() {
        return search;
    }
}
