/*
 * Reports a query Address that was rejected before searching, together with an integer code;
 * BatchSearchEventHandler writes the input with this code, and SingleSearchEventHandler puts it
 * into an exception message.
 */
package bkg.adressenbatch.locator.events;

import bkg.adressenbatch.locator.SearchTask;
import bkg.adressenbatch.model.Address;

/**
 * Ereignis für ein ungültiges Suchobjekt.
 */
public class InvalidInputEvent extends SearchTaskEvent {

    public static final int CODE_DEFAULT_ERROR = -9999;
    public final static int CODE_INVALID_ADDRESS = -1;

    private final Address input;
    private final int code;

    public InvalidInputEvent(SearchTask searchTask, Address input, int code) {
        super(searchTask);
        this.input = input;
        this.code = code;
    }

    public Address getInput() {
        return input;
    }

    public int getCode() {
        return code;
    }
}
