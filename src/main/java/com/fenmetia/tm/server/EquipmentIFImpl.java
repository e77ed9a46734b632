/*
 * Spring service that keeps, per company, a tree of equipment categories and the equipment filed
 * under them, with every read and write going through equipmentDao. Categories are created,
 * updated, deleted and moved, and equipment is created, updated, archived and moved. Along the way
 * the code keeps one-based sibling sequence numbers and each parent's "Y"/"N" has-subcategories
 * and has-equipments flags in step. Most mutating methods follow the same order: write the rows,
 * reload the tree with loadEquipmentTreeRoot, then write mod-log rows using names read from that
 * reloaded tree. Keys for categories, equipment and mod logs are all drawn from the single
 * "equipment_key" sequence. Legacy .xls templates are built for batch import, and batch creation
 * resolves parents from BS codes.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Equipment;
import com.fenmetia.tm.data.EquipmentCategory;
import com.fenmetia.tm.data.EquipmentCategoryBase;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.EquipmentDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.util.BSCode;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class implementing the EquipmentIF interface
 */
@Service
public class EquipmentIFImpl implements EquipmentIF
{
	private final Logger						_cat									= LoggerFactory.getLogger( getClass() );
	@Autowired
	@SuppressWarnings("unused")
	private DataSource	tmDB;

	@Autowired
	private DBUtil dbUtil;

	/**
	 * Source of new keys; every category, equipment and mod-log key in this class comes from its
	 * "equipment_key" sequence.
	 */
	@Autowired
	private GenKey genKey;
	
	/**
	 * Every category and equipment read and write here goes through this DAO; the methods below
	 * decide order, numbering, flags and logging.
	 */
	@Autowired
	private EquipmentDaoIF equipmentDao;

	/**
	 * Lifecycle hook declared by EquipmentIF; nothing is set up here.
	 */
	@Override
	public void start()
	{

	}

	/**
	 * Lifecycle hook declared by EquipmentIF; nothing is released here.
	 */
	@Override
	public void stop()
	{

	}

	/**
	 * List categories info from DB, and generate EquipmentTreeRoot instance.
	 * @param companyKey
	 * @return EquipmentTreeRoot
	 */
	@Override
	public EquipmentTreeRoot loadEquipmentTreeRoot( int companyKey)
	{
		List< EquipmentCategory > categories = new ArrayList< EquipmentCategory >();
		
		// All categories of the company are loaded in one call, then each one is filled one level
		// deep, with either its direct subcategory bases or its equipment.
		List< EquipmentCategoryBase > categoryBases = equipmentDao.loadAllCategories(companyKey);
		for ( EquipmentCategoryBase base : categoryBases )
		{
			List< EquipmentCategoryBase > subCategories = new ArrayList< EquipmentCategoryBase >();
			List< Equipment > equipments = new ArrayList< Equipment >();
			
			// hasSubCategories is checked first, so a category with both flags set gets only
			// subcategory bases. A category with neither flag keeps two empty lists.
			if(base.hasSubCategories() )
			{
				subCategories = getSubCategoryBases(companyKey, base.getCategoryObjKey());
			}
			else if ( base.hasEquipments() )
			{
				equipments = getEquipments(companyKey, base.getCategoryObjKey());
			}
			
			EquipmentCategory category = new EquipmentCategory( base, subCategories, equipments );
			categories.add( category );
		}
		
		EquipmentTreeRoot treeRoot = new EquipmentTreeRoot( companyKey, categories );
		// The value returned by getNodeTree is not kept; the call is made on the root before the
		// root is handed back.
		treeRoot.getNodeTree();
		return treeRoot;
	}
	
	/**
	 * load subcategories of categoryKey from db, and only set base ( excluding subcategories and equipments )
	 * @param companyKey
	 * @param categoryKey
	 * @return
	 */
	@Override
	public List< EquipmentCategoryBase > getSubCategoryBases( int companyKey, int categoryKey )
	{
		return equipmentDao.loadSubCategories( companyKey, categoryKey );
	}
	
	/**
	 * load subcategories of categoryKey from db, together with their sub-category bases or equipments
	 * @param companyKey
	 * @param categoryKey
	 * @return
	 */
	@Override
	public List< EquipmentCategory > getSubCategories( int companyKey, int categoryKey )
	{
		List< EquipmentCategory > categories = new ArrayList< EquipmentCategory >();
		// Same one-level expansion as loadEquipmentTreeRoot, but it starts from the direct
		// children of categoryKey instead of from every category of the company.
		List< EquipmentCategoryBase > categoryBases = getSubCategoryBases( companyKey, categoryKey );
		
		for( EquipmentCategoryBase base : categoryBases )
		{
			List< EquipmentCategoryBase > subCategories = new ArrayList< EquipmentCategoryBase >();
			List< Equipment > equipments = new ArrayList< Equipment >();
			
			if ( base.hasSubCategories() )
			{
				subCategories = getSubCategoryBases( companyKey, base.getCategoryObjKey() );
			}
			else if ( base.hasEquipments() )
			{
				equipments = getEquipments( companyKey, base.getCategoryObjKey() );
			}
			
			categories.add( new EquipmentCategory( base, subCategories, equipments ) );
		}
		
		return categories;
	}

	/**
	 * Create multi category in sub-level of parentKey
	 * @param user
	 * @param parentKey
	 * @param bases
	 */
	@Override
	@Transactional
	synchronized public void createCategories( int companyKey, User user, int parentKey, List< EquipmentCategoryBase > bases )
	{
		// Keys of the rows inserted here are kept so the log pass can look each one up after the
		// tree is reloaded.
		List<Integer> newCreateCategories = new ArrayList< Integer >();
		
		// The method is synchronized, so on this instance the count and the inserts that follow
		// run for one caller at a time. New categories are appended after the active siblings:
		// with 3 active children, the first new one gets seqNo 4 and the next gets 5.
		int seqNo = equipmentDao.countActiveCategories(companyKey, parentKey);
		
		for(EquipmentCategoryBase base : bases )
		{
			seqNo++;	// seqNo is one-base
			
			// Category keys share the sequence used for equipment and mod logs.
			int newCategoryKey = genKey.genKey("equipment_key");
			
			// The company key comes from each base, not from the companyKey argument. parentKey
			// and the computed seqNo replace whatever parent and seqNo the base carries, while its
			// three flags are written as given.
			equipmentDao.createCategory(base.getCompanyKey(), parentKey, newCategoryKey, seqNo, base.getName(), base.getCode(), base.getMemo(), base.getIsDeletedFlag(), base.getHasSubCategoriesFlag(), base.getHasEquipmentsFlag() );
			newCreateCategories.add(newCategoryKey);
		}
		
		// The parent is marked as having subcategories even when bases is empty.
		equipmentDao.updateCategoryHasSubcategoriesFlag(parentKey, "Y");
		
		/*
		 * 寫入mod log
		 */
		
		EquipmentTreeRoot treeRoot = loadEquipmentTreeRoot(companyKey);
		
		// Names are read back from the reloaded tree by new key, and each log reads "<create
		// label>:<name>".
		for(int newCreatedCategoryKey : newCreateCategories)
		{ 
			EquipmentCategoryBase newCreatedBase = treeRoot.getCategory(newCreatedCategoryKey).getEquipmentCategoryBase();
			String log = String.format("%s:%s", user.getResourceBundle().getString("wm.label.rm_embs_create_category" ), newCreatedBase.getName() );
			
			createRmEmbsModLogs(companyKey, user.getUserKey(), newCreatedCategoryKey, log );
		}
	}
	
