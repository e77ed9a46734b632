/*
 * Service contract for color tags attached to an object key: single and batch lookups, create,
 * update and delete, plus operations that apply a project's tags to its work items. It extends
 * IFServer, whose start and stop hooks the implementation provides.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.ColorTag;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ColorTagIF extends IFServer {

    public ColorTag getFirstColorTag(int objKey) throws ServerException;

    public List<ColorTag> getColorTags(int objKey) throws ServerException;

    /**
     * Groups tags by object key for several keys in one call.
     */
    public Map<Integer, List<ColorTag>> getColorTagsByObjKeys(Set<Integer> objKeys);

    public void createColorTag(ColorTag colorTag) throws ServerException;

    public void updateColorTag(ColorTag colorTag) throws ServerException;

    public void deleteColorTag(int id) throws ServerException;

    public void deleteAllColorTag(int objKey) throws ServerException;

    public void createOrUpdateColorTag(ColorTag colorTag) throws ServerException;

    public List<ColorTag> createObjectColorTag(int projObjKey, List<ColorTag> colorTags) throws ServerException;

    public void updateProjectWorkItemColorTag(int projObjKey, ColorTag colorTag) throws ServerException;

    public void deleteProjectWorkItemColorTag(int projObjKey, int id) throws ServerException;

}
