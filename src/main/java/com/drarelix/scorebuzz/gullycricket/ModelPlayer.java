/*
 * Plain holder for one player's id, name, contact number and email, each a string set through its
 * own setter after the no-argument constructor.
 */
package com.drarelix.scorebuzz.gullycricket;

/**
 * Data holder for a registered player found by AA_SearchPlayerByKeyword.
 */
public class ModelPlayer {
    /**
     * All four stay null until their setter runs, since the constructor sets nothing.
     */
    private String playerId, playerName, playerContact, playerEmail;

    public ModelPlayer() {
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerContact() {
        return playerContact;
    }

    public void setPlayerContact(String playerContact) {
        this.playerContact = playerContact;
    }

    public void setPlayerEmail(String playerEmail) {
        this.playerEmail = playerEmail;
    }
}
