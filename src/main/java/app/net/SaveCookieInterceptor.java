/*
 * After the request runs, joins every Set-Cookie header value of the response with "; " and saves
 * the result as the login session that AddCookieInterceptor sends back. A response without
 * Set-Cookie leaves the saved session unchanged.
 */
package app.net;

import android.content.Context;

import app.session2.SessionPrefs;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Interceptor;
import okhttp3.Response;

public class SaveCookieInterceptor implements Interceptor {
    public Context context;

    public SaveCookieInterceptor(Context context) {
        this.context = context;
    }
    @Override
    public Response intercept(Interceptor.Chain chain)
            throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            Iterator<String> it = originalResponse.headers("Set-Cookie").iterator();
            String cookies = "";

            String cookie = "";
            while(it.hasNext())
            {
                cookie = it.next();
                if (cookies.equals("")) {
                    cookies = cookie;
                }else {
                    // Whole header values are joined, attributes included: "a=1; Path=/" and "b=2"
                    // become "a=1; Path=/; b=2".
                    cookies = cookies + "; " + cookie;
                }
                if (cookie.contains("ASPNETSESSIONID"))
                {
                    // This cookie is also stored alone under "web_cookie"; when several cookies
                    // match, the last one wins.
                    SessionPrefs.getInstance(context).prefs.edit().putString("web_cookie",cookie).apply();
                }
            }
            SessionPrefs.getInstance(context).setLoginSession(cookies);
        }
        return originalResponse;
    }

}
