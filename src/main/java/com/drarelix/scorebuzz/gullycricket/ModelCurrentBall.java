/*
 * Holds one snapshot of a match's scoring state as plain strings. It covers tournament, match and
 * team identifiers and names, the over and ball position, ball flags, running totals and
 * first-innings totals. Callers fill it either through the 19-argument constructor or through the
 * no-argument constructor and the setters. Nothing is parsed, checked or derived here: each getter
 * returns exactly what was stored, so null means the value was never set.
 */
package com.drarelix.scorebuzz.gullycricket;

public class ModelCurrentBall {
    /**
     * Not a constructor parameter; only its setter assigns it, so it stays null after either
     * constructor until set.
     */
    private String currentBallStatusText;
    /**
     * Counts such as totalRuns and flags such as isBallCounted and isOverComplete are all kept as
     * strings, so callers must parse or compare them as text. inning1Overs, like
     * currentBallStatusText, is assigned only by its setter.
     */
    private String tournamentId,tournamentName,matchId,inning,battingTeamId,bowlingTeamId,battingTeamName,bowlingTeamName,totalOvers,currentOver,ballOfOver,runsOfBalls,currentBallStatus,isBallCounted,isOverComplete,totalRuns,totalWickets,inning1TotalRuns,inning1TotalWickets,inning1Overs;

    public String getCurrentBallStatusText() {
        return currentBallStatusText;
    }

    public void setCurrentBallStatusText(String currentBallStatusText) {
        this.currentBallStatusText = currentBallStatusText;
    }

    public String getInning1Overs() {
        return inning1Overs;
    }

    public void setInning1Overs(String inning1Overs) {
        this.inning1Overs = inning1Overs;
    }

    public String getInning1TotalRuns() {
        return inning1TotalRuns;
    }

    public void setInning1TotalRuns(String inning1TotalRuns) {
        this.inning1TotalRuns = inning1TotalRuns;
    }

    public String getInning1TotalWickets() {
        return inning1TotalWickets;
    }

    public void setInning1TotalWickets(String inning1TotalWickets) {
        this.inning1TotalWickets = inning1TotalWickets;
    }

    /**
     * Every parameter is a String bound by position, so swapped arguments still compile. The order
     * follows the field declaration above, with inning1Overs left out.
     */
    public ModelCurrentBall(String tournamentId, String tournamentName, String matchId, String inning, String battingTeamId, String bowlingTeamId, String battingTeamName, String bowlingTeamName, String totalOvers, String currentOver, String ballOfOver, String runsOfBalls, String currentBallStatus, String isBallCounted, String isOverComplete, String totalRuns, String totalWickets, String inning1TotalRuns,String inning1TotalWickets) {
        this.tournamentId = tournamentId;
        this.tournamentName = tournamentName;
        this.matchId = matchId;
        this.inning = inning;
        this.battingTeamId = battingTeamId;
        this.bowlingTeamId = bowlingTeamId;
        this.battingTeamName = battingTeamName;
        this.bowlingTeamName = bowlingTeamName;
        this.totalOvers = totalOvers;
        this.currentOver = currentOver;
        this.ballOfOver = ballOfOver;
        this.runsOfBalls = runsOfBalls;
        this.currentBallStatus = currentBallStatus;
        this.isBallCounted = isBallCounted;
        this.isOverComplete = isOverComplete;
        this.totalRuns = totalRuns;
        this.totalWickets = totalWickets;
        this.inning1TotalRuns = inning1TotalRuns;
        this.inning1TotalWickets = inning1TotalWickets;
    }

    /**
     * Leaves every field null, for filling through the setters.
     */
    public ModelCurrentBall() {
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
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

    public String getBattingTeamName() {
        return battingTeamName;
    }

    public void setBattingTeamName(String battingTeamName) {
        this.battingTeamName = battingTeamName;
    }

    public String getBowlingTeamName() {
        return bowlingTeamName;
    }

    public void setBowlingTeamName(String bowlingTeamName) {
        this.bowlingTeamName = bowlingTeamName;
    }

    public String getBattingTeamId() {
        return battingTeamId;
    }

    public void setBattingTeamId(String battingTeamId) {
        this.battingTeamId = battingTeamId;
    }

    public String getBowlingTeamId() {
        return bowlingTeamId;
    }

    public void setBowlingTeamId(String bowlingTeamId) {
        this.bowlingTeamId = bowlingTeamId;
    }

    public String getInning() {
        return inning;
    }

    public void setInning(String inning) {
        this.inning = inning;
    }

    public String getTotalOvers() {
        return totalOvers;
    }

    public void setTotalOvers(String totalOvers) {
        this.totalOvers = totalOvers;
    }

    public String getRunsOfBalls() {
        return runsOfBalls;
    }

    public void setRunsOfBalls(String runsOfBalls) {
        this.runsOfBalls = runsOfBalls;
    }

    public String getCurrentBallStatus() {
        return currentBallStatus;
    }

    public void setCurrentBallStatus(String currentBallStatus) {
        this.currentBallStatus = currentBallStatus;
    }

    public String getIsBallCounted() {
        return isBallCounted;
    }

    public void setIsBallCounted(String isBallCounted) {
        this.isBallCounted = isBallCounted;
    }

    public String getCurrentOver() {
        return currentOver;
    }

    public void setCurrentOver(String currentOver) {
        this.currentOver = currentOver;
    }

    public String getIsOverComplete() {
        return isOverComplete;
    }

    public void setIsOverComplete(String isOverComplete) {
        this.isOverComplete = isOverComplete;
    }

    public String getBallOfOver() {
        return ballOfOver;
    }

    public void setBallOfOver(String ballOfOver) {
        this.ballOfOver = ballOfOver;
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
