/*
 * Declares the server operations for news attached to projects and to worksheets, each scoped by a
 * Company. It offers lookups by key, list queries by project or worksheet object key, creation
 * methods that return an int key, and updates that may reject input with ValidationException.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetNews;

import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;

public interface NewsIF extends IFServer {

    News getNews(Company company, int newsKey);

    List<News> getNewsListByProjKey(final Company company, final int projKey);

    List<News> getAllNewsListByProjKey(Company company, int projKey);

    List<News> getNewsListByProjObjKeys(Company company, Set<Integer> projObjKeys, boolean includeFollower,
                                        Set<Integer> followerKeys);

    /**
     * Creation here takes a ready News object, whereas createWorkSheetNews builds its item from
     * form settings.
     */
    int createNews(User user, Company company, Project project, News news) throws ValidationException;

    void updateNews(final User user, final Company company, final News news,
                    final FormSetting fs) throws ValidationException;

    /**
     * Results are Lucene Document objects rather than domain types, and failures surface as the
     * checked ServerException.
     */
    List<Document> getModDocumentList(final CtuDate date,
            final Company company, final User user) throws ServerException;

    /**
     * Takes and returns raw Lists with no element type, so callers must track what the elements
     * are.
     */
    List filterDocAuthenticationList(final Company company, final User user, final List docs)
    throws ServerException;

    WorkSheetNews getWorkSheetNews(Company company, int workSheetNewsKey);

    List<WorkSheetNews> getNewsListByWorkSheetObjKey(Company company, int workSheetObjKey);

    List<WorkSheetNews> getAllNewsListByWorkSheetObjKey(Company company, int workSheetObjKey);

    List<WorkSheetNews> getWorkSheetNewsByNewsKey(Company company, int newsKey);

    int createWorkSheetNews(User user, Company company, WorkSheet workSheet,
                            FormSetting fs) throws ValidationException;

    void updateWorkSheetNews(User user, Company company, WorkSheetNews worksheetNews,
                             FormSetting fs) throws ValidationException;
}
