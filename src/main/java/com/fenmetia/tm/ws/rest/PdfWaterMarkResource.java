/*
 * Serves a document as watermarked page images and as raw Base64 under /watermark/v1. getInfo has
 * PdfWaterMarkIF watermark the document and turn it into Base64 page images. The page list is kept
 * in an in-memory timestamped cache keyed by user and document. getImage reads pages from that
 * cache by the same key, and removes the entry once the last page has been served. Clients must
 * therefore call /info before /page; a /page request with no cache entry ends in a 500.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.itextpdf.text.DocumentException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * WebService 레이어이지만 business logic 을 담당하는 클래스에 대한 Injection 은 A.O.P. 처리해야 함
 */
@Singleton
@Path("/watermark/v1")
@Configurable
public class PdfWaterMarkResource extends ResourceBase {

    private final static Logger logger = LoggerFactory.getLogger(PdfWaterMarkResource.class);

    /**
     * Holds Base64 page lists under getKey strings. The resource is a singleton, so all requests
     * share this one cache.
     */
    private final TimestampedObjectCacheManager<String, List<String>> manager = new TimestampedObjectCacheManager<>();

    @Autowired
    private PdfWaterMarkIF pdfWaterMarkIF;

    /**
     * cache manager 는 Spring DI 를 이용하지 않고 직접 생성하여 사용.
     */
    @PostConstruct
    public void setup() {
        // The cache must be initialized before any request touches it, and @PostConstruct runs
        // this after construction.
        manager.init();
    }

    /**
     * Example: userKey 12 and docObjKey 345 give "u12_d345"; getImage rebuilds this same key from
     * its query values to find the pages getInfo stored.
     */
    protected String getKey(int userKey, int docObjKey) {
        return String.format("u%d_d%d", userKey, docObjKey);
    }

    protected String getKey(User loginUser, Doc doc) {
        return getKey(loginUser.getUserKey(), doc.getDocObjKey());
    }

    /**
     * The key includes the user, so each user gets and caches their own watermarked copy of the
     * document. On a miss, the service call does the conversion and its result is stored before it
     * is returned.
     */
    protected List<String> getImages(Company company, User loginUser, Doc doc) throws DocumentException, IOException, InterruptedException {
        String key = getKey(loginUser, doc);
        // contains is checked before get, and a stored null is treated the same as a miss.
        List<String> cached = manager.contains(key) ? manager.get(key) : null;
        if (cached != null) {
            return cached;
        }
        else {
            List<String> imageDatas = pdfWaterMarkIF.addWaterMarkAndConvertToImages(company, loginUser, doc);
            manager.put(key, imageDatas);
            return imageDatas;
        }
    }

    @Path("/base64")
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    public String getBase64Content(@QueryParam("companyKey") int companyKey,
                                   @QueryParam("docObjKey") int docObjKey) {
        JSONObject jo = new JSONObject();
        jo.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            Doc doc = docIF.getDoc(companyKey, docObjKey);
            // The file path is built from the doc's root key and its doc key.
            String filename = companyIF.makeDocFilePath(company, doc.getRootObjKey(), doc.getDocObjKey());
            byte[] content = Files.readAllBytes(Paths.get(filename));
            jo.put("content", Base64.getEncoder().encodeToString(content));
            jo.put("isOK", "Y");
            return jo.toString();
        }
        catch (Exception e) {
            logger.error("fail to get base64 content", e);
            return jo.toString();
        }
    }

    @Path("/info")
    @Produces(MediaType.APPLICATION_JSON)
    @GET
    public String getInfo(@QueryParam("companyKey") int companyKey,
                          @QueryParam("userKey") int userKey,
                          @QueryParam("docObjKey") int docObjKey) {
        JSONObject jo = new JSONObject();
        jo.put("images", 0);
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            Doc doc = docIF.getDoc(companyKey, docObjKey);
            List<String> images = getImages(company, user, doc);
            jo.put("images", images.size());
        }
        catch (Exception e) {
            logger.error("doc of company: {}, user: {}, doc: {} not found", companyKey, userKey, docObjKey, e.getMessage());
        }
        return jo.toString();
    }

    /**
     * page is zero-based: with 3 pages, indices 0 to 2 are valid, and asking for 2 removes the
     * cache entry. A missing entry or an out-of-range page throws and ends in a 500 with no body.
     */
    @Path("/page")
    @GET
    public Response getImage(@QueryParam("docObjKey") int docObjKey,
                             @QueryParam("userKey") int userKey,
                             @QueryParam("page") int page) {
        try {
            String key = getKey(userKey, docObjKey);
            List<String> images = manager.get(key);
            byte[] image = Base64.getDecoder().decode(images.get(page));

            Response.ResponseBuilder b = Response.ok(new ByteArrayInputStream(image));
            // The content type is set by header because this method declares no @Produces.
            b.header("Content-Type", "image/png");

            // 마지막 페이지를 내려주면 캐시에서 제거
            if (page == images.size() - 1) {
                manager.remove(key);
            }
            return b.build();
        }
        catch (Exception e) {
            logger.error("fail to get watermark page", e);
            return Response.serverError().build();
        }
    }
}
