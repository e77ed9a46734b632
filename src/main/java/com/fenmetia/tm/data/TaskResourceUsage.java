/*
 * Builds per-task views of resource usage records and time reports, all computed once in the
 * constructor. Usage records are sorted two ways with TreeSets. They are split into runs of equal
 * category and skill-level keys, or of equal user keys, and wrapped as RUByResourceCategory and
 * RUByUser objects. Time reports are sorted and split by user the same way and handed to the
 * matching RUByUser. Category groups led by the task owner are placed first and also split into
 * owner and non-owner lists, while RUByUser totals planned, reserved, reported and remaining hours
 * relative to the given day using BigDecimal arithmetic.
 */
package com.fenmetia.tm.data;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

public class TaskResourceUsage {
	// Resource Usages List<ResourceUsage>
	private List<ResourceUsage> resourceUsages;
	// Resource Usages by ResourceCategory List<ResourceUsage>
	private List<ResourceUsage> resourceUsagesSortedByResourceCategory;
	// Resource Usages by User List<ResourceUsage>
	private List<ResourceUsage> resourceUsagesSortedByUser;
	// Time Reports by User List<TimeReport>
	private List<TimeReport> timeReportsSortedByUser;
	// Time Reports of the task.
	private List<TimeReport> timeReports;
	private HRBSRoot hrbsRoot;
	private TaskBase taskBase;
	private int taskOwnerKey;
	/**
	 * Day value compared directly with booked-on and report-day values; records before it count as
	 * past.
	 */
	private int today;

	// Vector<Vector<ResourceUsage>>
	private Vector<Vector<ResourceUsage>> RUByResourceCategoryGroups;
	// Vector<Vector<ResourceUsage>>
	private Vector<Vector<ResourceUsage>> RUByUserGroups;
	// Vector<Vector<TimeReport>>
	private Vector<Vector<TimeReport>> TPByUserGroups;

	/**
	 * Every category summary in group order; the two lists below hold the same objects split by
	 * whether a plan record of the task owner exists.
	 */
	private List<RUByResourceCategory> RUByResourceCategories = new LinkedList<TaskResourceUsage.RUByResourceCategory>();
	private List<RUByResourceCategory> ContainsOwnerRUByResourceCategories = new LinkedList<TaskResourceUsage.RUByResourceCategory>();
	private List<RUByResourceCategory> NonContainsOwnerRUByResourceCategories = new LinkedList<TaskResourceUsage.RUByResourceCategory>();
	/**
	 * One summary per user group with a positive user key, in user-key order.
	 */
	private List<RUByUser> RUByUsers = new LinkedList<TaskResourceUsage.RUByUser>();

	public TaskResourceUsage(List<ResourceUsage> resourceUsages,
			List<TimeReport> timeReports, HRBSRoot hrbsRoot,
			TaskBase taskBase, int today) {
		this.resourceUsages = resourceUsages;
		this.hrbsRoot = hrbsRoot;
		this.taskBase = taskBase;
		// taskBase must not be null, since its owner key is read before any computation.
		this.taskOwnerKey = taskBase.getTaskOwnerKey();
		this.today = today;
		this.timeReports = timeReports;

		init();
	}

	/**
	 * Resource usages must be processed first: createRUByUsers, run at the end of
	 * computeTimeReports, reads RUByUserGroups built by groupResourceUsages.
	 */
	private void init() {
		// resource usage
		computeResourceUsages();

		// time reports
		computeTimeReports();
	}

	/**
	 * compute resource usages
	 */
	private void computeResourceUsages() {
		// sort resource usages by resource category and by user
		sortResourceUsages();

		// grouping resource usages
		groupResourceUsages();

		// sort grouping resource by taskOwner
		sortResourceUsageGroups();

		// create RUByResourceCategory
		createRUByResourceCategories();
	}

	private void computeTimeReports() {
		// sort time reports by user
		sortTimeReports();

		// grouping time reports
		groupTimeReports();

		// create RUByUser
		createRUByUsers();
	}

