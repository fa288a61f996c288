/*
 * Holds one power meter reading, a wavelength and its level in dBm, which OpticalPowerHelper
 * builds from a PWR line.
 */
package com.ralvivan.support.pontest;

/** One reading of the power meter. */
public final class OpticalPowerInfo {
	private final WaveLengthBase waveLength;
	private final double dBm;

	OpticalPowerInfo(WaveLengthBase waveLength, double dBm) {
		this.waveLength = waveLength;
		this.dBm = dBm;
	}

	public WaveLengthBase waveLength() {
		return waveLength;
	}

	public double dBm() {
		return dBm;
	}
}