	/**
	 * get existed category codes in db
	 * @param companyKey
	 * @return
	 */
	@Override
	public List< String > getExistedCategoryCodes( int companyKey )
	{
		// Returns the DAO's codes for the company as they are, with no filtering here.
		return equipmentDao.loadExistedCategoryCodes( companyKey );
	}

	/**
	 * update categories corresponding to oldBases with newBases
	 * @param user
	 * @param oldBases
	 * @param newBases
	 */
	@Override
	@Transactional
	public void updateCategories( int companyKey, User user, List< EquipmentCategoryBase > oldBases,
			List< EquipmentCategoryBase > newBases )
	{
		// Each base is written in full, including parent, seqNo and all three flags, so callers
		// must pass complete bases and not only the changed fields.
		for( EquipmentCategoryBase base : newBases )
		{
			equipmentDao.updateCategory( base.getCompanyKey(), base.getParentObjKey(), base.getCategoryObjKey(), base.getSeqNo(), base.getName(), base.getCode(), base.getMemo(), base.getIsDeletedFlag(), base.getHasSubCategoriesFlag(), base.getHasEquipmentsFlag() );
		}
		
		// 寫入修改log
		
		for ( int i = 0; i < oldBases.size(); i++ )
		{
			// oldBases and newBases are paired by index; each pair whose name, code or memo
			// differs produces one mod-log row.
			EquipmentCategoryBase oldBase = oldBases.get( i );
			EquipmentCategoryBase newBase = newBases.get( i );
			
			makeRmEmbsCategoryNameCodeMemoModLogs(companyKey, user, oldBase, newBase);
		}
	}

	/**
	 * batch update name, code and memo of categories
	 * @param companyKey
	 * @param basesToUpdate
	 */
	@Override
	@Transactional
	public void batchUpdateCategories( int companyKey, Map< String, EquipmentCategoryBase > basesToUpdate )
	{
		// Only name, code and memo are written, through the short updateCategory overload. The map
		// keys are not used and no mod log is written.
		for ( EquipmentCategoryBase base : basesToUpdate.values() )
		{
			equipmentDao.updateCategory( base.getCompanyKey(), base.getCategoryObjKey(), base.getName(), base.getCode(), base.getMemo() );
		}
	}
	
	/**
	 * delete these categories which has been selected
	 * @param companyKey
	 * @param user
	 * @param parentCategoryKey
	 * @param selectedCategoryKeys
	 */
	@Override
	@Transactional
	public void deleteCategories( int companyKey, User user, int parentCategoryKey, List< Integer > selectedCategoryKeys )
	{
		CtuResourceBundle rb = user.getResourceBundle();
		
		// 寫入修改log
		
		EquipmentTreeRoot treeRoot = loadEquipmentTreeRoot(companyKey);
		
		for(int selectedCategoryKey : selectedCategoryKeys)
		{
			// The tree is loaded and the logs are written before any delete, so each selected
			// category's name can still be looked up.
			EquipmentCategoryBase selectedBase = treeRoot.getCategory(selectedCategoryKey).getEquipmentCategoryBase();
			// The log reads "<display name> <delete label><category label>:<name>", and it starts
			// with the user's display name, unlike the create logs.
			String log = String.format("%s %s:%s", user.getDisplayName(), 
												   rb.getString( "button.rm_embs_delete" ) + rb.getString( "wm.label.rm_embs_type_for_category" ),
												   selectedBase.getName() );
			
			createRmEmbsModLogs(companyKey, user.getUserKey(), selectedCategoryKey, log );
		}
		
		for(int categoryObjKey : selectedCategoryKeys)
		{
			// Rows are deleted one key at a time, after all logs are written.
			equipmentDao.deleteCategory(categoryObjKey);
		}
		
		// parentCategoryKey底下已無可見分類時，將其hasSubcategoriesFlag設為N
		int remainNum = equipmentDao.countActiveCategories(companyKey, parentCategoryKey);
		// The flag drops to N only when no active child is left: deleting two of five children
		// leaves it at Y.
		if(remainNum == 0)
		{
			equipmentDao.updateCategoryHasSubcategoriesFlag(parentCategoryKey, "N");
		}
	}
	
	/**
	 * create a mod log for category/equipment
	 * @param companyKey
	 * @param userKey
	 * @param embsObjKey
	 * @param reason
	 * @return int
	 */
	@Override
	@Transactional
	public int createRmEmbsModLogs( int companyKey, int userKey, int embsObjKey, String reason )
	{
		// -1 is returned when nothing is logged, so callers can tell a skipped log from a real
		// key.
		int modLogKey = -1;
		
		// A null or empty reason writes no row and uses no key.
		if ( reason == null || reason.length() == 0 )
		{
			return modLogKey;
		}
		
		// Mod-log keys come from the same sequence as category and equipment keys.
		modLogKey = genRmEmbsKey();
		
		equipmentDao.createRmEmbsModLog( companyKey, modLogKey, embsObjKey, userKey, reason );
		return modLogKey;
	}

	/**
	 * update category seqNos( seqNo based on one )
	 * @param categoryKeys
	 */
	@Override
	@Transactional
	public void updateCategoriesSeqNo( int companyKey, List< Integer > categoryKeys, List< Integer > seqNos )
	{
		// The lists are paired by index, so a size mismatch is rejected before any row is touched.
		if ( categoryKeys.size() != seqNos.size() )
		{
			throw new IllegalArgumentException( "Number of categories and seqNos dose not match" );
		}
		
		for ( int i = 0; i < categoryKeys.size(); i++ )
		{
			int categoryKey = categoryKeys.get( i );
			int seqNo = seqNos.get( i );
			
			// seqNos are written exactly as given; gaps, duplicates and the one-based rule are not
			// checked here.
			equipmentDao.updateCategorySeqNo(categoryKey, seqNo);
		}
	}


