/*
 * Holds the details of one match as plain text values, with no logic beyond storing and returning
 * them. An instance is either built all at once through the eighteen-argument constructor, or
 * built empty through the no-argument one and then filled by setters. Getters hand back exactly
 * what was stored. Every field is a String, including counts such as overs and identifiers such as
 * the status and winner, so any parsing or comparison falls to the caller.
 */
package com.drarelix.scorebuzz.gullycricket;

public class ModelMatch {

    private String ownerId;
    private String matchId;
    private String matchName;
    private String tournamentId;
    private String tournamentName;
    /**
     * The four team fields start with a capital letter, unlike the rest. The constructor and
     * setters rely on that case difference to tell these fields apart from their lower-case
     * parameters.
     */
    private String TeamAName;
    private String TeamBName;
    private String TeamAId;
    private String TeamBId;
    private String inning;
    /**
     * Kept as text, so a status has to be compared as a String rather than as a number.
     */
    private String matchStatusId;
    private String matchStartDate;
    private String winnerId;
    private String manofthematchId;
    private String manofthematchName;
    /**
     * Stored as text; nothing here checks that it holds a number.
     */
    private String overs;
    private String winnerTeamName;
    private String winnerSummary;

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

    /**
     * Parameters are taken by position and all are Strings, so two swapped arguments still compile
     * and silently land in the wrong fields. The parameter order matches the field declarations
     * above.
     */
    public ModelMatch(String ownerId, String matchId, String matchName, String tournamentId, String tournamentName,
                      String teamAName, String teamBName, String teamAId, String teamBId, String inning, String matchStatusId,
                      String matchStartDate, String winnerId, String manofthematchId, String manofthematchName,
                      String overs, String winnerTeamName, String winnerSummary) {

        this.ownerId = ownerId;
        this.matchId = matchId;
        this.matchName = matchName;
        this.tournamentId = tournamentId;
        this.tournamentName = tournamentName;
        // No this. prefix is needed because teamAName and TeamAName differ in case. Renaming the
        // parameter to TeamAName would turn this line into a self-assignment and leave the field
        // null.
        TeamAName = teamAName;
        TeamBName = teamBName;
        TeamAId = teamAId;
        TeamBId = teamBId;
        this.inning = inning;
        this.matchStatusId = matchStatusId;
        this.matchStartDate = matchStartDate;
        this.winnerId = winnerId;
        this.manofthematchId = manofthematchId;
        this.manofthematchName = manofthematchName;
        this.overs = overs;
        this.winnerTeamName = winnerTeamName;
        this.winnerSummary = winnerSummary;
    }

    /**
     * Leaves every field null, so each getter returns null until the matching setter has run.
     */
    public ModelMatch() {
    }

    public String getInning() {
        return inning;
    }

    public void setInning(String inning) {
        this.inning = inning;
    }

    public String getOvers() {
        return overs;
    }

    public void setOvers(String overs) {
        this.overs = overs;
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

    public String getTeamAName() {
        return TeamAName;
    }

    public void setTeamAName(String teamAName) {
        // Writes the capitalised field; as in the constructor, the case difference is what keeps
        // this from assigning the parameter to itself.
        TeamAName = teamAName;
    }

    public String getTeamBName() {
        return TeamBName;
    }

    public void setTeamBName(String teamBName) {
        TeamBName = teamBName;
    }

    public String getTeamAId() {
        return TeamAId;
    }

    public void setTeamAId(String teamAId) {
        TeamAId = teamAId;
    }

    public String getTeamBId() {
        return TeamBId;
    }

    public void setTeamBId(String teamBId) {
        TeamBId = teamBId;
    }

    public String getMatchStatusId() {
        return matchStatusId;
    }

    public void setMatchStatusId(String matchStatusId) {
        this.matchStatusId = matchStatusId;
    }

    public String getMatchStartDate() {
        return matchStartDate;
    }

    public void setMatchStartDate(String matchStartDate) {
        this.matchStartDate = matchStartDate;
    }

    public String getWinnerId() {
        return winnerId;
    }

    public void setWinnerId(String winnerId) {
        this.winnerId = winnerId;
    }

    public String getManofthematchId() {
        return manofthematchId;
    }

    public void setManofthematchId(String manofthematchId) {
        this.manofthematchId = manofthematchId;
    }

    public String getManofthematchName() {
        return manofthematchName;
    }

    public void setManofthematchName(String manofthematchName) {
        this.manofthematchName = manofthematchName;
    }


}
