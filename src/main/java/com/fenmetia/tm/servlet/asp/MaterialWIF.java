/*
 * Registers named request handlers with a dispatch manager at startup and serves the material
 * pages, JSON responses and Excel files behind them. Every handler checks the company module
 * first, then the user's role, before reading request parameters through a FormSetting and calling
 * the injected material, UDA, user and company services. Errors are collected as message keys in a
 * ValidationException, which is written back together with the JSON payload. Search takes two
 * calls: one runs the query and stores the result list in the virtual session under the domain ID,
 * and a later call pages through that stored list. Batch import parses an uploaded workbook, then
 * applies creations, updates, publications and BOM changes in a fixed order and reports which rows
 * succeeded before any failure.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Material;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialModLog;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.MaterialIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.batchprocess.MaterialBatchOperateExcelParser;
import com.fenmetia.tm.server.converter.MaterialConverter;
import com.fenmetia.tm.server.excel.export.ExcelFactory;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller that exposes no request mappings of its own. All its behaviour is reached
 * through the handlers that registerRequests adds to the dispatch manager. Only
 * editMaterialGenerateAttrAsync is public; every other handler method is private.
 */
@Controller
public class MaterialWIF {

    private static final Logger LOG = LoggerFactory.getLogger(MaterialWIF.class);

    /**
     * Used only to read the number of records per page when slicing cached search results.
     */
    @Autowired
    private Application app;

    /**
     * Holds the cached search result list, keyed by the domain ID and the attribute name
     * material_search_result.
     */
    @Autowired
    private VirtualSession session;

    /**
     * Dispatch manager that receives every handler registration, and is also used to forward back
     * to the batch page after a batch error.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private UdaIF udaIF = null;

    @Autowired
    private FileIF fileIF;

    @Autowired
    private MaterialIF materialIF;

    /**
     * Used only to list the company's active user briefs for the UDA edit fragment.
     */
    @Autowired
    private UserIF userIF = null;
    
    /**
     * Used only to resolve the company temporary directory that receives the batch upload.
     */
    @Autowired
    private CompanyIF companyIF;

