/*
 * Rates a geocoded Address: non-Haus types get "", houses get "F" when the score fails its
 * boundary, otherwise "T" for a unique house and "M" if not. In reverse structures the score is a
 * distance that must not exceed distanceBoundary; otherwise it must exceed matchScoreBoundary.
 */
package bkg.adressenbatch.utils;

import bkg.adressenbatch.model.Address;

public class Wert {

    public static double matchScoreBoundary = 0.95;
    public static double distanceBoundary = 10;

    public static String calculateWert(Address address) {
        if (address.getStructure().isReverse()) {
            if (address.getTyp().equals("Haus")) {
                // A distance of 12.5 gives "F", while exactly 10 passes.
                if (Double.parseDouble(address.getScore()) > distanceBoundary) {
                    return "F";
                } else {
                    if (address.isUniqueHaus()) {
                        return "T";
                    } else {
                        return "M";
                    }
                }
            } else {
                return "";
            }
        } else {
            if (address.getTyp().equals("Haus")) {
                // A score of exactly 0.95 gives "F".
                if (Double.parseDouble(address.getScore()) <= matchScoreBoundary) {
                    return "F";
                } else {
                    if (address.isUniqueHaus()) {
                        return "T";
                    } else {
                        return "M";
                    }
                }
            } else {
                return "";
            }
        }
    }
}
