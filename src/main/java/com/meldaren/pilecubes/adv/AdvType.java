package com.meldaren.pilecubes.adv;

/**
 * Ad kinds as the statistics server receives them in "advType".
 */
public enum AdvType {
	SPLASH("splash"),
	BANNER("banner"),
	INTERSTITIAL("interstitial"),
	REWARD_VIDEO("rewardVideo");

	private final String value;

	AdvType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
