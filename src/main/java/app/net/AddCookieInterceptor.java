package app.net;

import android.content.Context;

import app.session2.SessionPrefs;

import e.a0;
import e.c0;
import e.u;

import java.io.IOException;

/**
 * Sends the session string saved by SaveCookieInterceptor as the "Cookie" header on each request
 * that passes through.
 */
public class AddCookieInterceptor implements u {
    public Context context;

    public AddCookieInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public c0 a(u.a_2 chain) throws IOException {
        a0.a_2 builder = new a0.a_2(((e.g0.f.g_2) chain).f);
        String session = SessionPrefs.getInstance(context).getLoginSession();
        builder.c_4.a("Cookie", session);

        return ((e.g0.f.g_2)chain).b(builder.a(), ((e.g0.f.g_2)chain).b, ((e.g0.f.g_2)chain).c_4, ((e.g0.f.g_2)chain).d);
    }
}
