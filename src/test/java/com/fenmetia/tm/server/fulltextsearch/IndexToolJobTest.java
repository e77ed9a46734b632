package com.fenmetia.tm.server.fulltextsearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.server.BulletinIF;
import com.fenmetia.tm.server.UserIF;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.IndexWriter;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The full-text index tools: IndexRebuilder's main opens the writer on the folder
 * named by the company ID (relative to the working folder), runs one rebuilder per index group and
 * commits; the Searcher reads that folder.
 */
class IndexToolJobTest {

    /** The organisation and user index of a company is rebuilt and its admin is among the users the user search finds. */
    @Test
    void rebuiltIndexIsSearched() throws Exception {
        Company company = TestWeb.newCompany("idx_tool");
        String companyId = company.getCompanyId();
        File folder = new File(companyId);
        try {
            IndexRebuilder.initIndexWriter(companyId);
            ObsIndexRebuilder obs = new ObsIndexRebuilder(companyId);
            obs.getThread().join();
            IndexWriter writer = (IndexWriter) ReflectionTestUtils.getField(IndexRebuilder.class, "indexWriter");
            writer.commit();
            writer.close();
            assertTrue(obs.getJobs() >= 2, "jobs " + obs.getJobs());

            List<CtuSearchDocument> users = Searcher.doUserSearch(company, companyId, "Administrator");
            int adminKey = TestContext.bean(UserDaoIF.class).loadUserByUserID(company.getCompanyKey(), "admin").getUserKey();
            assertTrue(users.stream().anyMatch(d -> d.getObjKey() == adminKey), String.valueOf(users));
        } finally {
            FileUtils.deleteQuietly(folder);
        }
    }

    /** The bulletin post rebuild goes through every post of the company, one without a creation time too. */
    @Test
    void postWithoutCreationTimeIsRebuilt() throws Exception {
        Company company = TestWeb.newCompany("idx_post");
        String companyId = company.getCompanyId();
        User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
        BulletinIF bulletinIF = TestContext.bean(BulletinIF.class);
        int board = bulletinIF.createIndependentBulletinBoard(company, "News", new String[] {"" + admin.getUserKey()}, new String[0], "N", "", false);
        for (String summary : List.of("Crane", "Gate")) {
            FormSetting<?> fs = new FormSetting<>();
            fs.put("bulletin_board_key", "" + board);
            fs.put("summary", summary);
            fs.put("description", summary + " news");
            bulletinIF.createBulletinPost(company, admin, fs, null, null, false);
        }
        new JdbcTemplate(TestContext.bean(DataSource.class)).update("UPDATE bulletin_post SET created_at = NULL WHERE company_key = ? AND summary = 'Crane'",
                company.getCompanyKey());
        File folder = new File(companyId);
        try {
            IndexRebuilder.initIndexWriter(companyId);
            EkmIndexRebuilder ekm = new EkmIndexRebuilder(companyId);
            ekm.getThread().join();
            IndexWriter writer = (IndexWriter) ReflectionTestUtils.getField(IndexRebuilder.class, "indexWriter");
            writer.commit();
            writer.close();
            assertEquals(2, ekm.getJobs());
            assertEquals(2, ekm.getFinishedJobs());
        } finally {
            FileUtils.deleteQuietly(folder);
        }
    }
}
