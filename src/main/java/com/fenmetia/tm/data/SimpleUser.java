/*
 * Read-only contract for a user's numeric key, ID and name.
 */
package com.fenmetia.tm.data;

public interface SimpleUser {
	public int getUserKey();

	public String getUserID();

	public String getUserName();

	public boolean equals(Object obj);

	public int hashCode();
}
