/*
 * Guesses which input columns hold address fields by reading only the first line of a file and
 * matching its lowercased column names against German keywords. In reverse mode it looks for
 * coordinate columns, otherwise for postcode, place, district, street and house number. The first
 * column matching a field is kept and later matches for that field are ignored. The returned
 * Structure maps each field found to its column index and is marked as having a header when some
 * of these fields are found.
 */
package bkg.adressenbatch.io;

import bkg.adressenbatch.model.Address.PARAM;
import bkg.adressenbatch.model.Structure;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * Klasse zur Analyse der Spaltenstruktur anhand von vorhandenen Kopfzeilenkomponenten.
 * Dort wird zu finden versucht, wo die Spalten mit Adressinformationen platziert sind.
 *
 */
public class StructureAnalyzer
{
    /**
     * Ermittelt die Reihenfolge der Spalten anhand von vorhandenen Kopfzeilennamen.
     * 
     * @param file Pfad der Eingabedatei
     * @param fileEncoding Kodierungstabelle der Eingabedatei
     * @param sep Trennzeichen
     * @param reverse gibt an, ob nach Koordinaten gesucht werden soll
     * @return die ermittelte Struktur
     * @throws IOException
     */
    public static Structure guessStructure(String file, String fileEncoding,
            char sep, boolean reverse) throws IOException
    {
        // For an empty file this structure is returned unchanged, with no columns mapped.
        Structure structure = new Structure(reverse);
        try (InputStreamReader isr = new InputStreamReader(
                new FileInputStream(file), fileEncoding);
                BufferedReader br = new BufferedReader(isr);)
        {
            // Only this first line is examined; data rows are never read here.
            String line = br.readLine();
            if (line == null)
                return structure;
            // A limit of -1 keeps trailing empty columns, so the indexes match the columns of the
            // data rows. The separator is taken literally, also a pipe or a dot.
            String[] parts = line.split(Pattern.quote(String.valueOf(sep)), -1);
            if (reverse)
            {
                for (int i = 0; i < parts.length; i++)
                {
                    // Lowercasing makes the match case-insensitive, e.g. "Rechtswert" matches
                    // "rechtswert".
                    String part = parts[i].toLowerCase();
                    // Any name containing "x" counts, and x is checked before y, so a column named
                    // "xy" is taken as X.
                    if (part.contains("x")
                            || part.contains("rechtswert"))
                    {
                        // Only the first matching column is kept for each field.
                        if (!structure.contains(PARAM.X_TOFIND))
                        {
                            structure.add(PARAM.X_TOFIND, i);
                            structure.setWithHeader(true);
                        }
                    }
                    else if (part.contains("y")
                            || part.contains("hochwert"))
                    {
                        if (!structure.contains(PARAM.Y_TOFIND))
                        {
                            structure.add(PARAM.Y_TOFIND, i);
                            structure.setWithHeader(true);
                        }
                    }
                }
            }
            else
            {
                for (int i = 0; i < parts.length; i++)
                {
                    String part = parts[i].toLowerCase();
                    // Each column is assigned to at most one field, by the first branch that
                    // matches, e.g. "Postleitzahl" becomes the postcode.
                    if (part.contains("plz")
                            || part.contains("postleitzahl"))
                    {
                        if (!structure.contains(PARAM.PLZ_TOFIND))
                        {
                            structure.add(PARAM.PLZ_TOFIND, i);
                            structure.setWithHeader(true);
                        }
                    }
                    else  if (part.contains("ortsteil"))
                    {
                        // District is checked before place because "ortsteil" also contains "ort".
                        if (!structure.contains(PARAM.ORTSTEIL_TOFIND))
                        {
                            structure.add(PARAM.ORTSTEIL_TOFIND, i);
                            structure.setWithHeader(true);
                        }
                    }
                    else if (part.contains("ort")
                            || part.contains("wohno"))
                    {
                        // Covers names like "Ort" or "Wohnort" that did not match the district
                        // branch.
                        if (!structure.contains(PARAM.ORT_TOFIND))
                        {
                            structure.add(PARAM.ORT_TOFIND, i);
                            structure.setWithHeader(true);
                        }
                    }
                    else if ((part.contains("strasse") || part.contains("str"))
                            && (part.contains("nr") || part.contains("haus")))
                    {
                        // Matches combined columns such as "Strasse_Nr" before the separate street
                        // and house branches; this branch and the street branch do not mark the
                        // structure as having a header.
                        if (!structure.contains(PARAM.STRASSE_HAUS_TOFIND))
                        {
                            structure.add(PARAM.STRASSE_HAUS_TOFIND, i);
                        }
                    }
                    else if (part.contains("strasse") || part.contains("str"))
                    {
                        if (!structure.contains(PARAM.STRASSE_TOFIND))
                        {
                            // "str" matches any name containing it, so both "Strasse" and "Str."
                            // land here.
                            structure.add(PARAM.STRASSE_TOFIND, i);
                        }
                    }
                    else if (part.contains("hausnummer") || part.contains("haus")
                            || part.contains("nr"))
                    {
                        // Reached only for names without "str", e.g. "Hausnummer" or "Hausnr"; a
                        // name like "Kundennr" also matches through "nr".
                        if (!structure.contains(PARAM.HAUS_TOFIND))
                        {
                            structure.add(PARAM.HAUS_TOFIND, i);
                            structure.setWithHeader(true);
                        }
                    }
                }
            }
        }
        // Fields without a matching column stay unmapped in the returned structure.
        return structure;
    }

}
