package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.ReqForViewing;

import java.util.List;

/**
 * Data access for requests for viewing. Each find method takes an optional extraWhere fragment
 * that is appended to its WHERE clause; null means no extra filter. Results come back highest
 * request key first. Integer times such as createdAt, expiredAt and processedAt are stored exactly
 * as passed.
 */
public interface ReqForViewingDaoIF {

    /**
     * 依据用户Key, 根据用户作为ReqForViewing Request Owner的角色加载所有的Request
     * 
     * @param companyKey
     *            - 公司
     * @param userKey
     *            - 当前用户，作为ReqForViewing Request Owner的角色
     * 
     * @return List<ReqForViewing> 返回查找的Req list
     * 
     */
    List<ReqForViewing> findRequestsByUser(int companyKey, int userKey, Literal extraWhere);

    /**
     * 依据ProjObjKey, 加载该项目下所有的ReqForViewing Request
     * 
     * @param companyKey
     *            - 公司
     * @param projObjKey
     *            - project Key, 查询的ReqForViewing和Project关联
     * 
     * @return - List<ReqForViewing> 项目下所有ReqForViewing Request list
     * 
     */
    List<ReqForViewing> findRequestsByProj(int companyKey, int projObjKey, Literal extraWhere);

    /**
     * 依据obj Key， 加载该对象下所有的request list
     * 
     * 
     * @param companyKey
     * @param objKey
     *            - 对象Key
     * @param extraWhere
     * 
     * @return List<ReqForViewing> - objKey下所有ReqForViewing Request
     *         list
     */
    List<ReqForViewing> findRequestsByObjKey(int companyKey, int objKey, Literal extraWhere);

    /**
     * 通过company key, request key加载指定的request
     * 
     * @param companyKey
     *            - company key
     * @param requestObjKey
     *            - request obj key
     */
    ReqForViewing loadReqForViewing(int companyKey, int requestObjKey);

    /**
     * 创建ReqForViewing request
     * 
     * @param companyKey
     * @param requestObjKey
     * @param projObjKey
     * @param objKey
     * @param objType
     * @param createdBy
     * @param createdAt
     * @param summary
     * @param reason
     * @param note
     */
    void createReqForViewing(int companyKey, int requestObjKey, int projObjKey, int objKey, int objType,
            int createdBy, int createdAt, String summary, String reason, String note);

    /**
     * 更新Request的状态
     * 
     * @param companyKey
     * @param requestObjKey
     * @param status
     * @param expiredAt
     *            - expired date
     * @param processedAt
     *            - processed date
     */
    void updateReqForViewingStatus(int companyKey, int requestObjKey, int status, int expiredAt, int processedAt);

}
