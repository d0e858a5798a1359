/*
 * Leaves componentResized as the only abstract method, so a lambda can implement it; moves, shows
 * and hides are ignored.
 */
package bkg.adressenbatch.view;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * ComponentListener, der nur auf Groessenaenderungen reagiert (als Lambda verwendbar).
 */
@FunctionalInterface
public interface ResizedListener extends ComponentListener {

    @Override
    default void componentMoved(ComponentEvent e) {
    }

    @Override
    default void componentShown(ComponentEvent e) {
    }

    @Override
    default void componentHidden(ComponentEvent e) {
    }
}
