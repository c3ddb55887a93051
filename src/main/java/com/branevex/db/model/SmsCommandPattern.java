/*
 * Holds one parsed element of an SMS command pattern: the pattern it matched, its text, whether it
 * is optional, a digit count and a last-digits flag. It only stores these values, which the
 * constructor sets and the setters can replace.
 */
package com.branevex.db.model;

public class SmsCommandPattern {

    private String text;

    private boolean optional;

    private int digitCount;

    private boolean lastDigits;

    private String matchedPattern;

    /**
     * The parameter order differs from the field order: matchedPattern comes first and text third.
     * Callers that pass two strings must keep them in that order, or the two values are swapped.
     */
    public SmsCommandPattern(String matchedPattern, boolean optional, String text, int digitCount, boolean lastDigits) {
        this.text = text;
        this.optional = optional;
        this.digitCount = digitCount;
        this.lastDigits = lastDigits;
        this.matchedPattern = matchedPattern;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public int getDigitCount() {
        return digitCount;
    }

    public void setDigitCount(int digitCount) {
        this.digitCount = digitCount;
    }

    public boolean isLastDigits() {
        return lastDigits;
    }

    public void setLastDigits(boolean lastDigits) {
        this.lastDigits = lastDigits;
    }

    public String getMatchedPattern() {
        return matchedPattern;
    }

    public void setMatchedPattern(String matchedPattern) {
        this.matchedPattern = matchedPattern;
    }

}
