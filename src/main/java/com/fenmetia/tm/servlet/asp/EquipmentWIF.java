/*
 * Serves the equipment-management pages: browsing a per-company tree of equipment categories and
 * equipment, searching it, creating, editing, deleting, sorting and moving categories and
 * equipment, and batch create/update through uploaded Excel files. At startup each request name is
 * bound to a handler in the "ASP" dispatcher, and every handler runs the module/user access check
 * before its action. A typical action reads the submitted FormSetting, loads a fresh
 * EquipmentTreeRoot from EquipmentIF, validates, and then does one of two things. On a validation
 * failure it forwards to a form request with messages; otherwise it hands old and new records to
 * EquipmentIF and renders a done page whose continue button links back to a view request. Which
 * node is focused or open lives in the virtual session per domain, and controlTreeRootState
 * updates it from focusKey and clickedKey.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Equipment;
import com.fenmetia.tm.data.EquipmentCategory;
import com.fenmetia.tm.data.EquipmentCategoryBase;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.TreeRootState;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.EquipmentIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.batchprocess.EmCategoryBatchCreateExcelParser;
import com.fenmetia.tm.server.batchprocess.EmCategoryBatchUpdateExcelParser;
import com.fenmetia.tm.server.batchprocess.EmEquipmentBatchCreateExcelParser;
import com.fenmetia.tm.server.batchprocess.EmEquipmentBatchUpdateExcelParser;
import com.fenmetia.tm.server.converter.EquipmentCategoryConverter;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.SequenceNormalizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Holds only injected collaborators; no request data is kept in fields, so one instance can serve
 * all requests, and per-user state goes through the VirtualSession.
 */
@Controller
public class EquipmentWIF {
    private final static Logger LOG = LoggerFactory.getLogger(EquipmentWIF.class);

    /**
     * Used only when building the category batch-update parser.
     */
    @Autowired
    private Application app;

    /**
     * Stores per-domain attributes across requests: the tree focus/open state and the
     * "showArchiveEquipments" choice.
     */
    @Autowired
    private VirtualSession session;

    /**
     * The same dispatcher registers the handlers and receives forwardRequest calls, so any name
     * passed to forwardRequest or used as a continue-button target must be one registered below.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    /**
     * Source of the equipment tree and the only path by which changes are written; every action
     * reloads the tree through it rather than caching one.
     */
    @Autowired
    private EquipmentIF equipmentIF = null;

    @Autowired
    private FileIF fileIF;

    /**
     * Supplies the OBS tree (requested with key 0) that the equipment batch parsers need.
     */
    @Autowired
    private ResourceIF resourceIF;

    /**
     * Supplies the per-company temp directory into which uploaded batch files are written before
     * parsing.
     */
    @Autowired
    private CompanyIF companyIF;

    /**
     * Runs once after injection. Each request name maps to an anonymous ProcessRequest whose body
     * calls checkUserCanViewEmbs before the action, so a company without the module or an external
     * user is refused before any tree is loaded or anything is written. Names without "do" render
     * a form or view; names with "do" process the submitted form and, when validation fails,
     * forward back to the matching form request.
     */
    @PostConstruct
    private void registerRequests() {
        // Default entry point; it shares viewCategory with the next name, which done buttons use
        // together with a focusKey parameter.
        this.rm.registerProcessRequest("rm_embs_show", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                viewCategory(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_show_category", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                viewCategory(cont);
            }
        });

