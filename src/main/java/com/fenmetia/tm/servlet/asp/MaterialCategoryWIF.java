/*
 * Serves the material-category pages of the ASP request dispatcher. It registers named commands
 * that read form input, load the company's material category tree from the material service,
 * validate, apply changes through that service, and choose a template to render. Most features
 * come as a pair: a display command that fills the web context and form setting, and a "do"
 * command that validates first. When validation fails, the "do" command stores the messages (and
 * usually the posted form), forwards back to the display command and returns; otherwise it commits
 * and shows a done message whose continue button leads to the category view. The tree is loaded
 * again for each request, and the only state kept across requests is the tree's open and focus
 * state, held in the virtual session per domain.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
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
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.TreeRootState;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.MaterialIF;
import com.fenmetia.tm.server.batchprocess.MaterialCategoryBatchCreateExcelParser;
import com.fenmetia.tm.server.batchprocess.MaterialCategoryBatchManageExcelParser;
import com.fenmetia.tm.server.batchprocess.MaterialCategoryBatchUpdateExcelParser;
import com.fenmetia.tm.server.converter.MaterialCategoryConverter;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.util.SequenceNormalizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring instantiates this controller, and its only entry points are the anonymous ProcessRequest
 * handlers registered below.
 */
@Controller
public class MaterialCategoryWIF {

	@Autowired
	private Application app;

	/**
	 * Holds the per-domain tree open/focus state that getMaterialTreeRootState reads and creates.
	 */
	@Autowired
	private VirtualSession session;

	/**
	 * The dispatcher for the ASP qualifier. Commands are registered on it, and the "do" handlers
	 * use it to forward back to a display command after validation fails.
	 */
	@Autowired @Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private FileIF fileIF;

	/**
	 * Supplies the category tree for each handler and performs every create, update, archive,
	 * reorder and count used here.
	 */
	@Autowired
	private MaterialIF materialIF;

	/**
	 * Used only to find the company's temporary directory, where batch uploads are stored.
	 */
	@Autowired
	private CompanyIF companyIF;

