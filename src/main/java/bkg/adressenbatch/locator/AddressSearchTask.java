/*
 * Wraps one address as a Callable that runs a single lookup through the given strategy and returns
 * the response with the input address attached. A reverse strategy gets the X/Y fields. A forward
 * one gets the combined street-and-house field when the address structure holds it, and the plain
 * street field otherwise.
 */
package bkg.adressenbatch.locator;

import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.Address.PARAM;
import bkg.adressenbatch.model.GeocodeResponse;

import java.util.concurrent.Callable;

public class AddressSearchTask implements Callable<GeocodeResponse> {

	private final LocateStrategy strategy;
	private final Address address;

	public AddressSearchTask(Address address, LocateStrategy strategy) {
		this.address = address;
		this.strategy = strategy;
	}

	@Override
	public GeocodeResponse call() throws Exception {
		GeocodeResponse result;
		if (strategy.reverse) {
			result = strategy.locate(
					address.get(PARAM.X_TOFIND),
					address.get(PARAM.Y_TOFIND));
		} else if (address.getStructure().contains(PARAM.STRASSE_HAUS_TOFIND)) {
			result = strategy.locate(
					address.get(PARAM.PLZ_TOFIND),
					address.get(PARAM.ORT_TOFIND),
					address.get(PARAM.ORTSTEIL_TOFIND),
					address.get(PARAM.STRASSE_HAUS_TOFIND),
					address.get(PARAM.HAUS_TOFIND));
		} else {
			result = strategy.locate(
					address.get(PARAM.PLZ_TOFIND),
					address.get(PARAM.ORT_TOFIND),
					address.get(PARAM.ORTSTEIL_TOFIND),
					address.get(PARAM.STRASSE_TOFIND),
					address.get(PARAM.HAUS_TOFIND));
		}
		// handleResult in SearchTask reads the address back through getInput, so every response
		// must carry it before it is returned.
		result.setInput(address);
		return result;
	}
}
