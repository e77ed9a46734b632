/*
 * Holds one material identified by company key, material key and id, together with its instances.
 * Each instance is indexed by instance key and by revision, and the one flagged current is
 * remembered. As a form bean it copies every bean property into a `FormSetting` under input column
 * names, suffixing the serial number when one is set. It also marks the labels of fields recorded
 * as invalid.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class Material
implements FormBean
{
	private int 	companyKey;
	private int 	materialKey;
	private String 	materialId;
	private int 	createdBy;

	public Material( int p_companyKey, int p_materialKey, String p_materialId, int p_createdBy )
	{
		companyKey = p_companyKey;
		materialKey = p_materialKey;
		materialId = p_materialId;
		createdBy = p_createdBy;
	}

	/**
	 * Reads columns 1 to 4 in order: company key, material key, material id, created-by.
	 */
	public Material( ResultSet p_rs ) throws SQLException
	{
		CtuResultSetAdapter _rs = new CtuResultSetAdapter( p_rs );

		companyKey = _rs.getInt( 1 );
		materialKey = _rs.getInt( 2 );
		materialId = _rs.getString( 3 );
		createdBy = _rs.getInt( 4 );
	}

	/**
	 * Both maps hold the same instances; a later instance with an equal key or revision replaces
	 * the earlier entry.
	 */
	private TreeMap<Integer, MaterialInstance> keyToInstance = new TreeMap<Integer, MaterialInstance>();
	private TreeMap<String, MaterialInstance> revisionToInstance = new TreeMap<String, MaterialInstance>();
	private MaterialInstance currentInstance;



	public void addInstances( List<MaterialInstance> p_instanceList )
	{
		for ( MaterialInstance instance : p_instanceList )
			addInstance( instance );
	}

	public void addInstance( MaterialInstance instance )
	{
		// If several instances are flagged current, the last one added wins; a non-current
		// instance never clears it.
		if ( instance.isCurrent() )
			currentInstance = instance;

		keyToInstance.put( instance.getMaterialInstanceKey(), instance );
		revisionToInstance.put( instance.getRevision(), instance );
	}

	public List<MaterialInstance> getInstances( )
	{
		// Returns a new list ordered by instance key from highest to lowest, so editing it does
		// not touch the maps.
		return
			new ArrayList<MaterialInstance>( keyToInstance.descendingMap().values() );
	}

	public MaterialInstance getCurrentInstance( )
	{
		return currentInstance;
	}

	public Bom getCurrentBom( )
	{
		return getCurrentInstance() == null ? null : getCurrentInstance().getBom();
	}

	public MaterialInstance getInstance( int instanceKey )
	{
		return keyToInstance.get( instanceKey );
	}

	public MaterialInstance getInstance( String revision )
	{
		return revisionToInstance.get( revision );
	}

	public Bom getBom( int instanceKey )
	{
		MaterialInstance instance = getInstance( instanceKey );
		return instance == null ? null : instance.getBom();
	}

	public int getCompanyKey() {
		return companyKey;
	}
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}
	public int getMaterialKey() {
		return materialKey;
	}
	public void setMaterialKey(int materialKey) {
		this.materialKey = materialKey;
	}
	public String getMaterialId() {
		// A null id reads as "", so the form value and `getValue` never see null.
		return materialId == null ? "" : materialId;
	}
	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}
	public int getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}




	/**
	 * A negative serial number means input column names carry no numeric suffix.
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

	/**
	 * Names are stored as property names and converted to input column names only when
	 * `toFormSetting` runs.
	 */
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
	 * Any failure, including an unknown property or a null value hitting `toString`, yields "".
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

	/**
	 * With serial number 2, a property maps to its converted column name plus "_2"; with -1 there
	 * is no suffix.
	 */
	private String computeInputColumnName( String p_propertyName )
	{
		if ( beanSerialNumber < 0 )
			return CtuUtil.convertBeanPropertyNameToInputColumnName( p_propertyName );
		else
			return CtuUtil.convertBeanPropertyNameToInputColumnName( p_propertyName ) + "_" + beanSerialNumber;
	}

	/**
	 * A failure while listing descriptors stops the copying, but the invalid labels are still
	 * marked afterwards.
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

	public Material()
	{
	}

}
