/*
 * Makes Retrofit return a response body as a raw String. For any other target type it returns
 * null, so Retrofit moves on to the next registered factory, which is Gson in TradingApi.
 */
package app.net;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class PlainTextConverterFactory extends Converter.Factory {

    static {
        MediaType.parse("text/plain");
    }

    // We only support String
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        if (String.class.equals(type)) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws IOException
                {
                    // string() reads the whole body into memory as text and closes it.
                    return value.string();
                }
            };
        }

        return null;

    }
}
