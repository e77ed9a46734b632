/*
 * Static checks for submitted form fields. Nearly every method reads one or more named values from
 * UserInput, tests them, and on failure adds a message (usually a resource key) to the caller's
 * ValidationException and marks the field's label through markLabel before returning false. Many
 * overloads only fill in defaults and forward to one core method per kind of check, so a change to
 * the core affects all of its wrappers. A caller can run many checks against the same
 * ValidationException and collect every message in one pass. A few methods return a parsed or
 * normalized value instead of a boolean and use null to signal an error. translateDisplayName
 * selects between the field-keyed addMessage form and the form that carries displayName with the
 * flag false.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.UserInput;
import com.fenmetia.tm.app.AppUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Define the basic validation logic which can be applied
 * to any business object.
 */
public class BasicValidation {
  /**
   * SLF4J logger bound to this class; every method here is static, so this one logger is shared by
   * all callers.
   */
  private static Logger  _cat = LoggerFactory.getLogger(BasicValidation.class);
  /**
   * 
   * @param userInput
   *          All user input entity
   * @param fieldName
   *          user input entity name
   * @param allowEmpty
   *          is empty is allow [ true : allow ; false : not allow ]
   * @return true: pass the logic; false: failed
   */
  public static boolean validateEmpty(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    String data = userInput.getValue(fieldName);
    // Null, the empty string, and strings made only of whitespace or the full-width space U+3000
    // all count as empty, so "  " or a lone U+3000 is treated like no input. Any other character,
    // even one surrounded by spaces, makes the value pass.
    if (data == null || data.matches("^[\\s\\u3000]*$")) {
      if (allowEmpty) {
        return true;
      }
      else {
        // On failure the message is keyed by the field name alone, and the same field's label is
        // marked so the form can highlight it.
        ve.addMessage(fieldName, "msg.validation.value_required");
        userInput.markLabel(fieldName);
        return false;
      }
    }
    else {
      return true;
    }
  }

  /**
   * 
   * @param userInput
   *          All user input entity
   * @param fieldName
   *          user input entity name
   * @param allowEmpty
   *          is empty is allow [ true : allow ; false : not allow ]
   * @param displayName
   *          Error message's displayName
   * @return true: pass the logic; false: failed
   */
  public static boolean validateEmpty(UserInput userInput, String fieldName, String displayName, boolean allowEmpty,
      ValidationException ve) {
    // Same blank test as the overload without displayName.
    String data = userInput.getValue(fieldName);
    if (data == null || data.matches("^[\\s\\u3000]*$")) {
      if (allowEmpty) {
        return true;
      }
      else {
        // displayName is handed to addMessage with the flag false, so the message carries the
        // caller's display name rather than relying on the field key alone.
        ve.addMessage(fieldName, displayName, false, "msg.validation.value_required");
        userInput.markLabel(fieldName);
        return false;
      }
    }
    else {
      return true;
    }
  }

  /**
   * Stops at the first empty field; always returns true.
   * 
   * @param userInput
   *          All user input entity
   * @param fieldName
   *          the series user input entity name
   * @param allowEmpty
   *          is empty is allow [ true : allow ; false : not allow ]
   * @param displayName
   *          Error message's displayName
   * @return true
   */
  public static boolean validateEmpty(UserInput userInput, String[] fieldName, String displayName, boolean allowEmpty,
      ValidationException ve) {
    // Every name is checked with the same displayName and allowEmpty, and the loop ends at the
    // first failure, so one call adds at most one value_required message however many fields are
    // blank.
    for (int i = 0; i < fieldName.length; i++) {
      if (!validateEmpty(userInput, fieldName[i], displayName, allowEmpty, ve)) {
        break;
      }
    }
    return true;
  }

  /**
   * Checks that the field suffixed with the user's language ('tw', 'cn' or 'en')
   * is not empty.
   * @param userInput
   *          All user input entity
   * @param fieldName
   *          user input entity name
   * @param allowEmpty
   *          not used, empty data is never allowed
   * @return true: pass the logic; false: failed
   */
  public static boolean validateEmptyByLanguage(UserInput userInput, String fieldName, boolean allowEmpty,
      ValidationException ve, HttpLanguage userLanguage) {
    // The user's language picks a suffix for the field name: a base name "title" becomes
    // "titletw", "titlecn" or "titleen", and only that one field is checked. When the language is
    // none of the three, no field is read and the method returns true.
    if (userLanguage.isTaiwan()) {
      return validateEmpty(userInput, fieldName + "tw", false, ve);
    }
    else if (userLanguage.isChina()) {
      return validateEmpty(userInput, fieldName + "cn", false, ve);
    }
    else if (userLanguage.isUS()) {
      return validateEmpty(userInput, fieldName + "en", false, ve);
    }
    return true;
  }

  /**
   * 
   * @param userInput
   * @param fieldName
   * @param symbol
   * @param allowContain
   *          allow data to contain symbol [ true : allow ; false : not allow ]
   * @param ve
   * @return true: pass the logic; false: failed
   */
  public static boolean validateContainSpecificSymbol(UserInput userInput, String fieldName, String symbol,
      boolean allowContain, ValidationException ve) {
    boolean containSpecificSymbol = false;
    String data = userInput.getValue(fieldName);
    // A plain substring search, so symbol may be several characters long; an empty symbol is found
    // at index 0 of any string and so always counts as contained.
    if (data.indexOf(symbol) < 0) {
      containSpecificSymbol = false;
    }
    else {
      containSpecificSymbol = true;
    }
    // The check passes when presence matches the wish. With symbol "@" and allowContain false,
    // "a@b" contains it, the flags differ, and value_contains is recorded; with allowContain true,
    // "ab" lacks it and value_not_contains is recorded instead.
    if (allowContain == containSpecificSymbol) {
      return true;
    }
    else {
      if (containSpecificSymbol) {
        ve.addMessage(fieldName, "msg.validation.value_contains");
      }
      else {
        ve.addMessage(fieldName, "msg.validation.value_not_contains");
      }
      userInput.markLabel(fieldName);
      return false;
    }
  }

  /**
   * Checks whether the given data string contains the symbol, without reading
   * user input.
   * 
   * @param fieldName
   *          the data to check
   * @param symbol
   * @param allowContain
   * @return true if containing the symbol matches allowContain
   */
  public static boolean validateContainSpecificSymbol(String fieldName, String symbol, boolean allowContain) {
    // Same comparison as the UserInput overload, but fieldName is the text itself, and nothing is
    // recorded or marked, so the caller must report a false result itself.
    return (allowContain == fieldName.contains(symbol));
  }

  /**
   * @param userInput
   * @return
   */
  public static boolean validateLong(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // Reuses fieldName as the display name and passes translateDisplayName true, so every message
    // is keyed by the field name alone.
    return validateLong(userInput, fieldName, fieldName, true, allowEmpty, ve);
  }

  /**
   * @param userInput
   * @param fieldName
   * @param displayName
   * @param translateDisplayName
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static boolean validateLong(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, ValidationException ve) {
    // Long checking is the integer routine with isLongInteger true; only the final overflow parse
    // differs.
    return validateInteger(userInput, fieldName, displayName, translateDisplayName, allowEmpty, true, ve);
  }

  /**
   * @param userInput
   * @return
   */
  public static boolean validateInteger(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // Reuses fieldName as the display name with translateDisplayName true, mirroring the short
    // validateLong form.
    return validateInteger(userInput, fieldName, fieldName, true, allowEmpty, ve);
  }

  public static boolean validateInteger(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, ValidationException ve) {
    // Passes isLongInteger false, so accepted values must fit in a 32-bit int.
    return validateInteger(userInput, fieldName, displayName, translateDisplayName, allowEmpty, false, ve);
  }

  /**
   * Core integer check shared by the Long and Integer overloads. It strips thousands separators,
   * rejects empty input unless allowEmpty is true, requires an optional sign followed by digits,
   * and then parses the text so that a well-formed but too-large value is reported as over range
   * rather than as non-integer.
   */
  public static boolean validateInteger(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, boolean isLongInteger, ValidationException ve) {
    // Commas are removed wherever they occur, so "1,2,3" becomes "123" and passes; grouping
    // positions are not checked.
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    if (data == null || data.length() == 0) {
      if (allowEmpty) {
        return true;
      }
      else {
        // translateDisplayName true uses the field-keyed addMessage form and false passes
        // displayName with the flag false; the same split repeats for every message in this method
        // and the range checks below.
        if (translateDisplayName) {
          ve.addMessage(fieldName, "msg.validation.value_required");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.value_required");
        }
        userInput.markLabel(fieldName);
        return false;
      }
    }
    // The pattern allows one leading + or - and at least one digit, with nothing else, so "12.0",
    // " 12" and "1e3" all fail here as non-integers.
    if (!data.matches("^[+-]?[\\d]+$")) {
      if (translateDisplayName) {
        ve.addMessage(fieldName, "msg.validation.value_non_integer");
      }
      else {
        ve.addMessage(fieldName, displayName, false, "msg.validation.value_non_integer");
      }
      userInput.markLabel(fieldName);
      return false;
    }
    // The regex has already proved the form, so the only parse failure left is range: "2147483648"
    // fails Integer.parseInt but passes Long.parseLong, and "9223372036854775808" fails both,
    // giving number_over_range.
    try {
      if (isLongInteger) {
        Long.parseLong(data);
      }
      else {
        Integer.parseInt(data);
      }
    } catch (Exception e) {
      if (translateDisplayName) {
        ve.addMessage(fieldName, "msg.validation.number_over_range");
      }
      else {
        ve.addMessage(fieldName, displayName, false, "msg.validation.number_over_range");
      }
      userInput.markLabel(fieldName);

      return false;
    }
    return true;
  }