	/**
	 * sort ResourceUsages by ResourceCategory and by User
	 */
	private void sortResourceUsages() {
		// sort ResourceUsage by ResourceCategory
		RCComparator ruComparator1 = new RCComparator();
		// A TreeSet keeps only one of any elements its comparator ranks equal, so the final
		// record-key tie-break in each comparator is what keeps distinct records apart; the set is
		// then copied into a new LinkedList.
		TreeSet<ResourceUsage> ruTreeSet = new TreeSet<ResourceUsage>(
				ruComparator1);
		ruTreeSet.addAll(resourceUsages);
		List<ResourceUsage> sortedResourceUsages = new LinkedList<ResourceUsage>();
		sortedResourceUsages.addAll(ruTreeSet);
		resourceUsagesSortedByResourceCategory = sortedResourceUsages;
		// sort ResourceUsage by User
		sortedResourceUsages = new LinkedList<ResourceUsage>();
		// The second order is by user, then booked-on date, and feeds the per-user groups.
		UserComparator ruComparator2 = new UserComparator();
		ruTreeSet = new TreeSet<ResourceUsage>(ruComparator2);
		ruTreeSet.addAll(resourceUsages);
		sortedResourceUsages.addAll(ruTreeSet);
		resourceUsagesSortedByUser = sortedResourceUsages;
	}

	/**
	 * sort TimeReports by User
	 */
	private void sortTimeReports() {
		// sort TimeReports by User
		UserComparator comparator = new UserComparator();
		// Reports are ordered by user key, then report day, then report key.
		TreeSet<TimeReport> ruTreeSet = new TreeSet<TimeReport>(comparator);
		ruTreeSet.addAll(timeReports);
		List<TimeReport> sortedTimeReports = new LinkedList<TimeReport>();
		sortedTimeReports.addAll(ruTreeSet);
		timeReportsSortedByUser = sortedTimeReports;
	}

	/**
	 * put the groups whose first record belongs to the task owner first
	 */
	private void sortResourceUsageGroups() {
		Vector<Vector<ResourceUsage>> result = new Vector<Vector<ResourceUsage>>();
		Vector<Vector<ResourceUsage>> hasOwnerRcslGroups = new Vector<Vector<ResourceUsage>>();
		Vector<Vector<ResourceUsage>> otherRcslGroups = new Vector<Vector<ResourceUsage>>();
		// Groups are only reordered here, not changed; empty or null groups are dropped.
		for (Vector<ResourceUsage> rcslGroup : RUByResourceCategoryGroups) {
			if (rcslGroup != null && rcslGroup.size() > 0) {
				// for first record
				int firstResRootKey = rcslGroup.get(0).getResRootKey();
				// RCComparator ranks the owner's records ahead of others within the same category
				// and skill level, so the first record shows whether the group holds any owner
				// record.
				if (firstResRootKey == this.taskOwnerKey)
					hasOwnerRcslGroups.add(rcslGroup);
				else
					otherRcslGroups.add(rcslGroup);
			}
		}
		// Owner-led groups go first, and each half keeps its category order, so category groups
		// within each half stay in RCComparator order.
		if (hasOwnerRcslGroups.size() > 0)
			result.addAll(hasOwnerRcslGroups);
		if (otherRcslGroups.size() > 0)
			result.addAll(otherRcslGroups);
		this.RUByResourceCategoryGroups = result;
	}

	/**
	 * group resource usages.
	 */
	private void groupResourceUsages() {
		// Starting keys at -1 makes the first record open a new group unless its own keys are -1.
		int rcObjKey = -1, slObjKey = -1, userKey = -1;
		Vector<Vector<ResourceUsage>> taskGroup = new Vector<Vector<ResourceUsage>>();
		Vector<ResourceUsage> rcslGroup = null;
		Vector<ResourceUsage> userGroup = null;

		// grouping ResourceUsages by ResourceCategory
		for (ResourceUsage ru : this.resourceUsagesSortedByResourceCategory) {
			// A new group starts whenever either key differs from the previous record. For records
			// in order with (rc, sl) keys (1,1), (1,1), (1,2), (2,1), groups of sizes 2, 1 and 1
			// result.
			if (ru.getRcObjKey() != rcObjKey || ru.getSlObjKey() != slObjKey) {
				if (rcslGroup != null)
					taskGroup.add(rcslGroup);
				rcslGroup = new Vector<ResourceUsage>();
			}
			rcslGroup.add(ru);
			rcObjKey = ru.getRcObjKey();
			slObjKey = ru.getSlObjKey();
		}
		// The last open group is added after the loop; with no records, nothing is added and the
		// group list stays empty.
		if (rcslGroup != null)
			taskGroup.add(rcslGroup);
		this.RUByResourceCategoryGroups = taskGroup;

		taskGroup = new Vector<Vector<ResourceUsage>>();
		// grouping ResourceUsages by User
		for (ResourceUsage ru : this.resourceUsagesSortedByUser) {
			// Same run-splitting on the user key alone, over the user-sorted copy.
			if (ru.getResRootKey() != userKey) {
				if (userGroup != null)
					taskGroup.add(userGroup);
				userGroup = new Vector<ResourceUsage>();
			}
			userGroup.add(ru);
			userKey = ru.getResRootKey();
		}
		if (userGroup != null)
			taskGroup.add(userGroup);
		RUByUserGroups = taskGroup;
	}

