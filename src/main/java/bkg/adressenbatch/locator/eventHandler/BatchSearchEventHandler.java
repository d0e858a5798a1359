package bkg.adressenbatch.locator.eventHandler;

import bkg.adressenbatch.io.AddressWriter;
import bkg.adressenbatch.locator.events.AfterSearchEvent;
import bkg.adressenbatch.locator.events.CancelEvent;
import bkg.adressenbatch.locator.events.FinishEvent;
import bkg.adressenbatch.locator.events.InvalidInputEvent;
import bkg.adressenbatch.locator.events.SearchTaskEvent;
import bkg.adressenbatch.locator.events.StartEvent;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.GeocodeResponse;
import bkg.adressenbatch.view.BatchSearchPanel;

import java.io.IOException;
import java.util.List;

/**
 * Der BatchSearchEventHandler verwaltet die Ereignisse des BatchSearchPanel-Tabs
 */
public class BatchSearchEventHandler implements EventHandler {

    /**
     * Der AddressWriter zum Schreiben der Ergebnisse
     */
    private final AddressWriter writer;
    /**
     * Referenz auf das aktuelle BatchSearchPanel
     */
    private final BatchSearchPanel view;
    /**
     * Referenz auf die Liste der aktuellen Abfragen
     */
    private final List<Address> addresses;
    /**
     * Anzahl der bereits durchgeführten Grundabfragen (Geokodierungen)
     */
    private int foundItems = 0;
    /**
     * Anzahl aller durchzuführenden Grundabfragen (Geokodierungen)
     */
    private final long totalRows;
    /**
     * Startzeit der Verarbeitung
     */
    private long startTime = 0;
    /**
     * Bisherige Gesamtzeit der Verarbeitung
     */
    private long totalTime = 0;
    /**
     * boolean, ob die Abfragen als WFS-Geokodierung (false) durchgeführt werden oder als WFS-Revers-Geokodierung (true)
     */
    private boolean reverse;

    /**
     * Konstruktor
     *
     * @param writer    setzt den AddressWriter
     * @param view      setzt das BatchSearchPanel
     * @param addresses setzt die Liste der durchzuführenden Abfragen
     * @param totalRows setzt die Anzahl aller zu verarbeitenden Grundabfragen
     */
    public BatchSearchEventHandler(final AddressWriter writer, final BatchSearchPanel view, final List<Address> addresses, final long totalRows) {
        this.writer = writer;
        this.view = view;
        this.addresses = addresses;
        this.totalRows = totalRows;
        // The search mode is read once here, so switching the panel to or from reverse mode later
        // does not affect this handler.
        this.reverse = view.isReverse();
    }

    @Override
    public void handleEvent(SearchTaskEvent event) throws IOException {
        // Start, AfterSearch and InvalidInput events return early, so the writer is closed only on
        // a Finish or Cancel event. Other event types are ignored.
        if (event instanceof StartEvent) {
            handleSearchStarted((StartEvent) event);
            return;
        }
        if (event instanceof AfterSearchEvent) {
            handleAfterSearch((AfterSearchEvent) event);
            return;
        }
        if (event instanceof InvalidInputEvent) {
            handleLocationErrorEvent((InvalidInputEvent) event);
            return;
        }
        if (event instanceof FinishEvent) {
            handleSearchFinished((FinishEvent) event);
        }
        // A FinishEvent reaches this check after its final display update, so the writer is closed
        // last. A CancelEvent closes the writer without updating the view.
        if ((event instanceof FinishEvent) || (event instanceof CancelEvent)) {
            this.close();
        }
    }

    /**
     * Bearbeitung, wenn die Abfragen gestartet wurden.
     * Hier wird die Startzeit für die Performancemessung gesetzt, um zu wissen, wie lange die Bearbeitung benötigt hat.
     *
     * @param event der StartEvent enthält keine Daten
     */
    private void handleSearchStarted(final StartEvent event) {
        startTime = System.currentTimeMillis();
    }

    /**
     * Bearbeitung, wenn alle Geokodierungsabfragen abgeschlossen wurden
     *
     * @param event Der {@link FinishEvent} enthält keine Daten!
     */
    private void handleSearchFinished(final FinishEvent event) {
        if (view == null) return;
        // If no StartEvent arrived, startTime is still 0 and the duration becomes the full epoch
        // time in milliseconds.
        totalTime = System.currentTimeMillis() - startTime;
        view.updateDurationInfo(totalTime, foundItems, totalRows);
        // The bar is set to full even when fewer than totalRows queries were counted.
        view.updateProgressBar(totalRows, totalRows);
    }


    /**
     * Bearbeitung des AfterSearchEvent nachdem die Suche beendet wurde. Hier Aktion durchführen
     *
     * @param event das {@link AfterSearchEvent} enthält die Informationen zur in der Suche verwendeten Adresse
     *              und mögliche Ergebnisse der Abfrage
     * @throws IOException wenn der AddressWriter nicht schreiben konnte
     */
    private void handleAfterSearch(AfterSearchEvent event) throws IOException {

        GeocodeResponse result = event.getResult();
        // Counts every processed query, including invalid inputs, not only hits.
        foundItems++;
        totalTime = System.currentTimeMillis() - startTime;
        Address input = event.getInput();
        // Der beste Treffer wird übernommen; uniqueHaus zeigt an, ob es mehrere Hausergebnisse gab
        Address best = result.getBestMatch();
        // The best match takes over the input's data, structure and id, so the output row keeps
        // the original input columns next to the result values.
        best.setUniqueHaus(!result.isMultipleHausResult(reverse));
        best.setData(input.getData());
        best.setStructure(input.getStructure());
        best.setId(input.getId());

        // With a null list nothing is collected and the table is not refreshed.
        if (addresses != null) addresses.add(best);

        if (view != null) {
            if (addresses != null) view.updateTable();
            view.updateDurationInfo(totalTime, foundItems, totalRows);
            view.updateProgressBar(foundItems, totalRows);
            view.addResponseToStatistic(result);
        }
        // Written after the view update, so an IOException here leaves the row already shown in
        // the panel.
        writer.write(best);

    }

    /**
     * Behandelt das InvalidInputEvent
     *
     * @param event ein {@link InvalidInputEvent}
     * @throws IOException wenn der AddressWriter nicht schreiben konnte
     */
    private void handleLocationErrorEvent(InvalidInputEvent event) throws IOException {

        foundItems++;
        totalTime = System.currentTimeMillis() - startTime;
        Address input = event.getInput();

        if (addresses != null) addresses.add(input);

        if (view != null) {
            if (addresses != null) view.updateTable();
            view.updateDurationInfo(totalTime, foundItems, totalRows);
            view.updateProgressBar(foundItems, totalRows);
            view.addToStatistic(1, 0.0f, "", false, true);
        }

        // The original input is written with the error code.
        writer.writeError(input, event.getCode());

    }

    /**
     * Called from handleEvent on Finish and on Cancel. It only closes the writer.
     */
    public void close() throws IOException {
        writer.close();

    }
}