  /**
   * Range check for doubles. validateDouble runs first and records its own messages; the range is
   * tested only when that passed and the value is non-empty, and otherwise validateDouble's result
   * is returned as it is, so an allowed empty value passes.
   */
  public static boolean validateDoubleRange(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, String upperLimit, String lowerLimit, boolean allowEmpty, ValidationException ve) {
    // The comma-free text is read here for the range comparison; validateDouble does its own
    // stripping of the same value.
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    boolean result = validateDouble(userInput, fieldName, displayName, translateDisplayName, allowEmpty, ve);
    if (result && data != null && data.length() > 0) {
      // Blank limits leave the widest finite bounds, so upperLimit "" with lowerLimit "0" accepts
      // any non-negative value. A non-blank limit that is not a number makes Double.parseDouble
      // throw NumberFormatException out of this method.
      double max = Double.MAX_VALUE;
      double min = -Double.MAX_VALUE;
      if (upperLimit.trim().length() != 0) {
        max = Double.parseDouble(upperLimit);
      }
      if (lowerLimit.trim().length() != 0) {
        min = Double.parseDouble(lowerLimit);
      }
      double i = Double.parseDouble(data);
      // Both bounds are inclusive. With upper "10" and lower "1", data "12.5" gives i > max and
      // "0.5" gives i < min, both reported as number_over_range, while "1" and "10" pass.
      if (max > min) {
        if (i > max) {
          userInput.markLabel(fieldName);
          if (translateDisplayName) {
            ve.addMessage(fieldName, "msg.validation.number_over_range");
          }
          else {
            ve.addMessage(fieldName, displayName, false, "msg.validation.number_over_range");
          }
          return false;
        }
        else if (i < min) {
          userInput.markLabel(fieldName);
          if (translateDisplayName) {
            ve.addMessage(fieldName, "msg.validation.number_over_range");
          }
          else {
            ve.addMessage(fieldName, displayName, false, "msg.validation.number_over_range");
          }
          return false;
        }
        else {
          return true;
        }
      }
      else if (max == min) {
        // data == max == min
        if (translateDisplayName) {
          // Equal limits fail the field whatever the data is.
          ve.addMessage(fieldName, "msg.validation.float_duplicate");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.int_duplicate");
        }
        return false;
      }
      else {
        // max < min
        if (translateDisplayName) {
          // Limits given the wrong way round, such as upper "1" with lower "10", are reported as
          // magnitude_error without looking at the data.
          ve.addMessage(fieldName, "msg.validation.magnitude_error");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.magnitude_error");
        }
        return false;
      }
    }
    else {
      return result;
    }
  }

  /**
   * @param userInput
   * @param fieldName
   * @param displayName
   * @param translateDisplayName
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static boolean validateDouble(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, ValidationException ve) {
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    // Empty means zero length after comma removal; a string of spaces is not empty here and goes
    // on to the parse, which rejects it as non-numeric.
    if (data == null || data.length() == 0) {
      if (allowEmpty) {
        return true;
      }
      else {
        if (translateDisplayName) {
          ve.addMessage(fieldName, "msg.validation.value_required");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.value_required");
        }
        userInput.markLabel(fieldName);
        return false;
      }
    }
    // isInfinite lets one catch block serve two cases. Double.valueOf throws NumberFormatException
    // for text that is not a number, while a number too large for a double, such as "1e400",
    // parses to infinity and is turned into a thrown exception here so that it gets
    // float_duplicate instead of value_non_float. Exponents such as "1e3" are accepted.
    boolean isInfinite = false;
    try {
      if (Double.valueOf(data).isInfinite()) {
        isInfinite = true;
        throw new Exception();
      }
    } catch (Exception e) {
      String msgLabel = "msg.validation.value_non_float";
      if (isInfinite) {
        msgLabel = "msg.validation.float_duplicate";
      }
      if (translateDisplayName) {
        ve.addMessage(fieldName, msgLabel);
      }
      else {
        ve.addMessage(fieldName, displayName, false, msgLabel);
      }
      userInput.markLabel(fieldName);
      return false;
    }
    return true;
  }

  /**
   * Range validation of a double value for Mars parameters.
   * 
   * @param userInput
   * @param fieldName
   * @param displayName
   * @param upperLimit
   * @param lowerLimit
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static boolean validateDoubleRangeForMars(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, String upperLimit, String lowerLimit, boolean allowEmpty, ValidationException ve) {
    // Same range logic as validateDoubleRange, step for step; the base check is
    // validateDoubleForMars, which reports non-numeric text under a different key.
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    boolean result = validateDoubleForMars(userInput, fieldName, displayName, translateDisplayName, allowEmpty, ve);
    if (result && data != null && data.length() > 0) {
      double max = Double.MAX_VALUE;
      double min = -Double.MAX_VALUE;
      // As in validateDoubleRange, blank limits mean no bound on that side, and a non-numeric
      // limit throws NumberFormatException to the caller.
      if (upperLimit.trim().length() != 0) {
        max = Double.parseDouble(upperLimit);
      }
      if (lowerLimit.trim().length() != 0) {
        min = Double.parseDouble(lowerLimit);
      }
      double i = Double.parseDouble(data);
      // Inclusive bounds again: with upper "5" and lower "", "5" passes and "5.01" gives
      // number_over_range.
      if (max > min) {
        if (i > max) {
          userInput.markLabel(fieldName);
          if (translateDisplayName) {
            ve.addMessage(fieldName, "msg.validation.number_over_range");
          }
          else {
            ve.addMessage(fieldName, displayName, false, "msg.validation.number_over_range");
          }
          return false;
        }
        else if (i < min) {
          userInput.markLabel(fieldName);
          if (translateDisplayName) {
            ve.addMessage(fieldName, "msg.validation.number_over_range");
          }
          else {
            ve.addMessage(fieldName, displayName, false, "msg.validation.number_over_range");
          }
          return false;
        }
        else {
          return true;
        }
      }
      else if (max == min) {
        // data == max == min
        if (translateDisplayName) {
          ve.addMessage(fieldName, "msg.validation.float_duplicate");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.int_duplicate");
        }
        return false;
      }
      else {
        // max < min
        if (translateDisplayName) {
          ve.addMessage(fieldName, "msg.validation.magnitude_error");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.magnitude_error");
        }
        return false;
      }
    }
    else {
      return result;
    }
  }

  /**
   * 
   * @param userInput
   * @param fieldName
   * @param displayName
   * @param translateDisplayName
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static boolean validateDoubleForMars(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, ValidationException ve) {
    // Same as validateDouble: commas are stripped and only zero length counts as empty.
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    if (data == null || data.length() == 0) {
      if (allowEmpty) {
        return true;
      }
      else {
        if (translateDisplayName) {
          ve.addMessage(fieldName, "msg.validation.value_required");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.value_required");
        }
        userInput.markLabel(fieldName);
        return false;
      }
    }
    // Differs from validateDouble only in the key for unparsable text, value_non_numeric; infinity
    // still maps to float_duplicate.
    boolean isInfinite = false;
    try {
      if (Double.valueOf(data).isInfinite()) {
        isInfinite = true;
        throw new Exception();
      }
    } catch (Exception e) {
      String msgLabel = "msg.validation.value_non_numeric";
      if (isInfinite) {
        msgLabel = "msg.validation.float_duplicate";
      }
      if (translateDisplayName) {
        ve.addMessage(fieldName, msgLabel);
      }
      else {
        ve.addMessage(fieldName, displayName, false, msgLabel);
      }
      userInput.markLabel(fieldName);
      return false;
    }
    return true;
  }
 
  /**
   * Validates a float with a cap on decimal places and an optional sign rule. The value must first
   * pass validateFloat with translateDisplayName false; then, when decimalPlaceNumber is zero or
   * more, the decimal-place test runs and, if that passes, the sign test. A negative
   * decimalPlaceNumber skips both tests. Messages are resolved through rb before being added, and
   * displayName is sent with the flag false.
   */
  public static boolean validateFloatDecimalPlaces(UserInput userInput, String fieldName, String displayName,
      boolean allowEmpty, int decimalPlaceNumber, boolean okZero, boolean isCheckPositive, ValidationException ve, CtuResourceBundle rb) {
    boolean result = false;
    // The value is trimmed as well as comma-stripped because the BigDecimal constructor rejects
    // surrounding spaces that validateFloat's parse accepts.
    String data = userInput.getValue(fieldName).replaceAll(",", "").trim();
    result = validateFloat(userInput, fieldName, displayName, false, allowEmpty, ve);
    if (result && data != null && data.trim().length() > 0) {
      if (decimalPlaceNumber >= 0) {
        // -- This will fail if the value has too many decimal places
        BigDecimal dataBD = new BigDecimal(data);
        // Shifting the point right by the allowed count leaves a whole number only when no
        // non-zero digits remain after it. With 2 places, "3.145" becomes 314.5 and fails, while
        // "3.10" becomes 310 and "3.140" becomes 314.0, and both pass.
        BigDecimal dataBDMR = dataBD.movePointRight(decimalPlaceNumber);
        try {
          dataBDMR.toBigIntegerExact();
        }
        catch (ArithmeticException ae) {
          // The bundle text is used as a format string with decimalPlaceNumber as its only
          // argument, and the finished text is added as the message.
          String msgLabel = String.format(rb.getString("msg.validation.value_decimal_places_exceeded"), decimalPlaceNumber);
          ve.addMessage(fieldName, displayName, false, msgLabel);
          userInput.markLabel(fieldName);
          result = false;
        }
        if(result){
        	// If Float.parseFloat threw here, num would stay 0, which passes when okZero is true
        	// and fails when it is false.
        	Float num = 0f; 
        	try{
        		num = Float.parseFloat(data);
        	} catch(NumberFormatException nfe) {}
        	// the sign check adds a message and sets the result to false
        	if(isCheckPositive){
        		// okZero decides whether zero passes: with okZero true only values below zero
        		// fail, so "0" passes; with okZero false "0" fails as well.
        		if(okZero){
        			if(num < 0){
        				String msgLabel = rb.getString("msg.validation.value_must_be_positive_float");
        				ve.addMessage(fieldName, displayName, false, msgLabel);
        				userInput.markLabel(fieldName);
        				result = false;
        			}
        		}else{
        			if(num <= 0){
        				String msgLabel = rb.getString("msg.validation.value_must_be_positive_float_more_then_zero");
        				ve.addMessage(fieldName, displayName, false, msgLabel);
        				userInput.markLabel(fieldName);
        				result = false;
        			}
        		}
        	}
        }
      }
    }
    
    return result; 
  }

