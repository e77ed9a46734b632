package tw.com.mt.tm.api.component;

/**
 * 自訂義首頁 Custom Component BE 上下文.
 *
 * <p>包含呼叫當前請求的使用者資訊與元件資訊，
 * 客戶可依據這些資訊進行權限驗證或資料過濾</p>
 *
 */
public class CustomizedHomepageComponentBackendContext {

    /**
     * The keys stay 0 until the matching setter is called.
     */
    private int companyKey;
    private int userKey;
    private int componentKey;
    /**
     * This starts empty, and the setter turns null into an empty string, so getComponentDirPath
     * never returns null.
     */
    private String componentDirPath = "";

    public CustomizedHomepageComponentBackendContext() {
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
     * 取得元件目錄路徑
     *
     * <p>客戶自訂義元件的目錄路徑，例如：css/jAgent/comp_foo</p>
     *
     * @return 元件目錄路徑
     */
    public String getComponentDirPath() {
        return componentDirPath;
    }

    /**
     * 設定公司 key
     *
     * @param companyKey 公司 key
     */
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    /**
     * 設定使用者 key
     *
     * @param userKey 使用者 key
     */
    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    /**
     * 設定元件 key
     *
     * @param componentKey 元件 key
     */
    public void setComponentKey(int componentKey) {
        this.componentKey = componentKey;
    }

    /**
     * 設定元件目錄路徑
     *
     * @param componentDirPath 元件目錄路徑
     */
    public void setComponentDirPath(String componentDirPath) {
        // Storing empty instead of null lets callers join this path without a null check.
        this.componentDirPath = componentDirPath != null ? componentDirPath : "";
    }

    /**
     * This prints every field of the context, including the directory path.
     */
    @Override
    public String toString() {
        return "CustomizedHomepageComponentBackendContext{" +
                "companyKey=" + companyKey +
                ", userKey=" + userKey +
                ", componentKey=" + componentKey +
                ", componentDirPath='" + componentDirPath + '\'' +
                '}';
    }
}
