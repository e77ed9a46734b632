/*
 * Builds a human-readable change log by appending entries to a caller-supplied StringBuilder that
 * is passed through successive calls. The entry methods compare old and new values and append
 * nothing when they match. Otherwise they append a line-break separator, used only when the
 * builder already holds text, then a "* " prefix and labels read from the resource bundle. The
 * overloads and the addLogMsg and makeEventLog helpers funnel into the same append pattern, so
 * entries from different methods can be mixed in one log.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;

/**
 * 运用Field之间共通的ChangeLog操作对象
 * 
 */
public class LogUtil {

	/**
	 * Both values are null-checked and trimmed, then compared case-insensitively, so " Open" and
	 * "open " produce no entry. With logDetails the old and new values follow on tab-indented
	 * lines; without it only the "* reason: details" header is written.
	 */
	public static StringBuilder makeChangeLog(StringBuilder log, String whyChange, String whyChangeDetails,
			String oldValue, String newValue, CtuResourceBundle rb, boolean logDetails) {
		if (oldValue == null) oldValue = "";
		if (newValue == null) newValue = "";
		oldValue = oldValue.trim();
		newValue = newValue.trim();
		if (!oldValue.equalsIgnoreCase(newValue)) {
			if (log.length() > 0) log.append('\n');
			log.append("* ");
			log.append(whyChange);
			log.append(":");
			// A null details string writes nothing after the colon, not even the space.
			if (whyChangeDetails != null) {
				log.append(" ");
				log.append(whyChangeDetails);
			}
			if (logDetails) {
				log.append("\n\t");
				log.append(rb.getString("log.old_value"));
				log.append(": ");
				log.append(oldValue);
				log.append("\n\t");
				log.append(rb.getString("log.new_value"));
				log.append(": ");
				log.append(newValue);
			}
		}
		return log;
	}
	
	/**
	 * 生成簽呈變更的log
	 * @param log
	 * @param udaName
	 * @param oldValue
	 * @param newValue
	 * @param rb
	 * @return
	 */
	public static StringBuilder makeSignChangeLog(StringBuilder log, String udaName, String oldValue, String newValue, CtuResourceBundle rb) {
		if (oldValue == null) oldValue = "";
		if (newValue == null) newValue = "";
		oldValue = oldValue.trim();
		newValue = newValue.trim();
		// This comparison is case-sensitive, unlike makeChangeLog, so "abc" against "ABC" is
		// logged.
		if (!oldValue.equals(newValue)) {
			if (log.length()>0) {
				log.append('\n');
			}
			log.append("* ");
			// Empty to filled and filled to filled both use the "msg.write" label; only filled to
			// empty uses "log.delete".
			if (oldValue.isEmpty() && !newValue.isEmpty()){
				log.append(rb.getString("msg.write") + ": " + udaName);
			}else if(newValue.isEmpty() && !oldValue.isEmpty()){
				log.append(rb.getString("log.delete") + ": " + udaName);
			}else{
				log.append(rb.getString("msg.write") + ": " + udaName);
			}
		}
		return log;
	}
	
	/**
	 * 生成带文件的UDA变更log
	 * 
	 * @param log
	 * @param udaName
	 * @param oldValue
	 * @param newValue 先頭要素がファイル名のカンマ区切り文字列
	 * @param rb
	 * @return
	 */
	public static StringBuilder makeImageUDAChangeLog(StringBuilder log, String udaName, String oldValue,
			String newValue, CtuResourceBundle rb) {
		// Only the new value is trimmed; the old value is used as given.
		newValue = newValue == null ? "" : newValue.trim();

		// The separator is appended only when an entry follows.
		if (newValue.isEmpty()) {
			// A delete line is written only when the old value was non-empty, so clearing an
			// already empty field logs nothing.
			if (oldValue != null && oldValue.length() > 0) {
				if (log.length() > 0) log.append('\n');
				log.append("* ").append(rb.getString("log.delete")).append(" ").append(udaName);
			}
		} else if (!newValue.equals(oldValue)) {
			// Only the first comma-separated element is logged; "a.png,123" logs "a.png", and a
			// value without a comma is logged whole.
			String fileName = newValue.split(",")[0];
			if (log.length() > 0) log.append('\n');
			log.append("* ").append(rb.getString("log.upload")).append(" ").append(udaName).append(": ").append(fileName);
		}

		return log;
	}
	