	/**
	 * move sourceCategories to targetCategory
	 * 1.update the parentObjKey and seqNo of newBases
	 * 2.update the hasSubcategoriesFlag of sourceParent category and targetParent category
	 * 3.record the move log
	 * @param companyKey
	 * @param sourceParentKey
	 * @param targetParentKey
	 * @param user
	 * @param oldBases
	 * @param newBases
	 */
	@Override
	@Transactional
	public void moveCategories( int companyKey, int sourceParentKey, int targetParentKey, User user,
			List< EquipmentCategoryBase > oldBases, List< EquipmentCategoryBase > newBases )
	{
		// Moved categories go after the highest existing seqNo under the target, not after a
		// count: with a maximum of 4, two moved categories get 5 and 6.
		int maxSeqNo = equipmentDao.loadCategoryMaxSeqNoInCategory(companyKey, targetParentKey);
		
		// update newBases的parentObjKey，seqNo從maxSeqNo+1開始
		for( EquipmentCategoryBase base : newBases )
		{
			maxSeqNo++;
			// The parent written comes from each new base, so newBases must already carry the
			// target as parent. targetParentKey itself is used only for the seqNo lookup and the
			// flags.
			equipmentDao.updateCategory(base.getCompanyKey(), base.getParentObjKey(), base.getCategoryObjKey(), maxSeqNo, base.getName(), base.getCode(), base.getMemo(), base.getIsDeletedFlag(), base.getHasSubCategoriesFlag(), base.getHasEquipmentsFlag());
		}
		
		// 重新排sourceParentKey類別的seqNo，因為已經有一些子類別被移走
		List< EquipmentCategoryBase > subcategories = equipmentDao.loadSubCategories(companyKey, sourceParentKey);
		
		// The categories left under the source are renumbered 1..n in the order loadSubCategories
		// returns them, which closes the gaps the move leaves.
		int seqNo = 1;
		for( EquipmentCategoryBase subCategoryBase : subcategories)
		{
			equipmentDao.updateCategorySeqNo(subCategoryBase.getCategoryObjKey(), seqNo);
			seqNo++;
		}
		
		// update targetParentCategoryBase的hasSubcategoriesFlag
		equipmentDao.updateCategoryHasSubcategoriesFlag(targetParentKey, "Y");
		
		// 移光了之後，需要更新sourceParentKey的hasSubcategoriesFlag
		int remainNum = equipmentDao.countActiveCategories(companyKey, sourceParentKey);
		if(remainNum == 0)
		{
			equipmentDao.updateCategoryHasSubcategoriesFlag(sourceParentKey, "N");
		}
		
		// 寫入修改log
		
		EquipmentTreeRoot treeRoot = loadEquipmentTreeRoot(companyKey);
		
		// The tree is reloaded after all writes, so both parent names resolve against the tree as
		// it stands after the move. Old and new lists are paired by index.
		for ( int i = 0; i < oldBases.size(); i++ )
		{
			EquipmentCategoryBase oldBase = oldBases.get( i );
			EquipmentCategoryBase newBase = newBases.get( i );
			
			createCategoryMoveLog(companyKey, user, treeRoot, oldBase, newBase);
		}
	}
	
	// 將設備加進DB
	@Override
	@Transactional
	public synchronized void createEquipments( int companyKey, User user, int parentKey, List< Equipment > equipmentsToCreate )
	{
		CtuResourceBundle rb = user.getResourceBundle();
		
		List<Integer> newEquipments = new ArrayList< Integer >();
		
		// Equipment seqNo continues from countEquipments: with 2 existing items, the new ones get
		// 3, 4 and so on. The synchronized method keeps the count and the inserts together for one
		// caller at a time.
		int seqNo = equipmentDao.countEquipments(companyKey, parentKey);
		
		for(Equipment equipment : equipmentsToCreate ) 
		{
			seqNo++;	// base on 1
			
			int newEquipmentKey = genKey.genKey("equipment_key");
			
			// The company key comes from each equipment. parentKey and the computed seqNo replace
			// the item's own category and seqNo, while the archive flag is written as given.
			equipmentDao.createEquipment(equipment.getCompanyKey(), parentKey, newEquipmentKey, seqNo, equipment.getOwnerKey(), equipment.getName(), equipment.getId(), equipment.getCostPerHour(), equipment.getPurchasePrice(), equipment.getPurchasedAt(), equipment.getMemo(), equipment.getIsArchivedFlag(), equipment.getUnit() );
			newEquipments.add(newEquipmentKey);
		}
		
		// 更新父類別的hasEquipmentFlag
		equipmentDao.updateCategoryHasEquipmentsFlag(parentKey, "Y");
		
		// 寫mod_log
		
		EquipmentTreeRoot treeRoot = loadEquipmentTreeRoot(companyKey);
		
		// Names are looked up in the reloaded tree by new key, and each log reads "<create
		// label>:<name>".
		for(int newEquipmentKey : newEquipments)
		{
			Equipment newEquipment = treeRoot.getEquipment(newEquipmentKey);
			String log = String.format("%s:%s", rb.getString("wm.label.rm_embs_create_equipment"), newEquipment.getName() );
			createRmEmbsModLogs(companyKey, user.getUserKey(), newEquipmentKey, log);
		}
	}
	
	/**
	 * get existed equipment codes in db
	 * @param companyKey
	 * @return
	 */
	@Override
	public List< String > getExistedEquipmentCodes( int companyKey )
	{
		return equipmentDao.loadExistedEquipmentCodes(companyKey);
	}

	/**
	 * update equipments corresponding to oldEquipments with equipments
	 * @param user
	 * @param oldEquipments
	 * @param newEquipments
	 */
	@Override
	@Transactional
	public void updateEquipments( int companyKey, User user, List< Equipment > oldEquipments,
			List< Equipment > newEquipments )
	{
		// updateEquipment is given no category key or seqNo, so this path cannot move or reorder
		// equipment.
		for(Equipment newUpdatedEquipment : newEquipments )
		{
			equipmentDao.updateEquipment(newUpdatedEquipment.getEquipmentObjKey(), newUpdatedEquipment.getOwnerKey(), newUpdatedEquipment.getName(), newUpdatedEquipment.getId(), newUpdatedEquipment.getCostPerHour(), newUpdatedEquipment.getPurchasePrice(), newUpdatedEquipment.getPurchasedAt(), newUpdatedEquipment.getMemo(), newUpdatedEquipment.getIsArchivedFlag(), newUpdatedEquipment.getUnit());
		}
					
		// 比較新舊設備資料，有變更時寫入修改log
		
		for(int i = 0; i < oldEquipments.size(); i++)
		{
			// Pairs are matched by index, and only name, id and memo changes are logged. Edits to
			// unit, cost, price, purchase date, owner or archive flag leave no log row.
			Equipment oldEquip = oldEquipments.get(i);
			Equipment newEquip = newEquipments.get(i);
			
			makeRmEmbsEquipmentNameCodeMemoModLogs(companyKey, user, oldEquip, newEquip);
		}
	}
	
	/**
	 * delete these equipments which has been selected
	 * @param companyKey
	 * @param user
	 * @param equipmentKeys
	 */
	@Override
	@Transactional
	public void deleteEquipments( int companyKey, User user, List< Integer > equipmentKeys )
	{
		CtuResourceBundle rb = user.getResourceBundle();
		
		for(int equipmentObjKey : equipmentKeys)
		{
			// Equipment is archived rather than deleted, and the category's hasEquipments flag is
			// left unchanged here.
			equipmentDao.archiveEquipment(equipmentObjKey);
		}
		
		// mod log
		EquipmentTreeRoot treeRoot = loadEquipmentTreeRoot(companyKey);
		
		// The tree is loaded after archiving, and each log reads "<delete label><equipment
		// label>:<name>".
		for(int equipmentKey : equipmentKeys)
		{
			Equipment equipment = treeRoot.getEquipment(equipmentKey);
			String log = String.format("%s:%s", rb.getString("button.rm_embs_delete") + rb.getString("wm.label.rm_embs_type_for_equipment"), equipment.getName() );
			createRmEmbsModLogs(companyKey, user.getUserKey(), equipmentKey, log );
		}
	}
	
