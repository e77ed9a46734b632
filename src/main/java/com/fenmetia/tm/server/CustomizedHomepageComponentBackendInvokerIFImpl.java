/*
 * Runs a customer-supplied backend class for one homepage component request. dispatch finds the
 * company's component folder and reads config.xml for the jar path and main class. It checks that
 * the jar and its lib jars stay inside their folders, then creates, autowires and calls a fresh
 * backend instance. resolveBackendClass caches one URLClassLoader per company, component,
 * canonical jar path and class name, and builds a new one when the size and modification-time
 * signature of those jars changes. From a successful resolve, the class's running-request count in
 * backendInUse is held until releaseBackend, which dispatch calls on the failure paths of steps 5
 * to 7 and after handle() returns or throws. A replaced or invalidated loader is closed at once
 * when no request runs its class; otherwise it is parked in retiredClassLoaders and closed by the
 * last release, and both maps are guarded by the backendInUse monitor.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedHomepageComponentConfig;
import com.fenmetia.tm.data.User;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Service;

import tw.com.mt.tm.api.component.CustomizedHomepageComponentBackend;
import tw.com.mt.tm.api.component.CustomizedHomepageComponentBackendContext;
import tw.com.mt.tm.api.component.CustomizedHomepageComponentBackendRequest;
import tw.com.mt.tm.api.component.CustomizedHomepageComponentBackendResponse;

/**
 * 客製化元件 backend MainClass 呼叫器實作。
 * <pre>
 * ‧ 從 config.xml 中取出 backendJar-file / backendMainClass；
 * ‧ 為每個客戶的元件建立獨立 URLClassLoader（資料夾 = 隔離單位），並快取供重複使用；
 * ‧ 透過標準介面 {@link CustomizedHomepageComponentBackend} 處理請求；ClassLoader 以目前執行緒的
 *   context ClassLoader 作為 parent。
 * </pre>
 */
