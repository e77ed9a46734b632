/*
 * Splits a comma-separated module setting into fourteen positional string flags, each read by a
 * named getter and tested against "Y" by a matching boolean method. A null or blank setting fills
 * every position with "N". Otherwise the array becomes whatever the split returns, so its length
 * follows the input, not fourteen.
 */
package com.fenmetia.tm.data;

import java.util.Arrays;

public class UserModuleInfo {
	/**
	 * Fourteen slots match the named getters, indexes 0 to 13, two per module.
	 */
	private String[] userModuleInfo = new String[14];

	public UserModuleInfo(String multiModuleSetting) {
		// isBlank treats a string of only whitespace the same as null, so it also gives all "N".
		if(multiModuleSetting != null && !multiModuleSetting.isBlank()) {
			// Example: "Y,N" yields two entries, so getEpmNU returns "Y" and getEWorksheetNU
			// throws. split also drops trailing empty entries, and entries are not trimmed, so "
			// Y" never counts as "Y".
			userModuleInfo = multiModuleSetting.split(",");
		}else {
			Arrays.fill(userModuleInfo, "N");
		}
		
	}
	
	public String getUserModuleInfo(int index) {
		// Out-of-range indexes raise IllegalArgumentException instead of
		// ArrayIndexOutOfBoundsException.
		if (index >= 0 && index < userModuleInfo.length) {
			return userModuleInfo[index];	
        } else {
            throw new IllegalArgumentException("Index out of range: " + index);
        }
		
	}
	
	public String getEpmNU() {
		return getUserModuleInfo(0);
	}

	public String getEpmCU() {
		return getUserModuleInfo(1);
	}

	public String getEWorksheetNU() {
		return getUserModuleInfo(2);
	}

	public String getEWorksheetCU() {
		return getUserModuleInfo(3);
	}

	public String getEzDocNU() {
		return getUserModuleInfo(4);
	}

	public String getEzDocCU() {
		return getUserModuleInfo(5);
	}

	public String getEKbanNU() {
		return getUserModuleInfo(6);
	}

	public String getEKbanCU() {
		return getUserModuleInfo(7);
	}

	public String getDocExNU() {
		return getUserModuleInfo(8);
	}

	public String getDocExCU() {
		return getUserModuleInfo(9);
	}

	public String getEzClockNU() {
		return getUserModuleInfo(10);
	}

	public String getEzClockCU() {
		return getUserModuleInfo(11);
	}

	public String getMeetingNU() {
		return getUserModuleInfo(12);
	}

	public String getMeetingCU() {
		return getUserModuleInfo(13);
	}

	public boolean isEpmNU() {
		// Comparing from the literal gives false for a null entry; anything but exactly "Y",
		// including "y", is false.
		return "Y".equals(getEpmNU());
	}

	public boolean isEpmCU() {
		return "Y".equals(getEpmCU());
	}

	public boolean isEWorksheetNU() {
		return "Y".equals(getEWorksheetNU());
	}

	public boolean isEWorksheetCU() {
		return "Y".equals(getEWorksheetCU());
	}

	public boolean isEzDocNU() {
		return "Y".equals(getEzDocNU());
	}

	public boolean isEzDocCU() {
		return "Y".equals(getEzDocCU());
	}

	public boolean isEKbanNU() {
		return "Y".equals(getEKbanNU());
	}

	public boolean isEKbanCU() {
		return "Y".equals(getEKbanCU());
	}

	public boolean isDocExNU() {
		return "Y".equals(getDocExNU());
	}

	public boolean isDocExCU() {
		return "Y".equals(getDocExCU());
	}

	public boolean isEzClockNU() {
		return "Y".equals(getEzClockNU());
	}

	public boolean isEzClockCU() {
		return "Y".equals(getEzClockCU());
	}

	public boolean isMeetingNU() {
		return "Y".equals(getMeetingNU());
	}

	public boolean isMeetingCU() {
		return "Y".equals(getMeetingCU());
	}

}