	/**
	 * update equipment seqNos( seqNo based on one )
	 * @param equipmentKeys
	 * @param seqNos
	 */
	@Override
	@Transactional
	public void updateEquipmentSeqNos( int companyKey, List< Integer > equipmentKeys, List< Integer > seqNos )
	{
		// The lists are paired by index, so a size mismatch is rejected before any row is touched.
		if ( equipmentKeys.size() != seqNos.size() )
		{
			throw new IllegalArgumentException( "Number of equipments and seqNos dose not match" );
		}
		
		for ( int i = 0; i < equipmentKeys.size(); i++ )
		{
			int equipmentKey = equipmentKeys.get( i );
			int seqNo = seqNos.get( i );
			
			// seqNos are written exactly as given, with no check for gaps or duplicates.
			equipmentDao.updateEquipmentSeqNo(equipmentKey, seqNo);
		}
	}


	/**
	 * move equipments from sourceCategory to targetCategory
	 * 1.update the categoryObjKey and seqNo of equipments
	 * 2.update the hasEquipmentsFlag of sourceCategory and targetCategory
	 * 3.record mod logs
	 * @param companyKey
	 * @param sourceCategoryKey
	 * @param targetCategoryKey
	 * @param user
	 * @param oldEquipments
	 * @param newEquipments
	 */
	@Override
	@Transactional
	public void moveEquipments( int companyKey, int sourceCategoryKey, int targetCategoryKey, User user,
			List< Equipment > oldEquipments, List< Equipment > newEquipments )
	{
		// Same append rule as moveCategories: with a maximum of 7 under the target, moved items
		// get 8, 9 and so on. Here targetCategoryKey is passed to moveEquipment directly, so the
		// items' own category keys are not used for the write.
		int maxSeqNo = equipmentDao.loadEquipmentMaxSeqNoInCategory(companyKey, targetCategoryKey);
		
		// 將equipments移到targetCategoryKey，seqNo從maxSeqNo+1開始
		for( Equipment equipment : newEquipments )
		{
			// The pre-increment runs before the call, so the first moved item gets max+1.
			equipmentDao.moveEquipment(equipment.getEquipmentObjKey(), targetCategoryKey, ++maxSeqNo);
		}
		
		// 重新排sourceCategoryKey設備的seqNo，因為已經有一些子設備被移走
		List< Equipment > equipments = equipmentDao.loadEquipments(companyKey, sourceCategoryKey);

		// The items left in the source are renumbered 1..n in the order loadEquipments returns
		// them.
		int seqNo = 1;
		for( Equipment equip : equipments )
		{
			equipmentDao.updateEquipmentSeqNo(equip.getEquipmentObjKey(), seqNo);
			seqNo++;
		}
		
		// update targetCategory的hasEquipmentsFlag
		equipmentDao.updateCategoryHasEquipmentsFlag(targetCategoryKey, "Y");
		
		// 移光了之後，需要更新sourceCategory的hasEquipmentsFlag
		int remainNum = equipmentDao.countEquipments(companyKey, sourceCategoryKey);
		if(remainNum == 0)
		{
			equipmentDao.updateCategoryHasEquipmentsFlag(sourceCategoryKey, "N");
		}
		
		// 寫入俢改log
		
		EquipmentTreeRoot treeRoot = loadEquipmentTreeRoot(companyKey);
		
		// The "to" category name comes from each newEquipment's own category key, not from
		// targetCategoryKey. Old and new lists are paired by index.
		for ( int i = 0; i < oldEquipments.size(); i++ )
		{
			Equipment oldEquipment = oldEquipments.get( i );
			Equipment newEquipment = newEquipments.get( i );

			createEquipmentMoveLog(companyKey, user, treeRoot, oldEquipment, newEquipment);
		}
	}
	
	/**
	 * 產生設備類別批次建立範例檔
	 * @param rb
	 * @return
	 */
	@Override
	public Workbook createBatchCreateCategoryTemplate( CtuResourceBundle rb )
	{
		// Builds a legacy .xls workbook with rows at 0-based positions: rows 0-3 hold
		// instructions, row 4 stays blank, row 5 holds sample text, row 6 the column types and row
		// 7 the headers. Users fill data from row 8 on.
		Workbook wb = new HSSFWorkbook();
		Row row;
		Sheet s = wb.createSheet();
		row = s.createRow(0);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_explain_title_xls"));
		row = s.createRow(1);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.category.batch.create.template.desc"));
		row = s.createRow(2);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.category.batch.column.desc"));
		row = s.createRow(3);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.category.batch.rule.desc"));
		row = s.createRow(4);
		
		// 第六行為一列範例文字
		row = s.createRow(5);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_input_theorem_three_xls"));
		row = s.createRow(6);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_column_style"));
		row.createCell(1).setCellValue(rb.getString("wm.label.csv_number"));
		row.createCell(2).setCellValue(rb.getString("sda_type.2"));
		row.createCell(3).setCellValue(rb.getString("sda_type.2"));
		row.createCell(4).setCellValue(rb.getString("sda_type.6"));
		
		// 第八行為資料列欄位名稱
		row = s.createRow(7);
		
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_column_name"));
		// The first three data columns carry a leading *, and the memo column does not.
		row.createCell(1).setCellValue("*" + rb.getString("wm.label.location"));
		row.createCell(2).setCellValue("*" + rb.getString("wm.label.rm_embs_category_name"));
		row.createCell(3).setCellValue("*" + rb.getString("wm.label.rm_embs_category_id"));
		row.createCell(4).setCellValue(rb.getString("wm.label.rm_embs_category_memo"));
		
		DataFormat fmt = wb.createDataFormat();
		CellStyle textStyle = wb.createCellStyle(); 
		// "@" is Excel's text format, so values typed later into columns 1-4, such as a code like
		// 007, stay strings and keep their leading zeros.
		textStyle.setDataFormat(fmt.getFormat("@"));
		s.setDefaultColumnStyle(1, textStyle);
		s.setDefaultColumnStyle(2, textStyle);
		s.setDefaultColumnStyle(3, textStyle);
		s.setDefaultColumnStyle(4, textStyle);
		
		return wb;
	}

