/*
 * Adds the delivered-document count, read from the doc_count column, to a project company row.
 */
package com.fenmetia.tm.data;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DocDeliveryProjCompanyWithCount extends DocDeliveryProjCompany {
	private int docDeliveryCount;

	public DocDeliveryProjCompanyWithCount() {
	}

	public DocDeliveryProjCompanyWithCount(ResultSet resultSet) throws SQLException {
		// The parent reads all its named columns first, so the query must supply them as well as
		// doc_count.
		super(resultSet);
		this.docDeliveryCount = resultSet.getInt("doc_count");
	}

	public int getDocDeliveryCount() {
		return docDeliveryCount;
	}

	public void setDocDeliveryCount(int docDeliveryCount) {
		this.docDeliveryCount = docDeliveryCount;
	}
}
