/*
 * Declares issue display operations: render one configured field as a "name: value" line, render
 * all such lines for an issue, and split those lines into parallel title and content lists.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsBia;

import java.util.List;

public interface IssueAppDisplayIF {

    String getDisplay(MarsBia marsBia, List<CommonAttributeDef> attributeList, Issue issue, String field, CtuResourceBundle rb);

    List<String> getDisplay(Company company, Issue issue, CtuResourceBundle rb);

    void separateDisplayContent(List<String> display, List<String> titles, List<String> contents);
}
