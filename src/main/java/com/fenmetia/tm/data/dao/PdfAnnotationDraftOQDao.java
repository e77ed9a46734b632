/*
 * Reuses every draft query unchanged, only calling setDbType(2) when constructed.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.stereotype.Repository;

@Repository
public class PdfAnnotationDraftOQDao extends PdfAnnotationDraftDao {

	public PdfAnnotationDraftOQDao() {
		setDbType(2);
	}
}
