/*
 * Names the application modules and looks one up by a case-insensitive name, returning null when
 * none matches, including for a null name.
 */
package com.fenmetia.tm.data;

public enum AppModule {
    EZTW("eztw");

    private String moduleName;
    AppModule(final String inputModuleName){
        this.moduleName = inputModuleName;
    }

    public String getModuleName(){
        return moduleName;
    }

    public static AppModule getAppModuleByName(String inputName){
        for(AppModule app : AppModule.values()){
            if(app.getModuleName().equalsIgnoreCase(inputName)){
                return app;
            }
        }
        return null;
    }

}
