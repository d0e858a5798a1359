/*
 * Runs a file-to-file geocoding batch: getSearchTask checks the input, counts rows for progress,
 * opens the address iterator and output writer, and wires a BatchSearchTask to a
 * BatchSearchEventHandler and to this action. The statistic file name and encoding are kept in
 * fields so the finish event, which arrives later, can write the statistic file next to the
 * output. Start and finish events switch the panel's statistic and filter controls off and on
 * around the run.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.io.AddressCSVWriter;
import bkg.adressenbatch.io.AddressIterable;
import bkg.adressenbatch.io.AddressWriter;
import bkg.adressenbatch.locator.BatchSearchTask;
import bkg.adressenbatch.locator.SearchTask;
import bkg.adressenbatch.locator.WFSLocater;
import bkg.adressenbatch.locator.eventHandler.BatchSearchEventHandler;
import bkg.adressenbatch.locator.eventHandler.EventHandler;
import bkg.adressenbatch.locator.events.FinishEvent;
import bkg.adressenbatch.locator.events.SearchTaskEvent;
import bkg.adressenbatch.locator.events.StartEvent;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.BatchSearchInput;
import bkg.adressenbatch.model.RequestDataInput;
import bkg.adressenbatch.view.BatchSearchPanel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Proxy;
import java.util.List;

public class BatchSearchAction extends SearchAction {

	/**
	 * Null until the first batch has been set up; while it is null, a finish event writes no
	 * statistic file.
	 */
	private String statisticFileName = null;
	private String statisticEncoding = null;
	private BatchSearchPanel batchSearchPanel;
	private Proxy proxy;

	public BatchSearchAction(
			BatchSearchPanel batchSearchPanel,
			Proxy proxy
	) {
		super(batchSearchPanel);
		this.batchSearchPanel = batchSearchPanel;
		this.proxy = proxy;
	}
	
	@Override
	public void handleEvent(SearchTaskEvent event) throws Exception {
		// The statistic is written before the base class clears the task and marks the action
		// inactive.
		if (event instanceof FinishEvent && this.statisticFileName != null) {
			writeStatistic(statisticFileName, statisticEncoding);
		}else if (event instanceof StartEvent) {
			batchSearchPanel.clearStatistic();
			batchSearchPanel.enableStatistic(false);
			batchSearchPanel.enableFilter(false);
		}

		super.handleEvent(event);
	}
	
	protected SearchTask getSearchTask(RequestDataInput input) throws IOException {

		if (!input.isValid()) {
			throw new IllegalArgumentException("Sie m\u00fcssen eine Eingabe- und Ausgabedatei bestimmen.");
		}

		// The cast relies on the batch panel supplying a BatchSearchInput; any other input type
		// throws ClassCastException here.
		BatchSearchInput batchInput = (BatchSearchInput) input;
		
		// count the non-empty rows of the input file
		File inFile = new File(batchInput.getInFileName());
		// Counted before the iterator is opened so that the result list and the handler know the
		// total row count; blank lines are not counted.
		int totalRows = countLines(inFile, batchInput.getInEncoding());

		// iterator over data input
		AddressIterable addresses = input.getAddressIterator(batchInput.isCsvWithHeader());

		// output writer
		AddressWriter writer = batchInput.getOutputWriter();
		// In header mode the writer is taken to be the CSV writer and gets the header before any
		// row is written.
		if (batchInput.isCsvWithHeader()) {
			((AddressCSVWriter)writer).writeHeader(addresses, batchSearchPanel);
		}

		// init result list and handler
		List<Address> results = this.batchSearchPanel.getResultList(totalRows);
		EventHandler handler = new BatchSearchEventHandler(
			writer, batchSearchPanel, results, totalRows
		);

		// set statistic file name
		statisticFileName = batchInput.getOutFileName().replace(".csv", "") +
			".statistik.csv";

		statisticEncoding = batchInput.getOutEncoding();

		// add handler and fetch data
		WFSLocater strategy = getLocateStrategy(input);
		SearchTask task = new BatchSearchTask(strategy, addresses, this, batchInput.getMaxThreads());
		task.addEventHandler(handler);
		task.addEventHandler(this);

		return task;
	}

	/**
	 * Counts lines whose trimmed text is not empty, so lines of only spaces are skipped; the
	 * reader is closed in the finally block even when reading fails.
	 */
	private int countLines(File file, String encoding) throws IOException {

		// start counting
		int count = 0;

		BufferedReader reader = null;

		try 
        {
			// open file for reading
            reader = new BufferedReader(
				new InputStreamReader(
					new FileInputStream(file), encoding
				)
			);

			// read lines from file
			String line;
            while ((line = reader.readLine()) != null) {
				// count only not empty lines
                if (!line.trim().isEmpty())
					count++;
            }
		} 
		finally 
        {
            if (reader != null) {
				reader.close();
			}
		}
		
		return count;
	}

	/**
	 * Overwrites the file with a leading newline followed by the panel's statistic text joined
	 * with its separator; the statistic and filter controls are re-enabled only if writing
	 * succeeds.
	 */
	private void writeStatistic(String out, String encoding)
			throws IOException {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(
				new OutputStreamWriter(
					new FileOutputStream(new File(out)), encoding
				)
			);
			writer.write("\n" + this.batchSearchPanel.getStatisticString(
				this.batchSearchPanel.getSeparator()
			));
		} finally {
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
		
		// enable batch search panel buttons
		this.batchSearchPanel.enableStatistic(true);
		this.batchSearchPanel.enableFilter(true);
	}

}
