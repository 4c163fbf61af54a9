/*
 * Node of HuffmanDecoder's code tree; value holds the symbol ending here.
 */
package com.talvivex.android.libtc.chart.data;

public class HuffmanNode {
    public HuffmanNode left;
    public HuffmanNode right;
    public String value;

    public boolean isLeaf(){
        return (left == null && right == null);
    }
}
