package bkg.adressenbatch.utils;

import java.io.File;
import java.io.IOException;

import org.mozilla.universalchardet.UniversalDetector;

/**
 * Erkennt die Zeichenkodierung einer Datei.
 */
public class EncodingDetector
{
	/**
	 * @return der Name der Kodierung wie in den Auswahlboxen (z.B. UTF-8, WINDOWS-1252);
	 *         UTF-8 fuer reines ASCII oder wenn nichts erkannt wird
	 */
	public static String detectEncoding(String fileName) throws IOException
	{
		String encoding = UniversalDetector.detectCharset(new File(fileName));
		return encoding == null || encoding.equals("US-ASCII") ? "UTF-8" : encoding.toUpperCase();
	}
}
