/*
 * Maps request language information to one of four fixed language profiles, each pairing a
 * character encoding, a short file-type code and a Locale. A language string is matched
 * case-insensitively against English, Taiwan and China spellings. getHttpLanguage picks a profile
 * from the "language" parameter, then the caller's default, then the Accept-Language header, and
 * finally English. Instances come only from the private constructor, for the shared constants.
 */
package com.fenmetia.framework.servlet;

import java.io.Serializable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

   /*
   accept-language format:
   Accept-Language: en-us;q=0.5
   Accept-Language: zh-TW, zh-CN, en-us, en, ja, fr;q=0.9
   */

   public class HttpLanguage implements Serializable{
      private static final long serialVersionUID = 1L;

      static final HttpLanguage ENGLISH = new HttpLanguage("ISO-8859-1", "en", Locale.US);
      static final HttpLanguage TAIWAN = new HttpLanguage("BIG5", "tw", Locale.TAIWAN);

      static final HttpLanguage CHINA = new HttpLanguage("GB2312", "cn", Locale.CHINA);
      //real UTF-8 encoding for taiwan version
      static final HttpLanguage TAIWANUTF = new HttpLanguage("UTF-8", "tw", Locale.TAIWAN);

      private String _encoding;
      private String _fileType;
      private Locale _locale;

      private HttpLanguage(String encoding, String fileType, Locale locale){
         _encoding = encoding;
         _fileType = fileType;
         _locale = locale;
      }

      public static HttpLanguage getUS(){ return ENGLISH; }
      public static HttpLanguage getTAIWAN(){ return TAIWAN; }
      public static HttpLanguage getTAIWANUTF(){ return TAIWANUTF; }
      public static HttpLanguage getCHINA(){ return CHINA; }


      /**
       * Identity checks on the Locale constants; TAIWAN and TAIWANUTF both use Locale.TAIWAN, so
       * isTaiwan is true for either.
       */
      public boolean isUS(){ return _locale == Locale.US; }
      public boolean isTaiwan(){ return _locale == Locale.TAIWAN; }
      public boolean isChina(){ return _locale == Locale.CHINA; }

      public String getEncoding(){ return _encoding; }
      public String getFileType(){ return _fileType; }
      public Locale getLocale(){ return _locale; }

      public static HttpLanguage toHttpLanguage(String langStr){
         if (langStr == null){
            return null;
         }

         String str = langStr.toLowerCase();

         // Any string starting with "en" matches English, so "en-us" and "en-gb" both return
         // ENGLISH. This method never returns TAIWANUTF.
         if (str.startsWith("en")){
            return ENGLISH;
         }

         if (str.equals("us")){
            return ENGLISH;
         }
         else if (str.equals("taiwan") || str.equals("zh-tw") ||
                  str.equals("tw")  || str.equals("zh_tw")){
            return TAIWAN;
         }
         else if (str.equals("china")  || str.equals("zh-cn") || str.equals("cn") ||
                  str.equals("zh_cn")){
            return CHINA;
         }
         // Unrecognised strings such as "fr", and the empty string, give null rather than a
         // default.
         return null;
      }

      public static int getIndexOfLanguageSupport(String langStr){
         // Codes are Taiwan 4, China 2 and English 1, with 0 for a null or unrecognised string.
         HttpLanguage selectedLanguage = HttpLanguage.toHttpLanguage(langStr);
         if (selectedLanguage == null){
            return 0;
         }
         else  if (selectedLanguage.isTaiwan()){
            return 4;
         }
         else if (selectedLanguage.isChina()){
            return 2;
         }
         else if (selectedLanguage.isUS()){
            return 1;
         }
         return 0;
      }

      public static HttpLanguage getHttpLanguage(HttpServletRequest req, HttpLanguage defaultLanguage){
         return getHttpLanguage(req, defaultLanguage, false);
      }

      public static HttpLanguage getHttpLanguage(HttpServletRequest req, HttpLanguage defaultLanguage, boolean allowNullLanguage){
         // A recognised "language" request parameter wins. A non-null defaultLanguage is returned
         // next, so the Accept-Language header is read only when no default is given.
         HttpLanguage lang = toHttpLanguage(req.getParameter("language"));
         if (lang != null){
            return lang;
         }
         else if (defaultLanguage != null){
            return defaultLanguage;
         }

         String[] acceptedLanguages = getHttpAcceptLanguages(req);
         // Header entries are tried in the order written and quality values are ignored. For
         // example, "fr;q=0.9, zh-CN" yields "fr" with no match, then "zh-cn", which gives CHINA.
         for (int i=0; i<acceptedLanguages.length; i++) {
            lang = toHttpLanguage(acceptedLanguages[i]);
            if (lang != null){ break; }
         }

         // With allowNullLanguage set, the caller gets null when nothing matched; otherwise
         // English is used.
         if (allowNullLanguage && lang == null){
            return lang;
         }

         if (lang == null){
            lang = ENGLISH;
         }

         return lang;

   }

      private static String[] getHttpAcceptLanguages(HttpServletRequest req){
         String header = req.getHeader("ACCEPT-LANGUAGE");
         if (header == null){
            return new String[0];
         }

         // Splits on commas, then trims and lowercases each entry; a missing header gives an empty
         // array, so the caller's loop does nothing.
         StringTokenizer st = new StringTokenizer(header, ",");
         int count = st.countTokens();

         String[] languages = new String[count];
         for (int i=0; i<count; ++i){
            try{
               String token = st.nextToken().trim().toLowerCase();
               // drop the quality value after ';'
               int index = token.indexOf(';');
               if (index >= 0){
                  token = token.substring(0, index);
               }
               languages[i] = token;
            }catch (Exception e){
               // Any failure while reading a token leaves an empty string, which toHttpLanguage
               // does not match.
               languages[i] = "";
            }
         }

         return languages;

      }

   }
