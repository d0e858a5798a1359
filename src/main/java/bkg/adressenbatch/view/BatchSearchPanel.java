/*
 * Swing panel that drives a batch geocoding run, forward or reverse, and shows its results.
 * getInput copies the file, encoding, separator, structure and EPSG choices from the IOPanel, plus
 * the thread count, into a BatchSearchInput, while the buttons and fields hand their events to the
 * action classes. getResultList(int) clears earlier results and picks table mode or statistic-only
 * mode, and enableFilter and enablePaging consult that choice. In table mode updateLayout builds a
 * sortable JTable over the address list, whose Wert column the filter choices and showMultiple
 * filter on.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.actions.BatchSearchAction;
import bkg.adressenbatch.actions.FilterAction;
import bkg.adressenbatch.actions.ShowFailureAction;
import bkg.adressenbatch.actions.ShowMultipleAction;
import bkg.adressenbatch.actions.ShowStatisticAction;
import bkg.adressenbatch.actions.WertChangeAction;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.BatchResultTableModel;
import bkg.adressenbatch.model.BatchSearchInput;
import bkg.adressenbatch.model.GeocodeResponse;
import bkg.adressenbatch.model.RequestDataInput;
import bkg.adressenbatch.utils.Wert;

import ixlaRia.frames.TextFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;

public class BatchSearchPanel extends SearchPanel {

    private final static Logger log = Logger.getLogger(BatchSearchPanel.class);

    /**
     * Upper end of the thread choice; the box offers every count from 1 to this value.
     */
    private final static int MAX_THREADS = 40;
    /**
     * Row count above which no table is built; also the initial capacity of the result list.
     */
    private final static int MAX_RESULTS = 10000;
    /**
     * Set only by getResultList(int) and false until then, so filter and paging stay disabled
     * before the first run.
     */
    private boolean tableMode;
    private Address firstLine;

    private IOPanel ioPanel;

    /**
     * Choices of the filter box. wert is compared with the text in the Wert column; "null" is the
     * marker for showing every row, and "" selects rows that calculateWert leaves unrated, which
     * are the non-Haus types.
     */
    private enum Filter {
        all("alle Datensätze", "null"),
        failure("Haus Fehler", "F"),
        multiple("Haus mehrdeutig", "M"),
        notHaus("kein Haus", "");
        final public String name;
        final public String wert;

        Filter(String name, String wert) {
            this.name = name;
            this.wert = wert;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private JComboBox<Integer> maxThreadBox = new JComboBox<Integer>();
    private JButton findButton = new JButton("Start");
    private JButton showStatisticButton = new JButton("Statistik");
    private JButton backButton = new JButton("zurück");
    private JButton forwardButton = new JButton("weiter");
    private JComboBox<Filter> filterBox = new JComboBox<Filter>();
    /**
     * Starts at the shared Wert.distanceBoundary; its WertChangeAction fires when Enter is pressed
     * in the field.
     */
    private JTextField distanceField = new JTextField(String.valueOf(Wert.distanceBoundary));
    private JProgressBar progressBar = new JProgressBar(0, 100);
    private StatisticPanel statisticPanel;

    private Proxy proxy;

    public BatchSearchPanel(MainFrame parent, boolean reverse) {
        // Results go into a synchronized list sized for MAX_RESULTS rows, which is passed to
        // SearchPanel as the result list.
        super(parent, Collections.synchronizedList(new ArrayList<Address>(MAX_RESULTS)), reverse);
        // initLayout adds the IOPanel and reads the StatisticPanel, so both are created before it
        // runs.
        ioPanel = new IOPanel(this, reverse);
        statisticPanel = new StatisticPanel(reverse);

        initListeners();
        initLayout();
    }

    private void initListeners() {
        filterBox.addActionListener(new FilterAction(this));
        showStatisticButton.addActionListener(new ShowStatisticAction(this));
        backButton.addActionListener(new ShowFailureAction(this));
        forwardButton.addActionListener(new ShowMultipleAction(this));

        final BatchSearchAction searchAction = new BatchSearchAction(this, proxy);
        findButton.addActionListener(searchAction);
        findButton.addKeyListener(searchAction);
        distanceField.addActionListener(new WertChangeAction(this));

    }

    private void initLayout() {
        statisticPanel.setVisible(false);

        // tableMode is still false here, so these calls disable the filter and paging controls
        // whatever argument they get.
        enableStatistic(false);
        enableFilter(false);
        enablePaging(false);

        for (int i = 1; i <= MAX_THREADS; i++) {
            maxThreadBox.addItem(i);
        }

        maxThreadBox.setMaximumSize(maxThreadBox.getPreferredSize());
        int preselectedItem = 20;
        // Autoboxing makes 20 equal to the Integer item already in the box, so that item becomes
        // the selection.
        maxThreadBox.setSelectedItem(preselectedItem);
        for (Filter filter : Filter.values()) {
            filterBox.addItem(filter);
        }

        // A fixed preferred and maximum size keep the BoxLayout row from stretching the box.
        filterBox.setPreferredSize(new Dimension(130, 28));
        filterBox.setMaximumSize(new Dimension(130, 28));

        Dimension dim10x10 = dim(10, 10);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));

        // Only reverse searches get the maximum-distance field, in metres; forward searches push
        // the controls to the right with glue instead.
        if (reverse) {
            buttonPane.add(new JLabel("Maximale Treffer-Distanz:"));
            buttonPane.add(Box.createRigidArea(dim10x10));

            distanceField.setMinimumSize(dim(105, 20));
            distanceField.setPreferredSize(dim(105, 20));
            distanceField.setMaximumSize(dim(105, 30));

            buttonPane.add(distanceField);
            buttonPane.add(new Label("m"));
            buttonPane.add(new Box.Filler(dim10x10, dim(100, 10), dim(500, 10)));
        } else {
            buttonPane.add(Box.createHorizontalGlue());
        }

        buttonPane.add(new JLabel("Threads:"));
        buttonPane.add(Box.createRigidArea(dim10x10));
        buttonPane.add(maxThreadBox);
        buttonPane.add(Box.createRigidArea(dim10x10));
        buttonPane.add(findButton);
        buttonPane.add(Box.createRigidArea(dim10x10));
        buttonPane.add(showStatisticButton);
        buttonPane.add(Box.createRigidArea(dim10x10));
        buttonPane.add(new JLabel("Filter:"));
        buttonPane.add(Box.createRigidArea(dim10x10));
        buttonPane.add(filterBox);

        // In a PAGE_AXIS BoxLayout the children need the same X alignment, or they are placed at
        // mixed horizontal offsets.
        ioPanel.setAlignmentX(ioPanel.LEFT_ALIGNMENT);
        buttonPane.setAlignmentX(buttonPane.LEFT_ALIGNMENT);
        infoLabel.setAlignmentX(infoLabel.LEFT_ALIGNMENT);
        progressBar.setAlignmentX(progressBar.LEFT_ALIGNMENT);

        JPanel topPannel = new JPanel();
        topPannel.setLayout(new BoxLayout(topPannel, BoxLayout.PAGE_AXIS));

        topPannel.add(ioPanel);
        topPannel.add(Box.createRigidArea(new Dimension(0, 10)));
        topPannel.add(buttonPane);
        topPannel.add(Box.createRigidArea(new Dimension(0, 5)));
        topPannel.add(infoLabel);
        topPannel.add(Box.createRigidArea(new Dimension(0, 3)));
        topPannel.add(progressBar);

        content.setLayout(new BorderLayout(3, 3));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(topPannel, BorderLayout.NORTH);
        content.add(resultScrollPane, BorderLayout.CENTER);
    }

    private Dimension dim(int width, int height) {

        return new Dimension(width, height);
    }

    private TableRowSorter<TableModel> rowSorter;

    /**
     * Builds a new table and sorter from the current addresses each time, so any row filter set
     * earlier is dropped. When getTableModel gives null, the method stops after the old pane has
     * already been removed.
     */
    @Override
    public void updateLayout() {
        content.remove(resultScrollPane);
        tableModel = getTableModel(addresses, reverse);

        if (tableModel == null) return;

        table = new JTable(tableModel);
        rowSorter = new TableRowSorter<TableModel>(tableModel);
        table.setRowSorter(rowSorter);

        resultScrollPane = new JScrollPane(table);
        content.add(resultScrollPane, BorderLayout.CENTER);
        parent.repaint();
    }

    @Override
    public RequestDataInput getInput() {
        BatchSearchInput input = new BatchSearchInput();
        input.setInFileName(ioPanel.getInputFileName());
        input.setInEncoding(ioPanel.getInputEncoding());
        input.setInSeperator(ioPanel.getInputFieldSeperator());
        input.setOutFileName(ioPanel.getOutputFileName());
        input.setOutEncoding(ioPanel.getOutputEncoding());
        input.setOutSeperator(ioPanel.getOutputFieldSeperator());
        // Only the first character of the chosen decimal separator is passed on.
        input.setDecimalSign(ioPanel.getSelectedDecimalSeparator().charAt(0));
        input.setStructure(ioPanel.getStructure());
        input.setCsvWithHeader(ioPanel.isCsvWithHeader());
        input.setMaxThreads((Integer) maxThreadBox.getSelectedItem());
        input.setBaseUrl(Settings.instance.getServiceURL());
        input.setEpsg(ioPanel.getSelectedEPSG());
        return input;
    }

    @Override
    protected TableModel getTableModel(List<Address> addresses, boolean reverse) {
        // Returns null until both the IOPanel and its structure exist.
        if (ioPanel != null && ioPanel.getStructure() != null) {
            return new BatchResultTableModel(addresses, ioPanel.getStructure());
        } else {
            return null;
        }
    }

    /**
     * Clears earlier results, then chooses the mode by row count. 10000 rows still get a table and
     * the list is returned, while 10001 rows switch the centre to the statistic panel and null is
     * returned.
     */
    public List<Address> getResultList(int totalRows) {
        getResultList().clear();

        if (totalRows > MAX_RESULTS) {
            tableMode = false;
            parent.message("Über " + MAX_RESULTS + " Adressen werden ohne Anzeige bearbeitet.");

            content.remove(resultScrollPane);

            statisticPanel.setVisible(true);
            resultScrollPane = new JScrollPane(statisticPanel);
            content.add(resultScrollPane, BorderLayout.CENTER);

            return null;
        } else {
            tableMode = true;
            content.remove(resultScrollPane);

            statisticPanel.setVisible(false);
            // Reuses the JTable built by the last updateLayout and hides the statistic panel.
            resultScrollPane = new JScrollPane(table);
            content.add(resultScrollPane, BorderLayout.CENTER);

            return getResultList();
        }
    }

    public String getStatisticString(String sep) {
        return statisticPanel.getStatisticString(sep);
    }

    /**
     * A null response is ignored; otherwise the best match counts once, with its score as q, its
     * type, and as multiple when its house is not unique.
     */
    public void addResponseToStatistic(final GeocodeResponse response) {
        if (response == null) return;

        // Stays NaN when the score is not a number, which fails in both directions.
        float q = Float.NaN;

        final Address best = response.getBestMatch();

        try {
            q = Float.valueOf(best.getScore());
        } catch (NumberFormatException e) {
        }

        addToStatistic(1, q, best.getTyp(), !best.isUniqueHaus(), false);
    }

    public void addToStatistic(int value, float q, String addressType, boolean isMultiple, boolean isInvalid) {
        statisticPanel.addResult(value, q, addressType, isMultiple, isInvalid);
    }

    @Override
    public void updateSearchFinished(boolean finished) {
        super.updateSearchFinished(finished);
        // The button reads Start when idle and Abbruch during a run; statistic and filter only
        // become usable once a run has finished, and the filter still also depends on tableMode.
        if (finished) {
            findButton.setText("Start");
            enableStatistic(true);
            enableFilter(true);
        } else {
            findButton.setText("Abbruch");
            enableStatistic(false);
            enableFilter(false);
        }
    }

    public void updateProgressBar(long current, long total) {
        // Multiplies in long arithmetic before dividing, so large counts don't overflow; 250 of
        // 1000 gives 25. A total of zero throws ArithmeticException.
        progressBar.setValue((int) ((current * 100L) / total));
        progressBar.setStringPainted(true);
        progressBar.repaint();
    }

    /**
     * duration is treated as milliseconds; average is the duration truncated to whole milliseconds
     * and divided by count. Above 60000 it is shown in minutes and otherwise in seconds, so 90000
     * gives 1.50 min and 4500 gives 4.50 s. Remaining minutes are (maxCount - count) times average
     * over 60000, truncated: 200 of 1000 done in 40000 ms gives 200 ms each, 160000 ms left, and 2
     * min.
     */
    public void updateDurationInfo(double duration, int count, long maxCount) {
        double average = (double) (int) duration / count;
        log.debug(duration + " " + count + " " + average);
        String einheit;
        if (duration > 60000) {
            einheit = " min";
            duration = duration/6000/10;
        } else {
            einheit = "s";
            duration = duration/100/10;
        }

        int minutes = (int) (((maxCount - count) * average) / 60000);
        updateInfo(String.format("Bearbeitung: %.2f %s (%.2f ms je Adresse)  ---  Restzeit: %d min", duration, einheit, average, minutes));
    }


    public void enableStatistic(boolean value) {
        showStatisticButton.setEnabled(value);
    }

    /**
     * In statistic mode there is no table to filter, so the box stays disabled whatever value is.
     */
    public void enableFilter(boolean value) {
        if (tableMode)
            filterBox.setEnabled(value);
        else
            filterBox.setEnabled(false);
    }

    /**
     * Same rule for the back and forward buttons: they are only enabled in table mode.
     */
    public void enablePaging(boolean value) {
        if (tableMode) {
            backButton.setEnabled(value);
            forwardButton.setEnabled(value);
        } else {
            backButton.setEnabled(false);
            forwardButton.setEnabled(false);
        }
    }

    public void showStatisticFrame() {
        new TextFrame("Statistik", statisticPanel, 800, 350);
    }

    public void filter() {
        // Filters by the wert of the selected Filter choice, so "alle Datensätze" clears the
        // filter.
        showFilteredByWert(((Filter) filterBox.getSelectedItem()).wert);
    }

    /**
     * Shows only rows rated "M"; this is bound to the forward button.
     */
    public void showMultiple() {
        showFilteredByWert("M");
    }

    /**
     * Returns at once when there are no addresses. The Wert column is taken to be the one whose
     * index equals the number of entries in the structure's map; rows match on exact string
     * equality, and the "null" marker removes the filter instead.
     */
    private void showFilteredByWert(final String wert) {
        if (addresses.size() == 0) return;

        final int index = ioPanel.getStructure().getMap().size();
        if (!"null".equals( wert )) {
            rowSorter.setRowFilter(new RowFilter<TableModel, Integer>() {
                @Override
                public boolean include(RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {
                    return entry.getStringValue(index).equals(wert);
                }
            });
        } else {
            rowSorter.setRowFilter(null);
        }

        content.remove(resultScrollPane);
        resultScrollPane = new JScrollPane(table);
        content.add(resultScrollPane, BorderLayout.CENTER);
        parent.repaint();
    }

    /**
     * The selected view row is mapped to the model row because sorting and filtering change the
     * order; -1 means nothing is selected and gives null.
     */
    public Address getSelectedAddress() {
        int row = table.getSelectedRow();
        if (row == -1) {
            return null;
        } else {

            row = table.convertRowIndexToModel(row);
            return ((BatchResultTableModel) tableModel).getAddresses().get(row);
        }
    }

    @Override
    public void clearResultTable() {
        // Replaces the list with a new empty one instead of clearing the old object, then rebuilds
        // the table from it.
        addresses = new ArrayList<Address>();
        updateLayout();
    }

    public void clearStatistic() {
        statisticPanel.clearStatistic();
    }

    public String getSeparator() {
        return String.valueOf(ioPanel.getOutputFieldSeperator());
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public IOPanel getIoPanel() {
        return ioPanel;
    }

    @Override
    public void setFirstLine(Address firstLine) {
        this.firstLine = firstLine;
    }

    public Address getFirstLine() {
        return firstLine;
    }

    public JTextField getDistanceField() {
        return distanceField;
    }

    @Override
    public MainFrame getParent() {
        return parent;
    }
}