  /**
   * @param userInput
   * @param fieldName
   * @param displayName
   * @param translateDisplayName
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static boolean validateFloat(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, ValidationException ve) {
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    // A value of only spaces counts as empty here because the check trims, so with allowEmpty true
    // "   " passes.
    if (data == null || data.trim().length() == 0) {
      if (allowEmpty) {
        return true;
      }
      else {
        if (translateDisplayName) {
          ve.addMessage(fieldName, "msg.validation.value_required");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.value_required");
        }
        userInput.markLabel(fieldName);
        return false;
      }
    }
    boolean isInfinite = false;
    try {
      // Float range is much narrower than double: "1e39" parses to infinity and is reported with
      // float_duplicate, while "abc" throws NumberFormatException and gets value_non_float.
      if (Float.valueOf(data).isInfinite()) {
        isInfinite = true;
        throw new Exception();
      }
    } catch (Exception e) {
    	String msgLabel = "msg.validation.value_non_float";
    	if (isInfinite) {
    		msgLabel = "msg.validation.float_duplicate";
    	}
      if (translateDisplayName) {
    	  ve.addMessage(fieldName, msgLabel);
      }
      else {
    	  ve.addMessage(fieldName, displayName, false, msgLabel);
      }
      userInput.markLabel(fieldName);
      return false;
    }
    return true;
  }

  /**
   * Validates that the field holds a date; empty data passes only when
   * allowEmpty is true.
   * 
   * @param userInput
   * @param fieldName
   * @param displayName
   * @param allowEmpty
   * @param translateDisplayName
   * @param ve
   * @return
   */
  public static boolean validateDate(UserInput userInput, String fieldName, String displayName, boolean allowEmpty,
      boolean translateDisplayName, ValidationException ve) {
    String data = userInput.getValue(fieldName);
    // Only null or zero length counts as empty; a string of spaces goes on to the CtuDate parse.
    if (data == null || data.length() == 0) {
      if (allowEmpty) {
        return true;
      }
      else {
        // The empty case is reported through validateEmpty, which adds value_required with
        // displayName and marks the label; its result is not needed because the outcome is already
        // a failure.
        validateEmpty(userInput, fieldName, displayName, false, ve);
        return false;
      }
    }
    try {
      // The CtuDate constructor serves as the parser: any exception it throws means the text is
      // not an accepted date, and the object itself is discarded.
      new CtuDate(data);
      return true;
    } catch (Exception e) {
      userInput.markLabel(fieldName);
      // This message passes translateDisplayName through to addMessage, while the empty case above
      // always uses the flag false.
      ve.addMessage(fieldName, displayName, translateDisplayName, "msg.validation.bad_date_format");
      return false;
    }
  }

  /**
   * Field-keyed variant of the date check: messages use the field name only and no display name is
   * involved.
   */
  public static boolean validateDate(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    String data = userInput.getValue(fieldName);
    if (data == null || data.length() == 0) {
      if (allowEmpty) {
        return true;
      }
      else {
        ve.addMessage(fieldName, "msg.validation.value_required");
        userInput.markLabel(fieldName);
        return false;
      }
    }
    try {
      new CtuDate(data);
      return true;
    } catch (Exception e) {
      userInput.markLabel(fieldName);
      ve.addMessage(fieldName, "msg.validation.bad_date_format");
      return false;
    }
  }

  /**
   * 
   * @param userInput
   *          All user input entity
   * @param fieldName1
   *          the former user input entity name
   * @param fieldName2
   *          the latter user input entity name
   * @return true: pass the logic; false: failed
   */
  public static boolean validateDateRange(UserInput userInput, String fieldName1, String fieldName2, String displayName,
      boolean translateDisplayName, ValidationException ve) {
    String data1 = userInput.getValue(fieldName1);
    String data2 = userInput.getValue(fieldName2);
    // Both dates are required and both must parse; no order between them is checked. The branches
    // cover every mix of empty, malformed and valid values for the two fields, and every mix
    // except two valid dates returns false.
    if (data1 == null || data1.length() == 0) {
      if (data2 == null || data2.length() == 0) {
        ve.addMessage(fieldName1, displayName, translateDisplayName, "msg.validation.value_required_date");
        userInput.markLabel(fieldName1);
        return false;
      }
      else {
        // With the first date empty, the second is still parsed so that a malformed second date
        // gets its own bad_date_format message beside the first field's value_required_date.
        try {
          new CtuDate(data2);
          ve.addMessage(fieldName1, displayName, translateDisplayName, "msg.validation.value_required_date");
          return false;
        } catch (Exception e) {
          userInput.markLabel(fieldName1);
          ve.addMessage(fieldName1, displayName, translateDisplayName, "msg.validation.value_required_date");
          ve.addMessage(fieldName2, displayName, translateDisplayName, "msg.validation.bad_date_format");
          return false;
        }
      }
    }
    else {
      // The first date is parsed before the second is looked at; if it throws, control jumps to
      // the outer catch, which reports the first field and then checks the second.
      try {
        new CtuDate(data1);
        if (data2 == null || data2.length() == 0) {
          ve.addMessage(fieldName2, displayName, translateDisplayName, "msg.validation.value_required_date");
          userInput.markLabel(fieldName2);
          return false;
        }
        else {
          try {
            new CtuDate(data2);
            return true;
          } catch (Exception e1) {
            ve.addMessage(fieldName2, displayName, translateDisplayName, "msg.validation.bad_date_format");
            userInput.markLabel(fieldName2);
            return false;
          }
        }
      } catch (Exception e) {
        // Here the first date is malformed. The second gets value_required_date when empty, no
        // message when valid, and bad_date_format when malformed.
        if (data2 == null || data2.length() == 0) {
          ve.addMessage(fieldName1, displayName, translateDisplayName, "msg.validation.bad_date_format");
          ve.addMessage(fieldName2, displayName, translateDisplayName, "msg.validation.value_required_date");
          userInput.markLabel(fieldName1);
          return false;
        }
        else {
          try {
            new CtuDate(data2);
            ve.addMessage(fieldName1, displayName, translateDisplayName, "msg.validation.bad_date_format");
            userInput.markLabel(fieldName1);
            return false;
          } catch (Exception e2) {
            ve.addMessage(fieldName1, displayName, translateDisplayName, "msg.validation.bad_date_format");
            userInput.markLabel(fieldName1);
            ve.addMessage(fieldName2, displayName, translateDisplayName, "msg.validation.bad_date_format");
            userInput.markLabel(fieldName2);
            return false;
          }
        }
      }
    }
  }

  /**
   * Shortest form: the field name doubles as the display name, translateDisplayName is false, and
   * limits are checked as int.
   */
  public static boolean validateIntRange(UserInput userInput, String fieldName, String upperLimit, String lowerLimit, ValidationException ve) {
    return validateIntRange(userInput, fieldName, fieldName, false, upperLimit, lowerLimit, ve);
  }

  public static boolean validateIntRange(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, String upperLimit, String lowerLimit, ValidationException ve) {
    // Adds the display name but keeps int range by passing isLongInteger false.
    return validateIntRange(userInput, fieldName, displayName, translateDisplayName, upperLimit, lowerLimit, false, ve);
  }

