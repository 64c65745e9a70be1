/*
 * The two states BleScanner moves between; scan sets STATE_SCANNING and stopLeScan returns it to
 * STATE_IDLE.
 */
package com.torvovik.blecore.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
