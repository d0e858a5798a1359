package bkg.adressenbatch.locator.eventHandler;

/**
 * Interface für einen ErrorHandler.
 * Implementationen können Aktionen durchführen, wenn ein Fehler passiert ist.
 */
public interface ErrorHandler {
  /**
   * Behandelt Fehler
   *
   * @param t ein Throwable Error
   */
  void onError(final Throwable t);
}
