/*
 * Keeps one project's user-defined attribute definitions in a fixed slot array and in ordered
 * display lists, and turns submitted form values into the strings that are stored for a task,
 * topic or project. Static helpers map reference numbers 0..99 to the task, topic and project
 * levels and to zero-based sequences within a level. Both constructors fill the slot array and
 * then build the display lists from the same definitions. Form input flows from
 * processUdaInputValues through processUdaInput to one type-specific processUda method, which
 * records problems as FormSetting label marks and ValidationException messages. Calculation
 * attributes recurse through processUdaCalculation and getCalculationValue, sharing one memo array
 * per call, and the change-log and change-detection methods line stored values up against the new
 * array with the same index arithmetic.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskIF;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * preConstruction = true asks Spring's configurable support to inject the autowired fields before
 * the constructor body runs, so taskIF is in place for any later aggregate computation.
 */
@Configurable(preConstruction = true, autowire = Autowire.BY_TYPE)
public class ProjUda {
    /**
     * Logger for debug traces of date and selection parsing; set in each constructor.
     */
    private final Logger _cat;

    /**
     * Used only by computeAggregate to load the child tasks whose values are summed.
     */
    @Autowired
    private TaskIF taskIF;

    /**
     * Project owner's ID; processUdaUserID accepts it without a team lookup. The list-only
     * constructor sets it to null, so user-ID input then always yields "" with a warning, even
     * after setProjTeam.
     */
    private final String _projOwnerID;
    /**
     * Team used to check user IDs; replaceable through setProjTeam.
     */
    private ProjTeam _projTeam;

    /**
     * Slot array of definitions: slots 0..99 hold sets 0, 1 and -1 at their own ref #, and slots
     * from 100 hold the extra sets, 40 slots each, as listed in the static bounds table.
     */
    private UdaDef _udaDefArray[];

    /**
     * Six lists in the order the definitions arrived, split by the level of the ref #; the List
     * variants keep only those shown in the summary view.
     */
    private List<UdaDef> _taskUdaOrder;
    private List<UdaDef> _taskListUdaOrder;
    private List<UdaDef> _topicUdaOrder;
    private List<UdaDef> _topicListUdaOrder;
    private List<UdaDef> _projUdaOrder;
    private List<UdaDef> _projListUdaOrder;

    /**
     * Number of UDA sets the slot array is sized for; both constructors set it to 10 before
     * initUdaDefArray reads it.
     */
    private int _maxUdaSets;

    /**
     * Slot ranges per UDA set, read at index udaSet + 1: set -1 (project) at 40..59, set 0 (task)
     * at 0..19 and 60..79, set 1 (topic) at 20..39 and 80..99, then sets 2 to 7 at 40 consecutive
     * slots each, from 100..139 up to 300..339.
     */
    private static int[][][] udaDefArrayIndexBoundsAryIndexedByUdaSet;
    /**
     * Returned by getUdaDefArrayIndex when the set or ref # is rejected; callers must check for it
     * before indexing the slot array.
     */
    private static final int ILLEGAL_INDEX = -1;
    /**
     * Distance between a non-extended ref # and its extended partner at the same sequence, e.g.
     * task seq 5 is ref 5 and seq 25 is ref 65 (25 + 40).
     */
    private static final int TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT = 40;
    private static final int TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT = 40;

    static {

        udaDefArrayIndexBoundsAryIndexedByUdaSet = new int[][][]{
                {{40, 59}}, // Project UDA
                {{0, 19}, {60, 79}},  // Task UDA
                {{20, 39}, {80, 99}},   // Topic UDA
                {{100,139}},
                {{140,179}},
                {{180,219}},
                {{220,259}},
                {{260,299}},
                {{300,339}},
        };
    }

    /**
     * The order matters: setMaxUdaSets must run before initUdaDefArray, because the array length
     * is derived from getMaxUdaSets.
     */
    public ProjUda(ProjectBase projBase, ProjTeam projTeam, List<UdaDef> udaDefs) {
        _cat = LoggerFactory.getLogger(getClass());
        _projOwnerID = projBase.getProjOwnerID();
        _projTeam = projTeam;
        setMaxUdaSets(10);
        initUdaDefArray(udaDefs);
        initUdaDisplayInfo(udaDefs);
    }

    /**
     * Builds the same structures without a project owner or team; user-ID attributes cannot be
     * validated through this instance.
     */
    public ProjUda(List<UdaDef> udaDefs) {
        _cat = LoggerFactory.getLogger(getClass());
        _projOwnerID = null;
        _projTeam = null;
        setMaxUdaSets(10);
        initUdaDefArray(udaDefs);
        initUdaDisplayInfo(udaDefs);
    }

    /**
     * True for the default task set 0 and for every set that isNonDefaultUdaSetOfTaskLevel
     * accepts.
     */
    public static boolean isUdaSetOfTaskLevel(int udaSet) {
        return ((udaSet == 0) || isNonDefaultUdaSetOfTaskLevel(udaSet));
    }

    /**
     * Sets 2, 3, 4, 6 and 7, plus any that AppUtil reports as cost-management sets. Set 5 is not
     * included here, but every caller in this class treats it the same way by checking udaSet == 5
     * next to this call.
     */
    public static boolean isNonDefaultUdaSetOfTaskLevel(int udaSet) {
        return ((udaSet==2) || (udaSet==3) || (udaSet==4) || (udaSet==6) || (udaSet==7)
                    || AppUtil.isCostManagementUdaSet(udaSet));
    }

    /**
     * Picks the slot ranges to scan for a level: task level uses the set's own ranges for the
     * extra sets (including 5) and set 0's ranges otherwise; topic level always uses set 1,
     * project level set -1, and any other level falls back to the set's own ranges.
     */
    private int[][] getUdaDefArrayIndexBounds(int udaLevel, int udaSet) {
        int[][] ret = null;

        switch (udaLevel) {
            case 0:
                if (isNonDefaultUdaSetOfTaskLevel(udaSet) || (udaSet == 5)) {
                    ret = getUdaDefArrayIndexBounds(udaSet);
                } else {
                    ret = getUdaDefArrayIndexBounds(0);
                }
                break;
            case 1:
                ret = getUdaDefArrayIndexBounds(1);
                break;
            case 2:
                ret = getUdaDefArrayIndexBounds(-1);
                break;
            default:
                ret = getUdaDefArrayIndexBounds(udaSet);
                break;
        }
        return ret;
    }

    /**
     * Returns an empty array for a set that AppUtil rejects, so loops over the result simply do
     * nothing.
     */
    private int[][] getUdaDefArrayIndexBounds(int udaSet) {
        int[][] ret = null;
        if (AppUtil.isValidUdaSet(udaSet)) {
            // Offsets by one because set -1 (project) is stored in row 0.
            ret = udaDefArrayIndexBoundsAryIndexedByUdaSet[udaSet + 1];
        } else {
            ret = new int[0][];
        }
        return ret;
    }

