/*
 * Maps address parameters to the column indexes of an input row, so a reader can find which column
 * holds each search field. Lookups work by PARAM, by the parameter's name string, or backwards
 * from a column index. The name and index lookups scan every entry and return the first match
 * found. The two factories build default layouts: five forward search fields in columns 0 to 4, or
 * x and y in columns 0 and 1.
 */
package bkg.adressenbatch.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import lombok.Data;

@Data
public class Structure
{
    boolean defined = false;
    boolean withHeader = false;
    ConcurrentHashMap<Address.PARAM,Integer> map;   // Parameter (z.B. Parameter "PLZ_TOFIND") <-> Spaltennr. (z.B. 0)
    private boolean reverse;

    public Structure(boolean reverse) {
        map = new ConcurrentHashMap<Address.PARAM,Integer>();
        this.reverse = reverse;
    }

    /**
     * Re-adding a parameter replaces its column. Two parameters may share one column, and then the
     * index lookups return either of them.
     */
    public void add( Address.PARAM adr, int column )
    {
        map.put( adr, column );
    }

    public Integer get( Address.PARAM adr ) { return map.get(adr); }

    public boolean contains( Address.PARAM adr ) { return map.containsKey(adr); }

    /**
     * Only mapped parameters are checked, so a valid PARAM name that has no column yields false.
     */
    public boolean contains( String adr )
    {
        for( Address.PARAM param : map.keySet() )
            if( param.name.equals(adr) ) return true;
        return false;
    }

    public Integer get( String adr )
    {
        for( Address.PARAM param : map.keySet() )
            if( param.name.equals(adr) ) return map.get(param);
        return null;
    }

    /**
     * Names matching no parameter are ignored. The search parameters come first in PARAM, so the
     * name maps the one to find and not the result field of the same name.
     */
    public void add( String adr, int column )
    {
        for( Address.PARAM param : Address.PARAM.values() )
            if( param.name.equals(adr) ) {
                add(param,column);
                return;
            }
    }

    /**
     * Removing inside the keySet loop works because ConcurrentHashMap iterators do not throw
     * ConcurrentModificationException. Every mapped key with that name is dropped.
     */
    public void remove( String adr )
    {
        for( Address.PARAM param : map.keySet() )
            if( param.name.equals(adr) )
                map.remove(param);
    }

    public void remove( Address.PARAM adr ) { map.remove(adr); }

    public static Structure createFullStructureForward()
    {
        Structure table = new Structure(false);
        table.add( Address.PARAM.PLZ_TOFIND,         0 );
        table.add( Address.PARAM.ORT_TOFIND,         1 );
        table.add( Address.PARAM.ORTSTEIL_TOFIND,    2 );
        table.add( Address.PARAM.STRASSE_TOFIND,     3 );
        table.add( Address.PARAM.HAUS_TOFIND,        4 );
        return table;
    }

    public static Structure createFullStructureReverse()
    {
        Structure table = new Structure(true);
        table.add( Address.PARAM.X_TOFIND, 0);
        table.add( Address.PARAM.Y_TOFIND, 1);
        return table;
    }

    /**
     * The Integer is unboxed for the comparison, so columns are compared by number, not by object
     * identity.
     */
    public boolean contains( int index ){
        for (Integer i : map.values())
            if( i==index )
                return true;
        return false;
    }

    public String get( int index ){
        for (Map.Entry<Address.PARAM, Integer> e : map.entrySet()) {
            if (e.getValue() == index)
              return e.getKey().name;
        }
        return null;
    }

    /**
     * The parameter mapped to the column, or null.
     */
    public Address.PARAM getParam( int index ){
        for (Map.Entry<Address.PARAM, Integer> e : map.entrySet()) {
            if (e.getValue() == index)
              return e.getKey();
        }
        return null;
    }
}
