/*
 * Tallies a company's accounts into counters: computeUserAccount walks an account list once,
 * sorting each account into active or inactive users and guests and, for active ones, into named
 * and floating groups overall and per module, then returns this object. Online counts come
 * separately, from calculateOnline or the setters, never from the account list. Getters read or
 * add counters; getNamedActiveTotalCountOfEztw also reads the company saved by computeUserAccount,
 * so that method must run first. Counters start at zero and only grow, so a second
 * computeUserAccount call adds onto the first.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.VirtualSession;

import java.util.List;

/**
 * This class stores the desired information of two groups of account counts
 * which belongs to a TM Company.
 * One group of account counts contains active and inactive account counts.
 * The other group of account counts contains the active total counts of each
 * of 7 ez modules.
 */
public class UserCount {
	/**
	 * Set only by computeUserAccount; until then it is null and getNamedActiveTotalCountOfEztw
	 * throws a NullPointerException.
	 */
	Company company;
	/**
	 * Package-private counters starting at zero; code in the same package can read or write them
	 * directly, bypassing the getters.
	 */
	int activeUserCount = 0;
	int inactiveUserCount = 0;
	int activeGuestCount = 0;
	int inactiveGuestCount = 0;

	// Active users and guests common to all ez modules
	int namedActiveUserCount = 0;
	/**
	 * Each group of four counters gets at most one increment per active account, because its
	 * checks form an else-if chain.
	 */
	int namedActiveGuestCount = 0;
	int floatingActiveUserCount = 0;
	int floatingActiveGuestCount = 0;

	/**
	 * Module groups are independent of each other and of the common group above, so one active
	 * account can be counted in several modules at once.
	 */
	int namedActiveUserCountOfEpm = 0;
	int namedActiveGuestCountOfEpm = 0;
	int floatingActiveUserCountOfEpm = 0;
	int floatingActiveGuestCountOfEpm = 0;

	int namedActiveUserCountOfEWorksheet = 0;
	int namedActiveGuestCountOfEWorksheet = 0;
	int floatingActiveUserCountOfEWorksheet = 0;
	int floatingActiveGuestCountOfEWorksheet = 0;

	int namedActiveUserCountOfEzDoc = 0;
	int namedActiveGuestCountOfEzDoc = 0;
	int floatingActiveUserCountOfEzDoc = 0;
	int floatingActiveGuestCountOfEzDoc = 0;

	int namedActiveUserCountOfEKban = 0;
	int namedActiveGuestCountOfEKban = 0;
	int floatingActiveUserCountOfEKban = 0;
	int floatingActiveGuestCountOfEKban = 0;

	int namedActiveUserCountOfDocEx = 0;
	int namedActiveGuestCountOfDocEx = 0;
	int floatingActiveUserCountOfDocEx = 0;
	int floatingActiveGuestCountOfDocEx = 0;

	int namedActiveUserCountOfEzClock = 0;
	int namedActiveGuestCountOfEzClock = 0;
	int floatingActiveUserCountOfEzClock = 0;
	int floatingActiveGuestCountOfEzClock = 0;

	int namedActiveUserCountOfMeeting = 0;
	int namedActiveGuestCountOfMeeting = 0;
	int floatingActiveUserCountOfMeeting = 0;
	int floatingActiveGuestCountOfMeeting = 0;

	int namedOnlineCount = 0;
	int floatingOnlineCount = 0;
	/**
	 * Filled only through setFloatingOnlineSessionCount; calculateOnline leaves it unchanged, and
	 * getTotalOnlineCount does not include it.
	 */
	int floatingOnlineSessionCount = 0;

	public int getActiveUserCount() {
		return this.activeUserCount;
	}

	public int getInactiveUserCount() {
		return this.inactiveUserCount;
	}

	public int getActiveGuestCount() {
		return this.activeGuestCount;
	}

	public int getInactiveGuestCount() {
		return this.inactiveGuestCount;
	}

	public int getTotalUsers() {
		return this.activeUserCount + this.inactiveUserCount;
	}

	public int getTotalGuests() {
		return this.activeGuestCount + this.inactiveGuestCount;
	}

	/**
	 * Includes inactive accounts, while accounts that fail isValidAccount are in none of the four
	 * terms. Example: one inactive regular account plus one active guest gives 1 + 1 = 2.
	 */
	public int getTotal() {
		return this.getTotalUsers() + this.getTotalGuests();
	}

	// Sum up the counts of named active users and guests for a TM Company.
	public int getNamedActiveTotalCount() {
		return this.namedActiveUserCount + this.namedActiveGuestCount;
	}

	// Sum up the counts of floating active users and guests for a TM Company.
	public int getFloatingActiveTotalCount() {
		return this.floatingActiveUserCount + this.floatingActiveGuestCount;
	}

	// Sum up the counts of named and floating active users and guests for a TM Company.
	public int getActiveTotalCount() {
		// Equals getNamedActiveTotalCount() plus getFloatingActiveTotalCount(); it counts only
		// active accounts that matched one of the four common-name checks, so it can be lower than
		// activeUserCount plus activeGuestCount.
		return this.namedActiveUserCount + this.namedActiveGuestCount + this.floatingActiveUserCount + this.floatingActiveGuestCount;
	}

