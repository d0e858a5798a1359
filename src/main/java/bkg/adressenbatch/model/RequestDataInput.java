package bkg.adressenbatch.model;

import bkg.adressenbatch.io.AddressIterable;

import java.io.IOException;

import lombok.Data;

@Data
public abstract class RequestDataInput {

    protected String baseUrl = "";
    protected String sessionID = null;
    protected String epsg = "";
    /**
     * Decides whether input is read as coordinates; subclasses must keep it in line with their
     * data, as BatchSearchInput does in setStructure.
     */
    protected boolean reverse;

    /**
     * Holt einen Iterator über den Inhalt der eingegebenen Datei
     * @param csvWithHeader ob die erste Zeile als Header interpretiert werden soll
     * @return Einen {@link AddressIterable} über die Adressen
     * @throws IOException Falls ein Fehler auftritt
     */
    public abstract AddressIterable getAddressIterator(boolean csvWithHeader) throws IOException;

    /**
     * Prüft ob relevante Daten initialisiert wurden
     * @return true wenn genug Daten eingetragen wurden.
     */
    public abstract boolean isValid();
}
