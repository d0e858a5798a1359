package bkg.adressenbatch.io;

import bkg.adressenbatch.model.Address;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Komfortklasse, um eine existierende Adresse als Iterator zu verwenden.
 * Der Iterator liefert die gespeicherte Adresse nur einmal und ist danach
 * bzw. nach dem Schliessen erschoepft.
 */
public class SingleAddressIterator implements AddressIterable
{
    private Address address;
    
    public SingleAddressIterator(Address address)
    {
        this.address = address;
    }

    @Override
    public void close() throws IOException
    {
        // After closing, hasNext is false even if the address was never read.
        this.address = null;
    }

    @Override
    public boolean hasNext()
    {
        return address != null;
    }

    @Override
    public Address next()
    {
        if (address == null)
            throw new NoSuchElementException("Addresse wurde bereits verwendet!");
        Address result = address;
        address = null;
        return result;
    }

    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Address> iterator()
    {
        // Returns itself, so the address can be iterated only once, and a second for-each sees
        // nothing.
        return this;
    }
}
