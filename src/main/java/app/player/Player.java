package app.player;

/**
 * One player known to the game server: the fields of its 1004/1006 record (id, type, status,
 * rank, balance, avatar, name, title) and the account name the login sends.
 */
public class Player {
    public long id;
    public int type;
    public int status;
    public int rank;
    public long balance;
    public long avatar;
    public String name = "";
    public String title = "";
    public String playerId = "";
    /** The points won and bet at the joined table (2014 resets both). */
    public long winPoints, betPoints;

    public long getPoints() { return balance; }

    public void setBalance(long points) { balance = points; }

    public void addPoints(long points) { balance += points; }

    public String getNickname() { return name; }

    public int getLevel() { return rank; }

    public long getAvatar() { return avatar; }

    public String getPlayerId() { return playerId; }

    /** Name, title, level and points, as the login's status field carries them. */
    public String getSummary() {
        return name + '\u0002' + title + '\u0002' + rank + '\u0002' + balance;
    }
}
