/*
 * Converter factory that gives its parent the shared Gson from GsonUtils and overrides the
 * decryption hook so raw response text is only logged before parsing.
 */
package com.fh.amap.net.retrofit;

import com.fh.amap.utils.GsonUtils;
import com.fh.amap.utils.LL;

public class WebLocGsonConvertFactory extends BaseGsonConvertFactory {


    private static final String TAG = "WebLocGsonConvertFactory";

    public static WebLocGsonConvertFactory create() {
        return new WebLocGsonConvertFactory();
    }

    /**
     * 使用 GsonUtils 提供的 Gson 实例进行转换。
     */
    public WebLocGsonConvertFactory() {
        super(GsonUtils.getGson());
    }

    // 返回数据未加密，仅打印后原样返回
    @Override
    protected String decryptIfNeed(String encryptedData) {
        LL.dd("WebLocGsonConvertFactory - decryptIfNeed",encryptedData);

        return encryptedData;
    }

}
