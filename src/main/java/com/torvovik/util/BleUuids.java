package com.torvovik.util;

import java.util.UUID;

/**
 * 将 16 位 UUID 转成 128 位 UUID。
 * <p>
 * 2 个字节 UUID（16 位）：UUID ={0000 unit +'-0000-1000-8000-00805F9B34FB'}
 */
public class BleUuids {

    public static UUID uuidFromShort(int shortUuid) {
        // toHexString writes no leading zeros. 0x180D gives 0000180d-0000-1000-8000-00805F9B34FB.
        return UUID.fromString("0000" + Integer.toHexString(shortUuid) + "-0000-1000-8000-00805F9B34FB");
    }
}
