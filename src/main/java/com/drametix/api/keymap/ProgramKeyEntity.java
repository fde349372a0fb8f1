/*
 * Describes one programmable key: the name used to find its Key element, a key code, a wakeup
 * value, optional key-down and key-up broadcasts, and start-activity parameters. ConfigWriter
 * copies these fields into the matching XML Key element. toString builds a JSON-like fragment and
 * nests the broadcast entities' own toString output.
 */
package com.drametix.api.keymap;

import java.util.ArrayList;
import java.util.List;

public class ProgramKeyEntity {
	/**
	 * ConfigWriter's lookup value. If it is null, no Key element matches and the write fails.
	 */
	private String keyName = null;
	private String keyCode = null;
	/**
	 * Written as decimal to Wakeup only when that element already exists.
	 */
	private int wakeUp = 0;
	/**
	 * When null, ConfigWriter removes any BroadcastKeyDown section and writes none, and
	 * keyUpEntity works the same way.
	 */
	private BroadcastKeyDownEntity keyDownEntity = null;
	private BroadcastKeyUpEntity keyUpEntity = null;
	/**
	 * Order is kept. An empty list makes ConfigWriter clear StartActivityParams.
	 */
	private List<StartActivityParamEntity> startActivityParamEntities = new ArrayList<StartActivityParamEntity>();

	public ProgramKeyEntity() {
	}

	public String getKeyName() {
		return keyName;
	}

	public String getKeyCode() {
		return keyCode;
	}

	public int getWakeUp() {
		return wakeUp;
	}

	public BroadcastKeyDownEntity getKeyDownEntity() {
		return keyDownEntity;
	}

	public BroadcastKeyUpEntity getKeyUpEntity() {
		return keyUpEntity;
	}

	/**
	 * Returns the field itself, so changes the caller makes appear in later writes.
	 */
	public List<StartActivityParamEntity> getStartActivityParamEntities() {
		return startActivityParamEntities;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public void setWakeUp(int wakeUp) {
		this.wakeUp = wakeUp;
	}

	public void setKeyDownEntity(BroadcastKeyDownEntity keyDownEntity) {
		this.keyDownEntity = keyDownEntity;
	}

	public void setKeyUpEntity(BroadcastKeyUpEntity keyUpEntity) {
		this.keyUpEntity = keyUpEntity;
	}

	public void addStartActivityParamEntities(String StartActivityKey,
			String StartActivityValue) {
		StartActivityParamEntity tmpStartActivityParamEntity = new StartActivityParamEntity();
		tmpStartActivityParamEntity.setStartActivityKey(StartActivityKey);
		tmpStartActivityParamEntity.setStartActivityValue(StartActivityValue);
		this.startActivityParamEntities.add(tmpStartActivityParamEntity);
	}

	/**
	 * Example: name "F1", code "131", wakeUp 0 and no sub-entities give
	 * "Name":"F1","Code":"131","Wakeup":"0". Wakeup is quoted even though it is an int.
	 */
	public String toString() {
		StringBuilder tmpJson = new StringBuilder();
		tmpJson.append("\"Name\":\"" + keyName + "\"");
		tmpJson.append(",\"Code\":\"" + keyCode + "\"");
		tmpJson.append(",\"Wakeup\":\"" + wakeUp + "\"");
		if (keyDownEntity != null)
			tmpJson.append("," + keyDownEntity.toString());
		if (keyUpEntity != null)
			tmpJson.append("," + keyUpEntity.toString());
		if (startActivityParamEntities.size() > 0) {
			tmpJson.append(",\"startActivityParams\":[");
			for (int i = 0; i < startActivityParamEntities.size(); i++) {
				if (i > 0)
					tmpJson.append(",");
				tmpJson.append(startActivityParamEntities.get(i).toString());
			}
			tmpJson.append("]");
		}
		return tmpJson.toString();
	}

}
