/*
 * Called by CrsList with each loaded list of CRS strings.
 */
package bkg.adressenbatch.utils.crs;

import java.util.List;

public interface CrsListListener {
    void updateCrsList(List<String> crsList);
}
