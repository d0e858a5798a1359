/*
 * Holds one geocoding query and its result. The input row is a string array whose positions are
 * looked up through a Structure. The result values are plain strings, filled either from a
 * response XML element by parseAddress or through setters. get(PARAM) is the single lookup used by
 * BatchResultTableModel: the _TOFIND constants return input values and the other constants return
 * result values. isValid checks whether an input row is usable for forward or reverse geocoding.
 * equals and hashCode cover every field, and the data array is compared by content.
 */
package bkg.adressenbatch.model;

import bkg.adressenbatch.utils.Wert;

import gdzlib.xml.XMLTools;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Ein Address-Objekt enthält die Daten für einen einzelnen Suchabfrage sowie die Ergebniswerte der Suche.
 */
public class Address {

    /**
     * Shared by all instances and used only to log each parsed result at debug level.
     */
    private static final Logger log = Logger.getLogger(Address.class);

    /**
     * Builds a result Address from a response item. Only the first Ortsangabe child is read. Each
     * of its optional children typ, score, plz, ort, ortsteil, strasse, haus and schluessel is
     * copied as text when present, so absent ones keep their empty-string defaults. The returned
     * object has no data, structure or id, so these must be set before any _TOFIND lookup, as
     * BatchSearchEventHandler does for the best match.
     */
    public static Address parseAddress(final Element p_item) {
        Address adr = new Address();
        Element adresse = XMLTools.getChildNode(p_item, "Ortsangabe", 0);
        Element t = XMLTools.getChildNode(adresse, "typ", 0);
        if (t != null) {
            adr.setTyp(t.getTextContent());
        }
        Element q = XMLTools.getChildNode(adresse, "score", 0);
        if (q != null) {
            adr.setScore(q.getTextContent());
        }
        Element p = XMLTools.getChildNode(adresse, "plz", 0);
        if (p != null) {
            adr.setPlz(p.getTextContent());
        }
        Element o = XMLTools.getChildNode(adresse, "ort", 0);
        if (o != null) {
            adr.setOrt(o.getTextContent());
        }
        Element ot = XMLTools.getChildNode(adresse, "ortsteil", 0);
        if (ot != null) {
            adr.setOrtsteil(ot.getTextContent());
        }
        Element s = XMLTools.getChildNode(adresse, "strasse", 0);
        if (s != null) {
            adr.setStrasse(s.getTextContent());
        }
        Element h = XMLTools.getChildNode(adresse, "haus", 0);
        if (h != null) {
            adr.setHaus(h.getTextContent());
        }
        // Coordinates come from a coordinates element split on commas or, failing that, from a pos
        // element split on single spaces. For example, "8.5 50.1" under pos yields x "8.5" and y
        // "50.1".
        Element xy = XMLTools.getChildNode(adresse, "geometry", 0);
        if (xy != null) {
            Element pt = XMLTools.getChildNode(xy, "Point", 0);
            if (pt != null) {
                Element coord = XMLTools.getChildNode(pt, "coordinates", 0);
                String[] coords = null;
                if (coord != null) {
                    coords = coord.getTextContent().split(",");
                } else {
                    coord = XMLTools.getChildNode(pt, "pos", 0);
                    if (coord != null) {
                        coords = coord.getTextContent().split(" ");
                    }
                }
                // Only the first two parts are used, stored as raw text with no numeric check, so
                // at least two parts are expected.
                if (coords != null) {
                    adr.setX(coords[0]);
                    adr.setY(coords[1]);
                }
            }
        }
        Element schluessel = XMLTools.getChildNode(adresse, "schluessel", 0);
        if (schluessel != null) {
            adr.setSchluessel(schluessel.getTextContent());
        }
        log.debug("Adresse: " + adr.toString());
        return adr;
    }

