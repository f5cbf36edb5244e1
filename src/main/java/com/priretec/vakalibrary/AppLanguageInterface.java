/*
 * Declares what a component must offer to hold a current app language and resolve string resources
 * in it. The nested enum pairs each language with a two-letter and a three-letter code, each read
 * through its own getter.
 */
package com.priretec.vakalibrary;

public interface AppLanguageInterface {
    public static enum AppLanguage {
        Unknown("na","naa"),
        English("en","eng"),
        Chinese("zh","cht"),
        Japanese("jp","jpn"),
        SimpChinese("ch","chs");
        String ss = null;
        String ss2 = null;
        AppLanguage(String s, String s2){
            ss = s;
            ss2 = s2;
        }
        public String getShortForm(){
            return ss;
        }
        public String getShortForm2(){
            return ss2;
        }
    }

    public void setAppLanguage( AppLanguage appLanguage );

    public AppLanguage getAppLanguage();

    public AppLanguage getDefaultLanguage();

    /**
     ** To get a string by its resource id in the app language.
     **/
    public String getStringByApp(int resId);

    /**
     * Unlike getStringByApp, this resolves the resource in the language passed in rather than the
     * current one.
     */
    public String getStringByLang(int resId, AppLanguage lan);

}
