/*
 * Keeps one session's on/off view choices for the list and detail pages: whether archived items
 * are included, whether all attributes are shown, and whether event and news content is shown. The
 * static getDisplayPreferences is the entry point: it finds or creates the instance for the
 * current domain in the VirtualSession and also publishes it into the WebContext so templates can
 * read the flags. The setters are driven by DisplayWIF's *_set_view handlers, which change a flag
 * only when the request carries the matching parameter. Every other member is a plain accessor
 * pair over one boolean field, with no validation or side effects.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.Serializable;

import org.webmacro.servlet.WebContext;

/**
 * A new instance starts with every ShowArchived and ShowAllAttr flag false and the two ShowContent
 * flags true, so a session that has never submitted a view form reads those values.
 */
@SuppressWarnings("serial")
public class DisplayPreferences implements Serializable {

	private boolean _projShowArchived = false;

	private boolean _viewalluserShowArchived = false;

	private boolean _docShowArchived = false;

	/**
	 * Distinct from _docShowArchived: DisplayWIF.docSetView writes this one from
	 * "proj_show_archived" and the other from "show_archived", so the two can differ within one
	 * session.
	 */
	private boolean _projDocShowArchived = false;

	private boolean _topicShowArchived = false;

	private boolean _taskShowArchived = false;

	private boolean _forumShowArchived = false;

	private boolean _docShowAllAttr = false;

	private boolean _topicShowAllAttr = false;

	private boolean _taskShowAllAttr = false;

	/**
	 * Starts true, unlike the archive and attribute flags above; _newsShowContent below does the
	 * same.
	 */
	private boolean _eventsShowContent = true;

	private boolean _newsShowContent = true;

	private boolean _digestShowArchived = false;

	/**
	 * The _sp* flags are each written by one sp_*_set_view handler in DisplayWIF, which sets only
	 * the flag for its own page.
	 */
	private boolean _spMrShowArchived = false;

	private boolean _spBudgetShowArchived = false;

	private boolean _spSubprojShowArchived = false;

	private boolean _spMrcShowArchived = false;

	private boolean _spSubprojInfoShowArchived = false;

	private boolean _spRaShowArchived = false;

	private boolean _spBeShowArchived = false;

	/**
	 * Kept apart from _viewalluserShowArchived, with its own accessor pair, so the two settings
	 * never affect each other.
	 */
	private boolean _viewAllUserAccountShowArchived = false;

	/**
	 * Stores the instance under the key "DisplayPreferences" scoped by the current domain's ID, so
	 * each domain in one virtual session gets its own flags. The first call in a domain creates
	 * and stores a default instance, and later calls return that stored object. The context entry
	 * is refreshed on every call, including when the object was found, so templates in the same
	 * request always see the instance being returned.
	 */
	public static DisplayPreferences getDisplayPreferences(WebContext cont, VirtualSession vs) {
		Domain domain = TMWMUtil.getDomain(cont);
		DisplayPreferences dp = (DisplayPreferences) vs.getAttribute(cont, domain
				.getDomainID(), "DisplayPreferences");
		if (dp == null) {
			dp = new DisplayPreferences();
			vs.setAttribute(cont, domain.getDomainID(), "DisplayPreferences", dp);
		}
		cont.put("DisplayPreferences", dp);
		return dp;
	}

	/**
	 * Like every setter here, this overwrites the flag and does nothing else; DisplayWIF reads the
	 * session instance through TMWMUtil and calls these setters on it directly.
	 */
	public void setProjShowArchived(boolean projShowArchived) {
		this._projShowArchived = projShowArchived;
	}

	public boolean getProjShowArchived() {
		return this._projShowArchived;
	}

	public void setForumShowArchived(boolean viewalluserShowArchived) {
		this._forumShowArchived = viewalluserShowArchived;
	}

	public boolean getForumShowArchived() {
		return this._forumShowArchived;
	}

	public void setDigestShowArchived(boolean viewalluserShowArchived) {
		this._digestShowArchived = viewalluserShowArchived;
	}

	public boolean getDigestShowArchived() {
		return this._digestShowArchived;
	}

	/**
	 * Writes _viewalluserShowArchived, which is independent of the account flag set by
	 * setViewAllUserAccountShowArchived.
	 */
	public void setViewAllUserShowArchived(boolean viewalluserShowArchived) {
		this._viewalluserShowArchived = viewalluserShowArchived;
	}

	public boolean getViewAllUserShowArchived() {
		return this._viewalluserShowArchived;
	}

