/*
 * Decodes strings of '0'/'1' characters into text using a fixed prefix code. The constructor
 * inserts each code from the paired symbols and codes arrays into a binary tree of HuffmanNode,
 * with '0' going left and '1' right. The symbol is stored on the node reached by the code's last
 * bit. decode walks the tree bit by bit, emits a symbol on reaching a valued leaf and restarts at
 * the root. A single shared instance is created lazily through getInstance.
 */
package com.talvivex.android.libtc.chart.data;

import android.text.TextUtils;
import android.util.Log;

public class HuffmanDecoder {

    /**
     * volatile so a thread that skips the lock in getInstance still sees a fully built tree.
     */
    private static volatile HuffmanDecoder instance;

    private HuffmanNode root = new HuffmanNode();

    private static final String tag = HuffmanDecoder.class.getSimpleName();

    /**
     * symbols[i] is emitted for codes[i], and the constructor loops over codes.length, so both
     * arrays must keep equal length. Codes must stay prefix-free: a code that begins another would
     * end on an inner node, and decode emits only at leaves.
     */
    private static String[] symbols = new String[]{
            "l", "i", "g", "a", "y", "z", "j", "e", "o", "q", "x", "8", "p", "5", "w", "1", "k",
            "2", "c", "4", "r", "3", "v", "#", "u", "n", "$", "t", "h", "f", "b", "s", "m", "d",
            "-", "0", "6", "7", "9"};

    private static String[] codes = new String[]{
            "1010101", "1010100", "1000101", "1000100", "110001", "110000", "101011", "100011",
            "100001", "100000", "011111", "11111", "011110", "11110", "011101", "11101", "011100",
            "11100", "011011", "11011", "011010", "11010", "011001", "11001", "011000", "010111",
            "10111", "010110", "10110", "010101", "010100", "10100", "10011", "10010", "0100",
            "0011", "0010", "0001", "0000"};

    private HuffmanDecoder() {
        int len = codes.length;
        for (int i = 0; i < len; i++) {
            addCode(symbols[i], codes[i]);
        }
    }

    public static HuffmanDecoder getInstance() {
        if (instance == null) {
            synchronized (HuffmanDecoder.class) {
                if (instance == null) {
                    instance = new HuffmanDecoder();
                }
            }
        }
        return instance;
    }

    /**
     * Creates missing nodes along the path. A character other than '0' or '1' logs and stops,
     * leaving the nodes already created without a value.
     */
    private void addCode(String symbol, String path) {
        if (!TextUtils.isEmpty(path)) {
            HuffmanNode node = root;
            char[] pathChars = path.toCharArray();
            int lastIndex = pathChars.length - 1;
            int len = pathChars.length;
            for (int i = 0; i < len; i++) {
                char c = pathChars[i];
                if (c == '0') {
                    if (node.left == null) {
                        node.left = new HuffmanNode();
                    }
                    node = node.left;
                }
                else if (c == '1') {
                    if (node.right == null) {
                        node.right = new HuffmanNode();
                    }
                    node = node.right;
                }
                else {
                    Log.e(tag, "Build HuffmanTree error! path is not equal to '0' or '1'.");
                    return;
                }
                if (i == lastIndex) {
                    node.value = symbol;
                }
            }
        }
    }

    /**
     * Returns an empty string for empty input, and for the whole call as soon as a bit has no
     * child to follow; bits after the last complete symbol are dropped. If A were coded "0" and B
     * "10", input "0100" would give A, B, A.
     */
    public String decode(String path) {
        String ret;
        if (TextUtils.isEmpty(path)) {
            ret = "";
        }
        else {
            StringBuilder ret_builder = new StringBuilder();
            char[] chars = path.toCharArray();
            HuffmanNode node = root;

            for (char c : chars) {
                if (c == '0' && node.left != null) {
                    node = node.left;
                }
                else if (c == '1' && node.right != null) {
                    node = node.right;
                }
                else {
                    Log.e(tag, "decode error! path contains other chars.");
                    return "";
                }

                // The null check skips leaves left without a symbol when addCode stopped early.
                if (node.isLeaf() && node.value != null) {
                    ret_builder.append(node.value);
                    node = root;
                }
            }
            ret = ret_builder.toString();
        }
        return ret;
    }
}
