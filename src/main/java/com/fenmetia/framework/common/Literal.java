package com.fenmetia.framework.common;

/**
 * Immutable literal used in SQL statements.
 * Typically used for constant used in SQL statements.
 * 
 */
public class Literal
{
    private final String _val;
    
    /**
     * 
     * @param val null is treated as empty string
     */
    public Literal(String val)
    {
        // Null becomes "", so toString never returns null. The text is emitted unquoted and
        // unescaped.
        _val = (val == null) ? "" : val;
    }

    @Override
    public String toString()
    {
        return _val;
    }
}
