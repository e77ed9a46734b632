package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.RootObjectForSearch;
import com.fenmetia.tm.data.RootObjectForSearchCollection;
import com.fenmetia.tm.data.dao.KnowledgeDaoIF;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RegexpQuery;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.SimpleSpanFragmenter;
import org.apache.lucene.search.highlight.TokenSources;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class Searcher {
    /**
     * Root object type keys for the lookup in computeDataByRootObject: "B" is used for type 12
     * documents and bulletin post attachments, "P" for every other document.
     */
    public static final String BULLETIN_IDENTITY_CHARACTER = "B";
    public static final String PROJECT_IDENTITY_CHARACTER = "P";
    private static final Logger logger = LoggerFactory.getLogger(Searcher.class);
    /**
     * Both fields are resolved once when the class initializes, so the Spring context must already
     * be available the first time any method here is called.
     */
    private static final ApplicationContext ctx = AppUtil.getApplicationContext();
    private static final KnowledgeDaoIF knowledgeDao = ctx.getBean(KnowledgeDaoIF.class);

    public static List<CtuSearchDocument> search(Company company, String indexPath, String keyword) throws ServerException {
        return doSearch(keyword, indexPath, company, null);
    }

    public static List<CtuSearchDocument> search(Company company, String indexPath, String userSpecifiedProjObjKeys, String keyword) throws ServerException {
        // The three "*" arguments make the bulletin branch of the root filter disappear and leave
        // the project branch restricted to userSpecifiedProjObjKeys. For example, "5,7" keeps only
        // documents whose root_obj_key term is 5 or 7. A value of "*" removes the root filter
        // entirely, leaving only the archive filter.
        Query rootObjKeyFilter = createRootObjectFiler("*", userSpecifiedProjObjKeys, "*", "*");
        Query isArchivedFiler = createIsArchivedFilter();
        Query[] filters = new Query[] {rootObjKeyFilter, isArchivedFiler};
        Query filter = computeFilters(filters);
        return doSearch(keyword, indexPath, company, filter);
    }

    /**
     * Access-controlled search: createSearchFilter turns the access lists, type list, date bounds,
     * creator and knowledge types into one filter, which doSearch applies without affecting
     * scores. The access strings are used directly with contains, so callers pass "*" rather than
     * null to mean no restriction.
     */
    public static List<CtuSearchDocument> search(int userKey, Company company, String indexPath,
            String accessibleProjObjKeys, String userSpecifiedProjObjKeys,
            String accessibleBulletinObjKeys, String userSpecifiedBulletinObjKeys, String accessibleMeetingInstanceIDs,
            String accessibleStandaloneIssues,
            String accessibleStandaloneActionObjKeysByOwner, String searchTypes, CtuDate createdAfter,
            CtuDate createdBefore, CtuDate modifiedAfter, CtuDate modifiedBefore,
            String knowledgeTypeKeys, String keyword) throws ServerException {
        Query filter = createSearchFilter(userKey, accessibleProjObjKeys, userSpecifiedProjObjKeys,
                accessibleBulletinObjKeys, userSpecifiedBulletinObjKeys, accessibleMeetingInstanceIDs,
                accessibleStandaloneIssues,
                accessibleStandaloneActionObjKeysByOwner, searchTypes, createdAfter, createdBefore, modifiedAfter, modifiedBefore,
                knowledgeTypeKeys);
        logger.info("Keyword: {}", keyword);
        return doSearch(keyword, indexPath, company, filter);
    }

    private static List<CtuSearchDocument> doSearch(String keyword, String indexPath, Company company, Query filter) {
        // A null or whitespace-only keyword returns null without opening the index, so callers see
        // null here as well as after a failed search.
        if (keyword == null || keyword.isBlank())
            return null;

        List<CtuSearchDocument> docs = null;
        // CJKAnalyzer splits CJK text into overlapping two-character tokens, so the parsed keyword
        // can match Chinese or Japanese body text without word segmentation.
        Analyzer analyzer = new CJKAnalyzer();
        Directory indexDir = null;
        IndexReader reader = null;
        try {
            // Opened per call and closed in the finally block below; the reader is closed before
            // the directory it reads from.
            indexDir = FSDirectory.open(Paths.get(indexPath));
            reader = DirectoryReader.open(indexDir);
            IndexSearcher searcher = new IndexSearcher(reader);

            BooleanQuery.Builder finalQuery = new BooleanQuery.Builder();
            // FILTER clauses restrict matches but add nothing to the score, so ranking comes only
            // from the two keyword clauses below.
            if (filter != null)
                finalQuery.add(filter, Occur.FILTER);

            // The keyword is parsed with QueryParser syntax against "body". Input the parser
            // rejects raises ParseException before anything is searched; that exception is logged
            // below and the method returns null, even though the summary clause alone might have
            // matched.
            finalQuery.add(new QueryParser("body", analyzer).parse(keyword), Occur.SHOULD);
            // The keyword is escaped so it is matched literally: "c++" becomes the pattern
            // ".*c\+\+.*". The regexp is tested against each indexed term of "summary", so it
            // finds the keyword inside a single term.
            finalQuery.add(new RegexpQuery(new Term("summary", String.format(".*%s.*", escapeRegexp(keyword)))), Occur.SHOULD);
            // With a FILTER clause present, Lucene would otherwise treat both SHOULD clauses as
            // optional and return every document that passes the filter.
            finalQuery.setMinimumNumberShouldMatch(1);
            Query query = finalQuery.build();

            // The hit count is capped at Application's search result limit, so totalHits can
            // exceed the number of scoreDocs actually converted.
            TopDocs result = searcher.search(query, Application.getInstance().getSearchResultLimit());
            logger.debug("basic search result size: {}", result.totalHits);

            // The scorer weighs fragments by the query's terms on "body", and the span fragmenter
            // keeps a matched phrase inside one fragment. Matched terms come out wrapped in <B>
            // and </B>.
            QueryScorer scorer = new QueryScorer(query, "body");
            SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<B>", "</B>");
            Highlighter highlighter = new Highlighter(formatter, scorer);
            highlighter.setTextFragmenter(new SimpleSpanFragmenter(scorer));
            // Runs inside the try so the reader is still open while stored fields and token
            // streams are read for each hit.
            docs = toDocuments(company, searcher, highlighter, result.scoreDocs);
        } catch (ParseException pe) {
            logger.warn("basic search parse failed: {} {} because of {}", company.getCompanyId(), convertString(keyword),
                    pe.getMessage());
        } catch (Exception e) {
            logger.warn("basic search failed: {} {} {}", company.getCompanyId(), convertString(keyword), e.getMessage());
        } finally {
            try {
                // The reader is closed first, then the directory it was opened on.
                if (reader != null)
                    reader.close();
                if (indexDir != null)
                    indexDir.close();
            } catch (Exception e1) {
                logger.warn("close (indexDir || index reader) fails !", e1);
            }
        }
        return docs;
    }

    /**
     * Finds type 23 documents that are not archived and ranks them by how closely "body" or
     * "description" matches the keyword. The try-with-resources closes the reader and then the
     * directory. Clause weights run from 100 for an exact single-term match, through prefix and
     * substring matches, down to 4 for an analyzed body match, so exact terms dominate the
     * ranking.
     */
    public static List<CtuSearchDocument> doUserSearch(Company company, String indexPath, String keyword) {
        if (keyword == null || keyword.isBlank())
            return null;

        List<CtuSearchDocument> docs = null;
        try (Directory indexDir = FSDirectory.open(Paths.get(indexPath));
                IndexReader reader = DirectoryReader.open(indexDir);) {
            Analyzer analyzer = new CJKAnalyzer();
            IndexSearcher searcher = new IndexSearcher(reader);

            String spliceKeyword = sliceKeyword(keyword);
            // sliceKeyword always appends a space and the original keyword, so the split yields at
            // least two elements; the [1] access below relies on this.
            String[] splitKeyword = spliceKeyword.split(" ");

            BooleanQuery.Builder finalQuery = new BooleanQuery.Builder();
            finalQuery.add(createCompositeQuery("root_obj_key", new int[] {company.getCompanyKey()}), Occur.SHOULD);
            finalQuery.add(createIsArchivedFilter(), Occur.MUST);
            // A single-value range on the point field "type": only documents of type 23 pass.
            finalQuery.add(IntPoint.newRangeQuery("type", 23, 23), Occur.MUST);

            // TermQuery is not analyzed, so these clauses hit only when the whole keyword, case
            // included, was indexed as one term.
            finalQuery.add(new BoostQuery(new TermQuery(new Term("body", keyword)), 100.0f), Occur.SHOULD);
            finalQuery.add(new BoostQuery(new TermQuery(new Term("description", keyword)), 100.0f), Occur.SHOULD);

            // Chooses how the prefix and substring clauses are built. For an alphabetic "Foo" the
            // split gives "foo" and "Foo", which differ, so both forms are tried at the lower
            // weights 25 and 10. For "foo" the two parts are equal, and the else branch uses the
            // keyword alone at 50 and 20. Non-alphabetic keywords also take the else branch.
            if (StringUtil.isAlphabetic(keyword) && !splitKeyword[0].equals(splitKeyword[1])) {
                finalQuery.add(createPrefixQuery("body", splitKeyword, 25.0f), Occur.SHOULD);
                finalQuery.add(createWildcardQuery("description", splitKeyword, 10.0f), Occur.SHOULD);
            } else {
                finalQuery.add(createPrefixQuery("body", new String[] {keyword}, 50.0f), Occur.SHOULD);
                finalQuery.add(createWildcardQuery("description", new String[] {keyword}, 20.0f), Occur.SHOULD);
            }

            // The spaced-out spliceKeyword lets the parser produce separate terms for
            // punctuation-separated pieces. Description matches weigh twice as much as body
            // matches.
            finalQuery.add(new BoostQuery(new QueryParser("description", analyzer).parse(spliceKeyword), 8.0f),
                    Occur.SHOULD);
            finalQuery.add(new BoostQuery(new QueryParser("body", analyzer).parse(spliceKeyword), 4.0F), Occur.SHOULD);
            // At least one SHOULD clause must match in addition to the two MUST clauses.
            finalQuery.setMinimumNumberShouldMatch(1);

            Query query = finalQuery.build();

            TopDocs result = searcher.search(query, Application.getInstance().getSearchResultLimit());
            logger.debug("owner search result size: {}", result.totalHits);

            QueryScorer scorer = new QueryScorer(query, "body");
            SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<B>", "</B>");
            Highlighter highlighter = new Highlighter(formatter, scorer);
            highlighter.setTextFragmenter(new SimpleSpanFragmenter(scorer));
            docs = toDocuments(company, searcher, highlighter, result.scoreDocs);
        } catch (ParseException pe) {
            logger.warn("owner search parse failed: {} {} because of {}", company.getCompanyId(), convertString(keyword),
                    pe.getMessage());
        } catch (Exception e) {
            logger.warn("owner search failed: {} {} {}", company.getCompanyId(), convertString(keyword), e.getMessage());
        }
        return docs;
    }

    /**
     * Finds unarchived type 22 documents whose "body" matches the keyword under QueryParser
     * syntax. Unlike doSearch, the keyword clause is MUST here, so no minimum should-match setting
     * is needed for it to count.
     */
    public static List<CtuSearchDocument> doOrgSearch(Company company, String indexPath, String keyword) {
        if (keyword == null || keyword.isBlank())
            return null;

        List<CtuSearchDocument> docs = null;
        try (Directory indexDir = FSDirectory.open(Paths.get(indexPath));
                IndexReader reader = DirectoryReader.open(indexDir);) {
            Analyzer analyzer = new CJKAnalyzer();
            IndexSearcher searcher = new IndexSearcher(reader);
            BooleanQuery.Builder finalQuery = new BooleanQuery.Builder();
            finalQuery.add(createCompositeQuery("root_obj_key", new int[] {company.getCompanyKey()}), Occur.SHOULD);
            finalQuery.add(createIsArchivedFilter(), Occur.MUST);
            finalQuery.add(IntPoint.newRangeQuery("type", 22, 22), Occur.MUST);
            finalQuery.add(new QueryParser("body", analyzer).parse(keyword), Occur.MUST);
            Query query = finalQuery.build();
            TopDocs result = searcher.search(query, Application.getInstance().getSearchResultLimit());
            logger.debug("org search result size: {}", result.totalHits);
            QueryScorer scorer = new QueryScorer(query, "body");
            SimpleHTMLFormatter formatter = new SimpleHTMLFormatter("<B>", "</B>");
            Highlighter highlighter = new Highlighter(formatter, scorer);
            highlighter.setTextFragmenter(new SimpleSpanFragmenter(scorer));
            docs = toDocuments(company, searcher, highlighter, result.scoreDocs);
        } catch (ParseException pe) {
            logger.warn("org search parse failed: {} {} because of {}", company.getCompanyId(), convertString(keyword),
                    pe.getMessage());
        } catch (Exception e) {
            logger.warn("org search failed: {} {} {}", company.getCompanyId(), convertString(keyword), e.getMessage());
        }
        return docs;
    }

    /**
     * Builds the text that doUserSearch splits and parses: a form of the keyword, then a space,
     * then the keyword itself. When StringUtil.isAlphabetic accepts the keyword, the first part is
     * lowercased with Locale.ROOT, so "Foo" gives "foo Foo". Otherwise a space follows every
     * character that is neither a letter nor a digit, so a rejected "v1.2" gives "v1. 2 v1.2".
     */
    private static String sliceKeyword(String keyword) {
        StringBuilder sb = new StringBuilder();
        if (StringUtil.isAlphabetic(keyword)) {
            sb.append(keyword.toLowerCase(Locale.ROOT));
        } else {
            for (char c : keyword.toCharArray()) {
                sb.append(c);
                if (!Character.isLetterOrDigit(c)) {
                    sb.append(" ");
                }
            }
        }

        return sb.append(" ").append(keyword).toString();
    }

    /**
     * Combines up to eleven filters, each non-null one as a required clause. The meeting, issue,
     * action and attachment filters are built only when searchTypes can include their type. The
     * date and archive filters are always present, so the combined query is never empty.
     */
    private static Query createSearchFilter(int userKey, String accessibleProjObjKeys, String userSpecifiedProjObjKeys,
            String accessibleBulletinObjKeys, String userSpecifiedBulletinObjKeys, String accessibleMeetingInstanceIDs,
            String accessibleStandaloneIssues,
            String accessibleStandaloneActionObjKeysByOwner, String searchTypes, CtuDate createdAfter,
            CtuDate createdBefore, CtuDate modifiedAfter, CtuDate modifiedBefore,
            String knowledgeTypeKeys) {
        if (logger.isDebugEnabled()) {
            logger.debug("accessibleProjObjKeys= {}", accessibleProjObjKeys);
            logger.debug("userSpecifiedProjObjKeys= {}", userSpecifiedProjObjKeys);
            logger.debug("accessibleBulletinObjKeys= {}", accessibleBulletinObjKeys);
            logger.debug("userSpecifiedBulletinObjKeys= {}", userSpecifiedBulletinObjKeys);
            logger.debug("accessibleMeetingInstanceIDs= {}", accessibleMeetingInstanceIDs);
            logger.debug("accessibleStandaloneIssues= {}", accessibleStandaloneIssues);
            logger.debug("accessibleStandaloneActionObjKeysByOwner= {}", accessibleStandaloneActionObjKeysByOwner);
        }

        Query rootObjectFilter = createRootObjectFiler(accessibleProjObjKeys, userSpecifiedProjObjKeys,
                accessibleBulletinObjKeys, userSpecifiedBulletinObjKeys);
        Query meetingInstanceObjectFilter = null;
        // The meeting filter matters only when type 21 can appear in the results. It is skipped
        // when every meeting instance is accessible ("*").
        if (searchTypeContains(21, searchTypes) && !accessibleMeetingInstanceIDs.contains("*")) {
            meetingInstanceObjectFilter = createMeetingInstanceObjectFilter(accessibleMeetingInstanceIDs);
        }

        Query issueObjectFilter = null;
        // The same rule applies to type 18 issues.
        if (searchTypeContains(18, searchTypes) && !accessibleStandaloneIssues.contains("*")) {
            issueObjectFilter = createIssueObjectFilter(accessibleStandaloneIssues);
        }

        Query actionObjectFilter = null;
        // For actions, the "*" check is left to createActionObjectFilter, which tests both lists
        // it uses.
        if (searchTypeContains(19, searchTypes)) {
            actionObjectFilter = createActionObjectFilter(accessibleStandaloneIssues,
                    accessibleStandaloneActionObjKeysByOwner);
        }

        Query attachmentObjectFiler = null;
        // Type 17 attachments may hang under meetings, issues or actions, so all three access
        // lists are passed along.
        if (searchTypeContains(17, searchTypes)) {
            attachmentObjectFiler = createAttachmentObjectFilter(accessibleMeetingInstanceIDs, accessibleStandaloneIssues,
                    accessibleStandaloneActionObjKeysByOwner);
        }

        Query searchTypeFilter = null;
        // For example, "12,17" restricts type to 12 or 17. Entries that do not parse as integers
        // are dropped; if every entry is dropped, createCompositeQuery returns null and no type
        // restriction applies.
        if (!searchTypes.contains("*")) {
            searchTypeFilter = createCompositeQuery("type", convertStringToIntegerArray(searchTypes));
        }

        // Always non-null: a missing bound becomes an open end, but a point range still excludes
        // documents that have no value in the field.
        Query createdAtFilter = createDateRangeFilter("created_at", createdAfter, createdBefore);
        Query modifiedAtFilter = createDateRangeFilter("last_modified_at", modifiedAfter, modifiedBefore);
        Query createdByFilter = createCreatedByFilter(userKey);
        Query knowledgeTypeFilter = createKnowledgeTypeFiler(knowledgeTypeKeys);
        Query isArchivedFiler = createIsArchivedFilter();
        Query[] filters = new Query[] {rootObjectFilter, meetingInstanceObjectFilter, issueObjectFilter,
                actionObjectFilter, attachmentObjectFiler, searchTypeFilter, createdAtFilter, modifiedAtFilter,
                createdByFilter, knowledgeTypeFilter, isArchivedFiler};
        Query searchFilter = computeFilters(filters);
        logger.debug("search filter: {}", searchFilter.toString());
        return searchFilter;
    }

    /**
     * "*" anywhere in the list, such as "12,*", counts as every type. Otherwise some token must
     * equal the target's decimal form, so for "17,21" target 21 is found and target 2 is not.
     */
    private static boolean searchTypeContains(int target, String searchTypes) {
        if (searchTypes.contains("*"))
            return true;
        List<String> types = CtuUtil.makeTokens(searchTypes, ",");
        for (String type : types) {
            if (type.equals(Integer.toString(target)))
                return true;
        }
        return false;
    }

    /**
     * Every non-null filter becomes MUST, so a document has to pass all of them, and a null entry
     * means no restriction. A builder with no clauses would produce a BooleanQuery that matches
     * nothing.
     */
    private static Query computeFilters(Query[] filters) {
        BooleanQuery.Builder ret = new BooleanQuery.Builder();
        for (Query filter : filters) {
            if (filter != null)
                ret.add(filter, Occur.MUST);
        }
        return ret.build();
    }

    private static Query createNormalFieldFilter(String field, String[] possibleValues) {
        return createCompositeQuery(field, possibleValues);
    }

    private static Query createIntegerFieldFilter(String field, int[] possibleValues) {
        return createCompositeQuery(field, possibleValues);
    }

    /**
     * Builds an OR over exact string terms. It returns null, meaning no restriction, for a null or
     * empty array and whenever any element is "*", so ["3","*"] also yields null.
     */
    private static Query createCompositeQuery(String field, String[] possibleValues) {
        if (possibleValues == null || possibleValues.length == 0)
            return null;

        if (Arrays.asList(possibleValues).contains("*"))
            return null; // query no specific property: all values

        BooleanQuery.Builder compositeQuery = new BooleanQuery.Builder();
        // Sets Lucene's process-wide clause limit from configuration before one clause is added
        // per value. The setting is global, so it affects every searcher in the JVM, not only this
        // query.
        IndexSearcher.setMaxClauseCount(Application.getInstance().getMaxClauseCount());
        for (String value : possibleValues) {
            compositeQuery.add(new TermQuery(new Term(field, value)), Occur.SHOULD);
        }
        return compositeQuery.build();
    }
    
    /**
     * Integer counterpart for point fields: each value becomes a one-value range, so [22] matches
     * type 22. There is no "*" check here; only null or empty input gives null.
     */
    private static Query createCompositeQuery(String field, int[] possibleValues) {
        if (possibleValues == null || possibleValues.length == 0)
            return null;

        final BooleanQuery.Builder compositeQuery = new BooleanQuery.Builder();
        for (int value : possibleValues) {
            compositeQuery.add(IntPoint.newRangeQuery(field, value, value), Occur.SHOULD);
        }
        return compositeQuery.build();
    }
    
    /**
     * Shared builder for prefix and wildcard clauses. Null and blank values are skipped, and a
     * boost of exactly 1 avoids a BoostQuery wrapper. If no value remains, as for ["", " "], it
     * returns MatchNoDocsQuery, so the SHOULD clause it feeds simply never matches.
     */
    private static Query buildMultiTermQuery(Collection<String> values, float boost, Function<String, Query> makeOne) {
        final BooleanQuery.Builder builder = new BooleanQuery.Builder();

        if (values != null) {
            for (String v : values) {
                if (v != null && !v.isBlank()) {
                    Query q = makeOne.apply(v);
                    builder.add(boost == 1.0f ? q : new BoostQuery(q, boost), Occur.SHOULD);
                }
            }
        }

        BooleanQuery bq = builder.build();
        return bq.clauses().isEmpty() ? new MatchNoDocsQuery() : bq;
    }

    private static Query createPrefixQuery(String field, String[] possibleValues, float boost) {
        // For example, field "body" with ["foo","Foo"] and boost 25 gives the prefix queries foo*
        // and Foo*, each boosted by 25.
        return buildMultiTermQuery(Arrays.asList(possibleValues), boost, v -> new PrefixQuery(new Term(field, v)));
    }

    private static Query createWildcardQuery(String field, String[] possibleValues, float boost) {
        // Each value becomes a substring pattern after escaping, so "a*b" becomes "*a\*b*" and
        // matches the literal text a*b anywhere inside a term.
        return buildMultiTermQuery(Arrays.asList(possibleValues), boost, v -> new WildcardQuery(new Term(field, String.format("*%s*", escapeWildcard(v)))));
    }

    /**
     * Puts a backslash before each character of this set so Lucene's RegExp syntax reads it
     * literally; "a.b" becomes "a\.b". The set includes '#', '@', '&', '<', '>', '~' and '"'
     * because RegExp gives those characters meaning as well.
     */
    private static String escapeRegexp(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (".?+*|{}[]()\"\\#@&<>~^$-".indexOf(c) >= 0)
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Only '*', '?' and '\' are special in WildcardQuery, so only they get a backslash: "50%?"
     * becomes "50%\?".
     */
    private static String escapeWildcard(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '*' || c == '?' || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Builds an OR of a project branch and a bulletin branch, each built from the intersection of
     * its accessible and user-specified lists. An empty intersection becomes "-1", so the branch
     * matches only root key -1 instead of disappearing. A branch is dropped only when its list
     * still contains "*"; if both branches drop, the method returns null.
     */
    private static Query createRootObjectFiler(String accessibleProjObjKeys, String userSpecifiedProjObjKeys,
            String accessibleBulletinObjKeys, String userSpecifiedBulletinObjKeys) {
        BooleanQuery.Builder projCompositeQuery = new BooleanQuery.Builder();
        projCompositeQuery.add(IntPoint.newRangeQuery("type", 1, 11), Occur.SHOULD);
        projCompositeQuery.add(IntPoint.newRangeQuery("type", 13, 23), Occur.SHOULD);
        // For example, accessible "1,2,3" with user "*" gives ["1","2","3"], and accessible "1,2"
        // with user "2,4" gives ["2"].
        String[] rootObjKeys = selectCommonElements(convertStringToArray(accessibleProjObjKeys),
                convertStringToArray(userSpecifiedProjObjKeys));

        if (rootObjKeys.length == 0)
            rootObjKeys = new String[] {"-1"};
        Query projKeyQuery = createCompositeQuery("root_obj_key", rootObjKeys);
        if (projKeyQuery == null)
            projCompositeQuery = null;
        else
            projCompositeQuery.add(projKeyQuery, Occur.MUST);

        BooleanQuery.Builder nonProjCompositeQuery = new BooleanQuery.Builder();
        nonProjCompositeQuery.add(IntPoint.newRangeQuery("type", 12, 12), Occur.SHOULD);
        nonProjCompositeQuery.add(IntPoint.newRangeQuery("type", 17, 17), Occur.SHOULD);

        // The same intersection rule applies to bulletin keys.
        String[] bulletinObjKeys = selectCommonElements(convertStringToArray(accessibleBulletinObjKeys),
                convertStringToArray(userSpecifiedBulletinObjKeys));
        if (bulletinObjKeys.length == 0)
            bulletinObjKeys = new String[] {"-1"};
        Query bulletinKeyQuery = createCompositeQuery("root_obj_key", bulletinObjKeys);
        if (bulletinKeyQuery == null)
            nonProjCompositeQuery = null;
        else
            nonProjCompositeQuery.add(bulletinKeyQuery, Occur.MUST);

        BooleanQuery.Builder compositeQuery = new BooleanQuery.Builder();
        if (projCompositeQuery == null && nonProjCompositeQuery == null)
            return null;

        if (projCompositeQuery != null)
            compositeQuery.add(projCompositeQuery.build(), Occur.SHOULD);
        if (nonProjCompositeQuery != null)
            compositeQuery.add(nonProjCompositeQuery.build(), Occur.SHOULD);
        return compositeQuery.build();
    }

    /**
     * Types 1-20 and 22-28 pass untouched. A type 21 document passes if its root_obj_key compares
     * as a string at or above "1" ("7" and "10" pass; "0" and "-1" do not), or if its root_obj_key
     * is "0" and its obj_key is in the accessible list. Returns null when that list contains "*".
     */
    private static Query createMeetingInstanceObjectFilter(String accessibleMeetingInstanceIDs) {
        BooleanQuery.Builder nonIMMeetingCompositeQuery = new BooleanQuery.Builder();
        nonIMMeetingCompositeQuery.add(IntPoint.newRangeQuery("type", 1, 20), Occur.SHOULD);
        nonIMMeetingCompositeQuery.add(IntPoint.newRangeQuery("type", 22, 28), Occur.SHOULD);

        BooleanQuery.Builder projMeetingCompositeQuery = new BooleanQuery.Builder();
        projMeetingCompositeQuery.add(IntPoint.newRangeQuery("type", 21, 21), Occur.MUST);
        projMeetingCompositeQuery.add(TermRangeQuery.newStringRange("root_obj_key", "1", null, true, true), Occur.MUST);

        BooleanQuery.Builder nonProjMeetingCompositeQuery = new BooleanQuery.Builder();
        nonProjMeetingCompositeQuery.add(IntPoint.newRangeQuery("type", 21, 21), Occur.MUST);

        BooleanQuery.Builder rootObjKeyEqualsZeroCompositeQuery = new BooleanQuery.Builder();
        rootObjKeyEqualsZeroCompositeQuery.add(new TermQuery(new Term("root_obj_key", "0")), Occur.MUST);
        nonProjMeetingCompositeQuery.add(rootObjKeyEqualsZeroCompositeQuery.build(), Occur.MUST);

        String[] objKeys = convertStringToArray(accessibleMeetingInstanceIDs);
        // An empty list becomes "-1", so standalone meetings then pass only with obj_key -1.
        if (objKeys.length == 0)
            objKeys = new String[] {"-1"};

        Query objKeyQuery = createCompositeQuery("obj_key", objKeys);
        if (objKeyQuery != null) {
            nonProjMeetingCompositeQuery.add(objKeyQuery, Occur.MUST);

            BooleanQuery.Builder wholeCompositeQuery = new BooleanQuery.Builder();
            wholeCompositeQuery.add(nonIMMeetingCompositeQuery.build(), Occur.SHOULD);
            wholeCompositeQuery.add(projMeetingCompositeQuery.build(), Occur.SHOULD);
            wholeCompositeQuery.add(nonProjMeetingCompositeQuery.build(), Occur.SHOULD);
            return wholeCompositeQuery.build();
        }

        return null;
    }

    /**
     * Type 18 documents pass if their root key compares as a string at or above "1" or their obj_key is
     * in the accessible list. Returns null when that list contains "*".
     */
    private static Query createIssueObjectFilter(String accessibleStandaloneIssueObjKeys) {
        // Types 1-17 and 19-28 pass without any key check.
        BooleanQuery.Builder nonIssueCompositeQuery = new BooleanQuery.Builder();
        nonIssueCompositeQuery.add(IntPoint.newRangeQuery("type", 1, 17), Occur.SHOULD);
        nonIssueCompositeQuery.add(IntPoint.newRangeQuery("type", 19, 28), Occur.SHOULD);

        BooleanQuery.Builder projectIssueCompositeQuery = new BooleanQuery.Builder();
        projectIssueCompositeQuery.add(IntPoint.newRangeQuery("type", 18, 18), Occur.MUST);
        projectIssueCompositeQuery.add(TermRangeQuery.newStringRange("root_obj_key", "1", null, true, true), Occur.MUST);

        BooleanQuery.Builder standaloneIssueCompositeQuery = new BooleanQuery.Builder();

        String[] objKeys = convertStringToArray(accessibleStandaloneIssueObjKeys);
        // An empty list becomes "-1", so the obj_key branch stays in place with only that value.
        if (objKeys.length == 0)
            objKeys = new String[] {"-1"};
        Query objKeyQuery = createCompositeQuery("obj_key", objKeys);
        if (objKeyQuery == null)
            return null;

        standaloneIssueCompositeQuery.add(objKeyQuery, Occur.MUST);

        BooleanQuery.Builder wholeCompositeQuery = new BooleanQuery.Builder();
        wholeCompositeQuery.add(nonIssueCompositeQuery.build(), Occur.SHOULD);
        wholeCompositeQuery.add(projectIssueCompositeQuery.build(), Occur.SHOULD);
        wholeCompositeQuery.add(standaloneIssueCompositeQuery.build(), Occur.SHOULD);
        return wholeCompositeQuery.build();
    }

    /**
     * Builds the type 19 access filter. It returns null, and so no restriction, when both the
     * issue list and the owner action list contain "*". A list without "*" that is empty is
     * replaced by "-1".
     */
    private static Query createActionObjectFilter(String accessibleStandaloneIssueObjKeys,
            String accessibleStandaloneActionObjKeysByOwner) {
        BooleanQuery.Builder nonActionCompositeQuery = new BooleanQuery.Builder();
        nonActionCompositeQuery.add(IntPoint.newRangeQuery("type", 1, 18), Occur.SHOULD);
        nonActionCompositeQuery.add(IntPoint.newRangeQuery("type", 20, 28), Occur.SHOULD);

        BooleanQuery.Builder projectActionCompositeQuery = new BooleanQuery.Builder();
        projectActionCompositeQuery.add(IntPoint.newRangeQuery("type", 19, 19), Occur.MUST);
        projectActionCompositeQuery.add(TermRangeQuery.newStringRange("root_obj_key", "1", null, true, true), Occur.MUST);

        BooleanQuery.Builder standaloneActionCompositeQuery = new BooleanQuery.Builder();
        standaloneActionCompositeQuery.add(IntPoint.newRangeQuery("type", 19, 19), Occur.MUST);

        Query parentObjKeyQuery = null;
        // Checks the raw string, so "*" anywhere, such as in "3,*", skips the parent key clause.
        if (!accessibleStandaloneIssueObjKeys.contains("*")) {
            String[] parentObjKeys = convertStringToArray(accessibleStandaloneIssueObjKeys);
            if (parentObjKeys.length == 0)
                parentObjKeys = new String[] {"-1"};
            parentObjKeyQuery = createCompositeQuery("parent_obj_key", parentObjKeys);
        }
        if (parentObjKeyQuery != null)
            standaloneActionCompositeQuery.add(parentObjKeyQuery, Occur.SHOULD);

        Query objKeyQuery = null;
        if (!accessibleStandaloneActionObjKeysByOwner.contains("*")) {
            String[] objKeys = convertStringToArray(accessibleStandaloneActionObjKeysByOwner);
            if (objKeys.length == 0)
                objKeys = new String[] {"-1"};
            objKeyQuery = createCompositeQuery("obj_key", objKeys);
        }
        if (objKeyQuery != null)
            standaloneActionCompositeQuery.add(objKeyQuery, Occur.SHOULD);

        if (parentObjKeyQuery == null && objKeyQuery == null) {
            logger.debug("ActionObjectFiler is not necessary");
            return null;
        }

        BooleanQuery.Builder wholeCompositeQuery = new BooleanQuery.Builder();
        wholeCompositeQuery.add(nonActionCompositeQuery.build(), Occur.SHOULD);
        wholeCompositeQuery.add(projectActionCompositeQuery.build(), Occur.SHOULD);
        wholeCompositeQuery.add(standaloneActionCompositeQuery.build(), Occur.SHOULD);

        if (logger.isDebugEnabled())
            logger.debug("ActionObjectFilter: {}", wholeCompositeQuery);
        return wholeCompositeQuery.build();
    }

    /**
     * Builds the type 17 access filter from the three possible parent lists. The lists are joined
     * into one comma string, so "*" in any of them makes the whole filter null.
     */
    private static Query createAttachmentObjectFilter(String accessibleMeetingInstanceIDs,
            String accessibleStandaloneIssueObjKeys,
            String accessibleStandaloneActionObjKeysByOwner) {
        BooleanQuery.Builder nonAttachmentCompositeQuery = new BooleanQuery.Builder();
        nonAttachmentCompositeQuery.add(IntPoint.newRangeQuery("type", 1, 16), Occur.SHOULD);
        nonAttachmentCompositeQuery.add(IntPoint.newRangeQuery("type", 18, 23), Occur.SHOULD);
        nonAttachmentCompositeQuery.add(IntPoint.newRangeQuery("type", 24, 28), Occur.SHOULD);

        BooleanQuery.Builder projOrBulletinAttachmentCompositeQuery = new BooleanQuery.Builder();
        BooleanQuery.Builder projOrBulletinAttachmentTypeCompositeQuery = new BooleanQuery.Builder();
        projOrBulletinAttachmentTypeCompositeQuery.add(IntPoint.newRangeQuery("type", 17, 17), Occur.SHOULD);
        projOrBulletinAttachmentCompositeQuery.add(projOrBulletinAttachmentTypeCompositeQuery.build(), Occur.MUST);
        projOrBulletinAttachmentCompositeQuery.add(TermRangeQuery.newStringRange("root_obj_key", "1", null, true, true),
                Occur.MUST);

        BooleanQuery.Builder standaloneAttachmentCompositeQuery = new BooleanQuery.Builder();
        standaloneAttachmentCompositeQuery.add(IntPoint.newRangeQuery("type", 17, 17), Occur.MUST);

        Query parentObjKeyQuery = null;
        // For example, "4", "8,9" and "11" join to "4,8,9,11".
        String possibleParentObjKeys = accessibleMeetingInstanceIDs + "," + accessibleStandaloneIssueObjKeys
                + "," + accessibleStandaloneActionObjKeysByOwner;

        if (!possibleParentObjKeys.contains("*")) {
            String[] parentObjKeys = convertStringToArray(possibleParentObjKeys);
            if (parentObjKeys.length == 0)
                parentObjKeys = new String[] {"-1"};

            parentObjKeyQuery = createCompositeQuery("parent_obj_key", parentObjKeys);
        }
        if (parentObjKeyQuery != null)
            standaloneAttachmentCompositeQuery.add(parentObjKeyQuery, Occur.SHOULD);

        if (parentObjKeyQuery == null) {
            logger.debug("parentObjKeyQuery is not necessary");
            return null;
        }

        BooleanQuery.Builder wholeCompositeQuery = new BooleanQuery.Builder();
        wholeCompositeQuery.add(nonAttachmentCompositeQuery.build(), Occur.SHOULD);
        wholeCompositeQuery.add(projOrBulletinAttachmentCompositeQuery.build(), Occur.SHOULD);
        wholeCompositeQuery.add(standaloneAttachmentCompositeQuery.build(), Occur.SHOULD);

        if (logger.isDebugEnabled())
            logger.debug("AttachmentObjectFilter: {}", wholeCompositeQuery);

        return wholeCompositeQuery.build();
    }

    /**
     * An empty string or exactly "*" means no restriction. Otherwise a document must carry at
     * least one listed key in "knowledge_types". A "*" inside a longer list, such as "2,*", also
     * yields null through createCompositeQuery.
     */
    private static Query createKnowledgeTypeFiler(String knowledgeTypeKeys) {
        if (knowledgeTypeKeys.isEmpty() || knowledgeTypeKeys.equals("*"))
            return null;

        String[] knowledgeTypes = convertStringToArray(knowledgeTypeKeys);
        return createCompositeQuery("knowledge_types", knowledgeTypes);
    }

    /**
     * Requires the indexed term "N" in is_archived, so documents with any other value or without
     * the field are excluded.
     */
    private static Query createIsArchivedFilter() {
        BooleanQuery.Builder compositeQuery = new BooleanQuery.Builder();
        compositeQuery.add(new TermQuery(new Term("is_archived", "N")), Occur.MUST);
        return compositeQuery.build();
    }

    /**
     * Hides other users' personal events. Types 1-9 and 11 upward pass. A type 10 document passes
     * when its root_obj_key string sorts before or after "0", that is, any present value except
     * "0". A type 10 document with root key "0" passes only if created_by equals userKey. A
     * userKey of 0 or below disables the filter.
     */
    private static Query createCreatedByFilter(int userKey) {
        if (userKey <= 0)
            return null;

        BooleanQuery.Builder nonEventQuery = new BooleanQuery.Builder();
        nonEventQuery.add(IntPoint.newRangeQuery("type", 1, 9), Occur.SHOULD);
        nonEventQuery.add(IntPoint.newRangeQuery("type", 11, Integer.MAX_VALUE), Occur.SHOULD);

        BooleanQuery.Builder nonPersonalEventQuery = new BooleanQuery.Builder();
        nonPersonalEventQuery.add(IntPoint.newRangeQuery("type", 10, 10), Occur.MUST);
        nonPersonalEventQuery.add(TermRangeQuery.newStringRange("root_obj_key", null, "0", true, false), Occur.SHOULD);
        nonPersonalEventQuery.add(TermRangeQuery.newStringRange("root_obj_key", "0", null, false, true), Occur.SHOULD);
        nonPersonalEventQuery.setMinimumNumberShouldMatch(1);

        BooleanQuery.Builder personalEventsQuery = new BooleanQuery.Builder();
        personalEventsQuery.add(IntPoint.newRangeQuery("type", 10, 10), Occur.MUST);
        personalEventsQuery.add(new TermQuery(new Term("root_obj_key", "0")), Occur.MUST);
        personalEventsQuery.add(IntPoint.newRangeQuery("created_by", userKey, userKey), Occur.MUST);

        BooleanQuery.Builder compositeEventsQuery = new BooleanQuery.Builder();
        compositeEventsQuery.add(nonEventQuery.build(), Occur.SHOULD);
        compositeEventsQuery.add(nonPersonalEventQuery.build(), Occur.SHOULD);
        compositeEventsQuery.add(personalEventsQuery.build(), Occur.SHOULD);

        return compositeEventsQuery.build();
    }

    private static String[] convertStringToArray(String commaSeparatedValue) {
        List<String> stringList = CtuUtil.makeTokens(commaSeparatedValue, ",");
        return stringList.toArray(new String[0]);
    }

    /**
     * Parses each comma token with Integer.parseInt. A token it rejects, such as "x" in "1,x,3",
     * is logged at debug and dropped, giving [1, 3]; the remaining values are then copied in order
     * into a primitive array.
     */
    private static int[] convertStringToIntegerArray(String commaSeparatedValue) {
        List<String> stringList = CtuUtil.makeTokens(commaSeparatedValue, ",");
        int intValue;
        int loopCount = 0;
        List<Integer> intList = new ArrayList<Integer>();
        for (String value : stringList) {
            try {
                intValue = Integer.parseInt(value);
                intList.add(intValue);
            } catch (Exception e) {
                logger.debug("add int value failed! ", e);
            }
        }

        int[] result = new int[intList.size()];
        for (Integer value : intList) {
            result[loopCount] = value.intValue();
            loopCount++;
        }
        return result;
    }

    /**
     * A null array gives an empty result. If one side contains "*", the other side is returned
     * unchanged, so two "*" lists give ["*"]. Otherwise the result keeps each element of array1
     * once per equal element in array2: ["1","2","2"] with ["2"] gives ["2","2"].
     */
    private static String[] selectCommonElements(String[] array1, String[] array2) {
        if (array1 == null || array2 == null)
            return new String[0];
        if (Arrays.asList(array1).contains("*"))
            return array2;
        if (Arrays.asList(array2).contains("*"))
            return array1;

        List<String> stringList = new ArrayList<String>();
        for (String element : array1) {
            for (String target : array2) {
                if (target.equals(element)) {
                    stringList.add(element);
                }
            }
        }

        return stringList.toArray(new String[0]);
    }

    /**
     * Dates are compared as yyyymmdd integers with both ends inclusive. A null bound becomes
     * Integer.MIN_VALUE or Integer.MAX_VALUE, which leaves that side open.
     */
    private static Query createDateRangeFilter(String field, CtuDate begin, CtuDate end) {
        return IntPoint.newRangeQuery(field, begin == null ? Integer.MIN_VALUE : begin.getYYYYMMDD(),
                end == null ? Integer.MAX_VALUE : end.getYYYYMMDD());
    }

    public static String convertString(String str) {
        int charValueLimit = 255;
        if (str == null) {
            return "";
        }
        int len = str.length();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            char ch = str.charAt(i);
            if (ch > charValueLimit) {
                buf.append("\\u").append(Integer.toHexString(ch));
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    /**
     * Keeps hits in score order. For each hit it reads the stored fields, skips documents whose
     * is_archived is "Y", fills in root object data and attaches a highlighted body fragment.
     * Returns null only when hits is null.
     */
    private static List<CtuSearchDocument> toDocuments(Company company, IndexSearcher searcher, Highlighter highlighter,
            ScoreDoc[] hits) throws Exception {
        if (hits == null)
            return null;

        Analyzer analyzer = new CJKAnalyzer(); 
        // Loaded once per call for the whole company, since every hit is looked up in the same
        // collection.
        RootObjectForSearchCollection rootObjCollection = getAllRootObjects(company.getCompanyKey());
        List<CtuSearchDocument> docs = new ArrayList<CtuSearchDocument>();
        for (ScoreDoc hit : hits) {
            float score = hit.score;
            CtuSearchDocument doc = new CtuSearchDocument(company,
                    searcher.storedFields().document(hit.doc),
                    company.getDocCenterObjKey(),
                    score);

            // The search overload without a filter has no archive clause, so this check is what
            // removes archived hits there.
            if (!doc.getIsArchived().equals("Y")) {
                computeDataByRootObject(rootObjCollection, doc);
                // getAnyTokenStream uses term vectors when "body" has them; otherwise it
                // re-analyzes the stored body with this CJKAnalyzer.
                TokenStream stream = TokenSources.getAnyTokenStream(searcher.getIndexReader(), hit.doc, "body",
                        searcher.storedFields().document(hit.doc), analyzer);
                
                // getBestFragment returns null when no fragment scores above zero, so the
                // highlighted fragment can be null. The body first passes through disableHtmlTag
                // so its own markup cannot mix with the <B> tags.
                String fragment = highlighter.getBestFragment(stream, disableHtmlTag(doc.getBody()));
                doc.setHighlightedFragment(fragment);
                docs.add(doc);
            }
        }
        return docs;
    }

    /**
     * For example, "a<b>c" becomes "a..b..c", and null becomes "".
     */
    private static String disableHtmlTag(String source) {
        if (source == null) {
            return "";
        }
        return source.replaceAll("[<>]", "..");
    }

    private static RootObjectForSearchCollection getAllRootObjects(int companyKey) {
        List<RootObjectForSearch> result = knowledgeDao.loadRootObjectForSearchs(companyKey);
        return new RootObjectForSearchCollection(result);
    }

    /**
     * Type 12 documents and bulletin post attachments look up their root under "B"; all other
     * documents look it up under "P". When a root is found, its name is copied, along with the
     * topic label for topics or, for tasks, the label computed from doc.getUdaSet(). A missing
     * root leaves the document unchanged.
     */
    private static void computeDataByRootObject(RootObjectForSearchCollection rootObjects, CtuSearchDocument doc) {
        if (rootObjects == null)
            return;

        String rootObjType = PROJECT_IDENTITY_CHARACTER;
        if (doc.getType() == 12 || doc.isBulletinPostAttachment())
            rootObjType = BULLETIN_IDENTITY_CHARACTER;

        RootObjectForSearch rootObj = rootObjects.getRootObj(rootObjType, doc.getRootObjKey());
        if (rootObj != null) {
            doc.setRootObjName(rootObj.getName());
            if (doc.isTopic()) {
                doc.setTopicLabel(rootObj.getTopicLabel());
            } else if (doc.isTask()) {
                doc.setTaskLabel(rootObj.getLabel(doc.getUdaSet()));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String testString = "我很好<style type=\"text/css\">你別管我";
        String newString = testString.replaceAll("[<>]", "");
        System.out.println(newString);
        System.exit(0);
    }
}
