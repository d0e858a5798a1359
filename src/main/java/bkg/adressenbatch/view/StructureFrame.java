/*
 * Shows a modal dialog with the detected encoding and separator of a CSV file, and lets the user
 * map address elements to its columns by dragging labels. The constructor stores its inputs,
 * builds a JavaFX scene inside a Swing JFXPanel through createScene, then sizes, centres and shows
 * the dialog. Because the dialog is modal, setVisible(true) blocks until the Close button hides
 * it. The mouse handlers share the orgScene/orgTranslate fields: press records the start, drag
 * moves the label by translation, and release either snaps it onto a column frame and records the
 * column in Structure, or sends it back to its pool slot. getStructure returns the same Structure
 * object those handlers changed.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.Structure;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * <p>
 * StructureFrame.java - Struktureller Aufbau CSV-Dateien erkennen und anzeigen
 * </p>
 *
 */
public class StructureFrame extends JDialog {

    /**
     * Used only as the parent of the internal error message shown on a failed drop.
     */
    private Frame owner;
    /**
     * Each element is one sample line already split into cells; the first line sets the column
     * count, and the line toggles index into this list.
     */
    private ArrayList<String[]> firstLines;
    /**
     * Maps feature names to column indices; the drop handlers change it in place, and Close marks
     * it as defined.
     */
    private Structure structure;
    private String encodingString;
    /**
     * Stays null for any separator other than the three handled in the constructor.
     */
    private String sepString;

    /**
     * Parallel arrays: features[i] is the draggable label whose pool slot is featureFrames[i], and
     * columnFrames[i] is the drop target for the column whose sample text columns[i] shows.
     */
    Label[] features, featureFrames, columnFrames, columns;

    HashMap<Integer, Label> columnFeatureMap = new HashMap<>();

    /**
     * Read by the cursor handlers, so createScene must assign it before any mouse event can
     * arrive.
     */
    Scene scene;

    /**
     * Konstruktor
     *
     * @param owner        uebergeordneter Dialog
     * @param firstLines   erste Zeilen der CSV-Datei
     * @param structure    Struktur der CSV-Datei
     * @param encoding     Zeichenkodierung
     * @param separator    Trennzeichen
     * @see Structure
     */
    public StructureFrame(Frame owner, ArrayList<String[]> firstLines, Structure structure, String encoding, char separator)
            throws HeadlessException {
        super(owner, "Struktur der CSV-Datei", true);
        this.owner = owner;
        this.firstLines = firstLines;
        this.structure = structure;
        this.encodingString = encoding;
        // Turns the separator into display text; for example ';' becomes "; Semikolon".
        switch (separator) {
            case '#':
                sepString = "# Doppelkreuz";
                break;
            case ',':
                sepString = ", Komma";
                break;
            case ';':
                sepString = "; Semikolon";
                break;
        }
        // Creating a JFXPanel starts the JavaFX runtime, so this must happen before createScene
        // builds any JavaFX node.
        JFXPanel fxPanel = new JFXPanel();
        // createScene also stores this scene in the field that the cursor handlers use; this local
        // refers to the same object.
        Scene scene = createScene();
        fxPanel.setScene(scene);
        this.add(fxPanel);

        // The size must be set before centring, because centreWindow uses the window's current
        // width and height.
        setSize(820, 700);
        centreWindow(this);
        this.setVisible(true);
    }

    /**
     * Szene zur Zuordnung der Adresselemente zu den Spalten aufbauen
     *
     * @return Szene
     */
    private Scene createScene() {
        GridPane grid = new GridPane();
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

        scrollPane.setContent(grid);

        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(10, 10, 10, 10));
        grid.setPrefWidth(800);
        scene = new Scene(scrollPane);

        // Running grid row index; the extra row++ after each header section leaves an empty spacer
        // row.
        int row = 0;

