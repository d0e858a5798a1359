/*
 * Holds one address entered as separate fields and supplies it to the batch as a one-element
 * address source. The inherited reverse flag picks the coordinate pair or the place fields, both
 * for the validity check and for the Address that is built. getAddressIterator wraps that Address
 * and ignores the CSV header flag.
 */
package bkg.adressenbatch.model;

import bkg.adressenbatch.io.AddressIterable;
import bkg.adressenbatch.io.SingleAddressIterator;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class SingleSearchInput extends RequestDataInput {
    private String  plz = "";
    private String ort = "";
    private String otl = "";
    private String str = "";
    private String haus = "";

    private String x = "";
    private String y = "";

    @Override
    public boolean isValid()
    {
        // A reverse search needs both x and y. A forward search needs only one of plz, ort or otl,
        // so str and haus alone are rejected.
        if (this.reverse) {
            return !"".equals(this.x) && !"".equals(this.y);
        } else{
            return !"".equals(this.plz) || !"".equals(this.ort) || !"".equals(this.otl);
        }
    }


    public Address getAddress() {
        if (this.reverse)
            return new Address(this.x, this.y);
        else
            return new Address(this.plz, this.ort, this.otl, this.str, this.haus);
    }

    @Override
    public AddressIterable getAddressIterator(boolean csvWithHeader) {
        return new SingleAddressIterator(getAddress());
    }

}
