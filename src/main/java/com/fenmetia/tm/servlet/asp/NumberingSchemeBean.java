/*
 * Wraps a NumberingScheme for display. The key and name are read from the wrapped scheme, while
 * the last numbering and the project names are extra strings that callers set separately.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.tm.data.NumberingScheme;

public class NumberingSchemeBean {
    private NumberingScheme scheme;
    private String lastNumbering;
    private String projNames;

    /**
     * The scheme is required, because both getters read from it, and the two extra strings stay
     * null until their setters are called.
     */
    public NumberingSchemeBean(NumberingScheme scheme) {
        this.scheme = scheme;
    }

    public int getSchemeKey() {
        return scheme.getSchemeKey();
    }

    public String getSchemeName() {
        return scheme.getSchemeName();
    }

    public void setLastNumbering(String lastNumbering) {
        this.lastNumbering = lastNumbering;
    }

    public String getLastNumbering() {
        return lastNumbering;
    }

    public String getProjNames() {
        return projNames;
    }

    public void setProjNames(String projNames) {
        this.projNames = projNames;
    }
}
