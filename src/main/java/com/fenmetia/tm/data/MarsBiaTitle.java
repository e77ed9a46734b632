package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;

/**
 * Resolves BIA titles for report output.
 *
 * <p>When a BIA definition for the issue type has a name, that name
 * is used instead of the default i18n string.</p>
 *
 * <p>Usage:</p>
 * <pre>
 *   MarsBiaTitle title = new MarsBiaTitle(marsBia, issueTypeKey, rb);
 *   print.println(title.get(6020));  // By numeric refNo
 *   print.println(title.getByAttr("I6019"));  // By column name
 * </pre>
 *
 * @see MarsReportHandler
 * @see MarsBia
 */
public class MarsBiaTitle {

  private final MarsBia _marsBia;
  private final int _issueTypeKey;
  private final CtuResourceBundle _rb;

  /**
   * Creates a BIA title resolver for a specific issue (or task) type.
   *
   * <p>If {@code marsBia} is {@code null} or {@code issueTypeKey} is not
   * positive, no custom titles are used and every {@code get()} call returns
   * the default i18n string.</p>
   *
   * @param marsBia      the MarsBia loaded for this issue (task) type
   * @param issueTypeKey the issue (task) type key (0 or less = no custom titles)
   * @param rb           the resource bundle for fallback strings and default labels
   */
  public MarsBiaTitle(MarsBia marsBia, int issueTypeKey,
                      CtuResourceBundle rb) {
    this._marsBia = marsBia;
    this._issueTypeKey = issueTypeKey;
    this._rb = rb;
  }

  /**
   * Returns the BIA title for the given reference number.
   * If the BIA definition has a custom name, that name is returned;
   * otherwise the default i18n string for the raw refNo is returned.
   *
   * <p>The custom-name lookup applies {@link #resolveAlias(int)}; the
   * default i18n string does not.</p>
   *
   * @param refNo the BIA reference number
   * @return the BIA title string
   */
  public String get(int refNo) {
    // Delegates with an "I" prefix, so get(6020) looks up the custom name of 6018 but falls back
    // to the default text for I6020.
    return getByAttr("I" + refNo);
  }

  /**
   * Returns the BIA title for the given attribute column name (e.g. "I6019").
   * If no custom BIA definition exists for this attribute, returns the
   * corresponding default title from the i18n resource bundle.
   *
   * @param biaAttr the BIA column name in "I{refNo}" format (e.g. "I6019")
   * @return the BIA title string
   */
  public String getByAttr(String biaAttr) {
    String customName = getCustomName(biaAttr);
    if (!customName.isEmpty()) {
      return customName;
    }
    return _rb.getString(MarsReportHandler.getBiaStringId(biaAttr));
  }

  /**
   * Returns the default built-in BIA label from the i18n resource bundle
   * for the given raw reference number, ignoring any custom BIA definition.
   *
   * <p>The raw BIA refNo is passed to {@code CtuResourceBundle.getString()}
   * without alias resolution.</p>
   *
   * @param refNo the raw BIA reference number
   * @return the default BIA label string
   */
  public String getDefault(int refNo) {
    return _rb.getString(MarsReportHandler.getBiaStringId("I" + refNo));
  }

  /**
   * Returns the custom BIA name if one exists for the given refNo,
   * or the string for the supplied {@code defaultKey} i18n key otherwise.
   *
   * <p>The custom-name lookup applies {@link #resolveAlias(int)};
   * {@code defaultKey} is used as-is.</p>
   *
   * @param refNo      the BIA reference number
   * @param defaultKey the i18n string-resource key to use as fallback
   * @return the BIA title string
   */
  public String or(int refNo, String defaultKey) {
    String customName = getCustomName("I" + refNo);
    // The fallback uses defaultKey, not the default text for refNo.
    return customName.isEmpty() ? _rb.getString(defaultKey) : customName;
  }

  /**
   * Looks up the custom BIA display name from the loaded MarsBia definitions.
   *
   * @param biaAttr BIA column name (e.g. "I6019")
   * @return custom BIA name, or empty string if not found
   */
  private String getCustomName(String biaAttr) {
    // Without a loaded MarsBia or a positive type key, every lookup falls back to default text.
    if (_marsBia == null || _issueTypeKey <= 0) {
      return "";
    }
    int refNo;
    try {
      // Drops the first character whatever it is, e.g. "I6024" gives 6024, which resolves to 6001.
      // A non-numeric remainder gives "", and a null argument throws.
      refNo = Integer.parseInt(biaAttr.substring(1)); // strip "I" prefix
    } catch (NumberFormatException e) {
      return "";
    }

    MarsBiaDef biaDef = _marsBia.getMarsBiaDef(_issueTypeKey, resolveAlias(refNo));
    // getBiaName returns "" for a missing name, so a definition without a name also falls back to
    // the default text.
    if (biaDef != null && biaDef.getBiaName() != null) {
      return biaDef.getBiaName();
    }
    return "";
  }

  /**
   * Resolves BIA reference-number aliases so that related columns share
   * the same custom-name lookup:
   *   6020 -> 6018
   *   6024 -> 6001
   */
  public static int resolveAlias(int refNo) {
    if (refNo == 6020) return 6018;
    if (refNo == 6024) return 6001;
    return refNo;
  }
  
}