	/**
	 * 產生設備類別批次更新範例檔
	 * @param companyKey
	 * @param rb
	 * @return
	 */
	@Override
	public Workbook createBatchUpdateCategoryTemplate( int companyKey, CtuResourceBundle rb )
	{
		Workbook wb = new HSSFWorkbook();
		
		CreationHelper createHelper = wb.getCreationHelper();    
		CellStyle cellStyle = wb.createCellStyle();    
		// The built-in "text" format is applied per cell to the exported rows below, not as a
		// column default.
		cellStyle.setDataFormat( (short) BuiltinFormats.getBuiltinFormat("text") );    

		Row row;
		Sheet s = wb.createSheet();
		row = s.createRow(0);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_explain_title_xls")); 
		row = s.createRow(1);
		// The instruction rows here use material.* resource keys, while the create template uses
		// rm_em.* keys.
		row.createCell(0).setCellValue(rb.getString("wm.label.material.category.batch.create.template.desc"));
		row = s.createRow(2);			
		row.createCell(0).setCellValue(rb.getString("wm.label.material.category.batch.column.desc"));
		row = s.createRow(3);				
		row.createCell(0).setCellValue(rb.getString("wm.label.material.category.batch.rule.desc"));
		row = s.createRow(4);
		
		// 第六行為一列範例文字
		row = s.createRow(5);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_input_theorem_three_xls"));
		row = s.createRow(6);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_column_style"));
		row.createCell(1).setCellValue(rb.getString("wm.label.csv_number"));
		row.createCell(2).setCellValue(rb.getString("sda_type.2"));
		row.createCell(3).setCellValue(rb.getString("sda_type.2"));
		row.createCell(4).setCellValue(rb.getString("sda_type.6"));
		
		// 第八行為資料列欄位名稱
		row = s.createRow(7);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_column_name"));
		row.createCell(1).setCellValue("*" + rb.getString("wm.label.sort.rm_em.series.number"));
		row.createCell(2).setCellValue("*" + rb.getString("wm.label.rm_embs_category_name"));
		row.createCell(3).setCellValue("*" + rb.getString("wm.label.rm_embs_category_id"));
		row.createCell(4).setCellValue(rb.getString("wm.label.rm_embs_category_memo"));
		
		// Rows 0-7 follow the same layout as the create template, and existing categories are
		// written from row 8 on.
		int rowNum = 8;
		
		EquipmentTreeRoot treeRoot = loadEquipmentTreeRoot(companyKey);
		List< EquipmentCategory > categories = treeRoot.getAllEquipmentCategories();

		for( EquipmentCategory category : categories )
		{
			EquipmentCategoryBase categoryBase = category.getEquipmentCategoryBase();
			row = s.createRow( rowNum++ );
			
			Cell cell0 = row.createCell(1);
			cell0.setCellStyle(cellStyle);
			// Column 1 holds the tree's serial number for each category, in place of the create
			// template's location column.
			cell0.setCellValue( createHelper.createRichTextString( treeRoot.getSerialNumberByNodeKey( categoryBase.getCategoryObjKey() ) ) );
			
			Cell cell1 = row.createCell(2);
			cell1.setCellStyle(cellStyle);
			cell1.setCellValue( createHelper.createRichTextString( categoryBase.getName() ) );
			
			Cell cell2 = row.createCell(3);
			cell2.setCellStyle(cellStyle);
			cell2.setCellValue( createHelper.createRichTextString( categoryBase.getCode() ) );
			
			Cell cell3 = row.createCell(4);
			cell3.setCellStyle(cellStyle);
			cell3.setCellValue( createHelper.createRichTextString( categoryBase.getMemo() ) );
		}
		
		return wb;
	}

	/**
	 * 批次建立設備類別
	 * @param tree
	 * @param parsedResult
	 */
	@Override
	@Transactional
	public void batchCreateCategoryBases( EquipmentTreeRoot tree, TreeMap< String, EquipmentCategoryBase > parsedResult )
	{
		// Categories created in this call are indexed by BS code, so a child later in the map can
		// find a parent that tree does not contain yet.
		Map< String, EquipmentCategoryBase > newCreatedBases = Maps.newHashMap();
		Set< Integer > needUpdatedFlagNodeKeys = new HashSet< Integer >();
		
		// parsedResult is a TreeMap, so codes are processed in ascending key order.
		// getCategoryParentKey depends on a new parent having been processed before its children.
		for ( Map.Entry< String, EquipmentCategoryBase > e : parsedResult.entrySet() )
		{
			String bsCode = e.getKey();
			EquipmentCategoryBase base = e.getValue();
			
			int newCategoryKey = genKey.genKey("equipment_key");
			int parentObjKey = getCategoryParentKey( tree, newCreatedBases, bsCode );
			// The count is taken again for every row, so inserts under one parent get consecutive
			// values: with 2 existing children they get 3, then 4.
			int seqNo = equipmentDao.countActiveCategories(base.getCompanyKey(), parentObjKey) + 1;
			
			// The parsed base itself is updated with its key, parent and seqNo, so later children
			// can read its key from newCreatedBases.
			base.setCategoryObjKey(newCategoryKey);
			base.setParentObjKey(parentObjKey);
			base.setSeqNo(seqNo);
			
			// All three flags start at N. A new category that later receives children gets Y from
			// the flag pass below, because its key is then collected as a parent.
			equipmentDao.createCategory(base.getCompanyKey(), base.getParentObjKey(), base.getCategoryObjKey(), base.getSeqNo(), base.getName(), base.getCode(), base.getMemo(), "N", "N", "N" );
			
			newCreatedBases.put( bsCode, base );
			
			// 0 is the top-level marker returned by getCategoryParentKey, so there is no parent
			// row to flag.
			if ( parentObjKey != 0 )
			{
				needUpdatedFlagNodeKeys.add( parentObjKey );
			}
		}
		
		// The set removes duplicates, so each parent gets one flag update however many children
		// were added.
		for ( Integer nodeKey : needUpdatedFlagNodeKeys )
		{
			equipmentDao.updateCategoryHasSubcategoriesFlag(nodeKey, "Y");
		}
	}
	
	/**
	 * 批次建立設備
	 * @param tree
	 * @param parsedResult
	 */
	@Override
	@Transactional
	public void batchCreateEquipments( EquipmentTreeRoot tree, TreeMap< String, List< Equipment > > parsedResult )
	{
		Set< Integer > needUpdateFlagNodeKey = new HashSet< Integer >();
		
		// Each key is the parent category's BS code, and every equipment in its list is created
		// under that category.
		for ( Map.Entry< String, List< Equipment > > e : parsedResult.entrySet() )
		{
			String parentBSCode = e.getKey();
			List< Equipment > newEquipments = e.getValue();
			
			for ( Equipment equipment : newEquipments )
			{
				int newEquipmentKey = genKey.genKey("equipment_key");
				// The parent is resolved only against tree, and the lookup runs once per equipment
				// even though it is the same for the whole list.
				int parentObjKey = getEquipmentParentKey( tree, parentBSCode );
				// The count is taken again for each item, so items under one parent get
				// consecutive seqNos after the existing ones.
				int seqNo = equipmentDao.countEquipments(equipment.getCompanyKey(), parentObjKey) + 1;
				
				// The parsed equipment is updated with its new key, category and seqNo.
				equipment.setEquipmentObjKey(newEquipmentKey);
				equipment.setCategoryObjKey(parentObjKey);
				equipment.setSeqNo(seqNo);

				equipmentDao.createEquipment(equipment.getCompanyKey(), equipment.getCategoryObjKey(), equipment.getEquipmentObjKey(), seqNo, equipment.getOwnerKey(), equipment.getName(), equipment.getId(), equipment.getCostPerHour(), equipment.getPurchasePrice(), equipment.getPurchasedAt(), equipment.getMemo(), equipment.getIsArchivedFlag(), equipment.getUnit() );
				
				needUpdateFlagNodeKey.add(parentObjKey);
			}
		}
		
		// Each parent that received equipment gets one flag update.
		for ( Integer nodeKey : needUpdateFlagNodeKey )
		{
			equipmentDao.updateCategoryHasEquipmentsFlag(nodeKey, "Y");
		}
	}
	
