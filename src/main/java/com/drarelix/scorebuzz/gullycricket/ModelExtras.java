/*
 * Pairs an extras value with a total-runs value, both kept as unparsed strings and set through
 * either constructor or the setters.
 */
package com.drarelix.scorebuzz.gullycricket;

public class ModelExtras {
    private String extras,totalRuns;


    public ModelExtras(String extras, String totalRuns) {
        this.extras = extras;
        this.totalRuns = totalRuns;
    }

    /**
     * Leaves both fields null.
     */
    public ModelExtras() {
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getTotalRuns() {
        return totalRuns;
    }

    public void setTotalRuns(String totalRuns) {
        this.totalRuns = totalRuns;
    }
}
