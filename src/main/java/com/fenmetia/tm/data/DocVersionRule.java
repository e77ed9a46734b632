/*
 * Indexes a list of DocVersion entries so callers can look a version up by definition key and
 * version text, and step forward to the next draft or official version. The constructor builds
 * three maps in one pass: the entry by "key#version", its position within its definition's group,
 * and the group itself as a Vector in list order. The lookup methods then only read these maps.
 */
package com.fenmetia.tm.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DocVersionRule {
  private HashMap allVersions; // key is "docVersionDefKey#version", the same key
								// is used by allVersionIndex
  private HashMap allVersionIndex;
  private HashMap allVersionSets; // key is the docVersionDefKey as a String
  
  public DocVersionRule(int companyKey, List docVersionList) {

    allVersions = new HashMap();
    allVersionIndex = new HashMap();
    allVersionSets = new HashMap();

    Iterator it = docVersionList.iterator();
    DocVersion docVer;
    Vector v;
    // j counts the position within the current group and restarts at 0 when a new def key is first
    // seen. Stored positions therefore match Vector indexes when each def key's entries are
    // contiguous in the list.
    int j = 0;
    
    while (it.hasNext()) {
      docVer = (DocVersion) it.next();
      
      v = (Vector) allVersionSets.get(docVer.getDocVersionDefKey() + "");

      if (v == null) {
        v = new Vector();
        v.add(docVer);
        allVersionSets.put(docVer.getDocVersionDefKey() + "", v);
        j = 0;
      } else {
        v.add(docVer);
        j++;
      }

      // A repeated key#version replaces the earlier map entries, while the Vector keeps both
      // entries.
      allVersions.put(docVer.getDocVersionDefKey() + "#" + docVer.getVersion(), docVer);
      allVersionIndex.put(docVer.getDocVersionDefKey() + "#" + docVer.getVersion(), j);
    }
     
  }

  public DocVersion getDocVersion(int docVersionDefKey, String ver) {
    return (DocVersion) this.allVersions.get(docVersionDefKey + "#" + ver);
  }

  /**
   * Example: group 5 holds [1.0 D, 1.1 O, 2.0 D]; "5#1.1" has index 1, so the scan starts at 2 and
   * returns 2.0. An unknown key or version, or no later draft, gives null.
   */
  public DocVersion getNextDraftVersion(int docVersionDefKey, String ver) {
    Vector v = (Vector) this.allVersionSets.get(docVersionDefKey + "");
    Integer ind = (Integer) this.allVersionIndex.get(docVersionDefKey + "#" + ver);

    if (v != null && ind != null) {
      int i = ind.intValue();

      for (i = i + 1; i < v.size(); i++) {
        DocVersion dv = (DocVersion) v.get(i);
        if (dv.isDraft()) return dv;
      }
    }
    return null;
  }
  
  public DocVersion getNextOfficialVersion(int docVersionDefKey, String ver) {
	    Vector v = (Vector) this.allVersionSets.get(docVersionDefKey + "");
	    Integer ind = (Integer) this.allVersionIndex.get(docVersionDefKey + "#" + ver);

	    if (v != null && ind != null) {
	      int i = ind.intValue();
	      for (i = i + 1; i <= v.size() -1; i++) {
	        DocVersion dv = (DocVersion) v.get(i);
	        if (dv.isOfficial()) return dv;
	      }
	    }
	    return null;
	  }
  
  public boolean isValid(int docVersionDefKey, String ver){
	  DocVersion dv = getDocVersion(docVersionDefKey, ver);
	  return (dv != null);
  }
  
  /**
   * Compares through the getter, so a stored null flag reads as "" and yields false instead of
   * throwing.
   */
  public boolean isDraft(int docVersionDefKey, String ver){
	  DocVersion dv = getDocVersion(docVersionDefKey, ver);
	  return (dv != null && "D".equals(dv.getDraftOfficialFlag()));
  }
  public boolean isOfficial(int docVersionDefKey, String ver){
	  DocVersion dv = getDocVersion(docVersionDefKey, ver);
	  return (dv != null && "O".equals(dv.getDraftOfficialFlag()));
	  
  }
}
