package com.talvivex.android.libtc.chart.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HuffmanDecoderTest {

	@Test
	public void decodesKLineRecordBits() {
		// "5#-3#-8#9#1h30m": open, close, low, high and time offset of a K-line record
		String bits = "11110" + "11001" + "0100" + "11010" + "11001" + "0100" + "11111" + "11001"
				+ "0000" + "11001" + "11101" + "10110" + "11010" + "0011" + "10011";
		assertEquals("5#-3#-8#9#1h30m", HuffmanDecoder.getInstance().decode(bits));
	}
}
