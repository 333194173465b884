/*
 * Holds an operator with a minimum value, a maximum value and a default amount, set by the
 * constructor and read through getters.
 */
package com.garvatix.models;

public class RechargeLimit extends BaseRecord {

    private String operator;

    private int minValue;
    private int maxValue;
    /**
     * Keeps "1000" after no-arg construction; the four-argument constructor overwrites it, even
     * with null.
     */
    private String defaultAmount = "1000";

    public RechargeLimit() {
    }

    public RechargeLimit(int minValue, int maxValue, String operator, String defaultAmount) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.operator = operator;
        this.defaultAmount = defaultAmount;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getOperator() {
        return operator;
    }
}
