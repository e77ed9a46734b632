package com.fenmetia.tm.server.fulltextsearch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.UserDaoIF;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.index.IndexWriter;
import org.junit.jupiter.api.Test;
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
}