	/**
	 * 批次更新設備
	 * @param companyKey
	 * @param parsedResult
	 */
	@Override
	@Transactional
	public void batchUpdateEquipments( int companyKey, TreeMap< String, Equipment > parsedResult )
	{
		// Each parsed equipment must already carry its key. Category and seqNo are not written,
		// and no mod log is produced.
		for ( Equipment newUpdatedEquipment : parsedResult.values() )
		{
			equipmentDao.updateEquipment(newUpdatedEquipment.getEquipmentObjKey(), newUpdatedEquipment.getOwnerKey(), newUpdatedEquipment.getName(), newUpdatedEquipment.getId(), newUpdatedEquipment.getCostPerHour(), newUpdatedEquipment.getPurchasePrice(), newUpdatedEquipment.getPurchasedAt(), newUpdatedEquipment.getMemo(), newUpdatedEquipment.getIsArchivedFlag(), newUpdatedEquipment.getUnit() );
		}
	}
	
	/**
	 * 產生批次新增設備的範例檔
	 * @param rb
	 * @return
	 */
	@Override
	public Workbook createBatchCreateEquipmentTemplate( CtuResourceBundle rb )
	{
		// Rows 0-9 hold instructions, row 10 the column types and row 11 the headers; no data rows
		// are written.
		Workbook wb = new HSSFWorkbook();
		Row row;
		Sheet s = wb.createSheet();
		row = s.createRow(0);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.template.desc1"));
		row = s.createRow(1);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.template.desc2"));
		row = s.createRow(2);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.template.desc3"));
		row = s.createRow(3);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.template.desc4"));
		row = s.createRow(4);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.template.desc5"));
		row = s.createRow(5);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.template.desc6"));
		row = s.createRow(6);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.rule.desc1"));
		row = s.createRow(7);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.rule.desc2"));
		row = s.createRow(8);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.rule.desc3"));
		row = s.createRow(9);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.create.rule.desc4"));
		row = s.createRow(10);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_column_style"));
		row.createCell(1).setCellValue(rb.getString("wm.label.csv_code"));
		row.createCell(2).setCellValue(rb.getString("sda_type.2"));
		row.createCell(3).setCellValue(rb.getString("sda_type.2"));
		row.createCell(4).setCellValue(rb.getString("sda_type.2"));
		row.createCell(5).setCellValue(rb.getString("sda_type.8"));
		row.createCell(6).setCellValue(rb.getString("sda_type.1"));
		row.createCell(7).setCellValue(rb.getString("sda_type.3"));
		row.createCell(8).setCellValue(rb.getString("sda_type.4"));
		row.createCell(9).setCellValue(rb.getString("sda_type.6"));
		
		row = s.createRow(11);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_column_name"));
		row.createCell(1).setCellValue("*" + rb.getString("wm.label.csv_at"));
		row.createCell(2).setCellValue("*" + rb.getString("wm.label.rm_embs_equipment_name"));
		row.createCell(3).setCellValue("*" + rb.getString("wm.label.rm_embs_equipment_id"));
		row.createCell(4).setCellValue(rb.getString("wm.label.rm_embs_equipment_unit"));
		row.createCell(5).setCellValue(rb.getString("wm.label.rm_embs_equipment_costPerHour"));
		row.createCell(6).setCellValue(rb.getString("wm.label.rm_embs_equipment_purchasePrice"));
		row.createCell(7).setCellValue(rb.getString("wm.label.rm_embs_equipment_purchasedAt"));
		row.createCell(8).setCellValue(rb.getString("wm.label.proj_manager" ));
		row.createCell(9).setCellValue(rb.getString("wm.label.rm_embs_equipment_memo" ));
		
		// Three styles are used: text for string columns, two decimals for cost per hour (1234.5
		// shows as 1,234.50), and whole numbers with separators for purchase price (1234567 shows
		// as 1,234,567).
		DataFormat fmt = wb.createDataFormat();
		CellStyle textStyle = wb.createCellStyle(); 
		textStyle.setDataFormat(fmt.getFormat("@"));
		textStyle.setAlignment(HorizontalAlignment.CENTER);
		textStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		
		CellStyle floatStyle = wb.createCellStyle(); 
		floatStyle.setDataFormat(fmt.getFormat( "#,##0.00;-#,##0.00" ) );
		floatStyle.setAlignment(HorizontalAlignment.CENTER);
		floatStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		
		CellStyle numberStyle = wb.createCellStyle(); 
		numberStyle.setDataFormat(fmt.getFormat( "#,##0;-#,##0" ) );
		numberStyle.setAlignment(HorizontalAlignment.CENTER);
		numberStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		
		// Default column styles apply to cells the user adds later in those columns, not only to
		// the header cells.
		s.setDefaultColumnStyle(1, textStyle);
		s.setDefaultColumnStyle(2, textStyle);
		s.setDefaultColumnStyle(3, textStyle);
		s.setDefaultColumnStyle(4, textStyle);
		s.setDefaultColumnStyle(5, floatStyle);
		s.setDefaultColumnStyle(6, numberStyle);
		s.setDefaultColumnStyle(7, textStyle);
		s.setDefaultColumnStyle(8, textStyle);
		s.setDefaultColumnStyle(9, textStyle);
		
		return wb;
	}
	
