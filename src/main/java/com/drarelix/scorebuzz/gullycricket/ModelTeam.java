package com.drarelix.scorebuzz.gullycricket;

/**
 * Data holder for a team of a series, as listed by AA_GetTeamsBySeriesId.
 */
public class ModelTeam {
    private String tournamentId, teamId, teamName;

    public ModelTeam() {
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * The spinners label each row with toString(), and the same-team checks compare it.
     */
    @Override
    public String toString() {
        return teamName;
    }
}
