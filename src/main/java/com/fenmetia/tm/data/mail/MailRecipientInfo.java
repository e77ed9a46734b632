package com.fenmetia.tm.data.mail;

import com.fenmetia.framework.common.CtuUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Splits the to, cc and bcc strings into addresses, keeping first-seen order and dropping repeats
 * both within and across the three fields.
 */
public class MailRecipientInfo {
	private static final Logger LOG = LoggerFactory.getLogger(MailRecipientInfo.class);

	// to,cc,bcc는 이메일주소기준으로 unique, order유지
	private HashSet<String> to;
	private HashSet<String> cc;
	private HashSet<String> bcc;

	/**
	 * MailRecipientInfo
	 * 메일송신주소를 unique, order로 만들어 유지한다. 
	 * @param inputTo
	 * @param inputCc
	 * @param inputBcc
	 */
	public MailRecipientInfo(String inputTo, String inputCc, String inputBcc){
		// LinkedHashSet keeps insertion order, so the joined strings list addresses in the order
		// they were given.
		to = new LinkedHashSet<String>();
		cc = new LinkedHashSet<String>();
		bcc = new LinkedHashSet<String>();

		//tempList에 a@mail.example, b@mail.example < --"," 또는 ",space" 로 등록
		List<String> tempListForTo = new ArrayList<>();
		List<String> tempListForCc = new ArrayList<>();
		List<String> tempListForBcc = new ArrayList<>();
		// Null or blank input leaves the matching set empty.
		if(inputTo != null && !inputTo.trim().isEmpty()){
			tempListForTo = CtuUtil.makeTokens(inputTo, ", "); 
		}
		if(inputCc != null && !inputCc.trim().isEmpty()){
			tempListForCc = CtuUtil.makeTokens(inputCc, ", "); 
		}
		if(inputBcc != null && !inputBcc.trim().isEmpty()){
			tempListForBcc = CtuUtil.makeTokens(inputBcc, ", "); 
		}

		//tempTo내 Cc와 중복제외, Cc와 Bcc 내 중복제외
		//to내에서의 중복은 List-->set으로 변환하면서 제거됨.
		for (String toMail : tempListForTo) {
			if (!to.contains(toMail)){
				to.add(toMail);
			}
		}
		for (String ccMail : tempListForCc) {
			// An address already in to is left out of cc, and one already in to or cc is left out
			// of bcc. For example, to [a, b], cc [b, c] and bcc [a, c, d] give cc {c} and bcc {d}.
			// Matching is exact string equality, so addresses differing only in case are kept
			// apart.
			if (!to.contains(ccMail) && !cc.contains(ccMail)) {
				cc.add(ccMail);
			}
		}
		for (String bccMail : tempListForBcc) {
			if (!to.contains(bccMail) && !cc.contains(bccMail) && !bcc.contains(bccMail)) {
				bcc.add(bccMail);
			}
		}
	}

	/**
	 * @return the to
	 */
	public final HashSet<String> getTo() {
		return to;
	}

	/**
	 * @return the cc
	 */
	public final HashSet<String> getCc() {
		return cc;
	}

	/**
	 * @return the bcc
	 */
	public final HashSet<String> getBcc() {
		return bcc;
	}

	/**
	 * @return the appendedTo
	 */
	public final String getAppendedTo() {
		return CtuUtil.joinTokens(to, ",");
	}

	/**
	 * @return the appendedCc
	 */
	public final String getAppendedCc() {
		return CtuUtil.joinTokens(cc, ",");
	}

	/**
	 * @return the appendedBcc
	 */
	public final String getAppendedBcc() {
		return CtuUtil.joinTokens(bcc, ",");
	}
	
	/**
	 * @return boolean
	 */
	public final boolean isEmpty() {
		// True only when the joined to, cc and bcc text is blank.
		String result = getAppendedTo()+getAppendedCc()+ getAppendedBcc();
		return result.trim().isEmpty();
	}
}
