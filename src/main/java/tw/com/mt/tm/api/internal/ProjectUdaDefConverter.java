/*
 * Copies each UdaDef from the data layer into a new ProjectUdaDef bean, one to one and in input
 * order, so the result list has the same size as the input.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.UdaDef;

import java.util.ArrayList;
import java.util.List;

import tw.com.mt.tm.api.bean.ProjectUdaDef;

public class ProjectUdaDefConverter {
    public static List<ProjectUdaDef> convert(List<UdaDef> udaList) {
        return new ProjectUdaDefConverter().doConvert(udaList);
    }

    private List<ProjectUdaDef> doConvert(List<UdaDef> udaList) {
        List<ProjectUdaDef> projUdaList = new ArrayList<>();
        for (UdaDef uda : udaList) {
            ProjectUdaDef p = new ProjectUdaDef();
            // The definition's parent object key becomes the project key; every other field is
            // copied under a matching name.
            p.setProjectKey(uda.getParentObjKey());
            p.setCompanyKey(uda.getCompanyKey());
            p.setName(uda.getName());
            p.setType(uda.getType());
            p.setRefNo(uda.getRefNo());
            p.setSeqNo(uda.getSeqNo());
            p.setRequired(uda.isRequired());
            p.setAllowWorkerEdit(uda.getAllowWorkerEdit());
            p.setUdaSet(uda.getUdaSet());
            projUdaList.add(p);
        }

        return projUdaList;
    }
}
