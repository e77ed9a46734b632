/*
 * Holds one company's settings for one object, covering up to five uda sets numbered 2, 3, 4, 6
 * and 7. Each set has a task label, a unique-constraint string, a task key index, a default index
 * column and up to three unique-constraint column names. refreshTaskLabelData fills blank labels
 * for the enabled sets. The isXxxTaskLabelUsed and isXxxUdaUniConstUsed getters recompute their
 * boolean fields from enabledUdaSets and the constraint strings on every call, so those fields
 * only cache the last check. The fifth and sixth labels, index columns and column names belong to
 * sets 6 and 7, while getUniqueConstraintStatus numbers them 5 and 6.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjDiInfo implements FormBean{
  
  private static final Logger _cat = LoggerFactory.getLogger(ProjBia.class);

  private int companyKey;

  private int objKey;

  private String secondTaskLabel; // default is 問題, set by refreshTaskLabelData when empty

  private String thirdTaskLabel; // default is 交辦, set by refreshTaskLabelData when empty

  private String fourthTaskLabel; // default is 其他, set by refreshTaskLabelData when empty

  private String fifthTaskLabel; // default is 其他, set by refreshTaskLabelData when empty
  
  /**
   * When set 7 is enabled and this label is blank, refreshTaskLabelData fills it like the other
   * labels.
   */
  private String sixthTaskLabel;

  /**
   * Comma-separated set numbers such as "2,3,6". refreshTaskLabelData and getEnableUdaSets both
   * parse it, but they treat spaces and bad tokens differently.
   */
  private String enabledUdaSets;

  /**
   * The uda2UniConstr column fields are filled separately by setUniqueConstraintColumns and are
   * never derived from this string in the code shown.
   */
  private String udaset2UniqueConstraint;

  private String udaset3UniqueConstraint;

  private String udaset4UniqueConstraint;

  private String udaset6UniqueConstraint;
  
  private String udaset7UniqueConstraint;

  // updated from enabledUdaSets by getEnableUdaSets()
  private boolean isSecondTaskLabelUsed = false;

  private boolean isThirdTaskLabelUsed = false;

  private boolean isFourthTaskLabelUsed = false;

  private boolean isFifthTaskLabelUsed = false;
  
  private boolean isSixthTaskLabelUsed = false;

  // set to true by getUniqueConstraintStatus(int) when the matching
  // unique constraint is not empty
  private boolean isSecondaryUdaUniConstUsed = false;

  private boolean isThirdUdaUniConstUsed = false;

  private boolean isFourthUdaUniConstUsed = false;

  private boolean isFifthUdaUniConstUsed = false;
  
  private boolean isSixthUdaUniConstUsed = false;

  private String uniqueConstraintFirstCol;

  private String uniqueConstraintSecondCol;

  private String uniqueConstraintThirdCol;

  /**
   * Written only by setUniqueConstraintColumns with setNumber 2, like its second and third
   * siblings; it stays null until then, because neither constructor sets it.
   */
  private String uda2UniConstrFirCol;

  private String uda2UniConstrSenCol;

  private String uda2UniConstrThirCol;

  private String uda3UniConstrFirCol;

  private String uda3UniConstrSenCol;

  private String uda3UniConstrThirCol;

  private String uda4UniConstrFirCol;

  private String uda4UniConstrSenCol;

  private String uda4UniConstrThirCol;

  private String uda6UniConstrFirCol;

  private String uda6UniConstrSenCol;

  private String uda6UniConstrThirCol; 
  
  private String uda7UniConstrFirCol;

  private String uda7UniConstrSenCol;

  private String uda7UniConstrThirCol;

  private String secondTaskKeyIndex;

  private String thirdTaskKeyIndex;

  private String fourthTaskKeyIndex;
  
  private String fifthTaskKeyIndex;
  
  private String sixthTaskKeyIndex;

  /**
   * Written by setDefaultIndexColumns with setNumber 2 or by its own setter; neither constructor
   * assigns it.
   */
  private String secondDefaultIndexCol;

  private String thirdDefaultIndexCol;

  private String fourthDefaultIndexCol;

  private String fifthDefaultIndexCol;

  private String sixthDefaultIndexCol;
  
  /**
   * Leaves every String field null. Set enabledUdaSets, the labels and the constraint strings
   * before calling refreshTaskLabelData, getEnableUdaSets or the uniqueness getters, because those
   * methods dereference them.
   */
  public ProjDiInfo() {

  }

  /**
   * The arguments come in this order: the five labels, enabledUdaSets, the five constraint
   * strings, then the five task key indexes. No derived field is filled: the default index columns
   * and unique-constraint column names stay null, and the boolean flags stay false until a getter
   * recomputes them.
   */
  public ProjDiInfo(int companyKey, int objKey, String secondTaskLabel, String thirdTaskLabel, String fourthTaskLabel,
      String fifthTaksLabel, String sixthTaskLabel, String enabledUdaSets, String udaset2UniqueConstraint,
      String udaset3UniqueConstraint, String udaset4UniqueConstraint, String udaset6UniqueConstraint,
      String udaset7UniqueConstraint, String secondTaskKeyIndex, String thirdTaskKeyIndex,
      String fourthTaskKeyIndex, String fifthTaskKeyIndex, String sixthTaskKeyIndex) {

    this.companyKey = companyKey;
    this.objKey = objKey;
    this.secondTaskLabel = secondTaskLabel;
    this.thirdTaskLabel = thirdTaskLabel;
    this.fourthTaskLabel = fourthTaskLabel;
    this.fifthTaskLabel = fifthTaksLabel;
    this.sixthTaskLabel = sixthTaskLabel;
    this.enabledUdaSets = enabledUdaSets;
    this.udaset2UniqueConstraint = udaset2UniqueConstraint;
    this.udaset3UniqueConstraint = udaset3UniqueConstraint;
    this.udaset4UniqueConstraint = udaset4UniqueConstraint;
    this.udaset6UniqueConstraint = udaset6UniqueConstraint;
    this.udaset7UniqueConstraint = udaset7UniqueConstraint;
    this.secondTaskKeyIndex = secondTaskKeyIndex;
    this.thirdTaskKeyIndex = thirdTaskKeyIndex;
    this.fourthTaskKeyIndex = fourthTaskKeyIndex;
    this.fifthTaskKeyIndex = fifthTaskKeyIndex;
    this.sixthTaskKeyIndex = sixthTaskKeyIndex;
  }

  public int getCompanyKey() {
    return this.companyKey;
  }

  public void setCompanyKey(int companyKey) {
    this.companyKey = companyKey;
  }

  public int getObjKey() {
    return this.objKey;
  }

  public void setObjKey(int objKey) {
    this.objKey = objKey;
  }

  public String getSecondTaskLabel() {
    return this.secondTaskLabel;
  }

  public void setSecondTaskLabel(String secondTaskLabel) {
    this.secondTaskLabel = secondTaskLabel;
  }

  public String getThirdTaskLabel() {
    return this.thirdTaskLabel;
  }

  public void setThirdTaskLabel(String thirdTaskLabel) {
    this.thirdTaskLabel = thirdTaskLabel;
  }

  public String getFourthTaskLabel() {
    return this.fourthTaskLabel;
  }

  public void setFourthTaskLabel(String fourthTaskLabel) {
    this.fourthTaskLabel = fourthTaskLabel;
  }

  public String getFifthTaskLabel() {
    return this.fifthTaskLabel;
  }

  public void setFifthTaskLabel(String fifthTaskLabel) {
    this.fifthTaskLabel = fifthTaskLabel;
  }
  
  public String getSixthTaskLabel() {
    return this.sixthTaskLabel;
  }

  public void setSixthTaskLabel(String sixthTaskLabel) {
    this.sixthTaskLabel = sixthTaskLabel;
  }
  
  /**
   * Splits on bare commas without trimming, so each token must be a plain integer. "2,3" works,
   * but "2, 3" makes Integer.parseInt throw NumberFormatException, and so does an empty
   * enabledUdaSets, which splits into one empty token. Only the listed sets are touched, so a
   * blank label of a set that is not enabled stays blank. Each label that is checked must be
   * non-null, since trim is called on it.
   */
  public void refreshTaskLabelData() {
    String[] enabled = this.enabledUdaSets.split("\\,");
    for (String s : enabled) {
      // A number other than 2, 3, 4, 6 or 7 matches no case and changes nothing. Set 6 fills the
      // fifth label and set 7 the sixth.
      switch (Integer.parseInt(s)) {
      case 2:
        if(this.getSecondTaskLabel().trim().isEmpty()) {
          this.setSecondTaskLabel("問題");
        }
        break;
      case 3:
        if(this.getThirdTaskLabel().trim().isEmpty()) {
          this.setThirdTaskLabel("交辦");
        }
        break;
      case 4:
        if(this.getFourthTaskLabel().trim().isEmpty()) {
          this.setFourthTaskLabel("其他");
        }
        break;
      case 6:
        if(this.getFifthTaskLabel().trim().isEmpty()) {
          this.setFifthTaskLabel("其他");
        }
        break;
      case 7:
        if(this.getSixthTaskLabel().trim().isEmpty()) {
          this.setSixthTaskLabel("其他");
        }
        break;
      }
    }
  }

  public String getEnabledUdaSets() {
    return this.enabledUdaSets;
  }

  public void setEnabledUdaSets(String enabledUdaSets) {
    this.enabledUdaSets = enabledUdaSets;
  }

  public String getUdaset2UniqueConstraint() {
    return this.udaset2UniqueConstraint;
  }

  public void setUdaset2UniqueConstraint(String udaset2UniqueConstraint) {
    this.udaset2UniqueConstraint = udaset2UniqueConstraint;
  }

  public String getUdaset3UniqueConstraint() {
    return this.udaset3UniqueConstraint;
  }

  public void setUdaset3UniqueConstraint(String udaset3UniqueConstraint) {
    this.udaset3UniqueConstraint = udaset3UniqueConstraint;
  }

  public String getUdaset4UniqueConstraint() {
    return this.udaset4UniqueConstraint;
  }

  public void setUdaset4UniqueConstraint(String udaset4UniqueConstraint) {
    this.udaset4UniqueConstraint = udaset4UniqueConstraint;
  }

  public String getUdaset6UniqueConstraint() {
    return this.udaset6UniqueConstraint;
  }

  public void setUdaset6UniqueConstraint(String udaset6UniqueConstraint) {
    this.udaset6UniqueConstraint = udaset6UniqueConstraint;
  }
  
  public String getUdaset7UniqueConstraint() {
    return this.udaset7UniqueConstraint;
  }

  public void setUdaset7UniqueConstraint(String udaset7UniqueConstraint) {
    this.udaset7UniqueConstraint = udaset7UniqueConstraint;
  }

  /**
   * Stores totalString as it is, without parsing it. Any other setNumber, such as 1 or 5, matches
   * no case and changes nothing.
   */
  public void setDefaultIndexColumns(String totalString, int setNumber) {

    /**
     * setNumber 2, 3 and 4 set the second, third and fourth default index
     * column; 6 sets the fifth and 7 the sixth.
     */
    switch (setNumber) {
    case 2:
      this.secondDefaultIndexCol = totalString;
      break;
    case 3:
      this.thirdDefaultIndexCol = totalString;
      break;
    case 4:
      this.fourthDefaultIndexCol = totalString;
      break;
    case 6:
      this.fifthDefaultIndexCol = totalString;
      break;
      case 7:
        this.sixthDefaultIndexCol = totalString;
        break;
    }
  }

  /**
   * counter picks the slot and setNumber picks the set; for example, counter 2 with setNumber 6
   * writes uda6UniConstrSenCol. A setNumber other than 2, 3, 4, 6 or 7 writes nothing, whatever
   * the counter.
   */
  public void setUniqueConstraintColumns(int counter, String columnName, int setNumber) {

    /**
     * counter 1 sets the first unique constraint column of the uda set given
     * by setNumber, counter 2 the second, any other counter the third.
     */

    switch (counter) {
    case 1:
      switch (setNumber) {
      case 2:
        this.uda2UniConstrFirCol = columnName;
        break;
      case 3:
        this.uda3UniConstrFirCol = columnName;
        break;
      case 4:
        this.uda4UniConstrFirCol = columnName;
        break;
      case 6:
        this.uda6UniConstrFirCol = columnName;
        break;
      case 7:
        this.uda7UniConstrFirCol = columnName;
        break;
      }
      break;
    case 2:
      switch (setNumber) {
      case 2:
        this.uda2UniConstrSenCol = columnName;
        break;
      case 3:
        this.uda3UniConstrSenCol = columnName;
        break;
      case 4:
        this.uda4UniConstrSenCol = columnName;
        break;
      case 6:
        this.uda6UniConstrSenCol = columnName;
        break;
        case 7:
          this.uda7UniConstrSenCol = columnName;
          break;
      }
      break;
    default:
      switch (setNumber) {
      case 2:
        this.uda2UniConstrThirCol = columnName;
        break;
      case 3:
        this.uda3UniConstrThirCol = columnName;
        break;
      case 4:
        this.uda4UniConstrThirCol = columnName;
        break;
      case 6:
        this.uda6UniConstrThirCol = columnName;
        break;
        case 7:
          this.uda7UniConstrThirCol = columnName;
          break;
      }
      break;
    }
  }
  
  public String getUniqueConstraintFirstColumn() {
    return this.uniqueConstraintFirstCol;
  }
  
  public String getUniqueConstraintSecondColumn() {
    return this.uniqueConstraintSecondCol;
  }
  
  public String getUniqueConstraintThirdColumn() {
    return this.uniqueConstraintThirdCol;
  }
  
  public String getSecondDefaultIndexCol() {
    return secondDefaultIndexCol;
  }
  public void setSecondDefaultIndexCol(String secondDefaultIndexCol) {
    this.secondDefaultIndexCol = secondDefaultIndexCol;
  }
  public String getThirdDefaultIndexCol() {
    return thirdDefaultIndexCol;
  }
  public void setThirdDefaultIndexCol(String thirdDefaultIndexCol) {
    this.thirdDefaultIndexCol = thirdDefaultIndexCol;
  }

  public String getFourthDefaultIndexCol() {
    return fourthDefaultIndexCol;
  }
  public void setFourthDefaultIndexCol(String fourthDefaultIndexCol) {
    this.fourthDefaultIndexCol = fourthDefaultIndexCol;
  }
  public String getFifthDefaultIndexCol() {
    return fifthDefaultIndexCol;
  }
  public void setFifthDefaultIndexCol(String fifthDefaultIndexCol) {
    this.fifthDefaultIndexCol = fifthDefaultIndexCol;
  }

  public String getSixthDefaultIndexCol() {
    return sixthDefaultIndexCol;
  }
  public void setSixthDefaultIndexCol(String sixthDefaultIndexCol) {
    this.sixthDefaultIndexCol = sixthDefaultIndexCol;
  }


  /**
   * Returns nothing. It clears all five label flags, then, for each comma-separated token, ORs in
   * whether the trimmed number equals 2, 3, 4, 6 or 7. Unlike refreshTaskLabelData it trims tokens
   * and swallows parse failures, so "2, 6,x" sets the second and fifth flags and ignores x. A null
   * enabledUdaSets throws at split, which is outside the try.
   */
  public void getEnableUdaSets() {
    String str = getEnabledUdaSets();

    String[] tokens = str.split(",");
    // Clearing the flags first makes the result depend only on the current string, so a set
    // removed from enabledUdaSets since the last call reads false.
    this.isSecondTaskLabelUsed = false;
    this.isThirdTaskLabelUsed = false;
    this.isFourthTaskLabelUsed = false;
    this.isFifthTaskLabelUsed = false;
    this.isSixthTaskLabelUsed = false;
    for (String token : tokens) {
      try {
        // ORing means a later token never clears a match found in an earlier one. A token that
        // fails to parse throws on this first line, so only the rest of that token is skipped.
        this.isSecondTaskLabelUsed |= Integer.parseInt(token.trim()) == 2;
        this.isThirdTaskLabelUsed |= Integer.parseInt(token.trim()) == 3;
        this.isFourthTaskLabelUsed |= Integer.parseInt(token.trim()) == 4;
        this.isFifthTaskLabelUsed |= Integer.parseInt(token.trim()) == 6;
        this.isSixthTaskLabelUsed |= Integer.parseInt(token.trim()) == 7;
      } catch (Exception ex) {}
    }
  }

  /**
   * udaSet 2, 3 and 4 test the udaset2, udaset3 and udaset4 constraints, while 5 tests udaset6 and
   * 6 tests udaset7; any other value changes no flag. Only emptiness is checked, so a
   * whitespace-only constraint counts as used and a null one throws NullPointerException.
   */
  public void getUniqueConstraintStatus(int udaSet) {
    switch (udaSet) {
    case 2:
      String secondUni = getUdaset2UniqueConstraint();
      // The flag is reset before the test so that it tracks the current string rather than staying
      // true from an earlier call.
      this.isSecondaryUdaUniConstUsed = false;
      if (!secondUni.isEmpty()) {
        this.isSecondaryUdaUniConstUsed = true;
      }
      break;
    case 3:
      String thirdUni = getUdaset3UniqueConstraint();
      this.isThirdUdaUniConstUsed = false;
      if (!thirdUni.isEmpty()) {
        this.isThirdUdaUniConstUsed = true;
      }
      break;
    case 4:
      String fourthUni = getUdaset4UniqueConstraint();
      this.isFourthUdaUniConstUsed = false;
      if (!fourthUni.isEmpty()) {
        this.isFourthUdaUniConstUsed = true;
      }
      break;
    case 5:
      String fifthUni = getUdaset6UniqueConstraint();
      this.isFifthUdaUniConstUsed = false;
      if (!fifthUni.isEmpty()) {
        this.isFifthUdaUniConstUsed = true;
      }
      break;
      case 6:
        String sixthUni = getUdaset7UniqueConstraint();
        this.isSixthUdaUniConstUsed = false;
        if (!sixthUni.isEmpty()) {
          this.isSixthUdaUniConstUsed = true;
        }
        break;
    }
  }

  /**
   * Recomputes all five label flags from enabledUdaSets on each call and returns one of them, so
   * setEnabledUdaSets takes effect at once. For example, "3,7" gives false here.
   */
  public boolean isSecondTaskLabelUsed() {
    getEnableUdaSets();
    return this.isSecondTaskLabelUsed;
  }

  public boolean isThirdTaskLabelUsed() {
    getEnableUdaSets();
    return this.isThirdTaskLabelUsed;
  }

  public boolean isFourthTaskLabelUsed() {
    getEnableUdaSets();
    return this.isFourthTaskLabelUsed;
  }

  /**
   * True when 6, not 5, is among the enabled set numbers.
   */
  public boolean isFifthTaskLabelUsed() {
    getEnableUdaSets();
    return this.isFifthTaskLabelUsed;
  }

  public boolean isSecondaryUdaUniConstUsed() {
    getUniqueConstraintStatus(2);
    return this.isSecondaryUdaUniConstUsed;
  }

  public boolean isThirdUdaUniConstUsed() {
    getUniqueConstraintStatus(3);
    return this.isThirdUdaUniConstUsed;
  }

  public boolean isFourthUdaUniConstUsed() {
    getUniqueConstraintStatus(4);
    return this.isFourthUdaUniConstUsed;
  }
  
  /**
   * Passes 5, which getUniqueConstraintStatus maps to udaset6UniqueConstraint.
   */
  public boolean isFifthUdaUniConstUsed() {
    getUniqueConstraintStatus(5);
    return this.isFifthUdaUniConstUsed;
  }

  /**
   * Passes 6, which reads udaset7UniqueConstraint.
   */
  public boolean isSixthUdaUniConstUsed() {
    getUniqueConstraintStatus(6);
    return this.isSixthUdaUniConstUsed;
  }

  /**
   * True when 7 is among the enabled set numbers.
   */
  public boolean isSixthTaskLabelUsed() {
    getEnableUdaSets();
    return this.isSixthTaskLabelUsed;
  }

  public String getUda2UniConstrFirCol() {
    return this.uda2UniConstrFirCol;
  }

  public String getUda2UniConstrSenCol() {
    return this.uda2UniConstrSenCol;
  }

  public String getUda2UniConstrThirCol() {
    return this.uda2UniConstrThirCol;
  }

  public String getUda3UniConstrFirCol() {
    return this.uda3UniConstrFirCol;
  }

  public String getUda3UniConstrSenCol() {
    return this.uda3UniConstrSenCol;
  }

  public String getUda3UniConstrThirCol() {
    return this.uda3UniConstrThirCol;
  }

  public String getUda4UniConstrFirCol() {
    return this.uda4UniConstrFirCol;
  }

  public String getUda4UniConstrSenCol() {
    return this.uda4UniConstrSenCol;
  }

  public String getUda4UniConstrThirCol() {
    return this.uda4UniConstrThirCol;
  }

  public String getUda6UniConstrFirCol() {
    return this.uda6UniConstrFirCol;
  }

  public String getUda6UniConstrSenCol() {
    return this.uda6UniConstrSenCol;
  }

  public String getUda6UniConstrThirCol() {
    return this.uda6UniConstrThirCol;
  }
  
  public String getUda7UniConstrFirCol() {
    return this.uda7UniConstrFirCol;
  }

  public String getUda7UniConstrSenCol() {
    return this.uda7UniConstrSenCol;
  }

  public String getUda7UniConstrThirCol() {
    return this.uda7UniConstrThirCol;
  }
  
  public String getSecondTaskKeyIndex() {
    return secondTaskKeyIndex;
  }

  public void setSecondTaskKeyIndex(String secondTaskKeyIndex) {
    this.secondTaskKeyIndex = secondTaskKeyIndex;
  }

  public String getThirdTaskKeyIndex() {
    return thirdTaskKeyIndex;
  }

  public void setThirdTaskKeyIndex(String thirdTaskKeyIndex) {
    this.thirdTaskKeyIndex = thirdTaskKeyIndex;
  }

  public String getFourthTaskKeyIndex() {
    return fourthTaskKeyIndex;
  }

  public void setFourthTaskKeyIndex(String fourthTaskKeyIndex) {
    this.fourthTaskKeyIndex = fourthTaskKeyIndex;
  }

  public String getFifthTaskKeyIndex() {
    return fifthTaskKeyIndex;
  }

  public void setFifthTaskKeyIndex(String fifthTaskKeyIndex) {
    this.fifthTaskKeyIndex = fifthTaskKeyIndex;
  }

  public String getSixthTaskKeyIndex() {
    return sixthTaskKeyIndex;
  }

  public void setSixthTaskKeyIndex(String sixthTaskKeyIndex) {
    this.sixthTaskKeyIndex = sixthTaskKeyIndex;
  }

  /**
   * These FormBean methods do nothing, and getValue returns null for every name.
   */
  @Override
  public void markLabel(String name) {
  }

  @Override
  public String getValue(String name) {
    return null;
  }

  @Override
  public void setBeanSerialNumber(int serialNumber) {
  }

  @Override
  public void toFormSetting(FormSetting fs) {
  }

}
