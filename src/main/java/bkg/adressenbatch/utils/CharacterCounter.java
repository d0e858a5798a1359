package bkg.adressenbatch.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Zählt Zeichen (in Dateien).
 * 
 */
public class CharacterCounter
{
	/**
	 * Zählt die Vorkommen der übergebenen Zeichen bis maximal zur übergebenen Zeichenanzahl in der Datei file und liefert das häufigste Zeichen zurück.
	 * @param file Eingabe-Datei
	 * @param fileEncoding Datei-Encoding
	 * @param chars Array von Zeichen, deren Vorkommen gezählt werden sollen
	 * @param length maximale Anzahl zu prüfender Zeichen
	 * @return das am häufigsten in chars vorkommende Zeichen
	 * @throws IOException bei Dateifehlern
	 */
	public static char maxOccurrence(File file, String fileEncoding, char[] chars, int length) throws IOException
	{
		// Resolves to the absolute path and delegates, so both overloads behave the same.
		return maxOccurrence( file.getAbsolutePath(), fileEncoding, chars, length );
	}
	
	/**
	 * Zählt die Vorkommen der übergebenen Zeichen bis maximal zur übergebenen Zeichenanzahl in der Datei file und liefert das häufigste Zeichen zurück.
	 * @param file Eingabe-Datei
	 * @param fileEncoding Datei-Encoding
	 * @param chars Array von Zeichen, deren Vorkommen gezählt werden sollen 
	 * @param length maximale Anzahl zu prüfender Zeichen
	 * @return das am häufigsten in chars vorkommende Zeichen
	 * @throws IOException bei Dateifehlern
	 */
	public static char maxOccurrence(String file, String fileEncoding, char[] chars, int length) throws IOException
	{
		// chars must not be empty, because the result is read from chars[maxIndex]. If a character
		// appears twice in chars, its counts go to its last position.
		int[] sum = new int[chars.length];
		HashMap<Character, Integer> index = new HashMap<Character, Integer>();
		for (int i = 0; i < chars.length; i++)
		{
			index.put(chars[i], i);
		}		
		
		InputStreamReader reader = new InputStreamReader( new FileInputStream( file ), fileEncoding );
		
		try
		{
			char c;
			int i;
	
			int count = 0;
			// The read comes before the length test, so at most length characters are counted, and
			// length <= 0 counts none.
			while ( (i = reader.read()) != -1 && count++ < length)
			{
				// Counts UTF-16 units, so a character outside the BMP is seen as two separate
				// units.
				c = (char)i;
				if ( index.containsKey( c ) )
				{
					sum[index.get(c)]++;
				}
			}
			// The strict comparison keeps the first of equal counts. With no hits at all, chars[0]
			// is returned.
			int maxSum = Integer.MIN_VALUE;
			int maxIndex = 0;
			for (int j = 0; j < sum.length; j++)
			{
				if (sum[j] > maxSum)
				{
					maxSum = sum[j];
					maxIndex = j;
				}
			}
			
			return chars[maxIndex];
		}
		finally
		{
			// Closing the reader also closes the wrapped FileInputStream, both on return and on
			// exception.
			reader.close();
		}
	}
	
	/**
	 * Zählt Vorkommen des übergebenen Zeichens (bis maximal zur übergebenen Anzahl) in der übergebenen Datei
	 * und liefert die Anzahl der Vorkommen.
	 * @param fileName Eingabe-Datei
	 * @param fileEncoding Datei-Encoding
	 * @param c Zeichen, das gezählt werden soll
	 * @param length Anzahl zu zählender Zeichen
	 * @return Anzahl der Vorkommen von Zeichen c innerhalb der ersten length Zeichen aus Datei fileName
	 * @throws IOException bei Dateifehlern
	 */
	public static int count(String fileName, String fileEncoding, char c, int length) throws IOException
	{
		int sum = 0;
		InputStreamReader reader = new InputStreamReader( new FileInputStream( fileName ), fileEncoding );
		
		try
		{
			int i;
			int count = 0;
			// Same bound as in maxOccurrence: at most length characters are compared.
			while ( (i = reader.read()) != -1 && count++ < length)
			{
				if ( ((char)i) == c )
				{
					sum++;
				}
			}
		}
		finally
		{
			reader.close();
		}
		
		return sum;
	}

}