	public void setViewAllUserAccountShowArchived(boolean viewAlluserAccountShowArchived) {
		this._viewAllUserAccountShowArchived = viewAlluserAccountShowArchived;
	}

	public boolean getViewAllUserAccountShowArchived() {
		return this._viewAllUserAccountShowArchived;
	}

	public void setDocShowArchived(boolean docShowArchived) {
		this._docShowArchived = docShowArchived;
	}

	public boolean getDocShowArchived() {
		return this._docShowArchived;
	}

	/**
	 * Called by DisplayWIF.docSetView only when the form carries "proj_show_archived".
	 */
	public void setProjDocShowArchived(boolean projDocShowArchived) {
		this._projDocShowArchived = projDocShowArchived;
	}

	public boolean getProjDocShowArchived() {
		return this._projDocShowArchived;
	}

	public void setDocShowAllAttr(boolean docShowAllAttr) {
		this._docShowAllAttr = docShowAllAttr;
	}

	public boolean getDocShowAllAttr() {
		return this._docShowAllAttr;
	}

	public void setTopicShowArchived(boolean topicShowArchived) {
		this._topicShowArchived = topicShowArchived;
	}

	/**
	 * DisplayWIF.topicSetView calls this only when "show_all_attr" is present, so a form that
	 * sends only "show_archived" leaves it unchanged.
	 */
	public void setTopicShowAllAttr(boolean topicShowAllAttr) {
		this._topicShowAllAttr = topicShowAllAttr;
	}

	public boolean getTopicShowArchived() {
		return this._topicShowArchived;
	}

	public boolean getTopicShowAllAttr() {
		return this._topicShowAllAttr;
	}

	public void setTaskShowArchived(boolean taskShowArchived) {
		this._taskShowArchived = taskShowArchived;
	}

	public void setTaskShowAllAttr(boolean taskShowAllAttr) {
		this._taskShowAllAttr = taskShowAllAttr;
	}

	public boolean getTaskShowArchived() {
		return this._taskShowArchived;
	}

	public boolean getTaskShowAllAttr() {
		return this._taskShowAllAttr;
	}

	/**
	 * Neither this nor setNewsShowContent is called by the handlers in DisplayWIF, so these flags
	 * keep their default of true unless other code changes them.
	 */
	public void setEventsShowContent(boolean eventsShowContent) {
		this._eventsShowContent = eventsShowContent;
	}

	public boolean getEventsShowContent() {
		return this._eventsShowContent;
	}

	public void setNewsShowContent(boolean newsShowContent) {
		this._newsShowContent = newsShowContent;
	}

	public boolean getNewsShowContent() {
		return this._newsShowContent;
	}

	public void setSpMrShowArchived(boolean spMrShowArchived) {
		this._spMrShowArchived = spMrShowArchived;
	}

	public boolean getSpMrShowArchived() {
		return this._spMrShowArchived;
	}

	public void setSpBudgetShowArchived(boolean spBudgetShowArchived) {
		this._spBudgetShowArchived = spBudgetShowArchived;
	}

	public boolean getSpBudgetShowArchived() {
		return this._spBudgetShowArchived;
	}

	public void setSpSubprojShowArchived(boolean spSubprojShowArchived) {
		this._spSubprojShowArchived = spSubprojShowArchived;
	}

	public boolean getSpSubprojShowArchived() {
		return this._spSubprojShowArchived;
	}

	public void setSpMrcShowArchived(boolean spMrShowArchived) {
		this._spMrcShowArchived = spMrShowArchived;
	}

	public boolean getSpMrcShowArchived() {
		return this._spMrcShowArchived;
	}

	public void setSpSubprojInfoShowArchived(boolean spSubprojInfoShowArchived) {
		this._spSubprojInfoShowArchived = spSubprojInfoShowArchived;
	}

	public boolean getSpSubprojInfoShowArchived() {
		return this._spSubprojInfoShowArchived;
	}

	public void setSpRaShowArchived(boolean spRaShowArchived) {
		this._spRaShowArchived = spRaShowArchived;
	}

	public boolean getSpRaShowArchived() {
		return this._spRaShowArchived;
	}

	/**
	 * Both this setter and its getter are plain field access, like all the other pairs in this
	 * class.
	 */
	public void setSpBeShowArchived(boolean spBeShowArchived) {
		this._spBeShowArchived = spBeShowArchived;
	}

	public boolean getSpBeShowArchived() {
		return this._spBeShowArchived;
	}
}
