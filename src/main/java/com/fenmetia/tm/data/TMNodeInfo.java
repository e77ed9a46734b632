package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Row of a topic/task tree. objType says which kind it is, and nodeObject holds the matching
 * TopicBase or TaskBase.
 */
public class TMNodeInfo implements FormBean
{
    private String nodeID;
    private String title;
    private int nodeObjKey;
    private int indent;
    private int objType;
    private Object nodeObject;

    /* Values of this variable(objType) can be one of these */
    public static final int OBJ_TYPE_TOPIC = 2;
    /**
     * Any other objType makes both isTopic and isTask false, so getTask and getTopic both return
     * null.
     */
    public static final int OBJ_TYPE_TASK = 3;

    /**
     * Constructor for the TMNodeInfo object
     * @param  nodeID
     * @param  title
     * @param  nodeObjKey
     * @param  indent
     * @param  objType
     * @param  nodeObject
     */
    public TMNodeInfo( String nodeID, String title, int nodeObjKey, int indent, int objType, Object nodeObject )
    {
        this.nodeID = nodeID;
        this.title = title;
        this.nodeObjKey = nodeObjKey;
        this.indent = indent;
        this.objType = objType;
        this.nodeObject = nodeObject;
    }

    public boolean isTopic()
    {
        return objType == OBJ_TYPE_TOPIC;
    }

    public boolean isTask()
    {
        return objType == OBJ_TYPE_TASK;
    }

    public TaskBase getTask()
    {
        // Returns null unless this is a task node with an object; an object that is not a TaskBase
        // throws ClassCastException here.
        if ( isTask() && nodeObject != null )
        {
            return ( TaskBase ) nodeObject;
        }
        return null;
    }

    public TopicBase getTopic()
    {
        if ( isTopic() && nodeObject != null )
        {
            return ( TopicBase ) nodeObject;
        }
        return null;
    }

    /**
     * Gets the nodeID attribute of the TMNodeInfo object
     * @return  The nodeID value
     */
    public String getNodeID()
    {
        return nodeID == null ? "" : nodeID;
    }

    /**
     * Sets the nodeID attribute of the TMNodeInfo object
     * @param  nodeID The new nodeID value
     */
    public void setNodeID( String nodeID )
    {
        this.nodeID = nodeID;
    }

    /**
     * Gets the title attribute of the TMNodeInfo object
     * @return  The title value
     */
    public String getTitle()
    {
        return title == null ? "" : title;
    }

    /**
     * Sets the title attribute of the TMNodeInfo object
     * @param  title The new title value
     */
    public void setTitle( String title )
    {
        this.title = title;
    }

    /**
     * Gets the nodeObjKey attribute of the TMNodeInfo object
     * @return  The nodeObjKey value
     */
    public int getNodeObjKey()
    {
        return nodeObjKey;
    }

    /**
     * Sets the nodeObjKey attribute of the TMNodeInfo object
     * @param  nodeObjKey The new nodeObjKey value
     */
    public void setNodeObjKey( int nodeObjKey )
    {
        this.nodeObjKey = nodeObjKey;
    }

    /**
     * Gets the indent attribute of the TMNodeInfo object
     * @return  The indent value
     */
    public int getIndent()
    {
        return indent;
    }

    /**
     * Sets the indent attribute of the TMNodeInfo object
     * @param  indent The new indent value
     */
    public void setIndent( int indent )
    {
        this.indent = indent;
    }

    /**
     * Gets the objType attribute of the TMNodeInfo object
     * @return  The objType value
     */
    public int getObjType()
    {
        return objType;
    }

    /**
     * Sets the objType attribute of the TMNodeInfo object
     * @param  objType The new objType value
     */
    public void setObjType( int objType )
    {
        this.objType = objType;
    }

    /**
     * Gets the nodeObject attribute of the TMNodeInfo object
     * @return  The nodeObject value
     */
    public Object getNodeObject()
    {
        return nodeObject;
    }

    /**
     * Sets the nodeObject attribute of the TMNodeInfo object
     * @param  nodeObject The new nodeObject value
     */
    public void setNodeObject( Object nodeObject )
    {
        this.nodeObject = nodeObject;
    }

    /**
     * Constructor for the TMNodeInfo object
     */
    public TMNodeInfo()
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
        // Duplicates are kept. Names become input column names only in markFormSettingLabel, using
        // the serial number current then.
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
            // Any failure, including a null property value, yields "", so one bad property does
            // not stop toFormSetting.
            return pUtil.getSimpleProperty( this, name ).toString();
        }
        catch( Exception e )
        {
            return "";
        }
    }

    private String computeInputColumnName( String propertyName )
    {
        // Negative means standalone, with no suffix; serial 2 gives the converted name plus "_2".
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
        // The catch closes before markFormSettingLabel, so marks are applied even if introspection
        // fails part way.
        try
        {
            // Introspection lists every readable property, including class, task, topic,
            // nodeObject and beanSerialNumber; each is written as the toString of its value.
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
