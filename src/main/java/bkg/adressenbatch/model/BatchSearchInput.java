package bkg.adressenbatch.model;

import bkg.adressenbatch.io.AddressCSVIterator;
import bkg.adressenbatch.io.AddressCSVWriter;
import bkg.adressenbatch.io.AddressIterable;
import bkg.adressenbatch.io.AddressWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Daten für eine neue Suchanfrage vom Benutzer
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BatchSearchInput extends RequestDataInput {

    private String inFileName = "";
    private String inEncoding = "";
    private char inSeperator = ';';
    private String outFileName = "";
    private String outEncoding = "";
    private char outSeperator = ';';
    private char decimalSign = '.';
    private Integer maxThreads;
    private boolean csvWithHeader;
    private Structure structure;

    /**
     * Prüft Relevante Daten vor Beginn der Verarbeitung
     *
     * @return true wenn die nötigen Daten enthalten sind.
     */
    @Override
    public boolean isValid() {
        // Only the two file names are checked; encodings, separators, maxThreads and structure are
        // not, so a valid input can still fail when the reader or writer is built.
        return !"".equals(inFileName) && !"".equals(outFileName);
    }

    /**
     * Holt einen Iterator über die übergebene Datei.
     *
     * @param csvWithHeader wenn true wird die erste Zeile in der Datei als Metadaten (Header) ausgewertet
     * @return Iterator über den Inhalt
     * @throws IOException falls die Datei nicht gefunden wird
     */
    @Override
    public AddressIterable getAddressIterator(boolean csvWithHeader) throws IOException {
        File inFile = new File(inFileName);
        // The stream is opened here and handed to the iterator; nothing in this method closes it.
        // Unlike getOutputWriter, a null structure is not rejected here.
        AddressCSVIterator iterator = new AddressCSVIterator(new InputStreamReader(new FileInputStream(inFile), inEncoding), structure, csvWithHeader);
        iterator.setSeparator(inSeperator);
        return iterator;
    }

    /**
     * Erstellt ein neuen Writer für die Ergebnisdatei
     *
     * @return Writer entsprechend der Eingaben auf denen {@code write} aufgerufen werden kann.
     * @throws IOException Falls die Datei nicht erstellt werden konnte
     */
    public AddressWriter getOutputWriter() throws IOException {
        if (structure == null) {
            throw new IllegalArgumentException("Sie müssen eine Dateistruktur festlegen!");
        }
        File outFile = new File(outFileName);
        // The separator is passed as a one-character string, and decimalSign controls how numbers
        // are written to the result file.
        return new AddressCSVWriter(new OutputStreamWriter(new FileOutputStream(outFile), outEncoding), String.valueOf(outSeperator), decimalSign, structure);
    }

    /**
     * Written out by hand so that reverse always follows the chosen structure; Lombok then skips
     * generating this setter. A null structure throws a NullPointerException here.
     */
    public void setStructure(Structure structure) {
        this.structure = structure;
        reverse = structure.isReverse();
    }
}
