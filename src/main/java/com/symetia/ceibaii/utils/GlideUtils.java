/*
 * Puts a picture into an ImageView. Local paths are decoded on the calling thread. http(s) URLs
 * are fetched by one shared OkHttp client on an I/O thread, and the decoded bitmap is set on the
 * main thread.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.symetia.ceibaii.glide.SSLSocketClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片加载: 本地文件(loadUrlImage 也收本地路径)直接解码, 网络图片在后台下载(平台证书可为自签名)后显示
 */
public class GlideUtils {
    private static final String TAG = GlideUtils.class.getSimpleName();
    private static final GlideUtils instance = new GlideUtils();
    /**
     * The client is built once with SSLSocketClient's socket factory, trust manager and hostname
     * verifier, and every download uses it.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), (X509TrustManager) SSLSocketClient.getTrustManager()[0])
            .hostnameVerifier(SSLSocketClient.getHostnameVerifier()).build();

    public static GlideUtils getInstance() {
        return instance;
    }

    public void loadLocalImage(String path, ImageView imageView) {
        // decodeFile gives null for a missing or unreadable file, which clears the image.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    public void loadUrlImage(Context context, String url, ImageView imageView) {
        // The prefix test covers both http and https. Every other string is treated as a file
        // path.
        if (!url.startsWith("http")) {
            loadLocalImage(url, imageView);
            return;
        }
        Observable.fromCallable(() -> {
            // try-with-resources closes the response once the stream is decoded. A body that does
            // not decode gives null, which RxJava reports as an error, so the failure ends up in
            // the log.
            try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
                return BitmapFactory.decodeStream(response.body().byteStream());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageView::setImageBitmap, e -> LogUtils.INSTANCE.e(TAG, "loadUrlImage err == " + e.getMessage()));
    }
}