	private void groupTimeReports() {
		int userKey = 0;
		Vector<Vector<TimeReport>> taskGroup = new Vector<Vector<TimeReport>>();
		Vector<TimeReport> userGroup = null;

		// grouping TimeReports by User
		for (TimeReport tp : this.timeReportsSortedByUser) {
			// A group is closed and a new one opened each time the user key changes between
			// consecutive sorted reports.
			if (tp.getUserKey() != userKey) {
				if (userGroup != null)
					taskGroup.add(userGroup);
				userGroup = new Vector<TimeReport>();
			}
			userGroup.add(tp);
			userKey = tp.getUserKey();
		}
		// The last group is added unconditionally; with no time reports that entry is null, and
		// getTimeReportsByUser skips null groups.
		taskGroup.add(userGroup);
		TPByUserGroups = taskGroup;
	}

	/**
	 * create RUByResourceCategory
	 */
	private void createRUByResourceCategories() {
		String rcName = "";
		String slName = "";
		List<RUByResourceCategory> resourceCategoryUsages = new LinkedList<RUByResourceCategory>();
		List<RUByResourceCategory> containsOwnerResourceCategoryUsages = new LinkedList<RUByResourceCategory>();
		List<RUByResourceCategory> nonContainsOwnerResourceCategoryUsages = new LinkedList<RUByResourceCategory>();
		RUByResourceCategory rcUsage = null;

		for (int i = 0; i < this.RUByResourceCategoryGroups.size(); i++) {
			Vector<ResourceUsage> rcslGroup = (Vector<ResourceUsage>) this.RUByResourceCategoryGroups
					.get(i);
			// After this loop the names hold the values of the group's last record.
			for (int j = 0; j < rcslGroup.size(); j++) {
				ResourceUsage ru = (ResourceUsage) rcslGroup.get(j);
				rcName = ru.getRcName();
				slName = ru.getSlName();
			}
			// RUByResourceCategory
			if (rcslGroup.isEmpty()) {
				rcUsage = new RUByResourceCategory(rcName, slName,
						this.taskOwnerKey, new LinkedList<ResourceUsage>());
			} else {
				// subList over the whole group is a view backed by the group vector, so the
				// summary shares its records with RUByResourceCategoryGroups.
				rcUsage = new RUByResourceCategory(rcName, slName,
						this.taskOwnerKey, rcslGroup.subList(0,
								rcslGroup.size()));
			}
			// Categories with an owner plan record go to the owner list; all others go to the
			// non-owner list.
			if (rcUsage.hasOwnerPlannedResourceUsages()) {
				containsOwnerResourceCategoryUsages.add(rcUsage);
			} else {
				nonContainsOwnerResourceCategoryUsages.add(rcUsage);
			}
			resourceCategoryUsages.add(rcUsage);

		}
		this.RUByResourceCategories = resourceCategoryUsages;
		this.ContainsOwnerRUByResourceCategories = containsOwnerResourceCategoryUsages;
		this.NonContainsOwnerRUByResourceCategories = nonContainsOwnerResourceCategoryUsages;
	}

