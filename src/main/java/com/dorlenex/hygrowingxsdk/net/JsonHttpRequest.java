package com.dorlenex.hygrowingxsdk.net;

import android.os.Handler;
import android.os.Looper;

import com.dorlenex.hygrowingxsdk.utils.HyGrowingXErrorHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request starts inside the constructor, so a listener must be set right after construction. For
 * a 200 answer and for an error it is read on the main thread when the result is handed on; for any
 * other code it is read on the request thread, and one not set by then gets that code as onError.
 */
public class JsonHttpRequest
{
    private volatile ResponseListener listener;

    /**
     * @param requestUrl 请求路径
     * @param requestType 请求方式
     * @param jsonObject 请求参数
     */
    public JsonHttpRequest(final String requestUrl, final String requestType, final JSONObject jsonObject)
    {
        // Network work runs on its own thread because Android forbids network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    //转换为URL对象
                    URL urlreq = new URL(requestUrl);
                    //通过URL对象的openConnection方法获得网络连接
                    final HttpURLConnection urlhandle = (HttpURLConnection) urlreq.openConnection();
                    urlhandle.setRequestProperty("Content-Type", "application/json");
                    urlhandle.setRequestMethod(requestType);
                    urlhandle.setConnectTimeout(10 * 1000); //设置连接超时的长度
                    urlhandle.setReadTimeout(10 * 1000);  //设置读取超时的长度
                    urlhandle.setDoInput(true);//doInput和doOutput设置为true意味着可以读取与写入数据
                    urlhandle.setDoOutput(true);
                    // A body is always written, whatever requestType is. getBytes uses the
                    // platform default charset.
                    urlhandle.getOutputStream().write(jsonObject.toString().getBytes());
                    urlhandle.getOutputStream().flush();
                    urlhandle.getOutputStream().close();

                    if (urlhandle != null)
                    {
                        // Only 200 counts as success; every other code, including 201 or 204,
                        // takes the else branch.
                        if (urlhandle.getResponseCode() == 200)
                        {
                            final BufferedReader reader = new BufferedReader(new InputStreamReader(urlhandle.getInputStream()));
                            String line;
                            final StringBuilder sb = new StringBuilder();
                            while ((line = reader.readLine()) != null)
                            {
                                // readLine strips line breaks, so the body is joined without them.
                                // This is harmless for JSON.
                                sb.append(line);
                            }
                            reader.close();
                            {
                                // Callbacks are posted to the main looper so listeners may touch
                                // views; the listener is read there, after a caller on the main
                                // thread has set it.
                                Handler mainThread = new Handler(Looper.getMainLooper());
                                mainThread.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if (null != listener)
                                        try
                                        {
                                            // A malformed body is reported through onError instead
                                            // of onResponse.
                                            listener.onResponse(200, new JSONObject(sb.toString()));
                                        }
                                        catch (JSONException e)
                                        {
                                            HyGrowingXErrorHandler.handler(e);
                                            listener.onError(e);
                                        }
                                    }
                                });
                            }
                        } else {
                            // With no listener yet, this exception goes to the error handler
                            // below, which hands it to onError once a listener is set.
                            if (listener == null)
                                throw new Exception("requestCode is not 200, it is " + urlhandle.getResponseCode());
                            else
                            {
                                Handler mainThread = new Handler(Looper.getMainLooper());
                                mainThread.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        try {
                                            // getResponseCode declares IOException, hence the
                                            // catch on the main thread.
                                            listener.onResponse(urlhandle.getResponseCode(), null);
                                        } catch (IOException e) {
                                            HyGrowingXErrorHandler.handler(e);
                                            listener.onError(e);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                catch (final Exception e)
                {
                    HyGrowingXErrorHandler.handler(e);
                    // The listener is read on the main thread, so one set after the request
                    // began still gets the error.
                    {
                        Handler mainThread = new Handler(Looper.getMainLooper());
                        mainThread.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                if (null != listener)
                                listener.onError(e);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * set request result and exception listener
     * @param hyGrowingXResponseListener {@link ResponseListener}
     */
    public void setResponseListener(ResponseListener hyGrowingXResponseListener)
    {
        listener = hyGrowingXResponseListener;
    }

    public interface ResponseListener
    {
        /**
         * when request finishes, will be called
         * @param responseCode http response code, should be 200 when request success
         * @param response response data, null when response code is not 200
         */
        void onResponse(int responseCode, JSONObject response);

        /**
         * when request fail, will be called
         * @param e {@link IOException}, {@link NullPointerException}, {@link JSONException}
         */
        void onError(Exception e);
    }

}
