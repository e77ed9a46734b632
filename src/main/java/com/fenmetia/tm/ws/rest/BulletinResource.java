/*
 * Serves the support-center bulletin endpoints: reading a board, its top-level posts and a post's
 * replies, creating, updating and deleting posts and replies in batches, uploading and downloading
 * attachments, and listing internal user keys. Most reads parse a small JSON body with org.json
 * and pass its keys on. Writes and most loads go through bulletinIF, while reply listing and
 * attachment reads use bulletinDaoIF directly. The attachment download first checks a token
 * through rsaServiceIF, then reads the stored file from disk and sends it whole.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.server.BulletinIF;
import com.fenmetia.tm.server.RSAServiceIF;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.BodyPart;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.glassfish.jersey.media.multipart.MultiPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

@Path("/")
@Singleton
@Configurable(autowire = Autowire.BY_TYPE)
@Produces(MediaType.APPLICATION_JSON)
public class BulletinResource extends ResourceBase {

    private static final Logger LOG = LoggerFactory.getLogger(BulletinResource.class);

    @Autowired
    private BulletinIF bulletinIF;

    @Autowired
    private BulletinDaoIF bulletinDaoIF;

    @Autowired
    private RSAServiceIF rsaServiceIF;

    /**
     * Reads companyKey and bbObjKey from the JSON body. getInt throws JSONException when either
     * key is missing or not numeric, so the request fails rather than using a default.
     */
    @Path("/supportcenter/board")
    @POST
    public BulletinBoard getBulletinBoard(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        return bulletinIF.getBulletinBoardByBoardKey(
                json.getInt("companyKey"),
                json.getInt("bbObjKey")
        );
    }

    @Path("/supportcenter/posts")
    @POST
    public List<BulletinPostBase> getBulletinPosts(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        List<BulletinPostBase> posts = bulletinIF.loadAllBulletinPosts(json.getInt("companyKey"),
                json.getInt("userKey"),
                json.getInt("bbObjKey")
                , false);
        // Keeps only top-level posts, since a parentPostKey of 0 marks a post with no parent. For
        // example, posts whose parents are 0, 0 and 12 yield only the first two; replies are
        // fetched through /supportcenter/reply.
        return posts.stream().filter(x -> x.getParentPostKey() == 0).collect(Collectors.toList());
    }

    /**
     * Creates each post in input order and returns the entities that createBulletinPostV9 gives
     * back, not the inputs. An empty list returns an empty list. The reply and update endpoints
     * below follow the same pattern.
     */
    @Path("/supportcenter/posts/add")
    @POST
    public List<BulletinPostBase> addBulletinPosts(List<BulletinPostBase> posts) throws Exception {
        List<BulletinPostBase> ret = new ArrayList<>();
        for (BulletinPostBase entity : posts) {
            BulletinPostBase newPost = bulletinIF.createBulletinPostV9(entity);
            ret.add(newPost);
        }
        return ret;
    }

    @Path("/supportcenter/posts/reply")
    @POST
    public List<BulletinPostBase> addBulletinPostReply(List<BulletinPostBase> reply) throws Exception {
        List<BulletinPostBase> output = new ArrayList<>();
        for (var r : reply) {
            var newReply = bulletinIF.createBulletinPostReplyV9(r);
            output.add(newReply);
        }
        return output;
    }

    @Path("/supportcenter/posts/update")
    @POST
    public List<BulletinPostBase> updateBulletinPosts(List<BulletinPostBase> posts) throws Exception {
        List<BulletinPostBase> ret = new ArrayList<>();
        for (BulletinPostBase entity : posts) {
            BulletinPostBase updatedPost = bulletinIF.updateBulletinPostV9(entity);
            ret.add(updatedPost);
        }
        return ret;
    }

    /**
     * Deletes a single post and answers 200 with no body. Nothing from the delete call is checked,
     * so the client learns of a failure only through a thrown exception.
     */
    @Path("/supportcenter/posts/delete")
    @POST
    public Response deleteBulletinPost(BulletinPostBase postToDelete) {
        bulletinIF.deleteBulletinPostV9(postToDelete);
        return Response.ok().build();
    }

    private void dfs(List<BulletinPostBase> posts, int node, HashSet<Integer> visited, List<BulletinPostBase> reOrderPosts) {
        for (var p : posts) {
            if (visited.contains(p.getBpObjKey()))
                continue;
            if (p.getParentPostKey() == node) {
                reOrderPosts.add(p);
                visited.add(p.getBpObjKey());
                dfs(posts, p.getBpObjKey(), visited, reOrderPosts);
            }
        }
    }

    private List<BulletinPostBase> orderPostReply(List<BulletinPostBase> posts, int root) {
        List<BulletinPostBase> reOrderPosts = new ArrayList<>();
        HashSet<Integer> visited = new HashSet<>();
        dfs(posts, root, visited, reOrderPosts);
        return reOrderPosts;
    }

    /**
     * Returns the direct replies to post bpObjKey, taken from all posts on board bbObjKey. As a
     * side effect it bumps that post's view count, so every fetch of replies counts as one view.
     */
    @Path("/supportcenter/reply")
    @POST
    public List<BulletinPostBase> getBulletinReply(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        List<BulletinPostBase> posts = bulletinDaoIF.loadAllBulletinPostsByBulletinBoards(json.getInt("companyKey"),
                json.getInt("userKey"),
                json.getInt("bbObjKey")
        );
        LOG.info("data size: {}", posts.size());
        // Runs before the filtering, so a post with no replies still has its count raised.
        bulletinDaoIF.updateViewCount(json.getInt("companyKey"), json.getInt("bpObjKey"));
        List<BulletinPostBase> output = new ArrayList<>();
        for (var post : posts) {
            // Only immediate children match. A reply to a reply carries another reply's key as its
            // parent, so it is left out of this list.
            if (post.getParentPostKey() == json.getInt("bpObjKey")) {
                output.add(post);
            }
        }
        return output;
    }

    /**
     * Works in two passes. The first pass collects companyKey, bpObjKey and every "files" part, in
     * whatever order they arrive. The second pass creates attachments only once both keys are
     * known. The method is marked to roll back on any Exception, including the one thrown when
     * nothing was stored.
     */
    @Path("/supportcenter/attachment/upload")
    @POST
    @Transactional(rollbackFor = {Exception.class})
    public List<BulletinAttachment> uploadPostAttachment(MultiPart multiPart) throws Exception {
        // -1 means the field was not supplied. The check below needs both keys to be positive.
        int companyKey = -1;
        int bpObjKey = -1;
        List<Map<String, Object>> multiPartMapList = new ArrayList<>();
        List<BulletinAttachment> ret = new ArrayList<>();
        List<BodyPart> bodyParts = multiPart.getBodyParts();
        for (BodyPart bodyPart : bodyParts) {
            if (bodyPart instanceof FormDataBodyPart) {
                var fileBodyPart = (FormDataBodyPart) bodyPart;
                if (fileBodyPart.getName().equals("companyKey")) {
                    // parseInt throws NumberFormatException on non-numeric text, which fails the
                    // whole upload.
                    companyKey = Integer.parseInt(fileBodyPart.getValue());
                }
                if (fileBodyPart.getName().equals("bpObjKey")) {
                    bpObjKey = Integer.parseInt(fileBodyPart.getValue());
                }

                // Each part named "files" holds one file. Its stream, part and disposition are
                // kept in a map under string keys, and the second pass casts them back.
                if (fileBodyPart.getName().equals("files")) {
                    //Handle the body of that part with an InputStream
                    InputStream is = fileBodyPart.getEntityAs(InputStream.class);
                    Map<String, String> fileMap = fileBodyPart.getContentDisposition().getParameters();
                    String filename = fileMap.get("filename");
                    filename = new String(filename.getBytes("ISO-8859-1"), "UTF-8");
                    Map<String, Object> multiPartMap = new HashMap<>();
                    multiPartMap.put("InputStream", is);
                    multiPartMap.put("FormDataBodyPart", fileBodyPart);
                    multiPartMap.put("FormDataContentDisposition", fileBodyPart.getFormDataContentDisposition());
                    multiPartMapList.add(multiPartMap);
                }
            }
        }
        // If either key is missing or not positive, no attachment is created and the empty-result
        // check below throws.
        if (companyKey > 0 && bpObjKey > 0) {
            for (Map<String, Object> multipartMapObj : multiPartMapList) {
                InputStream is = (InputStream) multipartMapObj.get("InputStream");
                FormDataBodyPart fileBodyPart = (FormDataBodyPart) multipartMapObj.get("FormDataBodyPart");
                FormDataContentDisposition fileKeyMetaData = (FormDataContentDisposition) multipartMapObj.get("FormDataContentDisposition");
                BulletinAttachment attachment = bulletinIF.createBulletinAttachmentV9(companyKey, bpObjKey, is, fileBodyPart, fileKeyMetaData);
                ret.add(attachment);
                // Each stream is closed after its attachment is created, but only when
                // createBulletinAttachmentV9 returns normally.
                is.close();
            }

        }
        // An empty result is turned into an exception. This covers missing keys as well as a
        // request with no "files" parts.
        if (ret.size() == 0)
            throw new Exception("fail to upload attachments!");
        return ret;
    }

    @Path("/supportcenter/attachment")
    @GET
    public List<BulletinAttachment> getBulletinAttachments(@QueryParam("companyKey") int companyKey,
                                                           @QueryParam("bbObjKey") int bbObjKey,
                                                           @QueryParam("bpObjKey") int bpObjKey
    ) {
        LOG.info("bbObjKey: {}, bpObjKey: {}", bbObjKey, bpObjKey);
        return bulletinDaoIF.loadAttachmentsByParentObjKey(companyKey, bbObjKey, bpObjKey);
    }

    @Path("/supportcenter/attachment/download")
    @GET
    @PermitAll
    public Response downloadBulletinAttachment(
            @QueryParam("companyKey") int companyKey,
            @QueryParam("attachObjKey") int attachObjKey,
            @QueryParam("token") String token) throws Exception {
        boolean isValid = rsaServiceIF.validateSupportCenterToken(token);
        // An invalid token gets a 500 response with no body.
        if (!isValid)
            return Response.serverError().build();

        BulletinAttachment at = bulletinDaoIF.loadBulletinAttachment(companyKey, attachObjKey);
        // The storage directory comes from the company and the attachment's root board. The file
        // itself is stored under the attachObjKey number as its name.
        BulletinBoard rootBoard = bulletinDaoIF.loadBulletinBoard(companyKey, at.getRootObjKey());
        Company sysCompany = companyIF.findCompany(companyKey);
        String fsName = companyIF.getBulletinFileDir(sysCompany, rootBoard);
        String fsFilePath = Paths.get(fsName, String.valueOf(attachObjKey)).toString();

        File file = new File(fsFilePath);
        // Reads the entire file into memory before responding.
        byte[] fileContent = Files.readAllBytes(file.toPath());
        Response.ResponseBuilder builder = Response.ok(fileContent);
        // The download name comes from appLongData. URLEncoder turns spaces into "+", which is
        // replaced with "%20" so browsers show spaces.
        String filename = URLEncoder.encode(at.getAppLongData(), "UTF-8").replaceAll("\\+", "%20");
        LOG.info("download attachment: " + filename);
        // Takes the second ';'-separated field of appShortData as the MIME type, so "x;image/png"
        // gives "image/png". A value with no ';' throws ArrayIndexOutOfBoundsException.
        String mimeType = at.getAppShortData().split(";")[1];
        builder.header("Content-Type", mimeType + "; charset=UTF-8");
        builder.header("Content-Disposition", "attachment; filename=" + filename);
        return builder.build();
    }

    /**
     * Returns the keys of the company's active users as a JSON array string, keeping only users
     * whose orgType is 0. companyKey is read from a multipart form field, not from a JSON body.
     */
    @POST
    @Path("/supportcenter/internal")
    public final String getInternalUserKeys(@FormDataParam("companyKey") int companyKey) {
        Company sysCompany = companyIF.findCompany(companyKey);
        List<UserBrief> allUsers = userIF.getActiveUserBriefsByCompany(sysCompany);
        List<UserBrief> internalUsers = allUsers.stream().filter(x -> x.getOrgType() == 0).collect(Collectors.toList());
        JSONArray array = new JSONArray();
        for (var u : internalUsers) {
            array.put(u.getUserKey());
        }
        return array.toString();
    }
}
