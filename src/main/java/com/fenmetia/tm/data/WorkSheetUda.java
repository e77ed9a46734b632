/*
 * Indexes user-defined attribute (uda) definitions for one work sheet and turns submitted form
 * values into stored uda strings. Both constructors put each definition into a 60-slot array whose
 * index is its ref no (0–19 work sheet, 20–59 master data). They also split the definitions into
 * full and summary-view orders per group; later lookups only read these structures.
 * processUdaInputValues walks a given order and sends each definition, by type, to a processUda*
 * helper that reads "uda<refNo>[_seq]" keys from the FormSetting, validates and normalizes the
 * value, and writes it into an array indexed relative to a start ref no. generateUDAChangeLog and
 * updateTaskHasUpdateUda compare such arrays with the object's stored values.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.TMServerUtil;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkSheetUda {

	private final Logger _cat = LoggerFactory.getLogger(this.getClass());

	/**
	 * Owner id accepted in user-ID udas without a team lookup; it is final, and the list-only
	 * constructor leaves it null.
	 */
	private final String workSheetOwnerID;
	/**
	 * Team that resolves every other user ID in processUdaUserID; setProjTeam can replace it after
	 * construction.
	 */
	private ProjTeam _projTeam;

	/**
	 * Slot index equals the uda ref no, so slots 0–19 hold work sheet and 20–59 master data
	 * definitions; slots with no definition stay null.
	 */
	private UdaDef[] _udaDefArray; // design: one array to management all uda
	/**
	 * This and the next three lists keep the order of the constructor's udaDefs; the two
	 * list-order variants hold only definitions flagged isInSummaryView.
	 */
	private List<UdaDef> masterDataUdaOrder;
	private List<UdaDef> masterDataListUdaOrder;
	private List<UdaDef> workSheetUdaOrder;

	private List<UdaDef> workSheetListUdaOrder;

	/**
	 * master data uda definitions keyed by uda ref no
	 */
	private HashMap<Integer, UdaDef> masterDataUdaMap;

	/**
	 * Both constructors set this to 10, and only getMaxUdaSets reads it.
	 */
	private int _maxUdaSets;
	
	/**
	 * Both init steps read only udaDefs, so their order does not matter; a null udaDefs list fails
	 * with a NullPointerException in initUdaDefArray.
	 */
	public WorkSheetUda(WorkSheetBase workSheetBase, ProjTeam projTeam, List<UdaDef> udaDefs) {
		workSheetOwnerID = workSheetBase.getWorkSheetOwnerId();
		_projTeam = projTeam;
		setMaxUdaSets(10);
		initUdaDefArray(udaDefs);
		initUdaDisplayInfo(udaDefs);
	}

	/**
	 * With no owner id and no team, every non-empty user-ID input gets the project warning and
	 * yields "". The owner id stays null even after setProjTeam.
	 */
	public WorkSheetUda(List<UdaDef> udaDefs){		
		workSheetOwnerID=null;
		_projTeam=null;
		setMaxUdaSets(10);
		initUdaDefArray(udaDefs);
		initUdaDisplayInfo(udaDefs);		
	}
	
	/**
	 * Set 17 is the one getUdaDefArrayIndexBounds maps to the master data slot range.
	 */
	public static boolean isUdaSetOfMasterDataLevel(final int udaSet) {
		return udaSet==17;
	}

	/**
	 * Inclusive [min, max] slot ranges per uda set: row 0 covers work sheet slots 0–19, row 1
	 * covers master data slots 20–59.
	 */
	private static int[][][] udaDefArrayIndexBoundsAryIndexedByUdaSet = {
			/* uda refNo for Task of level==work_sheet */ { { 0 , 0 + 20 -1 } },
			/* uda refNo for Task of level== master_data */ { { 20 , 20 + 40 - 1 } },
	};
	private static final int ILLEGAL_INDEX=-1;
	
	/**
	 * An invalid set yields an empty array, so the caller's loop over bounds runs zero times.
	 */
	private int[][] getUdaDefArrayIndexBounds(final int udaSet) {
		int[][] ret = null;
		if (AppUtil.isValidUdaSetForWorkSheet(udaSet)) {
			if (udaSet == 16) {
				return udaDefArrayIndexBoundsAryIndexedByUdaSet[0];
			} else if (udaSet == 17) {
				return udaDefArrayIndexBoundsAryIndexedByUdaSet[1];
			}
		} else {
			ret = new int[0][];
		}
		return ret;
	}

	/**
	 * The index is the ref no itself; the set only gates validity and does not narrow the range,
	 * so set 16 with ref no 30 still gives slot 30 if AppUtil accepts both.
	 */
	private int getUdaDefArrayIndex(final int udaSet, final int udaRefNo) {
		int ret = ILLEGAL_INDEX;

		if (AppUtil.isUdaRefNoForWorkSheet(udaRefNo)
				&& AppUtil.isValidUdaSetForWorkSheet(udaSet)) {
			ret = udaRefNo;
		}

		return ret;
		
	}

	/**
	 * Gap between the non-ext and ext ref no blocks of a level (0–19 vs 60–79 for level 0 in
	 * getUdaRefNoBoundsByUdaLevel). Subtracting it folds ext ref nos into a dense index, e.g. 60 -
	 * 40 = 20.
	 */
	private static final int TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT = +40;
	private static final int TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT = +40;

	/**
	 * AppUtil's accepted ref nos must lie in 0–59, since the index is the ref no. Definitions
	 * rejected by getUdaDefArrayIndex are dropped without notice, and a later definition with the
	 * same ref no overwrites an earlier one.
	 */
	private void initUdaDefArray(List<UdaDef> udaDefs) {
		// one array holds work sheet (0...19) and master data (20...59) uda definitions
		final int udaCountOfWorkSheetAndMasterData = 60;
		_udaDefArray = new UdaDef[udaCountOfWorkSheetAndMasterData];
		for (Iterator<UdaDef> it = udaDefs.iterator(); it.hasNext();) {
			UdaDef ud = it.next();
			final int udaRefNo = ud.getUdaRefNo();
			final int udaSet = ud.getUdaSet();
			int ind = getUdaDefArrayIndex(udaSet, udaRefNo);
			if (ind != ILLEGAL_INDEX) {
				_udaDefArray[ind] = ud;
			} 
		}
	}

	public static boolean isValidUdaLevel(final int udaLevel) {
		return udaLevel == 0 || udaLevel == 1 
				|| udaLevel == 2;
	}

	/**
	 * uda level of a work sheet uda ref no: 3 for work sheet, 4 for master data
	 * @param udaRefNo
	 * @return
	 */
	public static int computeUdaLevel(final int udaRefNo) throws IndexOutOfBoundsException{
		// Ref nos outside 0–59, e.g. 60 or -1, fall through to the exception.
		if (isWorkSheetUDA(udaRefNo)) {
			return 3;
		} else if (isMasterDataUDA(udaRefNo)) {
			return 4;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}
	
	public static boolean isMasterDataUDA(int udaRefNo) {
		return udaRefNo >= 20  && udaRefNo <= 59;
	}

	public static boolean isWorkSheetUDA(final int udaRefNo) {
		return udaRefNo >= 0 && udaRefNo <= 19;
	}
	
	/**
	 * Passes uda set 0, so the result is false unless AppUtil.isValidUdaSetForWorkSheet accepts
	 * set 0.
	 */
	public boolean hasValidTaskUdaDef(int udaRefNo) {
		return hasValidTaskUdaDef(0, udaRefNo);
	}

	/**
	 * True only when ProjUda classes the ref no as a task uda, AppUtil accepts the set and ref no,
	 * and that slot holds a definition.
	 */
	public boolean hasValidTaskUdaDef(final int udaSet, final int udaRefNo) {
		if (ProjUda.isTaskUDA(udaRefNo)) {
			final int i = getUdaDefArrayIndex(udaSet, udaRefNo);
			return (i == ILLEGAL_INDEX) ? false :  (_udaDefArray[i]!=null);
		} else {
			return false;
		}
	}

	public boolean hasValidProjectUdaDef(int udaRefNo) {
		// Indexes the array directly with the ref no, so any ref no ProjUda classes as a project
		// uda must be below 60.
		return ProjUda.isProjectUDA(udaRefNo) && (_udaDefArray[udaRefNo]!= null);
	}
	
	/**
	 * The counts match the range sizes in getUdaRefNoBoundsByUdaLevel: level 0 and 1 each have two
	 * blocks of 20, and level 2 has one block 40–59.
	 */
	public static int getUdaLevelCount(final int udaLevel) {
		if (udaLevel == 0) {
			return 40;
		} else if (udaLevel == 1) {
			return 40;
		} else if (udaLevel == 2){
			return 20;
		} else {
			return 0;
		}
	}
	
	public static int getFirstUdaRefNo(final int udaLevel) {
		// Returns 0 for an unknown level, which is also a real ref no, so callers cannot tell the
		// two cases apart from the result.
		int[] allUdaRefNo = ProjUda.getAllUdaRefNoByUdaLevel(udaLevel);
		if (allUdaRefNo.length > 0) {
			return allUdaRefNo[0];
		} else {
			return 0;
		}
	}
	
	public static int getLastUdaRefNo(final int udaLevel) {
		int[] allUdaRefNo = ProjUda.getAllUdaRefNoByUdaLevel(udaLevel);
		if (allUdaRefNo.length > 0) {
			return allUdaRefNo[allUdaRefNo.length - 1];
		} else {
			return 0;
		}
	}

	/**
	 * This and getLastUdaRefNo give the full 0–59 span that isUdaRefNo checks against.
	 */
	public static int getFirstUdaRefNo() {
		return 0;
	}
	public static int getLastUdaRefNo() {
		return 59;
	}
	
	public static boolean isUdaRefNo(int udaRefNo) {
		return getFirstUdaRefNo() <= udaRefNo	&& udaRefNo <= getLastUdaRefNo();
	}
	
	/**
	 * Converts a ref no to its zero-based position in its level by removing the ext gap and the
	 * level's first ref no. With ProjUda giving level 0 and first ref no 0, ref no 65 becomes 65 -
	 * 40 - 0 = 25.
	 */
	public static int udaLevelRefNo_2_SeqBasedOnZero(int udaRefNo) {
		final int udaLevel = ProjUda.computeUdaLevel(udaRefNo);
		int offset = 0;
		if (udaLevel == 0 && !ProjUda.isTaskNonExtUDA(udaRefNo)) {
			offset = TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
		}
		if (udaLevel == 1
				&& ProjUda.isTopicExtUDA(udaRefNo)) {
			offset = TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
		}
		return udaRefNo - offset - ProjUda.getFirstUdaRefNo(udaLevel);
	}

	/**
	 * Inverse of the method above: seq 0–19 maps straight in, and a higher seq jumps the 40 gap.
	 * For level 1 with first ref no 20, seq 22 gives 20 + 40 + 22 = 82, inside the 80–99 block.
	 */
	public static int seqBasedOnZero_2_UdaLevelRefNo(int udaLevel, int seq) {
		int offset = 0;
		if (udaLevel == 0 && seq > 19) {
			offset = TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
		}
		if (udaLevel == 1 && seq > 19
				) {
			offset = TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
		}
		return ProjUda.getFirstUdaRefNo(udaLevel) + offset + seq;
	}
	

	/**
	 * Inclusive ref no ranges per level. Levels 0 and 1 each have two 20-wide blocks 40 apart, and
	 * that distance is where the two offset constants come from.
	 */
	public static int[][] getUdaRefNoBoundsByUdaLevel(final int udaLevel) {
		switch (udaLevel) {
		case 0:
			return new int[][] { { 0, 19 }, { 60, 79 } };
		
		case 1:
			return new int[][] { { 20, 39 }, { 80, 99 } };
			
		case 2:
			return new int[][] { { 40, 59 } };
		default:
			return new int[0][];
		}

	}

	public static int[] getAllUdaRefNoByUdaLevel(final int udaLevel) {
		// Sized by ProjUda's level count but filled from ProjUda's bounds, so the two must agree:
		// a larger total overruns the array, and a smaller one leaves trailing zeros.
		final int[] ret = new int[ProjUda.getUdaLevelCount(udaLevel)];
		int retInd =0;
		for (int[] udaRefNoBounds : ProjUda.getUdaRefNoBoundsByUdaLevel(udaLevel)) {
			int min = udaRefNoBounds[0];
			int max = udaRefNoBounds[1];
			for (int currentUdaRefNo = min; currentUdaRefNo <= max; currentUdaRefNo++) {
				ret[retInd++] = currentUdaRefNo;
			}
		}
		return ret;
	}

	/**
	 * Only set 16 is checked against the work sheet range; every other value, valid or not, is
	 * checked against the master data range 20–59.
	 */
	public static boolean isUdaRefNo4UdaSet(int udaRefNo, int udaSet) {
		switch (udaSet) {
		case 16:
			return isWorkSheetUDA(udaRefNo);
		default:
			return isMasterDataUDA(udaRefNo);
		}
	}


	/**
	 * get task worksheet Uda definition
	 * 
	 * @param udaRefNo
	 * @return
	 */
	public UdaDef getUdaDef(int udaRefNo) {
		UdaDef _udaDef = null;
		if (AppUtil.isUdaRefNoForWorkSheet(udaRefNo)) {
			// No set check here: any ref no AppUtil accepts returns whatever definition occupies
			// that slot, or null.
			_udaDef = _udaDefArray[udaRefNo];
			if (_udaDef == null && isWorkSheetUDA(udaRefNo) && udaRefNo >= 20) {
				_udaDef = _udaDefArray[udaRefNo - 20];
			} 
		} 
		return _udaDef;
	}

	public UdaDef getUdaDef(final int udaSet, final int udaRefNo) {
		final int i = getUdaDefArrayIndex(udaSet, udaRefNo);
		// The set only gates validity; the slot is still the ref no.
		return (i == ILLEGAL_INDEX) ? null :  _udaDefArray[i];
	}

	public int getNextUnusedUdaRefNo(final int udaLevel, final int udaSet) {
		// Scans the set's slot ranges in order and returns the first empty slot, which is also the
		// ref no to use; e.g. set 16 with slots 0–2 filled gives 3. It returns -1 if the range is
		// full or the set is invalid.
		for (int[] bounds : getUdaDefArrayIndexBounds(udaSet)) {
			int min = bounds[0];
			int max = bounds[1];
			for (int i = min; i <= max; i++) {
				if (_udaDefArray[i] == null) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * split the uda definitions into master data and work sheet display orders
	 * 
	 * @param udaDefs
	 */
	private void initUdaDisplayInfo(List<UdaDef> udaDefs) {
		masterDataUdaOrder = new LinkedList<UdaDef>();
		masterDataListUdaOrder = new LinkedList<UdaDef>();		
		workSheetUdaOrder = new LinkedList<UdaDef>();
		workSheetListUdaOrder = new LinkedList<UdaDef>();

		masterDataUdaMap = new HashMap<Integer, UdaDef>();
		
		
		// The two ref no ranges are disjoint, so each definition lands in at most one group; ref
		// nos outside 0–59 land in none. In masterDataUdaMap a duplicate ref no keeps the later
		// definition.
		for (Iterator<UdaDef> it = udaDefs.iterator(); it.hasNext();) {
			UdaDef udaDef = it.next();
			int udaRefNo = udaDef.getUdaRefNo();
			if (isMasterDataUDA(udaRefNo)) { 
				masterDataUdaOrder.add(udaDef);
				masterDataUdaMap.put(udaDef.getUdaRefNo(), udaDef);
				if (udaDef.isInSummaryView()) {
					masterDataListUdaOrder.add(udaDef);
				}
			}

			if (isWorkSheetUDA(udaRefNo)) { 
				workSheetUdaOrder.add(udaDef);
				if (udaDef.isInSummaryView()) {
					workSheetListUdaOrder.add(udaDef);
				}
			}
		}
	}
	
	/**
	 * Level 0 goes through getUdaOrder(0, 0), which keeps only master data definitions whose set
	 * is 0. Level 2 returns the shared work sheet list, and any other level returns null.
	 */
	public List<UdaDef> getUdaOrder(final int udaLevel) throws ArrayIndexOutOfBoundsException {
		switch (udaLevel) {
		case 0: return getUdaOrder(udaLevel, 0);
		case 2: return workSheetUdaOrder;
		default: return null;
		}
	}
	
	public List<UdaDef> getUdaOrder(final int udaLevel, final int udaSet) throws ArrayIndexOutOfBoundsException {
		switch (udaLevel) {
		case 0: return getMasterDataUdaOrder(udaSet);
		case 2: return workSheetUdaOrder;
		default: 
			return null;
		}
	}

	/**
	 * Set 16 returns the live work sheet list, so changes by the caller alter this object. Any
	 * other set returns a new filtered copy of the master data list.
	 */
	public List<UdaDef> getUdaOrderByUdaSet(final int udaSet) {
		if (udaSet == 16) {
			return getWorkSheetUdaOrder();
		} else {
			return getMasterDataUdaOrder(udaSet);
		}
	}

	public List<UdaDef> getListUdaOrderByUdaSet(final int udaSet) {
		if (udaSet == 16) {
			return getWorkSheetListUdaOrder();
		} else {
			return getMasterDataListUdaOrder(udaSet);
		}
	}
	
	public List<UdaDef> getMasterDataUdaOrder() {
		return getMasterDataUdaOrder(17);
	}


	/**
	 * Builds a new list on each call with the master data definitions whose set equals udaSet, in
	 * stored order. It returns an empty list, never null, when none match.
	 */
	public List<UdaDef> getMasterDataUdaOrder(final int udaSet) {
		final List<UdaDef> _returnList = new LinkedList<UdaDef>();
		if (masterDataUdaOrder == null	|| masterDataUdaOrder.size() == 0) {
			return _returnList;
		}
		for (final Iterator<UdaDef> masterDataUdaDefs = masterDataUdaOrder.iterator(); masterDataUdaDefs.hasNext();) {
			final UdaDef _udaDef = masterDataUdaDefs.next();
			if(_udaDef.getUdaSet() == udaSet) {
				_returnList.add(_udaDef);
			}
		}
		return _returnList;
	}

	public List<UdaDef> getMasterDataListUdaOrder() {
		return getMasterDataListUdaOrder(17);
	}


	public List<UdaDef> getMasterDataListUdaOrder(final int udaSet) {
		final List<UdaDef> _returnList = new LinkedList<UdaDef>();
		if (masterDataListUdaOrder == null	|| masterDataListUdaOrder.size() == 0) {
			return _returnList;
		}

		for (final Iterator<UdaDef> masterDataUdas = masterDataListUdaOrder.iterator(); masterDataUdas.hasNext();) {
			final UdaDef _udaDef = masterDataUdas.next();
			if(_udaDef.getUdaSet() == udaSet) {
				_returnList.add(_udaDef);
			}
		}
		return _returnList;
	}
		
	public List<UdaDef> getWorkSheetUdaOrder() {
		return workSheetUdaOrder;
	}
	
	
	public List<UdaDef> getWorkSheetListUdaOrder() {
		return workSheetListUdaOrder;
	}

	public String[] processUdaInputValues(User user, UdaEnabled object, 
			int size, int startRefNo, List<UdaDef> udaOrder, FormSetting fs,
			ValidationException ve,
			boolean byWorker) throws ServerException {
		String[] values = new String[size];
		// Delegates with ignoreUdaIsRequired false, so required checks apply.
		values = processUdaInputValues(user, object, size, startRefNo, udaOrder, fs, ve, byWorker, false);
		return values;
	}

	/**
	 * get task worksheet UDA values from request, convert to output format and validate
	 * 
	 * @param user
	 * @param object
	 * @param size
	 * @param startRefNo
	 * @param udaOrder
	 * @param fs
	 * @param ve
	 * @param byWorker
	 * @param ignoreUdaIsRequired
	 * @return
	 */
	public String[] processUdaInputValues(User user, UdaEnabled object, 
			int size, int startRefNo, List<UdaDef> udaOrder, FormSetting fs,
			ValidationException ve, 
			boolean byWorker, boolean ignoreUdaIsRequired) {

		// "Y" in any case switches on a mode where non-aggregated udas are read through the
		// overload that discards validation messages and skips removeInvalidCharacters.
		final boolean ignoreNonAggregatedUdas = fs.getValue("ignoreNonAggregatedUdas").equalsIgnoreCase("Y");

		// Slots no definition writes stay "" rather than null.
		String[] values = new String[size];
		for (int i=0; i<size; i++) 
			values[i]="";

		int udaRefNo;
		for (Iterator<UdaDef> it = udaOrder.iterator(); it.hasNext();) {
			UdaDef udaDef = it.next();
			udaRefNo = udaDef.getUdaRefNo();
			// The index is relative to startRefNo, with ext ref nos folded back by 40. For
			// example, startRefNo 0 and a task ext ref no 60 give 60 - 0 - 40 = 20. The result
			// must fall in [0, size), or the write throws ArrayIndexOutOfBoundsException.
			final int valuesIndex = udaRefNo
					- startRefNo // index for level
					- (ProjUda.isTaskExtUDA(udaRefNo)
							? TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT
							: 0)
					- (ProjUda.isTopicExtUDA(udaRefNo)
							? TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT
							: 0);
			// Branch order matters: this first branch runs even for ref nos below startRefNo or
			// outside the set's range, because it has no range check.
			if (ignoreNonAggregatedUdas && !udaDef.isAggregated()) {
				values[valuesIndex] = processUdaInput(user, object,
						udaDef, fs, byWorker, ignoreUdaIsRequired);
			} else if (udaDef.getUdaSet() == 1
					&& udaDef.isAggregated()
					&& !udaDef.aggregateFromHere()
					&& fs.getValue("uda" + udaRefNo).equalsIgnoreCase(
							"N/A")) {
				values[valuesIndex] = "";
			} else if (udaRefNo >= startRefNo
					&& ProjUda.isUdaRefNo4UdaSet(udaRefNo,
							udaDef.getUdaSet())) {
				values[valuesIndex] = TMServerUtil
						.removeInvalidCharacters(processUdaInput(user,
								object, udaDef, fs, ve, byWorker,
								ignoreUdaIsRequired));
			}
		}

		return values;
	}

	/**
	 * generate UDA change log
	 * 
	 * @param log
	 * @param object
	 * @param startRefNo
	 * @param udaOrder
	 * @param newValues
	 * @param rb
	 */
	public void generateUDAChangeLog(StringBuilder log, 
			UdaEnabled object, final int size, final int startRefNo, List<UdaDef> udaOrder,
			String[] newValues, CtuResourceBundle rb, ProjTeam projTeam, HttpLanguage language) {

		int udaRefNo;
		for (Iterator<UdaDef> it = udaOrder.iterator(); it.hasNext();) {
			UdaDef udaDef = it.next();
			udaRefNo = udaDef.getUdaRefNo();
			if ((udaRefNo >= startRefNo)
					&& isUdaRefNo4UdaSet(udaRefNo, udaDef.getUdaSet())) {
				// This index subtracts no ext offset, unlike processUdaInputValues, so newValues
				// must be laid out with the plain startRefNo offset for these ref nos.
				final int valuesIndex = udaRefNo
						- startRefNo; // index for level

				String name = udaDef.getUdaName(language);
				String oldValue = udaDef.formatUda(object.getUdaValue(udaRefNo));
				String newValue = udaDef.formatUda(newValues[valuesIndex]);
				
				// user ID uda: unchanged if the same set of IDs
				if(udaDef.getUdaType() == 4){					
					final String oldValueOfUserID = object.getUdaValue(udaRefNo);
					final String newValueOfUserID = newValues[valuesIndex];
					final TreeSet<String> oldIDs = new TreeSet<String>(CtuUtil.makeTokens(oldValueOfUserID, ","));
					final TreeSet<String> newIDs = new TreeSet<String>(CtuUtil.makeTokens(newValueOfUserID, ","));
					if(oldIDs.equals(newIDs)){
						continue;
					}
				}
				
				LogUtil.makeChangeLog(log, name, oldValue, newValue, rb, true);
			}
		}

	}
	
	/**
	 * 
	 * @param forAggregat
	 * @param object
	 * @param size
	 * @param startRefNo
	 * @param udaOrder
	 * @param newValues
	 * @param rb
	 * @return true if any uda value differs from the object's current value
	 * @throws ServerException
	 */
	public boolean updateTaskHasUpdateUda(boolean forAggregat, UdaEnabled object, 
			final int size, final int startRefNo, List<UdaDef> udaOrder,
			String[] newValues, CtuResourceBundle rb) throws ServerException {
		
		int udaRefNo;
		for (Iterator<UdaDef> it = udaOrder.iterator(); it.hasNext();) {
			UdaDef udaDef = it.next();

			// With forAggregat set, only aggregated definitions are compared.
			if(forAggregat){
				boolean isAggregated = udaDef.isAggregated();
				if(!isAggregated){
					continue;
				}
			}
			
			udaRefNo = udaDef.getUdaRefNo();
			if ((udaRefNo >= startRefNo)
					&& ProjUda
							.isUdaRefNo4UdaSet(udaRefNo, udaDef.getUdaSet())) {
				// Only the task ext offset is subtracted here; topic ext ref nos keep their raw
				// distance from startRefNo.
				final int valuesIndex = udaRefNo
						- startRefNo // index for level
						- (ProjUda.isTaskExtUDA(udaRefNo) ? TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT
								: 0);

				String oldValue = udaDef.formatUda(object.getUdaValue(udaRefNo));
				String newValue = udaDef.formatUda(newValues[valuesIndex]);

				int type = udaDef.getUdaType();
				//if type is url, we need to convert url type data to view style(summary(http://url))
				if(type == 9){
					oldValue = parsePureUrlTypeDataToViewStyle(object.getUdaValue(udaRefNo));
					newValue = parsePureUrlTypeDataToViewStyle(newValues[valuesIndex]);
				}
				// Nulls count as "", and the values are trimmed and compared ignoring case, so
				// "Abc " equals "abc"; the first difference returns true at once.
				oldValue = (oldValue == null) ? "" : oldValue;
				newValue = (newValue == null) ? "" : newValue;
				oldValue = oldValue.trim();
				newValue = newValue.trim();

				if(!(oldValue.equalsIgnoreCase(newValue))){
					return true;
				}
			}
		}			
		return false;
	}

	/**
	 * get the uda value from the client request, convert it to output format
	 * and validate it.
	 * 
	 * @param user
	 * @param object
	 * @param udaDef
	 * @param fs
	 * @param ve
	 * @param byWorker
	 * @param ignoreUdaIsRequired
	 * @return
	 */
	private String processUdaInput(User user, UdaEnabled object,
			UdaDef udaDef, FormSetting fs, ValidationException ve, boolean byWorker, boolean ignoreUdaIsRequired) {

		int udaRefNo = udaDef.getUdaRefNo();

		// A null object means a new record, whose old value is "".
		boolean isNew = (object == null);
		String oldValue = (isNew ? "" : object.getUdaValue(udaRefNo));
		// With the multi-task sequence set, keys gain a suffix: ref no 5 and seq "3" give
		// "uda5_3".
		String seqStr = (String) fs.get("add_multi_task_seq");
		String keyword = "";
		if (seqStr != null) {
			keyword = "_" + seqStr;
		}

		String key = "uda" + udaRefNo + keyword;
		
		// worker cannot edit Uda, should use the old uda value
		if (byWorker && !udaDef.canWorkerEdit()) {
			switch (udaDef.getUdaType()) {
			case 4: // user ID
				return isNew ? processUdaUserID(user, key, udaDef,
						udaDef.getDefaultValue(), true, fs, ve)
						: processUdaUserID(user, key, udaDef, oldValue, true, fs,
								ve);
			case 5: // selection
				return isNew ? processUdaSelections(user, key, udaDef,
						udaDef.getDefaultValue(), true, fs, ve)
						: processUdaSelections(user, key, udaDef, oldValue,
								true, fs, ve);
			default:
				return isNew ? udaDef.getDefaultValue() : oldValue;
			}
		}
		
		// The "_0" and "_1" keys are the address and summary parts of a URL uda; if none of the
		// three keys is present, the stored value is kept.
		if (!fs.containsKey(key) && !fs.containsKey(key+"_0") && !fs.containsKey(key+"_1")) { // no input for this uda
			return oldValue;
		}
			
		/**
		 * get new value from client request and process this value depends on
		 * uda type
		 */
		String newValue = fs.getValue(key);
		switch (udaDef.getUdaType()) {

		case 2: {
			return processUdaString(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 1:
		case 11: {
			return processUdaInt(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 8: {
			return processUdaFloat(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 3: {
			return processUdaDate(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 4: {
			return processUdaUserID(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 5: {
			return processUdaSelections(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 9: {
			return processUdaUrl(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 6: {
			return processUdaMultiLineText(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		default:
			// Unknown uda types give null here.
			return null;
		}
	}

	
	/**
	 * get the uda value from the client request and convert it to output
	 * format; validation messages are discarded.
	 * 
	 * @param user
	 * @param object
	 * @param udaDef
	 * @param fs
	 * @param byWorker
	 * @param ignoreUdaIsRequired
	 * @return
	 */
	private String processUdaInput(User user, UdaEnabled object,
			UdaDef udaDef, FormSetting fs, boolean byWorker, boolean ignoreUdaIsRequired) {

		int udaRefNo = udaDef.getUdaRefNo();

		boolean isNew = (object == null);
		// Unlike the other overload, a new record's old value is null, not "". There is also no
		// worker edit check.
		String oldValue = (isNew ? null : object.getUdaValue(udaRefNo));
		String seqStr = (String) fs.get("add_multi_task_seq");
		String keyword = "";
		if (seqStr != null) {
			keyword = "_" + seqStr;
		}

		String key = "uda" + udaRefNo + keyword;
		
		if (!fs.containsKey(key) && !fs.containsKey(key+"_0") && !fs.containsKey(key+"_1")) { // no input for this uda
			return oldValue;
		}
			
		/**
		 * get new value from client request and process this value depends on
		 * uda type
		 */
		final ValidationException ve = new ValidationException();
		String newValue = fs.getValue(key);
		switch (udaDef.getUdaType()) {

		case 2: {
			return processUdaString(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 1:
		case 11: {
			return processUdaInt(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 8: {
			return processUdaFloat(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 3: {
			return processUdaDate(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 4: {
			return processUdaUserID(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 5: {
			return processUdaSelections(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 9: {
			return processUdaUrl(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		case 6: {
			return processUdaMultiLineText(user, key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
		}
		default:
			return "";
		}
	}

	
	private String processUdaInt(User user, String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		// Commas are stripped before the empty check, so "1,200" is returned as "1200" once the
		// range check passes.
		String str = AppUtil.filterComma(newValue.trim());
		// set attribute value
		String max = null;
		String min = null;
		// Attr1 is passed as the max and attr2 as the min; a missing bound becomes "".
		if (udaDef.getUdaAttr1() == null)
			max = "";
		else
			max = udaDef.getUdaAttr1();

		if (udaDef.getUdaAttr2() == null)
			min = "";
		else
			min = udaDef.getUdaAttr2();

		if (str == null || str.length() == 0) {
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(user.getLanguage()), false,
						"msg.validation.value_required");
			}
			return "";
		} else {
			// range check; type 11 is currency
			if (BasicValidation.validateIntRange(fs, key, udaDef
					.getUdaName(user.getLanguage()), false, max, min,
					(udaDef.getUdaType() == 11), ve)) {
				return str;
			} else {
				return "";
			}
		}
	}

	private String processUdaString(User user, String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		// The value is returned untrimmed. In the optional branch it must not be null, since
		// length() is called on it.
		String str = newValue;
		if (!ignoreUdaIsRequired && udaDef.isRequired()) {
			if (BasicValidation.validateEmpty(fs, key, udaDef
					.getUdaName(user.getLanguage()), false, ve)) {
				return str;
			} else {
				return "";
			}
		} else {
			if (str.length() == 0) {
				return "";
			} else {
				return str;
			}
		}
	}

	/**
	 * process MULTI_LINE_TEXT uda
	 * @param user
	 * @param key
	 * @param udaDef
	 * @param newValue
	 * @param ignoreUdaIsRequired
	 * @param fs
	 * @param ve
	 * @return
	 */
	private String processUdaMultiLineText(User user, String key,
			UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		String str = newValue;
		// The required check reads the form through BasicValidation; only the optional branch
		// tolerates a null newValue.
		if (!ignoreUdaIsRequired && udaDef.isRequired()) {
			if (BasicValidation.validateEmpty(fs, key, udaDef
					.getUdaName(user.getLanguage()), false, ve)) {
				return str;
			} else {
				return "";
			}
		} else {
			if (str == null || str.length() == 0) {
				return "";
			} else {
				return str;
			}
		}
	}
	
	private String processUdaDate(User user, String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		// /convert local date string to internal date format yyyymmdd
		final String str = newValue.trim();
		// A blank date returns "" and, when required, adds a value_required message.
		if (str.length() == 0) {
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(user.getLanguage()), false,
						"msg.validation.value_required");
				return "";
			} else {
				return "";
			}
		}
		if (_cat.isDebugEnabled()) {
			_cat.debug("process UDA Date is " + newValue);
		}

		String udaAttr1 = null;
		String udaAttr2 = null;

		// The range bounds are normalized through formatUda so the validator compares them in the
		// same format as the stored values.
		if (udaDef.getUdaAttr1() == null) {
			udaAttr1 = "";
		} else {
			udaAttr1 = udaDef.formatUda(udaDef.getUdaAttr1().trim());
		}
		if (udaDef.getUdaAttr2() == null) {
			udaAttr2 = "";
		} else {
			udaAttr2 = udaDef.formatUda(udaDef.getUdaAttr2().trim());
		}

		// The range check runs before conversion. A value that passes the check but that CtuDate
		// cannot parse gets bad_date_format and "".
		if (BasicValidation.validateDateRange(fs, key, udaDef
				.getUdaName(user.getLanguage()), false, udaAttr1,
				udaAttr2, ve)) {
			try {
				//convert client date string to internal date format
				return (new CtuDate(str)).toYYYYMMDD();
			} catch (Exception e) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(user.getLanguage()), false,
						"msg.validation.bad_date_format");
				return "";
			}
		} else {
			return "";
		}
	}

	private String processUdaUserID(User user, String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		//*** Validation error, if New-Value is [empty] while it's required.
		if(Strings.isNullOrEmpty(newValue)){
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(user.getLanguage()), false,
						"msg.validation.value_required");
			}
			return "";
		}

		// Either one missing is enough to refuse the value; the warning goes on ve without a field
		// key.
		if (workSheetOwnerID == null || _projTeam == null) {
			ve.addMessage("msg.warning_project_should_not_be_null");
			return "";
		}

		List<String> userIDs = CtuUtil.makeTokens(newValue, ", ");
		if (userIDs == null) {
			return "";
		}
		// The result is wrapped in commas, e.g. "u1, u2" becomes ",u1,u2,"; this is the format the
		// change log splits on ",".
		StringBuilder buf = new StringBuilder();
		buf.append(",");

		for (final String id : userIDs) {
			// The owner id is accepted without a team lookup.
			if (id.equals(workSheetOwnerID)) {
				buf.append(id).append(',');
			} else {
				User u = _projTeam.getUserByUserID(id);
				// One unknown ID rejects the whole value: the method returns null and drops the
				// IDs already collected.
				if (u == null) {
					fs.markLabel(key);
					ve.addMessage(key, udaDef.getUdaName(user.getLanguage()), false,
							"msg.validation.uda_bad_user_id");
					return null;
				} else {
					buf.append(id).append(',');
				}
			}
		}

		return buf.toString();
	}

	private String processUdaSelections(User user, String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		String str = newValue.trim();
		if (str.length() == 0) {
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(user.getLanguage()), false,
						"msg.validation.value_required");
			}
			return "";
		}
		boolean allowMultipleSelection = udaDef.allowMultipleSelection();
		String delimiter = ",";
		// Tokens are split on ","; blank tokens are skipped, and a token equal to an earlier
		// trimmed token is dropped, so "a, b, a" gives ",a,b,".
		Object[] tokens = CtuUtil.makeTokens(newValue, delimiter).toArray();
		if (tokens == null) {
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(user.getLanguage()), false,
						"msg.validation.value_required");
			}
			return "";
		}

		boolean match;
		String token;
		boolean dup;
		List<String> selections = udaDef.getSelectionArray();

		int size = selections.size();

		int count = 0;
		StringBuilder buf = new StringBuilder();
		buf.append(",");		
		for (int i = 0; i < tokens.length; i++) {
			token = (String) tokens[i];
			token = token.trim();
			if (token.length() == 0) {

			} else {
				if (_cat.isDebugEnabled()) {
					_cat.debug("uda input token:" + token);
				}
				dup = false;
				for (int k = 0; k < i; k++) {
					if (token.equals(((String) tokens[k]).trim())) { // same input value
						dup = true;
						break;
					}
				}
				if (dup) {
					continue; // same input value
				}
				// /compare input with select range
				match = false;
				// The match against the defined selections is exact and case-sensitive, after
				// trimming the token only.
				for (int j = 0; j < size; j++) {
					if (token.equals(selections.get(j))) {
						if (_cat.isDebugEnabled()) {
							_cat.debug("compare to " + selections.get(j));
						}
						match = true;
						break;
					}
				}
				// /no match
				if (!match) {
					ve.addMessage(key, udaDef.getUdaName(user.getLanguage()), false, "msg.validation.uda_bad_selection");
					return null;
				}
				count++;
				buf.append(token).append(',');
			}
		}

		if (_cat.isDebugEnabled()) {
			_cat.debug("uda selections input value is " + buf.toString());
		}
		// count includes only distinct matched tokens, so "a, a" still passes a single-selection
		// uda.
		if (!allowMultipleSelection) {
			if (count > 1) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(user.getLanguage()),
						false, "msg.validation.uda_too_many_selection");
				return null;
			} else {
				return buf.toString();
			}
		} else {
			return buf.toString();
		}
	}

	private String processUdaFloat(User user, String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
		// Same flow as processUdaInt, with a double range check and the currency flag always
		// false.
		String str = AppUtil.filterComma(newValue.trim());

		String max = null;
		String min = null;
		if (udaDef.getUdaAttr1() == null)
			max = "";
		else
			max = udaDef.getUdaAttr1();

		if (udaDef.getUdaAttr2() == null)
			min = "";
		else
			min = udaDef.getUdaAttr2();

		if (str == null || str.length() == 0) {
			if (!ignoreUdaIsRequired && udaDef.isRequired()) {
				fs.markLabel(key);
				ve.addMessage(key, udaDef.getUdaName(user.getLanguage()), false,
						"msg.validation.value_required");
				return "";
			} else {
				return "";
			}
		} else {
			if (BasicValidation.validateDoubleRange(fs, key, udaDef
					.getUdaName(user.getLanguage()), false, max, min, false,
					ve)) {
				return str;
			} else {
				return "";
			}
		}
	}

	/**
	 * process URL uda
	 * @param user
	 * @param key
	 * @param udaDef
	 * @param newValue
	 * @param ignoreUdaIsRequired
	 * @param fs
	 * @param ve
	 * @return
	 */
	private String processUdaUrl(User user, String key, UdaDef udaDef,
			String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {

		// A URL uda arrives as two parts, "_0" for the address and "_1" for the summary. If
		// neither part is present, the plain key's value is returned unprocessed.
		final String addressKey = key + "_" + 0;
		final String summaryKey = key + "_" + 1;
		if(!fs.containsKey(addressKey) && !fs.containsKey(summaryKey)){
			return fs.getValue(key);
		}

		//get new value. address;summary
		final String addressStr = fs.getValue(addressKey).trim();
		final String summaryStr = fs.getValue(summaryKey).trim();

		// When required, only the address must be non-empty. On failure the base key's label is
		// marked as well.
		if (!ignoreUdaIsRequired && udaDef.isRequired()) {
			//if uda value is required, validate address key. address can not be empty.
			if (BasicValidation.validateEmpty(fs, addressKey, udaDef
					.getUdaName(user.getLanguage()), false, ve)) {
				return addressStr + ";" + summaryStr;
			} else {
				//there is no data which user input, we should mark label.
				fs.markLabel(key);
				return "";
			}
		} else {
			if (addressStr.length() == 0 && summaryStr.length() == 0) {
				return "";
			} else {
				// Stored form is "address;summary", e.g. "a.com;Home"; a summary alone is kept as
				// ";Home".
				return addressStr + ";" + summaryStr;
			}
		}
	}

	public int getMaxUdaSets() {
		return _maxUdaSets;
	}

	private void setMaxUdaSets(int _maxUdaSets) {
		this._maxUdaSets = _maxUdaSets;
	}
	
	/**
	 * parse url type data to view style
	 * data style ==> summary(http://url)
	 * if address is empty, show summary
	 * @param udaValue
	 * @return
	 */
	public String parsePureUrlTypeDataToViewStyle(String udaValue){
		
		// Null input or a value with no ";" yields "". Otherwise the value is split at the first
		// ";".
		String viewUdaValue = "";
		
		int semicolonIndex = -1;
		if(udaValue != null){
			semicolonIndex = udaValue.indexOf(";");
		}
		
		if(semicolonIndex != -1 && udaValue != null){
			String address = udaValue.substring(0, semicolonIndex);
			String summary = udaValue.substring(semicolonIndex + 1);
			
			if(address.length() > 0 && address.indexOf("://") == -1){
				//if there is no protocol before address, we should add "http://"
				address = "http://" + address;
			}
			// With a summary, the result is "summary(address)", or just the summary when the
			// address is empty, e.g. ";Home" gives "Home". Without a summary, the result is the
			// address alone, possibly "".
			if(summary.length() > 0){
				if(address != null && address.length() != 0){
					viewUdaValue = summary + "(" + address + ")";
				}else{
					viewUdaValue = summary;
				}
			}else{
				viewUdaValue = address;
			}
			
		}else{
			viewUdaValue = "";
		}
		return viewUdaValue;
	}

	public void setProjTeam(ProjTeam _projTeam) {
		// Only the team used for user-ID lookups changes; the owner id stays as set at
		// construction.
		this._projTeam = _projTeam;
	}

	/**
	 * Returns the internal map itself, not a copy, so changes made by callers affect this object.
	 */
	public HashMap<Integer, UdaDef> getMasterDataUdaMap() {
		if (masterDataUdaMap == null) {
			return new HashMap<Integer, UdaDef>();
		} else {
			return masterDataUdaMap;
		}
	}
	
}
