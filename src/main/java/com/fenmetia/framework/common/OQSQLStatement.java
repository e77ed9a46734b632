/*
 * Binds named parameters as literal SQL text rather than driver parameters. Strings are quoted
 * with embedded quotes and backslashes doubled, and timestamps are wrapped in a TO_DATE call.
 */
package com.fenmetia.framework.common;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class OQSQLStatement extends SQLStatement
{
    /**
     * Scratch buffer reused by each setter and cleared at the start of every use.
     */
    private final StringBuilder sbuf = new StringBuilder();
    public OQSQLStatement(String sql)
    {
        super(sql);
    }
    
    public void setString(String name, String x)
    {
        if (x == null)
        {
            set(name, null);
        }
        else
        {
            sbuf.setLength(0);
            sbuf.append('\'');
            for (int i = 0; i < x.length(); ++i)
            {
                char c = x.charAt(i);
                // Doubles each quote and backslash: it's\ becomes 'it''s\\'.
                if (c == '\'')
                {
                    sbuf.append('\'');
                }
                else if (c == '\\')
                {
                    sbuf.append('\\');
                }
                sbuf.append(c);
            }
            sbuf.append('\'');
            set(name, sbuf.toString());
        }
    }

    public void setTimestamp(String name, Timestamp x)
    {
        if (null == x)
        {
            setNull(name);
        }
        else
        {
            // The formatter is created on first use and reused after that.
            if (tl_tsdf == null)
                tl_tsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            sbuf.setLength(0);
            sbuf.append("'").append(tl_tsdf.format(x)).append("'");
            set(name, "TO_DATE(" + sbuf + ",'YYYY-MM-DD HH24:MI:SS')");
        }

    }
}
