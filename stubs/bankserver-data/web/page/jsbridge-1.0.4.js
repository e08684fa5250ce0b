// Page side of the ytscheme JS bridge (protocol of com.brinevik.jsbridge.WebViewJavascriptBridgeBase).
//  - WebViewJavascriptBridge.callHandler(name, data) queues {handlerName, data} and signals native
//    by loading ytscheme://__YTBASE_QUEUE_MESSAGE__/ in a hidden frame.
//  - Native then evaluates WebViewJavascriptBridge._fetchQueue(); it empties the queue and hands
//    it over as ytscheme://return/_fetchQueue/<URI-encoded JSON array>.
//  - Native answers by evaluating a call of the page function the message named (e.g. its
//    "callback" value) with the result.
(function (window, document) {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var SCHEME = 'ytscheme://';
    var QUEUE_MESSAGE_URL = SCHEME + '__YTBASE_QUEUE_MESSAGE__/';
    var FETCH_QUEUE_RETURN_URL = SCHEME + 'return/_fetchQueue/';

    var sendMessageQueue = [];
    var queueFrame = null;
    var returnFrame = null;

    function createFrame() {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        (document.body || document.documentElement).appendChild(frame);
        return frame;
    }

    function signalQueue() {
        if (!queueFrame) {
            queueFrame = createFrame();
        }
        queueFrame.src = QUEUE_MESSAGE_URL;
    }

    // Queues a message for the native handler registered under handlerName.
    function callHandler(handlerName, data) {
        sendMessageQueue.push({handlerName: handlerName, data: data === undefined ? null : data});
        signalQueue();
    }

    // Called by native: returns the queued messages and empties the queue.
    function _fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        if (!returnFrame) {
            returnFrame = createFrame();
        }
        returnFrame.src = FETCH_QUEUE_RETURN_URL + encodeURIComponent(messageQueueString);
        return messageQueueString;
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        _fetchQueue: _fetchQueue
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})(window, document);
