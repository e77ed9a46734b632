package com.fenmetia.tm.data.jasperreports;

import java.util.HashMap;

/**
 * Bean used to construct a drawing list report<br>
 */
public class DrawingListBean
{
	/**
	 * Text fields start as empty strings, so a bean whose setters were never called yields ""
	 * rather than null.
	 */
	String docDwgNo = "";
    String docDwgTitle = "";
    String lastModify = "";
    String verified = "";
    String requiredDocStatus = "";
    
    /**
     * Raw maps keyed by string. Each setXxxMap method adds or overwrites one entry rather than
     * replacing the map. The getters return the live map, so changes made through them show up in
     * this bean.
     */
    HashMap versionMap = new HashMap();
    HashMap stateMap = new HashMap();
    HashMap udaMap = new HashMap();
    HashMap sdaMap = new HashMap();
    
    /**
     * Kept as text, not a number, and starts as "0" until setItemNumber is called.
     */
    String itemNumber = "0";


    /**
     * constructor
     */
    public DrawingListBean() 
    {
    }
    
    
    /**
     * @return the verified
     */
    public String getVerified() {
    	
    	return verified;
    }
    
    
    /**
     * @param verified the verified to set
     */
    public void setVerified(String verified) {
    	
    	this.verified = verified;
    }
    
    
    /**
     * @return the docDwgNo
     */
    public String getDocDwgNo() {
    	
    	return docDwgNo;
    }
    
    
    /**
     * @param docDwgNo the docDwgNo to set
     */
    public void setDocDwgNo(String docDwgNo) {
    	
    	this.docDwgNo = docDwgNo;
    }
    
    
    /**
     * @return the docDwgTitle
     */
    public String getDocDwgTitle() {
    	
    	return docDwgTitle;
    }
    
    
    /**
     * @param docDwgTitle the docDwgTitle to set
     */
    public void setDocDwgTitle(String docDwgTitle) {
    	
    	this.docDwgTitle = docDwgTitle;
    }
    
    
    /**
     * @return the lastModify
     */
    public String getLastModify() {
    	
    	return lastModify;
    }
    
    
    /**
     * @param lastModify the lastModify to set
     */
    public void setLastModify(String lastModify) {
    	
    	this.lastModify = lastModify;
    }
    
    
    /**
     * @return the requiredDocStatus
     */
    public String getRequiredDocStatus() {
    	
    	return requiredDocStatus;
    }
    
    
    /**
     * @param requiredDocStatus the requiredDocStatus to set
     */
    public void setRequiredDocStatus(String requiredDocStatus) {
    	
    	this.requiredDocStatus = requiredDocStatus;
    }


	/**
	 * @return the versionMap
	 */
	public HashMap getVersionMap() {
		return versionMap;
	}


	/**
	 * Puts an entry into the versionMap.
	 * @param key the key
	 * @param value the value
	 */
	public void setVersionMap(String key, String value) {
		// Putting a key that already exists replaces its earlier value.
		this.versionMap.put(key, value);
	}


	/**
	 * @return the stateMap
	 */
	public HashMap getStateMap() {
		return stateMap;
	}


	/**
	 * Puts an entry into the stateMap.
	 * @param key the key
	 * @param value the value
	 */
	public void setStateMap(String key, String value) {
		this.stateMap.put(key, value);
	}


	/**
	 * @return the udaMap
	 */
	public HashMap getUdaMap() {
		return udaMap;
	}


	/**
	 * Puts an entry into the udaMap.
	 * @param key the key
	 * @param value the value
	 */
	public void setUdaMap(String key, String value) {
		this.udaMap.put(key, value);
	}


	/**
	 * @return the sdaMap
	 */
	public HashMap getSdaMap() {
		return sdaMap;
	}


	/**
	 * Puts an entry into the sdaMap.
	 * @param key the key
	 * @param value the value
	 */
	public void setSdaMap(String key, String value) {
		this.sdaMap.put(key, value);
	}


	/**
	 * numbering itemNumber<br>
	 * @return the itemNumber
	 */
	public String getItemNumber() {
		return itemNumber;
	}


	/**
	 * @param itemNumber the itemNumber to set
	 */
	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}
}
