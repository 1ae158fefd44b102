/*
 * Builds and cleans URL query strings: one method appends a parameter with the right separator,
 * the other drops value-less wsdl entries from an ampersand-separated list.
 */
package shade.distupgrade.com.glide.util;

import com.glide.script.api.GlideScriptable;

import java.util.ArrayList;
import java.util.List;

import shade.distupgrade.com.glide.communications.IWSDLConstants;

@GlideScriptable(name = "GlideURLUtil")
public class URLUtil implements IWSDLConstants {

    @GlideScriptable
    public static String addURLParm(String url, String parm) {
        // Example: "a" plus "x=1" gives "a?x=1", while "a?b=2" plus "x=1" gives "a?b=2&x=1".
        if (url.indexOf("?") == -1) {
            url += '?';
        } else {
            url += '&';
        }
        url += parm;
        return url;

    }

    public static String stripParamWithNullValue(String paramString, String param, boolean ignoreCase) {
        String[] params = paramString.split("&");
        List vParams = new ArrayList();
        for (int i = 0; i < params.length; i++) {
            // An entry keeps its place if it has '=' after its first character; otherwise it is
            // dropped only when it equals wsdl, so with ignoreCase "wsdl&a=1&WSDL" becomes "a=1".
            if (params[i].indexOf('=') > 0) {
                vParams.add(params[i]);
            } else {
                if (ignoreCase) {
                    if (!params[i].equalsIgnoreCase("wsdl")) {
                        vParams.add(params[i]);
                    }
                } else {
                    if (!params[i].equals("wsdl")) {
                        vParams.add(params[i]);
                    }
                }
            }
        }
        return StringUtil.join(vParams, "&");
    }
}
