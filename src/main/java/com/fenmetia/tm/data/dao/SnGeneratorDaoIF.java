/*
 * Declares the numbering-scheme operations that SnGeneratorDao implements: creating, updating,
 * deleting and loading schemes, and managing the per-project assignment rows.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.NumberingScheme;
import com.fenmetia.tm.data.ProjDocNumberingScheme;

import java.util.List;

public interface SnGeneratorDaoIF {

    int createNumberingScheme(NumberingScheme schema);

    /**
     * The company key is passed separately from the bean; SnGeneratorDao matches on this argument,
     * not on the bean's company key.
     */
    int updateNumberingScheme( int companyKey, NumberingScheme schema);

    int deleteNumberingScheme(int companyKey, int schemeKey);

    NumberingScheme loadNumberingScheme(int schemeKey);

    List<NumberingScheme> loadNumberingSchemes(int companyKey);

    int createProjScheme(int companyKey, int projObjKey, String knowledgeObjKeys, int numberingScheme, int seqNo);

    int deleteProjScheme(int companyKey, int projObjKey);

    List<ProjDocNumberingScheme> loadProjSchemes(int companyKey, int projObjKey);

    List<ProjDocNumberingScheme> loadUsedProjSchemes(int companyKey);

    boolean isNumberingSchemesUsed(int companyKey, int schemeKey);
}
