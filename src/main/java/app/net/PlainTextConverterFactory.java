package app.net;

import e.d0;
import e.v;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class PlainTextConverterFactory extends Converter.Factory {

    static {
        v.b("text/plain");
    }

    // We only support String
    @Override
    public Converter<d0, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        // Only String targets get a converter. Returning null lets Retrofit try the next factory,
        // which in TradingApi is Gson.
        if (String.class.equals(type)) {
            return new Converter<d0, String>() {
                @Override
                public String convert(d0 value) throws IOException
                {
                    return value.string();
                }
            };
        }

        return null;

    }
}
