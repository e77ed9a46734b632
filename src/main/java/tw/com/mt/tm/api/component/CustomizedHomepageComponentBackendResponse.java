package tw.com.mt.tm.api.component;

import javax.servlet.http.HttpServletResponse;

/**
 * 自訂義首頁 Custom Component BE 回應.
 *
 * <p>CustomizedHomepageComponentBackend 實作類回傳此物件；系統將狀態碼、內容類型與回應體原樣傳回前端</p>
 *
 */
public class CustomizedHomepageComponentBackendResponse {

    /**
     * The status starts as 200 (OK). An empty content type is answered as UTF-8 JSON.
     */
    private int status = HttpServletResponse.SC_OK;
    private String contentType = "";
    private String body = "";

    public CustomizedHomepageComponentBackendResponse() {
    }

    /**
     * 取得 HTTP 狀態碼
     *
     * @return HTTP 狀態碼
     */
    public int getStatus() {
        return status;
    }

    /**
     * 取得內容類型
     *
     * @return 內容類型，例如 application/json; charset=UTF-8
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * 取得回應體
     *
     * @return 回應體內容
     */
    public String getBody() {
        return body;
    }

    /**
     * 設定 HTTP 狀態碼
     *
     * @param status HTTP 狀態碼
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 設定內容類型
     *
     * @param contentType 內容類型
     */
    public void setContentType(String contentType) {
        this.contentType = contentType != null ? contentType : "";
    }

    /**
     * 設定回應體
     *
     * @param body 回應體
     */
    public void setBody(String body) {
        this.body = body != null ? body : "";
    }
}
