/*
 * A checked exception that gathers several validation messages, so many problems can be reported
 * by one throw. Callers create it, add messages through the overloads, and can use hasMessage to
 * decide whether to throw it. Receivers read the collected list with getMessages. The exception's
 * own message is the same fixed text in every constructor.
 */
package com.fenmetia.framework.common;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationException extends Exception
{
  private final Logger _cat = LoggerFactory.getLogger(this.getClass());
  private List<ValidationMessage> messages = Lists.newArrayList();
  public ValidationException()
  {
    super("TM Validation Message");
  }
  public ValidationException(String fieldName, String msg)
  {
    super("TM Validation Message");
    messages.add(new ValidationMessage(fieldName, msg));
  }

  public ValidationException(String msg)
  {
    super("TM Validation Message");
    messages.add(new ValidationMessage(msg));
  }

  public void addMessage(String fieldName, String displayName, boolean translateDisplayName, String msg)
  {
    messages.add(new ValidationMessage(fieldName, displayName, translateDisplayName, msg));
  }

  public void addMessage(String fieldName, String msg)
  {
    messages.add(new ValidationMessage(fieldName, msg));
  }

  public void addMessage(String msg)
  {
    messages.add(new ValidationMessage(msg));
  }

  public void addMessage(ValidationMessage msg)
  {
    messages.add(msg);
  }

  /**
   * msgs must not be null, because Collections.addAll iterates over it.
   */
  public void addMessages(ValidationMessage[] msgs)
  {
    Collections.addAll(messages, msgs);
  }

  /**
   * The arguments are stored with the message and can be read back later through getArguments.
   */
  public void addMessageWithArgs(String msg, Object... args)
  {
    messages.add(new ValidationMessage(msg, args));
  }

  public boolean hasMessage()
  {
    return messages.size() > 0;
  }

  public int getMessageSize()
  {
    return messages.size();
  }

  public ValidationMessage[] getMessages()
  {
    // Builds a new array on each call; the message objects inside it are shared, not copied.
    return messages.toArray(new ValidationMessage[messages.size()]);
  }
}
