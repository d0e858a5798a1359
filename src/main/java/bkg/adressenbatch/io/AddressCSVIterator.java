package bkg.adressenbatch.io;

import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.Structure;
import bkg.adressenbatch.utils.CSVFormatUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.csv.CSVRecord;

/**
 * Liefert die nicht leeren Zeilen einer CSV-Datei als Adressen.
 * Die Datenzeilen erhalten die Ids 1..n, wie sie der AddressCSVWriter erwartet; eine Kopfzeile
 * wird als erste Adresse mit der Id 0 geliefert.
 */
public class AddressCSVIterator implements AddressIterable
{
    private final Reader reader;
    private final Structure structure;
    private char separator = ';';
    private Iterator<CSVRecord> records;
    private CSVRecord nextRecord;
    private long id;

    public AddressCSVIterator(Reader reader, Structure structure, boolean csvWithHeader)
    {
        this.reader = reader;
        this.structure = structure;
        this.id = csvWithHeader ? 0 : 1;
    }

    /**
     * Must be called before the first line is read.
     */
    public void setSeparator(char separator)
    {
        this.separator = separator;
    }

    @Override
    public boolean hasNext()
    {
        try
        {
            if (records == null)
                records = CSVFormatUtil.erstelleCSVInputFormat(structure.isReverse(), separator, '"', null).parse(reader).iterator();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        while (nextRecord == null && records.hasNext())
        {
            CSVRecord record = records.next();
            // blank lines are skipped, as BatchSearchAction does not count them
            if (record.size() > 1 || !record.get(0).trim().isEmpty())
                nextRecord = record;
        }
        return nextRecord != null;
    }

    @Override
    public Address next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        String[] values = nextRecord.values();
        nextRecord = null;
        return new Address(values, structure, id++);
    }

    @Override
    public Iterator<Address> iterator()
    {
        return this;
    }

    @Override
    public void close() throws IOException
    {
        reader.close();
    }
}
