/*
 * Collects address-query results in per-group counters (all, Haus, Strasse, PLZ, Ort) and shows
 * them as counts with percentages in a grid of Swing labels. The constructor builds the layout
 * once. Each addResult call updates the counters and then rewrites the label texts.
 * getStatisticString builds its text from those labels, so it shows the state as of the last
 * refresh. Every group percentage is taken against the overall request count, not the group's own
 * count.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.model.StatisticCount;

import ixlaRia.font.MyFonts;
import ixlaRia.layout.tableLayout.TABLU;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * StatisticPanel ordnet die Statistik-Texte tabellarisch an.
 * Basisklasse ist StatisticCount, die die Anzahlen einer Gruppe enthaelt.
 * Einfuegen der Quality einer Treffergruppe ueber: addResult(value, quality, type, multiple, invalid)
 * multiple (boolean): Entscheidung Mehrdeutigkeit
 * invalid (boolean): ungueltige Anfrage, zaehlt nur in der Summe
 * 
 * 
 *          ALL                         Ort
 *  --------------------------------
 * | Anfragen      Treffer     Fehler |
 * | 1000            834          166 |
 *  --------------------------------
 */
public class StatisticPanel extends JPanel {
	
	/**
	 * Every result, invalid ones included, goes into all. The other counters only receive valid
	 * results whose type string matches.
	 */
	private StatisticCount all 	  = new StatisticCount();
	private StatisticCount haus  = new StatisticCount();
	private StatisticCount strasse = new StatisticCount();
	private StatisticCount ort 	  = new StatisticCount();
	private StatisticCount plz 	  = new StatisticCount();	
	private StatisticCount invalid 	  = new StatisticCount();
	
	/**
	 * These labels are public and hold the formatted "count  (percent)" text that
	 * getStatisticString reads back, so their contents are part of the exported statistics.
	 */
	public JLabel countAllLabel = new JLabel("");
	public JLabel countAllSuccessLabel = new JLabel("");
	public JLabel countAllFailureLabel = new JLabel("");
	public JLabel countAllMultipleLabel = new JLabel("");
	public JLabel countAllInvalidLabel = new JLabel("");

	public JLabel countHausLabel = new JLabel("");
	public JLabel countHausSuccessLabel = new JLabel("");
	public JLabel countHausFailureLabel = new JLabel("");
	public JLabel countHausMultipleLabel = new JLabel("");

	public JLabel countStrLabel = new JLabel("");
	public JLabel countStrSuccessLabel = new JLabel("");
	public JLabel countStrFailureLabel = new JLabel("");

	public JLabel countPlzLabel = new JLabel("");
	public JLabel countPlzSuccessLabel = new JLabel("");
	public JLabel countPlzFailureLabel = new JLabel("");

	public JLabel countOrtLabel = new JLabel("");
	public JLabel countOrtSuccessLabel = new JLabel("");
	public JLabel countOrtFailureLabel = new JLabel("");

	/**
	 * Passed unchanged as the last argument of every StatisticCount.addQuality call.
	 */
	private boolean reverse;
	
	public StatisticPanel(boolean reverse) {
		this.reverse = reverse;
		createLayout();
		setVisible(true);
		setSize(400, 200);		
	}
	