	/**
	 * 產生批次更新設備的範例檔
	 * @param companyKey
	 * @param rb
	 * @return
	 */
	@Override
	public Workbook createBatchUpdateEquipmentTemplate( int companyKey, CtuResourceBundle rb )
	{
		Workbook wb = new HSSFWorkbook();
		Row row;
		Sheet s = wb.createSheet();
		
		CreationHelper helper = wb.getCreationHelper();
		
		row = s.createRow(0);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.template.desc1"));
		row = s.createRow(1);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.template.desc2"));
		row = s.createRow(2);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.template.desc3"));
		row = s.createRow(3);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.template.desc4"));
		row = s.createRow(4);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.template.desc5"));
		row = s.createRow(5);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.rule.desc1"));
		row = s.createRow(6);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.rule.desc2"));
		row = s.createRow(7);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.rule.desc3"));
		row = s.createRow(8);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.rule.desc4"));
		row = s.createRow(9);
		row.createCell(0).setCellValue(rb.getString("wm.label.rm_em.equipment.batch.update.rule.desc5"));
		row = s.createRow(10);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_column_style"));
		// There is no location column here, so each column sits one place left of its match in the
		// create template, starting with id.
		row.createCell(1).setCellValue(rb.getString("sda_type.2"));
		row.createCell(2).setCellValue(rb.getString("sda_type.2"));
		row.createCell(3).setCellValue(rb.getString("sda_type.2"));
		row.createCell(4).setCellValue(rb.getString("sda_type.8"));
		row.createCell(5).setCellValue(rb.getString("sda_type.1"));
		row.createCell(6).setCellValue(rb.getString("sda_type.3"));
		row.createCell(7).setCellValue(rb.getString("sda_type.4"));
		row.createCell(8).setCellValue(rb.getString("sda_type.6"));
		
		row = s.createRow(11);
		row.createCell(0).setCellValue(rb.getString("wm.label.csv_column_name"));
		row.createCell(1).setCellValue("*" + rb.getString("wm.label.rm_embs_equipment_id"));
		row.createCell(2).setCellValue("*" + rb.getString("wm.label.rm_embs_equipment_name"));
		row.createCell(3).setCellValue(rb.getString("wm.label.rm_embs_equipment_unit"));
		row.createCell(4).setCellValue(rb.getString("wm.label.rm_embs_equipment_costPerHour"));
		row.createCell(5).setCellValue(rb.getString("wm.label.rm_embs_equipment_purchasePrice"));
		row.createCell(6).setCellValue(rb.getString("wm.label.rm_embs_equipment_purchasedAt"));
		row.createCell(7).setCellValue(rb.getString("wm.label.proj_manager" ));
		row.createCell(8).setCellValue(rb.getString("wm.label.rm_embs_equipment_memo" ));

		DataFormat fmt = wb.createDataFormat();
		CellStyle textStyle = wb.createCellStyle(); 
		textStyle.setDataFormat(fmt.getFormat("@"));
		textStyle.setAlignment(HorizontalAlignment.CENTER);
		textStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		
		CellStyle floatStyle = wb.createCellStyle(); 
		floatStyle.setDataFormat(fmt.getFormat( "#,##0.00;-#,##0.00" ) );
		floatStyle.setAlignment(HorizontalAlignment.CENTER);
		floatStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		
		CellStyle numberStyle = wb.createCellStyle(); 
		numberStyle.setDataFormat(fmt.getFormat( "#,##0;-#,##0" ) );
		numberStyle.setAlignment(HorizontalAlignment.CENTER);
		numberStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		
		s.setDefaultColumnStyle(1, textStyle);
		s.setDefaultColumnStyle(2, textStyle);
		s.setDefaultColumnStyle(3, textStyle);
		s.setDefaultColumnStyle(4, floatStyle);
		s.setDefaultColumnStyle(5, numberStyle);
		s.setDefaultColumnStyle(6, textStyle);
		s.setDefaultColumnStyle(7, textStyle);
		s.setDefaultColumnStyle(8, textStyle);
		
		// Existing equipment is written from row 12 on, right after the header row.
		int rowNum = 12;
		
		EquipmentTreeRoot treeRoot = loadEquipmentTreeRoot(companyKey);
		List< Equipment > equipments = treeRoot.getAllEquipments();
		
		for( Equipment equipment : equipments )
		{
			// Archived equipment is left out of the export.
			if ( equipment.isArchived() )
			{
				continue;
			}
			row = s.createRow( rowNum++ );
			
			Cell cell0 = row.createCell(1);
			cell0.setCellStyle(textStyle);
			cell0.setCellValue( helper.createRichTextString( equipment.getId() ) );
			
			Cell cell1 = row.createCell(2);
			cell1.setCellStyle(textStyle);
			cell1.setCellValue( helper.createRichTextString( equipment.getName() ) );
			
			Cell cell2 = row.createCell(3);
			cell2.setCellStyle(textStyle);
			// Numbers are written as rich-text strings, so the cells hold text even under the
			// numeric column styles; a cost of 12.5 is stored as the text 12.5, not shown as
			// 12.50.
			cell2.setCellValue( helper.createRichTextString( String.valueOf( equipment.getUnit() ) ) );
			
			Cell cell3 = row.createCell(4);
			cell3.setCellStyle(floatStyle);
			cell3.setCellValue( helper.createRichTextString( String.valueOf( equipment.getCostPerHour() ) ) );
			
			Cell cell4 = row.createCell(5);
			cell4.setCellStyle(numberStyle);
			cell4.setCellValue( helper.createRichTextString( String.valueOf( equipment.getPurchasePrice() ) ) );
			
			Cell cell5 = row.createCell(6);
			cell5.setCellStyle(textStyle);
			cell5.setCellValue( helper.createRichTextString( equipment.getPurchaseDate().toString() ) );
			
			Cell cell6 = row.createCell(7);
			cell6.setCellStyle(textStyle);
			// This column shows the owner id, while creation writes the owner key.
			cell6.setCellValue( helper.createRichTextString( equipment.getOwnerId() ) );
			
			Cell cell7 = row.createCell(8);
			cell7.setCellStyle(textStyle);
			cell7.setCellValue( helper.createRichTextString( equipment.getMemo() ) );
		}
		
		return wb;
	}
	
	// private function
	/**
	 * create a mod log of categoryBase
	 * @param companyKey
	 * @param user
	 * @param treeRoot
	 * @param oldBase
	 * @param newBase
	 */
	private void createCategoryMoveLog( int companyKey, User user, EquipmentTreeRoot treeRoot, EquipmentCategoryBase oldBase, EquipmentCategoryBase newBase )
	{
		StringBuilder log = new StringBuilder();
		CtuResourceBundle rb = user.getResourceBundle();
		
		// The log starts with "<move label><category label>:<old name>", and LogUtil then adds the
		// parent-name change to it.
		log.append( String.format("%s:%s", rb.getString( "button.rm_embs_move" ) + rb.getString( "wm.label.rm_embs_type_for_category" ), oldBase.getName() ) );
		
		// A parent that is not found in the tree is logged as an empty name, which covers moves to
		// or from the top level.
		EquipmentCategory oldParentCategory = treeRoot.getCategory( oldBase.getParentObjKey() );
		EquipmentCategory newParentCategory = treeRoot.getCategory( newBase.getParentObjKey() );

		LogUtil.makeChangeLog( log, rb.getString( "wm.label.rm_embs_parent_category_name"),
				oldParentCategory == null ? "" : oldParentCategory.getEquipmentCategoryBase().getName(),
				newParentCategory == null ? "" : newParentCategory.getEquipmentCategoryBase().getName(), rb, true );

		this.createRmEmbsModLogs(companyKey, user.getUserKey(), oldBase.getCategoryObjKey(), log.toString());
	}
	
