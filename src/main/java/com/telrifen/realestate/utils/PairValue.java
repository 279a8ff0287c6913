/*
 * A generic pair of two values of any types, set once in the constructor and read through two
 * getters. There are no setters, so the pair never changes after construction, and either value
 * may be null.
 */
package com.telrifen.realestate.utils;

public class PairValue<F, S> {

    private F firstValue;
    private S secondValue;

    public PairValue(F firstValue, S secondValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public F getFirstValue() {
        return firstValue;
    }

    public S getSecondValue() {
        return secondValue;
    }
}
