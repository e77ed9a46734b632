/*
 * Declares the color tag operations that ColorTagDao implements: lookups by object, id, object set
 * or project, single-row create, update and delete, and project-wide rename and delete of matching
 * tags. In that implementation the int results are affected row counts.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ColorTag;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ColorTagDaoIF {

    ColorTag getSingleColorTag(int objKey);

    List<ColorTag> getColorTags(int objKey);

    Map<Integer, List<ColorTag>> getColorTagsByObjKeys(Set<Integer> objKeys);

    boolean hasColorTag(int objKey);

    int createColorTag(ColorTag colorTag);

    int updateColorTag(ColorTag colorTag);

    int deleteColorTag(int id);

    int deleteAllColorTags(int objKey);

    ColorTag getColorTagById(int id);

    Map<Integer, List<ColorTag>> getProjectWorkItemColorTags(int projObjKey);

    int updateProjectWorkItemColorTags(int projObjKey, String backgroundColor, String tag, ColorTag colorTag);

    int deleteProjectWorkItemColorTags(int projObjKey, ColorTag colorTag);

}
