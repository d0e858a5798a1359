/*
 * Lets one closeable address source serve as both iterator and iterable.
 */
package bkg.adressenbatch.io;

import bkg.adressenbatch.model.Address;

import java.io.Closeable;
import java.util.Iterator;

public interface AddressIterable extends Iterable<Address>, Iterator<Address>, Closeable
{
}
