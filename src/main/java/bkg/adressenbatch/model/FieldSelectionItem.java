package bkg.adressenbatch.model;

/**
 * Eintrag der Spaltenzuordnung im StructureDialog: ein Eingabeparameter, der auswaehlbar ist,
 * solange ihn keine andere Spalte belegt. Gleich sind Eintraege mit gleichem Parameter.
 */
public class FieldSelectionItem {

    private final Address.PARAM parameter;
    private boolean selectable = true;

    private FieldSelectionItem(Address.PARAM parameter) {
        this.parameter = parameter;
    }

    public static FieldSelectionItem of(Address.PARAM parameter) {
        return new FieldSelectionItem(parameter);
    }

    public Address.PARAM getParameter() {
        return parameter;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FieldSelectionItem && ((FieldSelectionItem) o).parameter == parameter;
    }

    @Override
    public int hashCode() {
        return parameter.hashCode();
    }

    @Override
    public String toString() {
        return parameter.name;
    }
}
