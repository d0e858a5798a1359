/*
 * Common contract for sinks that take addresses one at a time, including failed ones, and can be
 * closed.
 */
package bkg.adressenbatch.io;

import bkg.adressenbatch.model.Address;

import java.io.Closeable;
import java.io.IOException;

/**
 * Schnittstellenbeschreibung fuer eine beliebige Adressschreibklasse.
 */
public interface AddressWriter extends Closeable 
{
    public void write(Address address) throws IOException;
    
    public void writeError(Address address, int code) throws IOException;
}
