package bkg.adressenbatch.io;

/**
 * Diese Exception beschreibt einen Fehler, der durch ein nicht-vorhandenes bzw. nicht-parsbares Argument hervorgerufen wird.
 * Desweiteren können Ursachen in einer falsch erkannten Trennung der Werte liegen oder in einem Mapping zu nicht-vorhandenen
 * Feldern.<br>
 * Neben einer Fehlernachricht lässt sich auch eine Fehlerursache angeben.
 *
 */
public class AddressParseException extends RuntimeException
{
    /**
     * This is unchecked, so parse code can throw it without declaring it, and callers must catch
     * it themselves.
     */
    public AddressParseException(String message)
    {
        super(message);
    }

    public AddressParseException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
