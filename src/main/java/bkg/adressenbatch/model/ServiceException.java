/*
 * Turns an error report element from the service into an IOException subclass that also carries
 * the report's locator and code attributes. The two factory methods read two different report
 * layouts. create uses the first Exception child and its exceptionCode attribute, and joins the
 * texts of its ExceptionText children. createFromSG uses the first ServiceException child and its
 * code attribute, and can swap the text for fixed German messages. If the expected child is
 * missing, both return the generic message with a null locator and code.
 */
package bkg.adressenbatch.model;

import gdzlib.xml.XMLTools;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Diese Klasse bildet die {@code <Exception>} aus dem ServiceExceptionReport ab
 */
public class ServiceException extends IOException {

    private static final String UNKNOWN_MESSAGE = "Unexpected Service Exception!";
    private final String locator;
    private final String code;

    public static ServiceException create(Element root, Throwable cause) {
        String message = UNKNOWN_MESSAGE;
        String locator = null;
        String code = null;
        Element exception = XMLTools.getChildNode(root, "Exception", 0);
        if (exception == null) {
            return new ServiceException(message, locator, code, cause);
        }
        locator = exception.getAttribute("locator");
        code = exception.getAttribute("exceptionCode");
        // The message starts empty so that the loop joins the texts with newlines; for example,
        // the texts "A" and "B" give "A\nB". If there are no ExceptionText children, the message
        // stays empty instead of falling back to the generic one.
        message = "";
        List<Element> exceptionTexts = XMLTools.getChildNodes(exception, "ExceptionText");
        for (Element exceptionText : exceptionTexts) {
            if (message.length() > 0)
                message += '\n';
            message += exceptionText.getTextContent();
        }
        return new ServiceException(message, locator, code, cause);
    }

    public static ServiceException createFromSG(Element root, Throwable cause) {
        String message = UNKNOWN_MESSAGE;
        String locator = null;
        String code = null;
        Element exception = XMLTools.getChildNode(root, "ServiceException", 0);
        if (exception == null) {
            return new ServiceException(message, locator, code, cause);
        }
        locator = exception.getAttribute("locator");
        code = exception.getAttribute("code");
        // A code beginning with NOACCESS_ wins over the text content, so the service's own wording
        // is never shown in that case.
        if (code != null && code.startsWith("NOACCESS_")) {
            return new ServiceException("Sie besitzen kein Recht zur Nutzung dieses Dienstes oder\nSie haben Ihren Nutzeridentifikator nicht eingetragen.\n", locator, code, cause);
        }
        message = exception.getTextContent();
        // The marker is matched anywhere in the text, and the whole message is then replaced.
        if (message.contains("ERROR_UNKNOWN_IDENT")) {
            return new ServiceException("Sie haben einen falschen Nutzeridentifikator angegeben.", locator, code, cause);
        }
        return new ServiceException(message, locator, code, cause);
    }

    public ServiceException(String message, String locator, String code, Throwable cause) {
        super(message, cause);
        this.locator = locator;
        this.code = code;
    }

    public String getLocator() {
        return locator;
    }

    public String getCode() {
        return code;
    }
}
