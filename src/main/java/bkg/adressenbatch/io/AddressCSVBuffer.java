package bkg.adressenbatch.io;

import bkg.adressenbatch.model.Address;

import java.util.HashMap;

/**
 * Buffer, um die Ergebnisdatei immer nach der urspruenglichen Reihenfolge zu halten. 
 * Der Buffer fuellt sich auf mit eingehenden Adressen und liefert diese nur dann,
 * wenn die folgende Adresse vorhanden ist und entfernt diese dann aus dem Buffer.
 * Andernfalls liefert er <null>
 */
public class AddressCSVBuffer
{
    /**
     * Id of the address that must be returned next. Only ids of this value or higher are ever
     * returned.
     */
    private long nextIndex;
    private HashMap<Long, Address> map = new HashMap<>();

    public AddressCSVBuffer(long startIndex)
    {
        nextIndex = startIndex;
    }

    public synchronized void put(Address address)
    {
        map.put(address.getId(), address);
    }

    /**
     * Returns an address only when its id is the next expected one. A missing id holds back all
     * later ids in the map.
     */
    public synchronized Address next()
    {
        Address address = map.get(nextIndex);
        if (address != null)
            map.remove(nextIndex++);
        return address;
    }
}