        // Here focusKey is read as an equipment key rather than a category key.
        this.rm.registerProcessRequest("rm_embs_show_equipment", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                viewEquipment(cont);
            }
        });

        // Expects a "query" parameter; later update and archive requests check for that parameter
        // to know they came from this page.
        this.rm.registerProcessRequest("rm_embs_show_search_result", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doQueryEquipment(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_add_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                createCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_do_add_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doCreateCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_update_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                updateCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_do_update_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doUpdateCategories(cont);
            }
        });

        // Deletion is a single submit with no separate form page; errors go back to the main view.
        this.rm.registerProcessRequest("rm_embs_do_delete_category", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doDeleteCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_sort_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                sortCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_do_sort_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doSortCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_move_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                moveCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_do_move_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doMoveCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_add_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                createEquipments(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_do_add_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doCreateEquipments(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_update_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                updateEquipments(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_do_update_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doUpdateEquipments(cont);
            }
        });

        // Archiving also runs straight from the selection with no form page of its own.
        this.rm.registerProcessRequest("rm_embs_do_archive_equipment", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doArchiveEquipments(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_sort_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                sortEquipments(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_do_sort_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doSortEquipments(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_move_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                moveEquipments(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_do_move_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doMoveEquipments(cont);
            }
        });

        // The create and update batch entry pages of each kind share one handler and one page;
        // only the "do" requests differ.
        this.rm.registerProcessRequest("rm_embs_batch_create_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                showCategoriesBatchFeature(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_batch_do_create_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws ServerException, SkipTemplateException {
                checkUserCanViewEmbs(cont);
                doBatchCreateCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_batch_update_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                showCategoriesBatchFeature(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_batch_do_update_categories", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doBatchUpdateCategories(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_batch_create_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                showEquipmentsBatchFeature(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_batch_do_create_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doBatchCreateEquipments(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_batch_update_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                showEquipmentsBatchFeature(cont);
            }
        });

        this.rm.registerProcessRequest("rm_embs_batch_do_update_equipments", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                doBatchUpdateEquipments(cont);
            }
        });

        // The "ref" parameter names which batch request the template is for; see
        // downloadBatchTemplate.
        this.rm.registerProcessRequest("rm_embs_download_batch_template", new ProcessRequest() {
            @Override
            public void toProcess(final WebContext cont) throws SkipTemplateException, ServerException {
                checkUserCanViewEmbs(cont);
                downloadBatchTemplate(cont);
            }
        });
    }

    /**
     * Renders the category view for the focused node. Focus key 0 lists the top-level categories
     * (tree level 1). For another key it lists the category's equipment if it has any, otherwise
     * its subcategories. A category with neither, or a key the tree cannot resolve, sets no list
     * at all.
     */
    private void viewCategory(final WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        String domainID = company.getDomainId();
        int companyKey = company.getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        TreeRootState state = controlTreeRootState(cont, fs);

        boolean showArchiveFlag = false;

        // The request value wins and is saved in the session so the choice persists; without it
        // the last saved choice is used, and with neither the flag stays false. Example:
        // showArchiveEquipments=y gives true (case is ignored) and stores "Y".
        if (fs.containsKey("showArchiveEquipments")) {
            showArchiveFlag = fs.getValue("showArchiveEquipments").equalsIgnoreCase("Y");
            session.setAttribute(cont, domainID, "showArchiveEquipments", showArchiveFlag ? "Y" : "N");
        } else if (session.getAttribute(cont, domainID, "showArchiveEquipments") != null) {
            showArchiveFlag = ((String) session.getAttribute(cont, domainID, "showArchiveEquipments")).equalsIgnoreCase("Y");
        }

        // The inverse of the current flag, so a toggle link can send it back as
        // showArchiveEquipments.
        cont.put("nextShowArchive", showArchiveFlag ? "N" : "Y");

        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);

        // Key 0 is the tree root in this class; getEquipmentTreeRootState also starts new sessions
        // focused there.
        if (state.getFocusedNodeKey() == 0) {
            List<EquipmentCategory> childCategoryList = emTreeRoot.getAllValuesByTreeLevel(1);
            cont.put("childCategoryList", childCategoryList);
        } else {
            EquipmentCategory category = emTreeRoot.getCategory(state.getFocusedNodeKey());
            // Equipment is checked before subcategories, so a category holding both shows only its
            // equipment.
            if (category != null && category.hasEquipments()) {
                // With archived shown the full equipment list is used; otherwise only
                // getActiveEquipments.
                if (showArchiveFlag) {
                    cont.put("childEquipmentList", category.getEquipments());
                } else {
                    cont.put("childEquipmentList", category.getActiveEquipments());
                }
            } else if (category != null && category.hasSubCategories()) {
                cont.put("childCategoryList", emTreeRoot.getSubLevelCategories(state.getFocusedNodeKey()));
            }
        }

        cont.put("equipmentTreeRoot", emTreeRoot);
        cont.put("state", state);
        cont.put("showArchived", showArchiveFlag);

        TMWMUtil.setFormSetting(cont, fs);
        // Every handler here passes "rm_embs_show" as the first page name and varies only the last
        // one; done pages pass null for it.
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_show");
    }

    /**
     * Shows one equipment item. The tree's focused key is looked up as an equipment key, so
     * focusKey on this request must be an equipment key. When the focus is 0 no "focusedEquipment"
     * is put and the page gets only the tree and state.
     */
    private void viewEquipment(final WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        TreeRootState state = controlTreeRootState(cont, fs);

        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);

        if (state.getFocusedNodeKey() != 0) {
            Equipment focusedEquipment = emTreeRoot.getEquipment(state.getFocusedNodeKey());
            cont.put("focusedEquipment", focusedEquipment);
        }

        cont.put("equipmentTreeRoot", emTreeRoot);
        cont.put("state", state);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_show_equipment");
    }

    /**
     * Searches the company's equipment with the free-text "query" value through the tree's
     * searchEqupments and shows the matches beside the tree. The form setting is passed back so
     * the query stays in the page for follow-up actions.
     */
    private void doQueryEquipment(final WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        TreeRootState state = controlTreeRootState(cont, fs);

        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);

        String queryCod = fs.getValue("query");

        List<Equipment> queryEquipmentResult = emTreeRoot.searchEqupments(companyKey, queryCod);

        cont.put("equipmentTreeRoot", emTreeRoot);
        cont.put("queryEquipmentResult", queryEquipmentResult);
        cont.put("state", state);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_show_search_result");
    }

    /**
     * Only renders the add-categories form for the focused node; the submitted rows go to
     * rm_embs_do_add_categories.
     */
    private void createCategories(final WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        TreeRootState state = controlTreeRootState(cont, fs);

        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);

        cont.put("state", state);
        cont.put("equipmentTreeRoot", emTreeRoot);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_add_categories");
    }

    /**
     * Creates several categories under the parent given by categoryKey.
     */
    private void doCreateCategories(final WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();

        // get target category key
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        // The default -1 applies when the parameter is missing; checkCategoriesExist then rejects
        // a key the tree does not hold with an InvalidParameterServerException, before any form
        // validation runs.
        int categoryKey = fs.getInt("categoryKey", -1);
        EquipmentTreeRoot treeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        checkCategoriesExist(treeRoot, Arrays.asList(categoryKey));

        List<EquipmentCategoryBase> categoryBasesToCreate = null;
        try {
            // Validation failure writes nothing: the user's input is kept in the form setting and
            // the request is forwarded back to the add form to be shown again with the messages.
            validateFormSettingToCreateCategories(companyKey, fs, cont);
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            this.rm.forwardRequest(cont, "rm_embs_add_categories");
            return;
        }

        EquipmentCategoryConverter c = new EquipmentCategoryConverter();
        // The converter runs only after validation, so it always reads rows that have a name and a
        // code not used elsewhere.
        categoryBasesToCreate = c.convertMultiCategoryBaseForCreateFromFs(companyKey, fs);

        this.equipmentIF.createCategories(companyKey, user, categoryKey, categoryBasesToCreate);

        TMWMUtil.setDoneMessage(cont, "msg.done.create.rm_em.category");
        // The continue button refocuses the view on the parent category the new rows were added
        // to.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey", String.valueOf(categoryKey));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Prepares the edit form for the ticked categories. After the selection is checked, the
     * converter copies the current values of those categories into the form setting so the page
     * opens prefilled.
     */
    private void updateCategories(final WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();
        FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);

        TreeRootState state = controlTreeRootState(cont, fs);

        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);

        // Keys come from the "selectedCategory" checkboxes; an empty list is turned into a user
        // message by the validation below.
        List<Integer> selectedCategoryKeyList = fs.getIntegers("selectedCategory");
        try {
            validateBeforeUpdateEquipmentCategories(emTreeRoot, selectedCategoryKeyList);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            this.rm.forwardRequest(cont, "rm_embs_show");
            return;
        }

        // Looked up only after validation, so every key is known to the tree here.
        List<EquipmentCategoryBase> baseList = emTreeRoot.getCategoryBases(selectedCategoryKeyList);
        EquipmentCategoryConverter c = new EquipmentCategoryConverter();
        c.convertSelectedCategoriesToFsForUpdate(baseList, fs);

        cont.put("state", state);
        cont.put("equipmentTreeRoot", emTreeRoot);
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_update_categories");
    }

    /**
     * An empty selection becomes a ValidationException that the caller shows as a message. An
     * unknown key instead throws InvalidParameterServerException from checkCategoriesExist, which
     * is not caught by the caller.
     */
    private void validateBeforeUpdateEquipmentCategories(EquipmentTreeRoot tree, List<Integer> selectedKeys)
            throws ValidationException, InvalidParameterServerException {
        if (selectedKeys.isEmpty()) {
            throw new ValidationException("msg.validation.rm_em.at.least.one.category.to.update");
        }

        checkCategoriesExist(tree, selectedKeys);
    }

    /**
     * Saves the edited category rows. The current bases are read from the tree and the edited ones
     * are built from the form, and both lists go to updateCategories so the service receives
     * before and after values.
     */
    private void doUpdateCategories(final WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();

        // get target category key
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        // Used only to check the parent exists and as the focus target of the continue button; the
        // rows carry their own category keys.
        int categoryKey = fs.getInt("categoryKey", -1);
        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        checkCategoriesExist(emTreeRoot, Arrays.asList(categoryKey));

        // records for update
        List<EquipmentCategoryBase> oldCategoryBases = null;
        List<EquipmentCategoryBase> newCategoryBases = null;
        try {
            // Runs before either list is built, so rejected input never reaches
            // getOldCategoryBasesFromFsToUpdate or the converter.
            validateFormSettingToDoUpdateCategories(companyKey, emTreeRoot, fs, cont);
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            this.rm.forwardRequest(cont, "rm_embs_update_categories");
            return;
        }

        // Taken from the tree as loaded at the start of this request, which is the state the
        // user's edits are compared against.
        oldCategoryBases = getOldCategoryBasesFromFsToUpdate(fs, emTreeRoot);
        EquipmentCategoryConverter c = new EquipmentCategoryConverter();
        newCategoryBases = c.convertSelectedCategoriesToFsForDoUpdate(fs, emTreeRoot);

        this.equipmentIF.updateCategories(companyKey, user, oldCategoryBases, newCategoryBases);

        TMWMUtil.setDoneMessage(cont, "msg.done.update.rm_em.category");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey", String.valueOf(categoryKey));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Deletes the ticked child categories of the category in categoryKey. Unknown parent or child
     * keys throw a server exception. An empty selection, or a selected category that still holds
     * subcategories or equipment, yields user messages and a return to the main view.
     */
    private void doDeleteCategories(final WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        int parentCategoryKey = fs.getInt("categoryKey", -1);
        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        checkCategoriesExist(emTreeRoot, Arrays.asList(parentCategoryKey));

        // the start of the validation
        List<Integer> selectedCategoryKeys = fs.getIntegers("selectedCategory");
        // An empty selection passes this loop untouched, so it reaches the at-least-one check
        // below and gets a readable message.
        checkCategoriesExist(emTreeRoot, selectedCategoryKeys);
        try {
            valideteSelectAtLeastOneCategoryToDelete(selectedCategoryKeys);
            // Runs only after the existence check above, because it calls methods on each
            // looked-up category.
            validateNoSubNodesAppendOn(cont, emTreeRoot, selectedCategoryKeys);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            this.rm.forwardRequest(cont, "rm_embs_show");
            return;
        }
        // the end of the validation

        this.equipmentIF.deleteCategories(companyKey, user, parentCategoryKey, selectedCategoryKeys);

        TMWMUtil.setDoneMessage(cont, "msg.done.delete.rm_em.category");
        // The raw submitted categoryKey string is reused as the focus target.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey", fs.getValue("categoryKey"));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Shows the direct subcategories of categoryKey in the sort form. The parent must exist in the
     * tree or the request fails with InvalidParameterServerException.
     */
    private void sortCategories(final WebContext cont) throws ServerException {
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int categoryKey = fs.getInt("categoryKey", -1);

        TreeRootState state = controlTreeRootState(cont, fs);
        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        checkCategoriesExist(emTreeRoot, Arrays.asList(categoryKey));

        List<EquipmentCategoryBase> subCategoryBases = equipmentIF.getSubCategoryBases(companyKey, categoryKey);
        cont.put("state", state);
        cont.put("equipmentTreeRoot", emTreeRoot);
        cont.put("subCategoryBases", subCategoryBases);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_sort_categories");
    }

    /**
     * Applies the submitted order to the subcategories of categoryKey. For each current
     * subcategory it reads "seq_no_" plus its object key as a double and feeds the normalizer; a
     * missing field keeps that subcategory's stored seq no. The normalized numbers are written,
     * the tree is reloaded and the same sort page is shown with the new order.
     */
    private void doSortCategories(final WebContext cont) throws ServerException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int categoryKey = fs.getInt("categoryKey", -1);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();

        TreeRootState state = controlTreeRootState(cont, fs);
        List<EquipmentCategoryBase> subCategoryBases = equipmentIF.getSubCategoryBases(companyKey, categoryKey);
        SequenceNormalizer<Integer> normalizer = SequenceNormalizer.<Integer>create();
        for (EquipmentCategoryBase base : subCategoryBases) {
            String name = "seq_no_" + base.getCategoryObjKey();
            // Read as double, so fractional input such as 2.5 is accepted; only the normalizer's
            // output is stored.
            normalizer.add(base.getCategoryObjKey(), fs.getDouble(name, base.getSeqNo()));
        }
        normalizer.normalize();
        equipmentIF.updateCategoriesSeqNo(companyKey, normalizer.getEntities(), normalizer.getNormalizedSeqNo());

        // Reloaded after the update; the tree loaded before the write would still show the old
        // order.
        EquipmentTreeRoot newEmTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        List<EquipmentCategoryBase> newSubCategoryBases = equipmentIF.getSubCategoryBases(companyKey, categoryKey);
        cont.put("state", state);
        cont.put("equipmentTreeRoot", newEmTreeRoot);
        cont.put("subCategoryBases", newSubCategoryBases);

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_sort_categories");
    }

    /**
     * Opens the move page for the ticked categories. An empty selection returns to the category
     * view with a message; otherwise the source category must exist and the tree is passed on so
     * the page can offer a target.
     */
    private void moveCategories(final WebContext cont) throws ServerException, SkipTemplateException {
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int categoryKey = fs.getInt("categoryKey", -1);

        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        List<Integer> selectedCategories = fs.getIntegers("selectedCategory");
        if (selectedCategories.isEmpty()) {
            ValidationException ve = new ValidationException();
            // This message is resolved through the resource bundle here, while several other
            // validations add the bare message key.
            ve.addMessage(rb.getString("msg.validation.rm_em.at.least.one.category.to.move"));

            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            this.rm.forwardRequest(cont, "rm_embs_show_category");
            return;
        }

        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        checkCategoriesExist(emTreeRoot, Arrays.asList(categoryKey));

        cont.put("equipmentTreeRoot", emTreeRoot);
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_move_categories");
    }

    /**
     * Moves the ticked categories from categoryKey to targetKey. Missing selected or target keys
     * throw; a target that already holds equipment yields a message. The current bases are read
     * from the tree and the moved ones are built by the converter, both going to moveCategories.
     * The continue button then focuses the target.
     */
    private void doMoveCategories(final WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);

        int sourceCategoryKey = fs.getInt("categoryKey", -1); // source category key
        int targetCategoryKey = fs.getInt("targetKey", -1); // target category key
        List<Integer> selectedCategoriesList = fs.getIntegers("selectedCategory");

        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        checkCategoriesExist(emTreeRoot, selectedCategoriesList);
        checkCategoriesExist(emTreeRoot, Arrays.asList(targetCategoryKey));

        try {
            // Categories and equipment are not mixed under one parent here: a non-root target that
            // already has equipment is refused.
            validateFormSettingToDoMoveCategories(companyKey, emTreeRoot, targetCategoryKey, cont);
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            this.rm.forwardRequest(cont, "rm_embs_show");
            return;
        }

        // Read from the tree before the move, giving the service the old parent data alongside the
        // new.
        List<EquipmentCategoryBase> oldCategoryBases = emTreeRoot.getCategoryBases(selectedCategoriesList);
        EquipmentCategoryConverter c = new EquipmentCategoryConverter();
        List<EquipmentCategoryBase> newCategoryBases = c.convertSelectedCategoriesToFsForDoMove(fs, emTreeRoot);

        this.equipmentIF.moveCategories(companyKey, sourceCategoryKey, targetCategoryKey, user, oldCategoryBases,
                newCategoryBases);

        TMWMUtil.setDoneMessage(cont, "msg.done.move.rm_em.category");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey",
                String.valueOf(targetCategoryKey));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Renders the add-equipment form. When "addMore" is submitted one more row index is appended
     * to "row_indexes" before rendering, so each press adds one blank row.
     */
    private void createEquipments(final WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();
        FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);
        if (fs.containsKey("addMore")) {
            List<Integer> rowIndexes = new LinkedList<Integer>();
            // 查询出row_indexes, 如果row_indexes为empty,创建index为0的一条记录.
            if (!fs.getIntegers("row_indexes").isEmpty()) {
                rowIndexes = fs.getIntegers("row_indexes");
                // 如果不为empty, 在最后增加index+1的记录
                rowIndexes.add(rowIndexes.get(rowIndexes.size() - 1) + 1);
            } else {
                rowIndexes.add(0);
            }
            // Written back as a comma-separated string, the same form that getIntegers reads on
            // the next request.
            fs.put("row_indexes", CtuUtil.joinTokens(rowIndexes, ","));
        }

        TreeRootState state = controlTreeRootState(cont, fs);
        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);

        cont.put("state", state);
        cont.put("equipmentTreeRoot", emTreeRoot);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_add_equipments");
    }

    /**
     * Creates the equipment rows listed in "row_indexes" under categoryKey. It follows the
     * category-create flow: parent check, form validation with a return to the form on failure,
     * conversion, then createEquipments and a continue button back to the category.
     */
    private void doCreateEquipments(final WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();

        // get target category key
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int categoryKey = fs.getInt("categoryKey", -1);
        EquipmentTreeRoot treeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        checkCategoriesExist(treeRoot, Arrays.asList(categoryKey));

        try {
            validateFormSettingToCreateEquipments(companyKey, fs, cont);
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            this.rm.forwardRequest(cont, "rm_embs_add_equipments");
            return;
        }

        EquipmentCategoryConverter c = new EquipmentCategoryConverter();
        List<Equipment> equipmentsToCreate = c.convertMultiEquipmentsForCreateFromFs(companyKey, fs);

        this.equipmentIF.createEquipments(companyKey, user, categoryKey, equipmentsToCreate);

        TMWMUtil.setDoneMessage(cont, "msg.done.create.rm_em.equipment");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey", String.valueOf(categoryKey));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    private void updateEquipments(final WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();
        FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);

        ValidationException ve = new ValidationException();

        // The presence of "query" marks a request coming from the search results page, which
        // decides where an empty selection is sent back.
        boolean requestFromSerachResult = fs.containsKey("query");

        List<Integer> selectedEquipmentKeys = fs.getIntegers("selectedEquipment");

        // With nothing ticked the user is returned to the page they came from, search results or
        // category view, with a message and their form values.
        if (selectedEquipmentKeys.size() == 0) {
            ve.addMessage("msg.validation.at.least.one.equipment.to.edit");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            if (requestFromSerachResult) {
                this.rm.forwardRequest(cont, "rm_embs_show_search_result");
                return;
            } else {
                this.rm.forwardRequest(cont, "rm_embs_show_category");
                return;
            }
        }

        TreeRootState state = controlTreeRootState(cont, fs);
        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        // The current equipment records are copied into the form setting by the converter so the
        // edit form opens prefilled.
        List<Equipment> selectedEquipmentsList = emTreeRoot.getEquipments(selectedEquipmentKeys);
        EquipmentCategoryConverter c = new EquipmentCategoryConverter();
        c.convertSelectedEquipmentsToFsForUpdate(selectedEquipmentsList, fs);
        cont.put("state", state);
        cont.put("equipmentTreeRoot", emTreeRoot);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_update_equipments");
    }

    /**
     * Saves edited equipment rows. One of three origins decides what is checked and where the
     * continue button goes. A single equipment page uses equipmentKey, which must exist. A search
     * result page needs no key and returns with the query. Otherwise the category view uses
     * categoryKey, which must exist.
     */
    private void doUpdateEquipments(final WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();

        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);

        boolean focusOnEquipment = fs.getBool("focusOnEquipment");
        boolean fromSearchedEquipments = fs.getBool("fromSearchedEquipments");
        // Both keys stay 0 unless their origin applies; only the key of the chosen origin is used
        // for the continue button.
        int focusedCategoryKey = 0;
        int focusedEquipmentKey = 0;
        if (focusOnEquipment) {
            focusedEquipmentKey = fs.getInt("equipmentKey", -1);
            checkEquipmentsExist(emTreeRoot, Arrays.asList(focusedEquipmentKey));
        } else if (!focusOnEquipment && !fromSearchedEquipments) {
            focusedCategoryKey = fs.getInt("categoryKey", -1);
            checkCategoriesExist(emTreeRoot, Arrays.asList(focusedCategoryKey));
        }

        // records for update
        List<Equipment> oldEquipments = null;
        List<Equipment> newEquipments = null;
        try {
            // Checks every row's equipment key and fields before any list is built, so
            // getOldEquipmentsFromFsToUpdate only looks up keys known to exist.
            validateFormSettingToDoUpdateEquipments(companyKey, emTreeRoot, fs, cont);
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            this.rm.forwardRequest(cont, "rm_embs_update_equipments");
            return;
        }

        // Current records from the tree as loaded at the start, passed to updateEquipments as the
        // before values.
        oldEquipments = getOldEquipmentsFromFsToUpdate(fs, emTreeRoot);
        EquipmentCategoryConverter c = new EquipmentCategoryConverter();
        // Unlike the category converter calls, this one also receives the Company object.
        newEquipments = c.convertSelectedEquipmentsToFsForDoUpdate(company, fs, emTreeRoot);

        this.equipmentIF.updateEquipments(companyKey, user, oldEquipments, newEquipments);

        TMWMUtil.setDoneMessage(cont, "msg.done.update.rm_em.equipment");
        if (focusOnEquipment) {
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_equipment", "focusKey",
                    String.valueOf(focusedEquipmentKey));
        } else if (fromSearchedEquipments) {
            String queryCod = fs.getValue("query");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_search_result", "query",
                    queryCod);
        } else {
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey",
                    String.valueOf(focusedCategoryKey));
        }

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Archives the ticked equipment through deleteEquipments. When the request comes from search
     * results categoryKey is neither read nor checked and stays 0; otherwise it must exist in the
     * tree.
     */
    private void doArchiveEquipments(final WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        int categoryKey = 0;

        boolean requestFromSerachResult = fs.containsKey("query");

        if (!requestFromSerachResult) {
            categoryKey = fs.getInt("categoryKey", -1);
            checkCategoriesExist(emTreeRoot, Arrays.asList(categoryKey));
        }

        // An empty selection is turned into a message and a return to the main view; the keys are
        // not checked against the tree here.
        List<Integer> equipmentKeys = fs.getIntegers("selectedEquipment");

        try {
            valideteSelectAtLeastOneEquipmentToDelete(equipmentKeys);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            this.rm.forwardRequest(cont, "rm_embs_show");
            return;
        }

        this.equipmentIF.deleteEquipments(companyKey, user, equipmentKeys);

        TMWMUtil.setDoneMessage(cont, "msg.done.delete.rm_em.equipment");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey", fs.getValue("categoryKey"));

        // The continue target follows the origin: search results are reopened with the same query,
        // otherwise the category view refocuses on the submitted categoryKey.
        if (requestFromSerachResult) {
            String queryCod = fs.getValue("query");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_search_result", "query",
                    queryCod);
        } else {
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey",
                    fs.getValue("categoryKey"));
        }

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Shows the equipment of categoryKey in the sort form.
     */
    private void sortEquipments(final WebContext cont) throws ServerException {
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int categoryKey = fs.getInt("categoryKey", -1);

        TreeRootState state = controlTreeRootState(cont, fs);
        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        // Checked first so that getCategory below finds the category before getEquipments is
        // called on it.
        checkCategoriesExist(emTreeRoot, Arrays.asList(categoryKey));
        List<Equipment> subEquipments = emTreeRoot.getCategory(categoryKey).getEquipments();
        cont.put("state", state);
        cont.put("equipmentTreeRoot", emTreeRoot);
        cont.put("subEquipments", subEquipments);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_sort_equipments");
    }

    /**
     * Applies the submitted order to the equipment listed in "equipmentKeys". Each item's
     * "seq_no_" plus object key is read as a double, falling back to its stored seq no. The
     * normalized numbers are written and the category's equipment is read again from a freshly
     * loaded tree for display.
     */
    private void doSortEquipments(final WebContext cont) throws ServerException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int categoryKey = fs.getInt("categoryKey", -1);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        EquipmentTreeRoot beforeSoreTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        checkCategoriesExist(beforeSoreTreeRoot, Arrays.asList(categoryKey));

        TreeRootState state = controlTreeRootState(cont, fs);
        // The candidates come from the submitted key list, not from the category's own list, so
        // only items named in the form are renumbered.
        List<Equipment> candidateEquipmentsToSort = beforeSoreTreeRoot.getEquipments(fs.getIntegers("equipmentKeys"));

        SequenceNormalizer<Integer> normalizer = SequenceNormalizer.<Integer>create();
        for (Equipment equipment : candidateEquipmentsToSort) {
            String name = "seq_no_" + equipment.getEquipmentObjKey();
            normalizer.add(equipment.getEquipmentObjKey(), fs.getDouble(name, equipment.getSeqNo()));
        }
        normalizer.normalize();
        equipmentIF.updateEquipmentSeqNos(companyKey, normalizer.getEntities(), normalizer.getNormalizedSeqNo());

        // A second load is needed; the tree loaded before the update still holds the old sequence
        // numbers.
        EquipmentTreeRoot afterSortTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        List<Equipment> subEquipments = afterSortTreeRoot.getCategory(categoryKey).getEquipments();
        cont.put("state", state);
        cont.put("equipmentTreeRoot", afterSortTreeRoot);
        cont.put("subEquipments", subEquipments);

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_sort_equipments");
    }

    /**
     * Opens the move page for the ticked equipment. An empty selection returns to the category
     * view with a message. Otherwise the source category and every selected equipment key must
     * exist, or an InvalidParameterServerException is thrown.
     */
    private void moveEquipments(final WebContext cont) throws ServerException, SkipTemplateException {
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);

        List<Integer> selectedEquipmentKeys = fs.getIntegers("selectedEquipment");
        if (selectedEquipmentKeys.isEmpty()) {
            ValidationException ve = new ValidationException();
            ve.addMessage(rb.getString("msg.validation.at.least.one.equipment.to.move"));

            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            this.rm.forwardRequest(cont, "rm_embs_show_category");
            return;

        }

        int categoryKey = fs.getInt("categoryKey", -1);
        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
        checkCategoriesExist(emTreeRoot, Arrays.asList(categoryKey));
        checkEquipmentsExist(emTreeRoot, fs.getIntegers("selectedEquipment"));

        cont.put("equipmentTreeRoot", emTreeRoot);
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_move_equipments");
    }

    /**
     * Moves the ticked equipment from categoryKey to targetKey. Every problem is reported as a
     * user message by validationForMoveEquipments rather than thrown. The old records come from
     * the tree, the new ones from the converter, and the continue button returns to the source
     * category.
     */
    private void doMoveEquipments(final WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        int sourceCategoryKey = fs.getInt("categoryKey", -1); // source category key
        int destinationCategoryKey = fs.getInt("targetKey", -1); // target category key
        List<Integer> selectedEquipmentsList = fs.getIntegers("selectedEquipment");

        EquipmentTreeRoot emTreeRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);

        try {
            validationForMoveEquipments(emTreeRoot, sourceCategoryKey, destinationCategoryKey, selectedEquipmentsList,
                    cont);
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            this.rm.forwardRequest(cont, "rm_embs_show");
            return;
        }

        // Looked up only after validation has confirmed each key exists in the tree.
        List<Equipment> oldEquipments = emTreeRoot.getEquipments(selectedEquipmentsList);
        EquipmentCategoryConverter c = new EquipmentCategoryConverter();
        List<Equipment> newEquipments = c.convertSelectedEquipmentsToFsForDoMove(fs, emTreeRoot);

        this.equipmentIF
                .moveEquipments(companyKey, sourceCategoryKey, destinationCategoryKey, user, oldEquipments, newEquipments);

        TMWMUtil.setDoneMessage(cont, "msg.done.move.rm_em.equipment");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey",
                String.valueOf(sourceCategoryKey));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Both category batch requests land on this page with an empty form setting built from the
     * request.
     */
    private void showCategoriesBatchFeature(final WebContext cont) {
        TMWMUtil.setFormSetting(cont, TMWMUtil.newFormSetting(cont));
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_categories_batch_feature");
    }

    private void showEquipmentsBatchFeature(final WebContext cont) {
        TMWMUtil.setFormSetting(cont, TMWMUtil.newFormSetting(cont));
        TMWMUtil.setDisplay(cont, null, "rm_embs_show", "rm_embs_equipments_batch_feature");
    }

    /**
     * Builds an Excel template in memory and sends it as the response. The "ref" value picks one
     * of four templates. The create templates take only the user's resource bundle, while the
     * update templates also take the company key. An unknown or missing ref throws
     * InvalidParameterServerException. Every branch that returns a workbook also replaces the
     * "sample.xls" file name.
     */
    private void downloadBatchTemplate(final WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        String ref = fs.getValue("ref");
        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();
        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();

        String fileName = "sample.xls";
        Workbook wb;
        if ("rm_embs_batch_create_categories".equals(ref)) {
            wb = this.equipmentIF.createBatchCreateCategoryTemplate(rb);
            fileName = "batch_create_categories.xls";
        } else if ("rm_embs_batch_create_equipments".equals(ref)) {
            wb = this.equipmentIF.createBatchCreateEquipmentTemplate(rb);
            fileName = "batch_create_equipments.xls";
        } else if ("rm_embs_batch_update_categories".equals(ref)) {
            wb = this.equipmentIF.createBatchUpdateCategoryTemplate(companyKey, rb);
            fileName = "batch_update_categories.xls";
        } else if ("rm_embs_batch_update_equipments".equals(ref)) {
            wb = this.equipmentIF.createBatchUpdateEquipmentTemplate(companyKey, rb);
            fileName = "batch_update_equipments.xls";
        } else {
            throw new InvalidParameterServerException("Unknown ref : " + ref);
        }

        // The workbook is written fully into a byte array first and then streamed from it; an
        // IOException on either step becomes a ServerException.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            wb.write(out);
            SimpleFiles.sendFile(cont, new ByteArrayInputStream(out.toByteArray()), fileName, "application/vnd.ms-excel", true);
        } catch (IOException e) {
            throw new ServerException("Unable to output batch template", e);
        }
    }

    /**
     * Handles an uploaded category file. The file is stored in the company temp dir and parsed
     * against the current tree. A ValidationException sends the user back to the upload page with
     * messages. The temp file is deleted in the finally block whether parsing succeeds, fails
     * validation or throws. Only a successful parse reaches batchCreateCategoryBases.
     */
    private void doBatchCreateCategories(final WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        EquipmentTreeRoot treeRoot = this.equipmentIF.loadEquipmentTreeRoot(TMWMUtil.getCompany(cont).getCompanyKey());
        EmCategoryBatchCreateExcelParser parser = new EmCategoryBatchCreateExcelParser(treeRoot);

        UploadedFile uFile = null;
        try {
            uFile = TMWMUtil.getUploadedFile(fs, this.companyIF.getTmpDir(TMWMUtil.getCompany(cont)));

            parser.parse(uFile, treeRoot);
        } catch (ValidationException e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            this.rm.forwardRequest(cont, "rm_embs_batch_create_categories");
            return;
        } finally {
            // Deletion runs before the return in the catch block, so even a rejected upload leaves
            // no temp file behind.
            FileUtil.deleteFile(uFile);
        }

        // Uses the tree loaded before parsing, the same one the parser checked the rows against.
        this.equipmentIF.batchCreateCategoryBases(treeRoot, parser.getResult());
        TMWMUtil.setDoneMessage(cont, "msg.done.create.rm_em.category");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey", fs.getValue("categoryKey"));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Same upload, parse and clean-up flow for category updates. This parser is built from the
     * application object, the tree and the company key, and its result goes to
     * batchUpdateCategories by company key.
     */
    private void doBatchUpdateCategories(final WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        EquipmentTreeRoot tree = this.equipmentIF.loadEquipmentTreeRoot(TMWMUtil.getCompany(cont).getCompanyKey());
        EmCategoryBatchUpdateExcelParser parser = new EmCategoryBatchUpdateExcelParser(app, tree, TMWMUtil.getCompany(cont)
                .getCompanyKey());

        UploadedFile uFile = null;
        try {
            uFile = TMWMUtil.getUploadedFile(fs, this.companyIF.getTmpDir(TMWMUtil.getCompany(cont)));
            parser.parse(uFile);
        } catch (ValidationException e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            this.rm.forwardRequest(cont, "rm_embs_batch_update_categories");
            return;
        } finally {
            FileUtil.deleteFile(uFile);
        }

        this.equipmentIF.batchUpdateCategories(TMWMUtil.getCompany(cont).getCompanyKey(), parser.getResult());
        TMWMUtil.setDoneMessage(cont, "msg.done.update.rm_em.category");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey", fs.getValue("categoryKey"));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Same upload flow for new equipment. The parser is created inside the try because it needs
     * the OBS tree, fetched with key 0. Every exception inside the try either returns from the
     * catch or propagates, so the parser is always set when its result is used.
     */
    private void doBatchCreateEquipments(final WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        EquipmentTreeRoot treeRoot = this.equipmentIF.loadEquipmentTreeRoot(TMWMUtil.getCompany(cont).getCompanyKey());
        EmEquipmentBatchCreateExcelParser parser = null;

        UploadedFile uFile = null;
        try {
            uFile = TMWMUtil.getUploadedFile(fs, this.companyIF.getTmpDir(TMWMUtil.getCompany(cont)));
            OBSRoot obsRoot = this.resourceIF.getOBSTree(treeRoot.getCompanyKey(), 0);
            parser = new EmEquipmentBatchCreateExcelParser(obsRoot, treeRoot);
            parser.parse(uFile, treeRoot);
        } catch (ValidationException e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            this.rm.forwardRequest(cont, "rm_embs_batch_create_equipments");
            return;
        } finally {
            FileUtil.deleteFile(uFile);
        }

        this.equipmentIF.batchCreateEquipments(treeRoot, parser.getResult());
        TMWMUtil.setDoneMessage(cont, "msg.done.create.rm_em.equipment");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey", fs.getValue("categoryKey"));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Equipment counterpart of the batch update: parsed against the OBS tree and the equipment
     * tree, then applied by company key.
     */
    private void doBatchUpdateEquipments(final WebContext cont) throws ServerException, SkipTemplateException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        EquipmentTreeRoot treeRoot = this.equipmentIF.loadEquipmentTreeRoot(TMWMUtil.getCompany(cont).getCompanyKey());
        EmEquipmentBatchUpdateExcelParser parser = null;

        UploadedFile uFile = null;
        try {
            uFile = TMWMUtil.getUploadedFile(fs, this.companyIF.getTmpDir(TMWMUtil.getCompany(cont)));
            OBSRoot obsRoot = this.resourceIF.getOBSTree(treeRoot.getCompanyKey(), 0);
            parser = new EmEquipmentBatchUpdateExcelParser(obsRoot, treeRoot);
            parser.parse(uFile);
        } catch (ValidationException e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            this.rm.forwardRequest(cont, "rm_embs_batch_update_equipments");
            return;
        } finally {
            FileUtil.deleteFile(uFile);
        }

        this.equipmentIF.batchUpdateEquipments(TMWMUtil.getCompany(cont).getCompanyKey(), parser.getResult());
        TMWMUtil.setDoneMessage(cont, "msg.done.update.rm_em.equipment");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "rm_embs_show_category", "focusKey", fs.getValue("categoryKey"));

        TMWMUtil.setDisplay(cont, null, "rm_embs_show", null);
    }

    /**
     * Builds the before list for a category update. For each index in "row_indexes" it reads
     * "category_key_" plus the index and takes that category's current base from the tree, so the
     * list order matches the row order.
     */
    private List<EquipmentCategoryBase> getOldCategoryBasesFromFsToUpdate(FormSetting<?> fs, EquipmentTreeRoot emTreeRoot) {
        List<EquipmentCategoryBase> oldBases = new ArrayList<EquipmentCategoryBase>();

        // fs 取出
        for (Integer index : fs.getIntegers("row_indexes")) {
            int categoryKey = fs.getInt("category_key_" + index, -1);
            EquipmentCategoryBase base = emTreeRoot.getCategory(categoryKey).getEquipmentCategoryBase();
            oldBases.add(base);
        }
        return oldBases;
    }

    /**
     * Builds the before list for an equipment update from "equipment_key_" plus each row index, in
     * row order. The validation that runs before this has checked the same row indexes with
     * hasEquipment.
     */
    private List<Equipment> getOldEquipmentsFromFsToUpdate(FormSetting<?> fs, EquipmentTreeRoot emTreeRoot) {
        List<Equipment> oldEquipments = new ArrayList<Equipment>();

        // fs 取出
        for (Integer index : fs.getIntegers("row_indexes")) {
            int equipmentKey = fs.getInt("equipment_key_" + index, -1);
            Equipment equipment = emTreeRoot.getEquipment(equipmentKey);
            oldEquipments.add(equipment);
        }
        return oldEquipments;
    }

    /**
     * Reports every selected category that still holds subcategories or equipment, one message per
     * category naming it, and throws them together only after all keys are checked. It calls
     * methods on each looked-up category, so the keys must already be known to exist.
     */
    private void validateNoSubNodesAppendOn(final WebContext cont, EquipmentTreeRoot emTreeRoot,
            List<Integer> categoryKeys) throws ValidationException {
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        ValidationException ve = new ValidationException();

        for (Integer key : categoryKeys) {
            EquipmentCategory category = emTreeRoot.getCategory(key);

            if (category.hasSubCategories() || category.hasEquipments()) {
                ve.addMessage(rb.getStringWithArgs("msg.validation.category.is.not.empty", category
                        .getEquipmentCategoryBase().getName()));
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Called only by doDeleteCategories, whose caller shows the message key as a validation
     * message.
     */
    private void valideteSelectAtLeastOneCategoryToDelete(List<Integer> categoryKeys) throws ValidationException {
        if (categoryKeys.isEmpty()) {
            throw new ValidationException("msg.validation.at.least.one.category.to.delete");
        }
    }

    private void valideteSelectAtLeastOneEquipmentToDelete(List<Integer> equipmentKeys) throws ValidationException {
        if (equipmentKeys.isEmpty()) {
            throw new ValidationException("msg.validation.at.least.one.equipment.to.delete");
        }
    }

    /**
     * Throws on the first key the tree does not hold, so later keys are not checked; an empty list
     * passes. The exception is a server error, not a form message. Example: a missing categoryKey
     * parameter arrives as -1 and fails here.
     */
    private void checkCategoriesExist(EquipmentTreeRoot tree, List<Integer> categoryKeys)
            throws InvalidParameterServerException {
        for (Integer categoryKey : categoryKeys) {
            if (!tree.hasNode(categoryKey)) {
                throw new InvalidParameterServerException(String.format("Category %s dose not exist in the tree",
                        categoryKey));
            }
        }
    }

    /**
     * Same contract as checkCategoriesExist, but tests equipment keys with hasEquipment.
     */
    private void checkEquipmentsExist(EquipmentTreeRoot tree, List<Integer> equipmentKeys)
            throws InvalidParameterServerException {
        for (Integer equipmentKey : equipmentKeys) {
            if (!tree.hasEquipment(equipmentKey)) {
                throw new InvalidParameterServerException(String.format("Equipment %s dose not exist in the tree",
                        equipmentKey));
            }
        }
    }

    /**
     * Checks the new category rows. Each row needs a name and a code, and its code must not match
     * an existing company code or a code from an earlier row. All problems are collected before
     * one ValidationException is thrown.
     */
    private void validateFormSettingToCreateCategories(int companyKey, FormSetting<?> fs, WebContext cont)
            throws ValidationException, ServerException {
        List<String> existedCodes = this.equipmentIF.getExistedCategoryCodes(companyKey);
        // Used as the highest row index, not a count: the loop runs 0 through this value
        // inclusive. Example: row_index=2 checks rows 0, 1 and 2; without the parameter only row 0
        // is checked.
        int rowCounts = fs.getInt("row_index", 0);

        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);

        ValidationException ve = new ValidationException();
        for (int index = 0; index <= rowCounts; index++) {
            validateEmptyOfUserInputCategoryNameAndCode(fs, rb, ve, index);

            // The list grows with each accepted code, so two rows with the same code within one
            // submission are caught on the second row. The comparison is List.contains, which is
            // case-sensitive.
            if (existedCodes.contains(fs.getValue("category_code_" + index))) {
                fs.markLabel("category_code_" + index);
                ve.addMessage("msg.validation.rm_em.category.code.duplicate");
            } else {
                existedCodes.add(fs.getValue("category_code_" + index));
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Rows run 0 through row_index inclusive, as in create. Each row must name a category in the
     * tree; otherwise InvalidParameterServerException is thrown at once and the messages collected
     * so far are dropped.
     */
    private void validateFormSettingToDoUpdateCategories(int companyKey, EquipmentTreeRoot emTreeRoot, FormSetting<?> fs,
            WebContext cont) throws ValidationException, ServerException {
        // 检查输入的code不能和companyKey下的其它category重复(除自身之外的code重复),如果输入的code以存在,则报错.
        List<String> existedCodes = this.equipmentIF.getExistedCategoryCodes(companyKey);
        int rowCounts = fs.getInt("row_index", 0);

        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);

        ValidationException ve = new ValidationException();

        // code 不能为空
        for (int index = 0; index <= rowCounts; index++) {
            validateEmptyOfUserInputCategoryNameAndCode(fs, rb, ve, index);
            // 跟输入的category key做校验
            if (!emTreeRoot.hasNode(fs.getInt("category_key_" + index, -1))) {
                throw new InvalidParameterServerException(String.format("Category %s dose not exist in the tree",
                        fs.getInt("category_key_" + index, -1)));
            }
            String origialCode = emTreeRoot
                    .getCategory(fs.getInt("category_key_" + index, -1)).getEquipmentCategoryBase()
                    .getCode();
            String inputCode = fs.getValue("category_code_" + index);
            // A code equal to the category's own current code, ignoring case, skips the duplicate
            // check, because that code is already in the company list. Example: original "PUMP"
            // with input "pump" is accepted without a duplicate message.
            boolean sameWithOriginal = inputCode.equalsIgnoreCase(origialCode);

            if (!sameWithOriginal) {
                if (existedCodes.contains(inputCode)) {
                    fs.markLabel("category_code_" + index);
                    ve.addMessage("msg.validation.rm_em.category.code.duplicate");
                } else {
                    // An empty code already has its own message and is not added, so a later empty
                    // row is not also reported as a duplicate.
                    if (!inputCode.isEmpty()) {
                        existedCodes.add(fs.getValue("category_code_" + index));
                    }
                }
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Equipment counterpart of the category update check. It runs over the indexes in
     * "row_indexes" and compares each equipment id with the item's current id, ignoring case. An
     * unknown equipment key throws at once; field and duplicate problems are collected and thrown
     * together.
     */
    private void validateFormSettingToDoUpdateEquipments(int companyKey, EquipmentTreeRoot emTreeRoot, FormSetting<?> fs,
            WebContext cont) throws ValidationException, ServerException {
        List<String> existedCodes = this.equipmentIF.getExistedEquipmentCodes(companyKey);
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);

        ValidationException ve = new ValidationException();

        for (Integer index : fs.getIntegers("row_indexes")) {
            int equipmentKey = fs.getInt("equipment_key_" + index, -1);
            if (!emTreeRoot.hasEquipment(equipmentKey)) {
                throw new InvalidParameterServerException(String.format("Equipment %s dose not exist in the tree",
                        fs.getInt("equipment_key_" + index, -1)));
            }
            ValidateEmEquipmentValues(fs, rb, ve, index);

            String origialCode = emTreeRoot.getEquipment(equipmentKey).getId();
            String inputCode = fs.getValue("equipment_id_" + index);
            boolean sameWithOriginal = inputCode.equalsIgnoreCase(origialCode);

            if (!sameWithOriginal) {
                if (existedCodes.contains(inputCode)) {
                    fs.markLabel("equipment_id_" + index);
                    ve.addMessage("msg.validation.rm_em.equipment.id.duplicate");
                } else {
                    if (!inputCode.isEmpty()) {
                        existedCodes.add(fs.getValue("equipment_id_" + index));
                    }
                }
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Adds field errors for one equipment row into ve instead of throwing, so all fields of all
     * rows are reported in one pass. Name and id are checked for emptiness, cost per hour as a
     * positive float, purchase price as a positive integer with its own message keys, and the
     * purchase date as a date.
     */
    private void ValidateEmEquipmentValues(FormSetting<?> fs, CtuResourceBundle rb, ValidationException ve, Integer index) {
        BasicValidation.validateEmpty(fs, "equipment_name_" + index, rb.getString("wm.label.rm_embs_equipment_name"),
                false, ve);

        BasicValidation.validateEmpty(fs, "equipment_id_" + index, rb.getString("wm.label.rm_embs_equipment_id"), false,
                ve);

        BasicValidation.validatePositiveFloat(fs, "equipment_cost_per_hour_" + index,
                rb.getString("wm.label.rm_embs_equipment_costPerHour"), false, true, ve, true);

        BasicValidation.validatePositiveInteger(fs, "equipment_purchase_price_" + index,
                rb.getString("wm.label.rm_embs_equipment_purchasePrice"), false, true, ve, true,
                "msg.validation.no_value", "msg.validation.non_negative_int",
                "msg.validation.rm_em.equipment.purchase.price.bad.format");

        BasicValidation.validateDate(fs, "equipment_purchase_at_" + index,
                rb.getString("wm.label.rm_embs_equipment_purchasedAt"), true, false, ve);
    }

    /**
     * Only the target is checked. A key of 0 skips the lookup entirely, so moving to the root is
     * never refused on account of equipment.
     */
    private void validateFormSettingToDoMoveCategories(int companyKey, EquipmentTreeRoot emTreeRoot, int categoryKey,
            WebContext cont) throws ValidationException {
        // 检查target categoryKey下 是否已经存在了equipment,如果存在,则报错
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        ValidationException ve = new ValidationException();

        if (categoryKey != 0 && emTreeRoot.getCategory(categoryKey).hasEquipments()) {
            ve.addMessage(rb.getString("msg.validation.rm_em.moce.category.target.had.equipment"));
        }

        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Checks each row in "row_indexes" with the shared equipment field rules. It rejects an id
     * already used in the company or by an earlier row; the list grows as rows are accepted, and
     * the comparison is case-sensitive.
     */
    private void validateFormSettingToCreateEquipments(int companyKey, FormSetting<?> fs, WebContext cont)
            throws ValidationException, ServerException {
        List<String> existedEquipmentCodes = this.equipmentIF.getExistedEquipmentCodes(companyKey);
        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        ValidationException ve = new ValidationException();
        List<Integer> rowIndexs = fs.getIntegers("row_indexes");
        for (Integer index : rowIndexs) {

            ValidateEmEquipmentValues(fs, rb, ve, index);
            if (existedEquipmentCodes.contains(fs.getValue("equipment_id_" + index))) {
                fs.markLabel("equipment_id_" + index);
                ve.addMessage(rb.getString("msg.validation.rm_em.equipment.id.duplicate"));
            } else {
                existedEquipmentCodes.add(fs.getValue("equipment_id_" + index));
            }
        }
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * The two checks are independent, so a row with both fields empty gets two messages and two
     * marked labels.
     */
    private void validateEmptyOfUserInputCategoryNameAndCode(FormSetting<?> fs, CtuResourceBundle rb, ValidationException ve,
            int index) {

        if (fs.getValue("category_name_" + index).isEmpty()) {
            fs.markLabel("category_name_" + index);
            ve.addMessage("msg.validation.rm_em.category.name.is.empty");
        }

        if (fs.getValue("category_code_" + index).isEmpty()) {
            fs.markLabel("category_code_" + index);
            ve.addMessage("msg.validation.rm_em.category.code.is.empty");
        }
    }

    /**
     * Two gates, checked in order: the company must have the RM module, then the user must not be
     * external. Failure throws AccessViolationServerException rather than adding a form message,
     * so the action does not run.
     */
    private void checkUserCanViewEmbs(final WebContext cont) throws AccessViolationServerException {
        Company company = TMWMUtil.getCompany(cont);
        if (!company.hasRMModule()) {
            throw new AccessViolationServerException(String.format("Company %s dose not have RM module",
                    company.getCompanyId()));
        }

        User user = TMWMUtil.getUser(cont);
        if (user.isExternal()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " has no auth to view Equipment Managerment");
        }
    }

    /**
     * Returns the tree state stored for the current domain, creating one focused and opened on 0
     * the first time. The new state is stored before it is returned, so later requests in the same
     * domain find it.
     */
    private TreeRootState getEquipmentTreeRootState(final WebContext cont) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        TreeRootState state = (TreeRootState) this.session.getAttribute(cont, domainID, "equipment_tree_root_state");

        if (state != null) {
            return state;
        }

        state = new TreeRootState();
        state.focusAndOpen(0);

        this.session.setAttribute(cont, domainID, "equipment_tree_root_state", state);

        return state;
    }

    /**
     * Shared by the view and form handlers to apply navigation from the request to the session's
     * tree state. The state it returns is the one each handler puts into "state".
     */
    private TreeRootState controlTreeRootState(final WebContext cont, FormSetting fs) {
        TreeRootState state = getEquipmentTreeRootState(cont);
        int focusKey = fs.getInt("focusKey", 0, state.getFocusedNodeKey());
        int clickedKey = fs.getInt("clickedKey", -1);

        // No clickedKey (-1) means plain navigation: the state focuses and opens focusKey. Any
        // other value toggles that node instead. Example: focusKey=7 with no click gives
        // focusAndOpen(7).
        if (clickedKey == -1) {
            state.focusAndOpen(focusKey);
        } else {
            state.toggle(clickedKey);
        }

        return state;
    }

    /**
     * Collects every problem as a message and throws once, so the user sees all of them together.
     * A missing source or destination category, a destination that already has subcategories, an
     * empty selection and each unknown equipment key are all reported. Example: a missing
     * destination with nothing ticked gives two messages.
     */
    private void validationForMoveEquipments(EquipmentTreeRoot emTreeRoot, int sourceCategoryKey,
            int destinationCategoryKey, List<Integer> equipmentKeys, WebContext cont) throws ValidationException {

        ValidationException ve = new ValidationException();

        // 检查source category key是否存在,如果不存在,则报错
        if (emTreeRoot.getCategory(sourceCategoryKey) == null) {
            ve.addMessage("msg.validation.move.equipments.source.category.is.empty");
        }

        // 检查destination category key 是否存在,不存在报错
        if (emTreeRoot.getCategory(destinationCategoryKey) == null) {
            ve.addMessage("msg.validation.move.equipments.destination.category.is.empty");
        }
        // 如果目标分类下有子分类，则报错
        else if (emTreeRoot.getCategory(destinationCategoryKey).hasSubCategories()) {
            ve.addMessage("msg.validation.rm_em.moce.category.target.had.category");
        }
        // 没有被选中的equipment,或被选中的equipment的key没有被找到,则报错
        if (equipmentKeys.size() == 0) {
            ve.addMessage("msg.validation.at.least.one.equipment.to.move");
        } else {
            // One message per unknown key, with the key as its argument.
            for (Integer equipmentKey : equipmentKeys) {
                if (!emTreeRoot.hasEquipment(equipmentKey)) {
                    ve.addMessageWithArgs("msg.validation.rm_em.equipment.not.found", equipmentKey);
                }
            }
        }

        if (ve.hasMessage()) {
            throw ve;
        }
    }

}
