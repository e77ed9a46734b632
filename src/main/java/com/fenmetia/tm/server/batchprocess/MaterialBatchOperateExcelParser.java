/*
 * Reads an uploaded Excel workbook of parts rows and bill-of-materials rows. It sorts each valid
 * row into lists of materials to create, instances to add, update, publish or change status, and
 * BOM items to add or update, and keeps each entry's 1-based sheet row number beside it. For each
 * of the optional Parts and BOM sheets, parse finds the CODE row, flattens the rows below it into
 * one FormSetting keyed by column name and row index, validates the rows, then resolves them
 * against stored materials through MaterialIF. Every problem goes into one shared
 * ValidationException, which parse throws at the end if it holds any message. Results and messages
 * are never cleared, so each instance serves one parse.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.Material;
import com.fenmetia.tm.data.MaterialCategory;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialTreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.MaterialIF;
import com.fenmetia.tm.server.UdaIF;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class MaterialBatchOperateExcelParser
{

    @Autowired
    private MaterialIF materialIF;

    @Autowired
    private UdaIF udaIF;

    /**
     * The user's message bundle turns message keys into text, which then gets the PARTS or BOM
     * prefix before it is recorded.
     */
    private CtuResourceBundle rb;

    private static final Logger LOG = LoggerFactory.getLogger(MaterialBatchOperateExcelParser.class);

    /**
     * Collects the messages from both sheets. The per-row checks copy their messages in here and
     * carry on, so one parse reports every bad row at once.
     */
    private final ValidationException ve;

    /**
     * Materials with no stored counterpart, to be created. Each entry sits at the same index as
     * its sheet row in newMaterialResultRows, because the two lists are always appended together.
     */
    private final List<MaterialInstance> newMaterialResult;

    private final List<Integer> newMaterialResultRows;

    /**
     * New revisions of a stored status 1 instance, made by row status 0. Paired by index with
     * newMaterialInstanceResultRows.
     */
    private final List<MaterialInstance> newMaterialInstanceResult;

    private final List<Integer> newMaterialInstanceResultRows;

    /**
     * Edited copies of a stored status 0 instance, made by row status 0. Paired by index with
     * updateMaterialInstanceResultRows.
     */
    private final List<MaterialInstance> updateMaterialInstanceResult;

    private final List<Integer> updateMaterialInstanceResultRows;

    /**
     * Copies to publish, made by row status 1. Paired by index with
     * publishMaterialInstanceResultRows.
     */
    private final List<MaterialInstance> publishMaterialInstanceResult;

    private final List<Integer> publishMaterialInstanceResultRows;

    /**
     * Copies whose row status is 3. Paired by index with updateMaterialInstanceStatusResultRows.
     */
    private final List<MaterialInstance> updateMaterialInstanceStatusResult;

    private final List<Integer> updateMaterialInstanceStatusResultRows;

    /**
     * Items new to the parent's BOM. Paired by index with addBomItemResultRows.
     */
    private final List<BomItem> addBomItemResult;

    private final List<Integer> addBomItemResultRows;

    /**
     * Existing BOM items changed in place with the row's quantity, description and note. Paired by
     * index with updateBomItemResultRows.
     */
    private final List<BomItem> updateBomItemResult;

    private final List<Integer> updateBomItemResultRows;

    /**
     * Supplies the company key for lookups and the category list that category ids are resolved
     * against.
     */
    private final MaterialTreeRoot tree;

    private final User user;

    private final int companyKey;

    /**
     * Put before every message so the user can tell which sheet it came from.
     */
    private final static String PARTS = "[Parts] ";

    private final static String BOM = "[BOM] ";

    /**
     * Looks up a material by id within the tree's company. Callers treat a null result as not
     * found.
     */
    private MaterialInstance getMaterialInstanceById(String id) throws ServerException
    {
        return materialIF.findMaterialInstanceById(companyKey, id);
    }

    /**
     * The number lookup ignores case, so 'ab-1' finds a stored 'AB-1'.
     */
    private MaterialInstance getMaterialInstanceByNo(String materialNo) throws ServerException
    {
        return materialIF.findMaterialInstanceByNoIgnoreCase(companyKey, materialNo);
    }

    /**
     * Only sets up empty result lists and a fresh message holder; no file is read until parse.
     * Both tree and user are dereferenced here, so neither may be null.
     */
    public MaterialBatchOperateExcelParser(MaterialTreeRoot tree, User user)
    {
        ve = new ValidationException();
        newMaterialResult = Lists.newArrayList();
        newMaterialResultRows = Lists.newArrayList();
        newMaterialInstanceResult = Lists.newArrayList();
        newMaterialInstanceResultRows = Lists.newArrayList();
        updateMaterialInstanceResult = Lists.newArrayList();
        updateMaterialInstanceResultRows = Lists.newArrayList();
        publishMaterialInstanceResult = Lists.newArrayList();
        publishMaterialInstanceResultRows = Lists.newArrayList();
        updateMaterialInstanceStatusResult = Lists.newArrayList();
        updateMaterialInstanceStatusResultRows = Lists.newArrayList();
        addBomItemResult = Lists.newArrayList();
        addBomItemResultRows = Lists.newArrayList();
        updateBomItemResult = Lists.newArrayList();
        updateBomItemResultRows = Lists.newArrayList();
        this.tree = tree;
        this.user = user;
        this.rb = user.getResourceBundle();
        this.companyKey = tree.getCompanyKey();
    }

    /**
     * Any exception from reading or resolving, including a ServerException from a lookup, is
     * logged and becomes one generic file message instead of propagating. All collected messages
     * are then thrown together, so a normal return means neither sheet produced a message.
     */
    public void parse(File file) throws ValidationException
    {
        try
        {
            parseInternally(file);
        }
        catch (Exception e)
        {
            LOG.warn("Fail to parse excel to Material base", e);
            ve.addMessage("msg.validation.not_legal_org_excel_file");
        }
        if (ve.hasMessage())
        {
            throw ve;
        }
    }

    private void parseInternally(File file) throws Exception
    {
        // Both the stream and the workbook are closed when the block ends, including when a sheet
        // throws.
        try (FileInputStream in = new FileInputStream(file); Workbook wb = WorkbookFactory.create(in))
        {

        // Sheets are found by exact name. A missing sheet is skipped; a workbook with neither
        // sheet yields empty results and no message.
        Sheet sheetMaterial = wb.getSheet("Parts");

        Sheet sheetBom = wb.getSheet("BOM");

        int rowNumberOfCODERowMaterial = 0;

        int rowNumberOfCODERowBOM = 0;

        FormSetting materialFs = new FormSetting();

        FormSetting BOMFs = new FormSetting();

        if (sheetMaterial != null)
        {
            rowNumberOfCODERowMaterial = findRowNumberOfCODERow(sheetMaterial);

            if (rowNumberOfCODERowMaterial < 0)
            {
                LOG.warn("Sheet Parts doesn't have CODE row.");
                ve.addMessage(PARTS + rb.getString("msg.validation.read_excel_file_fails"));
            }

            materialFs = parseExceltoFormSetting(sheetMaterial, rowNumberOfCODERowMaterial);

            // Maps each material number and each id to the ascending set of sheet rows that use
            // it. For example, number X in rows 5 and 9 gives X -> {5, 9}, and any set of two or
            // more rows marks a duplicate. Keys are compared exactly, so case variants count as
            // different numbers here.
            Map<String, Set<Integer>> materialNos = Maps.newTreeMap();

            Map<String, Set<Integer>> materialIds = Maps.newTreeMap();

            for (int i = 0; i < materialFs.getInt("rows", 0); i++)
            {
                // rowNo is the 1-based sheet row stored by getDataArray and is used in every
                // message. i is the index among non-empty data rows and is the suffix of every
                // field key.
                int rowNo = materialFs.getInt("rowNo_" + i, -1);

                // The codes 8003 and 8001 give the key prefixes under which this row's number and
                // id were stored.
                String materialNo = materialFs.getValue(getFormSettingName(8003) + i, "");

                String materialId = materialFs.getValue(getFormSettingName(8001) + i, "");

                if (!materialNo.isEmpty())
                {
                    Set<Integer> rowNos = new TreeSet();

                    if (materialNos.get(materialNo) != null)
                    {
                        rowNos = materialNos.get(materialNo);
                    }
                    rowNos.add(rowNo);
                    materialNos.put(materialNo, rowNos);
                }
                if (!materialId.isEmpty())
                {
                    Set<Integer> rowNos = new TreeSet();

                    if (materialIds.get(materialId) != null)
                    {
                        rowNos = materialIds.get(materialId);
                    }
                    rowNos.add(rowNo);
                    materialIds.put(materialId, rowNos);
                }

            }

            // Validation must run before parseMaterialDataToResult. Besides collecting bad rows,
            // it stores each row's processed UDA values under udaValues_i, which createMaterial
            // and cloneMaterial read.
            Set<Integer> errorRowNos = validateMaterialData(materialFs, materialNos, materialIds);

            parseMaterialDataToResult(materialFs, errorRowNos);
        }

        if (sheetBom != null)
        {
            rowNumberOfCODERowBOM = findRowNumberOfCODERow(sheetBom);

            if (rowNumberOfCODERowBOM < 0)
            {
                LOG.warn("Sheet BOM doesn't have CODE row.");
                ve.addMessage(BOM + rb.getString("msg.validation.read_excel_file_fails"));
            }

            BOMFs = parseExceltoFormSetting(sheetBom, rowNumberOfCODERowBOM);

            // BOM rows are checked one at a time. A row is held back from resolution only when it
            // lacks a parent reference or a child reference.
            Set<Integer> errorRowNos = new TreeSet();

            for (int j = 0; j < BOMFs.getInt("rows", 0); j++)
            {
                int rowNo = BOMFs.getInt("rowNo_" + j, -1);

                if (validateBOMData(BOMFs, j, rowNo))
                {
                    errorRowNos.add(rowNo);
                }
            }

            parseBOMDataToResult(BOMFs, errorRowNos);
        }
        }

    }

    /**
     * Resolves each valid BOM row to a parent instance and a child instance, taking the id column
     * over the number column for each. It then updates the child's existing item in the parent's
     * BOM, or builds a new item. Rows in errorRowNos are skipped without a further message.
     */
    private void parseBOMDataToResult(FormSetting<?> BOMFs, Set<Integer> errorRowNos) throws ServerException
    {
        for (int j = 0; j < BOMFs.getInt("rows", 0); j++)
        {
            int rowNo = BOMFs.getInt("rowNo_" + j, -1);

            if (!errorRowNos.contains(rowNo))
            {
                String id = BOMFs.getValue(getFormSettingName(8001) + j, "");

                String no = BOMFs.getValue(getFormSettingName(8003) + j, "");

                String itemId = BOMFs.getValue(getFormSettingName(8033) + j, "");

                String itemNo = BOMFs.getValue(getFormSettingName(8035) + j, "");

                MaterialInstance instance = null;

                MaterialInstance subitem = null;

                if (!id.isEmpty())
                {
                    instance = getMaterialInstanceById(id);
                }
                else
                {
                    instance = getMaterialInstanceByNo(no);
                }

                if (!itemId.isEmpty())
                {
                    subitem = getMaterialInstanceById(itemId);
                }
                else
                {
                    subitem = getMaterialInstanceByNo(itemNo);
                }

                // A parent or child that cannot be found records a message and drops the row.
                if ((instance == null) || (subitem == null))
                {
                    ve.addMessageWithArgs(
                            BOM + rb.getString("msg.validation.batch.create.material.is.exist"), rowNo);
                    continue;
                }

                // A parent and child with the same material key are reported, but the row is still
                // added or updated. parse throws because of the message, so that result is never
                // handed out.
                if (instance.getMaterialKey() == subitem.getMaterialKey())
                {
                    ve.addMessageWithArgs(
                            BOM + rb.getString("msg.validation.bom.batch.update.item.is.duplicate"), rowNo);
                }

                Bom bom = instance.getBom();

                // The item found is changed directly, so the parent's Bom already holds the new
                // quantity, description and note. 1 is the default passed to getInt for the
                // quantity.
                if (bom.getBomItem(subitem.getMaterialKey()) != null)
                {
                    BomItem item = bom.getBomItem(subitem.getMaterialKey());

                    item.setQuantity(BOMFs.getInt("bom_quantity_" + j, 1));
                    item.setDescription(BOMFs.getValue("bom_desc_" + j, ""));
                    item.setNote(BOMFs.getValue("bom_note_" + j, ""));

                    updateBomItemResult.add(item);

                    updateBomItemResultRows.add(rowNo);
                }
                else
                {
                    // A new item copies the parent's instance key, material key and id, and the
                    // child's keys, revision, id, number, name, status, unit and price. The
                    // quantity, description and note come from the row.
                    BomItem item = new BomItem(instance.getMaterialInstanceKey(), instance.getMaterialKey(),
                            instance.getMaterialId(), subitem.getMaterialInstanceKey(), subitem.getMaterialKey(),
                            subitem.getRevision(), subitem.getMaterialId(), subitem.getMaterialNo(), subitem.getName(),
                            subitem.getStatus(), subitem.getUnit(), subitem.getPricePerUnit(),
                            BOMFs.getInt("bom_quantity_" + j, 1), BOMFs.getValue("bom_desc_" + j, ""),
                            BOMFs.getValue("bom_note_" + j, ""));

                    addBomItemResult.add(item);

                    addBomItemResultRows.add(rowNo);

                }

            }
        }
    }

    /**
     * Decides for each row without errors whether it creates a material or acts on a stored
     * instance. Rule1 means an empty id, rule2 an empty number, and rule3 a number that already
     * exists, matched without regard to case. A row is new when it has no id and either no number
     * or an unknown one. Otherwise the stored instance is found by id, or by number when no id is
     * given.
     */
    private void parseMaterialDataToResult(FormSetting<?> materialFs, Set<Integer> errorRowNos) throws ServerException
    {

        for (int i = 0; i < materialFs.getInt("rows", 0); i++)
        {
            int rowNo = materialFs.getInt("rowNo_" + i, -1);

            if (!errorRowNos.contains(rowNo))
            {

                String id = materialFs.getValue(getFormSettingName(8001) + i, "");

                String no = materialFs.getValue(getFormSettingName(8003) + i, "");

                // Rows that reach this point have a status from 0 to 3, because validation puts a
                // missing or out-of-range status into errorRowNos.
                int status = materialFs.getInt(getFormSettingName(8009) + i, -1);

                String revision = materialFs.getValue(getFormSettingName(8005) + i, "");

                boolean batchManageRule1 = id.isEmpty();

                boolean batchManageRule2 = no.isEmpty();

                boolean batchManageRule3 = false;

                if (!batchManageRule2)
                {
                    batchManageRule3 = materialIF.findMaterialInstanceByNoIgnoreCase(companyKey, no) != null;
                }

                // Statuses 1 and 3 are checked against the material_modify role first. With that
                // role, each such row records a message, and processing of the row still
                // continues.
                if ((status == 1) || (status == 3))
                {
                    if (user.hasRole("material_modify"))
                    {
                        if (status == 1)
                        {
                            ve.addMessageWithArgs(
                                    PARTS
                                            + rb.getString("msg.validation.batch.create.material.role.publish"),
                                    rowNo);
                        }
                        else
                        {
                            ve.addMessageWithArgs(
                                    PARTS
                                            + rb.getString("msg.validation.batch.create.material.role.disable"),
                                    rowNo);
                        }
                    }
                }

                // For example, an empty id with number 'P-7' not stored gives rule1 true and rule3
                // false, so a new material is created. The same row with 'P-7' already stored
                // falls to the else branch and is looked up by number.
                if (((batchManageRule1) && (batchManageRule2)) || ((batchManageRule1) && (!batchManageRule3)))

                {
                    if ((status == 0) || (status == 1) || (status == 3))
                    {
                        MaterialInstance mi = createMaterial(materialFs, i);

                        // A new material gets an empty BOM bound to itself.
                        mi.setBom(new Bom(mi, new ArrayList<BomItem>()));

                        newMaterialResult.add(mi);

                        newMaterialResultRows.add(rowNo);
                    }
                    else if (status == 2)
                    {
                        // Creating a material directly in status 2 is refused.
                        ve.addMessageWithArgs(
                                PARTS
                                        + rb.getString("msg.validation.batch.create.material.status.is.illage"),
                                rowNo);
                    }
                }
                else

                {

                    // Exactly one lookup happens: by id whenever one is given, even if a number is
                    // also filled in, otherwise by the number known to exist.
                    MaterialInstance mi = null;

                    if (!batchManageRule1)
                    {
                        mi = getMaterialInstanceById(id);
                    }
                    else if ((!batchManageRule2) && (batchManageRule3))
                    {
                        mi = getMaterialInstanceByNo(no);
                    }

                    if (mi == null)
                    {
                        ve.addMessageWithArgs(
                                PARTS + rb.getString("msg.validation.batch.create.material.is.exist"), rowNo);
                        continue;
                    }

                    // A stored instance with status 2 or 3 produces neither a result nor a
                    // message. A row status of 2 on any other instance is also passed over by the
                    // chain below.
                    if ((mi.getStatus() == 3) || (mi.getStatus() == 2))
                    {
                    }
                    else
                    {

                        if (status == 3)
                        {
                            updateMaterialInstanceStatusResult.add(cloneMaterial(materialFs, mi, i));

                            updateMaterialInstanceStatusResultRows.add(rowNo);
                        }
                        else if (status == 0)
                        {

                            // Against a stored status 1 instance, row status 0 asks for a new
                            // revision, and repeating the stored non-empty revision is refused.
                            // For example, stored 'B' with row 'B' records a message, while row
                            // 'C' adds a new instance. An empty stored revision never triggers the
                            // message.
                            if (mi.getStatus() == 1)
                            {
                                if ((revision.equals(mi.getRevision())) && (!mi.getRevision().isEmpty()))
                                {
                                    ve.addMessageWithArgs(
                                            PARTS
                                                    + rb.getString("msg.validation.batch.create.material.status.is.illage"),
                                            rowNo);
                                }
                                else
                                {
                                    newMaterialInstanceResult.add(cloneMaterial(materialFs, mi, i));

                                    newMaterialInstanceResultRows.add(rowNo);
                                }

                            }
                            else
                            {
                                // An update must carry both a number and a revision once the
                                // material has more than one instance or this instance was
                                // published. The messages are recorded, but the copy is still
                                // added.
                                Material material = materialIF.getMaterial(user.getCompanyKey(),
                                        mi.getMaterialKey());

                                boolean hasPublished = material.getInstances().size() > 1 || mi.isPublished();

                                if (hasPublished)
                                {
                                    if (no.isEmpty())
                                    {
                                        ve.addMessageWithArgs(
                                                PARTS
                                                        + rb.getString("msg.validation.batch.create.material.no.is.empty"),
                                                rowNo);
                                    }
                                    if (revision.isEmpty())
                                    {
                                        ve.addMessageWithArgs(
                                                PARTS
                                                        + rb.getString("msg.validation.batch.create.material.revision.is.empty"),
                                                rowNo);
                                    }
                                }
                                updateMaterialInstanceResult.add(cloneMaterial(materialFs, mi, i));

                                updateMaterialInstanceResultRows.add(rowNo);
                            }
                        }
                        else if (status == 1)
                        {

                            // Publishing checks canPublish and needs a number from either the row
                            // or the stored instance. Once the material has several instances, the
                            // row must also give a revision. As in the update branch, the copy is
                            // added whatever these checks record.
                            if (!mi.canPublish())
                            {
                                ve.addMessageWithArgs(PARTS
                                        + rb.getString("msg.dialog.batch.publish.material.invalid"), rowNo);
                            }

                            if ((batchManageRule2) && (mi.getMaterialNo().isEmpty()))
                            {
                                ve.addMessageWithArgs(
                                        PARTS
                                                + rb.getString("msg.validation.batch.create.material.no.is.empty"),
                                        rowNo);
                            }

                            Material material = materialIF.getMaterial(user.getCompanyKey(), mi.getMaterialKey());

                            if ((material.getInstances().size() > 1) && (revision.isEmpty()))
                            {
                                ve.addMessageWithArgs(
                                        PARTS
                                                + rb.getString("msg.validation.batch.create.material.revision.is.empty"),
                                        rowNo);
                            }
                            publishMaterialInstanceResult.add(cloneMaterial(materialFs, mi, i));

                            publishMaterialInstanceResultRows.add(rowNo);

                        }
                    }

                }

            }

        }

    }

    /**
     * Builds the edited copy of a stored instance. The keys, id, publish time and publisher,
     * last-modified time and current flag come from oldInstance, the modifier is the current user,
     * and every other field comes from row index. UDA values are read from udaValues_index, so
     * validateMaterialData must already have run for this index. Indexes 0 to 19 are read, so that
     * array needs at least 20 entries. The old instance's parent instances and BOM are set on the
     * copy.
     */
    private MaterialInstance cloneMaterial(FormSetting<?> fs, MaterialInstance oldInstance, int index) throws ServerException
    {
        MaterialCategory mc = getMaterialCategoryById(fs.getValue("category_id_" + index));

        String[] udaValues = (String[]) fs.getObject("udaValues_" + index);

        MaterialInstance clone = new MaterialInstance(oldInstance.getCompanyKey(),
                oldInstance.getMaterialInstanceKey(), oldInstance.getMaterialKey(), mc.getCategoryKey(),
                mc.getName(), oldInstance.getMaterialId(), user.getUserKey(), fs.getValue("material_no_" + index,
                        ""), fs.getValue("material_name_" + index, ""), fs.getValue("revision_" + index,
                                ""), oldInstance.getPublishedAt(), oldInstance.getPublishedBy(), fs.getValue(
                                        "published_desc_" + index, ""), fs.getInt("status_" + index,
                                                0), oldInstance.getLastModifiedAt(), fs.getValue("name_on_invoice_"
                                                        + index, ""), fs.getValue("model_" + index, ""),
                fs.getValue("manufacturer_" + index, ""), fs.getValue("manufacturer_location_" + index,
                        ""), fs.getValue("unit_" + index, ""), fs.getFloat("price_pre_unit_" + index, 0),
                fs.getInt("unit_pre_package_" + index, 0), fs.getInt("basic_quantity_" + index, 0),
                fs.getInt("lead_time_" + index, 0), fs.getInt("warranty_duration_" + index, 0), fs.getInt(
                        "maintenance_cycle_" + index, 0), fs.getValue("material_note_" + index, ""), udaValues[0],
                udaValues[1], udaValues[2], udaValues[3], udaValues[4], udaValues[5], udaValues[6], udaValues[7],
                udaValues[8], udaValues[9], udaValues[10], udaValues[11], udaValues[12], udaValues[13],
                udaValues[14], udaValues[15], udaValues[16], udaValues[17], udaValues[18], udaValues[19],
                oldInstance.getIsCurrentFlag());

        clone.setParentInstances(oldInstance.getParentInstances());

        clone.setBom(oldInstance.getBom());

        return clone;
    }

    /**
     * Builds an unsaved instance from row index. The company, instance and material keys and the
     * modifier are -1, the id, published description and current flag are empty, the publisher is
     * 0, and both timestamps are Timestamp(0). The category and UDA values are resolved as in
     * cloneMaterial.
     */
    private MaterialInstance createMaterial(FormSetting<?> fs, int index) throws ServerException
    {
        MaterialCategory mc = getMaterialCategoryById(fs.getValue("category_id_" + index));

        Timestamp timestamp = new Timestamp(0);

        String[] udaValues = (String[]) fs.getObject("udaValues_" + index);

        return new MaterialInstance(-1, -1, -1, mc.getCategoryKey(), mc.getName(), "", -1, fs.getValue(
                "material_no_" + index, ""), fs.getValue("material_name_" + index, ""), fs.getValue(
                        "revision_" + index, ""), timestamp, 0, "",
                fs.getInt("status_" + index, 0), timestamp, fs.getValue("name_on_invoice_" + index, ""), fs.getValue(
                        "model_" + index, ""), fs.getValue("manufacturer_" + index, ""), fs.getValue(
                                "manufacturer_location_" + index, ""), fs.getValue("unit_" + index,
                                        ""), fs.getFloat("price_pre_unit_" + index, 0),
                fs.getInt("unit_pre_package_" + index, 0), fs.getInt("basic_quantity_" + index, 0),
                fs.getInt("lead_time_" + index, 0), fs.getInt("warranty_duration_" + index, 0), fs.getInt(
                        "maintenance_cycle_" + index, 0), fs.getValue("material_note_" + index, ""), udaValues[0],
                udaValues[1], udaValues[2], udaValues[3], udaValues[4], udaValues[5], udaValues[6], udaValues[7],
                udaValues[8], udaValues[9], udaValues[10], udaValues[11], udaValues[12], udaValues[13],
                udaValues[14], udaValues[15], udaValues[16], udaValues[17], udaValues[18], udaValues[19], "");
    }

    /**
     * Scans the tree's categories in order and returns the first whose id equals the argument, or
     * null if none does.
     */
    private MaterialCategory getMaterialCategoryById(String id)
    {
        MaterialCategory category = null;

        List<MaterialCategory> categories = tree.getAllCategories();

        for (MaterialCategory c : categories)
        {
            if (c.getCategoryId().equals(id))
            {
                category = c;
                break;
            }
        }
        return category;
    }

    /**
     * Records one message per number used on two or more rows and lists those rows in ascending
     * order. For example, rows {5, 9} build ',5,9', and replaceFirst strips the leading comma to
     * give '5,9'.
     */
    private void validateMaterialNoIsRepeat(Map<String, Set<Integer>> map)
    {

        for (Map.Entry entry : map.entrySet())
        {
            if (((Set<Integer>) entry.getValue()).size() > 1)
            {

                StringBuilder nosStr = new StringBuilder();

                for (Integer nos : (Set<Integer>) entry.getValue())
                {
                    nosStr.append(",");
                    nosStr.append(nos);

                }

                ve.addMessageWithArgs(
                        PARTS
                                + rb.getString("msg.validation.batch.create.material.no.is.duplicate"),
                        nosStr.toString().replaceFirst(",", ""));

            }
        }
    }

    /**
     * Works like validateMaterialNoIsRepeat, but for material ids and with the id-specific
     * message.
     */
    private void validateMaterialIdIsRepeat(Map<String, Set<Integer>> map)
    {

        for (Map.Entry entry : map.entrySet())
        {
            if (((Set<Integer>) entry.getValue()).size() > 1)
            {

                StringBuilder nosStr = new StringBuilder();

                for (Integer nos : (Set<Integer>) entry.getValue())
                {
                    nosStr.append(",");
                    nosStr.append(nos);

                }

                ve.addMessageWithArgs(
                        PARTS
                                + rb.getString("msg.validation.batch.create.material.id.is.duplicate"),
                        nosStr.toString().replaceFirst(",", ""));

            }
        }
    }

    /**
     * Every row that shares a number or id with another row is marked bad, not all but the first.
     * Rows that fail the per-row checks are added to the same set. The per-row check runs for
     * every index regardless, so each row still gets its UDA values stored.
     */
    private Set<Integer> validateMaterialData(FormSetting<?> input, Map<String, Set<Integer>> materialNos,
            Map<String, Set<Integer>> materialIds) throws ServerException
    {
        validateMaterialNoIsRepeat(materialNos);

        validateMaterialIdIsRepeat(materialIds);

        Set<Integer> rowNos = new TreeSet<Integer>();

        for (Set<Integer> nos : materialNos.values())
        {
            if (nos.size() > 1)
            {
                rowNos.addAll(nos);
            }

        }

        for (Set<Integer> nos : materialIds.values())
        {
            if (nos.size() > 1)
            {
                rowNos.addAll(nos);
            }

        }

        int rowNo = 0;

        for (int i = 0; i < input.getInt("rows", 0); i++)
        {
            rowNo = input.getInt("rowNo_" + i, -1);

            if (validateMaterialData(input, i, rowNo))
            {
                rowNos.add(rowNo);
            }
        }

        return rowNos;
    }

    /**
     * Checks one row, copies its messages into ve and returns true if there are any. The category
     * id is required and must exist in the tree, and the status is required and must be 0 to 3.
     * The six numeric fields may be empty; when filled, price must parse as a non-negative float
     * and the rest as non-negative integers. UDA values are checked against the company's
     * definitions.
     */
    private boolean validateMaterialData(FormSetting<?> input, int index, int rowNumber) throws ServerException
    {
        ValidationException dataErrors = new ValidationException();

        if (input.containsKey(getFormSettingName(8030) + index)
                && (!input.getValue(getFormSettingName(8030) + index).isEmpty()))
        {
            if (getMaterialCategoryById(input.getValue(getFormSettingName(8030) + index)) == null)
            {
                dataErrors.addMessageWithArgs(
                        PARTS
                                + rb.getString("msg.validation.category.batch.not.found"),
                        rowNumber);
            }
        }
        else
        {
            dataErrors.addMessageWithArgs(
                    PARTS
                            + rb.getString("msg.validation.category.id.is.empty.row.number"),
                    rowNumber);

        }

        boolean isStatusEmpty = (!input.containsKey(getFormSettingName(8009) + index))
                || (input.getValue(getFormSettingName(8009) + index).isEmpty());

        // Each bound is read with its own default. For example, '5' passes the first test and
        // fails 5 > 3, and '-2' fails -2 < 0.
        boolean isIllageStatus = (input.getInt(getFormSettingName(8009) + index, -1) < 0)
                || (input.getInt(getFormSettingName(8009) + index, 4) > 3);

        if (isStatusEmpty)
        {
            dataErrors.addMessageWithArgs(
                    PARTS
                            + rb.getString("msg.validation.batch.create.material.status.is.empty"),
                    rowNumber);
        }
        else if (!isStatusEmpty && isIllageStatus)
        {
            dataErrors.addMessageWithArgs(
                    PARTS
                            + rb.getString("msg.validation.batch.create.material.status.is.not.exist"), rowNumber);
        }

        String pricePerUnit = input.getValue(getFormSettingName(8016) + index);

        if (!pricePerUnit.isEmpty())
        {
            // Thanks to short-circuit ||, parseFloat is reached only after isFloat has accepted
            // the text; the same holds for the integer checks below.
            if (!CtuUtil.isFloat(pricePerUnit) || (Float.parseFloat(pricePerUnit) < 0))

            {
                dataErrors.addMessageWithArgs(
                        PARTS
                                + rb.getString("msg.validation.batch.create.material.price_per_unit"),
                        rowNumber);
            }
        }

        String unitPerPackage = input.getValue(getFormSettingName(8017) + index);

        if (!unitPerPackage.isEmpty())
        {
            if (!CtuUtil.isInteger(unitPerPackage) || (Integer.parseInt(unitPerPackage) < 0))

            {
                dataErrors.addMessageWithArgs(
                        PARTS
                                + rb.getString("msg.validation.batch.create.material.unit_per_package"),
                        rowNumber);
            }
        }

        String basicQuantity = input.getValue(getFormSettingName(8018) + index);

        if (!basicQuantity.isEmpty())
        {
            if (!CtuUtil.isInteger(basicQuantity) || (Integer.parseInt(basicQuantity) < 0))

            {
                dataErrors.addMessageWithArgs(
                        PARTS
                                + rb.getString("msg.validation.batch.create.material.basic_quantity"), rowNumber);
            }
        }

        String leadTime = input.getValue(getFormSettingName(8019) + index);

        if (!leadTime.isEmpty())
        {
            if (!CtuUtil.isInteger(leadTime) || (Integer.parseInt(leadTime) < 0))

            {
                dataErrors.addMessageWithArgs(
                        PARTS
                                + rb.getString("msg.validation.batch.create.material.lead_time"), rowNumber);
            }
        }

        String warrantyDuration = input.getValue(getFormSettingName(8020) + index);

        if (!warrantyDuration.isEmpty())
        {
            if (!CtuUtil.isInteger(warrantyDuration) || (Integer.parseInt(warrantyDuration) < 0))

            {
                dataErrors.addMessageWithArgs(
                        PARTS
                                + rb.getString("msg.validation.batch.create.material.warranty_duration"),
                        rowNumber);
            }
        }

        String maintenanceCycle = input.getValue(getFormSettingName(8021) + index);

        if (!maintenanceCycle.isEmpty())
        {
            if (!CtuUtil.isInteger(maintenanceCycle) || (Integer.parseInt(maintenanceCycle) < 0))

            {
                dataErrors.addMessageWithArgs(
                        PARTS
                                + rb.getString("msg.validation.batch.create.material.maintenance_cycle"),
                        rowNumber);
            }
        }

        // The UDA check sees only this row's fields, through the single-row setting for index. Its
        // result is stored back on the shared input for createMaterial and cloneMaterial.
        MultiRowFormSetting mfs = new MultiRowFormSetting(input);

        ValidationException udaErrors = new ValidationException();

        String[] udaValues = validateUdaValues(user.getCompanyKey(), mfs.getSingleFormSetting(index), udaErrors);

        input.putObject("udaValues_" + index, udaValues);

        // Each UDA message is rewritten as prefix, field display name, message text, row label and
        // row number, so the user can see which row it belongs to.
        for (ValidationMessage error : udaErrors.getMessages())
        {
            StringBuilder str = new StringBuilder();

            str.append(PARTS);

            str.append(error.computeDisplayName(rb));

            str.append(rb.getString(error.getMessage()));

            str.append(" ");

            str.append(rb.getString("msg.validation.row.number"));

            str.append(" ");

            str.append(rowNumber);

            dataErrors.addMessage(str.toString());
        }

        if (dataErrors.hasMessage())
        {
            ve.addMessages(dataErrors.getMessages());

        }

        return dataErrors.hasMessage();
    }

    /**
     * A BOM row needs the parent given by id or number, and the child given by its own id or
     * number columns; an absent key counts the same as an empty value. Returns true when either
     * side is missing.
     */
    private boolean validateBOMData(FormSetting<?> BOMFs, int index, int rowNumber) throws ServerException
    {
        ValidationException dataErrors = new ValidationException();

        if (((!BOMFs.containsKey(getFormSettingName(8001) + index)) || (BOMFs.getValue(getFormSettingName(8001)
                + index).isEmpty()))
                && ((!BOMFs.containsKey(getFormSettingName(8003) + index)) || (BOMFs.getValue(getFormSettingName(8003)
                        + index).isEmpty())))

        {
            dataErrors.addMessageWithArgs(
                    BOM
                            + rb.getString("msg.validation.batch.create.material.at.least.one.column.to.manage.parent"),
                    rowNumber);
        }

        if (((!BOMFs.containsKey(getFormSettingName(8033) + index)) || (BOMFs.getValue(getFormSettingName(8033)
                + index).isEmpty()))
                && ((!BOMFs.containsKey(getFormSettingName(8035) + index)) || (BOMFs.getValue(getFormSettingName(8035)
                        + index).isEmpty())))

        {
            dataErrors.addMessageWithArgs(
                    BOM
                            + rb.getString("msg.validation.batch.create.material.at.least.one.column.to.manage"),
                    rowNumber);
        }

        if (dataErrors.hasMessage())
        {
            ve.addMessages(dataErrors.getMessages());

        }

        return dataErrors.hasMessage();
    }

    /**
     * Maps a column code to the key prefix used in the flat FormSetting, matching the names
     * getColumnNameArray and getFormSetting give columns. 8000 to 8042 index the constant key
     * array, so 8003 uses entry 3 and its key for row 2 is that entry plus '_2'. 0 to 19 become
     * 'uda' plus the number. Each prefix ends in '_', and numbers outside both ranges give an
     * empty string.
     */
    private String getFormSettingName(int refNo)
    {
        int index = -1;

        String name = "";

        if (refNo < 8000 || refNo > 8042)
        {
            if (refNo >= 0 && refNo <= 19)
            {
                name = "uda" + refNo + "_";
            }
        }
        else
        {
            index = refNo - 8000;

            name = AppConstants.FORMSETTING_KEYS_OF_METERIAL_BIA[index] + "_";
        }

        if (index < 0)
        {
            LOG.error("Material BIA reference number is illage.");
        }

        return name;
    }

    /**
     * The row after the CODE row holds column titles and is never read. Data runs from two rows
     * after the CODE row to the sheet's last row: a CODE row at index 2 puts titles at 3 and data
     * from 4. The column count is the CODE row's last cell number minus its first, and columns 0
     * up to that count are read. The debug checks only log; parsing continues either way.
     */
    private FormSetting<?> parseExceltoFormSetting(Sheet sheet, int rowNumberOfCODERow)
    {
        int rowNumberOfColumnName = 0;

        int rowNumberOfFirstDataRow = 0;

        int rowNumberOfLastDataRow = 0;

        int columnNumber = 0;

        rowNumberOfColumnName = rowNumberOfCODERow + 1;

        rowNumberOfFirstDataRow = rowNumberOfColumnName + 1;

        rowNumberOfLastDataRow = sheet.getLastRowNum();

        if ((rowNumberOfCODERow <= 0) || (rowNumberOfColumnName <= 0) || (rowNumberOfFirstDataRow <= 0)
                || (rowNumberOfLastDataRow <= 0))
        {
            LOG.debug("Excel file doesn't have data rows.");
        }

        columnNumber = sheet.getRow(rowNumberOfCODERow).getLastCellNum()
                - sheet.getRow(rowNumberOfCODERow).getFirstCellNum();

        if (columnNumber <= 0)
        {
            LOG.debug("Excel file doesn't have data columns.");
        }

        int[] CODEArray = getCODEArray(sheet, rowNumberOfCODERow, columnNumber);

        String[] columnNameArray = getColumnNameArray(rowNumberOfColumnName, CODEArray);

        String[][] dataArray = getDataArray(sheet, rowNumberOfFirstDataRow, rowNumberOfLastDataRow, columnNumber);

        FormSetting fs = new FormSetting();

        fs = getFormSetting(columnNameArray, dataArray);

        return fs;
    }

    /**
     * Flattens the grid into keys made of column name, underscore and data row index, so row 0
     * under name n is 'n_0'. Columns whose code is -1 are written to the empty key and reach no
     * named field. Each row also gets rowNo_row from the grid's extra last column, and 'rows'
     * holds the row count that every loop in the class runs to.
     */
    private FormSetting<?> getFormSetting(String[] columnNameArray, String[][] dataArray)
    {
        FormSetting fs = new FormSetting();

        String columnName = "";

        String columnValue = "";

        for (int row = 0; row < dataArray.length; row++)
        {
            for (int col = 0; col < columnNameArray.length; col++)
            {
                if (columnNameArray[col].equals("-1"))
                {
                    columnName = "";
                }
                else
                {
                    columnName = columnNameArray[col] + "_" + row;
                }

                columnValue = dataArray[row][col];

                fs.put(columnName, columnValue);
            }
            fs.put("rowNo_" + row, dataArray[row][dataArray[row].length - 1]);
        }

        fs.put("rows", String.valueOf(dataArray.length));

        return fs;
    }

    /**
     * Counts non-empty rows first so the grid can be sized exactly, then fills it in a second
     * pass. The grid has one extra column, rowNo being 1, that holds the 1-based sheet row. For
     * example, 10 columns and a data row at index 6 give 11 cells with '7' in the last. Empty rows
     * are dropped, so grid indexes stop matching sheet rows, and the extra column keeps the link.
     */
    private String[][] getDataArray(Sheet sheet, int firstDataRow, int lastDataRow, int columnNumber)
    {
        int nonEmptyRows = 0;

        int rowCounter = 0;

        Row dataRow = null;

        Cell dataCell = null;

        String data = "";

        int rowNo = 1;

        for (int r = firstDataRow; r <= lastDataRow; r++)
        {
            dataRow = sheet.getRow(r);

            if (!isEmptyRow(dataRow, columnNumber))
            {
                nonEmptyRows++;
            }
        }

        LOG.debug("how many non-empty rows ? " + nonEmptyRows);

        if (nonEmptyRows <= 0)
        {
            LOG.debug("There aren't data rows.");
        }

        String[][] dataArray = new String[nonEmptyRows][columnNumber + rowNo];

        for (int row = firstDataRow; row <= lastDataRow; row++)
        {
            dataRow = sheet.getRow(row);

            if (!isEmptyRow(dataRow, columnNumber))
            {
                for (int col = 0; col < columnNumber; col++)
                {
                    data = "";
                    dataCell = dataRow.getCell(col);
                    if (dataCell != null)
                    {
                        data = getCellStringValue(dataCell);
                    }
                    dataArray[rowCounter][col] = data;
                }
                dataArray[rowCounter][columnNumber] = String.valueOf(dataRow.getRowNum() + 1);
                rowCounter++;
            }
        }
        return dataArray;
    }

    /**
     * A missing row, or one whose first columnNumber cells all read as empty text, counts as
     * empty; formula, boolean and blank cells read as empty. cellValue is not reset per column,
     * but the first non-empty value returns at once, so that never changes the answer.
     */
    private boolean isEmptyRow(Row dataRow, int columnNumber)
    {
        if (dataRow == null)
        {
            return true;
        }

        Cell dataCell = null;

        String cellValue = "";

        for (int column = 0; column < columnNumber; column++)
        {
            dataCell = dataRow.getCell(column);
            if (dataCell != null)
            {
                cellValue = getCellStringValue(dataCell);
            }
            if (!cellValue.isEmpty())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Numbers are formatted with six decimals, and the fraction is dropped only when every digit
     * after the point is zero. 42.0 gives '42.000000' and then '42', while 3.5 stays '3.500000'
     * and 3.05 stays '3.050000' because '050000' is not all zeros. String.format uses the default
     * locale, so the decimal separator follows it. Text cells return their text; every other type
     * returns empty.
     */
    private String getCellStringValue(Cell cell)
    {
        String cellStringValue = "";
        if (cell == null)
        {
            return cellStringValue;
        }
        CellType cellType = cell.getCellType();
        if (cellType == CellType.NUMERIC)
        {
            Double doubleObj = cell.getNumericCellValue();

            String strValue = String.format("%f", doubleObj);

            int removePosition = strValue.indexOf(".0");

            if ((removePosition != -1) && strValue.substring(removePosition + 1).matches("0*"))
            {
                strValue = strValue.substring(0, removePosition);
            }
            cellStringValue = "" + strValue;
        }
        else if (cellType == CellType.STRING)
        {
            cellStringValue = cell.getRichStringCellValue().getString();
        }
        else
        {
            cellStringValue = "";
        }
        return cellStringValue;
    }

    /**
     * Turns codes into column names. Codes of 8000 and above index the constant key array, 0 to
     * 7999 become 'uda' plus the code, and anything else becomes its decimal text, so -1 becomes
     * '-1', which getFormSetting treats as unused.
     */
    private String[] getColumnNameArray(int columnNameRow, int[] codeArray)
    {
        String[] columnNameArray = new String[codeArray.length];

        for (int i = 0; i < codeArray.length; i++)
        {
            if (codeArray[i] >= 8000)
            {
                columnNameArray[i] = AppConstants.FORMSETTING_KEYS_OF_METERIAL_BIA[codeArray[i] - 8000];
            }
            else if (codeArray[i] > -1)
            {
                columnNameArray[i] = "uda" + codeArray[i];
            }
            else
            {
                columnNameArray[i] = String.valueOf(codeArray[i]);
            }
        }
        return columnNameArray;
    }

    /**
     * Reads each CODE cell as a number truncated to int, so 8003.0 gives 8003. A text cell makes
     * POI throw IllegalStateException and yields -1. A cell absent from the row leaves its slot at
     * the int default 0.
     */
    private int[] getCODEArray(Sheet sheet, int rowNumberOfCODERow, int columnNumber)
    {
        Cell cell = null;

        int refNo = -1;

        int[] CODEArray = new int[columnNumber];
        Row codeRow = sheet.getRow(rowNumberOfCODERow);
        for (int i = 0; i < columnNumber; i++)
        {
            cell = codeRow.getCell(i);
            if (cell != null)
            {
                refNo = -1;
                try
                {
                    refNo = (int) cell.getNumericCellValue();
                }
                catch (NumberFormatException ne)
                {
                    LOG.debug("Fail to parse CODE to int");
                }
                catch (IllegalStateException ie)
                {
                    LOG.debug("Fail to parse CODE to int");
                }
                CODEArray[i] = refNo;
            }
        }
        return CODEArray;
    }

    /**
     * Returns the 0-based index of the first row whose first cell matches the CODE pattern, or -1.
     * The scan stops before the sheet's last row, so a CODE row placed last is not found. A
     * missing row makes getCell throw NullPointerException, which is caught and treated as a row
     * that does not match.
     */
    private int findRowNumberOfCODERow(Sheet sheet)
    {
        int rowNumber = 0;

        boolean CODERowFound = false;

        Row row = null;

        Cell firstCell = null;

        String firstCellStringValue = "";

        for (; rowNumber < sheet.getLastRowNum(); rowNumber++)
        {
            row = sheet.getRow(rowNumber);

            try
            {
                firstCell = row.getCell(0);
                firstCellStringValue = getCellStringValue(firstCell);
                if (firstCellStringValue.matches(AppConstants.BATCH_EXCEL_CONST_CODE_PATTERN))
                {
                    LOG.debug(sheet.getSheetName() + " CODE row found at row " + rowNumber);
                    CODERowFound = true;
                    break;
                }
            }
            catch (NullPointerException ne)
            {
                LOG.debug("Row " + rowNumber + " is empty.");
            }
        }
        return CODERowFound ? rowNumber : -1;
    }

    /**
     * Getters return the internal lists themselves, not copies, so callers share them with the
     * parser. Each result list lines up by index with its matching rows list.
     */
    public List<MaterialInstance> getNewMaterialResult()
    {
        return newMaterialResult;
    }

    public List<MaterialInstance> getNewMaterialInstanceResult()
    {
        return newMaterialInstanceResult;
    }

    /**
     * Returns updateMaterialInstanceResult, which pairs with getUpdateMaterialInstanceResultRows.
     */
    public List<MaterialInstance> getUpdateMaterialResult()
    {
        return updateMaterialInstanceResult;
    }

    public List<MaterialInstance> getUpdateMaterialInstanceStatusResult()
    {
        return updateMaterialInstanceStatusResult;
    }

    public List<MaterialInstance> getPublishMaterialResult()
    {
        return publishMaterialInstanceResult;
    }

    public List<BomItem> getAddBomItemResult()
    {
        return addBomItemResult;
    }

    public List<BomItem> getUpdateBomItemResult()
    {
        return updateBomItemResult;
    }

    /**
     * Rows lists hold 1-based sheet row numbers in the order their results were appended.
     */
    public List<Integer> getNewMaterialResultRows()
    {
        return newMaterialResultRows;
    }

    public List<Integer> getNewMaterialInstanceResultRows()
    {
        return newMaterialInstanceResultRows;
    }

    public List<Integer> getUpdateMaterialInstanceResultRows()
    {
        return updateMaterialInstanceResultRows;
    }

    public List<Integer> getPublishMaterialInstanceResultRows()
    {
        return publishMaterialInstanceResultRows;
    }

    public List<Integer> getUpdateMaterialInstanceStatusResultRows()
    {
        return updateMaterialInstanceStatusResultRows;
    }

    public List<Integer> getAddBomItemResultRows()
    {
        return addBomItemResultRows;
    }

    public List<Integer> getUpdateBomItemResultRows()
    {
        return updateBomItemResultRows;
    }

    /**
     * Runs the required-field check for each of the company's UDA definitions whose field is
     * present in input. It then passes all definitions and the row to UdaIF.processUdaInputValues,
     * whose returned array becomes the row's UDA values. The ve parameter is the caller's per-row
     * collector and hides the field of the same name.
     */
    private String[] validateUdaValues(int companyKey, FormSetting<?> input, ValidationException ve)
            throws ServerException
    {
        List<UdaDef> udaDefsList = udaIF.getMaterialUdaDefs(companyKey);

        for (UdaDef udaDef : udaDefsList)
        {
            String udaKeyName = "uda" + udaDef.getUdaRefNo();

            // UDA type 9 is stored as two inputs (_0 and _1)
            if (udaDef.getUdaType() == 9 && input.containsKey(udaKeyName + "_0"))
            {
                if (udaDef.isRequired())
                {
                    BasicValidation.validateEmpty(input, udaKeyName + "_0", udaDef.getName(), false, ve);

                    BasicValidation.validateEmpty(input, udaKeyName + "_1", udaDef.getName(), false, ve);
                }
            }
            else if (input.containsKey(udaKeyName))
            {
                if (udaDef.isRequired())
                {
                    BasicValidation.validateEmpty(input, udaKeyName, udaDef.getName(), false, ve);
                }
            }
        }

        return udaIF.processUdaInputValues(null, 20, 0, udaDefsList, input, ve, false);
    }

}
