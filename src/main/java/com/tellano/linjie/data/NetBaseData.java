package com.tellano.linjie.data;

/**
 * The envelope of every API reply: ret 0 means success, content carries the data or the error.
 */
public class NetBaseData {
    public int ret;
    /**
     * Declared as Object, because content holds data on success and an error otherwise.
     */
    public Object content;
}
