/*
 * Represents a material category as a node of a category tree, built from an eight-column row or
 * explicit values. At construction, `init` snapshots the fields as strings into an array that
 * answers BIA lookups for reference numbers 8024 to 8030. The category carries no UDA or SDA
 * values. Children are supplied via `create` (which sorts them by sequence number) or
 * `createRoot`, which turns this object into the key-0 root. Form-bean export copies bean
 * properties into a `FormSetting`, as `Material` does.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.google.common.base.MoreObjects;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class MaterialCategory
	implements FormBean,UdaEnabled,TreeNodeElement
{
	private int 	companyKey;
	private int 	categoryKey;
	private int 	parentObjKey;
	private String 	name;
	private String 	note;
	private String 	isDeletedFlag;
	private int 	seqNo;
	private String 	categoryId;

	public MaterialCategory(int companyKey, int categoryKey, int parentObjKey, String name, String note,
			String isDeletedFlag, int seqNo, String categoryId) {
		this.companyKey = companyKey;
		this.categoryKey = categoryKey;
		this.parentObjKey = parentObjKey;
		this.name = name;
		this.note = note;
		this.isDeletedFlag = isDeletedFlag;
		this.seqNo = seqNo;
		this.categoryId = categoryId;
		init();
	}

	/**
	 * Reads columns 1 to 8 as company key, category key, parent key, name, note, deleted flag,
	 * sequence number and category id.
	 */
	public MaterialCategory( ResultSet rs ) throws SQLException
	{
		CtuResultSetAdapter _rs = new CtuResultSetAdapter( rs );
		companyKey = _rs.getInt( 1 );
		categoryKey = _rs.getInt( 2 );
		parentObjKey = _rs.getInt( 3 );
		name = _rs.getString( 4 );
		note = _rs.getString( 5 );
		isDeletedFlag = _rs.getString( 6 );
		seqNo = _rs.getInt( 7 );
		categoryId = _rs.getString( 8 );
		init();
	}

	/**
	 * Filled only by `init` in the constructors, so later setters or `createRoot` do not change
	 * what `getBiaValue` returns.
	 */
	private String[] _biaArray = new String[7];

	private void init(){
		// Index order fixes the BIA mapping: 0 is category key, 1 parent key, 2 name, 3 note, 4
		// deleted flag, 5 sequence number, 6 category id. String getters turn null into "".
		_biaArray[0] = String.valueOf(getCategoryKey());
		_biaArray[1] = String.valueOf(getParentObjKey());
		_biaArray[2] = getName();
		_biaArray[3] = getNote();
		_biaArray[4] = getIsDeletedFlag();
		_biaArray[5] = String.valueOf(getSeqNo());
		_biaArray[6] = getCategoryId();
	}

	@Override
	public String getBiaValue(int refNo) {
		// BIA reference numbers 8024..8030 map onto _biaArray
		if(refNo < 8024 || refNo > 8030)
			return null;

		// For example, refNo 8026 gives index 2, the name; 8030 gives index 6, the category id.
		return _biaArray[refNo - 8024];
	}

	@Override
	public String getUdaValue( int p_udaRefNo )
	{
		// The category has no user-defined attributes, so value lookups give "" and size and range
		// are 0.
		return "";
	}

	@Override
	public String getSdaValue( int p_sdaRefNo )
	{
		return "";
	}

	@Override
	public int getUdaSize() {
		return 0;
	}

	@Override
	public int getMinUdaRefNo() {
		return 0;
	}

	@Override
	public int getMaxUdaRefNo() {
		return 0;
	}

	/**
	 * Only exactly "Y" counts as deleted; null, "" or "N" mean not deleted.
	 */
	public boolean isDeleted(){ return "Y".equals(isDeletedFlag); }

	public static final Comparator<MaterialCategory> BY_SEQ_NO = new Comparator<MaterialCategory>() {
		@Override
		public int compare(final MaterialCategory b1, final MaterialCategory b2) {
			// Orders by ascending sequence number: seqNo 3 against 5 gives -2, so 3 sorts first.
			return (b1.getSeqNo() - b2.getSeqNo());
		}
	};

	/**
	 * Null until `create` or `createRoot` runs; `hasSubCategories` needs one of them called first.
	 */
	private List<MaterialCategory> subBases;

	/**
	 * Only the eight row fields are passed on; the copy starts with no children, serial number -1
	 * and no invalid labels.
	 */
	public static MaterialCategory copyOf( MaterialCategory p_origin )
	{
		return new MaterialCategory( p_origin.getCompanyKey(),
									 p_origin.getCategoryKey(),
									 p_origin.getParentObjKey(),
									 p_origin.getName(),
									 p_origin.getNote(),
									 p_origin.getIsDeletedFlag(),
									 p_origin.getSeqNo(),
									 p_origin.getCategoryId() );
	}

	/**
	 * Key 0 makes `isRoot` true; the children list is kept in the given order, without the sort
	 * that `create` applies.
	 */
	public void createRoot( List<MaterialCategory> p_subBases )
	{
		companyKey = 0;
		categoryKey	= 0;
		parentObjKey = 0;
		name = "root";
		note = "";
		isDeletedFlag = "";
		seqNo = 0;
		categoryId = "";
		subBases = p_subBases;
	}

	/**
	 * The sort is done in place, so the caller's list is reordered too.
	 */
	public void create( List<MaterialCategory> p_subBases )
	{
		subBases = p_subBases;
		initSort();
	}

	public boolean isRoot()
	{
		// Any category whose key is 0 counts as root, not only one built by `createRoot`.
		return categoryKey == 0;
	}

	public boolean hasSubCategories()
	{
		return ! subBases.isEmpty();
	}

	public List<MaterialCategory> getSubBases()
	{
		return subBases;
	}

	public String toString()
	{
		return MoreObjects.toStringHelper( this )
			.add( "categoryKey", getCategoryKey() )
			.add( "name", getName() )
			.toString();
	}

	private void initSort()
	{
		Collections.sort( subBases, BY_SEQ_NO );
	}

	@Override
	public int getTreeParentObjKey( )
	{
		return getParentObjKey();
	}
	@Override
	public int getKey( )
	{
		return getCategoryKey();
	}
	@Override
	public int getObjType( )
	{
		// Categories report the fixed object type -1 to the tree code.
		return -1;
	}

	/**
	 * @return Returns the companyKey.
	 */
	public int getCompanyKey( )
	{
		return companyKey;
	}
	/**
	 * @param companyKey The companyKey to set.
	 */
	public void setCompanyKey( int companyKey )
	{
		this.companyKey = companyKey;
	}
	/**
	 * @return Returns the categoryKey.
	 */
	public int getCategoryKey( )
	{
		return categoryKey;
	}
	/**
	 * @param categoryKey The categoryKey to set.
	 */
	public void setCategoryKey( int categoryKey )
	{
		this.categoryKey = categoryKey;
	}
	/**
	 * @return Returns the parentObjKey.
	 */
	public int getParentObjKey( )
	{
		return parentObjKey;
	}
	/**
	 * @param parentObjKey The parentObjKey to set.
	 */
	public void setParentObjKey( int parentObjKey )
	{
		this.parentObjKey = parentObjKey;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName( )
	{
		return name == null ? "" : name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName( String name )
	{
		this.name = name;
	}
	/**
	 * @return Returns the note.
	 */
	public String getNote( )
	{
		return note == null ? "" : note;
	}
	/**
	 * @param note The note to set.
	 */
	public void setNote( String note )
	{
		this.note = note;
	}
	/**
	 * @return Returns the isDeletedFlag.
	 */
	public String getIsDeletedFlag( )
	{
		return isDeletedFlag == null ? "" : isDeletedFlag;
	}
	/**
	 * @param isDeletedFlag The isDeletedFlag to set.
	 */
	public void setIsDeletedFlag( String isDeletedFlag )
	{
		this.isDeletedFlag = isDeletedFlag;
	}
	/**
	 * @return Returns the seqNo.
	 */
	public int getSeqNo( )
	{
		return seqNo;
	}
	/**
	 * @param seqNo The seqNo to set.
	 */
	public void setSeqNo( int seqNo )
	{
		this.seqNo = seqNo;
	}
	/**
	 * @return Returns the categoryId.
	 */
	public String getCategoryId( )
	{
		return categoryId == null ? "" : categoryId;
	}
	/**
	 * @param categoryId The categoryId to set.
	 */
	public void setCategoryId( String categoryId )
	{
		this.categoryId = categoryId;
	}



	/**
	 * Below zero, input column names get no suffix; otherwise "_" plus this number is appended.
	 */
	private int beanSerialNumber = -1;

	public void setBeanSerialNumber( int p_beanSerialNumber )
	{
		beanSerialNumber = p_beanSerialNumber;
	}

	public int getBeanSerialNumber( )
	{
		return beanSerialNumber;
	}




	private List<String> invalidFieldNames = new ArrayList<String>();

	public void markLabel( String p_inputColumnName )
	{
		invalidFieldNames.add( p_inputColumnName );
	}

	private void markFormSettingLabel( FormSetting p_fs )
	{
		for ( String label : invalidFieldNames )
			p_fs.markLabel( computeInputColumnName( label ) );
	}




	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Returns "" instead of throwing when the property is missing or its value is null.
	 */
	public String getValue( String p_name )
	{
		try
		{
			return pUtil.getSimpleProperty( this, p_name ).toString();
		}
		catch ( Exception e )
		{
			return "";
		}
	}

	private String computeInputColumnName( String p_propertyName )
	{
		if ( beanSerialNumber < 0 )
			return CtuUtil.convertBeanPropertyNameToInputColumnName( p_propertyName );
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName( p_propertyName ) + "_" + beanSerialNumber;
	}

	/**
	 * Each reported property is written under its computed column name; a failure stops the loop,
	 * but labels are still marked.
	 */
	public void toFormSetting( FormSetting p_fs )
	{
		try
		{
			PropertyDescriptor[] descriptors
				= pUtil.getPropertyDescriptors( this );
			for ( int i = 0; i < descriptors.length; i ++ )
			{
				String propertyName = descriptors[ i ].getName();
				String inputColumnName = computeInputColumnName( propertyName );
				p_fs.put( inputColumnName, getValue( propertyName ) );
			}
		}
		catch ( Exception ex ){}

		markFormSettingLabel( p_fs );
	}

	/**
	 * `init` runs on default fields, so the BIA array holds "0" for numbers and "" for strings.
	 */
	public MaterialCategory()
	{
		init();
	}
}