    /**
     * id, data and structure describe the input row. The remaining string fields hold result
     * values and start as empty strings rather than null.
     */
    private long id;
    private String[] data;
    private Structure structure;
    private String plz = "";
    private String ort = "";
    private String ortsteil = "";
    private String strasse = "";
    private String haus = "";
    private String x = "";
    private String y = "";
    private String schluessel = "";
    private String score = "";
    private String typ = "";
    // Zeigt an, ob das Ergebnis auf Hausebene eindeutig ist
    private boolean uniqueHaus = true;

    /**
     * Used by parseAddress. data and structure stay null until they are set, and getData
     * dereferences structure, so _TOFIND lookups need both set first.
     */
    public Address() {
    }

    /**
     * Erzeugt eine Adresse aus einem Datenarray mit zugehöriger Struktur.
     *
     * @param data      setzt einen String Array
     * @param structure setzt die Struktur des Arrays
     * @param id        setzt die ID der Adresse
     */
    public Address(final String[] data, final Structure structure, final long id) {
        // The array is stored as given, not copied, so later changes by the caller show through
        // getData and get.
        this.data = data;
        this.structure = structure;
        this.id = id;
    }

    /**
     * Erzeugt eine neue AddressZeile mit den Feldern plz, ort, ortsteil, strasse, hausnr.
     * Erzeugt direkt die benötigte Structure für eine Geokodierung
     *
     * @param plz       die Postleitzahl
     * @param ort       der Ort
     * @param ortsteil  der Ortsteil
     * @param strasse   die Straße
     * @param haus      die Hausnummer
     */
    public Address(String plz, String ort, String ortsteil, String strasse, String haus) {
        // The array order plz, ort, ortsteil, strasse, haus is what getData indexes through the
        // created structure, so the two have to stay in step.
        this.structure = Structure.createFullStructureForward();
        this.data = new String[]{plz, ort, ortsteil, strasse, haus};
    }

    /**
     * Erzeugt eine neue AddressZeile mit den Feldern X, Y.
     * Erzeugt direkt die benötigte Structure für eine Revers-Geokodierung
     *
     * @param x setzt das x-Koordinate
     * @param y setzt das y-Koordinate
     */
    public Address(final String x, final String y) {
        // The data array holds x at position 0 and y at position 1, to be looked up through the
        // reverse structure.
        this.structure = Structure.createFullStructureReverse();
        this.data = new String[]{x, y};
    }

