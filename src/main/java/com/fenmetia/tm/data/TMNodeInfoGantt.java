package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.GanttTaskInfo;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Tree row with Gantt data. It declares its own serial number, mark list and helpers and overrides
 * the setters, so names are built from this class's fields, not the ones inherited from
 * TMNodeInfo.
 */
public class TMNodeInfoGantt extends TMNodeInfo implements FormBean
{
    private GanttTaskInfo ganttInfo;
    private String dependsOn;
    private int lag;
    private String taskDependencyStatement;
    private int taskConstraintType;
    private int taskConstraintDate;
    private int taskGanttStatus;

    /**
     * Constructor for the TMNodeInfoGantt object
     * @param  nodeID
     * @param  title
     * @param  nodeObjKey
     * @param  indent
     * @param  objType
     * @param  nodeObject
     */
    public TMNodeInfoGantt( String nodeID, String title, int nodeObjKey, int indent, int objType, Object nodeObject )
    {
        // super() sets objType and nodeObject, and this class's field initializers run next, all
        // before init() reads them through isTask and isTopic.
        super( nodeID, title, nodeObjKey, indent, objType, nodeObject );
        init();
    }

    /**
     * Estimated dates go to the plain setters and computed dates to the G2 setters. A missing date
     * becomes "" and leaves its duration unset. A node that is neither task nor topic keeps a
     * fresh, empty GanttTaskInfo.
     */
    void init()
    {
        ganttInfo = new GanttTaskInfo();
        CtuDate bdate, edate;

        if ( isTask() )
        {
            // getTask() returns null when nodeObject is null, so a task node is expected to carry
            // its TaskBase by now.
            TaskBase task = getTask();

            // est start and finish dates
            bdate = task.getEstBeginDate();
            if ( bdate != null )
            {
                ganttInfo.setBeginDate( bdate.toString() );
            }
            else
            {
                ganttInfo.setBeginDate( "" );
            }

            edate = task.getEstEndDate();
            if ( edate != null )
            {
                ganttInfo.setEndDate( edate.toString() );
            }
            else
            {
                ganttInfo.setEndDate( "" );
            }

            if ( bdate != null && edate != null )
            {
                // One more than daysBetween, so two dates that are 0 days apart give a duration of
                // 1.
                ganttInfo.setDuration( bdate.daysBetween( edate ) + 1 );
            }

            // computed start and finish dates
            bdate = task.getBeginDate();
            // bdate now holds the computed begin date; the estimated value is gone, so the G2
            // duration check below looks only at computed dates.
            if ( bdate != null )
            {
                ganttInfo.setBeginDateG2( bdate.toString() );
            }
            else
            {
                ganttInfo.setBeginDateG2( "" );
            }

            edate = task.getEndDate();
            if ( edate != null )
            {
                ganttInfo.setEndDateG2( edate.toString() );
            }
            else
            {
                ganttInfo.setEndDateG2( "" );
            }

            if ( edate != null && bdate != null )
            {
                ganttInfo.setDurationG2( edate.daysBetween( bdate ) + 1 );
            }
        }
        else if ( isTopic() )
        {
            // Same precondition as the task branch: a topic node needs its TopicBase, or
            // getTopic() returns null.
            TopicBase topic = getTopic();

            // est start and finish dates
            bdate = topic.getEstBeginDate();
            if ( bdate != null )
            {
                ganttInfo.setBeginDate( bdate.toString() );
            }
            else
            {
                ganttInfo.setBeginDate( "" );
            }

            edate = topic.getEstEndDate();
            if ( edate != null )
            {
                ganttInfo.setEndDate( edate.toString() );
            }
            else
            {
                ganttInfo.setEndDate( "" );
            }

            if ( bdate != null && edate != null )
            {
                ganttInfo.setDuration( bdate.daysBetween( edate ) + 1 );
            }

            // computed start and finish dates
            bdate = topic.getBeginDate();
            if ( bdate != null )
            {
                ganttInfo.setBeginDateG2( bdate.toString() );
            }
            else
            {
                ganttInfo.setBeginDateG2( "" );
            }

            edate = topic.getEndDate();
            if ( edate != null )
            {
                ganttInfo.setEndDateG2( edate.toString() );
            }
            else
            {
                ganttInfo.setEndDateG2( "" );
            }

            if ( edate != null && bdate != null )
            {
                ganttInfo.setDurationG2( edate.daysBetween( bdate ) + 1 );
            }
        }
    }

