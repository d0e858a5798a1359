/*
 * Writes result addresses as separator-delimited lines in their original input order. Each address
 * first goes into an AddressCSVBuffer that starts at id 1, and only the run of consecutive ids
 * that has become available is written, so an address arriving ahead of its predecessors waits.
 * Each line holds the address's input columns followed by eleven result columns, with the decimal
 * point of score and coordinates replaced by the configured decimal character. An optional header
 * line follows the same layout. The batch write method opens the target file itself, resets the
 * buffer and settings, then passes every address through the single-address write.
 */
package bkg.adressenbatch.io;

import bkg.adressenbatch.Applet;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.Structure;
import bkg.adressenbatch.view.BatchSearchPanel;
import bkg.adressenbatch.view.SearchPanel;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Diese Klasse beschreibt eine csv-Datei mit Ergebniszeilen.
 *
 */
@Data
@NoArgsConstructor
public class AddressCSVWriter implements AddressWriter
{
    /**
     * Set by the constructors or replaced by the batch write; close acts on whichever writer is
     * current.
     */
    private BufferedWriter writer;
    private String separator = "#";
    private char decimal = '.';
    private Structure structure;
    /**
     * Ids must follow on from 1 without gaps, because next() only releases the id it is waiting
     * for and any later address stays buffered until that id arrives.
     */
    private AddressCSVBuffer buffer;

    public AddressCSVWriter(Writer writer)
    {
        // Avoids wrapping a writer that is already buffered a second time.
        if (writer instanceof BufferedWriter)
            this.writer = (BufferedWriter) writer;
        else
            this.writer = new BufferedWriter(writer);
        // Starting at 1 means nothing is written until the address with id 1 has been put.
        buffer = new AddressCSVBuffer(1);
    }

    public AddressCSVWriter(Writer writer, String separator, char decimal,
            Structure structure)
    {
        // Delegating first makes the writer wrapping and buffer setup happen before the format
        // settings are applied.
        this(writer);
        this.separator = separator;
        this.decimal = decimal;
        this.structure = structure;
    }

    /**
     * Joins the values with the separator, e.g. [a, b, c] with "#" gives "a#b#c", and flushes
     * after each line so every finished line reaches the underlying writer at once.
     */
    private void writeLine(List<String> values) throws IOException
    {
        boolean first = true;
        for (String value : values)
        {
            // The separator goes before every value except the first, so no trailing separator is
            // written.
            if (!first)
                writer.write(separator);
            writer.write(value);
            first = false;
        }
        writer.newLine();
        writer.flush();
    }

    public void write(List<Address> addresses, String file, String encoding,
        char separator, String decimal, Structure structure,
            boolean isWithHeader, BatchSearchPanel batchSearchPanel)
            throws IOException
    {
        try
        {
            // Replaces any writer given to a constructor; the file is created or overwritten.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoding));
            // A fresh buffer makes the ids start again at 1 for each file.
            buffer = new AddressCSVBuffer(1);

            this.separator = String.valueOf(separator);
            // Only the first character is used, e.g. "," gives ','; an empty string throws here
            // and ends up in the error dialog.
            this.decimal = decimal.charAt(0);
            this.structure = structure;

            // The header comes from the first line stored on the panel, which
            // writeHeader(Iterator, SearchPanel) sets.
            if (isWithHeader)
                writeHeader(batchSearchPanel.getFirstLine());
            for (Address address : addresses)
                write(address);
        }
        catch (Exception e)
        {
            // Failures are shown in a dialog instead of being thrown, so only the close in the
            // finally block can still raise an IOException.
            JOptionPane.showMessageDialog(
                    Applet.instance,
                    "Beim Schreiben der Ergebnisdatei ist ein Fehler aufgetreten.",
                    "Fehler", JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // Closes the file on success and on failure alike.
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Schreibt eine Adresse in die Datei.
     */
    @Override
    public void write(Address address) throws IOException
    {
        // If this address is not the id the buffer expects next, it only stays buffered and
        // nothing is written.
        buffer.put(address);
        address = buffer.next();
        if (address == null)
            return;

        while (address != null)
        {
            List<String> values = new ArrayList<String>();
            Collections.addAll(values, address.getData());
            values.add(address.getWert());
            // Example: score "0.95" with decimal ',' is written as "0,95".
            values.add(address.getScore().replace('.', decimal));
            values.add(address.getTyp());
            values.add(address.getPlz());
            values.add(address.getOrt());
            values.add(address.getOrtsteil());
            values.add(address.getStrasse());
            values.add(address.getHaus());
            values.add(address.getX().replace('.', decimal));
            values.add(address.getY().replace('.', decimal));
            values.add(address.getSchluessel());
            writeLine(values);

            address = buffer.next();
        }
    }

    /**
     * Schreibt einen Fehler in die Datei.
     */
    @Override
    public void writeError(Address address, int code) throws IOException
    {
        // Errors take the same ordered path, so the address keeps its position in the file; the
        // code itself is not written.
        address.setScore("ERROR");
        write(address);
    }

    /**
     * Schliesst den Writer und damit die Datei.<br>
     * Verwendet den inneren BufferedWriter.
     */
    @Override
    public void close() throws IOException
    {
        // Only the writer is closed; addresses still waiting in the buffer are not written.
        writer.close();
    }

    /**
     * Liest und speichert die Kopfzeile und schreibt sie in eine Datei.
     * 
     * @param addresses Iterator ueber die Adressen. Muss mindestens noch eine Adresse bereithalten.
     */
    public void writeHeader(Iterator<Address> addresses, SearchPanel searchPanel)
            throws IOException
    {
        // Consumes the header row, so the caller's iterator then starts at the first data row; the
        // row is also stored on the panel for later headers.
        Address firstLine = addresses.next();
        writeHeader(firstLine);
        searchPanel.setFirstLine(firstLine);
    }
    
    /**
     * Schreibt die Kopfzeile in eine Datei.
     * 
     * @param firstLine Kopfzeile der Eingabedatei
     * @throws IOException
     */
    private void writeHeader(Address firstLine) throws IOException
    {
        // The column order must match the values written by write(Address).
        List<String> values = new ArrayList<String>();
        Collections.addAll(values, firstLine.getData());
        values.add("AB_WERT");
        values.add("AB_SCORE");
        values.add("AB_TYP");
        values.add("AB_PLZ");
        values.add("AB_ORT");
        values.add("AB_ORTSTEIL");
        values.add("AB_STRASSE");
        values.add("AB_HAUS");
        values.add("AB_X");
        values.add("AB_Y");
        values.add("AB_SCHLUESSEL");
        writeLine(values);
    }

}
