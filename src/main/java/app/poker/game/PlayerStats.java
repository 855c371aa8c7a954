package app.poker.game;

/**
 * Per-player counters on top of app.player.Player. Every field is a public long starting at zero, so
 * it can be read or written directly as well as through the accessors.
 */
public class PlayerStats extends app.player.Player {
    public long totalWon = 0;
    public long totalLost = 0;
    public long raiseCount = 0;
    public long foldCount = 0;
    public long callCount = 0;
    public long betCount = 0;
    public long checkCount = 0;
    public long allInCount = 0;
    public long handCount = 0;
    public long flopCount = 0;
    public long turnCount = 0;
    public long riverCount = 0;
    public long showdownCount = 0; 
    public long pairCount = 0;
    public long winCount = 0;
    /**
     * Unlike the other fields, potSize is an amount summed by addPotSize, not a count of events.
     */
    public long potSize = 0;
    /**
     * The record's first and last points and its seed, as the single-play table opens it.
     */
    public long startValue, endValue, seed;
    public PlayerStats() {
	
    }
    
    public long getRiverCount() {
	return riverCount;
    }
    public long getShowdownCount() {
	return showdownCount;
    }
    public long getTurnCount() {
	return turnCount;
    }
    public long getFlopCount() {
	return flopCount;
    }
    public long getCheckCount() {
	return checkCount;
    }
    public long getBetCount() {
	return betCount;
    }
    public long getCallCount() {
	return callCount;
    }
    public long getRaiseCount() {
	return raiseCount;
    }
    public long getPotSize() {
	return potSize;
    }
    public long getPairCount() {
	return pairCount;
    }
    public long getAllInCount () {
	return allInCount;
    }
    public long getTotalLost() {
	return totalLost;
    }
    public long getTotalWon() {
	return totalWon;
    }
    public long getFoldCount() {
	return foldCount;
    }
    /**
     * Adds to the running total instead of replacing it. There is no sign check, so a negative
     * amount lowers the total. Example: totalLost 200, then addTotalLost(50), gives 250.
     */
    public void addTotalLost(long s) {
	totalLost += s;
    }
    public void addTotalWon(long s) {
	totalWon += s;
    }
    
   
    /**
     * Setters overwrite a counter outright. The increment methods below add exactly one per call.
     */
    public void setStartValue(long startValue_) {
        startValue = startValue_;
    }

    public void setEndValue(long endValue_) {
        endValue = endValue_;
    }

    public void setSeed(long seed_) {
        seed = seed_;
    }

    public void setHandCount(long handCount_) {
        handCount = handCount_;
    }
    
    public void setWinCount(long winCount_) {
        winCount = winCount_;
    }
    
    public void setRiverCount (long riverCount_) {
	riverCount = riverCount_;
    }
    
    public void setShowdownCount(long showdownCount_) {
	showdownCount = showdownCount_;
    }
    
    public void setTurnCount (long turnCount_) {
	turnCount = turnCount_;
    }
    
    public void setFlopCount (long flopCount_) {
	flopCount = flopCount_;
    }
    
    public void setCheckCount (long checkCount_) {
	checkCount = checkCount_;
    }
    
    public void setBetCount(long betCount_)  {
	betCount = betCount_;
    }
    
    public void setCallCount(long callCount_) {
	callCount = callCount_;
    }
    
    public void setRaiseCount(long raiseCount_) {
	raiseCount = raiseCount_;
    }
    
    public void setPotSize(long potSize_) {
	potSize = potSize_; 
    }
    
    public void setPairCount(long pairCount_) {
	pairCount = pairCount_;
    }
    
    public void setAllInCount (long allInCount_) {
	allInCount = allInCount_;
    }
    
    public void setTotalLost(long totalLost_) {
	totalLost = totalLost_;
    }
    
    public void setTotalWon(long totalWon_) {
	totalWon = totalWon_;
    }
    
    public void setFoldCount(long foldCount_) {
	foldCount = foldCount_;
    }
    
    /**
     * Accumulates like addTotalLost. Example: potSize 100, then addPotSize(40), gives 140.
     */
    public void addPotSize(long s) {
	potSize += s;
    }
    
    public void incrementHandCount() { 
	++handCount;
    }
     
    public void incrementWinCount() { 
	++winCount;
    }
    
    public void incrementRiverCount() {
	++riverCount;
    }
    
    public void incrementShowdownCount() {
	++showdownCount;
    }
    
    public void incrementTurnCount() {
	++turnCount;
    }
    
    public void incrementFlopCount() {
	++flopCount;
    }
    
    public void incrementCheckCount() {
	++checkCount;
    }
    
    public void incrementBetCount() {
	++betCount;
    }
    
    public void incrementCallCount() {
	++callCount;
    }
    
    public void incrementRaiseCount() {
	++raiseCount;
    }
    
    public void incrementPairCount() {
	++pairCount;
    }   
    
    public void incrementAllInCount() {
	++allInCount;
    }
    
    public void incrementFoldCount() {
	++foldCount;
    }
    
    public long getHandCount() { 
	return handCount; 
    }
    
    public long getWinCount() { 
	return winCount; 
    }
}