  /**
   * Core integer range check. The value must pass validateLong or validateInteger with allowEmpty
   * false, so an empty field fails here. It is then compared with limits parsed from the strings,
   * a blank limit falling back to the type's extreme. Limits are parsed in the same type as the
   * data, so in int mode a limit such as "3000000000" throws NumberFormatException to the caller.
   */
  public static boolean validateIntRange(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, String upperLimit, String lowerLimit, boolean isLongInteger, ValidationException ve) {
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    boolean result = (isLongInteger) ? validateLong(userInput, fieldName, displayName, translateDisplayName, false, ve) : validateInteger(userInput,
        fieldName, displayName, translateDisplayName, false, ve);
    if (result) {
      long max = (isLongInteger) ? Long.MAX_VALUE : Integer.MAX_VALUE;
      long min = (isLongInteger) ? Long.MIN_VALUE : Integer.MIN_VALUE;

      if (upperLimit.trim().length() != 0) {
        max = (isLongInteger) ? Long.parseLong(upperLimit) : Integer.parseInt(upperLimit);
      }
      if (lowerLimit.trim().length() != 0) {
        min = (isLongInteger) ? Long.parseLong(lowerLimit) : Integer.parseInt(lowerLimit);
      }
      // Parsing as long is safe in both modes because the base check has already proved the text
      // fits the chosen type. With upper "100" and lower "1", "0" and "101" give
      // number_over_range, while "1" and "100" pass since both bounds are inclusive.
      long i = Long.parseLong(data);
      if (max > min) {
        if (i > max) {
          userInput.markLabel(fieldName);
          if (translateDisplayName) {
            ve.addMessage(fieldName, "msg.validation.number_over_range");
          }
          else {
            ve.addMessage(fieldName, displayName, false, "msg.validation.number_over_range");
          }
          return false;
        }
        else if (i < min) {
          userInput.markLabel(fieldName);
          if (translateDisplayName) {
            ve.addMessage(fieldName, "msg.validation.number_over_range");
          }
          else {
            ve.addMessage(fieldName, displayName, false, "msg.validation.number_over_range");
          }
          return false;
        }
        else {
          return true;
        }
      }
      else if (max == min) {
        // data == max == min
        if (translateDisplayName) {
          // Equal limits fail regardless of the data, and here int_duplicate is used in both
          // translation modes.
          ve.addMessage(fieldName, "msg.validation.int_duplicate");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.int_duplicate");
        }
        return false;
      }
      else {
        // max < min
        userInput.markLabel(fieldName);
        // Inverted limits, such as upper "1" with lower "10", mark the label and report
        // magnitude_error.
        if (translateDisplayName) {
          ve.addMessage(fieldName, "msg.validation.magnitude_error");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.magnitude_error");
        }
        return false;
      }
    }
    else {
      return false;
    }

  }
  
  /**
   * Convenience form with a null display name and translateDisplayName false; okZero is passed on
   * as canBeZero, and the three message keys come from the caller.
   */
  public static boolean validatePositiveInteger(UserInput userInput, String fieldName, boolean allowEmpty,
      ValidationException ve, boolean okZero, String noValueMsg, String nonPositiveMsg, String nonIntegerMsg) {
    return validatePositiveInteger(userInput, fieldName, null, false, allowEmpty, ve, okZero, noValueMsg, nonPositiveMsg, nonIntegerMsg);
  }
  
  public static boolean validatePositiveInteger(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, ValidationException ve, boolean okZero, String noValueMsg, String nonPositiveMsg, String nonIntegerMsg) {
    // Fixes isLongInteger false, so the value must fit in an int.
    return validatePositiveInteger(userInput, fieldName, displayName, translateDisplayName, allowEmpty, false, ve, okZero, noValueMsg, nonPositiveMsg, nonIntegerMsg);
  }
  
  public static boolean validatePositiveLong(UserInput userInput, String fieldName, boolean allowEmpty,
      ValidationException ve, boolean okZero, String noValueMsg, String nonPositiveMsg, String nonIntegerMsg) {
    // Long form without a display name; it forwards to the long overload with displayName.
    return validatePositiveLong(userInput, fieldName, null, false, allowEmpty, ve, okZero, noValueMsg, nonPositiveMsg, nonIntegerMsg);
  }
  
  public static boolean validatePositiveLong(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, ValidationException ve, boolean okZero, String noValueMsg, String nonPositiveMsg, String nonIntegerMsg) {
    // Long checking reuses the integer core with isLongInteger true.
    return validatePositiveInteger(userInput, fieldName, displayName, translateDisplayName, allowEmpty, true, ve, okZero, noValueMsg, nonPositiveMsg, nonIntegerMsg);
  }
  
  /**
   * Core check for whole numbers that must be positive, or non-negative when canBeZero is true.
   * Commas are stripped, empty input is judged by allowEmpty, and one parse handles both format
   * and range: any NumberFormatException, whether from "abc", "1.5" or a value too large for the
   * chosen type, yields nonIntegerMsg. Every key comes from the caller, and displayName and
   * translateDisplayName go straight to addMessage.
   */
  public static boolean validatePositiveInteger(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, boolean isLongInteger, ValidationException ve, boolean canBeZero, String noValueMsg, String nonPositiveMsg, String nonIntegerMsg) {
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    if(data == null || data.length() == 0){
      if (allowEmpty) {
        return true;
      }
      else {
        userInput.markLabel(fieldName);
        ve.addMessage(fieldName, displayName, translateDisplayName, noValueMsg);
        return false;
      }
    }
    try{
      long i = (isLongInteger) ? Long.parseLong(data) : Integer.parseInt(data);
      // With canBeZero false, "0" and "-3" give nonPositiveMsg; with canBeZero true only "-3"
      // does. The parse accepts a leading "+", so "+5" passes.
      if((canBeZero && i < 0) || (!canBeZero && i <= 0)){
        userInput.markLabel(fieldName);
        ve.addMessage(fieldName, displayName, translateDisplayName, nonPositiveMsg);
        return false;
      }
    } catch(NumberFormatException nfe) {
      userInput.markLabel(fieldName);
      ve.addMessage(fieldName, displayName, translateDisplayName, nonIntegerMsg);
      return false;
    }
    return true;
  }
  
  /**
   * Checks a non-negative or positive float with fixed message keys. It does not strip commas, so
   * "1,000" fails as value_must_be_float, and only zero length counts as empty; a value of spaces
   * reaches Float.parseFloat and is rejected as value_must_be_float.
   */
  public static boolean validatePositiveFloat(UserInput userInput, String fieldName, String displayName, boolean translateDisplayName, boolean allowEmpty, ValidationException ve, boolean canBeZero) {
	  String value = userInput.getValue(fieldName);
	  if (value.isEmpty()) {
		  if (allowEmpty) {
			  return true;
		  }
		  else {
			  userInput.markLabel(fieldName);
			  ve.addMessage(fieldName, displayName, translateDisplayName, "msg.validation.no_value");
			  return false;
		  }
	  }
	  try {
		  float f = Float.parseFloat(value);
		  // A negative value always fails; zero fails only when canBeZero is false, so "0" passes
		  // only with canBeZero true.
		  if (f < 0 || (!canBeZero && f == 0)) {
            userInput.markLabel(fieldName);
            ve.addMessage(fieldName, displayName, translateDisplayName, "msg.validation.value_must_be_positive_float");
			return false;
		}  
	  } catch(NumberFormatException nfe) {
		  userInput.markLabel(fieldName);
		  ve.addMessage(fieldName, displayName, translateDisplayName, "msg.validation.value_must_be_float");
		  return false;
	  }
	  return true;
  }
  
  /**
   * Double counterpart of the positive-integer core: commas are stripped, empty input follows
   * allowEmpty, and the caller supplies all three keys. nonIntegerMsg is used for any text
   * Double.parseDouble rejects, such as "abc", while "1.5" is accepted.
   */
  public static boolean validatePositiveDouble(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, boolean allowEmpty, ValidationException ve, boolean canBeZero, String noValueMsg, String nonPositiveMsg, String nonIntegerMsg) {
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    if(data == null || data.length() == 0){
      if (allowEmpty) {
        return true;
      }
      else {
        userInput.markLabel(fieldName);
        ve.addMessage(fieldName, displayName, translateDisplayName, noValueMsg);
        return false;
      }
    }
    try{
      double i = Double.parseDouble(data);
      // With canBeZero false, "0" and "-0.1" fail with nonPositiveMsg; with canBeZero true, "0"
      // passes and "-0.1" still fails.
      if((canBeZero && i < 0) || (!canBeZero && i <= 0)){
        userInput.markLabel(fieldName);
        ve.addMessage(fieldName, displayName, translateDisplayName, nonPositiveMsg);
        return false;
      }
    } catch(NumberFormatException nfe) {
      userInput.markLabel(fieldName);
      ve.addMessage(fieldName, displayName, translateDisplayName, nonIntegerMsg);
      return false;
    }
    return true;
  }

  
  /**
   * A CTN index must be an int greater than zero; each failure uses a ctn_index message key and no
   * display name.
   */
  public static boolean validateCTNIndex(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    return validatePositiveInteger(userInput, fieldName, allowEmpty, ve, false, "msg.validation.ctn_index_no_value", "msg.validation.ctn_index_not_positive", "msg.validation.ctn_index_not_integer");
  }
  
  /**
   * A CTN count follows the same rule as the index, with ctn_count keys.
   */
  public static boolean validateCTNCount(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    return validatePositiveInteger(userInput, fieldName, allowEmpty, ve, false, "msg.validation.ctn_count_no_value", "msg.validation.ctn_count_not_positive", "msg.validation.ctn_count_not_integer");
  }
  
  /**
   * A CTN size follows the same rule, with ctn_size keys.
   */
  public static boolean validateCTNSize(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    return validatePositiveInteger(userInput, fieldName, allowEmpty, ve, false, "msg.validation.ctn_size_no_value", "msg.validation.ctn_size_not_positive", "msg.validation.ctn_size_not_integer");
  }
  
