/*
 * Holds one series' summary as plain text values: owner, tournament, start date, team count,
 * status and winner details. Like the match model, it is filled either through the
 * thirteen-argument constructor or through the no-argument constructor followed by setters. Its
 * getters return the stored values unchanged. No field is checked or converted, so callers parse
 * the team count and interpret the status themselves.
 */
package com.drarelix.scorebuzz.gullycricket;

public class ModelSeries {

    private String ownerId;
    private String matchId;
    private String matchName;
    private String tournamentId;
    private String tournamentName;
    private String seriesStartDate;
    /**
     * The team count is kept as text, and nothing here checks it. A caller turning it into a
     * number has to handle null or non-numeric values itself.
     */
    private String noOfTeams;
    private String seriesStatus;
    private String winnerId;
    private String winnerTeamName;
    private String winnerSummary;
    private String manoftheseriesId;
    private String manoftheseriesName;

    /**
     * Arguments are positional Strings in field-declaration order, so a swapped pair compiles and
     * fills the wrong fields. The getters below appear in a different order than these parameters,
     * so match arguments against the field list, not the getters.
     */
    public ModelSeries(String ownerId, String matchId, String matchName, String tournamentId, String tournamentName,
                       String seriesStartDate, String noOfTeams, String seriesStatus, String winnerId,
                       String winnerTeamName, String winnerSummary, String manoftheseriesId, String manoftheseriesName) {

        this.ownerId = ownerId;
        this.matchId = matchId;
        this.matchName = matchName;
        this.tournamentId = tournamentId;
        this.tournamentName = tournamentName;
        this.seriesStartDate = seriesStartDate;
        this.noOfTeams = noOfTeams;
        this.seriesStatus = seriesStatus;
        this.winnerId = winnerId;
        this.winnerTeamName = winnerTeamName;
        this.winnerSummary = winnerSummary;
        this.manoftheseriesId = manoftheseriesId;
        this.manoftheseriesName = manoftheseriesName;
    }

    /**
     * All fields start null and stay so until set, so getters return null for anything never
     * assigned.
     */
    public ModelSeries() {
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getMatchName() {
        return matchName;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    public String getTournamentName() {
        return tournamentName;
    }

    public void setTournamentName(String tournamentName) {
        this.tournamentName = tournamentName;
    }

    public String getSeriesStartDate() {
        return seriesStartDate;
    }

    public void setSeriesStartDate(String seriesStartDate) {
        this.seriesStartDate = seriesStartDate;
    }

    public String getWinnerId() {
        return winnerId;
    }

    public void setWinnerId(String winnerId) {
        this.winnerId = winnerId;
    }

    public String getWinnerTeamName() {
        return winnerTeamName;
    }

    public void setWinnerTeamName(String winnerTeamName) {
        this.winnerTeamName = winnerTeamName;
    }

    public String getWinnerSummary() {
        return winnerSummary;
    }

    public void setWinnerSummary(String winnerSummary) {
        this.winnerSummary = winnerSummary;
    }

    public String getManoftheseriesId() {
        return manoftheseriesId;
    }

    public void setManoftheseriesId(String manoftheseriesId) {
        this.manoftheseriesId = manoftheseriesId;
    }

    public String getManoftheseriesName() {
        return manoftheseriesName;
    }

    public void setManoftheseriesName(String manoftheseriesName) {
        this.manoftheseriesName = manoftheseriesName;
    }

    /**
     * The status is text too, so it is compared as a String, not as a number.
     */
    public String getSeriesStatus() {
        return seriesStatus;
    }

    public void setSeriesStatus(String seriesStatus) {
        this.seriesStatus = seriesStatus;
    }

    public String getNoOfTeams() {
        return noOfTeams;
    }

    public void setNoOfTeams(String noOfTeams) {
        this.noOfTeams = noOfTeams;
    }
}
