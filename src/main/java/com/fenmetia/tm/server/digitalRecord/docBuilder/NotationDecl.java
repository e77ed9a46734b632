package com.fenmetia.tm.server.digitalRecord.docBuilder;

import org.dom4j.dtd.InternalEntityDecl;

/**
 * A notation of the document type, the kind of an unparsed entity:
 * &lt;!NOTATION name SYSTEM "systemId"&gt;.
 */
public class NotationDecl extends InternalEntityDecl {

    private final String systemId;

    public NotationDecl(String name, String systemId) {
        super(name, systemId);
        this.systemId = systemId;
    }

    @Override
    public String toString() {
        return "<!NOTATION " + getName() + " SYSTEM \"" + systemId + "\">";
    }
}
