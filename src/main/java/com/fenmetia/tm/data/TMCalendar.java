package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Calendar entry bean. repeatType decides which repeat fields matter: 0 none, 1 days, 2 weeks, 3
 * months, as the switch in toFormSetting shows.
 */
public class TMCalendar implements FormBean
{
    private int calObjKey;
    private int companyKey;
    private int projObjKey;
    private String calType;
    private String calDesc;
    private int created_by;
    private String createdByID;
    private String createdByName;
    private int calDate;
    private int repeatType;
    private int repeatGap;
    private int repeatEndDate;
    private String repeatModifier;

    /**
     * Constructor for the Object
     * @param  calObjKey
     * @param  companyKey
     * @param  projObjKey
     * @param  calType
     * @param  calDesc
     * @param  created_by
     * @param  createdByID
     * @param  createdByName
     * @param  calDate
     * @param  repeatType
     * @param  repeatGap
     * @param  repeatEndDate
     * @param  repeatModifier
     */
    public TMCalendar( int calObjKey, int companyKey, int projObjKey, String calType, String calDesc, int created_by,
        String createdByID, String createdByName, int calDate, int repeatType, int repeatGap, int repeatEndDate,
        String repeatModifier )
    {

        this.calObjKey = calObjKey;
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        this.calType = calType;
        this.calDesc = calDesc;
        this.created_by = created_by;
        this.createdByID = createdByID;
        this.createdByName = createdByName;
        this.calDate = calDate;
        this.repeatType = repeatType;
        this.repeatGap = repeatGap;
        this.repeatEndDate = repeatEndDate;
        this.repeatModifier = repeatModifier;
    }

    /**
     * Constructor for the Object
     * @param  rs
     * @exception  SQLException
     */
    public TMCalendar( ResultSet rs ) throws SQLException
    {
        // Columns are read by position, so the query must select these thirteen columns in exactly
        // this order; reordering its select list shifts every field.
        CtuResultSetAdapter _rs = new CtuResultSetAdapter( rs );

        calObjKey = _rs.getInt( 1 );
        companyKey = _rs.getInt( 2 );
        projObjKey = _rs.getInt( 3 );
        calType = _rs.getString( 4 );
        calDesc = _rs.getString( 5 );
        created_by = _rs.getInt( 6 );
        createdByID = _rs.getString( 7 );
        createdByName = _rs.getString( 8 );
        calDate = _rs.getInt( 9 );
        repeatType = _rs.getInt( 10 );
        repeatGap = _rs.getInt( 11 );
        repeatEndDate = _rs.getInt( 12 );
        repeatModifier = _rs.getString( 13 );
    }

    /**
     * Writes fixed key names with no serial-number suffix, unlike the reflective beans, which
     * derive keys from property names.
     */
    @Override
    public void toFormSetting( FormSetting fs )
    {
        fs.put( "cal_desc", calDesc );
        fs.put( "cal_date", getCalCtuDate().toString() );
        fs.put( "repeat_type", "" + repeatType );

        // The until fields are written only for repeating entries. 99999999 is the no-end marker
        // (see repeatHasNoEndDate) and becomes flag 0 with no date.
        if( repeatType != 0 )
        {
            if( repeatEndDate != 99999999 )
            {
                fs.put( "repeat_until_flag", "1" );
                fs.put( "repeat_until_date", getRepeatCtuEndDate().toString() );
            }
            else
            {
                fs.put( "repeat_until_flag", "0" );
            }
        }

        // A repeatType outside 0 to 3 matches no case, so only the common keys above are set.
        switch( repeatType )
        {
            case 0:
                // no repeat. Nothing to do.
                break;

            case 1:
                // repeat every n days
                fs.put( "repeat_gap_days", "" + repeatGap );

                break;

            case 2:
                // repeat every n weeks
                fs.put( "repeat_gap_weeks", "" + repeatGap );
                // For weekly repeats repeatModifier holds the weekday list, passed on as
                // comma-separated text.
                fs.putCommaSeparatedStrings( "repeat_weekday", repeatModifier );

                break;

            case 3:
                // repeat every n months
                fs.put( "repeat_gap_months", "" + repeatGap );
                // getDayInMonth() returns null when repeatModifier does not parse as an integer,
                // so type 3 expects a numeric modifier.
                fs.put( "repeat_month_type", "" + getDayInMonth().getDayInMonthType() );
                fs.put( "repeat_month_day", "" + getDayInMonth().getDay() );
                fs.put( "repeat_month_week", "" + getDayInMonth().getWeek() );
                fs.put( "repeat_month_weekday", "" + getDayInMonth().getWeekday() );

                break;
        }

        markFormSettingLabel( fs );
    }

