/*
 * Assigns document serial numbers from project-level numbering schemes and maintains those schemes
 * and their project mappings. The fetchSn overloads load the project and ask getNumberingGenerator
 * for a generator. That method walks each knowledge key up its parent chain until a project
 * mapping contains it, then keeps the match with the lowest seqNo. The generator's
 * ProjVarGenerator draws each counter value from getAndIncreaseLastSn, which saves the incremented
 * value. Other methods turn form fields into ProjDocNumberingScheme rows, build a default mapping
 * for a project with none, and replace a project's mappings wholesale.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAtomic;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.NumberingScheme;
import com.fenmetia.tm.data.ProjDocNumberingScheme;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.SnGeneratorDaoIF;
import com.fenmetia.tm.data.numbering.NumberingGenerator;
import com.fenmetia.tm.db.GenKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SnGeneratorIFImpl implements SnGeneratorIF{

	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private SnGeneratorDaoIF snGeneratorDao;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
	private GenKey genKey;
	private int _maxLifeTimeInSec;
	

	public void start() {
	}
	
	public void stop() {
	}
	
	@Override
	@Transactional @TransRetryAtomic
	public String fetchSn(Company company, int projObjKey, int docType, String knowledgeTypes, FormSetting fs, String snFsName) {
		// Defaults to an empty string, so the form value is read only when a form is given and
		// snFsName is non-blank.
		String newSn = "";
		if (fs != null && snFsName != null && !snFsName.trim().equals("")) {
			newSn = fs.getValue(snFsName);
		}
		return fetchSn(company, projObjKey, docType, knowledgeTypes, newSn);
	}
	
	@Transactional @TransRetryAtomic
	public String fetchSn(Company company, int projObjKey, int docType, String knowledgeTypes, String newSn) {
		// Treats the call as a first-time create with no old knowledge or serial, so a generated
		// number is taken whenever a scheme applies and the doc type allows it.
		return fetchSn(company, projObjKey, true, docType, "", knowledgeTypes, "", newSn);
	}
	
	@Override
	@Transactional @TransRetryAtomic
	public String fetchSn(Company company, int projObjKey, Doc oldDoc, String newKnowledge, String newSn) {
		// Passes the document's current knowledge types and serial so the private overload can
		// keep the old serial when the scheme does not change.
		return fetchSn(company, projObjKey, false, oldDoc.getDocType(), oldDoc.getKnowledgeTypes(), newKnowledge, oldDoc.getSerialNumber(), newSn);
	}
	
	/**
	 * Returns an empty string if the project lookup fails. With no generator for the new
	 * knowledge, the caller's newSn is used. For doc types excluded by shouldGenSnForDocType,
	 * newSn is kept on create and oldSn on edit. Otherwise a create always consumes a number,
	 * while an edit consumes one only when the old knowledge had no scheme or a different scheme
	 * key.
	 */
	private String fetchSn(Company company, int projObjKey, boolean firstTimeCreate, int docType, String oldKnowledge, String knowledge, String oldSn, String newSn) {
		Project proj;
		try {
			proj = projectIF.getProject(company, projObjKey);
		} catch (ServerException e) {
			e.printStackTrace();
			return "";
		}
		NumberingGenerator newGenerator = getNumberingGenerator(company, proj, knowledge);
		if (newGenerator != null) {
			if (!shouldGenSnForDocType(docType)) {
				return firstTimeCreate ? (newSn != null ? newSn : "") : (oldSn != null ? oldSn : "");
			} else {
				if (firstTimeCreate) {
					return newGenerator.generate();
				} else {
					NumberingGenerator oldGenerator = getNumberingGenerator(company, proj, oldKnowledge);
					// Example: old and new knowledge both resolve to scheme key 5, so oldSn is
					// returned and the scheme's counter is not advanced.
					if (oldGenerator == null || newGenerator.getSchemeKey() != oldGenerator.getSchemeKey()) {
						return newGenerator.generate();
					} else {
						return oldSn != null ? oldSn : "";
					}
				}
			}
		} else {
			return newSn != null ? newSn : "";
		}
	}

	/**
	 * Finds the generator of the lowest-ordered project scheme that matches
	 * the given knowledge keys or one of their ancestors.
	 *
	 * @param company
	 * @param project
	 * @param knowledgeTypes knowledge object keys
	 * @return the matching NumberingGenerator, or null if none applies
	 */
	public NumberingGenerator getNumberingGenerator(
			Company company, Project project, String knowledgeTypes) {
		List<ProjDocNumberingScheme> resultSchemes = new ArrayList<ProjDocNumberingScheme>();
		List<ProjDocNumberingScheme> schemes = getProjSchemesByProject(company.getCompanyKey(), project.getProjObjKey());

		// An empty key list becomes the single key -2, the same key the default mapping at
		// getProjDocNumberingSchemeOrDefaultNumberingMapping lists for scheme -1.
		List<String> kms = CtuUtil.makeTokens(knowledgeTypes);
		KnowledgeRoot kmRoot = knowledgeIF.getKnowledgeRoot(company);
		if (kms.size() <= 0) {
			kms.add(String.valueOf(-2));
		}
		int kmIndex = 0;
		String kmKeyStr = kms.size() > kmIndex ? kms.get(kmIndex++) : null;
		while (kmKeyStr != null) {
			ProjDocNumberingScheme selectedScheme = null;
			// No break, so when several mappings contain the key, the last one in list order is
			// kept.
			for (ProjDocNumberingScheme scheme : schemes) {
				if (scheme.containKnowledgeKey(kmKeyStr)) {
					selectedScheme = scheme;
				}
			}
			if (selectedScheme == null) {
				// A non-numeric token that matches no mapping makes parseInt throw here.
				int kmKey = Integer.parseInt(kmKeyStr);
				// Climbs to the parent key while no mapping matches. Example: token 12 with parent
				// 4, and 4 with parent 0. The loop tries 12, then 4, then 0, and 0 can still match
				// a mapping such as "0,-2". If 0 does not match, the loop moves to the next token
				// because 0 is not positive.
				if (kmKey > 0) {
					Knowledge knowledge = kmRoot.getKnowledge(kmKey);
					if (knowledge != null && knowledge.getParentObjKey() >= 0) {
						kmKeyStr = String.valueOf(knowledge.getParentObjKey());
					} else {
						kmKeyStr = kms.size() > kmIndex ? kms.get(kmIndex++) : null;
					}
				} else {
					kmKeyStr = kms.size() > kmIndex ? kms.get(kmIndex++) : null;
				}
			} else {
				// Each token adds at most one scheme, and two tokens may add the same one.
				resultSchemes.add(selectedScheme);
				kmKeyStr = kms.size() > kmIndex ? kms.get(kmIndex++) : null;
			}
		}

		// Sorting by seqNo makes the lowest seqNo win across tokens. Example: token A resolves to
		// seqNo 3 and token B to seqNo 1, so B's scheme is used.
		Collections.sort(resultSchemes, new ProjDocNumberingSchemeComparator());
		if (resultSchemes.size() > 0) {
			int numberingSchemeKey = resultSchemes.get(0).getNumberingSchemeKey();
			// A scheme key of -1 gives no generator, so fetchSn falls back to the caller's newSn.
			if (numberingSchemeKey == -1) return null;
			NumberingScheme numberingScheme = getNumberingScheme(company, numberingSchemeKey);
			return new NumberingGenerator(numberingSchemeKey,
					numberingScheme.getSchemePattern(),
					new ProjVarGenerator(numberingScheme.getCompanyKey(),
						numberingScheme.getSchemeKey(),
						project.getProjBase().getProjID())
			);
		} else {
			return null;
		}
	}
	
	/**
	 * Supplies the generator with the project ID and counter values. Each nextNumbering call
	 * writes an increment, so every call uses up a number.
	 */
	public class ProjVarGenerator extends NumberingGenerator.VarGenerator {
		private int companyKey;
		private int schemeKey;
		private String projId;
		
		public ProjVarGenerator(int companyKey, int schemeKey, String projId) {
			this.companyKey = companyKey;
			this.schemeKey = schemeKey;
			this.projId = projId;
		}
		
		@Override
		public long nextNumbering() {
			return getAndIncreaseLastSn(companyKey, schemeKey);
		}
		
		@Override
		public CharSequence getProjId() {
			return projId;
		}

	}
	
	class ProjDocNumberingSchemeComparator implements Comparator<ProjDocNumberingScheme>{

		@Override
		public int compare(ProjDocNumberingScheme pdvm1,
				ProjDocNumberingScheme pdvm2) {
			// Orders mappings by ascending seqNo.
			return pdvm1.getSeqNo() - pdvm2.getSeqNo();
		}
		
	}
	
	@Transactional @TransRetryAtomic
	public long getAndIncreaseLastSn(int companyKey, int schemeKey) {
		NumberingScheme scheme = snGeneratorDao.loadNumberingScheme(schemeKey);
		long sn = -1;
		sn = scheme.getSnLast() + 1;
		if (sn < scheme.getSnMin() || sn > scheme.getSnMax()) {
			sn = scheme.getSnMin();
		}
		scheme.setSnLast(sn);
		snGeneratorDao.updateNumberingScheme(companyKey, scheme);
		return sn;
	}
	
	/**
	 * 
	 * @param companyKey
	 * @return List<NumberingScheme>, all the NumberingSchemes of the company
	 */
	public List<NumberingScheme> getNumberingSchemes(int companyKey){
		return snGeneratorDao.loadNumberingSchemes(companyKey);
	}
	
	public NumberingScheme getNumberingScheme(Company company, int schemeKey){
		return snGeneratorDao.loadNumberingScheme(schemeKey);
	}

	@Transactional @TransRetryAtomic
	public NumberingScheme createNumberingScheme(Company company, NumberingScheme scheme){
		// Takes the key from the "sn_generator_key" sequence, and returns null when no row was
		// inserted.
		scheme.setSchemeKey(genKey.genKey("sn_generator_key"));//generate numberingScheme key
		scheme.setCompanyKey(company.getCompanyKey());
		int inserted = snGeneratorDao.createNumberingScheme(scheme);
		return (inserted > 0) ? scheme : null;
	}
	
	@Transactional @TransRetryAtomic
	public int updateNumberingScheme(Company company, NumberingScheme scheme){
		return snGeneratorDao.updateNumberingScheme(company.getCompanyKey(), scheme);
	}
	
	@Transactional @TransRetryAtomic
	public int deleteNumberingScheme(Company company, int schemeKey){
		return snGeneratorDao.deleteNumberingScheme(company.getCompanyKey(), schemeKey);
	}
	
	@Transactional @TransRetryAtomic
	public int restNumberingSchemeSn (Company company, int schemeKey){
		NumberingScheme scheme = getNumberingScheme(company, schemeKey);
		// With last set to -1, the next getAndIncreaseLastSn computes 0, which is replaced by
		// snMin whenever snMin is above 0.
		scheme.setSnLast(-1);
		return this.updateNumberingScheme(company, scheme);
	}
	
	public List<ProjDocNumberingScheme> getProjSchemesByProject(int companyKey, int projObjKey){
    	return snGeneratorDao.loadProjSchemes(companyKey, projObjKey);
    }
	
	public List<ProjDocNumberingScheme> getUsedProjSchemes(int companyKey){
    	return snGeneratorDao.loadUsedProjSchemes(companyKey);
    }
	
	/**
	 * Stored mappings are returned as they are. Only when the project has none is a default built.
	 * Scheme -1 gets seqNo 1 and knowledge keys "0,-2". Every other scheme gets key -1 and seqNos
	 * 2, 3, and so on, in list order. Example: schemes [7, -1, 9] give -1 at seq 1, 7 at seq 2 and
	 * 9 at seq 3.
	 */
	public List<ProjDocNumberingScheme> getProjDocNumberingSchemeOrDefaultNumberingMapping(Company company, int projObjKey,
			List<NumberingScheme> allNumberingSchemes) {
		int companyKey = company.getCompanyKey();
		List<ProjDocNumberingScheme> allProjSchemes = getProjSchemesByProject(companyKey, projObjKey);
    	if (allProjSchemes.isEmpty()){
    		// create default ProjDocNumberingScheme mapping
    		allProjSchemes = new ArrayList<ProjDocNumberingScheme>();
    		Map<String, ProjDocNumberingScheme> tmp = new HashMap<String, ProjDocNumberingScheme>();
			if (allNumberingSchemes != null) {
    			int count = 2;
    			for (NumberingScheme scheme : allNumberingSchemes) {
    				String defaultKnowledgeKey = String.valueOf(-1);
    				int seqNo = 1;
    				if (scheme.getSchemeKey() == -1){
    					defaultKnowledgeKey = "0,-2";
    				} else {
    					seqNo = count;
    					count++;
    				}
    				ProjDocNumberingScheme pdns = new ProjDocNumberingScheme(companyKey, projObjKey, defaultKnowledgeKey, scheme.getSchemeKey(), seqNo);
    				tmp.put(String.valueOf(seqNo), pdns);
    			}
    			
    			// Reads the built mappings back by seqNo so the list comes out in seqNo order. A
    			// second -1 scheme would have replaced the first in tmp under key "1".
    			for (int i = 1; i < count; i++) {
    				ProjDocNumberingScheme pdns = tmp.get(String.valueOf(i));
    				if (pdns != null) {
    					allProjSchemes.add(pdns);
    				}
    			}
    		}
    	}
		return allProjSchemes;
	}
	/**
	 * Maps each comma-separated knowledge key to its scheme key, with later mappings overwriting
	 * earlier ones for the same key.
	 */
	public HashMap<String, String> getKmKeyToNumberingSchemeKeyMap(List<ProjDocNumberingScheme> allProjDocNumberingScheme){
		HashMap<String, String> result = new HashMap<String, String>();
		if (allProjDocNumberingScheme != null) {
			for (ProjDocNumberingScheme projScheme : allProjDocNumberingScheme) {
				int numberingSchemeKey = projScheme.getNumberingSchemeKey();
                List<String> kmKeys = CtuUtil.makeTokens(projScheme.getKnowledgeObjKeys(), ",");
                for (String kmKey : kmKeys) {
                	result.put(kmKey, ""+numberingSchemeKey);
                }
            }
		}
		return result;
	}

	public Map<String, String> getAllNumberingSchemeKeyToNameMapping(List<NumberingScheme> allNumberingSchemes){
		Map<String, String> result = new HashMap<String, String>();
        if (allNumberingSchemes != null) {
			for (NumberingScheme scheme : allNumberingSchemes) {
				result.put(String.valueOf(scheme.getSchemeKey()), scheme.getSchemeName());
			}
		}
		return result;
	}
	
	@Transactional @TransRetryAtomic
	public void saveProjNumberingSchemes(int companyKey, int projObjKey, 
			List<ProjDocNumberingScheme> projSchemes){
		// Deletes all of the project's mappings before inserting the new ones, so the given list
		// fully replaces them inside one transaction.
		snGeneratorDao.deleteProjScheme(companyKey, projObjKey);
		for (ProjDocNumberingScheme projScheme : projSchemes) {
			snGeneratorDao.createProjScheme(companyKey, projObjKey, 
						projScheme.getKnowledgeObjKeys(), 
						projScheme.getNumberingSchemeKey(), 
						projScheme.getSeqNo());
		}
		// Evicts the project's cached object after its mapping rows change.
		objIF.removeCachedObject(companyKey, projObjKey);
	}

	public List<ProjDocNumberingScheme> formSettingToProjDocNumberingScheme(Company company, User user,
			int projObjKey, FormSetting fs, LicenseKey licenseKey) {
		int companyKey = company.getCompanyKey();
		List<ProjDocNumberingScheme> projSchemeList = new LinkedList<ProjDocNumberingScheme>();
		List<NumberingScheme> schemes = getNumberingSchemes(company.getCompanyKey());
		// include the non-scheme entry
		schemes.add(NumberingScheme.newNonScheme(company, user));
		List<Integer> schemeIds = new ArrayList<Integer>();
		for (NumberingScheme numberingScheme : schemes){
			schemeIds.add(numberingScheme.getSchemeKey());
		}
		// Knowledge-based mapping is only read for the "enterprise" edition with the KM module.
		// Otherwise only the all-documents field pair is read, and seqNos follow scheme list order
		// from 1.
		boolean canDo = licenseKey.getSoftwareEdition().equals("enterprise") && company.hasKMModule();
		HashMap<String, StringBuilder> schemeKeyToKmKeys = new HashMap<String, StringBuilder>();
		if (canDo){
			HashMap<String, ProjDocNumberingScheme> projSchemeMap = getProjNumberingSchemeMap(company, projObjKey, schemes);
			int kmSize = knowledgeIF.getKnowledgeRoot(company).getAllKnowledgeNodes().size();
			setSchemeKeyToKmKeys("knowledgeKeyKmRoot", "selectedSchemeKeyKmRoot", fs, schemeKeyToKmKeys); 
				// Reads one knowledgeKeyN/selectedSchemeKeyN pair for each knowledge node,
				// numbered from 1.
				for(int i = 1; i <= kmSize;i++){
					setSchemeKeyToKmKeys("knowledgeKey"+i, "selectedSchemeKey"+i, fs, schemeKeyToKmKeys); 
				} 
			setSchemeKeyToKmKeys("knowledgeKeyNoDoc", "selectedSchemeKeyNoDoc", fs, schemeKeyToKmKeys);
			setSchemeKeyToKmKeys("knowledgeKeyAllDoc", "selectedSchemeKeyAllDoc", fs, schemeKeyToKmKeys);
			//handle processing sequence
			//get all seqNos && set all kmParentIds to projDocNumberingScheme
			List<ProjDocNumberingScheme> tmp = new LinkedList<ProjDocNumberingScheme>();
			// Reads rows schemeKey1 to schemeKeyN, where N is the number of schemes, and skips any
			// row whose scheme key is not among the loaded schemes.
			for (int i = 1; i <= schemes.size(); i++) {
				int schemeKey = fs.getInt("schemeKey" + i, -1);
				if (schemeIds.contains(schemeKey)) {
					StringBuilder knowledgeKeys = schemeKeyToKmKeys.get(String.valueOf(schemeKey));
					String kmObjKeys = "";
					if (knowledgeKeys != null){
						// The "_" joins added by setSchemeKeyToKmKeys become commas. A scheme that
						// no field selected gets "-1".
						kmObjKeys = knowledgeKeys.toString().replaceAll("_", ",");
					}else{
						kmObjKeys = "-1";
					}
					
					// A missing seq field falls back to the project's current seqNo for that
					// scheme, or else to the row index.
					int seqNo = fs.getInt("seq" + i, -1);
					if (seqNo == -1){
						ProjDocNumberingScheme old = projSchemeMap.get(String.valueOf(schemeKey));
						seqNo = (old != null)? old.getSeqNo() : i;
					}
					tmp.add(new ProjDocNumberingScheme(companyKey, projObjKey, kmObjKeys, schemeKey, seqNo));
				}
			}
			Collections.sort(tmp, new ProjDocNumberingSchemeComparator());
			// Renumbers after the sort so seqNos become 1..n. Example: seqs 5, 2, 2 sort to 2, 2,
			// 5 and become 1, 2, 3, with ties kept in row order by the stable sort.
			projSchemeList = resetSeqNoByOrder(tmp);
		}else{
			setSchemeKeyToKmKeys("knowledgeKeyAllDoc", "selectedSchemeKeyAllDoc", fs, schemeKeyToKmKeys);
			for (int i = 0; i < schemes.size(); i++) {
				int schemeKey = schemes.get(i).getSchemeKey();
				StringBuilder kmKeys = schemeKeyToKmKeys.get(String.valueOf(schemeKey));
				String kmObjKeys = "";
				if (kmKeys != null){
					kmObjKeys = kmKeys.toString().replaceAll("_", ",");
				} else {
					kmObjKeys = String.valueOf(-1);
				}
				projSchemeList.add(new ProjDocNumberingScheme(companyKey, projObjKey, kmObjKeys, schemeKey, i+1));
			}
		}
		return projSchemeList;
	}

	public List<ProjDocNumberingScheme> resetSeqNoByOrder(List<ProjDocNumberingScheme> projSchemes){
		int seqNo = 0;
		for (ProjDocNumberingScheme projScheme : projSchemes) {
			projScheme.setSeqNo(++seqNo);
		}
		return projSchemes;
	}
	
	public boolean isNumberingSchemesUsed(int companyKey, int schemeKey) {
		return snGeneratorDao.isNumberingSchemesUsed(companyKey, schemeKey);
	}
	
	private void setSchemeKeyToKmKeys(String kmFieldName, String schemeFieldName, 
			FormSetting fs, HashMap<String, StringBuilder> schemeKeyToKmKeys){
		// Groups the knowledge field's value under the scheme key chosen in the paired field.
		// Example: two pairs both select "7" with values "12" and "15", giving "12_15" under "7".
		String schemeKey = fs.getValue(schemeFieldName);
		StringBuilder kmKeys = schemeKeyToKmKeys.get(schemeKey);
		if (kmKeys == null){
			kmKeys = new StringBuilder();
		}else{
			kmKeys.append("_");
		}
		kmKeys.append(fs.getValue(kmFieldName));
		schemeKeyToKmKeys.put(schemeKey, kmKeys);
	}

	private HashMap<String, ProjDocNumberingScheme> getProjNumberingSchemeMap(Company company, int projObjKey, List<NumberingScheme> allNumberingSchemes){
		HashMap<String, ProjDocNumberingScheme> result = new HashMap<String, ProjDocNumberingScheme>();
		List<ProjDocNumberingScheme> projSchemeList = getProjDocNumberingSchemeOrDefaultNumberingMapping(company, projObjKey, allNumberingSchemes);
		if (projSchemeList != null) {
			for (ProjDocNumberingScheme projScheme : projSchemeList) {
				result.put(String.valueOf(projScheme.getNumberingSchemeKey()), projScheme);
            }
		}
		return result;
	}
	
	@Override
	public boolean shouldGenSnForDocType(int docType) {
		// Doc types 3 and 6 never get a generated serial.
		switch (docType) {
		case 3:
		case 6:
			return false;
		default:
			break;
		}
		return true;
	}
	
	public void afterPropertiesSet() throws Exception {
		start();
	}
}
