package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.AvailableCustomizedHomepageComponentDto;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedHomepageComponentConfig;
import com.fenmetia.tm.data.CustomizedHomepageComponentListDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentOrderDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentRenderDto;

import java.io.File;
import java.util.List;

/**
 * 客製化首頁元件管理介面。
 * <p>
 * 每個元件對應 company 儲存路徑底下一個以 componentKey 命名的資料夾，
 * 資料夾內含該元件的 {@code config.xml}。
 * </p>
 */
public interface CustomizedHomepageComponentIF
        extends IFServer
{
    /**
     * Lifecycle hooks from IFServer default to no-ops, so implementations without startup work
     * need not override them. The backend invoker relies on this interface for two rules:
     * getCustomizedHomepageComponentPath returns the base folder whose children are named by the
     * decimal componentKey and each hold a config.xml; and loadCustomizedHomepageComponentConfig
     * must supply non-blank backend jar file and MainClass values, or dispatch stops with a
     * ServerException.
     */
    @Override
    default public void start()
    {
    }

    /**
     * Also a no-op by default, so nothing is released on shutdown unless an implementation
     * overrides it. Any ClassLoader cache kept by a caller, such as the backend invoker, is not
     * cleared through this hook; those loaders are closed only when that caller invalidates an
     * entry or replaces it after its files change.
     */
    @Override
    default public void stop()
    {
    }

    /**
     * 取得客戶專屬的「客製化首頁元件」儲存路徑。
     *
     * @param company 該公司 company
     * @return 客戶專屬的「客製化首頁元件」儲存路徑
     * @throws ServerException 取得路徑發生錯誤時
     */
    public String getCustomizedHomepageComponentPath(Company company)
        throws ServerException;

    /**
     * 新增客製化元件（詳細資料將帶在 config Object 中）。
     *
     * @param componentKey  元件代號
     * @param companyKey    目標公司代號
     * @param componentName 元件名稱
     * @param description   描述
     * @param config        客製化設定物件
     * @param userKey       使用者代號
     */
    public void createCustomizedHomepageComponent(
        int componentKey,
        int companyKey,
        String componentName,
        String description,
        CustomizedHomepageComponentConfig config,
        int userKey);

    /**
     * 取得目前公司已上傳的元件清單。
     *
     * @param companyKey 公司代號
     */
    public List<CustomizedHomepageComponentListDto> loadCustomizedHomepageComponentList(int companyKey)
            throws ServerException;

    /**
     * 軟刪除客製化元件。
     *
     * @param componentKey 元件代號
     * @param companyKey   公司代號
     * @param userKey      使用者代號
     */
    public void softDeleteCustomizedHomepageComponent(
        int componentKey,
        int companyKey,
        int userKey)
        throws ServerException;

    /**
     * 升級客製化元件版本。
     *
     * @param componentKey    元件代號
     * @param companyKey      公司代號
     * @param newVersion      新版本號
     * @param config          客製化設定物件
     * @param modifierUserKey 修改者使用者代號
     */
    public void updateCustomizedHomepageComponentVersion(
        int componentKey,
        int companyKey,
        String newVersion,
        CustomizedHomepageComponentConfig config,
        int modifierUserKey)
        throws ServerException;

    /**
     * 更新元件名稱。
     *
     * @param componentKey 元件代號
     * @param companyKey 公司代號
     * @param componentName 新的元件名稱
     * @param modifierUserKey 修改者使用者代號
     */
    public void updateCustomizedHomepageComponentName(
        int componentKey,
        int companyKey,
        String componentName,
        int modifierUserKey)
        throws ServerException;

    /**
     * 一次更新多個客製化首頁元件的顯示順序。
     *
     * @param companyKey 公司代號
     * @param orders 元件順序清單
     * @param modifierUserKey 修改者使用者代號
     */
    public void updateCustomizedHomepageComponentOrder(
            int companyKey,
            List<CustomizedHomepageComponentOrderDto> orders,
            int modifierUserKey)
        throws ServerException;

    /**
     * 透過 config.xml 檔案載入 CustomizedHomepageComponentConfig 物件，並回傳。
     * <p>若驗證、載入有問題，則拋ValidationException 。</p>
     *
     * @param configFile File  要進行讀取的config.xml檔案。
     * @return CustomizedHomepageComponentConfig
     * @throws ValidationException 載入或驗證失敗時
     */
    public CustomizedHomepageComponentConfig loadCustomizedHomepageComponentConfig(File configFile)
        throws ValidationException;

    /**
     * 對 CustomizedHomepageComponentConfig 執行驗證。
     *
     * @param config  CustomizedHomepageComponentConfig
     * @param configFile File 來源檔案
     * @throws ValidationException 驗證失敗時
     */
    void validateCustomizedHomepageComponentConfig(CustomizedHomepageComponentConfig config,
            File configFile) throws ValidationException;

    /**
     * 載入 company 可用的客製化元件清單。
     * @param companyKey  公司代號
     * @param userKey     user 代號
     */
    public List<AvailableCustomizedHomepageComponentDto> loadAvailableCustomizedHomepageComponentList(
            int companyKey, int userKey)
            throws ServerException;

    /**
     * 判斷指定客製化元件能否被 (companyKey, userKey) 使用。
     * @param componentKey  元件代號
     * @param companyKey  公司代號
     * @param userKey     使用者代號
     * @return true=可使用；false=不可使用
     */
    public boolean canUseCustomizedHomepageComponent(int componentKey, int companyKey, int userKey)
            throws ServerException;

    /**
     * 判斷指定客製化元件是否存在。
     * @param componentKey  元件代號
     * @param companyKey  公司代號
     * @return true=存在；false=不存在
     */
    public boolean existsCustomizedHomepageComponent(int componentKey, int companyKey);

    /**
     * 取得渲染用的元件資料（{@link CustomizedHomepageComponentRenderDto}）。
     *
     * @param componentKey 元件代號
     * @param companyKey 公司代號
     * @return 渲染用的元件資料。
     * @throws ServerException 取得失敗時
     */
    public CustomizedHomepageComponentRenderDto loadCustomizedHomepageComponentForRender(
            int componentKey,
            int companyKey)
            throws ServerException;

    /**
     * 判斷指定 user 是否為指定 company 之管理者。
     *
     * @param companyKey 公司代號
     * @param userKey   使用者代號
     * @return true=該 user 為本 company 之管理者；false=非本 company 管理者
     */
    public boolean isCompanyAdmin(int companyKey, int userKey);
}
