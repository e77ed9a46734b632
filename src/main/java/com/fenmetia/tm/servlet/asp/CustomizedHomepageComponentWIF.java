/*
 * Registers nine admin request handlers with the ASP dispatch manager and implements them for
 * company-specific homepage components. Each component is kept on disk as a zip and an extracted
 * folder, both named by the component key, under the company's component path. Deploy and version
 * upload share one pipeline: receive the upload, check the zip's entries, unzip with a
 * canonical-path prefix check, then load and validate config.xml before the database is touched.
 * Version upload also swaps the official zip and folder through backups, and keeps progress flags
 * so a failed step can be rolled back. The other handlers list, soft-delete, rename, reorder and
 * manage user and organization authorization, mostly replying with JSON built from a
 * ValidationException that stays empty on success.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedHomepageComponentConfig;
import com.fenmetia.tm.data.CustomizedHomepageComponentListDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentOrderDto;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CustomizedHomepageComponentAuthIF;
import com.fenmetia.tm.server.CustomizedHomepageComponentBackendInvokerIF;
import com.fenmetia.tm.server.CustomizedHomepageComponentIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.PostConstruct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Web Interface for customized homepage components.
 *
 * <p>Handles deployment and validation of customized component ZIP packages,
 * including: empty check, file size limit, ZIP validation, unzip with path traversal
 * protection, config.xml validation, and cleanup on failure.</p>
 */
@Controller
public class CustomizedHomepageComponentWIF {

    /**
     * Logger bound to the runtime class. Handlers log failures here and report only message keys
     * to the client.
     */
    private final Logger LOG = LoggerFactory.getLogger(getClass());

    /**
     * Dispatch manager of the ASP area. registerRequests binds each action name to a handler on
     * it, so it must be injected before the post-construct step runs, which Spring ensures.
     */
    @SuppressWarnings("SpringJavaInjectionPointsAutowiringInspection")
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    /**
     * Issues new component keys during deploy. The key becomes the record key and the base name of
     * the zip file and folder on disk.
     */
    @Autowired
    private GenKey genKey;

    /**
     * Service for the component path, config loading and validation, and all component record
     * changes.
     */
    @Autowired
    private CustomizedHomepageComponentIF customizedHomepageComponentIF;

    /**
     * Reads and saves which users and organizations are authorized for a component.
     */
    @Autowired
    private CustomizedHomepageComponentAuthIF customizedHomepageComponentAuthIF;

    /**
     * Puts organization resources into the context for the authorization page.
     */
    @Autowired
    private ResourceIF _resourceIF;

    /**
     * Resolves users by key when showing authorization and by user ID when saving it.
     */
    @Autowired
    private UserIF _userIF;

    /**
     * Checks that each authorized organization key still resolves to an organization before it is
     * shown.
     */
    @Autowired
    private OrganizationIF organizationIF;

    /**
     * Optional bean that may be absent. In that case invalidateBackendClassLoader only logs a
     * warning, and deletes and uploads continue without it.
     */
    @Autowired(required = false)
    private CustomizedHomepageComponentBackendInvokerIF customizedHomepageComponentBackendInvokerIF;

    // Retry strategy for moving version folders.
    private static final int FILE_MOVE_MAX_ATTEMPTS = 3;
    /**
     * With these values a move that keeps failing waits 3 × 150 = 450 ms in total before falling
     * back to copy and delete, because the loop sleeps after every failed attempt, including the
     * last.
     */
    private static final long FILE_MOVE_RETRY_DELAY_MILLIS = 150L;

    /**
     * Runs once after injection. Each action name routes a request to the matching private handler
     * through a method reference.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("deploy_customized_homepage_component", this::deployCustomizedHomepageComponent);
        rm.registerProcessRequest("do_deploy_customized_homepage_component", this::doDeployCustomizedHomepageComponent);
        rm.registerProcessRequest("get_deploy_customized_homepage_component_list", this::getDeployCustomizedHomepageComponentList);
        rm.registerProcessRequest("do_remove_customized_homepage_component", this::doRemoveCustomizedHomepageComponent);
        rm.registerProcessRequest("do_upload_customized_homepage_component_version", this::doUploadCustomizedHomepageComponentVersion);
        rm.registerProcessRequest("do_update_customized_homepage_component_name", this::doUpdateCustomizedHomepageComponentName);
        rm.registerProcessRequest("do_update_customized_homepage_component_order", this::doUpdateCustomizedHomepageComponentOrder);
        rm.registerProcessRequest("edit_customized_homepage_component_auth", this::editCustomizedHomepageComponentAuth);
        rm.registerProcessRequest("do_edit_customized_homepage_component_auth", this::doEditCustomizedHomepageComponentAuth);
    }

    /**
     * Render the template for deploying customized homepage components.
     *
     * @param cont - WebContext
     */
    private void deployCustomizedHomepageComponent(WebContext cont) {
        // Only selects the admin template; no data is loaded for it here.
        TMWMUtil.setDisplay(cont, null, "admin", "deploy_customized_homepage_component");
    }

