/*
 * Counts search results in five counters and shows each as a count with its share of the total.
 * addQuality adds value to the total and then to exactly one of invalid, success or failure. The
 * string getters divide each counter by the total through prozent.
 */
package bkg.adressenbatch.model;

import bkg.adressenbatch.utils.Wert;
import lombok.Data;

@Data
public class StatisticCount {

    private int countAll;
    private int countSuccess;
    private int countFailure;
    private int countMultiple;
    private int countInvalid;

    public StatisticCount() {
        this.countAll = this.countSuccess = this.countFailure = this.countMultiple = this.countInvalid = 0;
    }

    public void addQuality(int value, float q, boolean isMultiple, boolean isInvalid, boolean reverse) {
        this.countAll += value;
        // An invalid result returns early, so it is never counted as success, failure or multiple.
        if (isInvalid) {
            this.countInvalid += value;
            return;
        }

        // Reverse results succeed below Wert.distanceBoundary and forward results succeed above
        // Wert.matchScoreBoundary. A q equal to the boundary counts as failure in both cases.
        if (reverse) {
            if (q < Wert.distanceBoundary)
                this.countSuccess += value;
            else
                this.countFailure += value;
        } else{
            if (q > Wert.matchScoreBoundary) {
                this.countSuccess += value;
            } else {
                this.countFailure += value;
            }
        }
        // Multiple is counted on top of success or failure, so success + failure + invalid equals
        // countAll, while countMultiple overlaps them.
        if (isMultiple)
            this.countMultiple += value;
    }

    public String getAll() {
    	return String.valueOf( this.countAll );
    }

    public String getSuccess() {
        return this.countSuccess + "  (" + prozent(this.countSuccess, this.countAll) + ")";
    }

    public String getFailure() {
        return this.countFailure + "  (" + prozent(this.countFailure, this.countAll) + ")";
    }

    public String getMultiple() {
        return this.countMultiple + "  (" + prozent(this.countMultiple, this.countAll) + ")";
    }

    public String getInvalid() {
        return this.countInvalid + "  (" + prozent(this.countInvalid, this.countAll) + ")";
    }

    /**
     * Truncates to one decimal instead of rounding. For example, z=1 and n=3 gives 1000/3 =
     * 333.33, which is cut to 333 and then divided to 33.3.
     */
    public String prozent(int z, int n) {
        double q = (int) (1000. * z / n);
        q /= 10;
        return Double.toString(q);
    }
}
