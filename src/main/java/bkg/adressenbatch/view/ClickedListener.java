/*
 * Leaves mouseClicked as the only abstract method, so a lambda can implement it; the other four
 * mouse callbacks do nothing.
 */
package bkg.adressenbatch.view;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * MouseListener, der nur auf Klicks reagiert (als Lambda verwendbar).
 */
@FunctionalInterface
public interface ClickedListener extends MouseListener {

    @Override
    default void mousePressed(MouseEvent e) {
    }

    @Override
    default void mouseReleased(MouseEvent e) {
    }

    @Override
    default void mouseEntered(MouseEvent e) {
    }

    @Override
    default void mouseExited(MouseEvent e) {
    }
}
