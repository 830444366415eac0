/*
 * Result of a check: it starts valid, and invalidate makes it invalid and stores the error, with
 * no way back to valid; toString adds the error only when invalid.
 */
package com.fennora.sdk.model;

/**
 * 返回是否符合约束 code error
 */

public class ValidationResult {
    private boolean valid = true;
    private SENError error = null;

    /**
     * 去除符合约束的条件
     * @param error
     */
    public void invalidate(SENError error) {
        // A later call overwrites the stored error, and a null error still marks the result
        // invalid.
        this.valid = false;
        this.error = error;
    }

    public boolean isValid(){
        return this.valid;
    }

    @Override
    public String toString(){
        if (isValid()){
            return "valid:"+valid;
        }else {
            return "valid:"+valid+", Error:"+error;
        }
    }
}