  /**
   * A quantity must be an int greater than zero, reported with quantity keys; zero is rejected
   * because okZero is false.
   */
  public static boolean validateQuantity(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    return validatePositiveInteger(userInput, fieldName, allowEmpty, ve, false, "msg.validation.quantity_no_value", "msg.validation.quantity_not_positive", "msg.validation.quantity_not_integer");
  }
  
  
  /**
   * For the magnitude constraint check between 2 data fields(Integer), if the
   * user input data isn't a number, return invalid<br><br> note that if
   * the user input data is blank, this method return valid
   * 
   * @param userInput
   * @param field1       field1 should be greater than field2
   * @param field2
   * @param ve
   * @return
   */
  public static boolean validateMagnitude(UserInput userInput, String displayName, String field1, String field2, ValidationException ve) {
    // Commas and surrounding spaces are removed before comparing. If either field is blank the
    // pair passes, so one missing value never blocks the other.
    String value1 = userInput.getValue(field1).replace(",", "").trim();
    String value2 = userInput.getValue(field2).replace(",", "").trim();
    try {
      if (value1.length() == 0 || value2.length() == 0) {
        return true;
      }
      // Both values are parsed as long. A parse failure lands in the catch below, which returns
      // false without adding a message or marking a label.
      long max = Long.parseLong(value1);
      long min = Long.parseLong(value2);
      // field1 must be strictly greater: "5" and "5" give int_duplicate, "3" and "5" give
      // magnitude_error, and "5" and "3" pass. On failure both labels are marked, but the message
      // is attached to field1.
      if (max == min) {
        ve.addMessage(field1, displayName, false, "msg.validation.int_duplicate");
        userInput.markLabel(field1);
        userInput.markLabel(field2);
        return false;
      }
      if (max < min) {
        ve.addMessage(field1, displayName, false, "msg.validation.magnitude_error");
        userInput.markLabel(field1);
        userInput.markLabel(field2);
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  
  /**
   * For the magnitude constraint check between 2 data fields(Float), if the
   * user input data isn't a number, return invalid<br><br> note that if
   * the user input data is blank, this method return valid
   * 
   * @param userInput
   * @param field1       field1 should be greater than field2
   * @param field2
   * @param ve
   * @return
   */
  public static boolean validateMagnitudeFloat(UserInput userInput, String displayName, String field1, String field2, ValidationException ve) {
    String value1 = userInput.getValue(field1).replace(",", "").trim();
    String value2 = userInput.getValue(field2).replace(",", "").trim();
    try {
      if (value1.length() == 0 || value2.length() == 0) {
        return true;
      }
      // Same rule as validateMagnitude using doubles, so "1.5" and "1.50" are equal and report
      // int_duplicate, and "2.5" over "1.5" passes.
      double max = Double.parseDouble(value1);
      double min = Double.parseDouble(value2);
      if (max == min) {
        ve.addMessage(field1, displayName, false, "msg.validation.int_duplicate");
        userInput.markLabel(field1);
        userInput.markLabel(field2);
        return false;
      }
      if (max < min) {
        ve.addMessage(field1, displayName, false, "msg.validation.magnitude_error");
        userInput.markLabel(field1);
        userInput.markLabel(field2);
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }
  
  
  /**
   * Data of the field should be not later then today
   * 
   * @param userInput
   * @param field
   * @param displayName
   * @param allowEmpty if allow empty data
   * @param ve
   * @return
   */
  public static boolean validateNotLaterThanToday(UserInput userInput, String field, String displayName, boolean allowEmpty, ValidationException ve) {
    // Today's date is built first; the field is then checked with validateDate with
    // translateDisplayName false, so format and empty-field messages come from there.
    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();
    String str = userInput.getValue(field).trim();
    boolean dateOk = validateDate(userInput, field, displayName, allowEmpty, false, ve);
    // The comparison runs only for a valid, non-empty date; an allowed empty value returns
    // validateDate's true.
    if (dateOk && str.length() != 0) {
      CtuDate date = new CtuDate(str);
      // isOlderOrEqual makes today itself acceptable, so only a date after today fails, and it is
      // reported with a key from the wm.label group.
      if (date.isOlderOrEqual(nowDate)) {
        return true;
      } // if later now day
      else {
        userInput.markLabel(field);
        ve.addMessage(field, displayName, false, "wm.label.mars_report.cannot_older_today");
        return false;
      }
    }
    else {
      return dateOk;
    }
  }
  
  
  /**
   * Data of field2 should be not later then data of field1
   * 
   * @param userInput
   * @param field1       later or same day
   * @param field2
   * @param allowEmpty for field1 and field2, if allow empty data
   * @param ve
   * @return
   */
  public static boolean validateDateOrder(UserInput userInput, String field1, String displayName1, String field2,
      String displayName2, String fieldName, String displayName, boolean allowEmpty, ValidationException ve) {
    // Values are trimmed for the comparison, while validateDate checks the untrimmed values.
    String str1 = userInput.getValue(field1).trim();
    String str2 = userInput.getValue(field2).trim();
    // Both fields are validated before either result is tested, so each missing or malformed date
    // gets its own message in one call.
    boolean date1Ok = validateDate(userInput, field1, displayName1, allowEmpty, false, ve);
    boolean date2Ok = validateDate(userInput, field2, displayName2, allowEmpty, false, ve);
    // The order is tested only when both dates are valid and non-empty; if either is blank and
    // allowed, the pair passes without a comparison.
    if (date1Ok && date2Ok && str1.length() != 0 && str2.length() != 0) {
      CtuDate date1 = new CtuDate(str1);
      CtuDate date2 = new CtuDate(str2);
      // field2 must be on or before field1, and equal days pass. On failure both labels are marked
      // and a single message is added on field1, with fieldName as its display name and
      // displayName used as the message key.
      if (date2.isOlderOrEqual(date1)) {
        return true;
      } // if date2 later then date1
      else {
        userInput.markLabel(field1);
        userInput.markLabel(field2);
        ve.addMessage(field1, fieldName, false, displayName);
        return false;
      }
    }
    else {
      return (date1Ok && date2Ok);
    }
  }

  public static boolean validateDateOrder(UserInput userInput, //
      String field1, String displayName1, String field2, String displayName2, //
      String fieldName, boolean allowEmpty, ValidationException ve) {
    // Supplies the standard date-order key as the message for the nine-argument overload.
    String displayName = "msg.validation.date_order_error";
    return validateDateOrder(userInput, field1, displayName1, field2, displayName2, fieldName, displayName, allowEmpty, ve);
  }

  /**
   * Data of the field should be within udaAttr2 and udaAttr1
   * 
   * @param userInput
   * @param fieldName
   * @param udaAttr1     latest allowed day (included)
   * @param udaAttr2     earliest allowed day (included)
   * @return
   */
  public static boolean validateDateRange(UserInput userInput, String fieldName, String udaAttr1, String udaAttr2,
      ValidationException ve) {
    // The field name doubles as the display name and translateDisplayName is false.
    return validateDateRange(userInput, fieldName, fieldName, false, udaAttr1, udaAttr2, ve);
  }

  /**
   * Data of the field should be within udaAttr2 and udaAttr1
   * 
   * @param userInput
   * @param fieldName
   * @param udaAttr1     latest allowed day (included)
   * @param udaAttr2     earliest allowed day (included)
   * @return
   */
  public static boolean validateDateRange(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, String udaAttr1, String udaAttr2, ValidationException ve) {
    // The whole check sits in one try, so an IllegalArgumentException from setting either bound or
    // from parsing the field is reported as bad_date_format on the field; other exception types
    // are not caught here.
    try {
      // the default range is [ 19000101, 30001231 ]
      CtuDate maxDate = new CtuDate(30001231);
      CtuDate minDate = new CtuDate(19000101);
      // A zero-length bound keeps its default; a bound of spaces is not zero length and is passed
      // to setDate.
      if (udaAttr1.length() != 0) {
        maxDate.setDate(udaAttr1);
      }
      if (udaAttr2.length() != 0) {
        minDate.setDate(udaAttr2);
      }
      CtuDate date = new CtuDate(userInput.getValue(fieldName).trim());
      // Both ends are inclusive, so a date equal to either bound passes. The lower bound is tested
      // first, so a date before it reports date_before_range and the upper bound is never
      // consulted.
      if (!minDate.isOlderOrEqual(date)) {
        userInput.markLabel(fieldName);
        if (translateDisplayName) {
          ve.addMessage(fieldName, "msg.validation.date_before_range");
        }
        else {
          ve.addMessage(fieldName, displayName, false, "msg.validation.date_before_range");
        }
        return false;
      }
      else {
        if (date.isOlderOrEqual(maxDate)) {
          return true;
        }
        else {
          userInput.markLabel(fieldName);
          if (translateDisplayName) {
            ve.addMessage(fieldName, "msg.validation.date_after_range");
          }
          else {
            ve.addMessage(fieldName, displayName, false, "msg.validation.date_after_range");
          }
          return false;
        }
      }
    } catch (IllegalArgumentException e) {
      userInput.markLabel(fieldName);
      if (translateDisplayName) {
        ve.addMessage(fieldName, "msg.validation.bad_date_format");
      }
      else {
        ve.addMessage(fieldName, displayName, false, "msg.validation.bad_date_format");
      }
      return false;
    }
  }

  /**
   * Time ranges are not checked; this method always passes.
   * 
   * @return true
   */
  public static boolean validateTimeRange(UserInput userInput, String fieldName, String displayName,
      boolean translateDisplayName, String udaAttr1, String udaAttr2, ValidationException ve) {
    return true;
  }

  /**
   * for minimum quantity
   * 
   * Allows positive values and zero
   * 
   * @param userInput
   * @param fieldName
   * @param allowEmpty if allow empty data
   * @param ve
   * @return
   */
  public static boolean validateMinimumQuantity(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // Passes okZero true to the positive-integer core and uses minimum_quantity keys; as with the
    // other wrappers, the value must fit in an int.
    return validatePositiveInteger(userInput, fieldName, allowEmpty, ve, true, "msg.validation.minimum_quantity_no_value", "msg.validation.minimum_quantity_not_positive", "msg.validation.minimum_quantity_not_integer");    
  }
  
  /**
   * 
   * @param userInput
   *          All user input entity
   * @param fieldName
   *          password
   * @param fieldName1
   *          password confirmation
   * @param labelName
   *          label the error message is attached to
   * @param ve
   *          container of error message
   * @param rb
   *          resource bundle for the message texts
   * @return true: pass the logic; false: failed
   */
  public static boolean validatePassword(UserInput userInput, String fieldName, String fieldName1, String labelName, ValidationException ve,
      CtuResourceBundle rb) {
    String password = userInput.getValue(fieldName);
    String password1 = userInput.getValue(fieldName1);
    // Messages here are finished text: the password label and the error are resolved through rb
    // and joined as "label:message", then attached to and marked on labelName rather than on the
    // password field.
    String pwdLabel = rb.getString("wm.label.password");
    if (password == null || password.length() == 0) {
      String errMsg = rb.getString("msg.validation.value_required");
      ve.addMessage(labelName, pwdLabel + ":" + errMsg);
      userInput.markLabel(labelName);
      return false;
    }

    // Length is counted in Java chars: four characters such as "abcd" fail as too short, seventeen
    // fail as too long, and five through sixteen go on to the confirmation test.
    if (password.length() < 5) {
      String errMsg = rb.getString("msg.validation.password_too_short");
      ve.addMessage(labelName, pwdLabel + ":" + errMsg);
      userInput.markLabel(labelName);
      return false;
    }
    if (password.length() > 16) {
      String errMsg = rb.getString("msg.validation.password_too_long");
      ve.addMessage(labelName, pwdLabel + ":" + errMsg);
      userInput.markLabel(labelName);
      return false;
    }
    
    // A missing confirmation value is reported as two_passwords_not_same.
    if (password1 == null) {
      if (password == null) {
        return true;
      }
      String errMsg = rb.getString("msg.validation.two_passwords_not_same");
      ve.addMessage(labelName, pwdLabel + ":" + errMsg);
      userInput.markLabel(labelName);
      return false;
    }
    // The comparison is exact and case-sensitive, and neither value is trimmed.
    if (password.equals(password1)) {
      return true;
    }
    else {
      String errMsg = rb.getString("msg.validation.two_passwords_not_same");
      ve.addMessage(labelName, pwdLabel + ":" + errMsg);
      userInput.markLabel(labelName);
      return false;
    }
  }
  
  /**
   * For validate password
   * 
   * Password is 5 to 16 characters length and must equal fieldName1<br>
   * 
   * @param userInput
   * @param fieldName    password
   * @param fieldName1   password confirmation
   * @param ve
   * @return
   */
  public static boolean validatePassword(UserInput userInput, String fieldName, String fieldName1, ValidationException ve) {
    String password = userInput.getValue(fieldName);
    String password1 = userInput.getValue(fieldName1);
    // Same order of checks as the resource-bundle overload, but messages are keys attached to
    // fieldName.
    if (password == null || password.length() == 0) {
      ve.addMessage(fieldName, "msg.validation.value_required");
      userInput.markLabel(fieldName);
      return false;
    }
    if (password.length() < 5) {
      ve.addMessage(fieldName, "msg.validation.password_too_short");
      userInput.markLabel(fieldName);
      return false;
    }
    if (password.length() > 16) {
      ve.addMessage(fieldName, "msg.validation.password_too_long");
      userInput.markLabel(fieldName);
      return false;
    }
    if (password1 == null) {
      if (password == null) {
        return true;
      }
      else {
        ve.addMessage(fieldName, "msg.validation.two_passwords_not_same");
        userInput.markLabel(fieldName);
        return false;
      }
    }
    if (password.equals(password1)) {
      return true;
    }
    else {
      // Only the mismatch is attached to, and marks, the confirmation field; every earlier failure
      // is on the password field.
      ve.addMessage(fieldName1, "msg.validation.two_passwords_not_same");
      userInput.markLabel(fieldName1);
      return false;
    }
  }

  /**
   * 
   * @param userInput
   * @param fieldName
   * @param fieldName1
   * @param labelName
   * @param ve
   * @return
   */
  public static boolean validatePassword(UserInput userInput, String fieldName, String fieldName1, String labelName, ValidationException ve) {
    String password = userInput.getValue(fieldName);
    String password1 = userInput.getValue(fieldName1);
    // Every message goes to labelName, while the marked label is the password field, or the
    // confirmation field for a mismatch.
    if (password == null || password.length() == 0) {
      ve.addMessage(labelName, "msg.validation.value_required");
      userInput.markLabel(fieldName);
      return false;
    }
    if (password.length() < 5) {
      ve.addMessage(labelName, "msg.validation.password_too_short");
      userInput.markLabel(fieldName);
      return false;
    }
    if (password.length() > 16) {
      ve.addMessage(labelName, "msg.validation.password_too_long");
      userInput.markLabel(fieldName);
      return false;
    }
    
    if (password1 == null) {
      if (password == null) {
        return true;
      }
      else {
        ve.addMessage(labelName, "msg.validation.two_passwords_not_same");
        userInput.markLabel(fieldName);
        return false;
      }
    }
    if (password.equals(password1)) {
      return true;
    }
    else {
      ve.addMessage(labelName, "msg.validation.two_passwords_not_same");
      userInput.markLabel(fieldName1);
      return false;
    }
  }

  /**
   * Used with String.matches, which must match the whole value: the first character must be a
   * letter, digit, underscore or hyphen, and the rest may also hold dots, so "a.b-c" passes while
   * ".abc" and "a b" fail.
   */
  private static String           USER_ID_PATTERN = "^[\\w\\-][\\w\\-\\.]*";
  /**
   * Requires a local part of letters, digits, underscores, hyphens or plus signs, optionally in
   * dot-separated pieces, then '@', one or more dot-separated domain labels, and a final label of
   * at least two letters. A dot right before '@' or two dots in a row fail, because each dot must
   * be followed by at least one allowed character.
   */
  private static final String     EMAIL_ID_PATTERN =
      "^[_A-Za-z0-9\\-\\+]+"
          + "(\\.[_A-Za-z0-9\\-\\_]+)*@"
          + "[A-Za-z0-9\\-\\_]+"
          + "(\\.[A-Za-z0-9\\-\\_]+)*"
          + "(\\.[A-Za-z]{2,})$";

  /**
   * 
   * @param userInput
   * @param fieldName
   * @param labelName
   * @param ve
   * @param rb
   * @return
   */
  public static boolean validateUserID(UserInput userInput, String fieldName, String labelName, ValidationException ve, CtuResourceBundle rb) {
    // Messages are resolved through rb and attached to and marked on labelName. Only zero length
    // counts as empty; a value of spaces reaches the pattern and fails as a bad format because a
    // space is not allowed.
    String userID = userInput.getValue(fieldName);

    if (userID.isEmpty()) {
      ve.addMessage(labelName, rb.getString("msg.validation.value_required"));
      userInput.markLabel(labelName);
      return false;
    }
    if (!userID.matches(USER_ID_PATTERN)) {
      ve.addMessage(labelName, rb.getString("msg.validation.userid_bad_format"));
      userInput.markLabel(labelName);
      return false;
    }
    return true;
  }

  /**
   * @param userInput
   * @param fieldName
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static boolean validateEmailId(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    String emailId = userInput.getValue(fieldName);
    if (emailId == null || emailId.length() == 0) {
      if (allowEmpty) {
        return true;
      }
      else {
        ve.addMessage(fieldName, "msg.validation.value_required");
        userInput.markLabel(fieldName);
        return false;
      }
    }
    // The pattern is compiled on each call and matched against the whole value without trimming,
    // so surrounding spaces fail.
    Pattern re = Pattern.compile(EMAIL_ID_PATTERN);
    if (re.matcher(emailId).matches()) {
      return true;
    }
    ve.addMessage(fieldName, "msg.validation.emailid_bad_format");
    userInput.markLabel(fieldName);
    return false;
  }
  
  /**
   * Validates the e-mail format and marks markName on failure
   * @param userInput
   * @param fieldName
   * @param displayName
   * @param markName
   * @param ve
   * @return
   */
  public static boolean validateEmail(UserInput userInput, String fieldName, String displayName, String markName,
      ValidationException ve) {
    // validateEmailID returns false for null, and an empty string cannot match the pattern, so
    // this method never accepts an empty value. The message goes on fieldName but the highlighted
    // label is markName.
    boolean valid = validateEmailID(userInput.getValue(fieldName));
    if (!valid) {
      ve.addMessage(fieldName, displayName, false, "msg.validation.emailid_bad_format");
      userInput.markLabel(markName);
    }
    return valid;
  }

  /**
   * @param userInput
   * @param fieldName
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static String validateDomainId(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // The value is trimmed before StringUtil.toHalfWidth, and that result is what the caller gets
    // back: "" for an allowed empty value, null after a value_required error, otherwise the
    // normalized text.
    String domainId = StringUtil.toHalfWidth(userInput.getValue(fieldName).trim());
    if (domainId == null || domainId.isEmpty()) {
      if (allowEmpty) {
        return "";
      }
      else {
        ve.addMessage(fieldName, "msg.validation.value_required");
        userInput.markLabel(fieldName);
        return null; // caller can use null to detect error
      }
    }
    return domainId;
  }

  /**
   * @param userInput
   * @param fieldName
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static String validateDomainName(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // Same contract as validateDomainId: "" when empty is allowed, null on error, else the trimmed
    // and toHalfWidth-converted text.
    String domainName = StringUtil.toHalfWidth(userInput.getValue(fieldName).trim());
    if (domainName == null || domainName.isEmpty()) {
      if (allowEmpty) {
        return "";
      }
      else {
        ve.addMessage(fieldName, "msg.validation.value_required");
        userInput.markLabel(fieldName);
        return null; // caller can use null to detect error
      }
    }
    return domainName;
  }

  /**
   * Message-free check shared by validateEmail and validateEmails; null fails rather than
   * throwing.
   */
  public static boolean validateEmailID(String emailId) {
    if (emailId == null) {
      return false;
    }
    Pattern re = Pattern.compile(EMAIL_ID_PATTERN);
    return re.matcher(emailId).matches();
  }

  /**
   * @param userInput
   * @param fieldName
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static boolean validatePhone(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // Phone numbers get only the blank check, so any non-blank text passes.
    return validateEmpty(userInput, fieldName, allowEmpty, ve);
  }

  public static boolean validateState(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // A state gets only the blank check.
    return validateEmpty(userInput, fieldName, allowEmpty, ve);
  }

  public static boolean validateZip(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // A zip code gets only the blank check; its format is not tested.
    return validateEmpty(userInput, fieldName, allowEmpty, ve);
  }

  public static boolean validateCountry(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // A country gets only the blank check.
    return validateEmpty(userInput, fieldName, allowEmpty, ve);
  }

  /**
   * Used to validate Unit prices of Item
   * 
   * @param userInput
   * @param fieldName
   * @param allowEmpty
   * @param ve
   * @return price on success or null on failure
   */
  public static Integer validatePrice(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // Returns the stored price as the Integer from CtuUtil.formatStoragePrice, 0 for an allowed
    // empty value, or null after recording an error, so callers test for null rather than a
    // boolean.
    String data = userInput.getValue(fieldName);
    if (data != null && !(data.trim()).equals("")) {
      // Everything but digits, '-' and '.' is dropped first: "$1,234.50" becomes "1234.50". Text
      // with no digits, such as "abc", becomes "" and fails the parse, and "1-2" stays "1-2" and
      // also fails.
      String num = stripNonNumericChar(data, "-.");
      try {
        double d = Double.parseDouble(num);
        // A negative price is thrown into the same catch so that it gets the same invalid_price
        // message as unparsable text.
        if (d < 0) {
          throw new Exception("negative price");
        }
        return CtuUtil.formatStoragePrice(d);
      } catch (Exception e) {
        ve.addMessage(fieldName, "msg.validation.invalid_price");
        userInput.markLabel(fieldName);
        return null;
      }
    }

    // Reached when the value is null or only whitespace after trim.
    if (allowEmpty) {
      return Integer.valueOf(0);
    }

    ve.addMessage(fieldName, "msg.validation.empty_price");
    userInput.markLabel(fieldName);
    return null;
  }
  
  /**
   * Used to validate string length
   * 
   * @param userInput
   * @param fieldName
   * @param length
   * @param ve
   * @return
   */
  public static boolean validateStringLength(UserInput userInput, String fieldName, boolean allowEmpty, int length, ValidationException ve, CtuResourceBundle rb) {
    // Commas are removed before measuring, so "1,234" counts as four characters against length.
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    
    // The blank check records value_required when the field is blank and allowEmpty is false.
    validateEmpty(userInput, fieldName, allowEmpty, ve);
    
    if (data.length() > length) {
      // The bundle text is formatted with length as its argument and added as a finished message
      // under fieldName.
      String msgLabel = String.format(rb.getString("msg.validation.value_length_exceeded"), length);
      ve.addMessage(fieldName, msgLabel);
      userInput.markLabel(fieldName);
      return false;
    }
    return true;
  }
  
  /**
   * Used to validate string length
   * 
   * @param userInput
   * @param fieldName
   * @param length
   * @param ve
   * @return
   */
  public static boolean validateStringLength(UserInput userInput, String fieldName, String displayName, boolean allowEmpty, int length, ValidationException ve, CtuResourceBundle rb) {
    String data = userInput.getValue(fieldName).replaceAll(",", "");
    
    // The blank-check result is returned when the length is within the limit, so a blank required
    // field fails even though its length is fine.
    boolean result = validateEmpty(userInput, fieldName, displayName, allowEmpty, ve);
    
    if (data.length() > length) {
      String msgLabel = String.format(rb.getString("msg.validation.value_length_exceeded"), length);
      ve.addMessage(fieldName, displayName, false, msgLabel);
      userInput.markLabel(fieldName);
      return false;
    }
    return result;
  }
  
  /**
   * Used to validate Weight of Item
   * 
   * @param userInput
   * @param fieldName
   * @param allowEmpty
   * @param ve
   * @return BD weight on success or null on failure
   */
  public static BigDecimal validateWeight(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    // Returns the parsed BigDecimal or null; null covers both an allowed empty value and an error.
    String data = userInput.getValue(fieldName);
    if (data != null && !(data.trim()).equals("")) {
      String num = data.trim();
      int len = num.length();
      boolean foundPeriod = false;
      // Only digits and a single '.' are allowed, so signs, commas and exponents are rejected:
      // "12.5" passes the scan, "-1" fails at '-', and "1.2.3" fails at the second period.
      for (int i = 0; i < len; i++) {
        char c = num.charAt(i);
        if (!Character.isDigit(c)) {
          if (foundPeriod || c != '.') { // if this is not first period
            ve.addMessage(fieldName, "msg.validation.invalid_weight");
            userInput.markLabel(fieldName);
            return null;
          }
          foundPeriod = true;
        }
      }
      // A lone "." passes the scan but has no digits, so it is rejected here; ".5" and "5." hold a
      // digit and go on to BigDecimal.
      if(len == 1 && foundPeriod){        // is only a period
        ve.addMessage(fieldName, "msg.validation.invalid_weight");
        userInput.markLabel(fieldName);
        return null;        
      }
      
      try {
        // Any exception from the BigDecimal constructor is reported as invalid_weight as well.
        BigDecimal bd = new BigDecimal(num);
        return bd;
      } catch (Exception e) {
        ve.addMessage(fieldName, "msg.validation.invalid_weight");
        userInput.markLabel(fieldName);
        return null;
      }
    } else if (allowEmpty) return null;

    ve.addMessage(fieldName, "msg.validation.value_required");
    userInput.markLabel(fieldName);
    return null;
  }
  
  /**
   * Same parsing rules as validateWeight: unsigned digits with at most one period, returned as a
   * BigDecimal; failures use invalid_measurement, and an allowed empty value returns null.
   */
  public static BigDecimal validateMeasurement(UserInput userInput, String fieldName, boolean allowEmpty, ValidationException ve) {
    String data = userInput.getValue(fieldName);
    if (data != null && !(data.trim()).equals("")) {
      String num = data.trim();
      int len = num.length();
      boolean foundPeriod = false;
      for (int i = 0; i < len; i++) {
        char c = num.charAt(i);
        if (!Character.isDigit(c)) {
          if (foundPeriod || c != '.') { // if this is not first period
            ve.addMessage(fieldName, "msg.validation.invalid_measurement");
            userInput.markLabel(fieldName);
            return null;
          }
          foundPeriod = true;
        }
      }
      if(len == 1 && foundPeriod){        // is only a period
        ve.addMessage(fieldName, "msg.validation.invalid_measurement");
        userInput.markLabel(fieldName);
        return null;        
      }
      
      try {
        BigDecimal bd = new BigDecimal(num);
        return bd;
      } catch (Exception e) {
        ve.addMessage(fieldName, "msg.validation.invalid_measurement");
        userInput.markLabel(fieldName);
        return null;
      }
    } else if (allowEmpty) return null;

    ve.addMessage(fieldName, "msg.validation.value_required");
    userInput.markLabel(fieldName);
    return null;
  }
  
  /**
   * customer's recipient Postcode count can't be less than progenitor's recipient Postcode count
   * 
   * @param userInput
   * @param fieldName
   * @param recipientPostcode
   * @param original
   * @param duplicate
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static boolean validateRecipientPostcode(UserInput userInput, String fieldName, String recipientPostcode, String original, String duplicate, boolean allowEmpty, ValidationException ve) {
      // Entry counts come from splitting on commas. String.split drops trailing empty pieces, so
      // "a,b," counts 2, and an empty string is counted as 0 explicitly because splitting "" gives
      // one piece.
      int recipientPostcodeSize = recipientPostcode.isEmpty() ? 0 : recipientPostcode.split(",").length;
      int originalSize = original.isEmpty() ? 0 : original.split(",").length;
      int duplicateSize = duplicate.isEmpty() ? 0 : duplicate.split(",").length;
        
      // Blank means only whitespace or U+3000, as in validateEmpty.
      if (recipientPostcode == null || recipientPostcode.matches("^[\\s\\u3000]*$")) {
        if (allowEmpty) {
          return true;
        }
        ve.addMessage(fieldName, "msg.validation.value_required");
        userInput.markLabel(fieldName);
        return false;
      }
      else {
          // The value passes when it has at least as many entries as original: original "a,b" with
          // recipientPostcode "x" gives 1 < 2 and the must_equal_progenitor message, while "x,y,z"
          // passes.
          if(recipientPostcodeSize < originalSize){
            ve.addMessage(fieldName, "msg.validation.amount_recipient_postcode_must_equal_progenitor");
            userInput.markLabel(fieldName);
            return false;
          }
          return true;
      }
  }
  
  /**
   * customer's recipient Address count can't be less than progenitor's recipient Address count
   * 
   * @param userInput
   * @param fieldName
   * @param recipientAddress
   * @param original
   * @param duplicate
   * @param allowEmpty
   * @param ve
   * @return
   */
  public static boolean validateRecipientAddress(UserInput userInput, String fieldName, String recipientAddress, String original, String duplicate, boolean allowEmpty, ValidationException ve) {
      int recipientAddressSize = recipientAddress.isEmpty() ? 0 : recipientAddress.split(",").length;
      int originalSize = original.isEmpty() ? 0 : original.split(",").length;
        
      // Blank means only whitespace or U+3000; the counts above are already taken before this
      // test.
      if (recipientAddress.matches("^[\\s\\u3000]*$")) {
        if (allowEmpty) {
          return true;
        }
        ve.addMessage(fieldName, "msg.validation.value_required");
        userInput.markLabel(fieldName);
        return false;
      }
      else {
          // Same count rule as the postcode check: fewer comma-separated addresses than original
          // fails, and equal or more passes.
          if(recipientAddressSize < originalSize){
            ve.addMessage(fieldName, "msg.validation.amount_recipient_address_must_equal_progenitor");
            userInput.markLabel(fieldName);
            return false;
          }
          return true;
      }
  }

  /**
   * Removes all non-numeric characters other than the excluded characters in the
   * data string
   * 
   * @param data
   * @param excludeChars
   * @return
   */
  private static String stripNonNumericChar(String data, String excludeChars) {
    // Character.isDigit is used, so digits from other scripts are kept as well as ASCII 0 to 9.
    // Null or empty input is returned unchanged.
    boolean includeSomeNonNumChar = false;
    StringBuilder outStrBuf = new StringBuilder();
    if (data == null || data.length() == 0) {
      return data;
    }

    // A null or empty excludeChars keeps digits only; otherwise each non-digit is kept when it
    // appears in excludeChars.
    if ((excludeChars != null) && (excludeChars.length() > 0)) {
      includeSomeNonNumChar = true;
    }
    for (int i = 0; i < data.length(); i++) {
      char c = data.charAt(i);
      if (Character.isDigit(c)) {
        outStrBuf.append(c);
      }
      else if (includeSomeNonNumChar) {
        int index = excludeChars.indexOf(c);
        if (index >= 0) {
          outStrBuf.append(c);
        }
      }
    }
    return outStrBuf.toString();
  }

  /**
   * 
   * @param userInput
   * @param ve
   * @param ipAddress
   * @param fsName
   */
  public static void checkIpStyle(UserInput userInput,ValidationException ve, String ipAddress, String fsName) {
    // CtuUtil.makeTokens splits the address on '.', and the number of tokens decides which branch
    // runs.
    List<String> ipNumberList = CtuUtil.makeTokens(ipAddress, ".");
      
    // The address is split on '.', and exactly four parts are required.
    if (ipNumberList.size() == 4) {
      for (String ips : ipNumberList) {
        int ipInt = 0;
        try {
          // A part that is not a decimal int, such as "x", adds security_ip_style_is_not_number
          // and ends the loop; "-1" parses and then fails the range check instead.
          ipInt = Integer.parseInt(ips);
        } catch (java.lang.NumberFormatException e) {
          ve.addMessage("msg.validation.security_ip_style_is_not_number");
          break;
        }
        // Each part must parse as an int from 0 to 255. The loop stops at the first bad part, so
        // at most one such message is added.
        if (ipInt > 255 || ipInt < 0) {
          ve.addMessage("msg.validation.security_ip_larger_over");
          break;
        }
      }
    } else {
      // The wrong-count message is added without a field name, through the single-argument
      // addMessage, and fsName is the label marked.
      ve.addMessage("msg.validation.security_ip_style_is_not_true");
      userInput.markLabel(fsName);
    }
  }

  /**
   * Helper called from main: matches the whole value against the pattern and prints the outcome to
   * standard output.
   */
  private static void test(String pattern, String value) {
    try {
      Pattern r = Pattern.compile(pattern);
      if (r.matcher(value).matches()) {
        System.out.println("Value:[" + value + "] matches pattern [" + pattern + "]");
      }
      else {
        System.out.println("Value:[" + value + "] doesn't matche pattern [" + pattern + "]");
      }
    } catch (Exception e) {
      // invalid patterns are ignored
    }
  }
  
  public static void validateEmails(List<String> mailsList, UserInput userInput, String fieldName, String labelName, ValidationException ve, CtuResourceBundle rb) {
    // Invalid entries are gathered in order, each followed by a comma, and the final comma is then
    // removed, so two bad entries X and Y produce "X,Y". A null entry fails validateEmailID and is
    // appended as the text "null".
    StringBuilder emailSb = new StringBuilder();
    for (String emailId : mailsList) {
      if (!validateEmailID(emailId)) {
        emailSb.append(emailId);
        emailSb.append(",");
      }
    }
    if (emailSb.length() > 0) {
      emailSb.delete(emailSb.length() - 1, emailSb.length());
      String validationMsg = rb.getString("msg.validation.emailid_bad_format");
      // fieldName is also looked up in rb as the title, so it must be a resource key. The final
      // text reads "title:message(X,Y)" and goes on fieldName, while labelName is the label
      // marked; nothing is added when every entry passes.
      String titleMsg = rb.getString(fieldName);
      String showMsg = titleMsg + ":" + validationMsg + "(" + emailSb + ")";
      ve.addMessage(fieldName, showMsg);
      userInput.markLabel(labelName);
    }
  }

  /**
   * @param userInput
   * @param fieldName
   * @param displayName Error message's displayName
   * @param gender : Male = 1, Female = 2; checked against the second character
   * @param allowEmpty 
   * @param ve
   * @return
   */
  public static boolean validateTWIdentificationNumbers(UserInput userInput, String fieldName, String displayName,boolean allowEmpty,String gender, ValidationException ve) {
    String data = userInput.getValue(fieldName);
    // The blank check runs first and supplies value_required when needed; the format, checksum and
    // gender tests run only on a non-empty value that passed it.
    boolean result = validateEmpty(userInput, fieldName, displayName, allowEmpty, ve);
    if (data != null && !data.isEmpty()) {
      if (result) {
        try {
          // one uppercase letter, gender digit 1 or 2, then eight digits
          if (!data.matches("^[A-Z]{1}[1-2]{1}\\d{8}$")) { throw new Exception(); }
          //Step1
          int[] zoneArray = new int[] { 10, 11, 12, 13, 14, 15, 16, 17, 34, 18, 19, 20, 21, 22, 35, 23, 24, 25, 26, 27, 28, 29, 32, 30, 31, 33 };
          // Subtracting 65, the code of 'A', turns the first letter into an index from 0 to 25
          // into the 26-entry table; the regex has already limited the letter to A through Z. The
          // running total then starts as the table value's tens digit plus nine times its units
          // digit, so a table value of 10 gives 1 + 0 = 1.
          int zoneNumber = zoneArray[data.charAt(0) - 65];
          //Step2
          int total = (zoneNumber / 10) + (zoneNumber % 10 * 9);
          // Step3
          int[] countRefArray = new int[] { -1, 8, 7, 6, 5, 4, 3, 2, 1, -1 };
          // The weights 8 down to 1 apply to characters 1 through 8; the -1 entries at indexes 0
          // and 9 are skipped, so neither the letter nor the check digit is weighted here.
          for (int i = 0; i < countRefArray.length; i++) {
            if (countRefArray[i] > 0) {
              total += AppUtil.parseInt(data.charAt(i)) * countRefArray[i];
            }
          }
          //Step4
          int resultCheckPoint = total % 10;
          //Step5
          if (resultCheckPoint > 0) {
            // The check digit is ten minus the last digit of total, except that a remainder of 0
            // stays 0: total 47 gives 3 and total 50 gives 0. It must equal the tenth character,
            // or the catch reports a bad format.
            resultCheckPoint = 10 - resultCheckPoint;
          }
          //Step6
          if (resultCheckPoint != AppUtil.parseInt(data.charAt(9))) { throw new Exception(); }
        } catch (Exception e) {
          ve.addMessage(fieldName, displayName, false, "msg.validation.bad_tw_identification_numbers_format");
          userInput.markLabel(fieldName);
          result = false;
        }
      }
      if (result) {
        // The gender test runs only for a one-character gender and only when the number has
        // passed; the characters are compared directly, so gender "1" matches only numbers whose
        // second character is '1'.
        if(gender!=null&& gender.length()==1){
          // gender must match the second character
          try {
            if(gender.charAt(0) != data.charAt(1)){
              throw new Exception();
            }
          } catch (Exception e) {
            ve.addMessage(fieldName, displayName, false, "msg.validation.tw_identification_numbers_and_gender_not_match");
            userInput.markLabel(fieldName);
            result = false;
          }
        }
      }
    }
    
    return result;
  }

  /**
   * Runs test on three pattern and value pairs and prints whether each value matches its pattern.
   */
  public static void main(String[] args) {
    test("^[\\w\\-\\._]+$", "-_aaa--...aa_--");
    test("^[\\w\\.\\-_]+@([\\w\\.\\-_]+\\.)+[A-Za-z]{2,4}$", "abc.xyz.@email.com");
    test("^[\\w\\-\\._]+@([\\w\\-_]+\\.)+[A-Za-z]{2,4}$$", "worker@gp.com");
  }
}