	/**
	 * Table型変化描画
	 * @param log
	 * @param udaName
	 * @param oldValue
	 * @param newValue
	 * @param rb
	 * @return
	 */
	public static StringBuilder makeTableUDAChangeLog(StringBuilder log, String udaName, String oldValue,
			String newValue, CtuResourceBundle rb) {
		if (oldValue == null) oldValue = "";
		if (newValue == null) newValue = "";
		// Values are not trimmed here, but the comparison ignores case; old and new values are
		// always written on indented lines when they differ.
		if (!oldValue.equalsIgnoreCase(newValue)) {
			if (log.length() > 0) log.append('\n');
			log.append("* ");
			log.append(rb.getString("log.changed") + " " + udaName);
			log.append(":");
			log.append("\n\t");
			log.append(rb.getString("log.old_value"));
			log.append(": ");
			log.append(oldValue);
			log.append("\n\t");
			log.append(rb.getString("log.new_value"));
			log.append(": ");
			log.append(newValue);
		}
		return log;
	}
	
	/**
	 * オブジェクトに対する変更を記録します。
	 * @param log 結果
	 * @param name オブジェクトの名前
	 * @param oldValue 変更の前の値
	 * @param newValue 変更の後の値
	 * @param rb リゾーバンドル
	 * @param logDetails
	 */
	public static StringBuilder makeChangeLog(StringBuilder log, String name, String oldValue, String newValue, CtuResourceBundle rb, boolean logDetails) {
		// Prefixes the name with the "log.changed" label and passes null details, so the header
		// reads "* <changed label> name:".
		return makeChangeLog(log, rb.getString("log.changed") + " " + name, null, oldValue, newValue, rb, logDetails);
	}
	
	public static StringBuilder makeUdaSignChangeLog(StringBuilder log, String name, String oldValue, String newValue, CtuResourceBundle rb) {
		return makeSignChangeLog(log, name, oldValue, newValue, rb);
	}
	

	public static void makeEventLog(StringBuilder log, String name, String value) {
		// Event entries skip any comparison; a null value is rendered as "null" by String.format.
		addLogMsg(log, String.format("%s: %s", name, value));
	}

	public static String getDocWhyChangeDetailsString(String version, CtuResourceBundle rb) {
		StringBuilder whyChangeDetails = new StringBuilder();
		// A null or blank version yields an empty string; otherwise the label, a colon and the
		// untrimmed version are joined.
		if (version != null && !version.trim().equals("")) {
			whyChangeDetails.append(rb.getString("wm.label.uda_doc_version"));
			whyChangeDetails.append(":");
			whyChangeDetails.append(version);
		}
		return whyChangeDetails.toString();
	}

	/**
	 * メッセージを追記する
	 * @param log ログ
	 * @param msg
	 * @param prefix
	 */
	public static void addLogMsg(StringBuilder log, String msg, String prefix) {
		// The newline goes before each entry except the first, so the log never starts or ends
		// with a blank line.
		if (log.length() > 0) log.append('\n');
		if (prefix != null) log.append(prefix);
		log.append(msg);
	}
	
	/**
	 * カレントのログの後ろに、メッセージを追記する
	 * @param log ログ
	 * @param msg メッセージ
	 */
	public static void addLogMsg(StringBuilder log, String msg) {
		// Uses the same "* " marker as the change-log entries, so event and change lines look
		// alike.
		addLogMsg(log, msg, "* ");
	}

	
}
