/*
 * Chooses the document version definition for a project's documents from its ProjDocVersionMapping
 * rules, then asks DocVersionRule for the next draft or official version. Each of a document's
 * knowledge keys is matched to a mapping directly, through ancestors in the knowledge tree, or
 * through the default "0" mapping picked once by init. Among the mappings found, the lowest seqNO
 * wins, and -1 means none applies.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProjDocVersionRule {
  /**
   * Raw list whose elements are cast to ProjDocVersionMapping; init reads it once, so mappings
   * added later can match but never become the default.
   */
  private List ProjDocVersionMappings;
  private DocVersionRule docVerRule;
  private KnowledgeRoot kmRoot;

  private boolean hasDefaultDocDef = false;
  private ProjDocVersionMapping defaultPDM;

  public ProjDocVersionRule(List _ProjDocVersionMappings, DocVersionRule _docVerRule, KnowledgeRoot _kmRoot) {
    this.ProjDocVersionMappings = _ProjDocVersionMappings;
    this.docVerRule = _docVerRule;
    this.kmRoot = _kmRoot;

    this.init();
  }

  //取得下一個草稿版
  public DocVersion getNextDraftVersion(Doc doc) {
     int docVerDefKey = this.findDocVerDefKey(doc);
     return this.docVerRule.getNextDraftVersion(docVerDefKey, doc.getCurrVersion());
  }
  //取得下一個正式版
  public DocVersion getNextOfficialVersion(Doc doc) {
     int docVerDefKey = this.findDocVerDefKey(doc);
     return this.docVerRule.getNextOfficialVersion(docVerDefKey, doc.getCurrVersion());
  }

  public int findDocVerDefKey(String knowledges){
    int knowledgeKey = 0;      
    ProjDocVersionMapping pdm = null;
    ProjDocVersionMapping foundPDM = null;
    List foundPDMS = new ArrayList();
    String knowledgeKeyStr = "";
    List knowledgeKeys = CtuUtil.makeTokens(knowledges, ",");
    // An empty key list becomes the sentinel -2, which findDocVerMapping lets through only so it
    // can fall back to the default mapping.
    if(knowledgeKeys.size()<=0) knowledgeKeys.add("-2");
    for(Iterator iter = knowledgeKeys.iterator(); iter.hasNext();){
      knowledgeKeyStr = (String)iter.next();
      try{
        knowledgeKey = Integer.parseInt(knowledgeKeyStr);
        pdm = findDocVerMapping(knowledgeKey);
        if( pdm != null ){
          foundPDMS.add(pdm);
        }
      }catch(java.lang.NumberFormatException nfe){}
    }
    if(foundPDMS.isEmpty()) return -1;

    // Keeps the lowest seqNO: if key 7 maps to seq 2 and key 9 to seq 1, key 9's docVerDefKey is
    // returned; on equal seqNOs the earlier key's mapping stays.
    for(int i=0; i<foundPDMS.size(); i++){
      pdm = (ProjDocVersionMapping)foundPDMS.get(i);
      if( foundPDM == null ){
        foundPDM = pdm;
      }else{
        if( pdm.isPriorTo(foundPDM) ) {
          foundPDM = pdm;
        }
      }
    }
    return foundPDM == null ? -1 : foundPDM.getDocVerDefKey();
  }

  public int findDocVerDefKey(Doc doc){
    return findDocVerDefKey(doc.getKnowledgeTypes());
  }

  public int findDocVerDefKey(int knowledgeKey){
    ProjDocVersionMapping pdm = findDocVerMapping( knowledgeKey );
    return ( pdm == null ? -1: pdm.getDocVerDefKey() );
  }

  private ProjDocVersionMapping findDocVerMapping(int knowledgeKey){

    ProjDocVersionMapping pdm = null;

    // Negative keys other than -2 match nothing, not even the default.
    if( knowledgeKey < 0 && knowledgeKey != -2 ) return null;

    for( Iterator iter = ProjDocVersionMappings.iterator(); iter.hasNext();  ){
          pdm = (ProjDocVersionMapping) iter.next();
          // The first mapping in list order whose tokens include the key wins, regardless of
          // seqNO.
          if( pdm.applyForKnowledge(knowledgeKey) ) return pdm;
    }

    if( knowledgeKey == 0 ) return hasDefaultDocDef ? defaultPDM : null;

    if( knowledgeKey > 0 ){
      //級連查找, 先找parent, 再找grandparent ....
      Knowledge knowledge = kmRoot.getKnowledge(knowledgeKey);
      while (knowledge != null && knowledge.getParentObjKey() >= 0) {
        // The recursive call climbs the rest of the chain itself; with a default present it never
        // returns null, so this loop ends after one step.
        pdm = findDocVerMapping(knowledge.getParentObjKey());
        if (pdm != null) {
          return pdm;
        }
        else{
           knowledge = this.kmRoot.getKnowledge(knowledge.getParentObjKey());
        }
      }
    }

    //default
    return hasDefaultDocDef ? defaultPDM : null;
  }

  private void init(){
    ProjDocVersionMapping pdm = null;
    ProjDocVersionMapping candidate = null;

    for( Iterator iter = ProjDocVersionMappings.iterator(); iter.hasNext();  ){
          pdm = (ProjDocVersionMapping) iter.next();
          if( pdm.applyForAllKindsOfDocs() ){
            if( candidate == null )
              candidate = pdm;
            else{
              if( pdm.isPriorTo(candidate) )
                candidate = pdm;
            }
          }
    }
    if(candidate != null){
      hasDefaultDocDef = true;
      defaultPDM = candidate;
    }
  }

  public void setKMRoot( KnowledgeRoot _kmRoot ){
		this.kmRoot = _kmRoot;
	}
}
