/*
 * Assembles, for each kind of object identified by an integer udaSet, ordered attribute
 * definitions taken from three sources (ProjBia, ProjSda, ProjUda), with one list for the detail
 * view and one for the list view. The constructors capture the project's key index array and then
 * call init(), which fills every list, caches whether each set's key field appears in its list
 * view, and sorts the lists unless the project is a doc holder. Later getters narrow these lists
 * by udaSet, by category (1 bia, 2 sda, 3 uda), by the detail or summary view flag, or by fixed
 * reference-number groups from AppConstants. Sets 2, 3, 4, 6 and 7 share one pooled pair of lists
 * and are split out again by each entry's own udaSet.
 */
package com.fenmetia.tm.data;

import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.server.ProjectPath;
import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjAttribute {
    private static Logger _cat = LoggerFactory.getLogger(ProjBia.class);

    private int _rootObjKey;
    /**
     * When true, init leaves every list unsorted, so each keeps its insertion order: bia
     * definitions first, then sda, then uda.
     */
    private boolean _isDocHolder;
    private ProjBia _projBia;
    private ProjSda _projSda;
    private ProjUda _projUda;
    /**
     * Lists come in pairs, a detail-view list (…AttrOrder) and a list-view list (…ListAttrOrder),
     * filled once in init: project uses udaSet -1, topic 1, doc 5, task 0 and photo 15.
     */
    private List<ProjAttributeDef> _projAttrOrder;
    private List<ProjAttributeDef> _projListAttrOrder;
    private List<ProjAttributeDef> _topicAttrOrder;
    private List<ProjAttributeDef> _topicListAttrOrder;
    private List<ProjAttributeDef> _docAttrOrder;
    private List<ProjAttributeDef> _docListAttrOrder;
    private List<ProjAttributeDef> _taskAttrOrder;
    private List<ProjAttributeDef> _taskListAttrOrder;
    /**
     * This pair pools udaSets 2, 3, 4, 6 and 7 together; readers filter by getUdaSet() to recover
     * one set.
     */
    private List<ProjAttributeDef> _otherUdaSetTaskAttrOrder;
    private List<ProjAttributeDef> _otherUdaSetTaskListAttrOrder;
    private List<ProjAttributeDef> _projPhotoAttrOrder;
    private List<ProjAttributeDef> _projPhotoListAttrOrder;
    /**
     * One flag per udaSet: slot udaSet+1 for sets -1 to 7 (so -1 goes to slot 0 and 7 to slot 8)
     * and slot 9 for set 15; slot 6 (doc, udaSet 5) stays false because isInListOrder returns
     * false for that set.
     */
    private boolean[] _isInListOrderOfKeyIndex = new boolean[10];
    /**
     * Same slot layout as _isInListOrderOfKeyIndex; each value is a key index that
     * getKeyIndexCategory decodes into bia, sda or uda.
     */
    private int[] _taskKeyIndexArray;


    /**
     * The key index array is stored before init() because init's isInListOrder calls
     * getTaskKeyIndex, which reads it.
     */
    public ProjAttribute(ProjectBase projBase, ProjBia projBia, ProjSda projSda, ProjUda projUda) {
        this._rootObjKey = projBase.getProjObjKey();
        this._isDocHolder = projBase.isDocHolder();
        this._taskKeyIndexArray = projBase.getTaskKeyIndexArray();
        this._projBia = projBia;
        this._projSda = projSda;
        this._projUda = projUda;
        init();
    }

    /**
     * Template-based instances are never doc holders, so init always sorts their lists.
     */
    public ProjAttribute(ProjTemplate projTemplate, ProjBia projBia, ProjSda projSda, ProjUda projUda) {
        this._rootObjKey = projTemplate.getProjObjKey();
        this._isDocHolder = false;
        this._taskKeyIndexArray = projTemplate.getTaskKeyIndexArray();
        this._projBia = projBia;
        this._projSda = projSda;
        this._projUda = projUda;

        init();
    }

    /**
     * For each udaSet, appends bia, then sda, then uda definitions to the detail list and the
     * list-view list, then caches whether the set's key field is in its list view. The lists are
     * created anew here, so this must run once per instance, after the three sources and the key
     * index array are set.
     */
    private void init() {
        this._projAttrOrder = new LinkedList<>();
        this._projListAttrOrder = new LinkedList<>();

        this._topicAttrOrder = new LinkedList<>();
        this._topicListAttrOrder = new LinkedList<>();

        this._docAttrOrder = new LinkedList<>();
        this._docListAttrOrder = new LinkedList<>();

        this._taskAttrOrder = new LinkedList<>();
        this._taskListAttrOrder = new LinkedList<>();

        this._otherUdaSetTaskAttrOrder = new LinkedList<>();
        this._otherUdaSetTaskListAttrOrder = new LinkedList<>();

        this._projPhotoAttrOrder = new LinkedList<>();
        this._projPhotoListAttrOrder = new LinkedList<>();


        // Project-level attributes use udaSet -1, whose flag lands in slot 0.
        int udaSet = -1;
//        项目
        this._projAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._projListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        this._projAttrOrder.addAll(_projSda.getSdaOrder(udaSet));
        this._projListAttrOrder.addAll(_projSda.getListSdaOrder(udaSet));
        this._projAttrOrder.addAll(_projUda.getUdaOrderByUdaSet(udaSet));
        this._projListAttrOrder.addAll(_projUda.getListUdaOrderByUdaSet(udaSet));
        if(_isInListOrderOfKeyIndex!=null)
            _isInListOrderOfKeyIndex[udaSet+1] = isInListOrder(_projListAttrOrder,udaSet);

        udaSet = 1;
//        讨论
        this._topicAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._topicListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        this._topicAttrOrder.addAll(_projSda.getSdaOrder(udaSet));
        this._topicListAttrOrder.addAll(_projSda.getListSdaOrder(udaSet));
        this._topicAttrOrder.addAll(_projUda.getUdaOrderByUdaSet(udaSet));
        this._topicListAttrOrder.addAll(_projUda.getListUdaOrderByUdaSet(udaSet));
        if(_isInListOrderOfKeyIndex!=null)
            _isInListOrderOfKeyIndex[udaSet+1] = isInListOrder(_topicListAttrOrder,udaSet);

        udaSet = 5;
//        文档
        this._docAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._docListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        this._docAttrOrder.addAll(_projSda.getSdaOrder(udaSet));
        this._docListAttrOrder.addAll(_projSda.getListSdaOrder(udaSet));
        this._docAttrOrder.addAll(_projUda.getUdaOrderByUdaSet(udaSet));
        this._docListAttrOrder.addAll(_projUda.getListUdaOrderByUdaSet(udaSet));
        if(_isInListOrderOfKeyIndex!=null)
            _isInListOrderOfKeyIndex[udaSet+1] = isInListOrder(_docListAttrOrder,udaSet);

        udaSet = 0;
//        任务
        this._taskAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._taskListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        this._taskAttrOrder.addAll(_projSda.getSdaOrder(udaSet));
        this._taskListAttrOrder.addAll(_projSda.getListSdaOrder(udaSet));
        this._taskAttrOrder.addAll(_projUda.getUdaOrderByUdaSet(udaSet));
        this._taskListAttrOrder.addAll(_projUda.getListUdaOrderByUdaSet(udaSet));
        if(_isInListOrderOfKeyIndex!=null)
            _isInListOrderOfKeyIndex[udaSet+1] = isInListOrder(_taskListAttrOrder,udaSet);

        udaSet = 15;
//        相片
        this._projPhotoAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._projPhotoListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        if(_isInListOrderOfKeyIndex!=null) {
            _isInListOrderOfKeyIndex[9] = isInListOrder(_projPhotoListAttrOrder,udaSet);
        }

        // Sets 2, 3, 4, 6 and 7 append into the shared lists, so when isInListOrder runs for set
        // 4, for example, the list still holds the entries of sets 2 and 3, which it skips by
        // comparing udaSet.
        udaSet = 2;
        this._otherUdaSetTaskAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projSda.getSdaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projSda.getListSdaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projUda.getUdaOrderByUdaSet(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projUda.getListUdaOrderByUdaSet(udaSet));
        if (_isInListOrderOfKeyIndex != null)
            _isInListOrderOfKeyIndex[udaSet + 1] = isInListOrder(_otherUdaSetTaskListAttrOrder, udaSet);

        udaSet = 3;
        this._otherUdaSetTaskAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projSda.getSdaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projSda.getListSdaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projUda.getUdaOrderByUdaSet(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projUda.getListUdaOrderByUdaSet(udaSet));
        if (_isInListOrderOfKeyIndex != null)
            _isInListOrderOfKeyIndex[udaSet + 1] = isInListOrder(_otherUdaSetTaskListAttrOrder, udaSet);

        udaSet = 4;
        this._otherUdaSetTaskAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projSda.getSdaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projSda.getListSdaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projUda.getUdaOrderByUdaSet(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projUda.getListUdaOrderByUdaSet(udaSet));
        if (_isInListOrderOfKeyIndex != null)
            _isInListOrderOfKeyIndex[udaSet + 1] = isInListOrder(_otherUdaSetTaskListAttrOrder, udaSet);


        udaSet = 6;
        this._otherUdaSetTaskAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projSda.getSdaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projSda.getListSdaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projUda.getUdaOrderByUdaSet(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projUda.getListUdaOrderByUdaSet(udaSet));
        if (_isInListOrderOfKeyIndex != null)
            _isInListOrderOfKeyIndex[udaSet + 1] = isInListOrder(_otherUdaSetTaskListAttrOrder, udaSet);

        udaSet = 7;
        this._otherUdaSetTaskAttrOrder.addAll(_projBia.getBiaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projBia.getListBiaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projSda.getSdaOrder(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projSda.getListSdaOrder(udaSet));
        this._otherUdaSetTaskAttrOrder.addAll(_projUda.getUdaOrderByUdaSet(udaSet));
        this._otherUdaSetTaskListAttrOrder.addAll(_projUda.getListUdaOrderByUdaSet(udaSet));
        if (_isInListOrderOfKeyIndex != null)
            _isInListOrderOfKeyIndex[udaSet + 1] = isInListOrder(_otherUdaSetTaskListAttrOrder, udaSet);




        // Non-doc-holders get the natural ordering of ProjAttributeDef; sorting happens after all
        // flags are cached, and the flags do not depend on order anyway.
        if (!this._isDocHolder) {
            Collections.sort(this._projAttrOrder);
            Collections.sort(this._projListAttrOrder);
            Collections.sort(this._topicAttrOrder);
            Collections.sort(this._topicListAttrOrder);
            Collections.sort(this._docAttrOrder);
            Collections.sort(this._docListAttrOrder);
            Collections.sort(this._taskAttrOrder);
            Collections.sort(this._taskListAttrOrder);
            Collections.sort(this._otherUdaSetTaskAttrOrder);
            Collections.sort(this._otherUdaSetTaskListAttrOrder);
            Collections.sort(this._projPhotoAttrOrder);
            Collections.sort(this._projPhotoListAttrOrder);
        }
    }

    /**
     * Maps udaSet to its slot in the key index array: udaSet 3 reads slot 4, udaSet 15 reads slot
     * 9. The slot is not bounds-checked here. With no array it returns -1, which
     * getKeyIndexCategory treats as the bia key.
     */
    public int getTaskKeyIndex(int udaSet){
        if(_taskKeyIndexArray!=null){
            if(udaSet==15)
                return _taskKeyIndexArray[9];
            else
                return _taskKeyIndexArray[udaSet+1];
        }else{
            return -1;
        }
    }

    /**
     * Scans only entries whose udaSet matches and stops at the first one that matches the set's
     * key field, using the rule for the key's category. The doc set (5) returns false without
     * scanning.
     */
    private boolean isInListOrder(List<ProjAttributeDef> listOrder,int udaSet){

        boolean ret=false;
        if(udaSet==5)
            return ret;
        int keyIndex = getTaskKeyIndex(udaSet);
        int keyIndexCategory = getKeyIndexCategory(keyIndex);

        for(ProjAttributeDef projAttrDef:listOrder){
            if(projAttrDef.getUdaSet()!=udaSet)
                continue;
            // Bia key: an entry counts if its refNo is 20001 for the project set, 2010 for the
            // topic set, or 1000 or 8000 for any set.
            if(projAttrDef.getCategory()==1
                    && keyIndexCategory==1){
//                判断关键bia是否在列表视图中
                if(udaSet==-1 && projAttrDef.getRefNo()==20001){
                    ret=true;
                    break;
                }else if(udaSet==1 && projAttrDef.getRefNo()==2010){
                    ret=true;
                    break;
                }else if(projAttrDef.getRefNo()==1000){
                    ret=true;
                    break;
                }else if(projAttrDef.getRefNo()==8000){
                    ret=true;
                    break;
                }
                // A category 1 entry with none of those refNos does not end the scan; later
                // entries are still checked.
                continue;
            }else if(projAttrDef.getCategory()==2
                    && keyIndexCategory==2
                    && projAttrDef.getRefNo()==keyIndex-10000){
                ret=true;
                break;
            }else if(projAttrDef.getCategory()==3
                    && keyIndexCategory==3
                    && projAttrDef.getRefNo()==keyIndex){
//                判断该索引字段对应uda字段是否在列表视图中
                ret=true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returned categories match getCategory() on ProjAttributeDef (1 bia, 2 sda, 3 uda). Only -1
     * yields 1; any other negative value, such as -5, falls through to category 3.
     */
    public int getKeyIndexCategory(int keyIndex){
        /**
         * index = -1 ：bia_key
         * index >= 10000 : sda_index
         * index < 10000 : uda_index
         */
        if(keyIndex==-1){
            //此分类为bia分类；
            return 1;
        }else if(keyIndex>=10000){
            //sda index
            return 2;
        }else{
            //uda index
            return 3;
        }
    }

    /**
     * Reads the flag cached by init, using the same slot rule as getTaskKeyIndex; the bounds check
     * returns false for sets with no slot, such as 9 (slot 10) or -3 (slot -2), instead of
     * throwing.
     */
    public boolean isInListOrder(int udaSet){
        boolean ret=false;
        // 相片的索引存放在最后一位
        int keyIndexPos = (udaSet==15) ? 9 : udaSet+1;
        if(_isInListOrderOfKeyIndex!=null && keyIndexPos>=0 && keyIndexPos<_isInListOrderOfKeyIndex.length)
            ret = _isInListOrderOfKeyIndex[keyIndexPos];
        return ret;
    }

    public int getRootObjKey() {
        return _rootObjKey;
    }

    public boolean isDocHolder() {
        return _isDocHolder;
    }

    /**
     * Returns the seqNo of the last entry in the set's detail list plus one: a last seqNo of 12
     * gives 13. An empty set gives 0 + 1 = 1, and a null last entry gives size + 1. The result is
     * one past the highest seqNo only when the list ordering puts that entry last.
     */
    public int getNextSeqNo(int udaSet) {
        List<ProjAttributeDef> projAttrList = getAllAttributeOrder(udaSet);
        int projAttrListSize = projAttrList.size();
        int maxSeqNo = projAttrListSize;
        ProjAttributeDef lastProjAttrDef = null;
        if (projAttrListSize > 0) {
            if ((lastProjAttrDef = projAttrList.get(projAttrListSize - 1)) != null) {
                maxSeqNo = lastProjAttrDef.getSeqNo();
            }
        }

        return maxSeqNo + 1;
    }

    /**
     * Copies the detail lists of every set into a new list in the order project, topic, doc, task,
     * pooled sets, photo; the list-view lists are not included.
     */
    public List<ProjAttributeDef> getAllAttributeList() {
        List<ProjAttributeDef> retList = new LinkedList<>();
        retList.addAll(_projAttrOrder);
        retList.addAll(_topicAttrOrder);
        retList.addAll(_docAttrOrder);
        retList.addAll(_taskAttrOrder);
        retList.addAll(_otherUdaSetTaskAttrOrder);
        retList.addAll(_projPhotoAttrOrder);
        return retList;
    }

    /**
     * Filters a set's detail list by category (1 bia, 2 sda, 3 uda) without checking any view
     * flag; always returns a new list.
     */
    public List<ProjAttributeDef> getAllAttributeOrder(int udaSet, int fieldCategory) {
        List<ProjAttributeDef> attrList = getAllAttributeOrder(udaSet);
        List<ProjAttributeDef> retList = new LinkedList<>();
        for (ProjAttributeDef attr : attrList) {
            if (attr.getCategory() == fieldCategory) {
                retList.add(attr);
            }
        }

        return retList;
    }

    /**
     * For sets -1, 1, 5, 0 and 15 the internal list itself is returned, so a caller that modifies
     * it changes this object. Any other udaSet gets a new list filtered from the pooled lists,
     * which is empty for a set that was never loaded.
     */
    public List<ProjAttributeDef> getAllAttributeOrder(int udaSet) {
        _cat.debug("bia_udaSet is:"+udaSet+"& AC:15");
        if (udaSet == -1) {
            return _projAttrOrder;
        } else if (udaSet == 1) {
            return _topicAttrOrder;
        } else if (udaSet == 5) {
            return _docAttrOrder;
        } else if (udaSet == 0) {
            return _taskAttrOrder;
        }else if(udaSet == 15){
            return _projPhotoAttrOrder;
        }

        List<ProjAttributeDef> retList = new LinkedList<>();
        for (ProjAttributeDef attr : _otherUdaSetTaskAttrOrder) {
            if (attr.getUdaSet() == udaSet) {
                retList.add(attr);
            }
        }

        return retList;
    }

    /**
     * Same as getAllAttributeOrder(udaSet, fieldCategory) but keeps only entries shown in the
     * detail view.
     */
    public List<ProjAttributeDef> getAttributeOrder(int udaSet, int fieldCategory) {
        List<ProjAttributeDef> attrList = getAttributeOrder(udaSet);
        List<ProjAttributeDef> retList = new LinkedList<>();
        for (ProjAttributeDef attr : attrList) {
            if (attr.getCategory() == fieldCategory && attr.isInDetailView()) {
                retList.add(attr);
            }
        }

        return retList;
    }

    /**
     * Always builds a new list holding only the isInDetailView entries of the set, in stored
     * order; unknown sets fall into the pooled branch and come back empty.
     */
    public List<ProjAttributeDef> getAttributeOrder(int udaSet) {
        List<ProjAttributeDef> retList = new LinkedList<>();
        if (udaSet == -1) {
            for (ProjAttributeDef attr : _projAttrOrder) {
                if (attr.isInDetailView()) {
                    retList.add(attr);
                }
            }
        } else if (udaSet == 1) {
            for (ProjAttributeDef attr : _topicAttrOrder) {
                if (attr.isInDetailView()) {
                    retList.add(attr);
                }
            }
        } else if (udaSet == 5) {
            for (ProjAttributeDef attr : _docAttrOrder) {
                if (attr.isInDetailView()) {
                    retList.add(attr);
                }
            }
        } else if (udaSet == 0) {
            for (ProjAttributeDef attr : _taskAttrOrder) {
                if (attr.isInDetailView()) {
                    retList.add(attr);
                }
            }
        }else if(udaSet==15){
            for(ProjAttributeDef attr:_projPhotoAttrOrder){
                if(attr.isInDetailView()){
                    retList.add(attr);
                }
            }
        } else {
            for (ProjAttributeDef attr : _otherUdaSetTaskAttrOrder) {
                if (attr.getUdaSet() == udaSet && attr.isInDetailView()) {
                    retList.add(attr);
                }
            }
        }

        return retList;
    }

    /**
     * Keeps list-view entries of one category that are also flagged for the summary view.
     */
    public List<ProjAttributeDef> getListAttributeOrder(int udaSet, int attrCategory) {
        List<ProjAttributeDef> attrList = getListAttributeOrder(udaSet);
        List<ProjAttributeDef> retList = new LinkedList<>();
        for (ProjAttributeDef attr : attrList) {
            if (attr.getCategory() == attrCategory && attr.isInSummaryView()) {
                retList.add(attr);
            }
        }

        return retList;
    }

    /**
     * Same dispatch as getAllAttributeOrder, applied to the list-view lists: the five fixed sets
     * return the internal list, and other sets get a filtered copy. No summary-view filtering
     * happens here.
     */
    public List<ProjAttributeDef> getListAttributeOrder(int udaSet) {
        List<ProjAttributeDef> retList = new LinkedList<>();
        if (udaSet == -1) {
            return _projListAttrOrder;
        } else if (udaSet == 1) {
            return _topicListAttrOrder;
        } else if (udaSet == 5) {
            return _docListAttrOrder;
        } else if (udaSet == 0) {
            return _taskListAttrOrder;
        }else if(udaSet==15){
            return _projPhotoListAttrOrder;
        }

        for (ProjAttributeDef attr : _otherUdaSetTaskListAttrOrder) {
            if (attr.getUdaSet() == udaSet) {
                retList.add(attr);
            }
        }

        return retList;
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<ProjAttributeDef> getTopicListAttributeOrder() {
        return _topicListAttrOrder;
    }

    public List<ProjAttributeDef> getProjListAttributeOrder() {
        return _projListAttrOrder;
    }

    public List<ProjAttributeDef> getDocListAttributeOrder() {
        return _docListAttrOrder;
    }

    public List<ProjAttributeDef> getTaskListAttributeOrder() {
        return _taskListAttrOrder;
    }

    public List<ProjAttributeDef> getProjPhotoListAttributeOrder(){
        return _projPhotoListAttrOrder;
    }

    /**
     * Only udaSet 0 maps to the task list; every other value is looked up only in the pooled list,
     * so sets such as -1, 1, 5 or 15 return an empty list unless pooled entries report that
     * udaSet.
     */
    public List<ProjAttributeDef> getTaskListAttributeOrder(int udaSet) {
        List<ProjAttributeDef> retList = new LinkedList<>();
        if (udaSet == 0) {
            return _taskListAttrOrder;
        }

        for (ProjAttributeDef attr : _otherUdaSetTaskListAttrOrder) {
            if (attr.getUdaSet() == udaSet) {
                retList.add(attr);
            }
        }

        return retList;
    }

    /**
     * Collects the refNos of BiaDef, SdaDef and UdaDef elements; any other element type keeps the
     * -1 default and, like any negative refNo, is left out.
     */
    private Set<Integer> transToRefNoSet(List defList) {
        Set<Integer> retSet = new HashSet<>();
        Iterator defIterator = defList.iterator();

        while (defIterator.hasNext()) {
            Object obj = defIterator.next();
            int refNo = -1;
            if (obj instanceof BiaDef) {
                refNo = ((BiaDef) obj).getBiaRefNo();
            } else if (obj instanceof SdaDef) {
                refNo = ((SdaDef) obj).getSdaRefNo();
            } else if (obj instanceof UdaDef) {
                refNo = ((UdaDef) obj).getUdaRefNo();
            }

            if (refNo >= 0) {
                retSet.add(refNo);
            }
        }

        return retSet;
    }

    /**
     * Starts with every bia of the set, whatever its view flags, then appends each default whose
     * refNo is not already present and which the ProjBia instance reports as enabled. repeatSet is
     * not updated while appending, so a refNo that appears twice in defaultBiaList is added twice.
     */
    public List<BiaDef> getDefaultBiaOrder(int udaSet, List<BiaDef> defaultBiaList) {
        List<BiaDef> retList = new LinkedList<>();
        retList.addAll(getAllBiaOrder(udaSet));
        Set<Integer> repeatSet = transToRefNoSet(retList);
        Iterator<BiaDef> defaultBiaIterator = defaultBiaList.iterator();

        while (true) {
            BiaDef bia;
            int biaRefNo;
            // Skips defaults already present and returns the list once the default iterator is
            // exhausted.
            do {
                if (!defaultBiaIterator.hasNext()) {
                    return retList;
                }

                bia = defaultBiaIterator.next();
                biaRefNo = bia.getBiaRefNo();
            } while (repeatSet.contains(biaRefNo));

            if (this._projBia.isCanEnabledBIA(bia)) {
                retList.add(bia);
            }
        }
    }

    /**
     * Casts each category 1 entry to BiaDef, which throws ClassCastException if such an entry is
     * not a BiaDef. Detail-view flags are ignored. Each entry is logged at debug level.
     */
    public List<BiaDef> getAllBiaOrder(int udaSet) {
        List<BiaDef> retList = new LinkedList<>();
        List<ProjAttributeDef> attrList = getAllAttributeOrder(udaSet, 1);
        if(attrList.isEmpty()){
            _cat.debug("BIA_is empty?true& udaSet = "+udaSet);
        }
        BiaDef biaDef;
        int i = 0;
        for (ProjAttributeDef attr : attrList) {
            biaDef = (BiaDef) attr;
            if (biaDef != null) {
                retList.add(biaDef);
            }
            _cat.debug("BIA_biatext:" + retList.get(i).getBiaSet());
            i++;
        }
        return retList;
    }

    /**
     * Like getAllBiaOrder(udaSet), but drops bia refNos 3002, 3025 and 8001 unless the project
     * management type equals "traditional" (case-sensitive). If reading the type throws, including
     * a null pp or a null type, the error is logged and the project is treated as traditional, so
     * nothing is dropped.
     */
    public List<BiaDef> getAllBiaOrder(int udaSet, ProjectPath pp) {
        List<BiaDef> retList = new LinkedList<BiaDef>();
        List<ProjAttributeDef> attrList = getAllAttributeOrder(udaSet, 1);
        if (attrList.isEmpty()) {
            _cat.debug("BIA_is empty?true& udaSet = " + udaSet);
        }
        boolean isWBS = true;
        try {
            isWBS = pp.getProjectManagementType().equals("traditional");
        } catch (Exception e) {
            _cat.error("Fail to get project management type: ", e);
        }
        int[] taskRelatedBia = new int[]{3002, 3025, 8001};

        for (ProjAttributeDef attr : attrList) {
            BiaDef biaDef = (BiaDef) attr;
            if (biaDef != null) {
                final int biaRefNo = biaDef.getBiaRefNo();
                if (!isWBS && Arrays.stream(taskRelatedBia).anyMatch(x -> x == biaRefNo)) {
                    continue;
                }
                retList.add(biaDef);
            }
        }

        return retList;
    }

    /**
     * Detail-view bia definitions of the set, in stored order.
     */
    public List<BiaDef> getBiaOrder(int udaSet) {
        List<BiaDef> retList = new LinkedList<>();
        List<ProjAttributeDef> attrList = getAttributeOrder(udaSet, 1);

        for (ProjAttributeDef attr : attrList) {
            BiaDef biaDef = (BiaDef) attr;
            if (biaDef != null && biaDef.isInDetailView()) {
                retList.add(biaDef);
            }
        }

        return retList;
    }

    /**
     * List-view bia definitions of the set that are flagged for the summary view.
     */
    public List<BiaDef> getListBiaOrder(int udaSet) {
        List<BiaDef> retList = new LinkedList<>();
        List<ProjAttributeDef> attrList = getListAttributeOrder(udaSet, 1);
        for (ProjAttributeDef attr : attrList) {
            BiaDef biaDef = (BiaDef) attr;
            if (biaDef != null && biaDef.isInSummaryView()) {
                retList.add(biaDef);
            }
        }

        return retList;
    }

    /**
     * Keeps detail-view entries of the set whose refNo is in none of the four AppConstants groups
     * and is not 1009. The category is not checked, so an sda or uda entry whose refNo equals one
     * of those numbers is dropped too.
     */
    public List<ProjAttributeDef> getGeneralBasicAttrs(int udaSet) {
        List<ProjAttributeDef> retList = new LinkedList<ProjAttributeDef>();
        final List<Integer> taskGeneralSettingBiaRefs = Ints.asList(AppConstants.TASK_GENERAL_SETTING_BIAS);
        final List<Integer> taskGeneralControlBasicBiaRefs = Ints.asList(AppConstants.TASK_GENERAL_CONTROL_BASIC_BIAS);
        final List<Integer> taskGeneralControlFlowBiaRefs = Ints.asList(AppConstants.TASK_GENERAL_CONTROL_FLOW_BIAS);
        final List<Integer> taskScheduleBiaRefs = Ints.asList(AppConstants.TASK_SCHEDULE_BIAS);

        for (ProjAttributeDef attr : getAllAttributeOrder(udaSet)) {
            final int refNo = attr.getRefNo();
            if (!taskGeneralSettingBiaRefs.contains(refNo)
                    && !taskGeneralControlBasicBiaRefs.contains(refNo)
                    && !taskGeneralControlFlowBiaRefs.contains(refNo)
                    && !taskScheduleBiaRefs.contains(refNo)
                    && 1009 != refNo
                    && attr.isInDetailView()) {

                retList.add(attr);
            }
        }

        return retList;
    }

    /**
     * From the task set's (udaSet 0) detail-view bia, keeps only those listed in
     * DEFAULT_TASK_BIAS_NO_GANTT. RefNos 1000, 1007, 1009 and 1052 to 1055 are always removed,
     * even when that array lists them.
     */
    public List<BiaDef> getControlTaskBiaOrder() {
        List<BiaDef> retList = new LinkedList<>();
        List<BiaDef> biaList = getBiaOrder(0);
        boolean isCtrl;
        for (BiaDef bia : biaList) {
            int refNo = bia.getBiaRefNo();
            isCtrl = false;
            for (int i = 0; i < AppConstants.DEFAULT_TASK_BIAS_NO_GANTT.length; ++i) {
                int noGanttRefNo = AppConstants.DEFAULT_TASK_BIAS_NO_GANTT[i];
                if (refNo == noGanttRefNo) {
                    isCtrl = true;
                    break;
                }
            }
            //以下bia不允许控制
            if (refNo == 1000
                    || refNo == 1009
                    || refNo == 1007
                    || refNo == 1052
                    || refNo == 1053
                    || refNo == 1054
                    || refNo == 1055) {
                isCtrl = false;
            }
            if (isCtrl) {
                retList.add(bia);
            }
        }

        return retList;
    }

    /**
     * The result follows the order of TASK_GENERAL_SETTING_BIAS, not the attribute order. A ref
     * with no detail-view bia in the set is skipped, and only the first matching bia for each ref
     * is taken.
     */
    public List<BiaDef> getGeneralSettingBiasOrder(int udaSet) {
        List<BiaDef> retList = new LinkedList<>();
        List<BiaDef> biaList = getBiaOrder(udaSet);
        int[] biaRefs = AppConstants.TASK_GENERAL_SETTING_BIAS;
        int biaRefCount = biaRefs.length;

        for (int index = 0; index < biaRefCount; ++index) {
            int biaRef = biaRefs[index];
            Iterator<BiaDef> biaIterator = biaList.iterator();

            while (biaIterator.hasNext()) {
                BiaDef bia = biaIterator.next();
                if (bia.getBiaRefNo() == biaRef) {
                    retList.add(bia);
                    break;
                }
            }
        }

        return retList;
    }

    /**
     * Same matching as getGeneralSettingBiasOrder, ordered by TASK_GENERAL_CONTROL_BASIC_BIAS.
     */
    public List<BiaDef> getGeneralControlBasicBiasOrder(int udaSet) {
        List<BiaDef> retList = new LinkedList<>();
        List<BiaDef> biaList = getBiaOrder(udaSet);
        int[] biaRefs = AppConstants.TASK_GENERAL_CONTROL_BASIC_BIAS;
        int biaRefCount = biaRefs.length;

        for (int index = 0; index < biaRefCount; ++index) {
            int biaRef = biaRefs[index];
            Iterator<BiaDef> biaIterator = biaList.iterator();

            while (biaIterator.hasNext()) {
                BiaDef bia = biaIterator.next();
                if (bia.getBiaRefNo() == biaRef) {
                    retList.add(bia);
                    break;
                }
            }
        }

        return retList;
    }

    /**
     * Same matching as getGeneralSettingBiasOrder, ordered by TASK_GENERAL_CONTROL_FLOW_BIAS.
     */
    public List<BiaDef> getGeneralControlFlowBiasOrder(int udaSet) {
        List<BiaDef> retList = new LinkedList<>();
        List<BiaDef> biaList = getBiaOrder(udaSet);
        int[] biaRefs = AppConstants.TASK_GENERAL_CONTROL_FLOW_BIAS;
        int biaRefCount = biaRefs.length;

        for (int index = 0; index < biaRefCount; ++index) {
            int biaRef = biaRefs[index];
            Iterator<BiaDef> biaIterator = biaList.iterator();

            while (biaIterator.hasNext()) {
                BiaDef bia = biaIterator.next();
                if (bia.getBiaRefNo() == biaRef) {
                    retList.add(bia);
                    break;
                }
            }
        }

        return retList;
    }

    public ProjBia getProjBia() {
        return _projBia;
    }

    /**
     * RefNos of the set's detail-view sda entries, in stored order.
     */
    public List<Integer> getSdaRefNoOrder(int udaSet) {
        List<Integer> retList = new LinkedList<>();
        List<ProjAttributeDef> attrList = getAttributeOrder(udaSet, 2);

        for (ProjAttributeDef attr : attrList) {
            retList.add(attr.getRefNo());
        }

        return retList;
    }

    /**
     * Starts from the detail-view sda of the set, then appends each default whose refNo is not yet
     * present. Unlike the bia version there is no enable check, and duplicates inside
     * defaultSdaList are each appended.
     */
    public List<SdaDef> getDefaultSdaOrder(int udaSet, List<SdaDef> defaultSdaList) {
        List<SdaDef> retList = new LinkedList<>();
        retList.addAll(getSdaOrder(udaSet));
        Set<Integer> repeatSet = transToRefNoSet(retList);
        Iterator<SdaDef> defaultSdaIterator = defaultSdaList.iterator();

        while (defaultSdaIterator.hasNext()) {
            SdaDef sda = defaultSdaIterator.next();
            int sdaRefNo = sda.getSdaRefNo();
            if (!repeatSet.contains(sdaRefNo)) {
                retList.add(sda);
            }
        }

        return retList;
    }

    /**
     * Casts each detail-view category 2 entry to SdaDef.
     */
    public List<SdaDef> getSdaOrder(int udaSet) {
        List<SdaDef> retList = new LinkedList<>();
        List<ProjAttributeDef> attrList = getAttributeOrder(udaSet, 2);

        for (ProjAttributeDef attr : attrList) {
            SdaDef sdaDef = (SdaDef) attr;
            if (sdaDef != null) {
                retList.add(sdaDef);
            }
        }

        return retList;
    }

    /**
     * List-view sda entries of the set that are flagged for the summary view.
     */
    public List<SdaDef> getListSdaOrder(int udaSet) {
        List<SdaDef> retList = new LinkedList<>();
        List<ProjAttributeDef> attrList = getListAttributeOrder(udaSet, 2);

        for (ProjAttributeDef attr : attrList) {
            SdaDef sdaDef = (SdaDef) attr;
            if (sdaDef != null && sdaDef.isInSummaryView()) {
                retList.add(sdaDef);
            }
        }

        return retList;
    }

    public ProjSda getProjSda() {
        return _projSda;
    }

    /**
     * RefNos of the set's detail-view uda entries, in stored order.
     */
    public List<Integer> getUdaRefNoOrder(int udaSet) {
        List<Integer> retList = new LinkedList<>();
        List<ProjAttributeDef> attrList = getAttributeOrder(udaSet, 3);

        for (ProjAttributeDef attr : attrList) {
            retList.add(attr.getRefNo());
        }

        return retList;
    }

    /**
     * Casts each detail-view category 3 entry to UdaDef.
     */
    public List<UdaDef> getUdaOrder(int udaSet) {
        List<UdaDef> retList = new LinkedList<>();
        List<ProjAttributeDef> attrList = getAttributeOrder(udaSet, 3);

        for (ProjAttributeDef attr : attrList) {
            UdaDef udaDef = (UdaDef) attr;
            if (udaDef != null) {
                retList.add(udaDef);
            }
        }

        return retList;
    }

    /**
     * List-view uda entries of the set that are flagged for the summary view.
     */
    public List<UdaDef> getListUdaOrder(int udaSet) {
        List<UdaDef> retList = new LinkedList<>();
        List<ProjAttributeDef> attrList = getListAttributeOrder(udaSet, 3);

        for (ProjAttributeDef attr : attrList) {
            UdaDef udaDef = (UdaDef) attr;
            if (udaDef != null && udaDef.isInSummaryView()) {
                retList.add(udaDef);
            }
        }

        return retList;
    }

    public ProjUda getProjUda() {
        return _projUda;
    }

    /**
     * Passes the team to each of the three sources that is not null. The already-built attribute
     * lists are not rebuilt.
     */
    public void resetProjTeam(ProjTeam projTeam) {
        if (_projBia != null) {
            _projBia.setProjTeam(projTeam);
        }

        if (_projSda != null) {
            _projSda.setProjTeam(projTeam);
        }

        if (_projUda != null) {
            _projUda.setProjTeam(projTeam);
        }

    }

    /**
     * RefNos 1000 to 1062 index the name array at refNo - 1000, so 1007 reads element 7; this
     * needs at least 63 names. Any other refNo returns an empty string.
     */
    public String getTaskBiaName(int refNo) {
        if (refNo >= 1000 && refNo <= 1062) {
            return AppConstants.TASK_BIA_NAME_ARRAY[refNo - 1000];
        }
        return "";
    }

    /**
     * A refNo is editable unless it appears in TASK_NOT_EDIT_BIAS, so unknown refNos count as
     * editable.
     */
    public boolean canBeEditBia(int refNo) {
        for (int no : AppConstants.TASK_NOT_EDIT_BIAS) {
            if (refNo == no) return false;
        }
        return true;
    }

}
