package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Form bean wrapping a ProjTemplate. projAttribute stays null until setProjAttribute is called.
 */
public class TMTemplate implements FormBean
{
    private ProjTemplate projTemplate;
    private ProjAttribute projAttribute;

    /**
     * Constructor for the TMTemplate object
     * @param  _projTemplate
     */
    public TMTemplate( ProjTemplate _projTemplate )
    {
        projTemplate = _projTemplate;
    }

    /**
     * @return  int
     */
    public int getTemplateKey()
    {
        // Needs projTemplate; the no-arg constructor leaves it null.
        return projTemplate.getTemplateKey();
    }

    /**
     * @return  ProjUda
     */
    public ProjUda getProjUda()
    {
        // Needs projAttribute to be set; neither constructor sets it.
        return projAttribute.getProjUda();
    }

    /**
     * @return  ProjSda
     */
    public ProjSda getProjSda()
    {
        return projAttribute.getProjSda();
    }

    /**
     * @return  ProjBia
     */
    public ProjBia getProjBia()
    {
        return projAttribute.getProjBia();
    }

    /**
     * Gets the projTemplate attribute of the TMTemplate object
     * @return  The projTemplate value
     */
    public ProjTemplate getProjTemplate()
    {
        return projTemplate;
    }

    /**
     * Sets the projTemplate attribute of the TMTemplate object
     * @param  projTemplate The new projTemplate value
     */
    public void setProjTemplate( ProjTemplate projTemplate )
    {
        this.projTemplate = projTemplate;
    }

    /**
     * Gets the projAttribute attribute of the TMTemplate object
     * @return  The projAttribute value
     */
    public ProjAttribute getProjAttribute()
    {
        return projAttribute;
    }

    /**
     * Sets the projAttribute attribute of the TMTemplate object
     * @param  projAttribute The new projAttribute value
     */
    public void setProjAttribute( ProjAttribute projAttribute )
    {
        this.projAttribute = projAttribute;
    }

    public TMTemplate()
    {
    }

    private int beanSerialNumber = -1;

    /* Serial number used generating the table name, if 
     * this bean is part of a list of beans, each placed in a 
     * separate row. If the bean field is used to generate
     * input elements, the original bean field names will be
     * modified to include a suffix consisting of an underscore 
     * and the serial number.
    */
    @Override
    public void setBeanSerialNumber( int serialNumber )
    {
        beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber()
    {
        return beanSerialNumber;
    }

    private List<String> invalidFieldNames = new ArrayList<String>();

    @Override
    public void markLabel( String name )
    {
        invalidFieldNames.add( name );
    }

    @SuppressWarnings( { "unchecked" } )
    private void markFormSettingLabel( FormSetting fs )
    {
        for ( String label : invalidFieldNames )
        {
            fs.markLabel( computeInputColumnName( label ) );
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    @Override
    public String getValue( String name )
    {
        try
        {
            // When projTemplate or projAttribute is null, the reflective read throws and the value
            // becomes "".
            return pUtil.getSimpleProperty( this, name ).toString();
        }
        catch( Exception e )
        {
            return "";
        }
    }

    private String computeInputColumnName( String propertyName )
    {
        // Negative means standalone, with no suffix; serial 1 gives the converted name plus "_1".
        if ( beanSerialNumber < 0 )
        {
            return CtuUtil.convertBeanPropertyNameToInputColumnName( propertyName );
        }
        else
        {
            return CtuUtil.convertBeanPropertyNameToInputColumnName( propertyName ) + "_" + beanSerialNumber;
        }
    }

    @Override
    public void toFormSetting( FormSetting fs )
    {
        try
        {
            // Lists templateKey, projUda, projSda, projBia and the rest. Marks are applied
            // afterwards even if this block throws.
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors( this );
            for ( int i = 0; i < descriptors.length; i++ )
            {
                String propertyName = descriptors[ i ].getName();
                String inputColumnName = computeInputColumnName( propertyName );
                fs.put( inputColumnName, getValue( propertyName ) );
            }
        }
        catch( Exception ignore )
        {
        }

        // now mark the portion which could not be converted (if applicable)
        // This comes into effect if form validation (server side) is done
        // and there are edit errors
        markFormSettingLabel( fs );
    }

}
