package com.fenmetia.framework.common;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class MQSQLStatement extends SQLStatement
{
    /**
     * Scratch buffer reused by both setters. It is reset before each use.
     */
    private final StringBuilder sbuf = new StringBuilder();
    
    public MQSQLStatement(String sql)
    {
        super(sql);
    }
    
    /**
     * This method escapes any single quote (not using replace it is allows us to
     * traverse the string once).
     * 
     * @param name
     * @param x
     */
    @Override
    public void setString(String name, String x)
    {
        if (x == null)
        {
            set(name, null);
        }
        else
        {
            sbuf.setLength(0);
            // The N prefix makes a national-character (Unicode) string literal in SQL.
            sbuf.append("N'");
            for (int i = 0; i < x.length(); i++)
            {
                char c = x.charAt(i);
                // Each single quote is doubled inside the literal, so it's becomes N'it''s'.
                if (c == '\'')
                {
                    sbuf.append('\''); 
                }
                sbuf.append(c);
            }    
            sbuf.append("'");
            set(name, sbuf.toString());
        }
    }
    
    /*
     * Sets the timestamp as a single-quoted literal.
     */
    @Override
    public void setTimestamp(String name, Timestamp x)
    {
        // Null goes through setNull rather than becoming a quoted literal.
        if (null == x)
        {
            setNull(name);        
        }
        else
        {
            if (tl_tsdf == null)
            {
                // The formatter is created lazily on first use. Its pattern has no fractional
                // seconds, so milliseconds are dropped.
                tl_tsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            
            sbuf.setLength(0);
            sbuf.append("'").append(tl_tsdf.format(x)).append("'");
            set(name, sbuf.toString());
        }
    }
}