	/**
	 * Runs after injection, so rm is already set when the commands are registered. Each handler
	 * checks the user is internal before any role check, and both checks throw before any data is
	 * read.
	 */
	@PostConstruct
	private void registerRequests() {

	// Viewing the tree only requires an internal user; the material_manage role is not checked
	// here.
	rm.registerProcessRequest("mm_view_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					viewAllCategories(cont);
				}

			});

	// The delete command archives the selected categories rather than removing them, and the
	// validation step refuses any category that still has children or materials.
	rm.registerProcessRequest("mm_do_delete_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					doArchiveCategories(cont);
				}

			});

	rm.registerProcessRequest("mm_sort_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					sortCategories(cont);
				}

			});

	rm.registerProcessRequest("mm_do_sort_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					doSortCategories(cont);
				}

			});

	rm.registerProcessRequest("mm_create_category", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					createCategory(cont);
				}

			});

	rm.registerProcessRequest("mm_do_create_category", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					doCreateCategory(cont);
				}

			});

	rm.registerProcessRequest("mm_update_category", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					updateCategory(cont);
				}

			});

	rm.registerProcessRequest("mm_do_update_category", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					doUpdateCategory(cont);
				}

			});

	rm.registerProcessRequest("mm_quick_update_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					quickUpdateCategories(cont);
				}

			});

	rm.registerProcessRequest("mm_do_quick_update_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					doQuickUpdateCategories(cont);
				}

			});

	// The create, update and manage batch commands all show the same page;
	// showCategoriesBatchFeature tells them apart by the command name it records as "ref".
	rm.registerProcessRequest("mm_batch_create_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					showCategoriesBatchFeature(cont);
				}

			});

	rm.registerProcessRequest("mm_batch_update_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					showCategoriesBatchFeature(cont);
				}

			});

	rm.registerProcessRequest("mm_batch_manage_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					showCategoriesBatchFeature(cont);
				}

			});

	rm.registerProcessRequest("mm_download_batch_template", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					downloadBatchTemplate(cont);
				}

			});

	rm.registerProcessRequest("mm_batch_do_create_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					doBatchCreateCategories(cont);
				}

			});

	rm.registerProcessRequest("mm_batch_do_update_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					doBatchUpdateCategories(cont);
				}

			});

	rm.registerProcessRequest("mm_batch_do_manage_categories", new ProcessRequest() {

				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					checkManageRole(cont);
					doBatchManageCategories(cont);
				}

			});

	// Selecting a category is a read-only picker, so it only needs the internal-user check.
	rm.registerProcessRequest("mm_select_material_category", new ProcessRequest() {

				@Override
				public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
					checkInternalAuthority(cont);
					selectMaterialCategory(cont);
				}
			});

	}

	/**
	 * Applies any open/close toggles from the request to the session tree state, then picks the
	 * node to show. For example, open=5 calls state.open(5); values of 0 or less are ignored.
	 */
	private void viewAllCategories(WebContext cont) throws ServerException {
		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);

		FormSetting fs = new FormSetting(cont.getRequest());

		TreeRootState state = getMaterialTreeRootState(cont);
		if(fs.getInt("open", 0) > 0) {
			state.open(fs.getInt("open", 0));
		}
		if(fs.getInt("close", 0) > 0) {
			state.close(fs.getInt("close", 0));
		}
		// Without a categoryKey parameter, the currently focused node is shown, and the focus is
		// left as it is.
		int categoryKey = fs.getInt("categoryKey", state.getFocusedNodeKey());
		// An unknown key throws InvalidParameterServerException before anything is put in the
		// context.
		checkCategoriesExist(tree, Arrays.asList(categoryKey));
		// Focus moves only when the key was sent explicitly, so plain reloads keep the user's
		// current focus.
		if(fs.containsKey("categoryKey")) {
			state.focusAndOpen(categoryKey);
		}

		cont.put("tree", tree);
		cont.put("state", state);
		cont.put("currentNode", tree.getTreeNode(categoryKey));

		TMWMUtil.setDisplay(cont, null, "material_main", "mm_view_categories");
	}

	/**
	 * Validation reads the form itself. If it fails, nothing is archived and the tree view is
	 * shown again with the messages.
	 */
	private void doArchiveCategories(WebContext cont) throws ServerException, SkipTemplateException {
		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);

		FormSetting<?> fs = new FormSetting(cont.getRequest());

		try {
			validateBeforeDoArchiveCategories(cont, tree);
		} catch(ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "mm_view_categories");
			return;
		}

		// The key list was already checked by the validator: it is non-empty, every key exists,
		// and the root is not included.
		List<Integer> categoryKeys = fs.getIntegers("selected_categories");
		materialIF.archiveCategories(companyKey, categoryKeys);

		TMWMUtil.setDoneMessage(cont, "msg.done.delete.material.category");
		// The continue button sends the posted categoryKey back to the view, so the user returns
		// to the node they were on.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "mm_view_categories", "categoryKey", fs.getValue("categoryKey"));
		TMWMUtil.setDisplay(cont, null, "material_main", null);
	}

	/**
	 * Checks run in order: an empty selection gives a ValidationException; an unknown key or the
	 * root key 0 throws InvalidParameterServerException, which the caller does not catch, so it
	 * propagates instead of redisplaying the page.
	 */
	private void validateBeforeDoArchiveCategories(WebContext cont, MaterialTreeRoot tree) throws ValidationException, ServerException {
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		List<Integer> categoryKeys = fs.getIntegers("selected_categories");
		if(categoryKeys.isEmpty()) {
			throw new ValidationException("msg.validation.at.least.one.category.to.delete");
		}
		checkCategoriesExist(tree, categoryKeys);
		if(categoryKeys.contains(0)) {
			throw new InvalidParameterServerException("Cannot delete root category");
		}

		CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
		ValidationException ve = new ValidationException();
		// Every non-empty category adds its own message before anything is thrown, so all problems
		// are reported together. For example, selecting 3 (which has subcategories) and 7 (which
		// has materials) yields two messages, each naming its category.
		for(Integer key : categoryKeys) {
			MaterialCategory category = tree.getCategory(key);
			if(!isCategoryEmpty(category)) {
				ve.addMessage(rb.getStringWithArgs("msg.validation.category.is.not.empty", category.getName()));
			}
		}
		if(ve.hasMessage()) {
			throw ve;
		}
	}

	private void sortCategories(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());

		// A missing categoryKey becomes -1, which the existence check below then has to accept or
		// reject.
		int categoryKey = fs.getInt("categoryKey", -1);

		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);
		checkCategoriesExist(tree, Arrays.asList(categoryKey));
		MaterialCategory category = tree.getCategory(categoryKey);

		cont.put("category", category);

		TMWMUtil.setDisplay(cont, null, "material_main", "mm_sort_categories");
	}

	/**
	 * Reorders the direct children of the posted category using the seq_no_<childKey> fields, then
	 * renders the sort page again with the saved order.
	 */
	private void doSortCategories(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());

		int categoryKey = fs.getInt("categoryKey", -1);

		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);
		MaterialCategory category = tree.getCategory(categoryKey);

		// create seq normalizer from the category
		SequenceNormalizer<Integer> normalizer = SequenceNormalizer.create();
		for(MaterialCategory subBase : category.getSubBases()) {
			String name = "seq_no_" + subBase.getCategoryKey();
			// Values are read as doubles, so fractional entries such as 2.5 are accepted, and a
			// child without a posted field keeps its current sequence number.
			normalizer.add(subBase.getCategoryKey(), fs.getDouble(name, subBase.getSeqNo()));
		}

		// calculate the new sequence
		normalizer.normalize();

		// then update the category with the new sequence
		materialIF.updateCategorySeqNos(companyKey, normalizer.getEntities(), normalizer.getNormalizedSeqNo());

		// The tree loaded earlier holds the old order, so it is loaded again after the update to
		// render what was saved.
		MaterialTreeRoot newTree = materialIF.getMaterialTreeRoot(companyKey);
		MaterialCategory newCategory = newTree.getCategory(categoryKey);

		cont.put("category", newCategory);

		TMWMUtil.setDisplay(cont, null, "material_main", "mm_sort_categories");
	}

	private void createCategory(WebContext cont) throws ServerException {
		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);

		// The form is stored back into the context so the template shows posted values. After a
		// failed doCreateCategory, that method has already put the posted form in the context
		// before forwarding here.
		FormSetting fs = TMWMUtil.tryGetFormSetting(cont);

		int categoryKey = fs.getInt("categoryKey", -1);
		checkCategoriesExist(tree, Arrays.asList(categoryKey));

		cont.put("category", tree.getCategory(categoryKey));
		cont.put("tree", tree);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "material_main", "mm_create_category");
	}

	/**
	 * The posted categoryKey is the parent of the new category. Checking uniqueness needs the new
	 * ID alongside every ID in the tree, and the new name alongside the names of the parent's
	 * direct children.
	 */
	private void doCreateCategory(WebContext cont) throws ServerException, SkipTemplateException {
		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();

		FormSetting fs = new FormSetting(cont.getRequest());

		int categoryKey = fs.getInt("categoryKey", -1);

		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);
		checkCategoriesExist(tree, Arrays.asList(categoryKey));

		// IDs must be unique across the whole company tree, so every existing category's ID is
		// appended after the new one.
		List<String> categoryIds = new LinkedList<>();
		List<MaterialCategory> allCategories = tree.getAllCategories();
		categoryIds.add(fs.getValue("category_id"));
		for(MaterialCategory materialCategory : allCategories) {
			categoryIds.add(materialCategory.getCategoryId());
		}

		List<String> categoryNames = new LinkedList<>();
		List<MaterialCategory> subCategories = tree.getChildCategories(categoryKey);
		categoryNames.add(fs.getValue("category_name"));
		for(MaterialCategory category : subCategories) {
			// Whatever getChildCategories returns, only categories whose parent is categoryKey
			// count as siblings. For example, a parent with children "Steel" and "Copper" plus a
			// posted name "Steel" gives [Steel, Steel, Copper], which triggers the duplicate-name
			// message.
			if(category.getParentObjKey() == categoryKey) {
				categoryNames.add(category.getName());
			}
		}

		MaterialCategoryConverter c = new MaterialCategoryConverter();
		try {
			validateCreateCategory(categoryKey, companyKey, tree, categoryIds, categoryNames, fs);
		} catch(ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			// The posted form is stored before forwarding, so the create page shows the user's
			// input again next to the messages.
			rm.forwardRequest(cont, "mm_create_category");
			return;
		}

		materialIF.createCategory(c.convertCategoryFromFsForCreate(companyKey, fs));

		TMWMUtil.setDoneMessage(cont, "msg.done.create.material.category");
		// The continue button returns to the parent under which the category was created.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "mm_view_categories", "categoryKey", String.valueOf(categoryKey));
		TMWMUtil.setDisplay(cont, null, "material_main", null);
	}

	/**
	 * All three checks add to one ValidationException before it is thrown, so an empty name, an
	 * empty ID and duplicates are all reported together.
	 */
	private void validateCreateCategory(int categoryKey, int companyKey, MaterialTreeRoot tree, List<String> categoryIds, List<String> categoryNames, FormSetting fs)
			throws ValidationException, ServerException {
		ValidationException ve = new ValidationException();

		validateCategoryName("category_name", fs, ve);
		validateCategoryId("category_id", fs, ve);
		validateCategoryIdAndNameUnique(categoryIds, categoryNames, ve);

		if(ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * Marking the label lets the template highlight the offending field. The same method serves
	 * the indexed category_name_<n> fields in quick update.
	 */
	private void validateCategoryName(String fieldName, FormSetting fs, ValidationException ve) {
		if(fs.getValue(fieldName).isEmpty()) {
			fs.markLabel(fieldName);
			ve.addMessage("msg.validation.material.category.name.is.empty");
			return;
		}
	}


	/**
	 * Each list is scanned linearly, and at most one message is added per kind, however many
	 * duplicates there are. For example, IDs [A, B, A] add the ID-duplicate message once, and
	 * empty strings count as equal to each other.
	 */
	private void validateCategoryIdAndNameUnique(List<String> categoryIds, List<String> categoryNames, ValidationException ve) {
		//category ID has to be unique on company level
		List<String> categories = new LinkedList<>();
		boolean isReapt = false;
		for(String id : categoryIds) {
			if(categories.contains(id)) {
				isReapt = true;
				continue;
			}
			categories.add(id);
		}
		if(isReapt) {
			ve.addMessage("msg.validation.material.category.id.duplicate");
		}

		categories.clear();
		isReapt = false;
		//category name has to be unique on tree level
		for(String name : categoryNames) {
			if(categories.contains(name)) {
				isReapt = true;
				continue;
			}
			categories.add(name);
		}
		if(isReapt) {
			ve.addMessage("msg.validation.material.category.name.duplicate.in.tree.level");
		}

		if(ve.hasMessage()) {
			return;
		}
	}

	/**
	 * The default of "" makes a missing field count as empty rather than fail.
	 */
	private void validateCategoryId(String fieldName, FormSetting<?> fs, ValidationException ve) {
		String categoryId = fs.getValue(fieldName, "");
		if(categoryId.isEmpty()) {
			ve.addMessage("msg.validation.material.category.id.is.empty");
			return;
		}
	}

	/**
	 * Reuses a form setting already in the context, as happens when doUpdateCategory forwards here
	 * after a failure; otherwise it builds one from the request. The converter then fills the form
	 * from the stored category.
	 */
	private void updateCategory(WebContext cont) throws ServerException {
		FormSetting fs = TMWMUtil.getFormSetting(cont);
		if(fs == null) {
			fs = new FormSetting(cont.getRequest());
		}

		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);

		int categoryKey = fs.getInt("categoryKey", -1);
		checkCategoriesExist(tree, Arrays.asList(categoryKey));
		MaterialCategory category = tree.getCategory(categoryKey);
		MaterialCategoryConverter c = new MaterialCategoryConverter();
		c.convertCategoryToFsForUpdate(category, fs);

		cont.put("tree", tree);
		cont.put("category", category);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "material_main", "mm_update_category");
	}

	private void doUpdateCategory(WebContext cont) throws ServerException, SkipTemplateException {
		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();

		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		// Unlike the other handlers, a missing key defaults to 0, the root, and
		// validateUpdateCategory skips every check for the root.
		int categoryKey = fs.getInt("categoryKey", 0);
		checkCategoriesExist(tree, Arrays.asList(categoryKey));

		try {
			MaterialCategory category = tree.getCategory(categoryKey);

			List<String> categoryIds = new LinkedList<>();
			List<MaterialCategory> allCategories = tree.getAllCategories();
			// The edited category's stored ID is replaced by the posted one, and all other IDs in
			// the tree are kept, so the category's own unchanged ID is never counted as a
			// duplicate of itself.
			for(MaterialCategory materialCategory : allCategories) {
				if(categoryKey == materialCategory.getCategoryKey()) {
					categoryIds.add(fs.getValue("category_id"));
				} else {
					categoryIds.add(materialCategory.getCategoryId());
				}
			}

			List<String> categoryNames = new LinkedList<>();
			// Names are compared only among children of the edited category's parent. For example,
			// siblings 8 "Wire" and 9 "Rod", with key 9 posted as "Wire", give [Wire, Wire] and
			// the duplicate-name message.
			List<MaterialCategory> subCategories = tree.getChildCategories(category.getParentObjKey());
			for(MaterialCategory subCategory : subCategories) {
				if(subCategory.getParentObjKey() == category.getParentObjKey()) {
					if(categoryKey == subCategory.getCategoryKey()) {
						categoryNames.add(fs.getValue("category_name"));
					} else {
						categoryNames.add(subCategory.getName());
					}
				}
			}

			validateUpdateCategory(category, tree, categoryIds, categoryNames, fs);
		} catch(ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			// Only ValidationException is caught here; an unknown key was already rejected above
			// with InvalidParameterServerException.
			rm.forwardRequest(cont, "mm_update_category");
			return;
		}

		MaterialCategoryConverter c = new MaterialCategoryConverter();

		materialIF.updateCategory(companyKey, c.convertCategoryFromFsForUpdate(categoryKey, fs));

		TMWMUtil.setDoneMessage(cont, "msg.done.update.material.category");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "mm_view_categories", "categoryKey", String.valueOf(categoryKey));
		TMWMUtil.setDisplay(cont, null, "material_main", null);
	}

	private void validateUpdateCategory(MaterialCategory category, MaterialTreeRoot tree, List<String> categoryIds, List<String> categoryNames, FormSetting<?> fs) throws ValidationException, ServerException {
		ValidationException ve = new ValidationException();

		// The root category skips name, ID and uniqueness checks, so its posted form goes straight
		// to the converter.
		if(!category.isRoot()) {
			validateCategoryName("category_name", fs, ve);
			validateCategoryId("category_id", fs, ve);
			validateCategoryIdAndNameUnique(categoryIds, categoryNames, ve);
		}

		if(ve.hasMessage()) {
			throw ve;
		}
	}

	/**
	 * categoryKey is the parent currently viewed, and selected_categories are the children to edit
	 * inline. The converter writes the selected categories into the form's rows for the
	 * quick-update page.
	 */
	private void quickUpdateCategories(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting<?> fs = TMWMUtil.tryGetFormSetting(cont);

		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);

		int categoryKey = fs.getInt("categoryKey", -1);
		List<Integer> selectedKeys = fs.getIntegers("selected_categories");

		try {
			validateBeforeQuickUpdateCategories(tree, categoryKey, selectedKeys);
		} catch(ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			// An empty selection sends the user back to the tree view with the message, and no
			// form is stored.
			rm.forwardRequest(cont, "mm_view_categories");
			return;
		}

		MaterialCategoryConverter c = new MaterialCategoryConverter();
		c.convertCategoriesToFsForQuickUpdate(tree.getCategories(selectedKeys), fs);

		cont.put("tree", tree);
		cont.put("parent", tree.getCategory(categoryKey));
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "material_main", "mm_quick_update_categories");
	}

	/**
	 * Unknown keys throw InvalidParameterServerException, which quickUpdateCategories does not
	 * catch. With an empty selection the existence loop does nothing, and the empty check then
	 * raises the validation message.
	 */
	private void validateBeforeQuickUpdateCategories(MaterialTreeRoot tree, int categoryKey, List<Integer> selectedKeys) throws ValidationException, InvalidParameterServerException {
		checkCategoriesExist(tree, Arrays.asList(categoryKey));
		checkCategoriesExist(tree, selectedKeys);
		if(selectedKeys.isEmpty()) {
			throw new ValidationException("msg.validation.at.least.one.category.to.update");
		}

	}

	private void doQuickUpdateCategories(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(companyKey);

		int categoryKey = fs.getInt("categoryKey", -1);
		try {
			// The posted rows are validated as a whole before anything is converted, so a single
			// bad row prevents every update.
			validateBeforeDoQuickUpdateCategories(categoryKey, tree, fs);
		} catch(ValidationException e) {
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			rm.forwardRequest(cont, "mm_quick_update_categories");
			return;
		}

		MaterialCategoryConverter c = new MaterialCategoryConverter();
		List<MaterialCategory> bases = c.convertCategoriesFromFsForQuickUpdate(fs);

		materialIF.updateCategories(companyKey, bases);

		TMWMUtil.setDoneMessage(cont, "msg.done.update.material.category");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "mm_view_categories", "categoryKey", String.valueOf(categoryKey));
		TMWMUtil.setDisplay(cont, null, "material_main", null);
	}

	/**
	 * Both maps are keyed by category key, so a posted row replaces the stored value for its
	 * category instead of adding to it. IDs cover the whole tree, while names cover only direct
	 * children of parentObjKey.
	 */
	private void validateBeforeDoQuickUpdateCategories(int parentObjKey, MaterialTreeRoot tree, FormSetting<?> fs) throws ValidationException, ServerException {
		ValidationException ve = new ValidationException();

		Map<Integer, String> categoryIdMap = new HashMap<>();
		List<MaterialCategory> allCategories = tree.getAllCategories();
		for(MaterialCategory category : allCategories) {
			categoryIdMap.put(category.getCategoryKey(), category.getCategoryId());
		}

		Map<Integer, String> categoryNameMap = new HashMap<>();
		List<MaterialCategory> subCategories = tree.getChildCategories(parentObjKey);
		for(MaterialCategory subCategory : subCategories) {
			if(subCategory.getParentObjKey() == parentObjKey) {
				categoryNameMap.put(subCategory.getCategoryKey(), subCategory.getName());
			}
		}

		//render user modified ID and Name to map
		List<Integer> indexs = fs.getIntegers("row_indexes");
		for(int i = 0; i < indexs.size(); i++) {
			// A row without a key is filed under -1 in both maps, and that key then goes through
			// the existence check in the next loop.
			int categoryKey = fs.getInt("category_key_" + String.valueOf(indexs.get(i)), -1);
			categoryIdMap.put(categoryKey, fs.getValue("category_id_" + String.valueOf(indexs.get(i))));
			categoryNameMap.put(categoryKey, fs.getValue("category_name_" + String.valueOf(indexs.get(i))));
		}

		//validate user modified ID and Name
		for(Integer index : fs.getIntegers("row_indexes")) {
			int categoryKey = fs.getInt("category_key_" + index, -1);
			// An unknown key throws InvalidParameterServerException immediately, which the caller
			// does not catch, instead of adding a message.
			checkCategoriesExist(tree, Arrays.asList(categoryKey));
			validateCategoryName("category_name_" + index, fs, ve);
			validateCategoryId("category_id_" + index, fs, ve);
		}

		//validate the ID and Name from map
		List<String> categoryIds = new LinkedList<>();
		// Only the map values are compared, so each category contributes exactly one ID and at
		// most one name.
		for(String id : categoryIdMap.values()) {
			categoryIds.add(id);
		}
		List<String> categoryNames = new LinkedList<>();
		for(String name : categoryNameMap.values()) {
			categoryNames.add(name);
		}
		validateCategoryIdAndNameUnique(categoryIds, categoryNames, ve);

		if(ve.hasMessage()) {
			throw ve;
		}

	}

	/**
	 * The "do" batch handlers put "ref" themselves before forwarding, and this check keeps that
	 * value. On a direct request, the command name becomes the ref, which tells the page and the
	 * template download which batch mode is active.
	 */
	private void showCategoriesBatchFeature(WebContext cont) {
		if(!cont.containsKey("ref")) {
			cont.put("ref", TMWMUtil.getCommandName(cont));
		}
		TMWMUtil.setDisplay(cont, null, "material_main", "mm_categories_batch_feature");
	}

	private void downloadBatchTemplate(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		String ref = fs.getValue("ref");
		CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();

		// Only the manage mode has a downloadable template; any other ref, including a missing
		// one, throws InvalidParameterServerException.
		if("mm_batch_manage_categories".equals(ref)) {
			int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();
			Workbook wb = materialIF.createBatchManageCategoryTemplate(companyKey, rb);
			// The workbook is written to memory first so the whole file can be sent in one call.
			// An IOException from writing or sending is wrapped in ServerException.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				wb.write(out);
				SimpleFiles.sendFile(cont, out.toByteArray(), "sample.xls", "application/vnd.ms-excel");
			} catch(IOException e) {
				throw new ServerException("Unable to output batch template", e);
			}
		} else {
			throw new InvalidParameterServerException("Unknown ref : " + ref);
		}
	}

	/**
	 * The parser receives the current tree. Parse problems arrive as ValidationException and send
	 * the user back to the batch-create page with the same ref and the posted form.
	 */
	private void doBatchCreateCategories(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(TMWMUtil.getCompany(cont).getCompanyKey());
		MaterialCategoryBatchCreateExcelParser parser = new MaterialCategoryBatchCreateExcelParser(tree);

		UploadedFile uFile = null;

		try {
			// The upload is saved under the company's temporary directory, and the finally block
			// deletes it on every path, including failed parsing.
			uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(TMWMUtil.getCompany(cont)));
			if(uFile == null) {
				throw new ValidationException("wm.label.please_select_upload_files");
			}
			parser.parse(uFile.getFile());
		} catch(ValidationException e) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			cont.put("ref", "mm_batch_create_categories");
			rm.forwardRequest(cont, "mm_batch_create_categories");
			return;
		} finally {
			FileUtil.deleteFile(uFile);
		}


		TMWMUtil.setDoneMessage(cont, "msg.done.create.material.category");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "mm_view_categories", "categoryKey", fs.getValue("categoryKey"));
		TMWMUtil.setDisplay(cont, null, "material_main", null);
	}

	private void doBatchUpdateCategories(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(TMWMUtil.getCompany(cont).getCompanyKey());
		MaterialCategoryBatchUpdateExcelParser parser = new MaterialCategoryBatchUpdateExcelParser(tree);

		UploadedFile uFile = null;

		try {
			uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(TMWMUtil.getCompany(cont)));
			if(uFile == null) {
				throw new ValidationException("wm.label.please_select_upload_files");
			}
			parser.parse(uFile.getFile());
		} catch(ValidationException e) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			cont.put("ref", "mm_batch_update_categories");
			rm.forwardRequest(cont, "mm_batch_update_categories");
			return;
		} finally {
			FileUtil.deleteFile(uFile);
		}

		// The update runs only after parsing succeeded, using the parser's result.
		materialIF.updateCategories(TMWMUtil.getCompany(cont).getCompanyKey(), parser.getResult());

		TMWMUtil.setDoneMessage(cont, "msg.done.update.material.category");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "mm_view_categories", "categoryKey", fs.getValue("categoryKey"));
		TMWMUtil.setDisplay(cont, null, "material_main", null);
	}

	/**
	 * Creates and updates categories from one uploaded sheet. The parser's result maps category
	 * keys to categories: negative keys are new rows, and zero or positive keys are existing
	 * categories to update.
	 */
	private void doBatchManageCategories(WebContext cont) throws ServerException, SkipTemplateException {
		FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

		MaterialTreeRoot tree = materialIF.getMaterialTreeRoot(TMWMUtil.getCompany(cont).getCompanyKey());
		MaterialCategoryBatchManageExcelParser parser = new MaterialCategoryBatchManageExcelParser(tree);

		UploadedFile uFile = null;

		try {
			uFile = TMWMUtil.getUploadedFile(fs, companyIF.getTmpDir(TMWMUtil.getCompany(cont)));
			if(uFile == null) {
				throw new ValidationException("wm.label.please_select_upload_files");
			}
			parser.parse(uFile.getFile());
		} catch(ValidationException e) {
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, e.getMessages());
			cont.put("ref", "mm_batch_manage_categories");
			rm.forwardRequest(cont, "mm_batch_manage_categories");
			return;
		} finally {
			FileUtil.deleteFile(uFile);
		}

		// new categories carry negative keys; create them in descending key order
		Map<Integer, MaterialCategory> createMap = new TreeMap<>(new Comparator<Integer>() {

			public int compare(Integer o1, Integer o2) {
				// Reversing the operands orders keys from high to low. For example, compare(-1,
				// -2) = -2 - (-1) = -1, so the creation order is -1, -2, -3.
				return o2.intValue() - o1.intValue();
			}
		});
		List<MaterialCategory> updateList = new LinkedList<>();

		for(Map.Entry<Integer, MaterialCategory> entry : parser.getResult().entrySet()) {
			if(entry.getKey() < 0) {
				createMap.put(entry.getKey(), entry.getValue());
			} else {
				updateList.add(entry.getValue());
			}
		}

		try {
			// The parser's parent IDs for new rows go along with them. Any exception during
			// creation is wrapped in ServerException, so the updates below run only if every
			// creation succeeded.
			materialIF.createCategories(tree, createMap, parser.getNewMaterialCategoryParentIds());
		} catch(Exception e) {
			throw new ServerException("Fail to create material categories", e);
		}
		materialIF.updateCategories(TMWMUtil.getCompany(cont).getCompanyKey(), updateList);

		TMWMUtil.setDoneMessage(cont, "msg.done.manage.material.category");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "mm_view_categories", "categoryKey", fs.getValue("categoryKey"));
		TMWMUtil.setDisplay(cont, null, "material_main", null);
	}

	private void selectMaterialCategory(WebContext cont) throws ServerException {
		int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();

		FormSetting<?> input = TMWMUtil.newFormSetting(cont);

		cont.put("tree", materialIF.getMaterialTreeRoot(companyKey));
		// No main layout name is given to setDisplay, and Printable is set, so the picker is
		// rendered with its own template alone.
		cont.put("Printable", true);

		TMWMUtil.setFormSetting(cont, input);
		TMWMUtil.setDisplay(cont, null, null, "mm_select_material_category");
	}

	/**
	 * Returns false as soon as subcategories exist, without querying the service; otherwise the
	 * category is empty only when it holds zero materials.
	 */
	private boolean isCategoryEmpty(MaterialCategory category) throws ServerException {
		if(category.hasSubCategories()) {
			return false;
		}
		int count = materialIF.countMaterials(category.getCompanyKey(), category.getCategoryKey());
		return count == 0;
	}

	/**
	 * State is stored per domain under "material_tree_state". On first use it is created focused
	 * on and open at the root key 0, and later calls return the stored object.
	 */
	private TreeRootState getMaterialTreeRootState(WebContext cont) {
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		TreeRootState state = (TreeRootState) session.getAttribute(cont, domainID, "material_tree_state");
		if(state != null) {
			return state;
		}
		state = new TreeRootState();
		state.focusAndOpen(0);
		session.setAttribute(cont, domainID, "material_tree_state", state);
		return state;
	}

	/**
	 * External users are refused for every command in this controller, with the user key in the
	 * exception message.
	 */
	private void checkInternalAuthority(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		if(user.isExternal()) {
			throw new AccessViolationServerException(
					String.format("User %s dose not allowed to access material categories", user.getUserKey()));
		}
	}

	/**
	 * Required for every command that changes categories or shows an editing page.
	 */
	private void checkManageRole(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		if(!user.hasRole("material_manage")) {
			throw new AccessViolationServerException(
					String.format("User %s dose not have role %s", user.getUserKey(), "material_manage"));
		}
	}

	/**
	 * Stops at the first missing key. An empty list passes, so callers that need at least one key
	 * check that separately.
	 */
	private void checkCategoriesExist(MaterialTreeRoot tree, List<Integer> categoryKeys)
			throws InvalidParameterServerException {
		for(Integer categoryKey : categoryKeys) {
			if(!tree.hasNode(categoryKey)) {
				throw new InvalidParameterServerException(
						String.format("Category %s dose not exist in the tree", categoryKey));
			}
		}
	}

}
