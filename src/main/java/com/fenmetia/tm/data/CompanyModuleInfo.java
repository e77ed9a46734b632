/*
 * Splits a comma-separated setting into fourteen per-module user limits and exposes them in pairs.
 * Even indexes are returned as stored. Each odd index has one getter that adds the company's
 * borrowed user accounts unless the company reports their due date as expired, and a
 * WithoutBorrowed getter that returns the stored value.
 */
package com.fenmetia.tm.data;

import java.util.Arrays;

public class CompanyModuleInfo {
	private Company company;
	/**
	 * Always 14 slots; positions absent from the setting stay 0.
	 */
	private int[] moduleLimits = new int[14]; // 各模組的使用者數上限

	public CompanyModuleInfo(Company company, String multiModuleSetting) {
		this.company = company;

		// Null, empty or whitespace-only settings leave every limit at 0.
		if (multiModuleSetting != null && !multiModuleSetting.isBlank()) {
			String[] parts = multiModuleSetting.split(",");
			moduleLimits = new int[14];

			// Entries past the fourteenth are ignored, and trim allows spaces: "5, 10,x" gives 5
			// and 10, then 0 for the unparsable "x" and for the unlisted rest.
			for (int i = 0; i < parts.length && i < moduleLimits.length; i++) {
				try {
					moduleLimits[i] = Integer.parseInt(parts[i].trim());
				} catch (NumberFormatException e) {
					moduleLimits[i] = 0; // 解析失敗默認為 0
				}
			}
		} else {
			Arrays.fill(moduleLimits, 0); // 預設全部為 0
		}
	}
	
	public int getUserLimit(int index) {
		if (index >= 0 && index < moduleLimits.length) {
			return moduleLimits[index];
		}
		// Only 0 to 13 are valid; the getters below always pass indexes inside that range.
		throw new IllegalArgumentException("Index out of range: " + index);
	}
	
	public int getEpmNU() {
		return getUserLimit(0);
	}
	
	public int getEpmCU() {
		// With stored limit 10 and 3 borrowed accounts this returns 13, or 10 once the due date
		// has expired; company must not be null.
		return company.isBorrowedUserAccountDueDateExpired() ? getUserLimit(1) : getUserLimit(1) + company.getBorrowedUserAccounts();
	}
	
	public int getEpmCUWithoutBorrowed() {
		return getUserLimit(1);
	}
	
	public int getEWorksheetNU() {
		return getUserLimit(2);
	}
	
	public int getEWorksheetCU() {
		return company.isBorrowedUserAccountDueDateExpired() ? getUserLimit(3) : getUserLimit(3) + company.getBorrowedUserAccounts();
	}
	
	public int getEWorksheetCUWithoutBorrowed() {
		return getUserLimit(3);
	}
	
	public int getEzDocNU() {
		return getUserLimit(4);
	}
	
	public int getEzDocCU() {
		return company.isBorrowedUserAccountDueDateExpired() ? getUserLimit(5) : getUserLimit(5) + company.getBorrowedUserAccounts();
	}
	
	public int getEzDocCUWithoutBorrowed() {
		return getUserLimit(5);
	}
	
	public int getEKbanNU() {
		return getUserLimit(6);
	}
	
	public int getEKbanCU() {
		return company.isBorrowedUserAccountDueDateExpired() ? getUserLimit(7) : getUserLimit(7) + company.getBorrowedUserAccounts();
	}
	
	public int getEKbanCUWithoutBorrowed() {
		return getUserLimit(7);
	}
	
	public int getDocExNU() {
		return getUserLimit(8);
	}
	
	public int getDocExCU() {
		return company.isBorrowedUserAccountDueDateExpired() ? getUserLimit(9) : getUserLimit(9) + company.getBorrowedUserAccounts();
	}
	
	public int getDocExCUWithoutBorrowed() {
		return getUserLimit(9);
	}
	
	public int getEzClockNU() {
		return getUserLimit(10);
	}
	
	public int getEzClockCU() {
		return company.isBorrowedUserAccountDueDateExpired() ? getUserLimit(11) : getUserLimit(11) + company.getBorrowedUserAccounts();
	}
	
	public int getEzClockCUWithoutBorrowed() {
		return getUserLimit(11);
	}
	
	public int getMeetingNU() {
		return getUserLimit(12);
	}
	
	public int getMeetingCU() {
		return company.isBorrowedUserAccountDueDateExpired() ? getUserLimit(13) : getUserLimit(13) + company.getBorrowedUserAccounts();
	}
	
	public int getMeetingCUWithoutBorrowed() {
		return getUserLimit(13);
	}
}
