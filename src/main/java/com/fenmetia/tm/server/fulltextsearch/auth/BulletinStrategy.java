/*
 * Decides visibility of bulletin posts: posts outside projects are shown, and posts with a parent
 * key follow the project permission, with the project found through the post's board.
 * @Configurable lets Spring inject BulletinIF even though the class is created with new.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BulletinIF;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class BulletinStrategy implements Strategy {

	@Autowired
	private BulletinIF bulletinIF;

	private CtuSearchDocument doc;
	private User user;

	public BulletinStrategy(CtuSearchDocument doc, User user) {
		this.doc = doc;
		this.user = user;
	}

	@Override
	public void checkPrivilege() {
		if (doc == null) {
			return;
		}
		if (doc.isOutsidesProject()) {
			doc.setNeedAuthorizationFlag(false);
		} else if (doc.getParentObjKey() > 0) {
			doc.setNeedAuthorizationFlag(
					!ProjectAuthority.checkPermission(getProjObjKey(user.getCompanyKey(), doc.getRootObjKey()),
							doc.getParentObjKey(), user));
		}
	}

	/**
	 * The root key is used as the board key; a non-positive key or a lookup that throws
	 * RuntimeException yields 0, which is then passed as the project key.
	 */
	private int getProjObjKey(int companyKey, int bulletinBoardKey) {
		if (bulletinBoardKey <= 0) {
			return 0;
		}
		Application.getInstance();
		try {
			BulletinBoard bb = bulletinIF.getBulletinBoardByBoardKey(companyKey, bulletinBoardKey);
			return bb.getProjObjKey();
		} catch (RuntimeException re) {
			return 0;
		}
	}

}
