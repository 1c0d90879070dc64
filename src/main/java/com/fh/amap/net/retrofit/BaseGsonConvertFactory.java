/*
 * Lets a subclass supply only the decryption step while this class does the Retrofit plumbing. For
 * each declared type it looks up one Gson adapter. It then returns a converter that reads the
 * whole body, hands the text to decryptIfNeed and parses the returned JSON.
 */
package com.fh.amap.net.retrofit;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 响应体先按文本读取，经 decryptIfNeed 处理后再由 Gson 解析为声明的类型
 */
public abstract class BaseGsonConvertFactory extends Converter.Factory {
    private final Gson gson;

    public BaseGsonConvertFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up once, when Retrofit asks for a converter for this type, not on
        // every response.
        final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return body -> {
            try {
                return adapter.fromJson(decryptIfNeed(body.string()));
            } finally {
                body.close();
            }
        };
    }

    /**
     * Receives the raw body text and must return JSON for the declared type, since its result goes
     * straight to the adapter.
     */
    protected abstract String decryptIfNeed(String encryptedData);
}