	/**
	 * create RUByUser
	 */
	private void createRUByUsers() {
		String resName = "";
		int resObjKey = 0;
		int userKey = 0;
		List<RUByUser> userUsages = new LinkedList<RUByUser>();
		RUByUser rcUsage = null;

		for (int i = 0; i < this.RUByUserGroups.size(); i++) {
			final Vector<ResourceUsage> userGroup = this.RUByUserGroups.get(i);
			// Name and keys are taken from the group's last record; the group shares one user key.
			for (int j = 0; j < userGroup.size(); j++) {
				ResourceUsage ru = userGroup.get(j);
				resName = ru.getResName();
				resObjKey = ru.getResObjKey();
				userKey = ru.getResRootKey();
			}
			// RUByUser
			if (userKey > 0) {
				if (userGroup.isEmpty()) {
					rcUsage = new RUByUser(resName, resObjKey, userKey,
							this.today, new LinkedList<ResourceUsage>(),
							new LinkedList<TimeReport>());
				} else {
					// Time reports come from the matching per-user report group, or an empty list
					// when the user has none.
					rcUsage = new RUByUser(resName, resObjKey, userKey,
							this.today, userGroup.subList(0, userGroup.size()),
							this.getTimeReportsByUser(userKey));
				}

				userUsages.add(rcUsage);
			}
		}
		this.RUByUsers = userUsages;
	}

	public boolean hasTimeReport() {
		// True only when the list passed to the constructor is non-null and non-empty.
		return (this.timeReports != null) && (this.timeReports.size() > 0);
	}

	public List<RUByResourceCategory> getRUByResourceCategories() {
		return RUByResourceCategories;
	}

	public boolean hasContainsOwnerRUByRCs() {
		return (ContainsOwnerRUByResourceCategories != null)
				&& (ContainsOwnerRUByResourceCategories.size() > 0);
	}

