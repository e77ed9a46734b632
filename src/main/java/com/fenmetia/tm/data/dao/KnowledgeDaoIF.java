/*
 * Contract for reading and changing knowledge rows and for listing search roots, keyed by company
 * and object keys. KnowledgeDao implements it, and its subclasses only vary the db type, so code
 * written against this interface can be given any of them.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.RootObjectForSearch;

import java.util.List;

public interface KnowledgeDaoIF {
    List<Knowledge> loadAllKnowledges(int companyKey);
    
    Knowledge loadKnowledge(int companyKey, int knowledgeObjKey);
    
    List<RootObjectForSearch> loadRootObjectForSearchs(int companyKey);
    
    void createKnowledge(int companyKey, int knowledgeObjKey, int parentObjKey, 
            int seqNO, String name, String description, String isArchivedFlag, int docSecurityPolicyKey);
    
    void updateKnowledge(int companyKey, int knowledgeObjKey, int parentObjKey, 
            int seqNO, String name, String description, String isArchivedFlag, int docSecurityPolicyKey);
    
    void moveKnowledge(int companyKey, int knowledgeObjKey, int parentObjKey, int seqNO);
    
    void updateKnowledgeSeqNo(int knowledgeObjKey, int seqNO);
    
    List<Integer> getKnowledgeObjKeys(int parentObjKey);
}
