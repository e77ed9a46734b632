package tw.com.mt.tm.api.component;

/**
 * 自訂義首頁 Custom Component BE 介面.
 *
 * <p>客戶實作此介面以處理自訂義首頁元件的後端 API 請求</p>
 *
 */
public interface CustomizedHomepageComponentBackend {

    /**
     * 處理後端 API 請求
     *
     * @param request 請求物件，包含 HTTP 方法、路徑、查詢參數、請求體等
     * @param context 上下文物件，包含使用者資訊與元件資訊
     * @return 回應物件
     * @throws Exception 處理過程中的例外
     */
    CustomizedHomepageComponentBackendResponse handle(
            CustomizedHomepageComponentBackendRequest request,
            CustomizedHomepageComponentBackendContext context) throws Exception;
}
