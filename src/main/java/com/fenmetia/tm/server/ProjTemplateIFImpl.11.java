/*
 * Turns the colorTag elements of an XML project template into ColorTag records for a newly created
 * project, saving each one through the injected color tag DAO in document order.
 */
package com.fenmetia.tm.server;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.dao.ColorTagDaoIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {
    private static final Logger
        log =
            LoggerFactory.getLogger(ProjTemplateIFImpl.class);
    /**
     * Injected by Spring; processColorTags needs it set before any tag is saved.
     */
    @Autowired
    private ColorTagDaoIF
        colorTagDao;

    @Transactional
    private void processColorTags(Element colorTags, int newProjObjKey) {
        log.info("create color tags for project: {}", newProjObjKey);
        // getElementsByTagName matches all descendants, not only direct children, so nested
        // colorTag elements are saved too; an empty list saves nothing.
        final NodeList colorTagList = colorTags.getElementsByTagName("colorTag");
        for (int i = 0; i < colorTagList.getLength(); i++) {
            final Element e = (Element)colorTagList.item(i);
            final ColorTag newColorTag = new ColorTag();
            // Every tag gets the same project key, which links it to the new project.
            newColorTag.setObjKey(newProjObjKey);
            newColorTag.setBackgroundColor(getElementValue(e, "background_color"));
            newColorTag.setForegroundColor(getElementValue(e, "foreground_color"));
            newColorTag.setTag(getElementValue(e, "tag"));
            colorTagDao.createColorTag(newColorTag);
        }
    }

}