    /**
     * Slot index for a definition: for the extra sets (including 5) it is the set's first slot
     * plus the ref #'s zero-based sequence, e.g. set 2, ref 65 gives seq 25 (65 - 40 - 0), so slot
     * 100 + 25 = 125; for sets 0, 1 and -1 the slot is the ref # itself.
     */
    private int getUdaDefArrayIndex(int udaSet, int udaRefNo) {
        int ret = ILLEGAL_INDEX;

        if (AppUtil.isUdaRefNo(udaRefNo) && AppUtil.isValidUdaSet(udaSet)) {
            if (isNonDefaultUdaSetOfTaskLevel(udaSet) || (udaSet == 5)) {
                int minimumOfIndexBound = getUdaDefArrayIndexBounds(udaSet)[0][0];
                int seq = udaLevelRefNo_2_SeqBasedOnZero(udaRefNo);
                ret = minimumOfIndexBound + seq;
            } else {
                ret = udaRefNo;
            }
        }

        return ret;
    }

    /**
     * Length is 100 + 40 + (10 - 4) * 40 = 380 for the 10 sets configured, enough for the highest
     * slot 339. A definition whose set or ref # gives ILLEGAL_INDEX is left out, and a later
     * definition mapped to the same slot overwrites the earlier one.
     */
    private void initUdaDefArray(List<UdaDef> udaDefs) {
        int udaSetNumOfProjAndTopicAndTaskAndDoc = 4;
        int udaCountOfProjAndTopicAndTask = 100;
        int udaCountOfNonDefaultTaskLevel
                = (getMaxUdaSets() - udaSetNumOfProjAndTopicAndTaskAndDoc) * 40;
        int totalSlots = udaCountOfProjAndTopicAndTask + 40 + udaCountOfNonDefaultTaskLevel;
        _udaDefArray = new UdaDef[totalSlots];


        for (UdaDef ud : udaDefs) {
            int udaRefNo = ud.getUdaRefNo();
            int udaSet = ud.getUdaSet();

            int ind = getUdaDefArrayIndex(udaSet, udaRefNo);
            if (ind != ILLEGAL_INDEX) {
                _udaDefArray[ind] = ud;
            }
        }
    }

    /**
     * Levels are 0 task, 1 topic and 2 project throughout this class.
     */
    public static boolean isValidUdaLevel(int udaLevel) {
        return ((udaLevel == 0) ||
                (udaLevel == 1) ||
                (udaLevel == 2));
    }

    /**
     * This method is to compute the UDA level (task, topic, or project)
     * of a UDA ref #.
     *
     * @param udaRefNo  a valid UDA ref #.
     */

    public static int computeUdaLevel(int udaRefNo) throws IndexOutOfBoundsException {

        // Ref # outside 0..99 (for example -1 or 100) matches none of the three level ranges and
        // reaches the throw.
        if (isTaskUDA(udaRefNo)) {
            return 0;
        }

        if (isTopicUDA(udaRefNo)) {
            return 1;
        }

        if (isProjectUDA(udaRefNo)) {
            return 2;
        }

        throw new IndexOutOfBoundsException();
    }

    /**
     * Task ref numbers are 0..19 (non-extended) and 60..79 (extended).
     */
    public static boolean isTaskUDA(int udaRefNo) {
        return ( isTaskNonExtUDA(udaRefNo) || isTaskExtUDA(udaRefNo) );
    }

    public static boolean isTaskNonExtUDA(int udaRefNo) {
        return ( (udaRefNo >= 0) && (udaRefNo <= 19) );
    }

    public static boolean isTaskExtUDA(int udaRefNo) {
        return ( (udaRefNo >= 60) && (udaRefNo <= 79) );
    }

    /**
     * Topic ref numbers are 20..39 (non-extended) and 80..99 (extended).
     */
    public static boolean isTopicUDA(int udaRefNo) {
        return ( isTopicNonExtUDA(udaRefNo) || isTopicExtUDA(udaRefNo) );
    }

    public static boolean isTopicNonExtUDA(int udaRefNo) {
        return ( (udaRefNo >= 20) && (udaRefNo <= 39) );
    }

    public static boolean isTopicExtUDA(int udaRefNo) {
        return ( (udaRefNo >= 80) && (udaRefNo <= 99) );
    }


    /**
     * Project ref numbers are 40..59 only; projects have no extended range.
     */
    public static boolean isProjectUDA(int udaRefNo) {
        return ((udaRefNo >= 40) && (udaRefNo <= 59));
    }

    /**
     * Checks the default task set 0.
     */
    public boolean hasValidTaskUdaDef(int udaRefNo) {
        return hasValidTaskUdaDef(0, udaRefNo);
    }

    /**
     * The ref # must be in a task range before the set-specific slot is looked up; a topic or
     * project ref # gives false even when that slot is filled.
     */
    public boolean hasValidTaskUdaDef(int udaSet, int udaRefNo) {
        if ( isTaskUDA(udaRefNo) ) {
            int i = getUdaDefArrayIndex(udaSet, udaRefNo);
            return i == ILLEGAL_INDEX ? false : (_udaDefArray[i] != null);
        }
        return false;
    }

    /**
     * Looks only at the slot equal to the ref #, i.e. the definitions of set 1.
     */
    public boolean hasValidTopicUdaDef(int udaRefNo) {
        return ((isTopicUDA(udaRefNo)) && (_udaDefArray[udaRefNo] != null));
    }

    /**
     * Looks only at the slot equal to the ref #, i.e. the definitions of set -1.
     */
    public boolean hasValidProjectUdaDef(int udaRefNo) {
        return ((isProjectUDA(udaRefNo)) && (_udaDefArray[udaRefNo] != null));
    }

    /**
     * This method returns the number of UDA values
     * associated with a UDA level.
     *
     * @param udaLevel  An indicator of UDA level.
     *                  (Task, Topic, Project).
     */

    public static int getUdaLevelCount(int udaLevel) {

        // These counts must match the total size of the ranges in getUdaRefNoBoundsByUdaLevel,
        // because getAllUdaRefNoByUdaLevel sizes its array from here and fills it from there.
        if (udaLevel == 0) return 40;
        if (udaLevel == 1) return 40;
        if (udaLevel == 2) return 20;

        return 0;
    }

    /**
     * This method returns the first (lowest) Uda_{###} name
     * associated with a UDA level.  The numeric part of the
     * Uda_{###} name ranges from 0 to 99.
     *
     * @param udaLevel  An indicator of UDA level.
     *                  (Task, Topic, Project).
     */

    public static int getFirstUdaRefNo(int udaLevel) {

        // Gives 0 for task, 20 for topic and 40 for project; an unknown level has no ref numbers
        // and also gives 0.
        final int[] allUdaRefNo = getAllUdaRefNoByUdaLevel(udaLevel);
        return allUdaRefNo.length > 0 ? allUdaRefNo[0] : 0;
    }

    /**
     * This method returns the last (highest) Uda_{###} name
     * associated with a UDA level.  The numeric part of the
     * Uda_{###} name ranges from 0 to 99.
     *
     * @param udaLevel  An indicator of UDA level.
     *                  (Task, Topic, Project).
     */

    public static int getLastUdaRefNo(int udaLevel) {

        // Gives 79 for task, 99 for topic and 59 for project, or 0 for an unknown level.
        final int[] allUdaRefNo = getAllUdaRefNoByUdaLevel(udaLevel);
        return allUdaRefNo.length > 0 ? allUdaRefNo[allUdaRefNo.length - 1] : 0;
    }

