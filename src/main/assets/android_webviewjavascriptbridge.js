// Page side of the JsBridge stand-in (stubs/com/github/lzyzsd/jsbridge): pages call
// WebViewJavascriptBridge.callHandler(name, data, callback); native code answers through
// _handleMessageFromNative.
(function () {
    if (window.WebViewJavascriptBridge) return;
    var iframe, sendQueue = [], receiveQueue = [], handlers = {}, callbacks = {}, uniqueId = 1;

    function init(handler) {
        if (bridge._messageHandler) throw new Error('WebViewJavascriptBridge.init called twice');
        bridge._messageHandler = handler;
        var waiting = receiveQueue;
        receiveQueue = null;
        for (var i = 0; i < waiting.length; i++) dispatch(waiting[i]);
    }

    function doSend(message, callback) {
        if (callback) {
            var id = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[id] = callback;
            message.callbackId = id;
        }
        sendQueue.push(message);
        iframe.src = 'yy://__QUEUE_MESSAGE__/';
    }

    function fetchQueue() {
        var text = JSON.stringify(sendQueue);
        sendQueue = [];
        iframe.src = 'yy://return/_fetchQueue/' + encodeURIComponent(text);
    }

    function dispatch(json) {
        setTimeout(function () {
            var message = JSON.parse(json), callback;
            if (message.responseId) {
                callback = callbacks[message.responseId];
                if (!callback) return;
                callback(message.responseData);
                delete callbacks[message.responseId];
                return;
            }
            if (message.callbackId) {
                var responseId = message.callbackId;
                callback = function (data) { doSend({responseId: responseId, responseData: data}); };
            }
            var handler = message.handlerName ? handlers[message.handlerName] : bridge._messageHandler;
            try { if (handler) handler(message.data, callback); } catch (e) { console.log('WebViewJavascriptBridge: handler threw', message, e); }
        });
    }

    var bridge = window.WebViewJavascriptBridge = {
        init: init,
        send: function (data, callback) { doSend({data: data}, callback); },
        registerHandler: function (name, handler) { handlers[name] = handler; },
        callHandler: function (name, data, callback) { doSend({handlerName: name, data: data}, callback); },
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: function (json) { if (receiveQueue) receiveQueue.push(json); else dispatch(json); }
    };
    iframe = document.createElement('iframe');
    iframe.style.display = 'none';
    document.documentElement.appendChild(iframe);
    var ready = document.createEvent('Events');
    ready.initEvent('WebViewJavascriptBridgeReady');
    ready.bridge = bridge;
    document.dispatchEvent(ready);
})();