	/**
	 * create a mod log of equipment move
	 * @param companyKey
	 * @param user
	 * @param treeRoot
	 * @param oldEquipment
	 * @param newEquipment
	 */
	private void createEquipmentMoveLog( int companyKey, User user, EquipmentTreeRoot treeRoot, Equipment oldEquipment, Equipment newEquipment )
	{
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder log = new StringBuilder();
		
		log.append( String.format("%s:%s", rb.getString( "button.rm_embs_move" ) + rb.getString( "wm.label.rm_embs_type_for_equipment" ), oldEquipment.getName() ) );
		

		// Both category names come from the reloaded tree, keyed by each item's category key
		// before and after the move.
		EquipmentCategory oldCategory = treeRoot.getCategory( oldEquipment.getCategoryObjKey() );
		EquipmentCategory newCategory = treeRoot.getCategory( newEquipment.getCategoryObjKey() );
		
 		LogUtil.makeChangeLog( log, rb.getString("wm.label.rm_embs_parent_category_name"),
				oldCategory.getEquipmentCategoryBase().getName(),
				newCategory.getEquipmentCategoryBase().getName(),
				rb, true );
 		
 		// The log row is attached to the equipment's key.
 		createRmEmbsModLogs(companyKey, user.getUserKey(), oldEquipment.getEquipmentObjKey(), log.toString());
	}
	
	/**
	 * 產生設備類別或設備的key
	 * @return
	 */
	@Override
	public int genRmEmbsKey()
	{
		// Categories, equipment and mod logs all draw keys from this single sequence.
		return genKey.genKey("equipment_key");
	}
	
	/**
	 * load equipments under categoryKey from db
	 * @param companyKey
	 * @param categoryKey
	 * @return
	 */
	@Override
	public List< Equipment > getEquipments( int companyKey, int categoryKey )
	{
		// Direct DAO read of the equipment under one category; loadEquipmentTreeRoot and
		// getSubCategories both call it.
		return equipmentDao.loadEquipments(companyKey, categoryKey);
	}
	
	/**
	 * 比較DB中的設備類別和設備類別，如果有變更，產生mod_log
	 * @param companyKey
	 * @param user
	 * @param oldBase
	 * @param newBase
	 */
	private void makeRmEmbsCategoryNameCodeMemoModLogs( int companyKey, User user, EquipmentCategoryBase oldBase, EquipmentCategoryBase newBase )
	{
		CtuResourceBundle rb = user.getResourceBundle();
		// If either side is null there is no pair to compare, so nothing is logged.
		if ( oldBase == null || newBase == null )
		{
			return;
		}
		
		StringBuilder logs = new StringBuilder();
		// The three change entries build up in one builder, so a single mod-log row covers every
		// changed field.
		LogUtil.makeChangeLog( logs, rb.getString( "wm.label.rm_embs_category_name" ), oldBase.getName(), newBase.getName(), rb, true );
		LogUtil.makeChangeLog( logs, rb.getString( "wm.label.rm_embs_category_id" ), oldBase.getCode(), newBase.getCode(), rb, true );
		LogUtil.makeChangeLog( logs, rb.getString( "wm.label.rm_embs_category_memo" ), oldBase.getMemo(), newBase.getMemo(), rb, true );
		
		// No row is written when the builder is still empty after the three calls.
		if ( logs.length() > 0 )
		{
			this.createRmEmbsModLogs(companyKey, user.getUserKey(), oldBase.getCategoryObjKey(), logs.toString() );
		}
	}

	/**
	 * 比較DB的Equipment和參數Equipment，如果有變更，產生mod_log
	 * @param companyKey
	 * @param user
	 * @param equipment
	 * @param editedEquipment
	 */
	private void makeRmEmbsEquipmentNameCodeMemoModLogs( int companyKey, User user, Equipment equipment, Equipment editedEquipment )
	{
		CtuResourceBundle rb = user.getResourceBundle();
		
		// If either side is null there is no pair to compare, so nothing is logged.
		if ( equipment == null || editedEquipment == null )
		{
			return;
		}
		
		StringBuilder logs = new StringBuilder();
		
		// Name, id and memo build up in one builder, so a single mod-log row covers every changed
		// field.
		LogUtil.makeChangeLog( logs, rb.getString("wm.label.rm_embs_equipment_name"), equipment.getName(), editedEquipment.getName(), rb, true );
		LogUtil.makeChangeLog( logs, rb.getString("wm.label.rm_embs_equipment_id"), equipment.getId(), editedEquipment.getId(), rb, true );
		LogUtil.makeChangeLog( logs, rb.getString("wm.label.rm_embs_equipment_memo"), equipment.getMemo(), editedEquipment.getMemo(), rb, true );
		
		// No row is written when the builder is still empty after the three calls.
		if(logs.length() > 0)
		{
			this.createRmEmbsModLogs(companyKey, user.getUserKey(), equipment.getEquipmentObjKey(), logs.toString() );
		}
	}
	

	/**
	 * 透過categoryBSCode產生該category的parent的categoryObjKey
	 * @param tree
	 * @param newCreatedBases
	 * @param bsCode
	 * @return int
	 */
	private int getCategoryParentKey( EquipmentTreeRoot tree, Map< String, EquipmentCategoryBase > newCreatedBases, String bsCode )
	{
		EquipmentCategoryBase parentBase;
		
		// An empty parent code means the category is top level, and 0 is returned as its parent
		// key.
		String parentBsCode = BSCode.getParentCode( bsCode );
		
		if ( parentBsCode.isEmpty() )
		{
			return 0;
		}
		
		// Categories already in tree are checked first, then categories created earlier in the
		// same batch.
		EquipmentCategory parentCategory = tree.getCategoryByBSCode(parentBsCode); 
		
		if ( parentCategory == null )  // parent is newCreated category
		{
			parentBase = newCreatedBases.get(parentBsCode);
		}
		else
		{
			parentBase = parentCategory.getEquipmentCategoryBase();
		}
		
		// A parent found in neither place makes the whole batch fail with IllegalStateException,
		// which propagates out of the caller's @Transactional method and so rolls back its
		// inserts.
		if(parentBase == null)
		{
			throw new IllegalStateException( String.format( "EquipmentCategoryBase with code %s should exist", parentBsCode ) );
		}
		
		return parentBase.getCategoryObjKey();
	}
	
	/**
	 * 透過設備原本所屬的categoryBSCode產生該設備的parentCategoryObjKey
	 * @param tree
	 * @param parentCategoryBSCode
	 * @return
	 */
	private int getEquipmentParentKey( EquipmentTreeRoot tree, String parentCategoryBSCode )
	{
		// The code map is checked first, so a missing parent fails with a message that names its
		// code. The exception propagates out of the caller's @Transactional method and rolls back
		// the batch.
		if ( !tree.getCategoryBSCodeToIdMap().containsKey( parentCategoryBSCode ) )
		{
			throw new IllegalStateException( String.format( "EquipmentCategoryBase with code %s should exist", parentCategoryBSCode ) );
		}
		
		// Only categories in tree are considered; categories held in the batch map of
		// batchCreateCategoryBases are not searched here.
		EquipmentCategoryBase parentCategoryBase = tree.getCategoryByBSCode(parentCategoryBSCode).getEquipmentCategoryBase();
		return parentCategoryBase.getCategoryObjKey();
	}
}