	public List<RUByResourceCategory> getContainsOwnerRUByRCs() {
		return ContainsOwnerRUByResourceCategories;
	}
	public List<RUByResourceCategory> getNonContainsOwnerRUByRCs() {
		return this.NonContainsOwnerRUByResourceCategories;
	}
	/**
	 * Scans the per-user report groups in order; each group holds one user's reports, so only its
	 * first element is checked. Returns that group as a subList view, or a new empty list when no
	 * group matches.
	 */
	private List<TimeReport> getTimeReportsByUser(final int userKey) {
		List<TimeReport> result = new LinkedList<TimeReport>();
		// find the TimeReport group of the given user
		for (int i = 0; i < this.TPByUserGroups.size(); i++) {
			Vector<TimeReport> userGroup = this.TPByUserGroups.get(i);
			if (userGroup != null && !userGroup.isEmpty()) {
				try {
					TimeReport tp = userGroup.get(0);
					if (tp.getUserKey() == userKey) {
						result = userGroup.subList(0, userGroup.size());
						break;
					}

				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	public List<RUByUser> getRUByUsers() {
		return this.RUByUsers;
	}

	/**
	 * RC(ResourceCategory)comparator<br>
	 * compare by ==>ResourceCategory--->SkillLevel--->TaskOwner--->other user
	 * 
	 */
	private class RCComparator implements Comparator<ResourceUsage> {

		public RCComparator() {
		}

		/**
		 * compare sequence<br>
		 * 1.compare by ResourceCateogry<br>
		 * 2.compare by SkillLevel<br>
		 * 3.compare by TaskOwner<br>
		 * 4.compare by User<br>
		 */
		public int compare(ResourceUsage ru1, ResourceUsage ru2) {
			// Ties after category, skill level, owner and resource fall back to the record key, so
			// only records with the same key collapse in the TreeSet.
			int comparison = 0;
			comparison = this.compareByResourceCategory(ru1, ru2);
			if (comparison != 0)
				return comparison;

			comparison = this.compareBySkillLevel(ru1, ru2);
			if (comparison != 0)
				return comparison;

			comparison = this.compareByTaskOwner(ru1, ru2);
			if (comparison != 0)
				return comparison;

			comparison = this.compareByResource(ru1, ru2);
			if (comparison != 0)
				return comparison;

			return (ru1.getRuObjKey() - ru2.getRuObjKey());
		}

		/**
		 * Example with owner key 7: keys (7, 3) give -1, (3, 7) give 1, (7, 7) give 0, and (3, 5)
		 * give -2, so the owner comes first and other users follow in ascending key order.
		 */
		private int compareByTaskOwner(ResourceUsage ru1, ResourceUsage ru2) {
			// both ru1 and ru2 are TaskOwner
			if ((TaskResourceUsage.this.taskOwnerKey == ru1.getResRootKey())
					&& (TaskResourceUsage.this.taskOwnerKey == ru2
							.getResRootKey())) {
				return 0;
			}

			// ru1 is TaskOwner
			if (TaskResourceUsage.this.taskOwnerKey == ru1.getResRootKey()) {
				return -1;
			}

			// ru2 is TaskOwner
			if (TaskResourceUsage.this.taskOwnerKey == ru2.getResRootKey()) {
				return 1;
			}

			// neither of ru1 nor ru2 is TaskOwner
			return ru1.getResRootKey() - ru2.getResRootKey();

		}

		/**
		 * Equal category keys compare as 0 without a tree lookup; otherwise categories found in
		 * the tree order by smaller tree level first, then smaller sequence number.
		 */
		private int compareByResourceCategory(ResourceUsage ru1,
				ResourceUsage ru2) {
			if (ru1.getRcObjKey() == ru2.getRcObjKey())
				return 0;

			TreeNode node1 = null;
			TreeNode node2 = null;
			ResourceCategory rc1 = null;
			ResourceCategory rc2 = null;
			node1 = hrbsRoot.getTreeNode(ru1.getRcObjKey());
			node2 = hrbsRoot.getTreeNode(ru2.getRcObjKey());
			if ((node1 != null) && (node2 != null)) {
				// The node values must be ResourceCategory objects, or the casts throw
				// ClassCastException.
				rc1 = (ResourceCategory) node1.getValue();
				rc2 = (ResourceCategory) node2.getValue();

				if (node1.getTreeLevel() != node2.getTreeLevel()) {
					return node1.getTreeLevel() - node2.getTreeLevel();
				}
				if (rc1.getRcBase().getSeqNO() != rc2.getRcBase().getSeqNO()) {
					return rc1.getRcBase().getSeqNO() - rc2.getRcBase().getSeqNO();
				} else {
					return ru1.getRcObjKey() - rc2.getRCObjKey();
				}

			} else {
				// Categories found in the tree come before those that are not; categories missing
				// from the tree are ordered by their key.
				if (node1 != null)
					return -1;
				if (node2 != null)
					return 1;
				return ru1.getRcObjKey() - ru2.getRcObjKey();
			}
		}

		/**
		 * Returns 0 when categories differ so the category comparison decides. Orders by skill
		 * level key only when both levels are found in the category's list; otherwise the owner
		 * comparison decides. A category missing from the tree orders by skill level key directly.
		 */
		private int compareBySkillLevel(ResourceUsage ru1, ResourceUsage ru2) {
			SkillLevel sl = null, sl1 = null, sl2 = null;

			if (ru1.getSlObjKey() == ru2.getSlObjKey()) {
				return 0;
			}
			if (ru1.getRcObjKey() != ru2.getRcObjKey()) {
				return 0;
			}
			final TreeNode node = hrbsRoot.getTreeNode(ru1.getRcObjKey());
			if (node == null) {
				return ru1.getSlObjKey() - ru2.getSlObjKey();
			}
			final ResourceCategory rc = (ResourceCategory) node.getValue();
			List<SkillLevel> skillLevels = rc.getSkillLevels();
			// Both keys are looked up in one pass; the result then orders by skill-level key, not
			// by position in the list.
			for (int i = 0; i < skillLevels.size(); i++) {
				sl = skillLevels.get(i);
				if (sl.getSLObjKey() == ru1.getSlObjKey()) {
					sl1 = sl;
				}
				if (sl.getSLObjKey() == ru2.getSlObjKey()) {
					sl2 = sl;
				}
			}
			if ((sl1 != null) && (sl2 != null)) {
				return sl1.getSLObjKey() - sl2.getSLObjKey();
			} else {
				return 0;
			}
		}

		/**
		 * Orders by resource object key, ascending.
		 */
		private int compareByResource(ResourceUsage ru1, ResourceUsage ru2) {
			if (ru1.getResObjKey() == ru2.getResObjKey())
				return 0;
			return ru1.getResObjKey() - ru2.getResObjKey();
		}
	}

	/**
	 * User comparator<br>
	 * compare by ==>User--->Date(Booked On)
	 * 
	 */
	private class UserComparator implements Comparator<Object> {

		public UserComparator() {
		}

		/**
		 * compare sequence<br>
		 * 1.compare by User<br>
		 * 2.compare by Date<br>
		 */
		public int compare(Object o1, Object o2) {
			// Takes Object so one comparator serves both record types; a mixed pair compares as
			// equal.
			if ((o1 instanceof ResourceUsage) && (o2 instanceof ResourceUsage)) {
				return this.compare2ResourceUsages((ResourceUsage) o1,
						(ResourceUsage) o2);
			} else if ((o1 instanceof TimeReport) && (o2 instanceof TimeReport)) {
				return this.compare2TimeReports((TimeReport) o1,
						(TimeReport) o2);
			} else {
				return 0;
			}
		}

		/**
		 * Example: two records with user key 4 booked on 10 and 12 give -2, so the earlier booking
		 * sorts first; the record key breaks remaining ties.
		 */
		private int compare2ResourceUsages(ResourceUsage ru1, ResourceUsage ru2) {
			int comparison = 0;
			comparison = this.compareByUser(ru1, ru2);
			if (comparison != 0)
				return comparison;
			comparison = this.compareByDate(ru1, ru2);
			if (comparison != 0)
				return comparison;
			return ru1.getRuObjKey() - ru2.getRuObjKey();
		}

		/**
		 * Same order for reports: user key, then report day, then report key.
		 */
		private int compare2TimeReports(TimeReport tp1, TimeReport tp2) {
			int comparison = 0;
			comparison = this.compareByUser(tp1, tp2);
			if (comparison != 0)
				return comparison;
			comparison = this.compareByDate(tp1, tp2);
			if (comparison != 0)
				return comparison;
			return tp1.getReportObjKey() - tp2.getReportObjKey();
		}

		private int compareByUser(ResourceUsage ru1, ResourceUsage ru2) {
			return ru1.getResRootKey() - ru2.getResRootKey();
		}

		private int compareByDate(ResourceUsage ru1, ResourceUsage ru2) {
			return ru1.getBookedOn() - ru2.getBookedOn();
		}

		private int compareByUser(TimeReport tp1, TimeReport tp2) {
			return tp1.getUserKey() - tp2.getUserKey();
		}

		private int compareByDate(TimeReport tp1, TimeReport tp2) {
			return tp1.getReportDay() - tp2.getReportDay();
		}
	}

	/**
	 * RUByResourceCategory
	 * 
	 */
	public class RUByResourceCategory {
		private String rcName;
		private String slName;
		private int taskOwnerKey;
		/**
		 * The rt value of the estimate record; stays 0 when the group has none.
		 */
		private float manHours;
		private List<ResourceUsage> resourceUsages; // resourceUsages of
													// ResourceCategory
		private ResourceUsage estimatedResourceUsage; // EstimatedResourceUsage
														// of ResouceCategory
		private List<ResourceUsage> plannedResourceUsages = new LinkedList<ResourceUsage>(); // plannedResourceUsages
																								// of
																								// ResourceCategory
		private ResourceUsage ownerPlannedResourceUsage; // plannedResourceUsage
															// of the
															// task owner
		private List<ResourceUsage> notOwnerPlannedResourceUsages = new LinkedList<ResourceUsage>();

		public RUByResourceCategory(String rcName, String slName,
				int taskOwnerKey, List<ResourceUsage> resourceUsages) {
			this.rcName = rcName;
			this.slName = slName;
			this.taskOwnerKey = taskOwnerKey;
			this.resourceUsages = resourceUsages;
			this.init();
		}

		private void init() {
			// Each record is tested as an estimate before a plan, so a record flagged as both
			// counts only as an estimate. If several estimates exist, the last one sets manHours,
			// and likewise the last owner plan record wins. Records that are neither stay only in
			// resourceUsages.
			for (ResourceUsage ru : this.resourceUsages) {
				if (ru.isEstimate()) {
					this.estimatedResourceUsage = ru;
					this.manHours = ru.getRt();
				} else if (ru.isPlan()) {
					this.getPlannedResourceUsages().add(ru);
					// the PlannedResourceUsage of the task owner
					if ((this.taskOwnerKey > 0)
							&& (ru.getResRootKey() == this.taskOwnerKey)) {
						this.ownerPlannedResourceUsage = ru;
					} else {
						this.notOwnerPlannedResourceUsages.add(ru);
					}
				}
			}
		}

		public String getRcName() {
			return rcName;
		}

		public String getSlName() {
			return slName;
		}

		public float getManHours() {
			return manHours;
		}

		public List<ResourceUsage> getResourceUsages() {
			return resourceUsages;
		}

		public ResourceUsage getEstimatedResourceUsage() {
			return estimatedResourceUsage;
		}

		public List<ResourceUsage> getPlannedResourceUsages() {
			return plannedResourceUsages;
		}
		
		public boolean hasOwnerPlannedResourceUsages() {
			return (this.ownerPlannedResourceUsage != null);
		}
		
		
		public ResourceUsage getOwnerPlannedResourceUsage() {
			return this.ownerPlannedResourceUsage;
		}

		public List<ResourceUsage> getNonOwnerPlannedResourceUsage() {
			return this.notOwnerPlannedResourceUsages;
		}
	}

	/**
	 * RUByUser
	 * 
	 */
	public class RUByUser {
		private int userKey;
		private int resObjKey;
		private String resName;
		private int today;
		/**
		 * Sum of rt over this user's plan records.
		 */
		private float planManHours;
		private float actualManHours;
		private float neededManHours;
		private float manhoursAtCompletion;
		/**
		 * Sum of rt over this user's reservations booked before today.
		 */
		private float pastReserveManHours;
		/**
		 * Plan hours minus past reservation hours; stays 0 when the task is completed.
		 */
		private float remnantsReserveManHours;

		// resourceUsages of User
		List<ResourceUsage> resourceUsages;
		// plannedResourceUsages of User
		private List<ResourceUsage> plannedResourceUsages = new LinkedList<ResourceUsage>();
		// reservedResourceUsages of User
		private List<ResourceUsage> reservedResourceUsages = new LinkedList<ResourceUsage>();

		public RUByUser(String resName, int resObjKey, int userKey, int today,
				List<ResourceUsage> resourceUsages,
				List<TimeReport> timeReports) {
			this.resName = resName;
			this.resObjKey = resObjKey;
			this.userKey = userKey;
			this.today = today;
			this.resourceUsages = resourceUsages;
			this.init();
		}

		/**
		 * Runs in the constructor while the hour fields are still 0, so each BigDecimal total
		 * starts from zero. Each float passes through Float.toString, so sums use its shortest
		 * decimal form: 0.1 and 0.2 add to exactly 0.3 instead of carrying binary error.
		 */
		private void init() {
			// get planned and reserved resourceUsages
			BigDecimal planManHours = new BigDecimal(Float
					.toString(this.planManHours));
			BigDecimal pastReserveManHours = new BigDecimal(Float
					.toString(this.pastReserveManHours));
			for (ResourceUsage ru : this.resourceUsages) {
				// plan
				if (ru.isPlan() && ru.getResRootKey() == this.userKey) {
					BigDecimal bdRT = new BigDecimal(Float
							.toString(ru.getRt()));
					planManHours = planManHours.add(bdRT);
					this.getPlannedResourceUsages().add(ru);
				}
				// reserve
				else if (ru.isReservation()
						&& (ru.getResRootKey() == this.userKey)) {
					// Every reservation is listed, but only those booked before today add to
					// pastReserveManHours.
					if (ru.getBookedOn() < this.today) {
						BigDecimal bdRT = new BigDecimal(Float.toString(ru
								.getRt()));
						pastReserveManHours = pastReserveManHours.add(bdRT);
					}
					this.getReservedResourceUsages().add(ru);
				}
			}
			this.planManHours = planManHours.floatValue();
			this.pastReserveManHours = pastReserveManHours.floatValue();

			BigDecimal actualManHours = new BigDecimal(Float
					.toString(this.actualManHours));
			// get actual BookedManHours
			for (TimeReport tp : timeReports) {
				// The loop reads the enclosing object's time reports, so this user-key test is
				// what restricts the total to this user; only days before today count, each adding
				// both its rt and ot values.
				if (tp.getReportDay() < this.today
						&& tp.getUserKey() == this.userKey) {
					BigDecimal bdRT = new BigDecimal(Float
							.toString(tp.getRt()));
					BigDecimal bdOT = new BigDecimal(Float
							.toString(tp.getOt()));
					actualManHours = actualManHours.add(bdRT).add(bdOT);
				}
			}
			this.actualManHours = actualManHours.floatValue();

			// Example: plans of 8 and 8 give 16; a reservation of 4 booked before today gives past
			// 4; a past report with rt 6 and ot 1 gives actual 7. Needed is then 16 - 7 = 9,
			// remnants 16 - 4 = 12, and at-completion 7 + 9 = 16.
			if (taskBase.isCompleted()) {
				this.neededManHours = 0;
			} else {
				planManHours = new BigDecimal(Float
						.toString(this.planManHours));
				this.neededManHours = planManHours.subtract(actualManHours)
						.floatValue();

				pastReserveManHours = new BigDecimal(Float.toString(this.pastReserveManHours));
				this.remnantsReserveManHours = planManHours.subtract(pastReserveManHours).floatValue();
			}
			// When the task is completed, needed is 0, so the at-completion total equals the
			// actual hours.
			BigDecimal neededManHours = new BigDecimal(Float
					.toString(this.neededManHours));
			this.manhoursAtCompletion = actualManHours.add(neededManHours)
					.floatValue();
		}

		public String getResName() {
			return resName;
		}

		public int getResObjKey() {
			return resObjKey;
		}

		public int getUserKey() {
			return userKey;
		}
		
		public float getRemnantsReserveManHours() {
			return this.remnantsReserveManHours;
		}

		public float getPastReserveManHours() {
			return pastReserveManHours;
		}

		public float getPlanManHours() {
			return planManHours;
		}

		public float getActualManHours() {
			return actualManHours;
		}

		public float getNeededManHours() {
			return neededManHours;
		}

		public float getManhoursAtCompletion() {
			return manhoursAtCompletion;
		}

		/**
		 * Both bounds are inclusive; records are filtered only by booked-on day, not by type.
		 */
		public List<ResourceUsage> getResourceUsagesByDateRange(int startDate,
				int endDate) {
			List<ResourceUsage> result = new LinkedList<ResourceUsage>();
			for (ResourceUsage ru : resourceUsages) {
				if (ru.getBookedOn() >= startDate
						&& ru.getBookedOn() <= endDate) {
					result.add(ru);
				}
			}
			return result;
		}

		/**
		 * Filters the enclosing object's report list by this user and by an inclusive day range.
		 */
		public List<TimeReport> getTimeReportsByDateRange(int startDate,
				int endDate) {
			List<TimeReport> result = new LinkedList<TimeReport>();
			for (TimeReport tp : timeReports) {
				if (tp.getReportDay() >= startDate
						&& tp.getReportDay() <= endDate
						&& tp.getUserKey() == this.userKey) {
					result.add(tp);
				}
			}
			return result;
		}

		/**
		 * Returns the first match in list order, whatever its type, or null when none matches.
		 */
		public ResourceUsage getResourceUsageByDate(int date) {
			for (ResourceUsage ru : this.resourceUsages) {
				if (ru.getBookedOn() == date && ru.getResRootKey() == userKey) {
					return ru;
				}
			}
			return null;
		}

		/**
		 * Returns the first of this user's reports on that day, or null when none exists.
		 */
		public TimeReport getTimeReportByDate(int date) {
			for (TimeReport tp : timeReports) {
				if (tp.getReportDay() == date && tp.getUserKey() == this.userKey) {
					return tp;
				}
			}
			return null;
		}

		public List<ResourceUsage> getPlannedResourceUsages() {
			return plannedResourceUsages;
		}

		public List<ResourceUsage> getReservedResourceUsages() {
			return reservedResourceUsages;
		}
	}
}
