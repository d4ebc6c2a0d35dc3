/*
 * Mutable pair of counters, each with its own limit: current is checked against limit and count
 * against countLimit. Callers add to either one, then ask whether it is still below its limit.
 * current can also be checked against the range 1 to limit.
 */
package com.vellenex.juegosparabeber.classes.model;

public class Counter {

    private int limit;
    private int current;
    private int count;
    private int countLimit;

    public Counter(int current, int limit, int count, int countLimit){
        this.limit = limit;
        this.countLimit = countLimit;
        this.current = current;
        this.count = count;
    }
    public void addToCurrent(int add){ current+=add; }
    public void addToCount(int amount){ count+=amount; }
    public boolean isCurrentBelowLimit(){
        return current < limit;
    }
    public boolean isCountBelowLimit(){
        return count < countLimit;
    }
    public int getLimit(){ return limit; }
    public int getCurrent(){ return current; }

    /**
     * Example: with limit 5, current values 1 to 5 pass, while 0 and 6 do not.
     */
    public boolean isCurrentInRange(){
        return current > 0 && current <= limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setCountLimit(int limit) {
        this.countLimit = limit;
    }

}