        // Erkannte Zeichenkodierung
        Label encodingLabel = new Label("Erkannte Zeichenkodierung");
        encodingLabel.setFont(Font.font("Arial", FontWeight.BOLD, 16));
        grid.add(encodingLabel, 0, row++, 3, 1);
        Label encoding = new Label(encodingString);
        encoding.setFont(Font.font("Arial", FontWeight.NORMAL, 14));
        grid.add(encoding, 1, row++);
        row++;
        // Erkanntes Trennzeichen
        Label sepLabel = new Label("Erkanntes Trennzeichen");
        sepLabel.setFont(Font.font("Arial", FontWeight.BOLD, 16));
        grid.add(sepLabel, 0, row++, 3, 1);
        Label sep = new Label(sepString);
        sep.setFont(Font.font("Arial", FontWeight.NORMAL, 14));
        grid.add(sep, 1, row++);
        row++;
        // Struktur der Spalten in der CSV-Datei
        Label structureFoundLabel = new Label("Struktur der Spalten in der CSV-Datei");
        structureFoundLabel.setFont(Font.font("Arial", FontWeight.BOLD, 16));
        grid.add(structureFoundLabel, 0, row++, 4, 1);

        Label hinweis = new Label("Ziehen Sie die Elemente einer Adresse auf die korrekte Zuordnung!");
        hinweis.setFont(Font.font("Arial", FontWeight.NORMAL, 14));
        grid.add(hinweis, 1, row++, 9, 1);
        Label hinweis2 = new Label("Korrigieren Sie ggf. falsche automatisch erzeugte Zuordnungen.");
        hinweis2.setFont(Font.font("Arial", FontWeight.NORMAL, 14));
        grid.add(hinweis2, 1, row++, 9, 1);

        Label adresselemente = new Label("Elemente");
        adresselemente.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        grid.add(adresselemente, 1, row);
        Label zuordnung = new Label("Zuordnung");
        zuordnung.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        grid.add(zuordnung, 2, row);
        Label datensatz = new Label("Datensatz");
        datensatz.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        grid.add(datensatz, 3, row);

