/*
 * Base for lookup back ends: the reverse flag, fixed at construction, tells callers whether to use
 * the coordinate form or the address form of locate.
 */
package bkg.adressenbatch.locator;

import bkg.adressenbatch.model.GeocodeResponse;

abstract public class LocateStrategy {

	boolean reverse = false;

	public LocateStrategy(boolean reverse) {
		this.reverse = reverse;
	}

	public abstract GeocodeResponse locate(final String plz, final String ort, final String otl, final String strasse, final String haus) throws Exception;

	public abstract GeocodeResponse locate(String x, String y) throws Exception;

}
