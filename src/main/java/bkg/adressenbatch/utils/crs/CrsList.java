/*
 * Holds one static list of CRS strings loaded through WFSLocater and pushes it to registered
 * listeners. update replaces the list and notifies every listener; addCrsListListener gives a new
 * listener the current list at once, if one has been loaded.
 */
package bkg.adressenbatch.utils.crs;

import bkg.adressenbatch.locator.WFSLocater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrsList {
    private static ArrayList<CrsListListener> crsListListeners = new ArrayList<CrsListListener>();
    private static List<String> crsList = null;

    public static boolean update() {
        try {
            crsList = WFSLocater.loadCrsList();

            for (CrsListListener crsListListener : crsListListeners) {
                crsListListener.updateCrsList(crsList);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void addCrsListListener(CrsListListener crsListListener) {
        crsListListeners.add(crsListListener);

        if (crsList != null) {
            crsListListener.updateCrsList(crsList);
        }
    }
}
