package bkg.adressenbatch.locator.eventHandler;

import bkg.adressenbatch.locator.events.SearchTaskEvent;

/**
 * Interface für einen EventHandler.
 * Implementationen können Aktionen durchführen, wenn bestimmte SearchTaskEvents eintreten.
 */
public interface EventHandler {
  /**
   * Behandelt Ereignisse
   *
   * @param event ein {@link SearchTaskEvent}
   * @throws Exception eine Exception, z.B. IOException
   */
  void handleEvent(final SearchTaskEvent event) throws Exception;
}