@Service
public class CustomizedHomepageComponentBackendInvokerIFImpl
        implements CustomizedHomepageComponentBackendInvokerIF
{
    /** Logger。 */
    private static final Logger LOG =
            LoggerFactory.getLogger(CustomizedHomepageComponentBackendInvokerIFImpl.class);

    /** 客製化首頁元件 IF（取得儲存路徑、解析 config 用）。 */
    @Autowired
    private CustomizedHomepageComponentIF customizedHomepageComponentIF;

    /** Spring bean 自動注入工廠（讓 backend 物件可使用 Spring context 注入）。 */
    @Autowired
    private AutowireCapableBeanFactory autowireCapableBeanFactory;

    /**
     * (companyKey, componentKey, jarFile, mainClass) → URLClassLoader 快取。
     * <p>
     * 客製化 jar / backend/lib/ 任何檔案的長度或修改時間變動時會建立新的 ClassLoader，並關閉舊的；
     * 也可透過 {@link #invalidate(int, int)} 主動關閉。
     * </p>
     */
    private final ConcurrentHashMap<String, BackendClassLoaderCacheEntry> classLoaderCache =
            new ConcurrentHashMap<>();

    /** backend Class → 執行中請求數（以自身為鎖，同時保護 retiredClassLoaders）。 */
    private final Map<Class<?>, Integer> backendInUse = new HashMap<>();

    /** 已被新版取代、待最後一個執行中請求結束後才關閉的 ClassLoader。 */
    private final Map<Class<?>, URLClassLoader> retiredClassLoaders = new HashMap<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public CustomizedHomepageComponentBackendResponse dispatch(
            Company company, User user, int componentKey,
            String apiPath, String httpMethod, String requestBody,
            Map<String, String[]> queryParameters)
            throws ServerException
    {
        // 1. 載入 config（透過 componentKey 直接定位檔案）
        String componentBasePath = customizedHomepageComponentIF
                .getCustomizedHomepageComponentPath(company);
        // The folder name is the decimal componentKey under the company root, e.g. componentKey 12
        // with root /data/c gives /data/c/12.
        File componentDir = new File(componentBasePath, Integer.toString(componentKey));
        // Both checks matter: a plain file named after the key fails isDirectory and is reported
        // as a missing folder before config.xml is looked at.
        if (componentDir.exists() == false || componentDir.isDirectory() == false)
        {
            throw new ServerException("Component directory not found. componentKey="
                    + componentKey + ", path=" + componentDir.getAbsolutePath());
        }
        File configFile = new File(componentDir, "config.xml");
        if (configFile.exists() == false || configFile.isFile() == false)
        {
            throw new ServerException("config.xml not found. componentKey="
                    + componentKey + ", path=" + configFile.getAbsolutePath());
        }

        CustomizedHomepageComponentConfig config;
        try
        {
            // Any exception from parsing or validation, including ValidationException, is wrapped
            // so callers only ever see ServerException carrying the componentKey.
            config = customizedHomepageComponentIF.loadCustomizedHomepageComponentConfig(configFile);
        }
        catch (Exception ex)
        {
            throw new ServerException("Failed to load config.xml. componentKey=" + componentKey, ex);
        }

        String backendJarRelPath = config.getBackendJarFile();
        String backendMainClass  = config.getBackendMainClass();
        // Blank means null, empty or whitespace only; both fields are required before any file or
        // class loader work starts.
        if (backendJarRelPath == null || backendJarRelPath.trim().isEmpty())
        {
            throw new ServerException("Backend JarFile not configured in config.xml. componentKey="
                    + componentKey);
        }
        if (backendMainClass == null || backendMainClass.trim().isEmpty())
        {
            throw new ServerException("Backend MainClass not configured in config.xml. componentKey="
                    + componentKey);
        }

        // Trimmed values feed the path check, the cache key and Class.forName, so surrounding
        // spaces in config.xml never reach File or the class lookup.
        backendJarRelPath = backendJarRelPath.trim();
        backendMainClass  = backendMainClass.trim();

        // 2. 取得 jar 主檔實體（含 path traversal 防護）
        File jarFile = checkAndGetJarFile(componentKey, componentDir, backendJarRelPath);

        // 3. 收集 jar 主檔所在資料夾下 lib/ 的所有 .jar（若存在）
        List<File> libJars = collectBackendLibJars(componentKey, jarFile.getParentFile());

        // 4. 取得 / 建立 ClassLoader（包含 jar 主檔 + lib/*.jar，依 canonical path / 簽章快取）
        Class<?> backendClass = resolveBackendClass(company.getCompanyKey(), componentKey,
                jarFile, libJars, backendMainClass);

        // 5. 建立 instance
        Object instance;
        try
        {
            // resolveBackendClass has already incremented this class's in-use count, so each
            // failure branch below calls releaseBackend before throwing; otherwise a retired
            // loader for this class would stay open.
            instance = backendClass.getDeclaredConstructor().newInstance();
        }
        catch (NoSuchMethodException ex)
        {
            releaseBackend(backendClass);
            throw new ServerException("Backend MainClass missing no-arg constructor: "
                    + backendMainClass + ", componentKey=" + componentKey, ex);
        }
        catch (Exception ex)
        {
            releaseBackend(backendClass);
            throw new ServerException("Failed to instantiate backend MainClass: "
                    + backendMainClass + ", componentKey=" + componentKey, ex);
        }

        // 6. 介面檢查（是否實作 API 標準介面）
        if ((instance instanceof CustomizedHomepageComponentBackend) == false)
        {
            releaseBackend(backendClass);
            throw new ServerException("Backend MainClass does not implement "
                    + "CustomizedHomepageComponentBackend: " + backendMainClass
                    + ", componentKey=" + componentKey
                    + ". Make sure the customer jar does NOT bundle the API classes.");
        }
        CustomizedHomepageComponentBackend backend =
                (CustomizedHomepageComponentBackend) instance;

        // 7. 透過 Spring 注入 backend 所需的 bean，
        //    讓 backend 在 handle() 內可存取共用 service bean。
        try
        {
            // A new instance is created and autowired on every dispatch, so instance fields filled
            // here do not carry over from one call to the next.
            autowireCapableBeanFactory.autowireBean(instance);
        }
        catch (Exception ex)
        {
            LOG.error("autowireBean failed for backend: {}. componentKey={}",
                    backendMainClass, componentKey, ex);
            releaseBackend(backendClass);
            throw new ServerException("Spring autowireBean failed for backend MainClass: "
                    + backendMainClass + ", componentKey=" + componentKey, ex);
        }

        // 8. 組裝 request / context
        CustomizedHomepageComponentBackendRequest request =
                new CustomizedHomepageComponentBackendRequest();
        request.setCompanyKey(company.getCompanyKey());
        // request and context both carry the caller's company and user keys; apiPath, httpMethod
        // and body are passed through unchanged.
        request.setUserKey(user.getUserKey());
        request.setComponentKey(componentKey);
        request.setApiPath(apiPath);
        request.setHttpMethod(httpMethod);
        request.setRequestBody(requestBody);
        // queryParameters 透傳給 backend
        request.setQueryParameters(queryParameters);
        // instanceId 從 queryParameters 取 "instanceId" 第一個值
        String instanceId = extractFirstQueryParam(queryParameters, "instanceId");
        // instanceId is never null: a missing map, key, array entry or first value all become the
        // empty string.
        request.setInstanceId(instanceId);

        CustomizedHomepageComponentBackendContext context =
                new CustomizedHomepageComponentBackendContext();
        context.setCompanyKey(company.getCompanyKey());
        context.setUserKey(user.getUserKey());
        context.setComponentKey(componentKey);
        // The backend receives the absolute folder path, e.g. /data/c/12, so it can read its own
        // files next to config.xml.
        context.setComponentDirPath(componentDir.getAbsolutePath());

        // 9. 呼叫 backend handle()（例外包裝為 ServerException）
        CustomizedHomepageComponentBackendResponse response;
        try
        {
            // Every Exception thrown by handle(), checked or runtime, is logged and wrapped; the
            // finally block runs in all cases.
            response = backend.handle(request, context);
        }
        catch (Exception ex)
        {
            LOG.error("Backend handle() threw exception. componentKey={}, mainClass={}, apiPath={}",
                    componentKey, backendMainClass, apiPath, ex);
            throw new ServerException("Backend handle() failed. componentKey=" + componentKey
                    + ", apiPath=" + apiPath, ex);
        }
        finally
        {
            // Releases the count exactly once per successful resolve, whether handle() returns or
            // throws; if this was the last request on a retired loader, that loader is closed
            // here.
            releaseBackend(backendClass);
        }
        // The null check comes after the release, so no count is left held when this throws.
        if (response == null)
        {
            LOG.error("Backend handle() returned null. componentKey={}, mainClass={}, apiPath={}",
                    componentKey, backendMainClass, apiPath);
            throw new ServerException("Backend handle() returned null. componentKey="
                    + componentKey);
        }

        // Written at info level for each successful call, with the status taken from the backend's
        // response.
        LOG.info("Backend dispatch success. companyKey={}, componentKey={}, "
                + "apiPath={}, status={}",
                company.getCompanyKey(), componentKey, apiPath,
                response.getStatus());
        return response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidate(int companyKey, int componentKey)
    {
        // The trailing colon keeps components apart: for company 3 and component 1 the prefix is
        // "3:1:", which does not match "3:12:..." keys.
        String prefix = companyKey + ":" + componentKey + ":";
        List<String> keysToRemove = new ArrayList<>();
        // Keys are collected first and removed in a second loop; entries added by other threads
        // during the scan may or may not be seen.
        for (String key : this.classLoaderCache.keySet())
        {
            if (key.startsWith(prefix))
            {
                keysToRemove.add(key);
            }
        }
        for (String key : keysToRemove)
        {
            BackendClassLoaderCacheEntry removed = this.classLoaderCache.remove(key);
            // Another thread may have removed or replaced the entry meanwhile; only a loader
            // actually removed here is retired, so each loader is closed once, after the last
            // running request that uses it.
            if (removed != null)
            {
                LOG.info("Invalidate backend ClassLoader. cacheKey={}", key);
                // Closes the loader now if no request runs its class; otherwise closing is
                // deferred to releaseBackend.
                retireClassLoader(removed);
            }
        }
        // 未命中 cache 時僅記錄 debug log
        if (keysToRemove.isEmpty())
        {
            // Only written when no key matched the prefix; keys that matched but were removed
            // first by another thread produce neither log line.
            LOG.debug("No backend ClassLoader cache entry to invalidate. companyKey={}, componentKey={}",
                    companyKey, componentKey);
        }
    }

    /**
     * 解析（或快取）對應 (companyKey, componentKey) 的 backend MainClass；
     * 簽章相同時重用，相同 cacheKey 但簽章不同時重建。
     *
     * @param companyKey  公司代號
     * @param componentKey 元件代號
     * @param jarFile     backend jar 主檔
     * @param libJars     lib/ 下所有 .jar（已排序）
     * @param mainClassName backend MainClass
     * @return Class&lt;?&gt;（應實作 {@link CustomizedHomepageComponentBackend}）
     * @throws ServerException 載入或介面檢查失敗
     */
    private Class<?> resolveBackendClass(int companyKey, int componentKey,
            File jarFile, List<File> libJars, String mainClassName)
            throws ServerException
    {
        String jarCanonical;
        try
        {
            // The canonical form makes different spellings of the same jar, such as
            // backend/../backend/app.jar, share one cache key.
            jarCanonical = jarFile.getCanonicalPath();
        }
        catch (IOException ex)
        {
            throw new ServerException("Cannot resolve backend jar canonical path. componentKey="
                    + componentKey, ex);
        }

        // Example: company 3, component 12, jar /data/c/12/backend/app.jar and class
        // com.example.Main give "3:12:/data/c/12/backend/app.jar:com.example.Main"; invalidate
        // matches this on the prefix "3:12:".
        String cacheKey = companyKey + ":" + componentKey + ":" + jarCanonical
                + ":" + mainClassName;
        // The signature is taken before compute, from the file sizes and modification times at
        // this moment.
        String currentSignature = computeSignature(jarFile, libJars);

        // 用 ConcurrentHashMap.compute 確保原子替換
        ServerException[] errorHolder = new ServerException[1];
        // errorHolder carries a failure out of the lambda because it cannot throw the checked
        // ServerException. On failure, returning existing leaves the map as it was, and absent
        // when there was no entry.
        BackendClassLoaderCacheEntry entry = this.classLoaderCache.compute(cacheKey, (k, existing) ->
        {
            if (existing != null && currentSignature.equals(existing.signature))
            {
                // The count is taken while compute holds this key, so a concurrent invalidate or
                // rebuild of the same key sees the request as running and defers closing the
                // loader.
                acquireBackend(existing.backendClass);
                return existing;
            }
            // 簽章不同或為新項目：建立新 ClassLoader
            try
            {
                // Classes the parent can supply, such as the API interface, come from the
                // application through URLClassLoader's parent-first delegation.
                ClassLoader parentClassLoader = Thread.currentThread().getContextClassLoader();

                // 把 backend 主檔 jar + lib/*.jar 統一加入 ClassPath
                List<URL> urls = new ArrayList<>();
                // The main jar comes first, then the lib jars in the name order from
                // collectBackendLibJars; a class present in several jars is found in the first one
                // listed.
                urls.add(jarFile.toURI().toURL());
                for (File libJar : libJars)
                {
                    urls.add(libJar.toURI().toURL());
                }

                // 主檔 jar 與 lib jars 以同一個 ClassLoader 載入，parent 為目前執行緒的 context ClassLoader
                URLClassLoader newCl = new URLClassLoader(urls.toArray(new URL[0]), parentClassLoader);

                Class<?> newClass;
                try
                {
                    // Passing true runs the class's static initialisers during this compute call.
                    newClass = Class.forName(mainClassName, true, newCl);
                }
                catch (ClassNotFoundException cnfe)
                {
                    // The new loader is never stored on this path, so it is closed before
                    // returning.
                    closeQuietly(newCl);
                    errorHolder[0] = new ServerException("Backend MainClass not found: "
                            + mainClassName + ", componentKey=" + componentKey, cnfe);
                    // Returning existing keeps the previous entry, if any, cached and usable; no
                    // count is taken for this call and the error is thrown after compute.
                    return existing;
                }

                // A class that does not implement the interface is rejected here, so it never
                // enters the cache.
                if (CustomizedHomepageComponentBackend.class.isAssignableFrom(newClass) == false)
                {
                    closeQuietly(newCl);
                    errorHolder[0] = new ServerException("Backend MainClass does not implement "
                            + "CustomizedHomepageComponentBackend: " + mainClassName
                            + ", componentKey=" + componentKey);
                    return existing;
                }

                LOG.info("Backend ClassLoader built. componentKey={}, mainClass={}, libJars={}",
                        componentKey, mainClassName, libJars.size());
                // The entry keeps the signature computed before compute, so later requests with
                // unchanged files reuse it.
                BackendClassLoaderCacheEntry newEntry = new BackendClassLoaderCacheEntry(
                        newCl, newClass, currentSignature);

                // 關閉舊 ClassLoader（簽章不一致時）
                if (existing != null)
                {
                    // Only reached when existing had a different signature, because a matching
                    // signature returned earlier.
                    LOG.info("Backend ClassLoader signature changed, closing old. componentKey={}",
                            componentKey);
                    // The old loader is retired only after the new one has loaded the class and
                    // is closed once no running request uses it; if building fails, the old entry
                    // stays cached and open.
                    retireClassLoader(existing);
                }

                // The new class gets this request's count before the entry is published, mirroring
                // the acquire on the reuse path.
                acquireBackend(newClass);
                return newEntry;
            }
            catch (MalformedURLException ex1)
            {
                errorHolder[0] = new ServerException("Malformed backend jar URL. componentKey="
                        + componentKey, ex1);
                return existing;
            }
            catch (Exception ex1)
            {
                // Any other exception from building the URLs, the loader or the class lookup is
                // wrapped the same way and leaves the cache unchanged.
                errorHolder[0] = new ServerException("Failed to build backend ClassLoader. "
                        + "componentKey=" + componentKey, ex1);
                return existing;
            }
        });

        // A recorded error means no count was taken for this call, so the caller must not release.
        if (errorHolder[0] != null)
        {
            throw errorHolder[0];
        }
        // entry is non-null here: without an error, the lambda returned either the reused entry or
        // the new one.
        return entry.backendClass;
    }

    /**
     * 計算 jar 主檔 + lib/ 下所有 jar 的簽章（檔案長度 + lastModified），用以判斷是否重建 ClassLoader。
     * <p>新增 / 移除 / 修改任何 lib jar 都會改變簽章。</p>
     * @param jarFile 主檔 jar
     * @param libJars lib/ 下所有 .jar（已排序）
     * @return 簽章字串（'{主檔長度}:{主檔最後修改時間}|{libName}:{libLen}:{libModified}|...'）
     */
    private static String computeSignature(File jarFile, List<File> libJars)
    {
        StringBuilder sb = new StringBuilder();
        // Example: a main jar of 2048 bytes modified at 5000 ms and lib a.jar of 512 bytes at 6000
        // ms give "2048:5000|a.jar:512:6000"; a missing file reports 0 for both values.
        sb.append(jarFile.length()).append(':').append(jarFile.lastModified());
        for (File lib : libJars)
        {
            // Lib names are included, so renaming a jar with the same size and time, or adding or
            // removing one, changes the string.
            sb.append('|').append(lib.getName())
                    .append(':').append(lib.length())
                    .append(':').append(lib.lastModified());
        }
        return sb.toString();
    }

    /**
     * 記錄一個使用指定 backend Class 的執行中請求。
     * @param backendClass backend MainClass
     */
    private void acquireBackend(Class<?> backendClass)
    {
        synchronized (this.backendInUse)
        {
            // merge starts a class at 1 or adds 1 to its current count.
            this.backendInUse.merge(backendClass, 1, Integer::sum);
        }
    }

    /**
     * 結束一個執行中請求；若其 ClassLoader 已被取代且無其他請求使用，則關閉。
     * @param backendClass backend MainClass
     */
    private void releaseBackend(Class<?> backendClass)
    {
        URLClassLoader toClose = null;
        synchronized (this.backendInUse)
        {
            // The remapping returns null once the sum reaches 0 or below, which removes the key,
            // and merge then returns null. For example, count 1 minus 1 gives 0, the class is
            // dropped, and any retired loader is taken for closing.
            if (this.backendInUse.merge(backendClass, -1,
                    (a, b) -> (a + b <= 0) ? null : a + b) == null)
            {
                toClose = this.retiredClassLoaders.remove(backendClass);
            }
        }
        // Closing happens outside the lock so file I/O does not block other requests; closeQuietly
        // does nothing when no loader was retired.
        closeQuietly(toClose);
    }

    /**
     * 取代舊 ClassLoader：仍有執行中請求時延後至最後一個請求結束才關閉，否則立即關閉。
     * @param entry 被取代的快取項目
     */
    private void retireClassLoader(BackendClassLoaderCacheEntry entry)
    {
        synchronized (this.backendInUse)
        {
            // A key exists only while at least one request runs, because releaseBackend removes it
            // at zero, so its presence means closing must wait.
            if (this.backendInUse.containsKey(entry.backendClass()))
            {
                // The parked loader is closed by the releaseBackend call that brings this class's
                // count to zero.
                this.retiredClassLoaders.put(entry.backendClass(), entry.classLoader());
                return;
            }
        }
        // No running request uses this class, so the loader is closed at once, outside the lock.
        closeQuietly(entry.classLoader());
    }

    /**
     * 安全關閉 URLClassLoader（不拋例外）。
     * @param cl URLClassLoader
     */
    private static void closeQuietly(URLClassLoader cl)
    {
        if (cl == null)
        {
            return;
        }
        try
        {
            cl.close();
        }
        catch (IOException ex)
        {
            // Close failures are only logged, so retiring or releasing never fails the request
            // that triggered it.
            LOG.warn("Failed to close URLClassLoader", ex);
        }
    }

    /**
     * 取得 backend jar 主檔實體（含 path traversal 防護）。
     * @param componentKey  元件代號（僅供錯誤訊息）
     * @param componentDir  元件資料夾（jar 主檔不可逃逸出此路徑）
     * @param backendJarRelPath config.xml 中 backendJar-file 欄位（相對於元件資料夾）
     * @return jar 主檔 File 物件
     * @throws ServerException 路徑逃逸或檔案不存在
     */
    private static @NonNull File checkAndGetJarFile(int componentKey, File componentDir,
            String backendJarRelPath) throws ServerException
    {
        File jarFile = new File(componentDir, backendJarRelPath);
        try
        {
            String componentDirCanonical = componentDir.getCanonicalPath();
            String jarFileCanonical      = jarFile.getCanonicalPath();
            // The separator is appended so a sibling sharing the prefix fails. With folder
            // /data/c/12, "../120/app.jar" resolves to /data/c/120/app.jar and is rejected, and
            // the folder itself can never pass as the jar.
            if (jarFileCanonical.startsWith(componentDirCanonical + File.separator) == false)
            {
                throw new ServerException("Backend JarFile path traversal detected. componentKey="
                        + componentKey + ", jarFile=" + backendJarRelPath);
            }
        }
        catch (ServerException ex)
        {
            // Rethrown unchanged so the generic catch below does not rewrap the traversal error.
            throw ex;
        }
        catch (Exception ex)
        {
            // Other failures, such as an IOException from getCanonicalPath, become a path
            // resolution error.
            throw new ServerException("Cannot resolve backend jar path. componentKey="
                    + componentKey, ex);
        }

        // Existence is checked only after the prefix check, so paths outside the folder are
        // rejected whether or not they exist.
        if (jarFile.exists() == false || jarFile.isFile() == false)
        {
            throw new ServerException("Backend JarFile not found. componentKey="
                    + componentKey + ", path=" + jarFile.getAbsolutePath());
        }
        return jarFile;
    }

    /**
     * 收集 backendDir/lib/ 下所有 .jar（子資料夾不遞迴）。
     * <p>不存在或無 .jar 時回傳空集合；
     * 路徑逃逸時拋例外。</p>
     * @param componentKey 元件代號（錯誤訊息用）
     * @param backendDir   jar 主檔所在資料夾（含 lib/ 子資料夾）
     * @return lib/ 下所有 .jar（依檔名排序）；無則為空 list
     * @throws ServerException 路徑逃逸
     */
    private List<File> collectBackendLibJars(int componentKey, File backendDir)
            throws ServerException
    {
        List<File> result = new ArrayList<>();
        if (backendDir == null)
        {
            return result;
        }
        // lib sits next to the main jar: for backend/app.jar it is backend/lib, not lib at the
        // component root.
        File libDir = new File(backendDir, "lib");
        if (libDir.exists() == false || libDir.isDirectory() == false)
        {
            LOG.debug("backend/lib/ not found, skipping. componentKey={}", componentKey);
            return result;
        }
        // listFiles also returns null on an I/O error; that case is treated like an empty folder.
        File[] files = libDir.listFiles();
        if (files == null || files.length == 0)
        {
            LOG.debug("backend/lib/ is empty. componentKey={}", componentKey);
            return result;
        }
        // 依檔名排序：確保 ClassLoader 載入順序與簽章穩定
        Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));

        // 防呆：lib/ 本身 canonical path 內的 .jar 才收錄
        String libDirCanonical;
        try
        {
            // Resolved once; each listed jar's canonical path is compared against it.
            libDirCanonical = libDir.getCanonicalPath();
        }
        catch (Exception ex)
        {
            throw new ServerException("Cannot resolve backend/lib/ canonical path. componentKey="
                    + componentKey, ex);
        }

        for (File f : files)
        {
            // Subfolders are skipped, so jars in nested folders are not collected.
            if (f.isFile() == false)
            {
                continue;
            }
            String fName = f.getName();
            // The extension test ignores case, so APP.JAR is collected too.
            if (fName.toLowerCase().endsWith(".jar") == false)
            {
                LOG.debug("backend/lib/ skipping non-jar file: {}. componentKey={}",
                        fName, componentKey);
                continue;
            }
            try
            {
                String fileCanonical = f.getCanonicalPath();
                // A link in lib whose target lies outside it has a canonical path outside lib, and
                // this stops the whole dispatch rather than skipping the file.
                if (fileCanonical.startsWith(libDirCanonical + File.separator) == false)
                {
                    throw new ServerException("backend/lib/ jar path traversal detected. "
                            + "componentKey=" + componentKey + ", file=" + fName);
                }
            }
            catch (ServerException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                throw new ServerException("Cannot resolve backend/lib/ jar path. "
                        + "componentKey=" + componentKey + ", file=" + fName, ex);
            }
            // Files are added in sorted order, which fixes both the class path order and the
            // signature.
            result.add(f);
        }
        return result;
    }

    /**
     * 從 queryParameters 取指定 key 的第一個值；不存在或為空 → 回傳空字串。
     * @param queryParameters 從呼叫端透傳的 query parameters
     * @param key             要取的 key
     * @return 第一個值，無則空字串
     */
    private static String extractFirstQueryParam(Map<String, String[]> queryParameters,
            String key)
    {
        if (queryParameters == null) {
            return "";
        }
        String[] values = queryParameters.get(key);
        // Example: {"instanceId": ["a7", "b2"]} gives "a7"; an empty array or a null first value
        // gives the empty string.
        if (values == null || values.length == 0 || values[0] == null) {
            return "";
        }
        return values[0];
    }

    /**
     * Backend ClassLoader 快取項目。
     */
    private record BackendClassLoaderCacheEntry(
            URLClassLoader classLoader,
            Class<?> backendClass,
            String signature
    )
    {
    }
}