    public List<String> getDependsOnList()
    {
        // A null or empty dependsOn gives a new empty list instead of being tokenized; otherwise
        // the text is split on ",".
        if ( dependsOn != null && dependsOn.length() > 0 )
        {
            return CtuUtil.makeTokens( dependsOn, "," );
        }
        else
        {
            return new ArrayList<String>();
        }
    }

    /**
     * Gets the ganttInfo attribute of the TMNodeInfoGantt object
     * @return  The ganttInfo value
     */
    public GanttTaskInfo getGanttInfo()
    {
        return ganttInfo;
    }

    /**
     * Sets the ganttInfo attribute of the TMNodeInfoGantt object
     * @param  ganttInfo The new ganttInfo value
     */
    public void setGanttInfo( GanttTaskInfo ganttInfo )
    {
        this.ganttInfo = ganttInfo;
    }

    /**
     * Gets the dependsOn attribute of the TMNodeInfoGantt object
     * @return  The dependsOn value
     */
    public String getDependsOn()
    {
        return dependsOn == null ? "" : dependsOn;
    }

    /**
     * Sets the dependsOn attribute of the TMNodeInfoGantt object
     * @param  dependsOn The new dependsOn value
     */
    public void setDependsOn( String dependsOn )
    {
        this.dependsOn = dependsOn;
    }

    /**
     * Gets the lag attribute of the TMNodeInfoGantt object
     * @return  The lag value
     */
    public int getLag()
    {
        return lag;
    }

    /**
     * Sets the lag attribute of the TMNodeInfoGantt object
     * @param  lag The new lag value
     */
    public void setLag( int lag )
    {
        this.lag = lag;
    }

    /**
     * Gets the taskDependencyStatement attribute of the TMNodeInfoGantt object
     * @return  The taskDependencyStatement value
     */
    public String getTaskDependencyStatement()
    {
        return taskDependencyStatement == null ? "" : taskDependencyStatement;
    }

    /**
     * Sets the taskDependencyStatement attribute of the TMNodeInfoGantt object
     * @param  taskDependencyStatement The new taskDependencyStatement value
     */
    public void setTaskDependencyStatement( String taskDependencyStatement )
    {
        this.taskDependencyStatement = taskDependencyStatement;
    }

    /**
     * Gets the taskConstraintType attribute of the TMNodeInfoGantt object
     * @return  The taskConstraintType value
     */
    public int getTaskConstraintType()
    {
        return taskConstraintType;
    }

    /**
     * Sets the taskConstraintType attribute of the TMNodeInfoGantt object
     * @param  taskConstraintType The new taskConstraintType value
     */
    public void setTaskConstraintType( int taskConstraintType )
    {
        this.taskConstraintType = taskConstraintType;
    }

    /**
     * Gets the taskConstraintDate attribute of the TMNodeInfoGantt object
     * @return  The taskConstraintDate value
     */
    public int getTaskConstraintDate()
    {
        return taskConstraintDate;
    }

    /**
     * Sets the taskConstraintDate attribute of the TMNodeInfoGantt object
     * @param  taskConstraintDate The new taskConstraintDate value
     */
    public void setTaskConstraintDate( int taskConstraintDate )
    {
        this.taskConstraintDate = taskConstraintDate;
    }

    /**
     * Gets the taskGanttStatus attribute of the TMNodeInfoGantt object
     * @return  The taskGanttStatus value
     */
    public int getTaskGanttStatus()
    {
        return taskGanttStatus;
    }

    /**
     * Sets the taskGanttStatus attribute of the TMNodeInfoGantt object
     * @param  taskGanttStatus The new taskGanttStatus value
     */
    public void setTaskGanttStatus( int taskGanttStatus )
    {
        this.taskGanttStatus = taskGanttStatus;
    }

    /**
     * objType is 0 here, so init() matches neither branch and ganttInfo is an empty GanttTaskInfo.
     */
    public TMNodeInfoGantt()
    {
        init();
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

    @Override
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
            // Any failure, including a null value such as an unset dependsOn read directly, gives
            // "", so the put loop keeps going.
            return pUtil.getSimpleProperty( this, name ).toString();
        }
        catch( Exception e )
        {
            return "";
        }
    }

    private String computeInputColumnName( String propertyName )
    {
        // Uses this class's own serial number; a negative value gives no suffix, and serial 4
        // gives the converted name plus "_4".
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
        // Marks are applied after this block even if introspection throws.
        try
        {
            // Covers ganttInfo, dependsOnList and all inherited properties; each is written
            // through toString, so ganttInfo appears in its text form.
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