    /**
     * Deploy (upload + validate + unzip) a customized homepage component package
     * and create its database record.
     *
     * @param cont - WebContext
     * @throws ServerException        ServerException
     * @throws SkipTemplateException  SkipTemplateException
     */
    private void doDeployCustomizedHomepageComponent(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        // Optional display name. An empty value lets config.xml supply the name in
        // getComponentName.
        String inputName = fs.getValue("homepage_component_name", "");
        // Declared outside the try so the catch blocks can remove whatever was created before a
        // failure. Each stays null until its step is reached, and cleanup ignores nulls.
        File uploadedZipFile = null;
        File extractDir = null;
        // Starts with no messages and is sent back as is on success. On failure it carries the
        // message key for the response.
        ValidationException ve = new ValidationException();
        try {
            // Generate a unique componentKey for the upload
            int componentKey = genKey.genKey("customized_homepage_component_key");
            // Company-specific folder that holds the zip and extracted folder of every component
            // side by side.
            String targetDir = customizedHomepageComponentIF.getCustomizedHomepageComponentPath(company);

            // 1) Get uploaded zip via getUploadedFile
            // Save as componentKey.zip to avoid filename conflicts
            UploadedFile file = fs.getUploadedFile(targetDir, componentKey + ".zip");
            // Covers a missing upload part, a missing File object and a file that was never
            // written; all three map to the not-empty message.
            if (file == null || file.getFile() == null || !file.getFile().exists()) {
                throw new ValidationException("msg.validation.customized_homepage_component_file_not_empty");
            }

            // Recorded right away so every later failure path deletes this zip.
            uploadedZipFile = file.getFile();

            // 2) Validate package (must be .zip; path traversal is checked during unzip)

            // ZIP package check (extensionName + ZipInputStream)
            validateCustomizedHomepageComponentZip(uploadedZipFile);

            // 3) Unzip into the component folder
            extractDir = new File(targetDir, Integer.toString(componentKey));
            // Clears any leftover folder with the same key, so files from an earlier attempt
            // cannot mix into the new extraction.
            deleteDirectoryIfExists(extractDir);
            unzip(uploadedZipFile, extractDir);

            // 4) Validate config.xml
            File configFile = new File(extractDir, "config.xml");
            // config.xml is looked for only at the top level of the extracted folder, so it must
            // sit at the archive root.
            CustomizedHomepageComponentConfig config = customizedHomepageComponentIF.loadCustomizedHomepageComponentConfig(configFile);
            // Validation runs before the record is created, so a rejected package never reaches
            // the database.
            customizedHomepageComponentIF.validateCustomizedHomepageComponentConfig(config, extractDir);

            // Form input takes priority over the name in config.xml; see getComponentName.
            String componentName = getComponentName(inputName, config);

            // 5) On success: create DB record
            String zipFileName = componentKey + ".zip";
            // Last step of the success path. If it throws, the generic catch removes both the zip
            // and the extracted folder, so no files remain without a record.
            customizedHomepageComponentIF.createCustomizedHomepageComponent(
                    company.getCompanyKey(),
                    componentKey,
                    componentName,
                    zipFileName,
                    config,
                    user.getUserKey());

            LOG.info("Deploy customized homepage component. companyKey={}, userKey={}, componentKey={}, name={}, file={}",
                    company.getCompanyKey(), user.getUserKey(), componentKey, componentName, zipFileName);
        } catch (ValidationException ex) {
            // Replaces the empty holder so the thrown message keys reach the response unchanged.
            ve = ex;
            LOG.error("doDeployCustomizedHomepageComponent failed: ", ex);
            cleanFailedCustomizedHomepageComponentDeploy(uploadedZipFile, extractDir);
        } catch (FileSizeLimitException ex) {
            // Size failures pass no extract folder to cleanup, so only the uploaded zip is
            // deleted.
            ve.addMessage("msg.validation.customized_homepage_component_file_size_over_limit");
            LOG.error("doDeployCustomizedHomepageComponent failed: ", ve);
            cleanFailedCustomizedHomepageComponentDeploy(uploadedZipFile, null);
        } catch (Exception ex) {
            // Any other failure, including a ServerException from the service, is reported with
            // one generic deploy-failed key.
            ve.addMessage("msg.deploy_customized_homepage_component_failed");
            LOG.error("doDeployCustomizedHomepageComponent failed: ", ex);
            cleanFailedCustomizedHomepageComponentDeploy(uploadedZipFile, extractDir);
        }

        // Reached on success and after every caught failure. The JSON data object is always empty,
        // so the outcome rests on the messages in ve.
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
    }

    /**
     * Chooses the display name by trimming both candidates. For input "  " and config name " Sales
     * " the result is "Sales". Input wins when it is non-blank. If both are blank or null, the
     * deploy fails with the name-not-empty message. config itself must not be null.
     */
    private static @NonNull String getComponentName(String inputName, CustomizedHomepageComponentConfig config) throws ValidationException {
        String trimmedInput = inputName == null ? "" : inputName.trim();
        String trimmedConfigName = config.getName() == null ? "" : config.getName().trim();
        final String componentName;
        if (!trimmedInput.isEmpty()) {
            componentName = trimmedInput;
        } else if (!trimmedConfigName.isEmpty()) {
            componentName = trimmedConfigName;
        } else {
            throw new ValidationException("msg.validation.customized_homepage_component_name_not_empty");
        }
        return componentName;
    }

