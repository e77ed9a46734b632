/*
 * Exports one stored project as an MSPDI XML document to a caller's stream. exportToMspdi loads
 * the project through the injected project service, refuses three-tier projects, lets ProjAdapter
 * build an MPXJ ProjectFile and writes it with MSPDIWriter. The company passed in is kept in
 * _company and, together with getCalendarIF, is read back by the calendar step during that build,
 * so it has to be set before ProjAdapter runs.
 */
package com.fenmetia.tm.data.project.adapter.mspdiAdapter;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.ProjectIF;

import java.io.OutputStream;

import net.sf.mpxj.mspdi.MSPDIWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class MspdiAdapter {

    /** Logger object. */
    private static Logger _cat = LoggerFactory.getLogger(MspdiAdapter.class);

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private CalendarIF calendarIF;

    /**
     * Overwritten on each export call; the calendar step reads its company key to fetch holidays.
     */
    Company _company = null;

    public MspdiAdapter() {
    }

    /**
     * To export a plan project with mspdi format to provided
     * OutputStream.
     *
     * @return false if the project does not exist, otherwise true
     * @exception ServerException if the exporting fails
     */
    public boolean exportToMspdi(Company company, int projObjKey, OutputStream ret_os) throws ServerException {
        MSPDIWriter writer;
        _company = company;
        boolean existsProj = false;

        try {
            Project proj = projectIF.getProject(_company, projObjKey);
            if (proj == null) {
                // Nothing is written to the stream when no project has this key.
                return existsProj;
            } else if (proj.getProjBase().isThreeTier()) {
                // Thrown inside the try, so the catch below turns it into a ServerException too.
                throw new UnsupportedOperationException(
                    "MspdiAdapter cannot support three-tier project"
                    + "(proj_obj_key=" + proj.getProjObjKey() + ")"
                );
            } else {
                // Then convert it to MPXJ 'ProjectFile' by ProjAdapter and save as MSPDI file
                writer = new MSPDIWriter();
                writer.write(
                    new ProjAdapter().adapt(
                        this, // MspdiAdapter
                        proj
                    ),
                    ret_os
                );
                existsProj = true;
            }
        } catch (Throwable e) {
            _cat.warn("exportToMspdi()", e);
            // Any failure from lookup, adaptation or writing, checked or not, is logged and
            // rethrown wrapped in ServerException.
            throw new ServerException(e);
        }

        return existsProj;
    }

    public CalendarIF getCalendarIF() {
        return this.calendarIF;
    }
}
