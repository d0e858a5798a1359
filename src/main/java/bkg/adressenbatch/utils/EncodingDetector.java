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
	 *         UTF-8, wenn nichts erkannt wird (reines ASCII)
	 */
	public static String detectEncoding(String fileName) throws IOException
	{
		String encoding = UniversalDetector.detectCharset(new File(fileName));
		return encoding == null ? "UTF-8" : encoding.toUpperCase();
	}
}
