/*
 * Converts language codes: localizeLanguage replaces a Chinese system code with the app's language
 * string resource, and mapLanguageCode turns the app's own short codes into standard language
 * tags.
 */
package com.utils.tools;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.R;

public class LanguageUtils
{
    public static String localizeLanguage(String language)
    {
        // The comparison ignores case, so "ZH" matches too; any other code, such as "en", is
        // returned unchanged.
        if ("zh".compareToIgnoreCase(language) == 0)
        {
            language = AppActivity.instance.getString(R.string.language);
        }
        return language;
    }

    public static String mapLanguageCode(String language)
    {
        // Fallback for any code not listed below; "de" itself gives "en", because only "ger" maps
        // to "de". language must not be null.
        String lang = "en";
        if (language.equals("cn"))
        {
            lang = "zh_Hans";
        }
        else if (language.equals("zh"))
        {
            lang = "zh_Hant";
        }
        else if (language.equals("jp"))
        {
            lang = "ja";
        }
        else if (language.equals("ger"))
        {
            lang = "de";
        }
        else if (language.equals("fr"))
        {
            lang = "fr";
        }
        else if (language.equals("kr"))
        {
            lang = "ko";
        }
        else if (language.equals("it"))
        {
            lang = "it";
        }
        else if (language.equals("po"))
        {
            lang = "pt";
        }
        else if (language.equals("sp"))
        {
            lang = "es";
        }
        else if (language.equals("ru"))
        {
            lang = "ru";
        }
        return lang;
    }
}
