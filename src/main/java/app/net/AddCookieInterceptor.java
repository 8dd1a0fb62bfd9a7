/*
 * Adds the session string that SaveCookieInterceptor stored through SessionPrefs as a Cookie
 * header on each outgoing request.
 */
package app.net;

import android.content.Context;

import app.session2.SessionPrefs;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookieInterceptor implements Interceptor {
    public Context context;

    public AddCookieInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // The session is read on each request, so a session saved after this interceptor was built
        // is still used.
        String session = SessionPrefs.getInstance(context).getLoginSession();
        builder.addHeader("Cookie", session);

        return chain.proceed(builder.build());
    }
}
