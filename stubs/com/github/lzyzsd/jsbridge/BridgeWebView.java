package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for lzyzsd JsBridge (not served): a WebView whose page script (asset
 * android_webviewjavascriptbridge.js) and native handlers exchange messages. The page signals
 * "yy://__QUEUE_MESSAGE__/"; native code then asks for the queue, gets it back as
 * "yy://return/_fetchQueue/[messages]", runs the handler registered under each message's name and
 * sends the answer (or its own calls) to the page through
 * WebViewJavascriptBridge._handleMessageFromNative. Messages sent before the page has loaded wait
 * in the startup queue.
 */
public class BridgeWebView extends WebView {
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private List<Message> startupMessage = new ArrayList<>();
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(generateBridgeWebViewClient());
    }

    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this);
    }

    /** Handles "yy://return/<function>/<data>": the answer to a script run by loadUrl(js, callback). */
    void handlerReturnData(String url) {
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        CallBackFunction f = responseCallbacks.remove(functionName);
        if (f != null) {
            f.onCallBack(BridgeUtil.getDataFromReturnUrl(url));
        }
    }

    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        Message m = new Message();
        if (!TextUtils.isEmpty(data)) {
            m.setData(data);
        }
        if (responseCallback != null) {
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + SystemClock.currentThreadTimeMillis();
            responseCallbacks.put(callbackId, responseCallback);
            m.setCallbackId(callbackId);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }
        queueMessage(m);
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /** Hands one message to the page's script (on the main thread, as the WebView requires). */
    public void dispatchMessage(Message m) {
        String json = m.toJson().replace("\\", "\\\\").replace("'", "\\'");
        String command = String.format(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA, json);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(command);
        } else {
            // Off the main thread the command is posted to it; JsBridge's own dispatchMessage
            // loads only on the main thread and otherwise drops the message.
            post(() -> loadUrl(command));
        }
    }

    /** Asks the page for its queued messages and runs them: answers to native calls, or calls of handlers. */
    void flushMessageQueue() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, data -> {
            for (Message m : Message.toArrayList(data)) {
                String responseId = m.getResponseId();
                if (!TextUtils.isEmpty(responseId)) {
                    CallBackFunction function = responseCallbacks.remove(responseId);
                    if (function != null) {
                        function.onCallBack(m.getResponseData());
                    }
                    continue;
                }
                CallBackFunction responseFunction;
                String callbackId = m.getCallbackId();
                if (!TextUtils.isEmpty(callbackId)) {
                    responseFunction = responseData -> {
                        Message response = new Message();
                        response.setResponseId(callbackId);
                        response.setResponseData(responseData);
                        queueMessage(response);
                    };
                } else {
                    responseFunction = responseData -> {
                    };
                }
                BridgeHandler handler = TextUtils.isEmpty(m.getHandlerName())
                        ? defaultHandler : messageHandlers.get(m.getHandlerName());
                if (handler != null) {
                    handler.handler(m.getData(), responseFunction);
                }
            }
        });
    }

    public void loadUrl(String jsUrl, CallBackFunction returnCallback) {
        loadUrl(jsUrl);
        responseCallbacks.put(BridgeUtil.parseFunctionName(jsUrl), returnCallback);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void unregisterHandler(String handlerName) {
        if (handlerName != null) {
            messageHandlers.remove(handlerName);
        }
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }
}
