/*
 * Serializable holder of one chunk of report bytes; the constructor stores the array and getData
 * returns it as is.
 */
package com.ixnovia.reports.job;

import java.io.Serializable;

/**
 * Report data Block
 */


public class Block implements Serializable {
    protected byte[] data = null;


    public Block(byte[] data) {
        this.data = data;
    }


    public byte[] getData() {
        return data;
    }


}
