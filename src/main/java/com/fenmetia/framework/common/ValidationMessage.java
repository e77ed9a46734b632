/*
 * One validation problem: an optional field name, an optional display name, message text and
 * optional arguments. Field names in camel case are converted to input column form when the
 * message is built. computeDisplayName then resolves a label from a resource bundle, using either
 * the field name or the display name. Equality and hashing use only the field name and the message
 * text.
 */
package com.fenmetia.framework.common;

import java.util.Objects;

public class ValidationMessage
{
  public int getErrorCode() {
    return errorCode;
  }

  private int errorCode;
  private String _fieldName;
  private String _displayName = null;
  private boolean _translateDisplayName = true;
  private String _msg;

  private Object[] _args;

  public ValidationMessage(String fieldName, String msg)
  {
    _fieldName = computeFieldName(fieldName);
    _msg = msg;
  }

  public ValidationMessage(String msg, Object[] args)
  {
    _fieldName = null;
    _msg = msg;
    _args = args;
  }

  public ValidationMessage(String msg)
  {
    _fieldName = null;
    _msg = msg;
  }

  public ValidationMessage(String fieldName, String displayName, boolean translateDisplayName, String msg)
  {
    _fieldName = computeFieldName(fieldName);
    _displayName = displayName;
    _translateDisplayName = translateDisplayName;
    _msg = msg;
  }

  public ValidationMessage(String fieldName, String displayName, String msg)
  {
    _fieldName = computeFieldName(fieldName);
    _displayName = displayName;
    _msg = msg;
  }

  public String getFieldName()
  {
    return _fieldName;
  }

  public String computeDisplayName(CtuResourceBundle rb)
  {
    // With no display name, the label comes from the field name. Otherwise the display name is
    // either looked up as a label key or returned as is.
    if(_displayName == null || _displayName.length() == 0){return getLabel(_fieldName, rb);}
    if(_translateDisplayName)
    {
      return getLabel(_displayName, rb);
    }
    else
    {
      return _displayName;
    }
  }

  private String getLabel(String name, CtuResourceBundle rb)
  {
    // A lookup that returns the key itself is treated as a miss. The code tries wm.label.<name>,
    // then wm.input.<name>, and returns an empty string if both miss.
    String key = "wm.label." + name;
    String label = rb.getString(key);
    if(label.equals(key))
    {
      key = "wm.input." + name;
      label = rb.getString(key);
      if(label.equals(key)){return "";}
    }
    return label;
  }

  public String getMessage()
  {
    return _msg;
  }

  public Object[] getArguments()
  {
    return _args;
  }

  public String toString()
  {
    String fn = _fieldName == null ? "" : _fieldName;
    String dn = _displayName == null ? "" : _displayName;
    return fn + ":" + dn + ":" + _msg;
  }

  public boolean hasArguments()
  {
    return (_args != null && _args.length > 0);
  }

  private String computeFieldName(String fieldName)
  {
    // fieldName must not be null, because matches is called on it. Only a lowercase letter
    // followed by an uppercase letter triggers conversion: userName matches, user_name does not.
    if(!fieldName.matches(".*[a-z][A-Z].*")) {return fieldName;}
    return CtuUtil.convertBeanPropertyNameToInputColumnName(fieldName);
  }

  @Override
  public boolean equals(Object o)
  {
    ValidationMessage t = (ValidationMessage)o;
    // messages created without a field name carry a null field name
    return Objects.equals(getFieldName(), t.getFieldName()) && Objects.equals(getMessage(), t.getMessage());
  }

  @Override
  public int hashCode()
  {
    // Hashes the same two fields that equals compares. The display name and the arguments are
    // ignored.
    return Objects.hash(getFieldName(), getMessage());
  }
}