    public static int getFirstUdaRefNo() {
        return 0;
    }

    public static int getLastUdaRefNo() {
        return 99;
    }

    /**
     * Accepts the whole range 0..99 of every level.
     */
    public static boolean isUdaRefNo(int udaRefNo) {
        return ((getFirstUdaRefNo() <= udaRefNo) && (udaRefNo <= getLastUdaRefNo()));
    }

    /**
     * Turns a ref # into its position within its level: task 0..19 gives 0..19 and 60..79 gives
     * 20..39; topic 20..39 gives 0..19 and 80..99 gives 20..39 (e.g. 85 - 40 - 20 = 25); project
     * 40..59 gives 0..19. It throws IndexOutOfBoundsException through computeUdaLevel for a ref #
     * outside 0..99.
     */
    public static int udaLevelRefNo_2_SeqBasedOnZero(int udaRefNo) {
        int udaLevel = computeUdaLevel(udaRefNo);
        int offset = 0;
        if ((udaLevel == 0) && !isTaskNonExtUDA(udaRefNo)) {
            offset = TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
        }
        if ((udaLevel == 1) && isTopicExtUDA(udaRefNo)) {
            offset = TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
        }
        return udaRefNo - offset - getFirstUdaRefNo(udaLevel);
    }

    /**
     * Inverse of udaLevelRefNo_2_SeqBasedOnZero: a seq above 19 on the task or topic level jumps
     * into the extended range, e.g. task seq 25 gives 0 + 40 + 25 = 65 and topic seq 25 gives 20 +
     * 40 + 25 = 85. Project seq is just 40 + seq.
     */
    public static int seqBasedOnZero_2_UdaLevelRefNo(int udaLevel, int seq) {
        int offset = 0;
        if ((udaLevel == 0) && (seq > (TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT / 2) - 1)) {
            offset = TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
        }
        if ((udaLevel == 1) && (seq > (TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT / 2) - 1)) {
            offset = TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
        }
        return getFirstUdaRefNo(udaLevel) + offset + seq;
    }

    /**
     * Returns a fresh array on every call, so callers can't change the ranges; an unknown level
     * gets an empty array.
     */
    public static int[][] getUdaRefNoBoundsByUdaLevel(int udaLevel) {
        switch (udaLevel) {
            case 0:
                return new int[][]{{0, 19}, {60, 79}};
            case 1:
                return new int[][]{{20, 39}, {80,99}};
            case 2:
                return new int[][]{{40, 59}};
            default:
                return new int[0][];
        }
    }

    /**
     * Lists every ref # of a level in ascending order, e.g. level 0 gives 0..19 followed by 60..79
     * (40 entries); an unknown level gives an empty array.
     */
    public static int[] getAllUdaRefNoByUdaLevel(int udaLevel) {
        int[] ret = new int[ getUdaLevelCount(udaLevel) ];
        int retInd = 0;

        for (final int[] udaRefNoBounds : getUdaRefNoBoundsByUdaLevel(udaLevel)) {
            final int min = udaRefNoBounds[0];
            final int max = udaRefNoBounds[1];

            for (int currentUdaRefNo = min; currentUdaRefNo <= max; currentUdaRefNo++) {
                ret[retInd++] = currentUdaRefNo;
            }
        }

        return ret;
    }

    /**
     * Set -1 means project and set 1 means topic; every other value, including the extra sets and
     * invalid ones, is checked against the task ranges.
     */
    public static boolean isUdaRefNo4UdaSet(int udaRefNo, int udaSet) {
        switch (udaSet) {
            case -1:
                return isProjectUDA(udaRefNo);
            case 1:
                return isTopicUDA(udaRefNo);
            default:
                return isTaskUDA(udaRefNo);
        }
    }

    /**
     * Reads the slot equal to the ref #, i.e. a set 0, 1 or -1 definition. When a project ref #
     * has no definition, it returns the one 20 slots lower instead, e.g. ref 45 falls back to slot
     * 25.
     */
    public UdaDef getUdaDef(int udaRefNo) {

        UdaDef _udaDef = null;

        if (AppUtil.isUdaRefNo(udaRefNo)) {
            _udaDef = _udaDefArray[udaRefNo];

            if ((_udaDef == null) && (isProjectUDA(udaRefNo))) {
                _udaDef = _udaDefArray[udaRefNo - 20];
            }
        }

        return _udaDef;
    }

    /**
     * Returns null when the set or ref # is rejected, or when the slot is empty.
     */
    public UdaDef getUdaDef(int udaSet, int udaRefNo) {

        int i = getUdaDefArrayIndex(udaSet, udaRefNo);

        return i == ILLEGAL_INDEX ? null : _udaDefArray[i];
    }

    /**
     * Scans the chosen slot ranges in order and returns the first free ref #. For sets 0, 1 and -1
     * the slot index is the ref # itself; for the extra sets the count of filled slots before the
     * free one becomes the seq, e.g. set 2 with slots 100..121 filled gives seq 22 and so ref 62.
     * It returns -1 when every slot is filled or no ranges apply.
     */
    public int getNextUnusedUdaRefNo(int udaLevel, int udaSet) {
        int seqCount4NonDefaultTaskAndDoc = 0;
        for (final int[] bounds : getUdaDefArrayIndexBounds(udaLevel, udaSet)) {
            int min = bounds[0];
            int max = bounds[1];

            for (int i = min; i <= max; i++) {
                if (_udaDefArray[i] == null) {
                    if (isNonDefaultUdaSetOfTaskLevel(udaSet) || (udaSet == 5)) {
                        return seqBasedOnZero_2_UdaLevelRefNo(udaLevel, seqCount4NonDefaultTaskAndDoc);
                    }
                    return i;
                }
                seqCount4NonDefaultTaskAndDoc++;
            }
        }

        return -1;
    }

    /**
     * Each definition goes into exactly one level list, chosen by its ref # range alone, because
     * the three level ranges do not overlap; the set is ignored here, so a ref # outside 0..99
     * lands in no list.
     */
    private void initUdaDisplayInfo(List<UdaDef> udaDefs) {

        _taskUdaOrder = new LinkedList<>();
        _taskListUdaOrder = new LinkedList<>();
        _topicUdaOrder = new LinkedList<>();
        _topicListUdaOrder = new LinkedList<>();
        _projUdaOrder = new LinkedList<>();
        _projListUdaOrder = new LinkedList<>();

        for ( UdaDef udaDef : udaDefs ) {
            int udaRefNo = udaDef.getUdaRefNo();

            if (isTaskUDA(udaRefNo)) {
                _taskUdaOrder.add(udaDef);

                if (udaDef.isInSummaryView()) {
                    _taskListUdaOrder.add(udaDef);
                }
            }

            if (isTopicUDA(udaRefNo)) {
                _topicUdaOrder.add(udaDef);

                if (udaDef.isInSummaryView()) {
                    _topicListUdaOrder.add(udaDef);
                }
            }

            if (isProjectUDA(udaRefNo)) {
                _projUdaOrder.add(udaDef);

                if (udaDef.isInSummaryView()) {
                    _projListUdaOrder.add(udaDef);
                }
            }
        }
    }


