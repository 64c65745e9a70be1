/*
 * Failure type that defaults to ERROR_CODE_OTHER but also accepts any code the caller supplies.
 */
package com.torvovik.blecore.exception;

public class OtherException extends BleException {

    public OtherException(String description) {
        super(ERROR_CODE_OTHER, description);
    }

    public OtherException(int code, String description) {
        super(code, description);
    }
}
