package com.fenmetia.tm.server.digitalRecord.docBuilder;

import org.dom4j.dtd.InternalEntityDecl;

/**
 * An unparsed external entity of the document type, naming a file sent with the document:
 * &lt;!ENTITY name SYSTEM "systemId" NDATA notation&gt;.
 */
public class EntityDecl extends InternalEntityDecl {

    private final String systemId;
    private final String notation;

    public EntityDecl(String name, String systemId, String notation) {
        super(name, systemId);
        this.systemId = systemId;
        this.notation = notation;
    }

    @Override
    public String toString() {
        return "<!ENTITY " + getName() + " SYSTEM \"" + systemId + "\" NDATA " + notation + ">";
    }
}