    /**
     * Get the UDA list in specified order.
     *
     * @param udaLevel  An indicator of UDA level.
     *                  (Task, Topic, Project).
     * @return  A list of UDA in user defined order.
     */

    public List<UdaDef> getUdaOrder(int udaLevel) throws ArrayIndexOutOfBoundsException {
        if (udaLevel == 0) {
            return getUdaOrder(udaLevel, 0);
        }

        if (udaLevel == 1) {
            return _topicUdaOrder;
        }

        if (udaLevel == 2) {
            return _projUdaOrder;
        }

        return null;
    }

    /**
     * The task level is filtered by set, while topic and project ignore the set; an unknown level
     * gives null.
     */
    public List<UdaDef> getUdaOrder(int udaLevel, int udaSet) throws ArrayIndexOutOfBoundsException {
        if (udaLevel == 0) {
            return getTaskUdaOrder(udaSet);
        }

        if (udaLevel == 1) {
            return _topicUdaOrder;
        }

        if (udaLevel == 2) {
            return _projUdaOrder;
        }

        return null;
    }

    /**
     * Routes by set number alone (-1 project, 1 topic, anything else task of that set).
     */
    public List<UdaDef> getUdaOrderByUdaSet(int udaSet) {
        if (udaSet == -1) {
            return getProjectUdaOrder();
        } else if (udaSet == 1) {
            return getTopicUdaOrder();
        } else {
            return getTaskUdaOrder(udaSet);
        }
    }

    public List<UdaDef> getListUdaOrderByUdaSet(int udaSet) {
        if (udaSet == -1) {
            return getProjectListUdaOrder();
        } else if (udaSet == 1) {
            return getTopicListUdaOrder();
        } else {
            return getTaskListUdaOrder(udaSet);
        }
    }

    public List<UdaDef> getTaskUdaOrder() {
        return getTaskUdaOrder(0);
    }

    /**
     * Builds a new list of the task definitions whose set equals udaSet, keeping the stored order;
     * a set with no definitions gives an empty list, never null.
     */
    public List<UdaDef> getTaskUdaOrder(int udaSet) {
        List _returnList = new LinkedList();
        if (_taskUdaOrder == null || _taskUdaOrder.size() == 0) {
            return _returnList;
        } else {
            Iterator _taskUdas = _taskUdaOrder.iterator();
            UdaDef _udaDef;
            while (_taskUdas.hasNext()) {
                _udaDef = (UdaDef) _taskUdas.next();
                if (_udaDef.getUdaSet() == udaSet) {
                    _returnList.add(_udaDef);
                }
            }
        }
        return _returnList;
    }

    public List<UdaDef> getTaskListUdaOrder() {
        return getTaskListUdaOrder(0);
    }

    /**
     * Same filtering as getTaskUdaOrder, applied to the summary-view task definitions.
     */
    public List<UdaDef> getTaskListUdaOrder(int udaSet) {
        List _returnList = new LinkedList();
        if (_taskListUdaOrder == null || _taskListUdaOrder.size() == 0) {
            return _returnList;
        } else {
            Iterator _taskUdas = _taskListUdaOrder.iterator();
            UdaDef _udaDef;
            while (_taskUdas.hasNext()) {
                _udaDef = (UdaDef) _taskUdas.next();
                if (_udaDef.getUdaSet() == udaSet) {
                    _returnList.add(_udaDef);
                }
            }
        }
        return _returnList;
    }

    /**
     * Keeps set 0 summary-view definitions of type 1, 11, 8 or 19, the codes that
     * getCalculationValue can turn into numbers.
     */
    public List<UdaDef> getUdaOrderUsedByCalculation() {
        return getTaskListUdaOrder().stream()
                .filter( x -> (x.getType() == 1)
                                || (x.getType() == 8)
                                || (x.getType() == 11)
                                || (x.getType() == 19)
                )
                .collect(Collectors.toList());
    }

    /**
     * Returns the stored list itself, not a copy, so a change a caller makes shows in later calls;
     * the same holds for the three getters below.
     */
    public List<UdaDef> getTopicUdaOrder() {
        return _topicUdaOrder;
    }

    public List<UdaDef> getTopicListUdaOrder() {
        return _topicListUdaOrder;
    }

    public List<UdaDef> getProjectUdaOrder() {
        return _projUdaOrder;
    }

    public List<UdaDef> getProjectListUdaOrder() {
        return _projListUdaOrder;
    }

    /**
     * Delegates with ignoreUdaIsRequired false, so required attributes are enforced.
     */
    public String[] processUdaInputValues(
            UdaEnabled object,
            int size,
            final int startRefNo,
            int taskKeyIndex,
            List<UdaDef> udaOrder,
            FormSetting fs,
            ValidationException ve,
            boolean byWorker) throws ServerException {
        return processUdaInputValues(object, size, startRefNo, taskKeyIndex, udaOrder, fs, ve, byWorker, false);
    }

    /**
     * Computes calculation attributes from stored values only: the empty FormSetting matches no
     * form key, so every operand comes from the object. ret doubles as the memo array indexed by
     * level sequence, so definitions already computed while resolving an earlier one are skipped.
     * size must exceed the highest sequence used (up to 39 for extended ref numbers).
     */
    public BigDecimal[] processUdaInputValuesByCalculation(UdaEnabled object, int size,
              List<UdaDef> calculationUdaList, List<UdaDef> udaListForCalculation) {
        BigDecimal[] ret = new BigDecimal[size];
        FormSetting emptyFs = new FormSetting();
        ValidationException emptyVE = new ValidationException();
        for (UdaDef udaDef : calculationUdaList) {
            if (ret[udaLevelRefNo_2_SeqBasedOnZero(udaDef.getRefNo())] != null) {
                continue;
            }
            processUdaCalculation(object, "", udaDef, false, emptyFs, emptyVE, udaListForCalculation, ret);
        }
        return ret;
    }

