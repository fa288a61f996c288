package com.ralvivan.support.pontest;

import com.ralvivan.support.openapi.StPonTest;

/** The wavelengths the PON power meter module measures at. */
public enum WaveLengthBase {
	WL1310nm(1310), WL1490nm(1490), WL1550nm(1550);

	private final int nm;

	WaveLengthBase(int nm) {
		this.nm = nm;
	}

	public int getNm() {
		return nm;
	}

	/** The module's wavelength of nm, or null when the module can't measure there. */
	public static WaveLengthBase ValueOfWaveLengthByNm(int nm) {
		for (WaveLengthBase w : values())
			if (w.nm == nm)
				return w;
		return null;
	}

	public StPonTest.WaveLength getAsWaveLength() {
		return StPonTest.WaveLength.valueOf(name());
	}
}
