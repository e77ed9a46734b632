/*
 * Clears the need-authorization flag on a search document when it is one of the listed kinds;
 * other documents, and a null document, keep the flag as it was.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

public class SimpleStrategy implements Strategy {

	private CtuSearchDocument doc;
	public SimpleStrategy(CtuSearchDocument searchDoc){
		doc = searchDoc;
	}
	@Override
	public void checkPrivilege() {
		if(doc == null)
			return;
		// these document types need no authorization check
		if(doc.isNews() || doc.isExpert() || doc.isEvent() || doc.isProject() || doc.isDocDelivery() ||
				doc.isIMIssue() || doc.isIMAction() || doc.isIMAttachment() || doc.isBulletinPostAttachment() ||
				doc.isOrganization() || doc.isWorkSheet() || doc.isWorkItem())
		{
			doc.setNeedAuthorizationFlag(false);
			return;
		}
	}
	
}
