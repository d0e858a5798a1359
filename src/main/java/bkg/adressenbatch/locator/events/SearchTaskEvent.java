package bkg.adressenbatch.locator.events;

import bkg.adressenbatch.locator.SearchTask;

/**
 * Dies ist die Basisklasse für alle Suchereignis. Über den SearchTask sind auch die anderen beteiligten Objekte
 * erreichbar.
 */
public abstract class SearchTaskEvent {

    /**
     * This is not checked for null. SingleSearchEventHandler reads the search strategy through it.
     */
    private final SearchTask searchTask;

    public SearchTaskEvent(SearchTask searchTask) {
        this.searchTask = searchTask;
    }

    public SearchTask getSearchTask() {
        return searchTask;
    }
}
