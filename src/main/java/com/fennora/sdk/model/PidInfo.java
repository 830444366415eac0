/*
 * Plain public fields, written and read directly with no accessors.
 */
package com.fennora.sdk.model;

/**
 * The "pidinfo" object of an offer answer: whether the placement must sleep, and until when.
 */
public class PidInfo {
    public boolean isFrequency;
    public long sleepUntil;
}
