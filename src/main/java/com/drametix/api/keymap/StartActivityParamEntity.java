package com.drametix.api.keymap;

/**
 * One extra of the activity a programmable key starts, as ConfigWriter writes it under
 * StartActivityParams.
 */
public class StartActivityParamEntity {
	private String startActivityKey = null;
	private String startActivityValue = null;

	public StartActivityParamEntity() {
	}

	public String getStartActivityKey() {
		return startActivityKey;
	}

	public String getStartActivityValue() {
		return startActivityValue;
	}

	public void setStartActivityKey(String startActivityKey) {
		this.startActivityKey = startActivityKey;
	}

	public void setStartActivityValue(String startActivityValue) {
		this.startActivityValue = startActivityValue;
	}

	/**
	 * JSON-like "key":"value" pair, as ProgramKeyEntity.toString lists it.
	 */
	public String toString() {
		return "\"" + startActivityKey + "\":\"" + startActivityValue + "\"";
	}
}
