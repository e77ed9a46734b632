/*
 * Contract for loading one contact or a user's contacts, and for creating and deleting contacts,
 * all by integer keys.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Contact;

import java.util.List;

public interface ContactDaoIF {
  Contact loadContact(int contactKey);
  List<Contact> loadUserContactList(int companyKey, int userKey);
  void createContact(int companyKey, int userKey, int contactKey, String contactName, String groupKeys, String userKeys, String emails);
  void deleteContact(int contactKey);
}
