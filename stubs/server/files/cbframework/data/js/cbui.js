// Page side of the bridge to the native app. Requests go out as
// WebViewJavascriptBridge.sendMessage(json) with a requestId; the app answers, and sends its own
// commands ("fun:history_back", "fun:refresh_page"), through CBUI.Bridge.sendMessage(message).
var CBUI = window.CBUI || {};
CBUI.Bridge = (function () {
    var seq = 0, pending = {}, handlers = {};
    function post(message) {
        WebViewJavascriptBridge.sendMessage(JSON.stringify(message));
    }
    return {
        // url: "client:///<servlet>.do?act=<act>" for native servlets, a relative path for the server
        call: function (url, data, callback) {
            var id = String(++seq);
            pending[id] = callback;
            post({requestId: id, url: url, data: data || {}});
        },
        // handler(data) returns true when the page dealt with the command itself
        on: function (command, handler) {
            handlers[command] = handler;
        },
        sendMessage: function (message) {
            if (message.responseId) {
                var callback = pending[message.responseId];
                if (!message["continue"]) {
                    delete pending[message.responseId];
                }
                if (callback) {
                    callback(message.result, message.data);
                }
            } else if (message.requestId) {
                var handler = handlers[message.url];
                post({responseId: message.requestId, result: handler && handler(message.data) ? 0 : 1});
            }
        }
    };
})();
window.CBUI = CBUI;

CBUI.show = function (id, value) {
    document.getElementById(id).textContent = typeof value === "string" ? value : JSON.stringify(value);
};

document.addEventListener("DOMContentLoaded", function () {
    CBUI.Bridge.call("client:///browser.do?act=ready");
});
