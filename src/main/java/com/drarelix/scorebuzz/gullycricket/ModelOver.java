/*
 * Holds one over of an innings as plain fields filled through setters: the over label, the over's
 * balls, and its run and wicket totals, all kept as strings.
 */
package com.drarelix.scorebuzz.gullycricket;

import java.util.List;

/**
 * Data holder for one over of an innings summary: its number, its balls and its runs/wickets.
 */
public class ModelOver {
    private String over, totalRuns, totalWickets;
    /**
     * Stored and returned by reference, so a caller who changes the list it passed in changes this
     * over's balls too.
     */
    private List<ModelCurrentBall> currentBalls;

    public ModelOver() {
    }

    public String getOver() {
        return over;
    }

    public void setOver(String over) {
        this.over = over;
    }

    public List<ModelCurrentBall> getCurrentBalls() {
        return currentBalls;
    }

    public void setCurrentBalls(List<ModelCurrentBall> currentBalls) {
        this.currentBalls = currentBalls;
    }

    public String getTotalRuns() {
        return totalRuns;
    }

    public void setTotalRuns(String totalRuns) {
        this.totalRuns = totalRuns;
    }

    public String getTotalWickets() {
        return totalWickets;
    }

    public void setTotalWickets(String totalWickets) {
        this.totalWickets = totalWickets;
    }
}