	private void createLayout() {
		JLabel anfragen = new JLabel("Anfragen");
		JLabel treffer = new JLabel("Treffer");
		JLabel fehler = new JLabel("Fehler");
		JLabel mehrdeutigkeit = new JLabel("Mehrdeutigkeit");
		JLabel invalidLabel = new JLabel("Ungueltig");

		JLabel summeLabel = new JLabel("SUMME:");
		JLabel hausLabel = new JLabel("HAUS");
		JLabel strasseLabel = new JLabel("STRASSE");
		JLabel plzLabel = new JLabel("PLZ");
		JLabel ortLabel = new JLabel("ORT");
		
		final int gap = 1;
		TABLU tablu = new TABLU();
		// Between the outer entries, the column spec lists six columns: a name cell plus five
		// count cells, which matches the widest (SUMME) row.
		tablu.horz("l,min, m,max, m,max, m,max, m,max, m,max,l");
		tablu.vert("l,min,m,min,m,min,m,min,m,min,m,min,l");
		
		tablu.add(anfragen, gap, "c,c");
		tablu.add(treffer, "c,c");
		tablu.add(fehler, "c,c");
		tablu.add(mehrdeutigkeit, "c,c");
		tablu.add(invalidLabel, "c,c");
		tablu.nl();

		tablu.add(summeLabel, "c,c");
		tablu.add(countAllLabel, "c,c");
		tablu.add(countAllSuccessLabel, "c,c");
		tablu.add(countAllFailureLabel, "c,c");
		tablu.add(countAllMultipleLabel, "c,c");
		tablu.add(countAllInvalidLabel, "c,c");
		tablu.nl();
		
		// Rows may have fewer cells than the grid: HAUS fills four count columns and STRASSE and
		// ORT fill three, so the remaining cells stay empty.
		tablu.add(hausLabel);
		tablu.add(countHausLabel, "c,c");
		tablu.add(countHausSuccessLabel, "c,c");
		tablu.add(countHausFailureLabel, "c,c");
		tablu.add(countHausMultipleLabel, "c,c");
		tablu.nl();
		
		tablu.add(strasseLabel);
		tablu.add(countStrLabel, "c,c");
		tablu.add(countStrSuccessLabel, "c,c");
		tablu.add(countStrFailureLabel, "c,c");
		tablu.nl();

		tablu.add(ortLabel);
		tablu.add(countOrtLabel, "c,c");
		tablu.add(countOrtSuccessLabel, "c,c");
		tablu.add(countOrtFailureLabel, "c,c");
		
		// Runs after every add call so that all rows are laid out. The fonts are set afterwards on
		// the same label objects.
		tablu.create(this);
		
		anfragen.setFont(MyFonts.ss14bold);
		treffer.setFont(MyFonts.ss14bold);
		fehler.setFont(MyFonts.ss14bold);
		mehrdeutigkeit.setFont(MyFonts.ss14bold);
		invalidLabel.setFont(MyFonts.ss14bold);

		summeLabel.setFont(MyFonts.ss14bold);
		hausLabel.setFont(MyFonts.ss14bold);
		strasseLabel.setFont(MyFonts.ss14bold);
		plzLabel.setFont(MyFonts.ss14bold);
		ortLabel.setFont(MyFonts.ss14bold);

		countAllLabel.setFont(MyFonts.ss14);
		countAllSuccessLabel.setFont(MyFonts.ss14);
		countAllFailureLabel.setFont(MyFonts.ss14);
		countAllMultipleLabel.setFont(MyFonts.ss14);
		countAllInvalidLabel.setFont(MyFonts.ss14);

		countHausLabel.setFont(MyFonts.ss14);
		countHausSuccessLabel.setFont(MyFonts.ss14);
		countHausFailureLabel.setFont(MyFonts.ss14);
		countHausMultipleLabel.setFont(MyFonts.ss14);

		countStrLabel.setFont(MyFonts.ss14);
		countStrSuccessLabel.setFont(MyFonts.ss14);
		countStrFailureLabel.setFont(MyFonts.ss14);

		countPlzLabel.setFont(MyFonts.ss14);
		countPlzSuccessLabel.setFont(MyFonts.ss14);
		countPlzFailureLabel.setFont(MyFonts.ss14);
		
		countOrtLabel.setFont(MyFonts.ss14);
		countOrtSuccessLabel.setFont(MyFonts.ss14);
		countOrtFailureLabel.setFont(MyFonts.ss14);
	}	
	
	/**
	 * Replaces the counters with fresh instances but does not touch the labels. They keep their
	 * old text until the next valid addResult rewrites them.
	 */
	public void clearStatistic() {
		all = new StatisticCount();
		haus = new StatisticCount();
		strasse = new StatisticCount();
		ort = new StatisticCount();
		plz = new StatisticCount();		
	}
	
