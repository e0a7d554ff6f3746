package com.meldaren.pilecubes.adv;

/**
 * Ad events as the statistics server receives them in "advEvent".
 */
public enum AdvEventType {
	REQUEST("request"),
	SHOW("show"),
	CLICK("click"),
	COMPLETE("complete");

	private final String value;

	AdvEventType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
