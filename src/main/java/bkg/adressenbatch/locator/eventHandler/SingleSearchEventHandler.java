package bkg.adressenbatch.locator.eventHandler;

import bkg.adressenbatch.locator.WFSLocater;
import bkg.adressenbatch.locator.events.AfterSearchEvent;
import bkg.adressenbatch.locator.events.InvalidInputEvent;
import bkg.adressenbatch.locator.events.SearchTaskEvent;
import bkg.adressenbatch.model.GeocodeResponse;
import bkg.adressenbatch.view.SingleSearchPanel;

import java.io.IOException;

/**
 * Der SingleSearchEventHandler verwaltet die Ereignisse des SingleSearchPanel-Tabs
 */
public class SingleSearchEventHandler implements EventHandler {
    /**
     * Referenz auf das SingleSearchPanel
     */
    private final SingleSearchPanel view;

    /**
     * Konstruktor
     *
     * @param view setzt das SingleSearchPanel
     */
    public SingleSearchEventHandler(final SingleSearchPanel view) {
        this.view = view;
    }

    @Override
    public void handleEvent(SearchTaskEvent event) throws IOException {
        // Only hits and invalid inputs are handled here. All other events are ignored.
        if (event instanceof AfterSearchEvent) {
            handleAfterSearchEvent((AfterSearchEvent) event);
            return;
        }
        if (event instanceof InvalidInputEvent) {
            handleLocationErrorEvent((InvalidInputEvent) event);
        }
    }


    /**
     * Behandelt das AfterSearchEvent
     *
     * @param event ein {@link AfterSearchEvent}
     * @throws IOException wenn die Suche keine Treffer geliefert hat
     */
    private void handleAfterSearchEvent(AfterSearchEvent event) throws IOException {
        GeocodeResponse result = event.getResult();
        if (view != null) {
            // The cast requires the task's strategy to be a WFSLocater, otherwise a
            // ClassCastException is thrown.
            view.setLastQuery(((WFSLocater) event.getSearchTask().getStrategy()).getQuery());
            view.setLastResponse(result);
        }

        // The panel is updated before this check, so it shows the query and the empty response
        // even when there are no hits.
        if (result.getNumberOfFeatures() == 0) {
            throw new IOException("Keine Treffer!");
        }
    }

    /**
     * Behandelt das InvalidInputEvent
     *
     * @param event ein {@link InvalidInputEvent}
     * @throws IOException wird nicht benutzt
     */
    private void handleLocationErrorEvent(InvalidInputEvent event) throws IOException {
        // This is unchecked, so callers see it as a RuntimeException rather than as the declared
        // IOException.
        throw new IllegalArgumentException(String.format("Ungültige Adresseingabe! Code %d", event.getCode()));
    }


}