    /**
     * Recursively delete a directory if it exists.
     */
    private void deleteDirectoryIfExists(File directory) throws ValidationException {
        // Null or missing paths are a no-op, which lets callers run cleanup without tracking what
        // was created.
        if (directory == null || !directory.exists()) {
            return;
        }

        // Children are removed first because File.delete only removes empty directories. A plain
        // file skips straight to the delete below, so this method also removes single files.
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            // listFiles returns null on an I/O error. The folder is then deleted as is, and that
            // delete fails if content remains.
            if (files != null) {
                for (File file : files) {
                    deleteDirectoryIfExists(file);
                }
            }
        }

        // Any undeletable entry aborts the whole walk with the invalid-file message and leaves the
        // remaining entries in place.
        if (!directory.delete()) {
            throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
        }
    }

    /**
     * Unzip the package and protect against ZIP Slip / path traversal attacks
     * performed using "../".
     */
    private void unzip(File zipFile, File targetDir) throws ValidationException {
        // Creates the whole target chain. If that fails, the package is rejected before any entry
        // is read.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
        }

        // Try-with-resources closes the stream on every path, including the ValidationException
        // throws inside the loop.
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Blank entry names are rejected before any path is built from them.
                if (entryName.trim().isEmpty()) {
                    throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
                }

                // ZIP Slip protection: targetPath must start with targetDir
                File targetFile = new File(targetDir, entryName);
                String targetDirPath = targetDir.getCanonicalPath();
                String targetFilePath = targetFile.getCanonicalPath();
                // Canonical paths drop .. parts and resolve links before the comparison. The
                // appended separator stops sibling matches: for target /data/12, the entry
                // ../123/a becomes /data/123/a, which does not start with /data/12/ and is
                // rejected. An entry that resolves to the target itself, such as ./, fails the
                // same test.
                if (!targetFilePath.startsWith(targetDirPath + File.separator)) {
                    throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
                }

                // Directory entries need not come before their files. The parent check in the else
                // branch creates missing folders for either order.
                if (entry.isDirectory()) {
                    if (!targetFile.exists() && !targetFile.mkdirs()) {
                        throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
                    }
                } else {
                    File parent = targetFile.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
                    }
                    // FileOutputStream truncates an existing file, so when an archive holds the
                    // same path twice, the last copy is what stays on disk.
                    try (FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                        byte[] buffer = new byte[8192];
                        int length;
                        // read returns -1 at the end of the current entry rather than the archive,
                        // so this loop copies exactly one entry.
                        while ((length = zipInputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                    }
                }

                // Skips any unread data of the entry before getNextEntry is called again.
                zipInputStream.closeEntry();
            }
        } catch (ValidationException ve) {
            // Rethrown unchanged so the specific message is not replaced by the catch-all below.
            throw ve;
        } catch (Exception e) {
            // I/O errors and corrupt archives all become the single invalid-file message.
            throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
        }
    }

    /**
     * Clean up partially created artifacts when deploy/validation fails.
     */
    private void cleanFailedCustomizedHomepageComponentDeploy(File uploadedZipFile, File extractDir) {
        // The two halves are independent. A failed zip delete is only logged, and the folder
        // cleanup still runs.
        if (uploadedZipFile != null && uploadedZipFile.exists()) {
            boolean deleted = uploadedZipFile.delete();
            if (!deleted) {
                LOG.warn("Delete uploaded customized homepage component file failed: {}", uploadedZipFile.getAbsolutePath());
            }
        }

        if (extractDir != null && extractDir.exists()) {
            try {
                // Errors are logged, not rethrown, so cleanup never replaces the failure the
                // caller is already handling.
                deleteDirectoryIfExists(extractDir);
            } catch (Exception e) {
                LOG.warn("Delete extracted customized homepage component directory failed: {}", extractDir.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Get deployed customized homepage component list for list page display (JSON).
     *
     * @param cont - WebContext
     * @throws SkipTemplateException SkipTemplateException
     */
    private void getDeployCustomizedHomepageComponentList(WebContext cont) throws SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        try {
            // Items are written in the order the service returns them.
            List<CustomizedHomepageComponentListDto> componentList = customizedHomepageComponentIF.loadCustomizedHomepageComponentList(company.getCompanyKey());

            JSONArray result = new JSONArray();
            for (CustomizedHomepageComponentListDto component : componentList) {
                JSONObject item = new JSONObject();
                // Each item carries only these three fields.
                item.put("id", component.getId());
                item.put("name", component.getName());
                item.put("authMemberCount", component.getAuthMemberCount());
                result.put(item);
            }

            // These headers ask browsers and proxies not to cache the list, so a rename or reorder
            // shows on the next fetch.
            cont.getResponse().setContentType("application/json; charset=UTF-8");
            cont.getResponse().setHeader("Cache-Control", "no-cache");
            cont.getResponse().setHeader("Pragma", "no-cache");
            cont.getResponse().setHeader("Expires", "-1");

            cont.getResponse().getWriter().write(result.toString());
            cont.getResponse().getWriter().flush();
        } catch (Exception e) {
            LOG.error("getDeployCustomizedHomepageComponentList failed.", e);
            try {
                // On failure the client still gets parseable JSON: an empty array with status 500.
                // An IOException while writing it is ignored.
                cont.getResponse().setContentType("application/json; charset=UTF-8");
                cont.getResponse().setStatus(500);
                cont.getResponse().getWriter().write("[]");
                cont.getResponse().getWriter().flush();
            } catch (IOException ignore) {
            }
        }

        // Thrown on both paths after the body is written, so the method never returns normally.
        throw new SkipTemplateException();
    }

    /**
     * Marks a component deleted without touching its files, then asks the backend invoker to drop
     * any cached loader for it.
     */
    private void doRemoveCustomizedHomepageComponent(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();

        // -1 is the default when the parameter is absent. Any negative key is refused before the
        // service is called.
        int componentKey = fs.getInt("componentKey", -1);
        if (componentKey < 0) {
            LOG.error("doRemoveCustomizedHomepageComponent failed, componentKey invalid.");
            ve.addMessage("msg.remove_customized_homepage_component_failed");
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
            return;
        }
        try {
            // Soft delete: do not move files
            customizedHomepageComponentIF.softDeleteCustomizedHomepageComponent(company.getCompanyKey(), componentKey, user.getUserKey());
            // Runs only if the soft delete returned. Its own errors are swallowed inside
            // invalidateBackendClassLoader, so they never turn the reply into a failure.
            invalidateBackendClassLoader(company.getCompanyKey(), componentKey);
        } catch (Exception e) {
            LOG.error("doRemoveCustomizedHomepageComponent failed. componentKey={}", componentKey, e);
            ve.addMessage("msg.remove_customized_homepage_component_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
    }

    /**
     * Replaces the package of an existing component in place. Under the company path, K.zip and
     * folder K are official, K_new.zip and K_new hold the upload, and K.zip.bak and K_bak hold the
     * previous version. The new package is fully checked before anything official moves. Then the
     * old zip and folder are renamed to backups, the new ones are moved in and the record is
     * updated. Backups are deleted only after that.
     */
    private void doUploadCustomizedHomepageComponentVersion(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();

        // Reuses an existing key instead of drawing a new one, and every path below derives from
        // it.
        int componentKey = fs.getInt("componentKey", -1);
        if (componentKey < 0) {
            LOG.error("doUploadCustomizedHomepageComponentVersion failed, componentKey invalid.");
            ve.addMessage("msg.upload_customized_homepage_component_version_failed");
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
            return;
        }

        // Temporary upload and extraction paths. The finally block deletes them whatever the
        // outcome.
        File newUploadedFile = null;
        File newExtractDir = null;

        // These stay null if a failure comes before the upload is read. Rollback checks each one
        // for null before using it.
        File officialZip = null;
        File backupZip = null;
        File officialDir = null;
        File backupDir = null;

        // Progress flags for rollback. Each is set only after its move returned, so true means the
        // matching item is at its new place.
        boolean zipBackedUp = false;
        boolean dirBackedUp = false;
        boolean zipReplaced = false;
        boolean dirReplaced = false;
        try {
            String targetDir = customizedHomepageComponentIF.getCustomizedHomepageComponentPath(company);

            // Saved under K_new.zip so the live K.zip stays untouched until the swap.
            UploadedFile uploadedFile = fs.getUploadedFile(targetDir, componentKey + "_new.zip");
            if (uploadedFile == null || uploadedFile.getFile() == null || !uploadedFile.getFile().exists()) {
                throw new ValidationException("msg.validation.customized_homepage_component_file_not_empty");
            }
            newUploadedFile = uploadedFile.getFile();

            officialZip = new File(targetDir, componentKey + ".zip");
            backupZip = new File(targetDir, componentKey + ".zip.bak");

            officialDir = new File(targetDir, Integer.toString(componentKey));
            backupDir = new File(targetDir, componentKey + "_bak");

            newExtractDir = new File(targetDir, componentKey + "_new");

            // 1) Validate the new package
            validateCustomizedHomepageComponentZip(newUploadedFile);

            // 2) Unzip into _new
            deleteDirectoryIfExists(newExtractDir);
            // Extraction goes into K_new after it is cleared, so a leftover from a failed earlier
            // upload cannot mix in.
            unzip(newUploadedFile, newExtractDir);

            // 3) Validate config
            File configFile = new File(newExtractDir, "config.xml");
            CustomizedHomepageComponentConfig config = customizedHomepageComponentIF.loadCustomizedHomepageComponentConfig(configFile);
            // Any rejection up to here leaves the official zip and folder untouched; only
            // temporary files exist.
            customizedHomepageComponentIF.validateCustomizedHomepageComponentConfig(config, newExtractDir);

            // 4) Invalidate existing ClassLoader
            invalidateBackendClassLoader(company.getCompanyKey(), componentKey);

            // 5) Cleanup old backups (must not affect current runtime)
            if (backupZip.exists() && !backupZip.delete()) {
                // Leftover backups from an earlier run are removed so the backup names are free
                // for the moves below. A failure here stops the upload before any official file
                // moves.
                throw new ServerException("Delete old backup zip failed: " + backupZip.getAbsolutePath());
            }
            // A backup folder that cannot be fully deleted raises ValidationException. That path
            // runs no rollback, and nothing official has moved yet.
            deleteDirectoryIfExists(backupDir);

            // 6) Backup old versions: zip -> .bak, version dir -> _bak
            if (officialZip.exists()) {
                try {
                    // The flag follows the call, so a move that threw is never counted as backed
                    // up.
                    moveFileOrDirectory(officialZip, backupZip);
                    zipBackedUp = true;
                } catch (IOException e) {
                    throw new ServerException("Backup official zip failed: " + officialZip.getAbsolutePath(), e);
                }
            }

            // If the folder is missing, no dir backup is made, and rollback can restore only the
            // zip.
            if (officialDir.exists()) {
                try {
                    moveFileOrDirectory(officialDir, backupDir);
                    dirBackedUp = true;
                } catch (IOException e) {
                    throw new ServerException("Backup official dir failed: " + officialDir.getAbsolutePath(), e);
                }
            }

            // 7) Move new package to official location (replace)
            try {
                // The official zip was moved away above if it existed, so the target path is free.
                moveFileOrDirectory(newUploadedFile, officialZip);
                zipReplaced = true;
            } catch (IOException e) {
                throw new ServerException("Replace official zip failed: " + newUploadedFile.getAbsolutePath(), e);
            }
            try {
                moveFileOrDirectory(newExtractDir, officialDir);
            } catch (IOException e) {
                throw new ServerException("Replace official dir failed: " + newExtractDir.getAbsolutePath(), e);
            }
            dirReplaced = true;
            // Drop any loader cached from the old folder while the swap was in progress.
            invalidateBackendClassLoader(company.getCompanyKey(), componentKey);

            // 8) Update DB version
            String zipFileName = componentKey + ".zip";
            // If this update throws, the generic catch deletes the new zip and folder and restores
            // whichever backups were made, returning the disk to the previous version.
            customizedHomepageComponentIF.updateCustomizedHomepageComponentVersion(company.getCompanyKey(), componentKey, zipFileName, config, user.getUserKey());

            // 9) Commit: delete backups
            safeDeleteFile(backupZip, "Delete backup zip failed");
            // Backups are deleted only after the database accepts the new version. A failed delete
            // is only logged, the upload still succeeds, and step 5 of the next upload clears the
            // leftover.
            safeDeleteDirectory(backupDir, "Delete backup dir failed");

            LOG.info("Upload customized homepage component version success. companyKey={}, userKey={}, componentKey={}, file={}",
                    company.getCompanyKey(), user.getUserKey(), componentKey, zipFileName);
        } catch (ValidationException ex) {
            // Replaces the empty holder so the specific message keys are returned. No rollback
            // runs on this path.
            ve = ex;
        } catch (FileSizeLimitException ex) {
            // Size-limit failures add their own key and, like validation failures, skip rollback.
            ve.addMessage("msg.validation.customized_homepage_component_file_size_over_limit");
        } catch (Exception ex) {
            LOG.error("doUploadCustomizedHomepageComponentVersion failed. componentKey={}", componentKey, ex);
            ve.addMessage("msg.upload_customized_homepage_component_version_failed");

            // Rollback to keep official versions runnable.
            rollbackVersionUpgrade(officialZip, backupZip, officialDir, backupDir, zipBackedUp, dirBackedUp, zipReplaced, dirReplaced);
        } finally {
            // Always cleanup temp artifacts.
            safeDeleteFile(newUploadedFile, "Delete temp zip failed");
            // After a successful swap these temporary paths were moved to the official names, so
            // both deletes do nothing. After a failure they remove the leftovers.
            safeDeleteDirectory(newExtractDir, "Delete temp extract dir failed");
        }

        // Same reply shape as deploy: an empty JSON object plus ve.
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
    }

    /**
     * Best-effort rollback.
     */
    private void rollbackVersionUpgrade(File officialZip, File backupZip, File officialDir, File backupDir,
                                        boolean zipBacked, boolean dirBacked, boolean zipReplaced, boolean dirReplaced) {
        // Delete replaced new version first (if any)
        if (dirReplaced && officialDir != null) {
            try {
                // New items are removed first so the restore moves below find free targets. If
                // this folder cannot be deleted, the dir restore below logs and gives up.
                deleteDirectoryIfExists(officialDir);
            } catch (Exception e) {
                LOG.error("Rollback: failed to delete new official dir: {}", officialDir.getAbsolutePath(), e);
            }
        }
        // The zip is deleted only if the replace step completed. Otherwise the new zip is still at
        // K_new.zip, and the caller's finally block removes it.
        if (zipReplaced && officialZip != null && officialZip.exists()) {
            if (!officialZip.delete()) {
                LOG.error("Rollback: failed to delete new official zip: {}", officialZip.getAbsolutePath());
            }
        }

        // Restore dir backup
        if (dirBacked && backupDir != null && backupDir.exists()) {
            // A restore runs only into a free path, so existing content is never overwritten. An
            // occupied target is logged instead.
            if (officialDir != null && !officialDir.exists()) {
                try {
                    // Uses the same retrying move, including its copy-and-delete fallback.
                    moveFileOrDirectory(backupDir, officialDir);
                } catch (IOException e) {
                    LOG.error("Rollback: failed to restore official dir from backup: {}", backupDir.getAbsolutePath(), e);
                }
            } else {
                LOG.error("Rollback: cannot restore official dir - target already exists: {}", officialDir != null ? officialDir.getAbsolutePath() : "null");
            }
        }

        // Restore zip backup
        if (zipBacked && backupZip != null && backupZip.exists()) {
            // Mirrors the folder restore for the zip. Each restore is tried even if the other one
            // failed.
            if (officialZip != null && !officialZip.exists()) {
                try {
                    moveFileOrDirectory(backupZip, officialZip);
                } catch (IOException e) {
                    LOG.error("Rollback: failed to restore official zip from backup: {}", backupZip.getAbsolutePath(), e);
                }
            } else {
                LOG.error("Rollback: cannot restore official zip - target already exists: {}", officialZip != null ? officialZip.getAbsolutePath() : "null");
            }
        }
    }

    /**
     * Never throws. Null and missing files are ignored, and a failed delete only logs warnMessage
     * with the path.
     */
    private void safeDeleteFile(File file, String warnMessage) {
        if (file == null) {
            return;
        }
        if (file.exists() && !file.delete()) {
            LOG.warn("{}: {}", warnMessage, file.getAbsolutePath());
        }
    }

    /**
     * Folder counterpart of safeDeleteFile. A ValidationException from the recursive delete is
     * logged, not thrown.
     */
    private void safeDeleteDirectory(File dir, String warnMessage) {
        if (dir == null) {
            return;
        }
        if (dir.exists()) {
            try {
                deleteDirectoryIfExists(dir);
            } catch (Exception e) {
                LOG.warn("{}: {}", warnMessage, dir.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Invalidate the current ClassLoader first, ensuring subsequent calls reload from disk.
     */
    private void invalidateBackendClassLoader(int companyKey, int componentKey) {
        // Without the optional invoker, the calling steps still run; only the cached loader is not
        // dropped.
        if (customizedHomepageComponentBackendInvokerIF == null) {
            LOG.warn("Backend invoker not available, skip ClassLoader invalidation. componentKey={}", componentKey);
            return;
        }
        try {
            // Failures are logged at warn level and swallowed, so a cache problem never fails a
            // delete or an upload.
            customizedHomepageComponentBackendInvokerIF.invalidate(companyKey, componentKey);
        } catch (Exception e) {
            LOG.warn("Invalidate backend ClassLoader failed. companyKey={}, componentKey={}", companyKey, componentKey, e);
        }
    }

    /**
     * Move/rename a file or directory with a few retries.
     */
    private void moveFileOrDirectory(File source, File target) throws IOException {
        // Works for files and folders alike. Each attempt tries an atomic rename first, then a
        // plain move if the file system does not support that.
        final Path src = source.toPath();
        final Path dst = target.toPath();

        IOException lastError = null;
        for (int attempt = 1; attempt <= FILE_MOVE_MAX_ATTEMPTS; attempt++) {
            try {
                // ATOMIC_MOVE either renames in one step or throws
                // AtomicMoveNotSupportedException, for example across file systems. That case
                // falls through to a plain move within the same attempt.
                Files.move(src, dst, StandardCopyOption.ATOMIC_MOVE);
                return;
            } catch (AtomicMoveNotSupportedException ignore) {
                // Fallback: try normal move.
                try {
                    // Without REPLACE_EXISTING this fails if the target exists. A non-empty folder
                    // moves this way only when a rename suffices, without copying its entries.
                    Files.move(src, dst);
                    return;
                } catch (IOException e) {
                    lastError = e;
                }
            } catch (IOException e) {
                lastError = e;
            }

            // Small delay with GC to release file handles.
            System.gc();
            try {
                // The sleep also follows the last attempt, so the copy fallback starts at least
                // 450 ms after the first failure.
                Thread.sleep(FILE_MOVE_RETRY_DELAY_MILLIS);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag before converting the interrupt into an IOException,
                // so the caller's thread still sees it.
                Thread.currentThread().interrupt();
                throw new IOException("Move interrupted: " + src + " -> " + dst, ie);
            }
        }

        // Final fallback: copy + delete. Useful when "move" is blocked.
        LOG.warn("Move failed after {} attempts, fallback to copy+delete: {} -> {}", FILE_MOVE_MAX_ATTEMPTS, src, dst, lastError);
        // Copies the whole tree onto the target, overwriting same-named files. The source is
        // deleted only after the full copy has succeeded.
        copyRecursively(src, dst);
        // A failed delete leaves both copies in place and is reported as an IOException, so
        // callers treat the move as failed.
        if (source.exists()) {
            try {
                deleteDirectoryIfExists(source);
            } catch (ValidationException ve) {
                throw new IOException("Delete source after copy failed: " + src, ve);
            }
        }
    }

    /**
     * Walks source with parents before children and mirrors each path under target. For a single
     * file the relative path is empty and dest equals target, so the same code copies one file.
     */
    private void copyRecursively(Path source, Path target) throws IOException {
        try (Stream<Path> stream = Files.walk(source)) {
            stream.forEach(path -> {
                try {
                    Path relative = source.relativize(path);
                    Path dest = target.resolve(relative);
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(dest);
                    } else {
                        Path parent = dest.getParent();
                        if (parent != null) {
                            Files.createDirectories(parent);
                        }
                        // COPY_ATTRIBUTES keeps timestamps and, where supported, permissions.
                        // REPLACE_EXISTING overwrites files already at dest.
                        Files.copy(path, dest, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                } catch (IOException e) {
                    // forEach cannot throw checked exceptions, so the IOException is wrapped here
                    // and unwrapped below.
                    throw new UncheckedIOException(e);
                }
            });
        } catch (UncheckedIOException e) {
            // Rethrows the original IOException, so callers see a single exception type.
            throw e.getCause();
        }
    }

    /**
     * Validate the uploaded zip using requirements:
     * - File must exist and be a regular file
     * - File extension must be .zip
     * - File must be a valid ZIP (ZipInputStream can read it) with at least one entry
     * - No entry may resolve outside the zip's parent folder
     */
    private void validateCustomizedHomepageComponentZip(File zipFile) throws ValidationException {
        // Empty check
        if (zipFile == null || !zipFile.exists() || !zipFile.isFile()) {
            // A null, missing or non-regular file, such as a folder, counts as no upload.
            throw new ValidationException("msg.validation.customized_homepage_component_file_not_empty");
        }

        // Extension check
        String fileName = zipFile.getName();
        // Only the name is checked here; the content is checked by reading the entries below.
        if (!fileName.toLowerCase().endsWith(".zip")) {
            throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
        }

        // Entries are checked against the zip's own folder, the company component path, because
        // the extract folder does not exist yet. unzip repeats the check against the extract
        // folder itself.
        File parentDir = zipFile.getParentFile();
        if (parentDir == null) {
            throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
        }

        // Read zip entries using ZipInputStream.
        int entryCount = validateZipEntriesAndGetCount(zipFile, parentDir);

        // ZipInputStream yields no entry for data that lacks a local header signature. So a
        // non-ZIP file, like an empty archive, ends here with a count of zero rather than an
        // exception.
        if (entryCount == 0) {
            throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
        }
    }

    /**
     * Reads every entry header once without extracting, counting entries and applying the
     * blank-name and prefix checks. Any read error becomes the invalid-file message.
     */
    private static int validateZipEntriesAndGetCount(File zipFile, File parentDir) throws ValidationException {
        int entryCount = 0;

        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // Counted before the checks. A rejected entry throws, so the count matters only
                // when all entries pass.
                entryCount++;
                String entryName = entry.getName();
                if (entryName.trim().isEmpty()) {
                    throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
                }

                // ZIP Slip protection: targetPath must start with parentDir.
                File targetFile = new File(parentDir, entryName);
                String parentPath = parentDir.getCanonicalPath();
                String targetPath = targetFile.getCanonicalPath();
                // Same separator-terminated prefix rule as in unzip, applied to the component
                // path.
                if (!targetPath.startsWith(parentPath + File.separator)) {
                    throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
                }

                zipInputStream.closeEntry();
            }
        } catch (ValidationException ve) {
            throw ve;
        } catch (Exception e) {
            throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
        }
        return entryCount;
    }

    /**
     * Update customized homepage component name.
     * @param cont WebContext
     * @throws ServerException if a server error occurs
     * @throws SkipTemplateException if template skipping is enabled
     */
    private void doUpdateCustomizedHomepageComponentName(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();

        // componentKey is checked first, so a request missing both fields gets the
        // name-update-failed key, not the name-empty one.
        int componentKey = fs.getInt("componentKey", -1);
        String componentName = fs.getValue("componentName", "");

        if (componentKey < 0) {
            ve.addMessage("msg.update_customized_homepage_component_name_failed");
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
            return;
        }

        if (componentName == null || componentName.trim().isEmpty()) {
            ve.addMessage("msg.validation.customized_homepage_component_name_not_empty");
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
            return;
        }

        try {
            // The trimmed name is stored, so leading and trailing spaces never reach the record.
            customizedHomepageComponentIF.updateCustomizedHomepageComponentName(company.getCompanyKey(), componentKey, componentName.trim(), user.getUserKey());
        } catch (Exception e) {
            LOG.error("doUpdateCustomizedHomepageComponentName failed. componentKey={}", componentKey, e);
            ve.addMessage("msg.update_customized_homepage_component_name_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
    }

    /**
     * Update display order of customized homepage components.
     * @param cont WebContext
     * @throws ServerException if a server error occurs
     * @throws SkipTemplateException if template skipping is enabled
     */
    private void doUpdateCustomizedHomepageComponentOrder(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();

        // Comma-separated keys in the desired display order. An empty value is refused before the
        // service is called.
        String componentKeysValue = fs.getValue("componentKeys", "");
        if (componentKeysValue.trim().isEmpty()) {
            ve.addMessage("msg.update_customized_homepage_component_order_failed");
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
            return;
        }

        try {
            List<CustomizedHomepageComponentOrderDto> componentOrders = new ArrayList<>();
            // Orders start at 1 and increase only for kept tokens. For tokens 5, blank, 3 and 9
            // the pairs are 5→1, 3→2 and 9→3.
            int displayOrder = 1;
            for (String componentKeyValue : CtuUtil.makeTokens(componentKeysValue, ",")) {
                if (componentKeyValue == null || componentKeyValue.trim().isEmpty()) {
                    continue;
                }
                CustomizedHomepageComponentOrderDto componentOrder = new CustomizedHomepageComponentOrderDto();
                // A non-numeric token throws NumberFormatException, which is caught below. The
                // service is then never called, so nothing is saved for the request.
                componentOrder.setComponentKey(Integer.parseInt(componentKeyValue.trim()));
                componentOrder.setDisplayOrder(displayOrder++);
                componentOrders.add(componentOrder);
            }

            // The whole list goes to the service in one call. A key repeated in the input is
            // passed through twice, with different orders.
            customizedHomepageComponentIF.updateCustomizedHomepageComponentOrder(company.getCompanyKey(), componentOrders, user.getUserKey());
        } catch (Exception e) {
            LOG.error("doUpdateCustomizedHomepageComponentOrder failed. componentKeys={}", componentKeysValue, e);
            ve.addMessage("msg.update_customized_homepage_component_order_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
    }

    /**
     * Show authorization configuration page for a customized homepage component.
     *
     * @param cont - WebContext
     * @throws ServerException if a server error occurs
     * @throws SkipTemplateException if template skipping is enabled
     */
    private void editCustomizedHomepageComponentAuth(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int companyKey = company.getCompanyKey();

        // This page reads component_key, while the save handler reads componentKey. A missing key
        // answers with JSON instead of the page.
        int componentKey = fs.getInt("component_key", -1);
        if (componentKey < 0) {
            ValidationException ve = new ValidationException("msg.deploy_customized_homepage_component_failed");
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
            return;
        }

        // isAllowSelectOrg is always true here. Printable is true whenever prt is present,
        // whatever its value.
        cont.put("componentKey", componentKey);
        cont.put("isAllowSelectOrg", true);
        cont.put("Printable", fs.containsKey("prt"));

        // Put organization resources into the context.
        _resourceIF.putAllOfOBS(cont, true, true);

        // Load existing authorized users and orgs into page.
        List<String> existUserIdList = new ArrayList<>();
        List<String> currentOrganizationKeys = new ArrayList<>();

        // Stored user keys are turned into user IDs for the page. A key whose lookup throws is
        // logged and skipped, and null users or blank IDs are left out.
        List<Integer> authorizedUserKeys = customizedHomepageComponentAuthIF.getAuthorizedUserKeys(companyKey, componentKey);
        for (Integer userKey : authorizedUserKeys) {
            try {
                User authorizedUser = _userIF.getUserByUserKey(company, userKey);
                if (authorizedUser != null && !authorizedUser.getUserID().isBlank()) {
                    existUserIdList.add(authorizedUser.getUserID());
                }
            } catch (Exception e) {
                LOG.error("Unable to find user with (companyKey, userKey) = ({}, {})", companyKey, userKey, e);
            }
        }

        List<Integer> authorizedOrgObjKeys = customizedHomepageComponentAuthIF.getAuthorizedOrgObjKeys(companyKey, componentKey);
        for (Integer orgObjKey : authorizedOrgObjKeys) {
            try {
                // The page gets the key from the loaded organization, so keys that no longer
                // resolve drop out of the list.
                OrganizationBase base = organizationIF.getOrganizationBase(companyKey, orgObjKey);
                if (base != null) {
                    currentOrganizationKeys.add(Integer.toString(base.getOrgObjKey()));
                }
            } catch (Exception e) {
                LOG.error("Unable to find organization with (companyKey, orgObjKey) = ({}, {})", companyKey, orgObjKey, e);
            }
        }

        String delimiters = ",";
        // Both lists are joined with commas, the same separator the save handler splits on.
        cont.put("existUserIdList", CtuUtil.joinTokens(existUserIdList, delimiters));
        cont.put("currentOrganizationKeys", CtuUtil.joinTokens(currentOrganizationKeys, delimiters));
        // Only the exact value Y enables expanding organizations to users; an absent or any other
        // value gives false.
        cont.put("expandOrgToUsers", "Y".equals(fs.getValue("expandOrgToUsers")));

        TMWMUtil.setDisplay(cont, null, "edit_customized_homepage_component_auth", "edit_customized_homepage_component_auth");
    }

    /**
     * Save authorization configuration for a customized homepage component.
     *
     * @param cont - WebContext
     * @throws ServerException if a server error occurs
     * @throws SkipTemplateException if template skipping is enabled
     */
    private void doEditCustomizedHomepageComponentAuth(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User operator = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();

        String comma = ",";
        // Reads componentKey. A negative or missing key returns the deploy-failed message without
        // saving anything.
        int componentKey = fs.getInt("componentKey", -1);
        if (componentKey < 0) {
            ve.addMessage("msg.deploy_customized_homepage_component_failed");
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
            return;
        }

        // Convert selected user IDs to Set<Integer> of user keys for service layer.
        Set<Integer> selectedUserKeys = new HashSet<>();
        // IDs that match no user are dropped without a message. The HashSet removes duplicates, so
        // a user listed twice yields one key.
        for (String id : CtuUtil.makeTokens(fs.getValue("groupUsers", ""), comma)) {
            if (id == null || id.isBlank()) {
                continue;
            }
            User selectedUser = _userIF.getUserByUserID(company, id);
            if (selectedUser != null) {
                selectedUserKeys.add(selectedUser.getUserKey());
            }
        }

        // Organization keys are split on commas and blank pieces are dropped, so an empty value
        // gives an empty set. Integer.parseInt does not trim, so each piece has to be a bare
        // number.
        Set<Integer> selectedOrgObjKeys = Arrays.stream(fs.getValue("groupOrgKeys", "").split(comma))
                .filter(key -> !key.isBlank())
                .map(Integer::parseInt)
                .collect(Collectors.toSet());

        try {
            // The service gets the full selection in one call, and either set may be empty.
            customizedHomepageComponentAuthIF.saveCustomizedHomepageComponentAuth(company, operator, componentKey, selectedUserKeys, selectedOrgObjKeys);
        } catch (Exception ex) {
            LOG.error("doEditCustomizedHomepageComponentAuth failed. componentKey={}", componentKey, ex);
            ve.addMessage("msg.deploy_customized_homepage_component_failed");
        }

        TMWMUtil.setResponseDataToJSONType(cont, ve, false, new JSONObject());
    }
}