        ToggleGroup tgroup = new ToggleGroup();
        // One toggle per sample line: the caption is 1-based, while the user data is the 0-based
        // list index that the listener reads back.
        ToggleButton[] lineButtons = new ToggleButton[firstLines.size()];
        for (int i = 0; i < lineButtons.length; i++) {
            lineButtons[i] = new ToggleButton(String.valueOf(i + 1));
            lineButtons[i].setUserData(i);
            lineButtons[i].setToggleGroup(tgroup);
            grid.add(lineButtons[i], 4 + i, row);
        }
        tgroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) {
                // newToggle is null when the selected button is clicked again, and the sample
                // texts then stay as they were; the loop expects the chosen line to have at least
                // as many cells as the first line.
                if (newToggle != null) {
                    int line = (int) newToggle.getUserData();
                    for (int i = 0; i < columns.length; i++) {
                        columns[i].setText(firstLines.get(line)[i]);
                    }
                }
            }
        });

        row++;

        // firstLines must hold at least one line; each column gets its own grid row, with its
        // frame in grid column 2 and its sample text spanning columns 3 to 8.
        columnFrames = new Label[this.firstLines.get(0).length];
        columns = new Label[this.firstLines.get(0).length];
        for (int i = 0; i < columnFrames.length; i++) {
            columnFrames[i] = createLabelFrame();
            grid.add(columnFrames[i], 2, row);

            columns[i] = new Label(this.firstLines.get(0)[i]);
            grid.add(columns[i], 3, row++, 6, 1);
        }
        // Rewinds to the first column row, so that pool slot i shares a row with column i.
        row -= columnFrames.length;
        // Reverse structures map only the two coordinate features; otherwise the six address
        // features are offered.
        if (structure.isReverse()) {
            features = new Label[]{
                    new Label(Address.PARAM.X_TOFIND.name),
                    new Label(Address.PARAM.Y_TOFIND.name)
            };
        } else {
            features = new Label[]{
                    new Label(Address.PARAM.PLZ_TOFIND.name),
                    new Label(Address.PARAM.ORT_TOFIND.name),
                    new Label(Address.PARAM.ORTSTEIL_TOFIND.name),
                    new Label(Address.PARAM.STRASSE_TOFIND.name),
                    new Label(Address.PARAM.HAUS_TOFIND.name),
                    new Label(Address.PARAM.STRASSE_HAUS_TOFIND.name),
            };
        }

        featureFrames = new Label[features.length];
        for (int i = 0; i < featureFrames.length; i++) {
            featureFrames[i] = createLabelFrame();
        }
        // Grid row of column 0; a column index n from Structure lands on row zeroRow + n.
        int zeroRow = row;
        for (int i = 0; i < features.length; i++) {

            grid.add(featureFrames[i], 1, row);

            Label label = features[i];
            label.setPadding(new Insets(5, 5, 5, 5));
            label.setFont(Font.font("Arial", FontWeight.BOLD, 14));
            label.setBackground(new Background(new BackgroundFill(Paint.valueOf("#ffcccc"), new CornerRadii(5.0), new Insets(0.0, 0.0, 0.0, 0.0))));
            label.setPrefWidth(100);
            label.setPrefHeight(20);
            label.setAlignment(Pos.BASELINE_CENTER);
            // An assigned feature is placed in grid column 2 on its column's row, with no
            // translation needed. row still advances so that the next pool slot keeps its
            // position. For example, STRASSE as feature 3 mapped to column 5 sits at zeroRow + 5,
            // while its empty pool frame stays at zeroRow + 3.
            if (structure.contains(label.getText())) {
                grid.add(label, 2, zeroRow + structure.get(label.getText()));
                row++;
            } else {
                grid.add(label, 1, row++);
            }
            // Every feature label gets the same five handlers, which share the drag state fields.
            label.setOnMouseEntered(onMouseEnteredEventHandler);
            label.setOnMouseExited(onMouseExitedEventHandler);
            label.setOnMousePressed(onMousePressedEventHandler);
            label.setOnMouseDragged(onMouseDraggedEventHandler);
            label.setOnMouseReleased(onMouseReleasedEventHandler);
        }

        Button okButton = new Button("Schlie\u00dfen");
        okButton.setPrefWidth(800);
        // Sets defined and hides the dialog, which ends the modal wait in the constructor.
        okButton.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                structure.setDefined(true);
                setVisible(false);
            }
        });
        // After the loop, row is zeroRow + features.length, so this puts Close two rows below the
        // last column or feature slot, whichever is lower. For example, 8 columns and 6 features
        // give zeroRow + 6 + 8 - 6 + 2 = zeroRow + 10, and 3 columns give zeroRow + 8.
        row += Math.max(columnFrames.length - featureFrames.length, 0) + 2;
        grid.add(okButton, 1, row, 10, 1);
        return scene;
    }

    /**
     * An empty bordered label with the same padding and 100x20 size as a feature label, so a
     * snapped feature covers it exactly.
     */
    Label createLabelFrame() {
        Label label = new Label("");
        label.setPadding(new Insets(5, 5, 5, 5));
        label.setFont(Font.font("Arial", FontWeight.BOLD, 14));
        label.setBorder(new Border(new BorderStroke[]{new BorderStroke(Paint.valueOf("#ffcccc"),
                BorderStrokeStyle.SOLID, new CornerRadii(5.0), new BorderWidths(2.0))}));
        label.setPrefWidth(100);
        label.setPrefHeight(20);
        return label;
    }

    EventHandler<MouseEvent> onMouseEnteredEventHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent t) {
            scene.setCursor(Cursor.OPEN_HAND);
        }
    };

    EventHandler<MouseEvent> onMouseExitedEventHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent t) {
            scene.setCursor(Cursor.DEFAULT);
        }
    };
    /**
     * Records where the pointer and the label started; the drag handler computes the new position
     * relative to these values.
     */
    EventHandler<MouseEvent> onMousePressedEventHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent t) {
            scene.setCursor(Cursor.MOVE);
            orgSceneX = t.getSceneX();
            orgSceneY = t.getSceneY();
            orgTranslateX = ((Label) (t.getSource())).getTranslateX();
            orgTranslateY = ((Label) (t.getSource())).getTranslateY();
        }
    };
    /**
     * Shared by all feature labels, which works because only one label is dragged at a time.
     */
    private double orgSceneX, orgSceneY;
    private double orgTranslateX, orgTranslateY;
    EventHandler<MouseEvent> onMouseDraggedEventHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent e) {
            scene.setCursor(Cursor.MOVE);
            // Example: a press at scene x 200 with translateX 0, dragged to x 260, gives
            // translateX 60.
            double offsetX = e.getSceneX() - orgSceneX;
            double offsetY = e.getSceneY() - orgSceneY;
            double newTranslateX = orgTranslateX + offsetX;
            double newTranslateY = orgTranslateY + offsetY;

            ((Label) (e.getSource())).setTranslateX(newTranslateX);
            ((Label) (e.getSource())).setTranslateY(newTranslateY);
        }
    };
    /**
     * The drop point is the pointer position, not the label's centre, so only the frame under the
     * cursor counts.
     */
    EventHandler<MouseEvent> onMouseReleasedEventHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent e) {
            scene.setCursor(Cursor.OPEN_HAND);
            Label label = (Label) e.getSource();
            double x = e.getSceneX();
            double y = e.getSceneY();
            // The drop position is in scene coordinates and is tested against each frame's bounds
            // in the scene, so a scrolled grid still finds the frame under the pointer.
            for (Label tLabel : columnFrames) {
                if (tLabel.localToScene(tLabel.getBoundsInLocal()).contains(x, y)) {
                    // The translation is the difference between the two layout positions, so the
                    // label lands on the frame whatever cell it is laid out in; for example, label
                    // layoutX 110 and frame layoutX 220 give translateX 110. The vertical +2.0
                    // offset is also applied when returning to the pool.
                    label.setTranslateX(tLabel.getLayoutX() - label.getLayoutX());
                    label.setTranslateY(tLabel.getLayoutY() - label.getLayoutY() + 2.0);
                    int index = getIndexColumnFrames(tLabel);
                    // A frame taken from columnFrames always has an index, so this branch only
                    // reports an internal error and leaves Structure unchanged.
                    if (index==-1) {
                        JOptionPane.showMessageDialog(
                    			owner,
                			"Interner Fehler");
                        return;
                    }
                    // Schon zugeordnetes anderes Feature freigeben
                    if(structure.contains(index) && !label.getText().equals(structure.get(index))) {
                    	// es darf nur genau ein solches Feature geben
                    	Label fLabel = features[getIndexFeatureLabel(structure.get(index))];
                    	transferBackToPool(fLabel);
                    }
                    // Feature hinzufuegen
                    structure.add(label.getText(), index);
                    
                    return;
                }
            }
            // "Gewischt": Feature freigeben
            transferBackToPool(label);
        }

    };

    /**
     * Finds the label by identity, snaps it onto the pool frame with the same index, and removes
     * its mapping from Structure. A label that is not in features is left alone.
     */
    private void transferBackToPool(Label label) {
        for (int i = 0; i < features.length; i++) {
            Label fLabel = features[i];
            if (fLabel==label) {
                Label tLabel = featureFrames[i];
                label.setTranslateX(tLabel.getLayoutX() - label.getLayoutX());
                label.setTranslateY(tLabel.getLayoutY() - label.getLayoutY() + 2.0);
                structure.remove(fLabel.getText());
                return;
            }
        }
    }

    /**
     * Matches by label text; the drop handler uses the result directly as an array index, so every
     * name stored in Structure must equal the text of one feature label.
     */
    private int getIndexFeatureLabel(String text) {
        for (int i = 0; i < features.length; i++) {
            Label feature = features[i];
            if (feature.getText().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares by reference, because the frames are all empty labels with identical text.
     */
    private int getIndexColumnFrames(Label label) {
        for (int i = 0; i < columnFrames.length; i++) {
            if (label==columnFrames[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: on a 1920x1080 screen, an 820x700 dialog is placed at (550, 190).
     */
    public static void centreWindow(Window frame) {
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (int) ((dimension.getWidth() - frame.getWidth()) / 2);
        int y = (int) ((dimension.getHeight() - frame.getHeight()) / 2);
        frame.setLocation(x, y);
    }

    /**
     * Strukturinformation zurueckliefern
     *
     * @return Strukturinformationen
     */
    public Structure getStructure() {
        // The same object passed to the constructor; once the modal dialog has closed, it holds
        // the mapping the user last arranged.
        return structure;
    }
}