    /**
     * Returns one string per position (ref # minus startRefNo, minus 40 for extended ones), all
     * starting as "". Definitions that are skipped keep "". One processedCalculation array is
     * shared by all definitions in the call, so each calculation is evaluated once.
     */
    public String[] processUdaInputValues(
            UdaEnabled object,
            int size,
            final int startRefNo,
            int taskKeyIndex,
            List<UdaDef> udaOrder,
            FormSetting fs,
            ValidationException ve,
            boolean byWorker,
            boolean ignoreUdaIsRequired) {

        // When the form sets this flag to Y in any case, non-aggregated attributes are processed
        // without collecting validation messages and without the ref # and set filter below.
        boolean ignoreNonAggregatedUdas = fs.getValue("ignoreNonAggregatedUdas").equalsIgnoreCase("Y");
        String[] values = new String[size];
        int udaRefNo;
        int valuesIndex;
        for (int i = 0; i < size; i++)
            values[i] = "";

        final BigDecimal[] processedCalculation = new BigDecimal[size];

        for (UdaDef udaDef : udaOrder) {
            udaRefNo = udaDef.getUdaRefNo();
            // Example: startRefNo 0 and ref 65 give 65 - 0 - 40 = 25; startRefNo 20 and topic ref
            // 85 give 85 - 20 - 40 = 25.
            valuesIndex = udaRefNo - startRefNo;

            if (isTaskExtUDA(udaRefNo)) {
                valuesIndex -= TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
            }

            if (isTopicExtUDA(udaRefNo)) {
                valuesIndex -= TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
            }

            if (ignoreNonAggregatedUdas && !udaDef.isAggregated()) {
                values[valuesIndex] = processUdaInput(object, udaDef, taskKeyIndex, fs, byWorker, ignoreUdaIsRequired, udaOrder, processedCalculation);
                continue;
            }

            // An aggregated topic attribute that isn't aggregated from here and arrives as N/A
            // (any case) is stored as "".
            if (udaDef.getUdaSet() == 1 && udaDef.isAggregated() && !udaDef.aggregateFromHere()
                    && fs.getValue("uda" + udaRefNo).equalsIgnoreCase("N/A")) {
                    values[valuesIndex] = "";
                    continue;
            }

            // Only ref numbers from startRefNo on that belong to the definition's own set are
            // processed, and their results pass through TMServerUtil.removeInvalidCharacters.
            if ((udaRefNo >= startRefNo) && isUdaRefNo4UdaSet(udaRefNo, udaDef.getUdaSet())) {
                values[valuesIndex] = TMServerUtil.removeInvalidCharacters(processUdaInput(object, udaDef, taskKeyIndex, fs, ve, byWorker, ignoreUdaIsRequired, udaOrder, processedCalculation));
            }
        }

        return values;
    }

    /**
     * Appends one change entry per non-private definition in range, indexing newValues exactly as
     * processUdaInputValues fills it. User-ID attributes (type 4) compare the old and new values
     * as sorted sets of comma-separated IDs, so a new value that only reorders the same IDs adds
     * no entry.
     */
    public void generateUDAChangeLog(StringBuilder log, UdaEnabled object,
            int size, final int startRefNo, List<UdaDef> udaOrder,
            String[] newValues, CtuResourceBundle rb, ProjTeam projTeam) {

        int udaRefNo;
        int valuesIndex;
        for (UdaDef udaDef : udaOrder) {
            if(udaDef.isPrivate())
            	continue;
            udaRefNo = udaDef.getUdaRefNo();

            if ((udaRefNo >= startRefNo) && isUdaRefNo4UdaSet(udaRefNo, udaDef.getUdaSet())) {
                valuesIndex = udaRefNo - startRefNo;
                if (isTaskExtUDA(udaRefNo)) {
                    valuesIndex -= TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
                }

                if (isTopicExtUDA(udaRefNo)) {
                    valuesIndex -= TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
                }

                String name = udaDef.getUdaName();
                String oldValue = udaDef.formatUda(object.getUdaValue(udaRefNo));
                String newValue = udaDef.formatUda(newValues[valuesIndex]);

                if (udaDef.getUdaType() == 4) {
                    String oldValueOfUserID = object.getUdaValue(udaRefNo);
                    String newValueOfUserID = newValues[valuesIndex];
                    TreeSet oldIDs = new TreeSet(CtuUtil.makeTokens(oldValueOfUserID, ","));
                    TreeSet newIDs = new TreeSet(CtuUtil.makeTokens(newValueOfUserID, ","));
                    if (oldIDs.equals(newIDs)) {
                        continue;
                    }
                }

                LogUtil.makeChangeLog(log, name, oldValue, newValue, rb, true);
            }
        }

    }