    /**
     * Liefert den Wert zum Parameter.
     * Die *_TOFIND-Parameter liefern die Eingabedaten, die übrigen die Ergebniswerte.
     *
     * @param param setzt eine Anfrage für die Adresse
     * @return den Wert des jeweiligen Parameters
     */
    public String get(PARAM param) {
        // Result constants return the stored fields directly, except SCHLUESSEL, WERT and SCORE,
        // which go through their getters; so SCORE comes back cut to eight characters and WERT is
        // computed on each call. Every _TOFIND constant reads the input row through getData. All
        // 19 current constants have a case, so default is reached only by a constant added later
        // without one.
        switch (param) {
            case PLZ: {
                return this.plz;
            }
            case ORT: {
                return ort;
            }
            case ORTSTEIL: {
                return ortsteil;
            }
            case STRASSE: {
                return strasse;
            }
            case HAUS: {
                return haus;
            }
            case X: {
                return x;
            }
            case Y: {
                return y;
            }
            case SCHLUESSEL: {
                return getSchluessel();
            }
            case TYP: {
                return typ;
            }
            case PLZ_TOFIND: {
                return getData(PARAM.PLZ_TOFIND);
            }
            case ORT_TOFIND: {
                return getData(PARAM.ORT_TOFIND);
            }
            case ORTSTEIL_TOFIND: {
                return getData(PARAM.ORTSTEIL_TOFIND);
            }
            case STRASSE_TOFIND: {
                return getData(PARAM.STRASSE_TOFIND);
            }
            case HAUS_TOFIND: {
                return getData(PARAM.HAUS_TOFIND);
            }
            case STRASSE_HAUS_TOFIND: {
                return getData(PARAM.STRASSE_HAUS_TOFIND);
            }
            case X_TOFIND: {
                return getData(PARAM.X_TOFIND);
            }
            case Y_TOFIND: {
                return getData(PARAM.Y_TOFIND);
            }
            case WERT: {
                return getWert();
            }
            case SCORE: {
                return getScore();
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Liefert ein Datenwert
     *
     * @param adr setzt {@link PARAM}
     * @return den Wert des PARAM-Elements
     */
    private String getData(PARAM adr) {
        // Returns the input column that the structure maps to the constant, or an empty string
        // when the structure has no such column. For example, if the structure lacks PLZ_TOFIND,
        // get(PLZ_TOFIND) yields "" rather than an index error.
        return this.structure.contains(adr) ? this.data[this.structure.get(adr)] : "";
    }

    /**
     * Liefert ein gekürzten Score-Wert
     *
     * @return den gekürzten Score
     */
    public String getScore() {
        // Keeps at most the first eight characters. For example, "0.91234567" becomes "0.912345",
        // while shorter values, including the empty default, pass unchanged. equals and hashCode
        // use this cut value, so scores that differ only after the eighth character compare equal.
        return score.substring(0, Math.min(score.length(), 8)); // Damit nich mehr als 8 Stellen
    }

    /**
     * Berechnet den Wert
     *
     * @return den Wert
     */
    public String getWert() {
        // Computed anew by Wert.calculateWert from this object on every call; nothing is cached
        // here.
        return Wert.calculateWert(this);
    }

    /**
     * Validiert die Adresse. Es gibt die Prüfung auf korrekte Angaben. Für Revers-Geokodierung muss die Koordinaten
     * vorhanden sein.
     *
     * @param reverse boolean reverse (true, Revers-Geokodierung)
     * @return true wenn Adresse gültig ist
     */
    public boolean isValid(final boolean reverse) {
        // Reverse mode needs both the X and the Y input to be non-blank after trimming; their
        // content is not checked further.
        if (reverse) {
            String x = this.getData(PARAM.X_TOFIND).trim();
            String y = this.getData(PARAM.Y_TOFIND).trim();

            if (x.isEmpty() || y.isEmpty()) return false;
        } else {
            // Forward mode needs at least one of PLZ, Ort or Ortsteil. A given PLZ, trimmed, must
            // be up to five digits with an optional trailing '*', within five characters in total.
            // Traced: "10117" and "1011*" pass; "10117*" matches the pattern but fails the length
            // check; an empty PLZ with a town passes, because the pattern accepts the empty
            // string.
            String plz = this.getData(PARAM.PLZ_TOFIND).trim();

            // Wenn kein PLZ oder Ort oder Ortsteil - nicht valide
            if (plz.isEmpty() && this.getData(PARAM.ORT_TOFIND).trim().isEmpty()
                    && this.getData(PARAM.ORTSTEIL_TOFIND).trim().isEmpty()) return false;

            // Nachher prüfung auf PLZ selbst
            // Plz darf höchstens 5 Ziffern haben. Man kann noch '*' am Ende haben.
            return java.util.regex.Pattern.matches("\\d{0,5}\\*?", plz) && plz.length() <= 5;
        }

        // Reached only in reverse mode, once both coordinates are present.
        return true;
    }

    @Override
    public String toString() {
        // Lists the result fields only: data, structure, id and uniqueHaus are left out, and the
        // score is shown untruncated.
        return "Address{" +
                "plz='" + plz + '\'' +
                ", ort='" + ort + '\'' +
                ", ortsteil='" + ortsteil + '\'' +
                ", strasse='" + strasse + '\'' +
                ", haus='" + haus + '\'' +
                ", x='" + x + '\'' +
                ", y='" + y + '\'' +
                ", scroe='" + score + '\'' +
                ", typ='" + typ + '\'' +
                '}';
    }

    public long getId() {
        return this.id;
    }

    /**
     * Returns the stored array itself, so changing its elements alters this Address, including its
     * equality and hash.
     */
    public String[] getData() {
        return this.data;
    }

    public Structure getStructure() {
        return this.structure;
    }

    public String getPlz() {
        return this.plz;
    }

    public String getOrt() {
        return this.ort;
    }

    public String getOrtsteil() {
        return this.ortsteil;
    }

    public String getStrasse() {
        return this.strasse;
    }

    public String getHaus() {
        return this.haus;
    }

    public String getX() {
        return this.x;
    }

    public String getY() {
        return this.y;
    }

    public String getSchluessel() {
        return this.schluessel;
    }

    public String getTyp() {
        return this.typ;
    }

    public boolean isUniqueHaus() {
        return this.uniqueHaus;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Replacing the array alone can leave it out of step with the structure, so set both together,
     * as BatchSearchEventHandler does when it copies the input onto the best match.
     */
    public void setData(String[] data) {
        this.data = data;
    }

    public void setStructure(Structure structure) {
        this.structure = structure;
    }

    public void setPlz(String plz) {
        this.plz = plz;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public void setOrtsteil(String ortsteil) {
        this.ortsteil = ortsteil;
    }

    public void setStrasse(String strasse) {
        this.strasse = strasse;
    }

    public void setHaus(String haus) {
        this.haus = haus;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    public void setSchluessel(String schluessel) {
        this.schluessel = schluessel;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    /**
     * Starts as true; BatchSearchEventHandler sets it to false when the response reported several
     * house-level results.
     */
    public void setUniqueHaus(boolean uniqueHaus) {
        this.uniqueHaus = uniqueHaus;
    }

    /**
     * Compares id, the data array by content through deepEquals, the structure and every result
     * field, treating null as equal only to null. Calling canEqual on the other object lets a
     * subclass refuse equality, so the relation stays symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Address)) return false;
        final Address other = (Address) o;
        if (!other.canEqual(this)) return false;
        if (this.getId() != other.getId()) return false;
        if (!java.util.Arrays.deepEquals(this.getData(), other.getData())) return false;
        final Object this$structure = this.getStructure();
        final Object other$structure = other.getStructure();
        if (this$structure == null ? other$structure != null : !this$structure.equals(other$structure))
            return false;
        final Object this$plz = this.getPlz();
        final Object other$plz = other.getPlz();
        if (this$plz == null ? other$plz != null : !this$plz.equals(other$plz)) return false;
        final Object this$ort = this.getOrt();
        final Object other$ort = other.getOrt();
        if (this$ort == null ? other$ort != null : !this$ort.equals(other$ort)) return false;
        final Object this$ortsteil = this.getOrtsteil();
        final Object other$ortsteil = other.getOrtsteil();
        if (this$ortsteil == null ? other$ortsteil != null : !this$ortsteil.equals(other$ortsteil)) return false;
        final Object this$strasse = this.getStrasse();
        final Object other$strasse = other.getStrasse();
        if (this$strasse == null ? other$strasse != null : !this$strasse.equals(other$strasse)) return false;
        final Object this$haus = this.getHaus();
        final Object other$haus = other.getHaus();
        if (this$haus == null ? other$haus != null : !this$haus.equals(other$haus)) return false;
        final Object this$x = this.getX();
        final Object other$x = other.getX();
        if (this$x == null ? other$x != null : !this$x.equals(other$x)) return false;
        final Object this$y = this.getY();
        final Object other$y = other.getY();
        if (this$y == null ? other$y != null : !this$y.equals(other$y)) return false;
        final Object this$schluessel = this.getSchluessel();
        final Object other$schluessel = other.getSchluessel();
        if (this$schluessel == null ? other$schluessel != null : !this$schluessel.equals(other$schluessel))
            return false;
        final Object this$score = this.getScore();
        final Object other$score = other.getScore();
        if (this$score == null ? other$score != null : !this$score.equals(other$score)) return false;
        final Object this$typ = this.getTyp();
        final Object other$typ = other.getTyp();
        if (this$typ == null ? other$typ != null : !this$typ.equals(other$typ)) return false;
        if (this.isUniqueHaus() != other.isUniqueHaus()) return false;
        return true;
    }

    /**
     * A subclass that adds fields can override this to accept only its own type, which then makes
     * equals with a plain Address fail in both directions.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Address;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, so equal objects hash alike. Each step
        // multiplies by 59, null fields add 43, and uniqueHaus adds 79 or 97.
        final int PRIME = 59;
        int result = 1;
        final long $id = this.getId();
        // Folds the 64-bit id into an int by XOR of its high and low halves. For example, id 1
        // contributes 1, and so does id 2^32.
        result = result * PRIME + (int) ($id >>> 32 ^ $id);
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getData());
        final Object $structure = this.getStructure();
        result = result * PRIME + ($structure == null ? 43 : $structure.hashCode());
        final Object $plz = this.getPlz();
        result = result * PRIME + ($plz == null ? 43 : $plz.hashCode());
        final Object $ort = this.getOrt();
        result = result * PRIME + ($ort == null ? 43 : $ort.hashCode());
        final Object $ortsteil = this.getOrtsteil();
        result = result * PRIME + ($ortsteil == null ? 43 : $ortsteil.hashCode());
        final Object $strasse = this.getStrasse();
        result = result * PRIME + ($strasse == null ? 43 : $strasse.hashCode());
        final Object $haus = this.getHaus();
        result = result * PRIME + ($haus == null ? 43 : $haus.hashCode());
        final Object $x = this.getX();
        result = result * PRIME + ($x == null ? 43 : $x.hashCode());
        final Object $y = this.getY();
        result = result * PRIME + ($y == null ? 43 : $y.hashCode());
        final Object $schluessel = this.getSchluessel();
        result = result * PRIME + ($schluessel == null ? 43 : $schluessel.hashCode());
        final Object $score = this.getScore();
        result = result * PRIME + ($score == null ? 43 : $score.hashCode());
        final Object $typ = this.getTyp();
        result = result * PRIME + ($typ == null ? 43 : $typ.hashCode());
        result = result * PRIME + (this.isUniqueHaus() ? 79 : 97);
        return result;
    }

    /**
     * Declaration order sets the column order of BatchResultTableModel, which takes values() in
     * sequence. The eight _TOFIND constants name input columns and the others name result values.
     * An input and its result counterpart share the same label; for example, both PLZ_TOFIND and
     * PLZ read "PLZ".
     */
    public enum PARAM {
        // Alle Kombinationen, die vom User als Eingabe gesetzt werden können
        PLZ_TOFIND("PLZ"), //0
        ORT_TOFIND("Ort"), //1
        ORTSTEIL_TOFIND("Ortsteil"), //2
        STRASSE_HAUS_TOFIND("Straße Nr."), //3
        STRASSE_TOFIND("Straße"), //4
        HAUS_TOFIND("Nr."), //5
        X_TOFIND("X"), //6
        Y_TOFIND("Y"), //7
        // für Ausgabe, Ergebniswerte
        WERT("Wert"), //8
        SCORE("Score"), //9
        TYP("Typ"), //10
        PLZ("PLZ"), //11
        ORT("Ort"), //12
        ORTSTEIL("Ortsteil"), //13
        STRASSE("Straße"), //14
        HAUS("Nr."), //15
        X("X"), //16
        Y("Y"), //17
        SCHLUESSEL("schluessel"); //18

        /**
         * Display label, used by BatchResultTableModel as the column header.
         */
        public final String name;

        PARAM(final String name) {
            this.name = name;
        }
    }
}
