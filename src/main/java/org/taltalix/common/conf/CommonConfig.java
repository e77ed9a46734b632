package org.taltalix.common.conf;

import com.fenmetia.tm.app.Application;

import java.io.File;
import java.nio.file.Path;

public class CommonConfig {

    /** The Constant SYSTEM_CHARSET. */
    public static final String SYSTEM_CHARSET = "utf-8";

    /** The Constant jar. */
    public static final String SUFFIX_JAR = ".jar";

    /** The Constant bin. */
    public static final String FOLDER_BIN = "bin";

    /** The Constant out. */
    public static final String FOLDER_OUT = "out";

    /** The Constant java. */
    public static final String FOLDER_JAVA = "java";

    /** The Constant lib. */
    public static final String FOLDER_LIB = "lib";

    /** The Constant build. */
    public static final String FOLDER_BUILD = "build";

    /** The Constant main. */
    public static final String FOLDER_MAIN = "main";

    /** The Constant test. */
    public static final String FOLDER_TEST = "test";

    public static final String FOLDER_CLASSES = "classes";
    
    public static final String FOLDER_PRODUCTION = "production";

    public static final String FOLDER_WEB_INF = "WEB-INF";

    /** The Constant DEFAULT_TIME_ZONE. */
    public static final String DEFAULT_TIME_ZONE = "Asia/Taipei";

    /**
     * Set once by getRuntimeRoot and never reassigned, so every later call returns the same Path.
     */
    private static Path runtimeRoot;

    /**
     * <p>
     * Gets the runtime root.
     * </p>
     *
     * @return the runtime root
     */
    public static Path getRuntimeRoot() {
        // The class passed here has no effect on the result, since the lookup ignores its
        // argument.
        return CommonConfig.getRuntimeRoot(CommonConfig.class);
    }

    /**
     * <p>
     * 取得系統路徑.
     * </p>
     *
     * @param refClass the reference class
     * @return 系統路徑
     */
    public static Path getRuntimeRoot(final Class refClass) {
        if (null == runtimeRoot) {
            // 固定使用應用程式根目錄下的 common/jAgent，refClass 未使用
            File currentFolder = new File(Application.getInstance().getContentRootDir()+File.separator+"common/jAgent");
            // The folder is neither checked for existence nor created; callers get the path
            // whether or not it is on disk.
            runtimeRoot = currentFolder.toPath();
        }

        return runtimeRoot;
    }

}