    /**
     * Caches filled lazily by the getters below; an empty CtuDate means not yet converted.
     */
    private CtuDate calCtuDate = new CtuDate();
    private CtuDate repeatCtuEndDate = new CtuDate();

    /**
     * Converts calDate once and caches it, so a later setCalDate does not refresh the result. If
     * setDate throws, the date stays empty and conversion is tried again on the next call.
     */
    public CtuDate getCalCtuDate()
    {
        if( calCtuDate.isEmpty() )
        {
            try
            {
                calCtuDate.setDate( calDate );
            }
            catch( Exception ignore )
            {
            }
        }

        return calCtuDate;
    }

    /**
     * Same caching rule as getCalCtuDate, except that the no-end marker becomes the distant-future
     * date instead of being converted.
     */
    public CtuDate getRepeatCtuEndDate()
    {
        if( repeatCtuEndDate.isEmpty() )
        {
            try
            {
                if( repeatEndDate != 99999999 )
                {
                    repeatCtuEndDate.setDate( repeatEndDate );
                }
                else
                {
                    repeatCtuEndDate.setToDistantFuture();
                }
            }
            catch( Exception ignore )
            {
            }
        }

        return repeatCtuEndDate;
    }

    public List getRepeatModifierAsList()
    {
        return CtuUtil.makeTokens( repeatModifier, ", " );
    }

    // DayInMonth represents the recurrence pattern of events that repeat
    // on a monthly basis, e.g. second Tuesday of each month
    public DayInMonth getDayInMonth()
    {
        // Built only for monthly repeats and cached after the first successful parse. Returns null
        // for other types or when parsing fails, and a later setRepeatModifier does not rebuild
        // it.
        if( _dayInMonth == null && repeatType == 3 )
        {
            try
            {
                _dayInMonth = new DayInMonth( Integer.parseInt( repeatModifier ) );
            }
            catch( Exception ignore )
            {
            }
        }

        return _dayInMonth;
    }

    private DayInMonth _dayInMonth = null;

    public boolean repeatHasNoEndDate()
    {
        return repeatEndDate == 99999999;
    }

    public boolean isWorkingDay()
    {
        // Only the exact code "W" counts as a working day; null or any other value makes isHoliday
        // true.
        return calType != null && calType.equals( "W" );
    }

    public boolean isGlobal()
    {
        // A projObjKey of 0 marks an entry that belongs to no single project.
        return projObjKey == 0;
    }

    public boolean isHoliday()
    {
        return !isWorkingDay();
    }

    public boolean isHappenInLastDayOfTheMonth()
    {
        // Compares text, not the parsed number: "032" parses to 32 in getDayInMonth but does not
        // match here.
        return repeatType == 3 && repeatModifier.equals( "32" );
    }

    /**
     * Gets the calObjKey attribute of the TMCalendar object
     * @return  The calObjKey value
     */
    public int getCalObjKey()
    {
        return calObjKey;
    }

    /**
     * Sets the calObjKey attribute of the TMCalendar object
     * @param  calObjKey The new calObjKey value
     */
    public void setCalObjKey( int calObjKey )
    {
        this.calObjKey = calObjKey;
    }

    /**
     * Gets the companyKey attribute of the TMCalendar object
     * @return  The companyKey value
     */
    public int getCompanyKey()
    {
        return companyKey;
    }

    /**
     * Sets the companyKey attribute of the TMCalendar object
     * @param  companyKey The new companyKey value
     */
    public void setCompanyKey( int companyKey )
    {
        this.companyKey = companyKey;
    }

    /**
     * Gets the projObjKey attribute of the TMCalendar object
     * @return  The projObjKey value
     */
    public int getProjObjKey()
    {
        return projObjKey;
    }

    /**
     * Sets the projObjKey attribute of the TMCalendar object
     * @param  projObjKey The new projObjKey value
     */
    public void setProjObjKey( int projObjKey )
    {
        this.projObjKey = projObjKey;
    }

    /**
     * Gets the calType attribute of the TMCalendar object
     * @return  The calType value
     */
    public String getCalType()
    {
        // String getters turn null into an empty string; the fields themselves stay null.
        return calType == null ? "" : calType;
    }

    /**
     * Sets the calType attribute of the TMCalendar object
     * @param  calType The new calType value
     */
    public void setCalType( String calType )
    {
        this.calType = calType;
    }