	public int getNamedOnlineCount() {
		return this.namedOnlineCount;
	}

	public int getFloatingOnlineCount() {
		return this.floatingOnlineCount;
	}

	public int getFloatingOnlineSessionCount() {
		return this.floatingOnlineSessionCount;
	}

	public int getTotalOnlineCount() {
		return this.namedOnlineCount + this.floatingOnlineCount;
	}

	/**
	 * Example: for an invalid account A, a valid but not effective regular account B, and an
	 * effective guest C for which isEpmGuestNu is true, A is skipped, B raises inactiveUserCount
	 * to 1, and C raises activeGuestCount and namedActiveGuestCount to 1 each.
	 */
	public UserCount computeUserAccount(Company company, List<Account> accList) {
		this.company = company;
		for (Account tmp : accList) {
			// Invalid accounts are dropped before any counting, so they appear in no total.
			if (!tmp.isValidAccount()) {
				continue;
			}
			if (!tmp.isEffectiveAccount()) {
				// Regular is tested before guest, so an account reporting both is counted as a
				// user only, and one reporting neither is counted nowhere.
				if (tmp.isRegularAccount()) {
					this.inactiveUserCount++;
				} else if (tmp.isGuestAccount()) {
					this.inactiveGuestCount++;
				}
				// Inactive accounts stop here and never reach the named, floating or per-module
				// counters.
				continue;
			}
			if (tmp.isRegularAccount()) {
				this.activeUserCount++;
			} else if (tmp.isGuestAccount()) {
				this.activeGuestCount++;
			}
			// Groups named and floating users with EZTW common names
			if (tmp.isEpmRegularNu()) {
				this.namedActiveUserCount++;
			} else if (tmp.isEpmRegularCu()) {
				this.floatingActiveUserCount++;
			} else if (tmp.isEpmGuestNu()) {
				this.namedActiveGuestCount++;
			} else if (tmp.isEpmGuestCu()) {
				this.floatingActiveGuestCount++;
			}

            // EPM module
			if (tmp.isRegularNUOfEpm()) {
				this.namedActiveUserCountOfEpm++;
			} else if (tmp.isRegularCuOfEpm()) {
				this.floatingActiveUserCountOfEpm++;
			} else if (tmp.isGuestNuOfEpm()) {
				this.namedActiveGuestCountOfEpm++;
			} else if (tmp.isGuestCuOfEpm()) {
				this.floatingActiveGuestCountOfEpm++;
			}
            // Worksheet module
			if (tmp.isRegularNUOfEWorksheet()) {
				this.namedActiveUserCountOfEWorksheet++;
			} else if (tmp.isRegularCuOfEWorksheet()) {
				this.floatingActiveUserCountOfEWorksheet++;
			} else if (tmp.isGuestNuOfEWorksheet()) {
				this.namedActiveGuestCountOfEWorksheet++;
			} else if (tmp.isGuestCuOfEWorksheet()) {
				this.floatingActiveGuestCountOfEWorksheet++;
			}
            // EzDoc module
			if (tmp.isRegularNUOfEzDoc()) {
				this.namedActiveUserCountOfEzDoc++;
			} else if (tmp.isRegularCuOfEzDoc()) {
				this.floatingActiveUserCountOfEzDoc++;
			} else if (tmp.isGuestNuOfEzDoc()) {
				this.namedActiveGuestCountOfEzDoc++;
			} else if (tmp.isGuestCuOfEzDoc()) {
				this.floatingActiveGuestCountOfEzDoc++;
			}
            // EKban module
			if (tmp.isRegularNUOfEKban()) {
				this.namedActiveUserCountOfEKban++;
			} else if (tmp.isRegularCuOfEKban()) {
				this.floatingActiveUserCountOfEKban++;
			} else if (tmp.isGuestNuOfEKban()) {
				this.namedActiveGuestCountOfEKban++;
			} else if (tmp.isGuestCuOfEKban()) {
				this.floatingActiveGuestCountOfEKban++;
			}
            // DocEx module
			if (tmp.isRegularNUOfDocEx()) {
				this.namedActiveUserCountOfDocEx++;
			} else if (tmp.isRegularCuOfDocEx()) {
				this.floatingActiveUserCountOfDocEx++;
			} else if (tmp.isGuestNuOfDocEx()) {
				this.namedActiveGuestCountOfDocEx++;
			} else if (tmp.isGuestCuOfDocEx()) {
				this.floatingActiveGuestCountOfDocEx++;
			}
            // EzClock module
			if (tmp.isRegularNUOfEzClock()) {
				this.namedActiveUserCountOfEzClock++;
			} else if (tmp.isRegularCuOfEzClock()) {
				this.floatingActiveUserCountOfEzClock++;
			} else if (tmp.isGuestNuOfEzClock()) {
				this.namedActiveGuestCountOfEzClock++;
			} else if (tmp.isGuestCuOfEzClock()) {
				this.floatingActiveGuestCountOfEzClock++;
			}
            // Meeting module
			if (tmp.isRegularNUOfMeeting()) {
				this.namedActiveUserCountOfMeeting++;
			} else if (tmp.isRegularCuOfMeeting()) {
				this.floatingActiveUserCountOfMeeting++;
			} else if (tmp.isGuestNuOfMeeting()) {
				this.namedActiveGuestCountOfMeeting++;
			} else if (tmp.isGuestCuOfMeeting()) {
				this.floatingActiveGuestCountOfMeeting++;
			}
		}
		// Returning this lets a caller create and fill the object in one expression.
		return this;
	}

