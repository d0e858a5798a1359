package bkg.adressenbatch.locator.events;

import bkg.adressenbatch.locator.SearchTask;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.GeocodeResponse;

/**
 * Ein WFS-Geocoder Suche wurde durchgeführt. Liefert die Referenz auf die genutzte {@link SearchTask}, die eigentliche Suchanfrage (Address) und das Ergebnis der Suche {@link GeocodeResponse}
 */
public class AfterSearchEvent extends SearchTaskEvent {
    /**
     * The query as submitted. The result may hold several hits, from which BatchSearchEventHandler
     * takes the best match.
     */
    private final Address input;
    private final GeocodeResponse result;

    public AfterSearchEvent(SearchTask searchTask, Address input, GeocodeResponse result) {
        super(searchTask);
        this.input = input;
        this.result = result;
    }

    public Address getInput() {
        return input;
    }

    public GeocodeResponse getResult() {
        return result;
    }
}