    /**
     * Gets the calDesc attribute of the TMCalendar object
     * @return  The calDesc value
     */
    public String getCalDesc()
    {
        return calDesc == null ? "" : calDesc;
    }

    /**
     * Sets the calDesc attribute of the TMCalendar object
     * @param  calDesc The new calDesc value
     */
    public void setCalDesc( String calDesc )
    {
        this.calDesc = calDesc;
    }

    /**
     * Gets the created_by attribute of the TMCalendar object
     * @return  The created_by value
     */
    public int getCreated_by()
    {
        return created_by;
    }

    /**
     * Sets the created_by attribute of the TMCalendar object
     * @param  created_by The new created_by value
     */
    public void setCreated_by( int created_by )
    {
        this.created_by = created_by;
    }

    /**
     * Gets the createdByID attribute of the TMCalendar object
     * @return  The createdByID value
     */
    public String getCreatedByID()
    {
        return createdByID == null ? "" : createdByID;
    }

    /**
     * Sets the createdByID attribute of the TMCalendar object
     * @param  createdByID The new createdByID value
     */
    public void setCreatedByID( String createdByID )
    {
        this.createdByID = createdByID;
    }

    /**
     * Gets the createdByName attribute of the TMCalendar object
     * @return  The createdByName value
     */
    public String getCreatedByName()
    {
        return createdByName == null ? "" : createdByName;
    }

    /**
     * Sets the createdByName attribute of the TMCalendar object
     * @param  createdByName The new createdByName value
     */
    public void setCreatedByName( String createdByName )
    {
        this.createdByName = createdByName;
    }

    /**
     * Gets the calDate attribute of the TMCalendar object
     * @return  The calDate value
     */
    public int getCalDate()
    {
        return calDate;
    }

    /**
     * Sets the calDate attribute of the TMCalendar object
     * @param  calDate The new calDate value
     */
    public void setCalDate( int calDate )
    {
        this.calDate = calDate;
    }

    /**
     * Gets the repeatType attribute of the TMCalendar object
     * @return  The repeatType value
     */
    public int getRepeatType()
    {
        return repeatType;
    }

    /**
     * Sets the repeatType attribute of the TMCalendar object
     * @param  repeatType The new repeatType value
     */
    public void setRepeatType( int repeatType )
    {
        this.repeatType = repeatType;
    }

    /**
     * Gets the repeatGap attribute of the TMCalendar object
     * @return  The repeatGap value
     */
    public int getRepeatGap()
    {
        return repeatGap;
    }

    /**
     * Sets the repeatGap attribute of the TMCalendar object
     * @param  repeatGap The new repeatGap value
     */
    public void setRepeatGap( int repeatGap )
    {
        this.repeatGap = repeatGap;
    }

    /**
     * Gets the repeatEndDate attribute of the TMCalendar object
     * @return  The repeatEndDate value
     */
    public int getRepeatEndDate()
    {
        return repeatEndDate;
    }

    /**
     * Sets the repeatEndDate attribute of the TMCalendar object
     * @param  repeatEndDate The new repeatEndDate value
     */
    public void setRepeatEndDate( int repeatEndDate )
    {
        this.repeatEndDate = repeatEndDate;
    }

    /**
     * Gets the repeatModifier attribute of the TMCalendar object
     * @return  The repeatModifier value
     */
    public String getRepeatModifier()
    {
        return repeatModifier == null ? "" : repeatModifier;
    }

    /**
     * Sets the repeatModifier attribute of the TMCalendar object
     * @param  repeatModifier The new repeatModifier value
     */
    public void setRepeatModifier( String repeatModifier )
    {
        this.repeatModifier = repeatModifier;
    }

    public TMCalendar()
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
        // Names are kept as bean property names and converted only when applied, so the suffix
        // uses the serial number current at that time. Duplicates are kept.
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
            // Reads through the public getter, so string properties come back as "" rather than
            // null. A missing property, a null value or a getter that throws all give "".
            return pUtil.getSimpleProperty( this, name ).toString();
        }
        catch( Exception e )
        {
            return "";
        }
    }

    private String computeInputColumnName( String propertyName )
    {
        // A negative serial number means a standalone bean with no suffix; serial 3 gives the
        // converted name plus "_3".
        if ( beanSerialNumber < 0 )
        {
            return CtuUtil.convertBeanPropertyNameToInputColumnName( propertyName );
        }
        else
        {
            return CtuUtil.convertBeanPropertyNameToInputColumnName( propertyName ) + "_" + beanSerialNumber;
        }
    }

}
