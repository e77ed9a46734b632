package tw.com.mt.tm.api.component;

import java.util.Collections;
import java.util.Map;

/**
 * 自訂義首頁 Custom Component BE 請求.
 *
 * <p>系統會將請求資訊封裝成此物件傳給 CustomizedHomepageComponentBackend 實作類</p>
 *
 */
public class CustomizedHomepageComponentBackendRequest {

    // ==================== 禁止修改的欄位（Context 資訊）====================

    private int companyKey;
    private int userKey;
    private int componentKey;
    private String apiPath;
    private String httpMethod;
    private String requestBody = "";
    /**
     * The default map is immutable. The setter stores the given map reference as is, so this
     * getter returns that same map.
     */
    private Map<String, String[]> queryParameters = Collections.emptyMap();
    private String instanceId = "";

    /**
     * All String fields start empty, and every setter maps null to an empty string, so the String
     * getters never return null.
     */
    public CustomizedHomepageComponentBackendRequest() {
        this.apiPath = "";
        this.httpMethod = "";
    }

    /**
     * 取得公司 key
     *
     * @return 公司 key
     */
    public int getCompanyKey() {
        return companyKey;
    }

    /**
     * 取得使用者 key
     *
     * @return 使用者 key
     */
    public int getUserKey() {
        return userKey;
    }

    /**
     * 取得元件 key
     *
     * @return 元件 key
     */
    public int getComponentKey() {
        return componentKey;
    }

    /**
     * 取得 API 路徑
     *
     * @return API 路徑
     */
    public String getApiPath() {
        return apiPath;
    }

    /**
     * 取得 HTTP 方法
     *
     * @return HTTP 方法（GET、POST、PUT、DELETE 等）
     */
    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * 取得請求體
     *
     * @return 請求體內容
     */
    public String getRequestBody() {
        return requestBody;
    }

    /**
     * 取得查詢參數
     *
     * @return 查詢參數 Map
     */
    public Map<String, String[]> getQueryParameters() {
        return queryParameters;
    }

    /**
     * 取得元件實例 id（多實例時區分用）
     *
     * @return instanceId，未設定時為空字串
     */
    public String getInstanceId() {
        return instanceId;
    }

    // ==================== 受限欄位的 setter（禁止客戶修改）====================

    /**
     * 設定公司 key
     * <p>注意：此欄位禁止客戶修改，僅供系統使用</p>
     *
     * @param companyKey 公司 key
     */
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    /**
     * 設定使用者 key
     * <p>注意：此欄位禁止客戶修改，僅供系統使用</p>
     *
     * @param userKey 使用者 key
     */
    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    /**
     * 設定元件 key
     * <p>注意：此欄位禁止客戶修改，僅供系統使用</p>
     *
     * @param componentKey 元件 key
     */
    public void setComponentKey(int componentKey) {
        this.componentKey = componentKey;
    }

    /**
     * 設定 API 路徑
     * <p>注意：此欄位禁止客戶修改，僅供系統使用</p>
     *
     * @param apiPath API 路徑
     */
    public void setApiPath(String apiPath) {
        this.apiPath = apiPath != null ? apiPath : "";
    }

    /**
     * 設定 HTTP 方法
     * <p>注意：此欄位禁止客戶修改，僅供系統使用</p>
     *
     * @param httpMethod HTTP 方法
     */
    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod != null ? httpMethod : "";
    }

    /**
     * 設定請求體
     * <p>注意：此欄位禁止客戶修改，僅供系統使用</p>
     *
     * @param requestBody 請求體
     */
    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody != null ? requestBody : "";
    }

    /**
     * 設定查詢參數
     * <p>注意：此欄位禁止客戶修改，僅供系統使用</p>
     *
     * @param queryParameters 查詢參數
     */
    public void setQueryParameters(Map<String, String[]> queryParameters) {
        // Null becomes an immutable empty map, so getFirstQueryParam can call get without a null
        // check.
        this.queryParameters = queryParameters != null ? queryParameters : Collections.emptyMap();
    }

    /**
     * 設定元件實例 id
     * <p>注意：此欄位禁止客戶修改，僅供系統使用</p>
     *
     * @param instanceId 實例 id
     */
    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId != null ? instanceId : "";
    }

    // ==================== 便利方法 ====================

    /**
     * 根據名稱取得第一個查詢參數值
     *
     * @param name 參數名稱
     * @return 第一個值，若不存在返回 null
     */
    public String getFirstQueryParam(String name) {
        // This returns null both when the name is absent and when its value array is empty. For a
        // name mapped to {"x","y"} it returns "x", and later values are ignored.
        String[] values = queryParameters.get(name);
        return values != null && values.length > 0 ? values[0] : null;
    }

    /**
     * The request body and query parameters are left out of this output.
     */
    @Override
    public String toString() {
        return "CustomizedHomepageComponentBackendRequest{" +
                "companyKey=" + companyKey +
                ", userKey=" + userKey +
                ", componentKey=" + componentKey +
                ", apiPath='" + apiPath + '\'' +
                ", httpMethod='" + httpMethod + '\'' +
                ", instanceId='" + instanceId + '\'' +
                '}';
    }
}
