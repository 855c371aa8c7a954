/*
 * Keeps running totals for one player's games. The add methods accumulate amounts, the increment
 * methods add one to a single counter, and the setters overwrite a value outright. Getters return
 * the stored values. No method ties two fields together, so playCount, winRounds and loseRounds,
 * or actionCount and the per-action counters, stay consistent only if callers update them
 * together.
 */
package app.poker.game;

/**
 * Per-player counters on top of app.player.Player. Every field is a public long starting at zero, so
 * it can be read or written directly as well as through the accessors.
 */
public class PlayerStats extends app.player.Player {
    /**
     * totalWon and totalLost hold summed amounts from addTotalWon and addTotalLost, not event
     * counts.
     */
    public long totalWon = 0;
    public long totalLost = 0;
    public long playCount = 0;
    public long winRounds = 0;
    public long loseRounds = 0;
    /**
     * These three count hands of that category; nothing here updates them from a Hand rank.
     */
    public long fullHouseCount = 0;
    public long fourOfAKindCount = 0;
    public long straightFlushCount = 0;
    /**
     * actionCount is a separate counter and is not the sum of the fold, check, bet, call and raise
     * counts.
     */
    public long actionCount = 0;
    public long foldCount = 0;
    public long checkCount = 0;
    public long betCount = 0;
    public long callCount = 0; 
    public long raiseCount = 0;
    public long allFoldCount = 0;
    /**
     * Unlike the other fields, playTime is an amount summed by addPlayTime, not a count of events.
     */
    public long playTime = 0;
    /**
     * The record's first and last points and its seed, as the single-play table opens it.
     */
    public long startValue, endValue, seed;
    public PlayerStats() {
	
    }
    
    public long getBetCount() {
	return betCount;
    }
    public long getCallCount() {
	return callCount;
    }
    public long getCheckCount() {
	return checkCount;
    }
    public long getFoldCount() {
	return foldCount;
    }
    public long getFourOfAKindCount() {
	return fourOfAKindCount;
    }
    public long getFullHouseCount() {
	return fullHouseCount;
    }
    public long getLoseRounds() {
	return loseRounds;
    }
    public long getPlayCount() {
	return playCount;
    }
    public long getPlayTime() {
	return playTime;
    }
    public long getRaiseCount() {
	return raiseCount;
    }
    public long getStraightFlushCount () {
	return straightFlushCount;
    }
    public long getTotalLost() {
	return totalLost;
    }
    public long getTotalWon() {
	return totalWon;
    }
    public long getWinRounds() {
	return winRounds;
    }
    /**
     * Adds s as given with no sign check, so a negative s lowers the total. Example: totalLost 50,
     * then addTotalLost(-20), gives 30.
     */
    public void addTotalLost(long s) {
	totalLost += s;
    }
    public void addTotalWon(long s) {
	totalWon += s;
    }
    
   
    public void setStartValue(long startValue_) {
        startValue = startValue_;
    }

    public void setEndValue(long endValue_) {
        endValue = endValue_;
    }

    public void setSeed(long seed_) {
        seed = seed_;
    }

    /**
     * Each setter replaces the current value, so calling one after increments discards the counted
     * events.
     */
    public void setActionCount(long actionCount_) {
        actionCount = actionCount_;
    }
    
    public void setAllFoldCount(long allFoldCount_) {
        allFoldCount = allFoldCount_;
    }
    
    public void setBetCount (long betCount_) {
	betCount = betCount_;
    }
    
    public void setCallCount(long callCount_) {
	callCount = callCount_;
    }
    
    public void setCheckCount (long checkCount_) {
	checkCount = checkCount_;
    }
    
    public void setFoldCount (long foldCount_) {
	foldCount = foldCount_;
    }
    
    public void setFourOfAKindCount (long fourOfAKindCount_) {
	fourOfAKindCount = fourOfAKindCount_;
    }
    
    public void setFullHouseCount(long fullHouseCount_)  {
	fullHouseCount = fullHouseCount_;
    }
    
    public void setLoseRounds(long loseRounds_) {
	loseRounds = loseRounds_;
    }
    
    public void setPlayCount(long playCount_) {
	playCount = playCount_;
    }
    
    public void setPlayTime(long playTime_) {
	playTime = playTime_; 
    }
    
    public void setRaiseCount(long raiseCount_) {
	raiseCount = raiseCount_;
    }
    
    public void setStraightFlushCount (long straightFlushCount_) {
	straightFlushCount = straightFlushCount_;
    }
    
    public void setTotalLost(long totalLost_) {
	totalLost = totalLost_;
    }
    
    public void setTotalWon(long totalWon_) {
	totalWon = totalWon_;
    }
    
    public void setWinRounds(long winRounds_) {
	winRounds = winRounds_;
    }
    
    /**
     * Accumulates like addTotalLost. Example: playTime 100, then addPlayTime(40), gives 140.
     */
    public void addPlayTime(long s) {
	playTime += s;
    }
    
    /**
     * Each increment adds exactly one to its own field and touches nothing else.
     */
    public void incrementActionCount() { 
	++actionCount;
    }
     
    public void incrementAllFoldCount() { 
	++allFoldCount;
    }
    
    public void incrementBetCount() {
	++betCount;
    }
    
    public void incrementCallCount() {
	++callCount;
    }
    
    public void incrementCheckCount() {
	++checkCount;
    }
    
    public void incrementFoldCount() {
	++foldCount;
    }
    
    public void incrementFourOfAKindCount() {
	++fourOfAKindCount;
    }
    
    public void incrementFullHouseCount() {
	++fullHouseCount;
    }
    
    public void incrementLoseRounds() {
	++loseRounds;
    }
    
    public void incrementPlayCount() {
	++playCount;
    }
    
    public void incrementRaiseCount() {
	++raiseCount;
    }   
    
    public void incrementStraightFlushCount() {
	++straightFlushCount;
    }
    
    public void incrementWinRounds() {
	++winRounds;
    }
    
    public long getActionCount() { 
	return actionCount; 
    }
    
    public long getAllFoldCount() { 
	return allFoldCount; 
    }
}