    /**
     * Returns true at the first definition in range whose old and new values differ after
     * formatting, null-to-"" conversion and trimming, compared case-insensitively, so "Abc "
     * against "abc" counts as unchanged. With forAggregat set, only aggregated definitions are
     * compared. URL attributes (type 9) are compared in their display form.
     */
    public boolean updateTaskHasUpdateUda(
            boolean forAggregat,
            UdaEnabled object,
            int size,
            final int startRefNo,
            List<UdaDef> udaOrder,
            String[] newValues,
            CtuResourceBundle rb) throws ServerException {

        int udaRefNo;
        int valuesIndex;
        for (UdaDef udaDef : udaOrder) {
            if (forAggregat) {
                boolean isAggregated = udaDef.isAggregated(); 
                if(!isAggregated) {
                    continue;
                }
            }
            udaRefNo = udaDef.getUdaRefNo();

            if ((udaRefNo >= startRefNo) && isUdaRefNo4UdaSet(udaRefNo, udaDef.getUdaSet())) {
                valuesIndex = udaRefNo - startRefNo;
                if (isTaskExtUDA(udaRefNo)) {
                    valuesIndex -= TASK_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
                }

                if (isTopicExtUDA(udaRefNo)) {
                    valuesIndex -= TOPIC_UDA_REF_NO_OFFSET_BETWEEN_NON_EXT_AND_EXT;
                }

                String oldValue = udaDef.formatUda(object.getUdaValue(udaRefNo));
                String newValue = udaDef.formatUda(newValues[valuesIndex]);

                if(udaDef.getUdaType() == 9) {
                    oldValue = parsePureUrlTypeDataToViewStyle(object.getUdaValue(udaRefNo));
                    newValue = parsePureUrlTypeDataToViewStyle(newValues[valuesIndex]);
                }

                if (oldValue == null) {
                    oldValue = "";
                }

                if (newValue == null) {
                    newValue = "";
                }

                oldValue = oldValue.trim();
                newValue = newValue.trim();

                if (!oldValue.equalsIgnoreCase(newValue)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Produces the value to store for one definition. A new object (null) starts from "", and a
     * positive add_multi_task_seq suffix such as "_2" turns key uda5 into uda5_2. Returns the old
     * value when the form has none of the value's keys and the attribute is not a calculation.
     */
    private String processUdaInput (UdaEnabled object, UdaDef udaDef, int taskKeyIndex, FormSetting fs,
                                    ValidationException ve, boolean byWorker,
                                    boolean ignoreUdaIsRequired, List<UdaDef> udaOrder,
                                    BigDecimal[] processedCalculation) {
        int udaRefNo = udaDef.getUdaRefNo();

        boolean isNew = object == null;
        String oldValue = isNew ? "": object.getUdaValue(udaRefNo);
        String seqStr = (String)fs.get("add_multi_task_seq");
        String keyword = "";
        if (seqStr != null)
            keyword = "_" + seqStr;
        // When this attribute is the task key, its plain key (without the sequence suffix) gets an
        // emptiness check, but only if the definition itself is not marked required.
        if (taskKeyIndex != -1 && taskKeyIndex == udaRefNo) {
            String indexUdaName = "uda" + taskKeyIndex;
            String udaName =  udaDef.getUdaName();
            if(!udaDef.isRequired())
                BasicValidation.validateEmpty(fs, indexUdaName, udaName, false, ve);
        }

        String key = "uda"+udaRefNo + keyword;
        // A worker without edit rights can't change the value: user-ID and selection types are
        // re-validated from the default (new object) or the old value with the required check
        // skipped, and other types keep that value unchanged.
        if (byWorker && !udaDef.canWorkerEdit()) {
            switch (udaDef.getUdaType()) {
                case 4:
                    return isNew ? processUdaUserID(key, udaDef, udaDef.getDefaultValue(), true, fs, ve): processUdaUserID(key, udaDef, oldValue, true, fs, ve);
                case 5:
                    return isNew ? processUdaSelections(key,udaDef, udaDef.getDefaultValue(), true, fs,ve): processUdaSelections(key,udaDef,oldValue, true, fs,ve);
            }
            return isNew ? udaDef.getDefaultValue() : oldValue;
        }

        // The _0 and _1 keys carry the two parts of a URL attribute; calculation attributes are
        // processed even without any form key.
        if(fs.containsKey(key) || fs.containsKey(key + "_0") || fs.containsKey(key + "_1") || udaDef.isCalculationUDA()) {
            String newValue = fs.getValue(key);
            switch (udaDef.getUdaType()) {
                case 1:
                case 11:
                    return processUdaInt(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);

                case 2:
                    return processUdaString(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);

                case 6:
                    return processUdaMultiLineText(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);

                case 3:
                    return processUdaDate(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);

                case 4:
                    return processUdaUserID(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);

                case 5:
                    return processUdaSelections(key,udaDef,newValue,ignoreUdaIsRequired, fs,ve);

                case 8:
                    return processUdaFloat(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
                case 9:
                    return processUdaUrl(key, udaDef, newValue, ignoreUdaIsRequired, fs, ve);
                 case 19:
                    BigDecimal value = processUdaCalculation(object, keyword, udaDef, ignoreUdaIsRequired, fs, ve, udaOrder,processedCalculation);
                    return value == null ? "" : String.valueOf(value);
                default:
                    return null;
            }
        } else {
            return oldValue;
        }
    }

    /**
     * Variant used for non-aggregated attributes: every validation message goes into a local
     * ValidationException that is then dropped, though label marks still reach fs. A new object
     * starts from null here rather than "", and an unhandled type gives "".
     */
    private String processUdaInput (UdaEnabled object, UdaDef udaDef, int taskKeyIndex, FormSetting fs, boolean byWorker,
            boolean ignoreUdaIsRequired, List<UdaDef> udaOrder, BigDecimal[] processedCalculation) {

        int udaRefNo = udaDef.getUdaRefNo();

        boolean isNew = object == null;
        String oldValue = null;
        String seqStr = (String) fs.get("add_multi_task_seq");
        String keyword = "";
        if (seqStr != null) {
            keyword = "_" + seqStr;
        }
        oldValue=isNew?null:  object.getUdaValue(udaRefNo);
        String key = "uda"+udaRefNo + keyword;
        ValidationException emptyVE = new ValidationException();

        // Task-key indexes of 10000 and above address the attribute taskKeyIndex - 10000.
        if (taskKeyIndex!=-1 && taskKeyIndex>=10000) {
            String indexSdaName = "uda"+ (taskKeyIndex - 10000);
             if (!udaDef.isRequired()) {
                    String sdaName =  udaDef.getUdaName();
                    if(!udaDef.isRequired())
                        BasicValidation.validateEmpty(fs, indexSdaName, sdaName, false, emptyVE);
             }
        }

        if(fs.containsKey(key) || fs.containsKey(key + "_0") || fs.containsKey(key + "_1") || udaDef.getUdaType() == 19) {
            String newValue = fs.getValue(key);
        switch (udaDef.getUdaType()) {
            case 1:
            case 11:
                    return processUdaInt(key, udaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 2:
                    return processUdaString(key, udaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 6:
                    return processUdaMultiLineText(key, udaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 3:
                    return processUdaDate(key, udaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 4:
                    return processUdaUserID(key, udaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 5:
                        return processUdaSelections(key,udaDef,newValue,ignoreUdaIsRequired, fs,emptyVE);
            case 8:
                    return processUdaFloat(key, udaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 9:
                     return processUdaUrl(key, udaDef, newValue, ignoreUdaIsRequired, fs, emptyVE);
            case 19:
                 BigDecimal value = processUdaCalculation(object, keyword, udaDef, ignoreUdaIsRequired, fs, emptyVE, udaOrder, processedCalculation);
                 return value == null ? "" : String.valueOf(value);
            default:
                return "";
            }
        }else {
            return oldValue;
        }
    }

    /**
     * attr1 holds the maximum and attr2 the minimum, with "" for an absent bound. An empty value
     * gives "" and adds a value_required message only when the requirement is enforced. Otherwise
     * the range check runs on the key, with the integer flag set for type 11, and the
     * comma-filtered text is returned only if it passes.
     */
    private String processUdaInt(String key, UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired,
            FormSetting fs, ValidationException ve) {
          String str = AppUtil.filterComma(newValue.trim());
           String max = null;
           String min = null;
           if(udaDef.getUdaAttr1()==null)
                 max = "";
           else
                   max = udaDef.getUdaAttr1();
           if(udaDef.getUdaAttr2()==null)
                 min = "";
           else
                   min = udaDef.getUdaAttr2();

           if (str==null || str.length()==0)
                if(!ignoreUdaIsRequired && udaDef.isRequired()){
                    fs.markLabel(key);
                   ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
                   return "";
                }else{
                	 return "";   
                }
          if (BasicValidation.validateIntRange(fs, key, udaDef.getUdaName(), false, max,
                   min, udaDef.getUdaType() == 11, ve))
                   return str;
          else
                   return "";
    }

    /**
     * Trims the value; an enforced required attribute returns it only if the emptiness check on
     * the key passes, and any other attribute returns the trimmed text, possibly "".
     */
    private String processUdaString(String key, UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired,
            FormSetting fs, ValidationException ve) {
            String str = newValue.trim();
            if (!ignoreUdaIsRequired && udaDef.isRequired()) {
                        if (BasicValidation.validateEmpty(fs, key, udaDef.getUdaName(), false, ve))
                                return str;
                        else
                                return "";
            }
           if (str.length()==0)
                   return "";
           else
                   return str;
    }

    /**
     * Unlike the single-line string, the value is not trimmed, so leading and trailing whitespace
     * and line breaks are kept.
     */
    private String processUdaMultiLineText(String key, UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired,
            FormSetting fs, ValidationException ve) {
          String str = newValue;
          if (!ignoreUdaIsRequired && udaDef.isRequired()) {
                  if (BasicValidation.validateEmpty(fs, key, udaDef.getUdaName(), false, ve))
                        return str;
                  else
                        return "";
          }
          if (str==null || str.length()==0)
                   return "";
          else
                   return str;
    }

    /**
     * Both range bounds are passed through formatUda before validateDateRange runs. A value in
     * range is rewritten by CtuDate into YYYYMMDD form, and any exception from that conversion
     * becomes a bad_date_format message with "" returned.
     */
    private String processUdaDate(String key, UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired,
            FormSetting fs, ValidationException ve) {
            String str = newValue.trim();
            if (str.length()==0) {
                if(!ignoreUdaIsRequired && udaDef.isRequired()) {
                    fs.markLabel(key);
                    ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
                    return "";
                }else{
                    return "";
                }
            } else {

                if (_cat.isDebugEnabled()) {
                    _cat.debug("process UDA Date is " + newValue);
                }

                String udaAttr1 = null;
                String udaAttr2 = null;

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

                if (BasicValidation.validateDateRange(fs, key, udaDef.getUdaName(), false, udaAttr1, udaAttr2, ve)) {
                    try {
                        return newValue = new CtuDate(str).toYYYYMMDD();

                    } catch (Exception e) {
                        fs.markLabel(key);
                        ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.bad_date_format");
                        return "";
                    }
                } else {
                    return "";
                }
            }

    }

    /**
     * Checks each user ID separated by ", " and stores them wrapped in commas, e.g. "u1, u2"
     * becomes ",u1,u2,". The project owner is always accepted; any other ID must be found in the
     * team, and the first unknown ID marks the label and returns null.
     */
    private String processUdaUserID(String key, UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired,
            FormSetting fs, ValidationException ve) {
        if (Strings.isNullOrEmpty(newValue)) {
            if (!ignoreUdaIsRequired && udaDef.isRequired()) {
                fs.markLabel(key);
                ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
            }
            return "";
        }

        // Without an owner and team there is nothing to check the IDs against, so a project-level
        // warning is added and "" returned.
        if(_projOwnerID == null || _projTeam == null) {
            ve.addMessage("msg.warning_project_should_not_be_null");
            return "";
        }

        List userIDs = CtuUtil.makeTokens(newValue, ", ");
        if (userIDs == null)
            return "";

        StringBuilder buf = new StringBuilder();
        buf.append(",");
        for (String id : (List<String>) userIDs) {
            if (id.equals(_projOwnerID)) {
                buf.append(id).append(',');
                continue;
            }

            User u = _projTeam.getUserByUserID(id);
            if(u == null) {
                fs.markLabel(key);
                ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.uda_bad_user_id");
                return null;
            }
            buf.append(id).append(',');
        }

        return buf.toString();

    }

    /**
     * Stores the accepted options wrapped in commas, e.g. "a, b, a" against options a and b
     * becomes ",a,b,". Tokens are trimmed, empty tokens and repeats of an earlier token are
     * skipped, and each remaining token must equal an option exactly (case matters), otherwise the
     * result is null.
     */
    private String processUdaSelections(String key, UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {

        String str = newValue.trim();
        if (str.length()==0) {
                        if (!ignoreUdaIsRequired && udaDef.isRequired()) {
                                fs.markLabel(key);
                            ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
                    }
                    return "";
        }

        boolean allowMultipleSelection = udaDef.allowMultipleSelection();

        Object[] tokens = CtuUtil.makeTokens(newValue,",").toArray();
        boolean match;
        boolean dup;
        int i, j, k, size, count;
        if (tokens == null) {
            if (!ignoreUdaIsRequired && udaDef.isRequired()) {
                fs.markLabel(key);
                ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
            }
            return "";
        }

        List selections = udaDef.getSelectionArray();
        size = selections.size();

        StringBuilder buf = new StringBuilder();
        buf.append(",");
        count = 0;
        for (i=0; i<tokens.length; i++) {
                    String token = (String) tokens[i];
                    token = token.trim();
                    // ignore possible empty string
                    if (token.length()==0)
                        continue;

                    if (_cat.isDebugEnabled()) {
                        _cat.debug("uda input token:" + token);
                    }

                    // A token equal to an earlier token is skipped, and the later tokens are still read.
                    dup = false;
                    for (k=0; k<i; k++) {
                        if (token.equals(((String) tokens[k]).trim())) {
                            dup=true;
                            break;
                        }
                    }

                    if (dup)
                        continue;

                    match = false;
                    for (j=0; j<size; j++) {
                        if (token.equals(selections.get(j))) {
                                if (_cat.isDebugEnabled()) {
                                    _cat.debug("compare to " + (String) selections.get(j));
                                }
                            match=true;
                            break;
                        }
                    }

                    // Unlike the other errors in this method, an unknown option adds a message but
                    // does not mark the form label.
                    if (!match) {
                            ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.uda_bad_selection");
                            return null;
                    }

                    count++;

                    buf.append(token).append(',');
        }

        if (_cat.isDebugEnabled()) {
            _cat.debug("uda selections input value is " + buf.toString());
        }

        // count holds distinct accepted options, so "a,a" counts once and passes a
        // single-selection attribute.
        if (!allowMultipleSelection && count>1) {
            fs.markLabel(key);
            ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.uda_too_many_selection");
            return null;
        }

        return buf.toString();
    }

    /**
     * Same flow as processUdaInt but checks with validateDoubleRange, whose integer flag is always
     * false.
     */
    private String processUdaFloat(String key, UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired,
            FormSetting fs, ValidationException ve) {
                String str = AppUtil.filterComma(newValue.trim());
               String max = null;
               String min = null;
               if(udaDef.getUdaAttr1()==null)
                   max = "";
               else
                   max = udaDef.getUdaAttr1();
               if(udaDef.getUdaAttr2() == null)
                   min ="";
               else
                   min = udaDef.getUdaAttr2();

               if(str==null || str.length() == 0)
                    if(!ignoreUdaIsRequired && udaDef.isRequired())	{
                        fs.markLabel(key);
                        ve.addMessage(key, udaDef.getUdaName(), false, "msg.validation.value_required");
                        return "";
                    }else{
                            return "";
                    }
                else
                    if(BasicValidation.validateDoubleRange(fs, key, udaDef.getUdaName(), false, max, min, false, ve))
                        return str;
                    else
                        return "";
    }

    /**
     * Stores a URL attribute as address;summary, e.g. address A and summary S give "A;S", or ";S"
     * without an address. If neither part key was posted, the raw value under the plain key is
     * returned unchanged.
     */
    private String processUdaUrl(String key, UdaDef udaDef, String newValue, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve) {
        //validation url type data
        String addressKey = key + "_0";
        String summaryKey = key + "_1";
        if (!fs.containsKey(addressKey) && !fs.containsKey(summaryKey)) {
            return fs.getValue(key);
        }

        String addressStr = fs.getValue(addressKey).trim();
        String summaryStr = fs.getValue(summaryKey).trim();
        // An enforced required attribute needs a non-empty address part; the summary may be empty.
        if(!ignoreUdaIsRequired && udaDef.isRequired()){
            if(BasicValidation.validateEmpty(fs,addressKey,udaDef.getUdaName(),false,ve))
                return addressStr + ";" + summaryStr;
            else{
                fs.markLabel(key);
                return "";
            }
        }

        if(addressStr.length() == 0 && summaryStr.length() ==0)
                return "";
        return 	addressStr + ";" + summaryStr;
    }

    /**
     * Evaluates operand1 (op) operand2 and stores the result in processedCalculation at the
     * attribute's level sequence, so later requests reuse it. A missing operand, a zero divisor or
     * an unknown operation returns null, and nothing is stored then.
     */
    private BigDecimal processUdaCalculation(UdaEnabled object, String seqNo, UdaDef udaDef, boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve, List<UdaDef> udaOrder, BigDecimal[] processedCalculation) {
        int udaRefNo = udaDef.getRefNo();
        int valuesIndex = udaLevelRefNo_2_SeqBasedOnZero(udaRefNo);
        if (processedCalculation[valuesIndex] != null) {
            return processedCalculation[valuesIndex];
        }

        // An aggregated attribute on a task with active children is not calculated: the non-empty
        // sum of the children's values is used and stored instead.
        if (udaDef.isAggregated() && object instanceof TaskBase) {
            TaskBase t = (TaskBase)object;
            if (t.hasActiveTask()) {
                BigDecimal aggregatedValue = computeAggregate(t.getTaskObjKey(), udaRefNo);
                processedCalculation[valuesIndex] = aggregatedValue;
                return aggregatedValue;
            }
        }

        BigDecimal value1 = getCalculationValue(object, udaDef.getCalculationRefNo1(),udaDef.getUdaAttr1(),seqNo,ignoreUdaIsRequired, fs, ve, udaOrder,processedCalculation);
        BigDecimal value2 = getCalculationValue(object, udaDef.getCalculationRefNo2(),udaDef.getUdaAttr2(),seqNo,ignoreUdaIsRequired, fs, ve, udaOrder,processedCalculation);

        if(value1 == null || value2 == null)
            return null;

        BigDecimal ret;
        switch (udaDef.getCalculationOperation()) {
            case 0://+
                ret = value1.add(value2);
                break;
            case 1://-
                ret = value1.subtract(value2);
                break;
            case 2://×
                ret = value1.multiply(value2);
                break;
            // Division keeps 15 decimal places with HALF_UP rounding, e.g. 1 / 3 gives
            // 0.333333333333333.
            case 3://÷
            	if(value2.compareTo(BigDecimal.ZERO) != 0) {
            		ret = value1.divide(value2, 15, RoundingMode.HALF_UP);
            	}else {
            		return null;
            	}
                break;
            default:
                return null;
        }        
        processedCalculation[valuesIndex] = ret;
        return ret;
    }

    /**
     * Resolves one operand to a number. A ref # of -1 parses udaAttr itself, which throws
     * NumberFormatException for non-numeric text. Otherwise udaAttr plus seqNo is used as the form
     * key, and the operand's definition must be found in udaOrder, else null.
     */
    private BigDecimal getCalculationValue(UdaEnabled object, int refNo, String udaAttr, String seqNo,boolean ignoreUdaIsRequired, FormSetting fs, ValidationException ve, List<UdaDef> udaOrder,BigDecimal[] processedCalculation) {
        // a ref # of -1 means the operand is the literal held in udaAttr
        if(refNo == -1){
            return new BigDecimal(udaAttr);
        }
        int valuesIndex = udaLevelRefNo_2_SeqBasedOnZero(refNo);
        if (processedCalculation[valuesIndex] != null) {
            return processedCalculation[valuesIndex];
        }

        String key = udaAttr+seqNo;
        // Matches by getRefNo, the same number processUdaCalculation uses for its memo index.
        Optional optional = udaOrder.stream().filter(x -> x.getRefNo() == refNo).findFirst();
        if(optional.isEmpty())
            return null;
        final UdaDef udaDef = (UdaDef)optional.get();

        BigDecimal ret = null;
        switch (udaDef.getType()){
            case 1:
            case 11:
            {
                final String udaValue;
                if(fs.containsKey(key) || fs.containsKey(key + "_0") || fs.containsKey(key + "_1")){
                    udaValue = processUdaInt(key, udaDef, fs.getValue(key), ignoreUdaIsRequired, fs, ve);
                }else{
                    // Without a posted value the stored value is used, or "" for a new object; an
                    // empty string then gives a null operand.
                    udaValue = object == null ? "" : object.getUdaValue(refNo);
                }
                // processUdaInt returns "" for an invalid or empty input, so such an operand makes
                // the whole calculation null.
                ret = udaValue.isEmpty() ? null : new BigDecimal(udaValue);
                break;
            }
            case 8:
            {
                final String udaValue;
                if(fs.containsKey(key) || fs.containsKey(key + "_0") || fs.containsKey(key + "_1")){
                    udaValue = processUdaFloat(key, udaDef, fs.getValue(key), ignoreUdaIsRequired, fs,ve);
                }else{
                    udaValue = object == null ? "" : object.getUdaValue(refNo);
                }
                ret = udaValue.isEmpty() ? null : new BigDecimal(udaValue);
                break;
            }
            // A calculation operand recurses into processUdaCalculation, which memoizes its result
            // under its own sequence.
            case 19:
                ret = processUdaCalculation(object, seqNo, udaDef, ignoreUdaIsRequired, fs, ve, udaOrder, processedCalculation);
                break;
            default:
                break;
        }
        // Other types give null; storing null here leaves the memo unchanged in effect, since
        // lookups only reuse non-null entries.
        processedCalculation[valuesIndex] = ret;
        return ret;
    }

     /**
      * Read by initUdaDefArray to size the slot array.
      */
     public int getMaxUdaSets() {
        return _maxUdaSets;
     }

     private void setMaxUdaSets(int _maxUdaSets) {
        this._maxUdaSets = _maxUdaSets;
     }

    public String parsePureUrlTypeDataToViewStyle(String udaValue) {
        String address;
        String summary;
        String viewUdaValue = "";

        int semicolonIndex = -1;
        if(udaValue != null) {
            semicolonIndex = udaValue.indexOf(";");
        }

        //url type data uda should has the semicolonIndex
        if(semicolonIndex != -1 && udaValue != null) {
            address = udaValue.substring(0, semicolonIndex);
            summary = udaValue.substring(semicolonIndex + 1);

            if(address.length() > 0 && address.indexOf("://") == -1) {
                address="http://" + address;
            }

            if(summary.length() > 0) {
                if(address == null || address.length() == 0) {
                    viewUdaValue = summary;
                }else {
                    viewUdaValue = summary + "(" + address + ")";
                }
            }else {
                viewUdaValue = address;
            }
        }else {
            viewUdaValue = "";
        }

        return viewUdaValue;
    }

    /**
     * Replaces the team that processUdaUserID checks IDs against; the owner ID stays the one set
     * at construction.
     */
    public void setProjTeam(ProjTeam projTeam) {
        _projTeam = projTeam;
    }

    /**
     * Sums the attribute over the task's direct children as returned by taskIF.
     */
    private BigDecimal computeAggregate(int parentObjKey, int udaRef) {
        final List<TaskBase> list = taskIF.loadTasksByParent(parentObjKey);
        return doCompute(list, udaRef);
    }

    /**
     * Adds up the values of non-archived children in set 0, e.g. "2" and "3.5" give 5.5. Children
     * in other sets are ignored, an empty list gives zero, and a null list or any counted child
     * with an empty or null value makes the whole result null.
     */
    private BigDecimal doCompute(List<TaskBase> list, int udaRef) {
        BigDecimal total = BigDecimal.ZERO;

        if (list == null) {
            return null;
        }

        for (final TaskBase taskBase : list) {
            if (taskBase.isArchived()) {
                continue;
            }

            if (taskBase.getUdaSet() == 0) {
                final String value = taskBase.getUdaValue(udaRef);
                if (value == null || value.isEmpty()) {
                    return null;
                }
                total = total.add(new BigDecimal(value));
            }
        }

        return total;
    }
}