	/**
	 * Synchronized so that concurrent callers cannot interleave counter updates with the label
	 * rewrite that follows.
	 */
	public synchronized void addResult(int value, float q, String type, boolean isMultiple, boolean isInvalid) { 
		all.addQuality(value, q, isMultiple, isInvalid, reverse);
		// An invalid result is counted only in all and returns before the labels are refreshed.
		// Its effect becomes visible only with the next valid result.
		if (isInvalid)
			return;
		// The type match is exact and case-sensitive, and a type matching none of the four is
		// counted only in all. Only Haus forwards isMultiple; the other groups always record
		// false.
		if ("Haus".equals(type))
			haus.addQuality(value, q, isMultiple, false, reverse);
		else
		if ("Strasse".equals(type))
			strasse.addQuality(value, q, false, false, reverse);
		else 
		if ("PLZ".equals(type))
			plz.addQuality(value, q, false, false, reverse);
		else
		if ("Ort".equals(type))
			ort.addQuality(value, q, false, false, reverse);
		
		// The summary row divides by its own total, so 834 hits of 1000 requests show "834
		// (83.4)".
		countAllLabel.setText(String.valueOf(all.getCountAll()));
		countAllSuccessLabel.setText(String.valueOf(all.getCountSuccess()) + 
				"  (" + prozent(all.getCountSuccess(), all.getCountAll()) + ")");
		countAllFailureLabel.setText(String.valueOf(all.getCountFailure()) + 
				"  (" + prozent(all.getCountFailure(), all.getCountAll()) + ")");
		countAllMultipleLabel.setText(String.valueOf(all.getCountMultiple()) + 
				"  (" + prozent(all.getCountMultiple(), all.getCountAll()) + ")");
		countAllInvalidLabel.setText(String.valueOf(all.getCountInvalid()) + 
				"  (" + prozent(all.getCountInvalid(), all.getCountAll()) + ")");

		countHausLabel.setText(String.valueOf(haus.getCountAll()));
		// The group cells also divide by all.getCountAll(). For example, 50 house hits out of 200
		// requests show "50  (25.0)", which is a share of all requests, not of house requests.
		countHausSuccessLabel.setText(String.valueOf(haus.getCountSuccess()) + 
				"  (" + prozent(haus.getCountSuccess(), all.getCountAll()) + ")");
		countHausFailureLabel.setText(String.valueOf(haus.getCountFailure()) + 
				"  (" + prozent(haus.getCountFailure(), all.getCountAll()) + ")");
		countHausMultipleLabel.setText(String.valueOf(haus.getCountMultiple()) + 
				"  (" + prozent(haus.getCountMultiple(), all.getCountAll()) + ")");

		countStrLabel.setText(String.valueOf(strasse.getCountAll()));
		countStrSuccessLabel.setText(String.valueOf(strasse.getCountSuccess()) + 
				"  (" + prozent(strasse.getCountSuccess(), all.getCountAll()) + ")");
		countStrFailureLabel.setText(String.valueOf(strasse.getCountFailure()) + 
				"  (" + prozent(strasse.getCountFailure(), all.getCountAll()) + ")");

		countPlzLabel.setText(String.valueOf(plz.getCountAll()));
		countPlzSuccessLabel.setText(String.valueOf(plz.getCountSuccess()) + 
				"  (" + prozent(plz.getCountSuccess(), all.getCountAll()) + ")");
		countPlzFailureLabel.setText(String.valueOf(plz.getCountFailure()) + 
				"  (" + prozent(plz.getCountFailure(), all.getCountAll()) + ")");

		countOrtLabel.setText(String.valueOf(ort.getCountAll()));
		countOrtSuccessLabel.setText(String.valueOf(ort.getCountSuccess()) + 
				"  (" + prozent(ort.getCountSuccess(), all.getCountAll()) + ")");
		countOrtFailureLabel.setText(String.valueOf(ort.getCountFailure()) + 
				"  (" + prozent(ort.getCountFailure(), all.getCountAll()) + ")");
	}
	
	/**
	 * Example trace: z=1, n=3 gives 1000.0/3 = 333.33, cut to 333, then 33.3. Because the division
	 * is done in double, n=0 throws no exception; the cast then turns NaN into 0.
	 */
	public String prozent(int z, int n) {
		// Prozentwert, auf eine Nachkommastelle abgeschnitten
		double q = (int)(1000.0*z / n);
		q /= 10.0;
		return Double.toString(q);
	}
	
	/**
	 * Produces one header line and four data lines joined by sep. The header starts with sep so
	 * that its column names line up above the count cells. The Ungueltig column and a PLZ row are
	 * not written. The success, failure and multiple cells are the label texts, so they include
	 * the bracketed percentage and are empty before the first refresh.
	 */
	public String getStatisticString(String sep) {
		String stat = sep + "Anfragen" + sep + "Treffer" + sep +  "Fehler" + sep + "Mehrdeutigkeit" + System.lineSeparator();
		
		stat += "Summe" + sep + all.getCountAll() + sep +
			countAllSuccessLabel.getText() + sep
			+ countAllFailureLabel.getText() + sep 
			+ countAllMultipleLabel.getText() + System.lineSeparator();
		stat += "Haus" + sep + haus.getCountAll() + sep +
			countHausSuccessLabel.getText() + sep
			+ countHausFailureLabel.getText() + sep 
			+ countHausMultipleLabel.getText() + System.lineSeparator();
		// Strasse and Ort have no multiple count, so their last cell is written empty to keep the
		// same number of columns as the Summe and Haus rows.
		stat += "Strasse" + sep + strasse.getCountAll() + sep +
		countStrSuccessLabel.getText() + sep
		+ countStrFailureLabel.getText() + sep 
		+ "" + System.lineSeparator();
		stat += "Ort" + sep + ort.getCountAll() + sep +
				countOrtSuccessLabel.getText() + sep
				+ countOrtFailureLabel.getText() + sep 
				+ "" + System.lineSeparator();
		return stat;
	}
}