    /**
     * Runs once after injection. Each anonymous handler calls checkModule before checkRole, so a
     * company without the module is rejected before any role is looked at. Read-only requests need
     * material_view; saving, loading edit data, batch import and delete need material_modify; UDA
     * definition pages, publish and disable need material_manage. checkRole treats manage as
     * covering modify and view.
     */
    @PostConstruct
    private void registerRequests() {

        // MaterialMain
        rm.registerProcessRequest("material_main", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_view");
                materialMain(cont);
            }
        });
        rm.registerProcessRequest("mm_load_categories", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_view");
                loadCategories(cont);
            }
        });
        rm.registerProcessRequest("mm_load_material_fields", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_view");
                loadMaterialFields(cont);
            }
        });
        rm.registerProcessRequest("mm_load_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_view");
                loadMaterial(cont);
            }
        });
        rm.registerProcessRequest("mm_load_bom_structure", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_view");
                loadBomStructure(cont);
            }
        });
        rm.registerProcessRequest("mm_export_bom_structure", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_view");
                exportBomStructure(cont);
            }
        });
        rm.registerProcessRequest("mm_save_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_modify");
                saveMaterial(cont);
            }
        });
        rm.registerProcessRequest("mm_load_bom_items", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_modify");
                loadBomItems(cont);
            }
        });
        rm.registerProcessRequest("mm_load_new_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_modify");
                loadNewMaterial(cont);
            }
        });
        rm.registerProcessRequest("mm_find_parent_material_keys", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_modify");
                findParentMaterialKeys(cont);
            }
        });
        // Renders an HTML fragment rather than JSON, and still requires material_modify like the
        // other edit-form loaders.
        rm.registerProcessRequest("material_edit_generate_attr_async", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                checkModule(cont);
                checkRole(cont, "material_modify");
                editMaterialGenerateAttrAsync(cont);
            }
        });

        // SearchMaterial
        rm.registerProcessRequest("mm_search_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_view");
                searchMaterial(cont);
            }
        });
        rm.registerProcessRequest("mm_do_search_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_view");
                doSearchMaterial(cont);
            }
        });
        rm.registerProcessRequest("mm_get_material_search_result", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_view");
                getMaterialSearchResult(cont);
            }
        });

        // Batch-create-material
        rm.registerProcessRequest("mm_batch_create_and_update_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_modify");
                batchCreateAndUpdateMaterial(cont);
            }
        });
        rm.registerProcessRequest("mm_download_batch_create_material_template", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_modify");
                downloadBatchTemplate(cont);
            }
        });
        rm.registerProcessRequest("mm_batch_do_create_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_modify");
                doBatchCreateAndUpdateMaterial(cont);
            }
        });
        // The UDA definition requests below require material_manage.
        rm.registerProcessRequest("mm_view_data_attribute", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_manage");
                viewDataAttribute(cont);
            }
        });
        rm.registerProcessRequest("mm_edit_data_attribute", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_manage");
                editDataAttribute(cont);
            }
        });
        rm.registerProcessRequest("mm_update_uda_is_in_summary_flag", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_manage");
                updateUdaIsInSummaryFlag(cont);
            }
        });
        rm.registerProcessRequest("mm_delete_uda", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_manage");
                deleteUda(cont);
            }
        });
        // Publishing and disabling need material_manage, while deleting below needs only
        // material_modify.
        rm.registerProcessRequest("mm_do_publish_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_manage");
                doPublishMaterial(cont);
            }
        });
        rm.registerProcessRequest("mm_do_disable_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_manage");
                doDisableMaterial(cont);
            }
        });
        rm.registerProcessRequest("mm_do_delete_material", new ProcessRequest() {
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                checkModule(cont);
                checkRole(cont, "material_modify");
                doDeleteMaterial(cont);
            }
        });
    }

    /**
     * Deletes the current instance of the material named by material_key; an unknown key makes
     * getMaterial throw InvalidParameterServerException. When the material has several instances,
     * the key of the one at index 1 is passed as lastInstanceKey. With instances [A, B], for
     * example, lastInstanceKey is B's key; with only [A] it stays -1.
     */
    private void doDeleteMaterial(WebContext cont) throws ServerException, SkipTemplateException {
        final User user = TMWMUtil.getUser(cont);
        final FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        Material material = getMaterial(cont, fs.getInt("material_key", -1));
        int lastInstanceKey = -1;
        // Measured before the delete call, so the flag describes the instance list as it was when
        // the request arrived.
        final boolean isSingleInstance = material.getInstances().size() == 1;
        if (!isSingleInstance) {
            lastInstanceKey = material.getInstances().get(1).getMaterialInstanceKey();
        }
        final MaterialInstance instanceToDelete = material.getCurrentInstance();
        materialIF.deleteMaterial(user, instanceToDelete, lastInstanceKey);
        final JSONObject json = new JSONObject();
        try {
            json.put("isSingleInstance", isSingleInstance);
        } catch (JSONException e) {
            LOG.error("Fail to put message in json object.");
        }
        // The ValidationException passed here is new and empty, so this path never reports a
        // validation message.
        TMWMUtil.setResponseDataToJSONType(cont, new ValidationException(), false, json);
    }

    /**
     * Disables the current instance of the material and records the submitted desc; a missing desc
     * is passed as an empty string.
     */
    private void doDisableMaterial(WebContext cont) throws ServerException, SkipTemplateException {
        final User user = TMWMUtil.getUser(cont);
        final FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        final MaterialInstance instanceToDisable = getMaterial(cont, fs.getInt("material_key", -1))
                .getCurrentInstance();
        materialIF.disableMaterialInstance(user, instanceToDisable, fs.getValue("desc", ""));
        TMWMUtil.setResponseDataToJSONType(cont, new ValidationException());
    }

    /**
     * Publishes the current instance. Revision is required only when the material already has more
     * than one instance, so a first instance may be published without one. Every check writes into
     * the same ValidationException, and any message returns before the instance is changed.
     */
    private void doPublishMaterial(WebContext cont) throws ServerException, SkipTemplateException {
        final User user = TMWMUtil.getUser(cont);
        final int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        final CtuResourceBundle rb = user.getResourceBundle();
        final FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        final ValidationException ve = new ValidationException();
        final Material material = getMaterial(cont, fs.getInt("material_key", -1));
        int lastInstanceKey = -1;
        // For a material with a single instance, lastInstanceKey stays -1 and revision may stay
        // empty.
        if (material.getInstances().size() > 1) {
            BasicValidation.validateEmpty(fs, "revision", rb.getString("wm.label.material.revision"), false, ve);
            lastInstanceKey = material.getInstances().get(1).getMaterialInstanceKey();
        }
        final MaterialInstance instanceToPublish = material.getCurrentInstance();
        // The instance's own revision is passed as the previous value, so an unchanged revision
        // (ignoring case) is looked up only when the instance is invalid. For example, stored "A"
        // with input "a" skips the lookup unless isInvalid() is true.
        validateMaterialRevision(companyKey, fs, ve, rb, instanceToPublish.getRevision(), instanceToPublish.isInvalid());
        if (ve.hasMessage()) {
            TMWMUtil.setResponseDataToJSONType(cont, ve);
            return;
        }
        // Revision and description are copied onto the loaded instance only after validation has
        // passed, so a rejected request leaves the instance untouched.
        instanceToPublish.setRevision(fs.getValue("revision"));
        instanceToPublish.setPublishedDesc(fs.getValue("desc"));
        materialIF.publishMaterialInstance(user, instanceToPublish, lastInstanceKey);
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * A udaRefNo of 0 or more deletes that definition, and 0 counts as valid. A missing or
     * negative value adds a failure message and deletes nothing.
     */
    private void deleteUda(WebContext cont) throws SkipTemplateException, ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        final ValidationException ve = new ValidationException();
        final FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        final int refNo = fs.getInt("udaRefNo", -1);
        if (refNo > -1) {
            udaIF.deleteMaterialUdaDef(company, refNo);
        } else {
            ve.addMessage("msg.validation.mars_delete_issue_uda_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * Passes the whole form to the UDA service to change the flag. It then reads the definition
     * for refNo back, so the response carries the stored value rather than the submitted one.
     */
    private void updateUdaIsInSummaryFlag(WebContext cont) throws ServerException, SkipTemplateException {
        final FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        final int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        final ValidationException ve = new ValidationException();
        final int refNo = fs.getInt("refNo", -1);
        final JSONObject resultUpdateUdaIsInSummary = new JSONObject();
        try {
            udaIF.updateMaterialUdaIsInSummaryFlag(fs, companyKey);
            final UdaDef materialUdaDef = udaIF.getUdaDef(companyKey, 9, refNo);
            resultUpdateUdaIsInSummary.put("isInSummaryFlag", materialUdaDef.getUdaIsInSummaryView());
        } catch (ValidationException e) {
            ve.addMessage(e.getMessage());
        } catch (JSONException e) {
            LOG.error("Fail to put isInSummaryFlag into JSONObject.");
            ve.addMessage("Fail to put isInSummaryFlag into JSONObject.");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, resultUpdateUdaIsInSummary);
    }

    /**
     * One handler serves several form states, chosen by the parameters present. select_mm_uda_type
     * only redisplays the add form. isUpdate with a non-empty udaRefNo loads an existing
     * definition for editing. A missing uda_type does nothing. Anything else saves: an update when
     * uda_ref_no is present, otherwise an add. Display uses udaRefNo while saving uses uda_ref_no.
     */
    @SuppressWarnings("unchecked")
    private void editDataAttribute(WebContext cont) throws ServerException {
        final FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        final User user = TMWMUtil.getUser(cont);
        final Company company = TMWMUtil.getCompany(cont);
        // This check is applied on top of the checkRole gate: the user must be an admin or hold
        // material_manage.
        if (!(user.isAdmin() || user.hasRole("material_manage"))) {
            throw new AccessViolationServerException("User " + user.getUserKey() + " can't edit material UDA.");
        } else {
            final int udaType = fs.getInt("uda_type", 0);
            if (fs.containsKey("select_mm_uda_type")) {
                ; // uda_type was chosen so display add uda
            } else if (fs.containsKey("isUpdate") && fs.containsKey("udaRefNo") && fs.getValue("udaRefNo").length() > 0) {
                displayUdaInfo(cont, fs);
            } else if (!fs.containsKey("uda_type")) {
                ; // ignore
            } else {
                // update or add uda
                try {
                    // After a successful save, editOK and the stored definition are put in the
                    // context for the template.
                    if (fs.containsKey("uda_ref_no")) {
                        // update existing uda
                        final UdaDef materialUda = doUpdateUda(company, user, fs);
                        cont.put("editOK", "Y");
                        cont.put("uda", materialUda);
                    } else {
                        // for new uda
                        final UdaDef materialUda = doAddUda(company, user, fs);
                        cont.put("editOK", "Y");
                        cont.put("uda", materialUda);
                    }
                } catch (ValidationException ve) {
                    if (fs.containsKey("uda_ref_no")) {
                        final int udaRefNo = fs.getInt("uda_ref_no", -1);
                        final UdaDef materialUda = udaIF.getUdaDef(company.getCompanyKey(), 9, udaRefNo);
                        cont.put("EditUdaDef", materialUda);
                    }
                    TMWMUtil.setValidationMessages(cont, ve.getMessages());
                }
            }
            // uda_type defaults to 0 and is put in the context on every branch, including the ones
            // that do nothing.
            cont.put("uda_type", udaType);
            cont.put("Printable", fs.containsKey("prt"));
        }
        // The form setting is always put back, so the page can refill the submitted fields.
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "material_main", "mm_edit_data_attribute");
    }

    /**
     * Reads udaRefNo with a default of 0 and throws InvalidParameterServerException when no
     * definition exists for that number. It puts both the definition and the number into the
     * context.
     */
    private void displayUdaInfo(WebContext cont, FormSetting<?> fs) throws ServerException {
        final int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        final int udaRefNo = fs.getInt("udaRefNo", 0);
        final UdaDef editUdaDef = udaIF.getUdaDef(companyKey, 9, udaRefNo);
        if (editUdaDef == null) {
            throw new InvalidParameterServerException("Fail to show edit uda, invalid uda reference number");
        }
        cont.put("EditUdaDef", editUdaDef);
        cont.put("uda_ref_no", udaRefNo);
    }

    /**
     * The service returns the new reference number, and the stored definition is read back with it
     * so the caller gets the saved state.
     */
    private UdaDef doAddUda(final Company company, final User user, final FormSetting fs)
            throws ServerException, ValidationException {
        final int udaRefNo = udaIF.addUdaDefForMaterial(company, user, fs);
        final UdaDef materialUdaDef = udaIF.getUdaDef(company.getCompanyKey(), 9, udaRefNo);
        return materialUdaDef;
    }

    /**
     * The reference number comes from uda_ref_no after the update and defaults to -1 when absent.
     */
    private UdaDef doUpdateUda(final Company company, final User user, final FormSetting fs)
            throws ServerException, ValidationException {
        udaIF.updateUdaDefForMaterial(company, user, fs);
        final int udaRefNo = fs.getInt("uda_ref_no", -1);
        final UdaDef materialUdaDef = udaIF.getUdaDef(company.getCompanyKey(), 9, udaRefNo);
        return materialUdaDef;
    }

    private void viewDataAttribute(WebContext cont) throws ServerException {
        cont.put("udaDefs", udaIF.getMaterialUdaDefs(TMWMUtil.getCompany(cont).getCompanyKey()));
        TMWMUtil.setDisplay(cont, null, "material_main", "mm_view_data_attribute");
    }

    /**
     * Renders the main page with the request's parameters kept as the form setting.
     */
    private void materialMain(WebContext cont) throws ServerException {
        TMWMUtil.setFormSetting(cont, TMWMUtil.newFormSetting(cont));
        TMWMUtil.setDisplay(cont, null, "material_main", "material_main");
    }

    /**
     * Returns the category tree as a JSON object that maps each parent key, as a string, to an
     * array of its child categories. A JSON error here is thrown as ServerException rather than
     * added to ve, so ve is always empty.
     */
    private void loadCategories(WebContext cont) throws ServerException, SkipTemplateException {
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);
        ValidationException ve = new ValidationException();
        JSONObject parentToCategory = new JSONObject();
        parseCategoriesIntoJsonObjects(tree, parentToCategory);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, parentToCategory);
    }

    /**
     * Builds the list of displayable fields from the company's UDA definitions. Any failure
     * becomes msg.server_exception, and allFields is then returned empty.
     */
    private void loadMaterialFields(WebContext cont) throws ServerException, SkipTemplateException {
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        Company company = TMWMUtil.getCompany(cont);
        ValidationException ve = new ValidationException();
        JSONObject allFields = new JSONObject();
        List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(company.getCompanyKey());
        MaterialConverter converter =  new MaterialConverter();
        try {
            allFields.put("allFields", converter.getShowFieldJSONArray(rb, udaDefs));
        } catch (Exception e) {
            ve.addMessage("msg.server_exception");
            LOG.error("Fail to load material fields", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, allFields);
    }

    /**
     * Combines the material, its modification logs and the company's UDA definitions into one view
     * JSON. Any exception, including an unknown material_key, becomes msg.server_exception, and
     * the JSON is then null.
     */
    private void loadMaterial(WebContext cont) throws ServerException, SkipTemplateException {
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> input = TMWMUtil.newFormSetting(cont);
        int materialKey = input.getInt("material_key", -1);
        ValidationException ve = new ValidationException();
        JSONObject json = null;
        try {
            Material material = getMaterial(cont, materialKey);
            List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(company.getCompanyKey());
            List<MaterialModLog> modLogs = materialIF.getMaterialLogs(materialKey);
            MaterialConverter converter =  new MaterialConverter();
            json = converter.convertToJSONForView(rb, material, modLogs, udaDefs);
        } catch (Exception e) {
            ve.addMessage("msg.server_exception");
            LOG.error("Fail to load material", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
    }

    /**
     * Converts the BOM of the chosen instance_key within the material. Any failure is reported as
     * msg.server_exception with a null payload.
     */
    private void loadBomStructure(WebContext cont) throws ServerException, SkipTemplateException {
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        FormSetting<?> input = TMWMUtil.newFormSetting(cont);
        int materialKey = input.getInt("material_key", -1);
        int instanceKey = input.getInt("instance_key", -1);
        ValidationException ve = new ValidationException();
        JSONObject json = null;
        try {
            Material material = getMaterial(cont, materialKey);
            MaterialConverter converter =  new MaterialConverter();
            json = converter.convertBomStructureToJSONForView(rb, material.getBom(instanceKey));
        } catch (Exception e) {
            ve.addMessage("msg.server_exception");
            LOG.error("Fail to load bom structure by instance key", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
    }
    
    /**
     * Sends the BOM of one instance as an Excel file named bom.xls. A missing instance_key
     * defaults to -1 and is rejected before any lookup. The workbook is written to memory first,
     * and its bytes are then sent.
     */
    private void exportBomStructure(WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int instanceKey = fs.getInt("instance_key", -1);
        if (instanceKey < 0) {
            throw new InvalidParameterServerException(String.format("instanceKey %s dose not exist", instanceKey));
        }
        MaterialInstance mi = materialIF.getMaterialInstance(TMWMUtil.getCompany(cont).getCompanyKey(), instanceKey);
        Workbook wb = ExcelFactory.getBomDisplayExcelTemplate(mi, TMWMUtil.getUser(cont).getResourceBundle());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            wb.write(out);
            SimpleFiles.sendFile(cont, new ByteArrayInputStream(out.toByteArray()), "bom.xls",
                "application/vnd.ms-excel", true);
        } catch (IOException e) {
            throw new ServerException("Unable to output batch template", e);
        }
    }

    /**
     * do_edit chooses between update and create. Update returns nothing, so on that path the JSON
     * stays empty unless marked fields exist; create returns materialKey. The names of form labels
     * marked during validation are returned under marked.
     */
    private void saveMaterial(WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<FormBean> input = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();
        JSONObject json = new JSONObject();
        if (input.getBool("do_edit")) {
            updateMaterial(cont, input, ve);
        } else {
            json = createMaterial(cont, input, ve);
        }
        HashMap<String, String> markedMap = input.getMarkedMap();
        if (!markedMap.isEmpty()) {
            try {
                JSONArray array = new JSONArray();
                for (String marked : markedMap.keySet()) {
                    array.put(marked);
                }
                json.put("marked", array);
            } catch (Exception e) {
                // A failure to add the marked list is only logged at info level; the response is
                // still sent.
                LOG.info("Fail to put marked", e);
            }
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
    }

    /**
     * Validates with no previous number or revision and with both published flags false. Material
     * number and revision are therefore optional, and a non-empty number is always checked for
     * duplicates. Conversion and saving happen only when no message was added.
     */
    private JSONObject createMaterial(WebContext cont, FormSetting<FormBean> input, ValidationException ve)
        throws ServerException {
        final User user = TMWMUtil.getUser(cont);
        validateBeforeDoUpdateMaterial(cont, input, null, null, false, false, ve);
        if (ve.hasMessage()) {
            return new JSONObject();
        }
        JSONObject json = new JSONObject();
        MaterialConverter converter = new MaterialConverter();
        MaterialInstance instance = converter.convertInstanceFromInputForSave(null, input);
        Bom bom = new Bom(instance, new ArrayList<BomItem>());
        // Each value in row_indexes is the instance key of a sub-item. The parent keys are -1 and
        // the parent ID is empty because the parent does not exist yet.
        for (Integer instanceKey : input.getIntegers("row_indexes")) {
            MaterialInstance sub = materialIF.getMaterialInstance(user.getCompanyKey(), instanceKey);
            bom.addItem(createBomItem(-1, -1, "", input, sub));
        }
        instance.setBom(bom);
        // A service failure adds msg.server_exception, and the JSON is then returned without
        // materialKey.
        try {
            int materialKey = materialIF.createMaterial(user, instance);
            json.put("materialKey", materialKey);
        } catch (Exception e) {
            ve.addMessage("msg.server_exception");
            LOG.error("Fail to create material", e);
        }
        return json;
    }

    /**
     * hasPublished is true when the material has more than one instance or its current instance is
     * published. That makes material_no and revision required. Passing the stored number and
     * revision lets unchanged values skip the duplicate lookups, while a published current
     * instance forces the revision lookup.
     */
    private void updateMaterial(WebContext cont, FormSetting<FormBean> input, ValidationException ve)
        throws ServerException {
        final User user = TMWMUtil.getUser(cont);
        Material material = getMaterial(cont, input.getInt("material_key", -1));
        MaterialInstance instance = material.getCurrentInstance();
        boolean hasPublished = material.getInstances().size() > 1 || instance.isPublished();
        validateBeforeDoUpdateMaterial(cont, input, instance.getMaterialNo(), instance.getRevision(),
            instance.isPublished(), hasPublished, ve);
        if (ve.hasMessage()) {
            return;
        }
        // The BOM is merged into the loaded instance before the converter applies the remaining
        // input to that same instance.
        instance = updateBomItem(cont, input, instance);
        MaterialConverter converter = new MaterialConverter();
        materialIF.updateMaterialInstance(user, converter.convertInstanceFromInputForSave(instance, input), false);
    }

    /**
     * The first three arguments identify the parent, and the sub-item fields are copied from sub.
     * Quantity, description and note come from the request parameters suffixed with the sub-item's
     * instance key; quantity defaults to 1.0 when quantity_<key> is absent.
     */
    private BomItem createBomItem(int materialInstanceKey, int materialKey, String materialId, FormSetting<FormBean> input,
        MaterialInstance sub) {
        int subInstanceKey = sub.getMaterialInstanceKey();
        return new BomItem(materialInstanceKey,
            materialKey,
            materialId,
            subInstanceKey,
            sub.getMaterialKey(),
            sub.getRevision(),
            sub.getMaterialId(),
            sub.getMaterialNo(),
            sub.getName(),
            sub.getStatus(),
            sub.getUnit(),
            sub.getPricePerUnit(),
            input.getFloat("quantity_" + subInstanceKey, 1.0f),
            input.getValue("desc_" + subInstanceKey),
            input.getValue("note_" + subInstanceKey));
    }

    /**
     * Loads each instance in instance_keys for the company and converts them to rows for the edit
     * form, passing material_key (-1 if absent). Any failure becomes msg.server_exception.
     */
    private void loadBomItems(WebContext cont) throws ServerException, SkipTemplateException {
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();
        JSONObject json = new JSONObject();
        try {
            List<Integer> instanceKeys = fs.getIntegers("instance_keys");
            List<MaterialInstance> subitems = new ArrayList<>();
            for (Integer instanceKey : instanceKeys) {
                MaterialInstance sub = materialIF.getMaterialInstance(companyKey, instanceKey);
                subitems.add(sub);
            }
            MaterialConverter converter = new MaterialConverter();
            json.put("subitems", converter.convertBomItemsToJSONForUpdate(rb, fs.getInt("material_key", -1), subitems));
        } catch (Exception e) {
            ve.addMessage("msg.server_exception");
            LOG.error("Fail to add bom items", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
    }

    /**
     * Merges the submitted rows into the existing BOM, matching items by sub-item material key.
     * New materials are added. Matched items get quantity, description and note updated and are
     * dropped from deleteSubItems, and whatever remains in that list is removed. Example: existing
     * items for materials 5 and 7, rows for 7 and 9, gives 7 updated, 9 added and 5 removed.
     */
    private MaterialInstance updateBomItem(WebContext cont, FormSetting<FormBean> input, MaterialInstance instance)
        throws ServerException {
        Bom bom = instance.getBom();
        List<BomItem> deleteSubItems = bom.getAllItems();
        for (Integer instanceKey : input.getIntegers("row_indexes")) {
            MaterialInstance sub = materialIF.getMaterialInstance(instance.getCompanyKey(), instanceKey);
            // Because matching uses the material key, a row pointing to another instance of an
            // already-listed material updates the existing item instead of adding a second one.
            BomItem item = bom.getBomItem(sub.getMaterialKey());
            if (item == null) {
                bom.addItem(createBomItem(instance.getMaterialInstanceKey(),
                    instance.getMaterialKey(),
                    instance.getMaterialId(),
                    input,
                    sub));
            } else {
                bom.updateItemQuantity(sub.getMaterialKey(), input.getFloat("quantity_" + instanceKey, 1.0f));
                bom.updateItemDesc(sub.getMaterialKey(), input.getValue("desc_" + instanceKey));
                bom.updateItemNote(sub.getMaterialKey(), input.getValue("note_" + instanceKey));
                deleteSubItems.remove(item);
            }
        }
        // Items are removed by their sub-item key, once every submitted row has been processed.
        for (BomItem item : deleteSubItems) {
            bom.removeItem(item.getSubitemKey());
        }
        return instance;
    }

    /**
     * Returns, as one comma-joined string, the keys of materials that contain the current
     * instance, followed by the material's own key. The service's list is extended in place before
     * joining.
     */
    private void findParentMaterialKeys(WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();
        JSONObject json = new JSONObject();
        try {
            Material material = getMaterial(cont, fs.getInt("material_key", -1));
            List<Integer> parentMaterialKeys = materialIF.findParentMaterialKeys(material.getCurrentInstance());
            parentMaterialKeys.add(material.getMaterialKey());
            json.put("parent_material_keys", CtuUtil.joinTokens(parentMaterialKeys, ","));
        } catch (Exception e) {
            ve.addMessage("msg.server_exception");
            LOG.error("Fail to load parentMaterialKeys", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
    }

    /**
     * Renders the UDA section of the material form. Only a material_key greater than 0 counts as
     * an edit, so 0 and the default -1 both render an empty form.
     */
    @SuppressWarnings("unchecked")
    public void editMaterialGenerateAttrAsync(WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        final FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        boolean isEdit = fs.getInt("material_key", -1) > 0;
        if (isEdit) {
            Material material = getMaterial(cont, fs.getInt("material_key", -1));
            MaterialInstance mi = material.getCurrentInstance();
            // Values are stored as uda0, uda1 and so on by position in the instance, not by UDA
            // reference number.
            for (int idx = 0; idx < mi.getUdaSize(); idx++) {
                fs.put("uda" + idx, mi.getUdaValue(idx));
            }
        }

        final List<UserBrief> users = userIF.getActiveUserBriefsByCompany(company);
        Iterator<UserBrief> it = users.iterator();
        // Group entries are removed through the iterator, which lets the returned list be changed
        // while it is being walked without a ConcurrentModificationException.
        while (it.hasNext()) {
            UserBrief ub = it.next();
            if (ub.isGroup()) {
                it.remove();
            }
        }
        cont.put("allUserBrief", users);
        final List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(company.getCompanyKey());
        cont.put("materialUdaList", udaDefs);
        cont.put("ajaxPage", true);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "material_edit_generate_attr_async", "material_edit_generate_attr_async");
    }

    /**
     * Builds the empty create-form JSON from the company's UDA definitions. A failure adds
     * msg.server_exception and returns an empty object.
     */
    private void loadNewMaterial(WebContext cont) throws ServerException, SkipTemplateException {
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        Company company = TMWMUtil.getCompany(cont);
        ValidationException ve = new ValidationException();
        JSONObject json = new JSONObject();
        try {
            List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(company.getCompanyKey());
            MaterialConverter converter =  new MaterialConverter();
            json = converter.convertToJSONForCreate(rb, udaDefs);
        } catch (Exception e) {
            ve.addMessage("msg.server_exception");
            LOG.error("Fail to load new material", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
    }

    /**
     * Fills in the search defaults first, so that the Printable flag read below and the template
     * both see them. It then puts the field list and the category map into the context.
     */
    private void searchMaterial(WebContext cont) throws ServerException {
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        FormSetting<?> input = TMWMUtil.newFormSetting(cont);
        setupSearchParameters(input);
        Company company = TMWMUtil.getCompany(cont);
        MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(company.getCompanyKey());
        List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(company.getCompanyKey());
        MaterialConverter converter =  new MaterialConverter();
        cont.put("allFields", converter.getShowFieldJSONArray(rb, udaDefs));
        JSONObject parentToCategory = new JSONObject();
        parseCategoriesIntoJsonObjects(tree, parentToCategory);
        cont.put("Printable", input.getBool("printable"));
        cont.put("parentToCategory", parentToCategory);
        TMWMUtil.setFormSetting(cont, input);
        TMWMUtil.setDisplay(cont, null, "material_main", "mm_search_material");
    }

    /**
     * mode defaults to feature. Feature gives quick search, a changeable type, a non-printable
     * page and multiple selection; selector gives advance search, a fixed type, a printable page
     * and single selection. Other modes get no defaults. putIfUndefined keeps any value the
     * request already supplied.
     */
    private void setupSearchParameters(FormSetting<?> input) {
        input.putIfUndefined("mode", "feature");
        String mode = input.getValue("mode");
        if ("feature".equals(mode)) {
            input.putIfUndefined("type", "quick");
            input.putIfUndefined("typeChangeable", "true");
            input.putIfUndefined("printable", "false");
            input.putIfUndefined("multiple", "true");
        } else if ("selector".equals(mode)) {
            input.putIfUndefined("type", "advance");
            input.putIfUndefined("typeChangeable", "false");
            input.putIfUndefined("printable", "true");
            input.putIfUndefined("multiple", "false");
        }
    }

    /**
     * Runs the search and stores it, then reports only the number of results. A
     * ValidationException from the advanced criteria replaces ve, so its messages are returned
     * with a null payload. Other failures become msg.server_exception.
     */
    private void doSearchMaterial(WebContext cont) throws ServerException, SkipTemplateException {
        ValidationException ve = new ValidationException();
        JSONObject json = null;
        try {
            doSearchMaterialAndCacheIt(cont);
            json = new JSONObject();
            // totalSize counts every cached instance, including deleted ones that
            // getMaterialSearchResult skips when building a page.
            json.put("totalSize", getCacheSearchResult(cont).size());
        } catch (ValidationException veThrown) {
            ve = veThrown;
        } catch (Exception e) {
            ve.addMessage("msg.server_exception");
            LOG.error("Fail to search material", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
    }

    /**
     * Renders the batch page. It is also the forward target when doBatchCreateAndUpdateMaterial
     * reports errors.
     */
    private void batchCreateAndUpdateMaterial(WebContext cont) throws ServerException {
        TMWMUtil.setFormSetting(cont, TMWMUtil.newFormSetting(cont));
        TMWMUtil.setDisplay(cont, null, "material_main", "mm_batch_create_and_update_material");
    }

    /**
     * Builds the import template from the category tree, the UDA definitions and the current
     * instance of each key in material_keys, and sends it as sample.xls. If a key yields no
     * material, the dereference fails and, like any other error, is wrapped in ServerException.
     */
    private void downloadBatchTemplate(WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);
        List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(companyKey);

        List<Integer> materialKeys = fs.getIntegers("material_keys");
        List<MaterialInstance> instances = new LinkedList<>();
        try {
            for (final int key : materialKeys) {
                instances.add(materialIF.getMaterial(companyKey, key).getCurrentInstance());
            }
            CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();
            Workbook wb = ExcelFactory.getBatchMaterialExcelTemplate(rb, tree, udaDefs, instances);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            SimpleFiles.sendFile(cont, out.toByteArray(), "sample.xls", "application/vnd.ms-excel");
        } catch (IOException e) {
            throw new ServerException("Unable to output batch template", e);
        } catch (Exception e) {
            throw new ServerException("Unable to output batch template", e);
        }
    }

    /**
     * Works in two phases. Parsing: the uploaded file is saved to the company temp directory and
     * parsed, and a missing file or a parse error forwards back to the batch page with messages.
     * Applying: seven service calls run in a fixed order, and after each one succeeds its row
     * numbers are appended to partRows or bomRows. isSuccess is set only when every call
     * completes.
     */
    private void doBatchCreateAndUpdateMaterial(WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(TMWMUtil.getCompany(cont).getCompanyKey());

        // Parsing
        MaterialBatchOperateExcelParser parser = new MaterialBatchOperateExcelParser(tree, user);
        UploadedFile uFile = null;
        try {
            uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(TMWMUtil.getCompany(cont)));
            // No uploaded file is reported as a validation message, so it takes the same forward
            // path as a parse error.
            if (uFile == null) {
                throw new ValidationException("wm.label.please_select_upload_files");
            }
            parser.parse(uFile.getFile());
        } catch (ValidationException e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            rm.forwardRequest(cont, "mm_batch_create_and_update_material");
            return;
        } finally {
            FileUtil.deleteFile(uFile);
        }

        // Creating or updating
        List<Integer> partRows = Lists.newLinkedList();
        List<Integer> bomRows = Lists.newLinkedList();
        ValidationException errorMsgs = new ValidationException();
        String rowNosStr = "";
        try {
            // The calls go material creation, instance creation, updates, status updates and
            // publishing, and the BOM calls run last. Each call's rows are recorded only after it
            // returns, so the lists name exactly the calls that finished.
            materialIF.createMaterials(user, parser.getNewMaterialResult());
            partRows.addAll(parser.getNewMaterialResultRows());
            materialIF.createMaterialInstances(user, parser.getNewMaterialInstanceResult());
            partRows.addAll(parser.getNewMaterialInstanceResultRows());
            materialIF.updateMaterialInstances(user, parser.getUpdateMaterialResult(), false);
            partRows.addAll(parser.getUpdateMaterialInstanceResultRows());
            materialIF.updateMaterialInstances(user,
                parser.getUpdateMaterialInstanceStatusResult(),
                true);
            partRows.addAll(parser.getUpdateMaterialInstanceStatusResultRows());
            materialIF.publishMaterialInstances(user, parser.getPublishMaterialResult());
            partRows.addAll(parser.getPublishMaterialInstanceResultRows());

            materialIF.addBomItems(user, parser.getAddBomItemResult());
            bomRows.addAll(parser.getAddBomItemResultRows());
            materialIF.updateBomItems(user, parser.getUpdateBomItemResult());
            bomRows.addAll(parser.getUpdateBomItemResultRows());
        } catch (ServerException e) {
            // Rows that already succeeded are reported first. For example, rows [3, 4] created and
            // row [7] updated, with a later call failing, gives a part message with "3 4 7 ".
            if (partRows.size() > 0) {
                errorMsgs.addMessageWithArgs("msg.validation.batch.create.material.success.rows.part",
                    parseRowNosToString(partRows, rowNosStr));
            }
            if (bomRows.size() > 0) {
                errorMsgs.addMessageWithArgs("msg.validation.batch.create.material.success.rows.bom",
                    parseRowNosToString(bomRows, rowNosStr));
            }
            // The failure message is chosen by the exact text of the exception message, so the
            // switch depends on that wording. Any other text adds no failure line, only the
            // success-row lines.
            switch (e.getMessage()) {
            case "Fail to create materials.":
                errorMsgs.addMessage(rb.getString("wm.label.material.create") + " " + rb.getString("msg.validation.batch.create.material.fail"));
                break;
            case "Fail to create material instances.":
                errorMsgs.addMessage(rb.getString("wm.label.material.edit") + " " + rb.getString("msg.validation.batch.create.material.fail"));
                break;
            case "Fail to update material.":
                errorMsgs.addMessage(rb.getString("wm.label.material.edit") + " " + rb.getString("msg.validation.batch.create.material.fail"));
                break;
            case "Fail to update material status.":
                errorMsgs.addMessage(rb.getString("wm.label.material.edit") + " " + rb.getString("msg.validation.batch.create.material.fail"));
                break;
            case "Fail to pubish material instance.":
                errorMsgs.addMessage(rb.getString("wm.label.material.btn.publish") + " " + rb.getString("msg.validation.batch.create.material.fail"));
                break;
            case "Fail to add bom.":
                errorMsgs.addMessage(rb.getString("wm.label.material.tab.title.bom") + rb.getString("button.create") + " " + rb.getString("msg.validation.batch.create.material.fail"));
                break;
            case "Fail to update bom.":
                errorMsgs.addMessage(rb.getString("wm.label.material.tab.title.bom") + rb.getString("wm.label.material.btn.edit") + " " + rb.getString("msg.validation.batch.create.material.fail"));
                break;
            default:
                break;
            }
            // Errors do not go to the JSON; they are set as page messages and the request is
            // forwarded back to the batch page.
            TMWMUtil.setValidationMessages(cont, errorMsgs.getMessages());
            rm.forwardRequest(cont, "mm_batch_create_and_update_material");
            return;
        }
        cont.put("isSuccess", "Y");
        TMWMUtil.setDisplay(cont, null, "material_main", "mm_batch_create_and_update_material");
    }

    /**
     * Appends each row number and a space to the given prefix. With prefix "" and rows [2, 5], the
     * result is "2 5 ".
     */
    private String parseRowNosToString(List<Integer> rows, String rowNos) {
        String rowStr = rowNos;
        for (Integer row : rows) {
            rowStr += row + " ";
        }
        return rowStr;
    }

    /**
     * Runs four checks in a fixed order into the same ValidationException, and none of them stops
     * early, so every problem is reported at once. The last check also stores processed UDA values
     * in input under udaValues.
     */
    private void validateBeforeDoUpdateMaterial(WebContext cont,
        FormSetting<FormBean> input,
        String previousNo,
        String previousRevision,
        boolean currentIsPublished,
        boolean hasPublished,
        ValidationException ve) throws ServerException {
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        validateMaterialInstance(input, hasPublished, rb, ve);
        validateMaterialNo(companyKey, input, ve, rb, previousNo);
        validateMaterialRevision(companyKey, input, ve, rb, previousRevision, currentIsPublished);
        validateUdaValues(companyKey, input, ve);
    }

    /**
     * Category is always required; a failure marks the category_name label rather than the
     * category_key field. Number and revision are required only once the material has been
     * published. Price must be a positive float, and the five numeric properties go through the
     * shared positive-integer check.
     */
    private void validateMaterialInstance(FormSetting<?> input,
        boolean hasPublished,
        CtuResourceBundle rb,
        ValidationException ve) {
        if (!BasicValidation.validateEmpty(input, "category_key", rb.getString("wm.label.material.category"), false, ve)) {
            input.markLabel("category_name");
        }
        if (hasPublished) {
            if (!BasicValidation.validateEmpty(input, "material_no", rb.getString("wm.label.material.no"), false, ve)) {
                input.markLabel("material_no");
            }
            if (!BasicValidation.validateEmpty(input, "revision", rb.getString("wm.label.material.revision"), false, ve)) {
                input.markLabel("revision");
            }
        }
        BasicValidation.validatePositiveFloat(input,
            "price_per_unit",
            rb.getString("wm.label.material.price.per.unit"),
            false,
            true,
            ve,
            true);
        validateMaterialBaseIntegerProperty(input,
            "unit_per_package",
            rb.getString("wm.label.material.unit.per.package"),
            ve);
        validateMaterialBaseIntegerProperty(input,
            "basic_quantity",
            rb.getString("wm.label.material.basic.quantity"),
            ve);
        validateMaterialBaseIntegerProperty(input,
            "lead_time",
            rb.getString("wm.label.material.lead.time"),
            ve);
        validateMaterialBaseIntegerProperty(input,
            "warranty_duration",
            rb.getString("wm.label.material.warranty.duration"),
            ve);
        validateMaterialBaseIntegerProperty(input,
            "maintenance_cycle",
            rb.getString("wm.label.material.maintenance.cycle"),
            ve);
    }

    /**
     * An empty number is skipped. The duplicate lookup, which ignores case, runs only for a new
     * material or when the number changed ignoring case. For example, stored "M-01" with input
     * "m-01" skips it, while input "M-02" is checked, and if found it is marked and reported.
     */
    private void validateMaterialNo(int companyKey,
        FormSetting<?> input,
        ValidationException ve,
        CtuResourceBundle rb,
        String previousNo) throws ServerException {
        String no = input.getValue("material_no");
        if (no.isEmpty()) {
            return;
        }
        if ((previousNo == null || !previousNo.equalsIgnoreCase(no))
            && materialIF.containsMaterialNoIgnoreCase(companyKey, no)) {
            input.markLabel("material_no");
            ve.addMessage("msg.validation.material.no.duplicated");
        }
    }

    /**
     * An empty revision is skipped. Otherwise the revision is looked up within the material_key's
     * material when there is no previous value, when it changed ignoring case, or when mustCheck
     * is true. A match marks the revision label and adds a generic invalid-input message.
     */
    private void validateMaterialRevision(int companyKey,
        FormSetting<?> input,
        ValidationException ve,
        CtuResourceBundle rb,
        String previousRevision,
        boolean mustCheck) throws ServerException {
        int materialKey = input.getInt("material_key", -1);
        String revision = input.getValue("revision");
        if (revision.isEmpty()) {
            return;
        }
        if (previousRevision == null
            || !previousRevision.equalsIgnoreCase(revision)
            || mustCheck) {
            if (materialIF.containsRevisionInMaterial(companyKey, materialKey, revision)) {
                input.markLabel("revision");
                ve.addMessage("msg.material.input.invalid");
            }
        }
    }

    /**
     * For UDA type 9, a field sent as _0 is split into parts _0 and _1, and both must be filled
     * when the definition is required. Other types use the single uda<refNo> field. Required
     * checks apply only to fields present in the request, so an absent field is not flagged here.
     */
    private void validateUdaValues(int companyKey, FormSetting<FormBean> input, ValidationException ve)
        throws ServerException {
        List<UdaDef> udaDefsList = udaIF.getMaterialUdaDefs(companyKey);
        for (UdaDef udaDef : udaDefsList) {
            String udaKeyName = "uda" + udaDef.getUdaRefNo();
            if (udaDef.getUdaType() == 9
                && input.containsKey(udaKeyName + "_0")) {
                if (udaDef.isRequired()) {
                    BasicValidation.validateEmpty(input, udaKeyName + "_0", udaDef.getName(), false, ve);
                    BasicValidation.validateEmpty(input, udaKeyName + "_1", udaDef.getName(), false, ve);
                }
            } else if (input.containsKey(udaKeyName)) {
                if (udaDef.isRequired()) {
                    BasicValidation.validateEmpty(input, udaKeyName, udaDef.getName(), false, ve);
                }
            }
        }
        // The processed values array is stored in the form as an object under udaValues, after the
        // required checks have added their messages.
        String[] udaValues = udaIF.processUdaInputValues(null, 20,
            0, udaDefsList, input, ve, false);
        input.putObject("udaValues", udaValues);
    }

    /**
     * Shared positive-integer check for the numeric properties. It supplies the message keys for a
     * missing value and for a non-positive value.
     */
    private void validateMaterialBaseIntegerProperty(FormSetting<?> input,
        String inputName,
        String displayName,
        ValidationException ve) {
        BasicValidation.validatePositiveInteger(input,
            inputName,
            displayName,
            false,
            true,
            ve,
            true,
            "msg.validation.no_value",
            "msg.validation.value_must_be_positive",
            "msg.validation.value_must_be_positive");
    }

    /**
     * type must be quick or advance; anything else throws InvalidParameterServerException, which
     * doSearchMaterial turns into msg.server_exception. The cache is replaced only when the search
     * succeeds, so a failed search leaves the previous result in the session.
     */
    private void doSearchMaterialAndCacheIt(WebContext cont)
        throws ServerException, SkipTemplateException, ValidationException {
        FormSetting<?> input = TMWMUtil.newFormSetting(cont);
        List<MaterialInstance> result;
        String type = input.getValue("type");
        if ("quick".equals(type)) {
            result = doQuickSearchMaterial(cont, input);
        } else if ("advance".equals(type)) {
            result = doAdvanceSearchMaterial(cont, input);
        } else {
            throw new InvalidParameterServerException("Unknown search type" + type);
        }
        cacheSearchResult(cont, result);
    }

    /**
     * Quick search passes the whole form to the service without any local checks.
     */
    private List<MaterialInstance> doQuickSearchMaterial(WebContext cont, FormSetting<?> input)
        throws ServerException {
        return materialIF.searchMaterial(TMWMUtil.getCompany(cont).getCompanyKey(), input);
    }

    /**
     * Every submitted category key must exist in the company tree; otherwise
     * InvalidParameterServerException is thrown. The numeric criteria are checked next, and then
     * the same service call as quick search runs.
     */
    private List<MaterialInstance> doAdvanceSearchMaterial(WebContext cont, FormSetting<?> input)
        throws ServerException, ValidationException {
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);
        for (Integer key : input.getIntegers("category_keys")) {
            if (!tree.hasNode(key)) {
                throw new InvalidParameterServerException(String.format("Category %s dose not exist in the tree",
                    key));
            }
        }
        validateAdvanceSearchCriteria(TMWMUtil.getResourceBundle(cont), input);
        return materialIF.searchMaterial(companyKey, input);
    }

    /**
     * Collects every criterion error and throws once at the end. A present price_per_unit must
     * parse as a float.
     */
    private void validateAdvanceSearchCriteria(CtuResourceBundle rb, FormSetting<?> input)
        throws ValidationException {
        ValidationException ve = new ValidationException();
        if (input.containsKey("price_per_unit") && !CtuUtil.isFloat(input.getValue("price_per_unit"))) {
            ve.addMessageWithArgs("msg.validation.value.must.be.float",
                rb.getString("wm.label.material.price.per.unit"));
        }
        validateIntegerSearchCriteria(ve,
            rb,
            input,
            "unit_per_package",
            "wm.label.material.unit.per.package");
        validateIntegerSearchCriteria(ve,
            rb,
            input,
            "basic_quantity",
            "wm.label.material.basic.quantity");
        validateIntegerSearchCriteria(ve,
            rb,
            input,
            "lead_time",
            "wm.label.material.lead.time");
        validateIntegerSearchCriteria(ve,
            rb,
            input,
            "warranty_duration",
            "wm.label.material.warranty.duration");
        validateIntegerSearchCriteria(ve,
            rb,
            input,
            "maintenance_cycle",
            "wm.label.material.maintenance.cycle");
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Each submitted value of the field is checked separately and adds one message per non-integer
     * value, so two bad values produce the same message twice.
     */
    private void validateIntegerSearchCriteria(ValidationException ve,
        CtuResourceBundle rb,
        FormSetting<?> input,
        String inputName,
        String inputMsgKey) {
        if (input.containsKey(inputName)) {
            for (String possibleInt : input.getStrings(inputName)) {
                if (!CtuUtil.isInteger(possibleInt)) {
                    ve.addMessageWithArgs("msg.validation.value.must.be.integer", rb.getString(inputMsgKey));
                }
            }
        }
    }

    /**
     * Reads the cached search result, drops deleted instances, takes the requested page and
     * converts it with the UDA definitions. A missing cache throws IllegalStateException, and like
     * any other failure it becomes msg.server_exception.
     */
    private void getMaterialSearchResult(WebContext cont)throws ServerException, SkipTemplateException {
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        FormSetting<FormBean> input = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();
        JSONObject json = new JSONObject();
        try {
            List<UdaDef> udaDefs = udaIF.getMaterialUdaDefs(companyKey);
            List<MaterialInstance> instances = getCacheSearchResult(cont);
            List<MaterialInstance> result = getResultOfSpecifiedPage(input, filterByDeletedStatus(instances));
            MaterialConverter converter = new MaterialConverter();
            json.put("result", converter.parseMaterialInstancesToJson(rb, result, udaDefs));
        } catch (Exception e) {
            ve.addMessage("msg.server_exception");
            LOG.error("Fail to get material search result", e);
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, json);
    }

    /**
     * Builds a new list, so the unmodifiable cached list itself is never changed.
     */
    private List<MaterialInstance> filterByDeletedStatus(List<MaterialInstance> instances) {
        List<MaterialInstance> result = new ArrayList<>();
        for (MaterialInstance instance : instances) {
            if (instance.isDeleted()) {
                continue;
            }
            result.add(instance);
        }
        return result;
    }

    /**
     * single_page equal to "true" in any letter case returns every instance. Otherwise page_index
     * defaults to 0 and the slice is clamped at the end. Example: 25 items, 10 per page,
     * page_index 2 gives items 20 to 24. A page starting past the end makes subList throw.
     */
    private List<MaterialInstance> getResultOfSpecifiedPage(FormSetting<?> input, List<MaterialInstance> instances) {
        if (Boolean.parseBoolean(input.getValue("single_page"))) {
            return instances;
        }
        int pageIndex = input.getInt("page_index", 0);
        int itemsPerPage = app.getRecordsPerPage();
        return instances.subList(pageIndex * itemsPerPage,
            Math.min((pageIndex + 1) * itemsPerPage, instances.size()));
    }

    /**
     * Walks the nodes in tree order and groups each category under its parent key string, creating
     * the array on first sight. Example: categories 1 and 2 under parent 0 give {"0":[cat1,
     * cat2]}, and the order within each array follows the tree order.
     */
    private void parseCategoriesIntoJsonObjects(MaterialTreeRoot<MaterialCategory> tree, JSONObject parentToCategory)
        throws ServerException {
        try {
            for (TreeNode<MaterialCategory> node : tree.getAllNodesInOrder()) {
                MaterialCategory base = node.getValue();
                JSONObject category = parseCategoryToJson(String.valueOf(node.getTreeLevel()), base);
                String parentKey = String.valueOf(base.getParentObjKey());
                JSONArray array;
                if (parentToCategory.has(parentKey)) {
                    array = parentToCategory.getJSONArray(parentKey);
                } else {
                    array = new JSONArray();
                    parentToCategory.put(parentKey, array);
                }
                array.put(category);
            }
        } catch (JSONException e) {
            throw new ServerException("Fail to make Json", e);
        }
    }

    /**
     * Level is stored as a string, while key and parent keep their numeric types.
     */
    private JSONObject parseCategoryToJson(String level, MaterialCategory base) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("level", level);
        json.put("name", base.getName());
        json.put("key", base.getCategoryKey());
        json.put("parent", base.getParentObjKey());
        json.put("id", base.getCategoryId());
        return json;
    }

    /**
     * Scopes the lookup to the requesting user's company, so a key from another company is
     * reported as missing.
     */
    private Material getMaterial(WebContext cont, int materialKey) throws ServerException {
        return checkMaterialExist(TMWMUtil.getCompany(cont).getCompanyKey(), materialKey);
    }

    /**
     * Each new search replaces the earlier list stored for this session and domain.
     */
    private void cacheSearchResult(WebContext cont, List<MaterialInstance> result) {
        session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "material_search_result", result);
    }

    /**
     * Returns an unmodifiable view, so handlers cannot change the cached list. A null cache means
     * no search has been stored for this session and domain yet.
     */
    @SuppressWarnings("unchecked")
    private List<MaterialInstance> getCacheSearchResult(WebContext cont) {
        List<MaterialInstance> cache = (List<MaterialInstance>)
            session.getAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "material_search_result");
        if (cache == null) {
            throw new IllegalStateException("Cache should exist in session");
        }
        return Collections.unmodifiableList(cache);
    }

    /**
     * A null result from the service becomes InvalidParameterServerException, naming both the
     * material key and the company key.
     */
    private Material checkMaterialExist(int companyKey, int materialKey) throws ServerException {
        Material base = materialIF.getMaterial(companyKey, materialKey);
        if (base == null) {
            throw new InvalidParameterServerException(String.format("Material %s dose not exist in company %s",
                materialKey, companyKey));
        }
        return base;
    }

    /**
     * Rejects every request from a company whose hasRMModule() returns false, before any role
     * check.
     */
    private void checkModule(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        if (!company.hasRMModule()) {
            throw new AccessViolationServerException(String.format("Company %s dose not have RM module",
                company.getCompanyId()));
        }
    }

    /**
     * Roles nest: material_manage satisfies every level, material_modify satisfies modify and
     * view, and material_view satisfies only view. For example, a user holding only
     * material_modify passes view and modify but fails manage. Admin status is not considered
     * here, and any other authRole string passes all three checks.
     */
    private void checkRole(WebContext cont, String authRole) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        if (authRole.equals("material_manage") && !user.hasRole("material_manage")) {
            throw new AccessViolationServerException(String.format("User %s dose not have role %s",
                user.getUserKey(), "material_manage"));
        }
        if (authRole.equals("material_modify") && !user.hasRole("material_manage") && !user.hasRole("material_modify")) {
            throw new AccessViolationServerException(String.format("User %s dose not have role %s",
                user.getUserKey(), "material_modify"));
        }
        if (authRole.equals("material_view") && !user.hasRole("material_manage")
            && !user.hasRole("material_modify")
            && !user.hasRole("material_view")) {
            throw new AccessViolationServerException(String.format("User %s dose not have role %s",
                user.getUserKey(), "material_view"));
        }

    }
}
