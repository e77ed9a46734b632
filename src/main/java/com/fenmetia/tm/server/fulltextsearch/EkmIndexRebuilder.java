/*
 * Rebuilds search index entries for a company's bulletin posts. The constructor sets the company
 * id and runs init, which loads the project keys and then runs the base init; countJobs returns
 * the bulletin post total. run calls handleBulletinPosts, which loads every post of the company,
 * indexes each one with its getBbObjKey value as the root key, and increases the finished-job
 * counter once per post. A ServerException while loading is logged as a warning and ends the run.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.BulletinPostBase;

import java.util.List;

class EkmIndexRebuilder extends RebuilderBase {
    private List<Integer> projKeys;
    
    EkmIndexRebuilder(String compId) throws Exception {
        super();
        setCompanyId(compId);
        init();
    }
    
    @Override
    protected void init() throws Exception {
        projKeys = loadProjKeys();
        super.init();
    }

    @Override
    protected int countJobs() {
        int totalBulletinPosts = reindexDao.getNumberOfTotalBulletinPosts(getCompanyId());
        return totalBulletinPosts;
    }

    
    /**
     * A ServerException from bulletinDao propagates to run, in which case no post is indexed.
     */
    private void handleBulletinPosts() throws ServerException {        
        List<BulletinPostBase> posts = bulletinDao.findBulletinPostBases(getCompanyKey(), null);
        for(BulletinPostBase post: posts) {
            // A missing or unparsable creation time falls back to today; the date is used as both
            // created and modified date.
            CtuDate cDate = new CtuDate();
            try {
                cDate = new CtuDate(post.getCreatedAt(), getCompany().getTimeZone());
            }
            catch (Exception e) {
                cDate.setToToday();
            }
            try {
                // A failure for one post is logged with its key and skipped; the counter below is
                // increased either way.
                IndexRebuilder.createLuceneSearchIndex(getCompanyId(), post.getBbObjKey(),0, 
                                                0, 7,
                                                0, // TaskObjKey
                                                -999,
                                                post.getBpObjKey(),
                                                12,
                                                post.getSummary(), 
                                                post.getDescription(),
                                                false, "",
                                                post.getCreatedBy(), 
                                                cDate.getYYYYMMDD(), cDate.getYYYYMMDD(),
                                                "", // knowledgeType 
                                                post.getIsArchivedFlag());
            }
            catch (Exception e) {
                logger.warn("create indexes for bulletin post: {} fails ! {}", post.getBpObjKey(), e.getMessage());
            }
            increaseFinishJobs();
            logger.trace("process bulletin post {} done", post.getBpObjKey());
            post = null;
        }
        logger.trace("process bulletin posts all done");
    }
    
    
    /**
     * Catching here means a load failure leaves the posts unindexed, yet run still returns
     * normally.
     */
    public void run() {
        try {
            handleBulletinPosts();
        }
        catch (ServerException ex) {
            logger.warn("reindex bulletin posts of company {} failed ! {}", getCompanyId(), ex.getMessage());
        }
    }
}