	/**
	 * Looks up the online floating and named user count.
	 *
	 * @param _virtualSess session mapping tool
	 * @param domainID domain ID
	 * @param companyKey key of current TM company
	 */
	public void calculateOnline(VirtualSession _virtualSess, String domainID, int companyKey) {
		// Both counts are read for the eztw module only and overwrite whatever the setters stored
		// earlier.
		this.floatingOnlineCount = _virtualSess.getOnlineFloatingUsers(domainID, companyKey, VirtualSession.Module.eztw);
		this.namedOnlineCount = _virtualSess.getOnlineNamedUsers(domainID, companyKey, VirtualSession.Module.eztw);
	}

	public void setNamedOnlineCount(int namedOnlineCount) {
		this.namedOnlineCount = namedOnlineCount;
	}

	public void setFloatingOnlineCount(int floatingOnlineCount) {
		this.floatingOnlineCount = floatingOnlineCount;
	}

	public void setFloatingOnlineSessionCount(int floatingOnlineSessionCount) {
		this.floatingOnlineSessionCount = floatingOnlineSessionCount;
	}

    /**
     * Per-module getters here return only the named user counter; the matching guest counter is
     * reached only through the corresponding getNamedActiveTotalCountOf sum below.
     */
    public int getNamedActiveUserCountOfEpm() {
        return namedActiveUserCountOfEpm;
    }

    public int getNamedActiveUserCountOfEWorksheet() {
        return namedActiveUserCountOfEWorksheet;
    }

    public int getNamedActiveUserCountOfEzDoc() {
        return namedActiveUserCountOfEzDoc;
    }

    public int getNamedActiveUserCountOfEKban() {
        return namedActiveUserCountOfEKban;
    }

    public int getNamedActiveUserCountOfDocEx() {
        return namedActiveUserCountOfDocEx;
    }

    public int getNamedActiveUserCountOfEzClock() {
        return namedActiveUserCountOfEzClock;
    }

    public int getNamedActiveUserCountOfMeeting() {
        return namedActiveUserCountOfMeeting;
    }

	// Sum up the counts of named active users and guests of each module of a TM company.
	public int getNamedActiveTotalCountOfEpm() {
		return this.namedActiveUserCountOfEpm + this.namedActiveGuestCountOfEpm;
	}

	public int getNamedActiveTotalCountOfEWorksheet() {
		return this.namedActiveUserCountOfEWorksheet + this.namedActiveGuestCountOfEWorksheet;
	}

	public int getNamedActiveTotalCountOfEzDoc() {
		return this.namedActiveUserCountOfEzDoc + this.namedActiveGuestCountOfEzDoc;
	}

	public int getNamedActiveTotalCountOfEKban() {
		return this.namedActiveUserCountOfEKban + this.namedActiveGuestCountOfEKban;
	}

	public int getNamedActiveTotalCountOfDocEx() {
		return this.namedActiveUserCountOfDocEx + this.namedActiveGuestCountOfDocEx;
	}

	public int getNamedActiveTotalCountOfEzClock() {
		return this.namedActiveUserCountOfEzClock + this.namedActiveGuestCountOfEzClock;
	}

	public int getNamedActiveTotalCountOfMeeting() {
		return this.namedActiveUserCountOfMeeting + this.namedActiveGuestCountOfMeeting;
	}

	// Sum up this company's named active users and guests of all approved ez modules
	public int getNamedActiveTotalCountOfEztw() {
		// Modules the company lacks add 0 even when their counters are nonzero. Example: with only
		// hasPMModule and hasDocDeliveryModule true, an EPM total of 5 and a DocEx total of 2 give
		// 7.
		return (company.hasPMModule() ? this.getNamedActiveTotalCountOfEpm() : 0) +
				(company.hasWMModule() ? this.getNamedActiveTotalCountOfEWorksheet() : 0) +
				(company.hasDMModule() ? this.getNamedActiveTotalCountOfEzDoc() : 0) +
				(company.hasAMModule() ? this.getNamedActiveTotalCountOfEKban() : 0) +
				(company.hasDocDeliveryModule() ? this.getNamedActiveTotalCountOfDocEx() : 0) +
				(company.hasAttendanceModule() ? this.getNamedActiveTotalCountOfEzClock() : 0) +
				(company.hasMeetingModule() ? this.getNamedActiveTotalCountOfMeeting() : 0);
	}
}
