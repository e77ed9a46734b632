/*
 * Spring service that implements the color-tag contract by delegating to the injected
 * ColorTagDaoIF, adding logic only where tags are merged or matched. Create-or-update looks up the
 * first stored tag of the object, createObjectColorTag filters incoming tags against the project's
 * tags, and the project work-item operations resolve a stored tag by id before calling the DAO.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.dao.ColorTagDaoIF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ColorTagIFImpl implements ColorTagIF {
    private static final Logger _cat = LoggerFactory.getLogger(ColorTagIFImpl.class);
    @Autowired
	private ColorTagDaoIF colorTagDao;
    
    /**
     * No lifecycle work is needed; the DAO is injected by Spring.
     */
    @Override
    public void start(){
    }
    
    @Override
    public void stop(){
    }   
    
    @Override
    public ColorTag getFirstColorTag(int objKey) throws ServerException {
        // The first tag is whichever the DAO lists first; an empty list gives null.
        List<ColorTag> colorTags = colorTagDao.getColorTags(objKey);
        if (colorTags.size() > 0)
            return colorTags.get(0);
        else return null;
    }
    
    @Override
    public List<ColorTag> getColorTags(int objKey) throws ServerException {
        return colorTagDao.getColorTags(objKey);
    }
    
    @Override
    public Map<Integer, List<ColorTag>> getColorTagsByObjKeys(Set<Integer> objKeys) {
        return colorTagDao.getColorTagsByObjKeys(objKeys);
    }

    @Override
    public void createColorTag(ColorTag colorTag) throws ServerException {
        colorTagDao.createColorTag(colorTag);
    }
    
    @Override
    public void updateColorTag(ColorTag colorTag) throws ServerException {
        colorTagDao.updateColorTag(colorTag);
    }
    
    @Override
    public void deleteColorTag(int id) throws ServerException {
        colorTagDao.deleteColorTag(id);
    }
    
    @Override
    public void deleteAllColorTag(int objKey) throws ServerException {
        colorTagDao.deleteAllColorTags(objKey);
    }
    
    @Override
    public void createOrUpdateColorTag(ColorTag colorTag) throws ServerException {
        // A color tag with the same objKey as an existing one replaces it.
        ColorTag original = getFirstColorTag(colorTag.getObjKey());
        if (original != null) {
            // Reusing the stored id makes the update overwrite that row; if an object has several
            // tags only the first listed one is replaced.
            colorTag.setId(original.getId());
            colorTagDao.updateColorTag(colorTag);
        } else {
            colorTagDao.createColorTag(colorTag);
        }
    }
    
    @Override
    public List<ColorTag> createObjectColorTag(int projObjKey, List<ColorTag> colorTags) throws ServerException {
        List<ColorTag> projectColorTags = colorTagDao.getColorTags(projObjKey);
        // quickHash is the match key between incoming tags and the project's own tags.
        HashSet<String> tags = new HashSet<String>();
        for (ColorTag c : projectColorTags) {
            tags.add(c.quickHash());
        }
        List<ColorTag> output = new ArrayList<ColorTag>();
        for (ColorTag c : colorTags) {
            // An incoming tag is created only when a project tag has the same hash; others are
            // dropped without error, and the result holds the created tags in input order.
            if (tags.contains(c.quickHash())) {
                colorTagDao.createColorTag(c);
                output.add(c);
            }
        }
        return output;
    }
    
    @Override
    public void updateProjectWorkItemColorTag(int projObjKey, ColorTag colorTag) throws ServerException {
        // The stored tag's current background color and tag text are passed to the DAO alongside
        // the new values; an unknown id does nothing.
        ColorTag original = colorTagDao.getColorTagById(colorTag.getId());
        if (original != null) {
            colorTagDao.updateProjectWorkItemColorTags(projObjKey, original.getBackgroundColor(), original.getTag(), colorTag);
        }
    }
    
    @Override
    public void deleteProjectWorkItemColorTag(int projObjKey, int id) throws ServerException {
        // Unknown ids are ignored; otherwise the whole stored tag, not just its id, goes to the
        // DAO.
        ColorTag original = colorTagDao.getColorTagById(id);
        if (original != null) {
            colorTagDao.deleteProjectWorkItemColorTags(projObjKey, original);
        }
    }
}
