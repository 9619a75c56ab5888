// Stand-in for the gusavila92 WebSocket client library (not served by the registry): only what this app calls.
package tech.gusavila92.websocketclient;

import com.androidnetworking.AndroidNetworking;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A websocket carried by OkHttp. The callbacks run on OkHttp's thread. OkHttp answers pings
 * itself, so onPingReceived and onPongReceived are never called.
 */
public abstract class WebSocketClient {

    /**
     * No automatic reconnection or timeouts here; the library offers them through methods such as
     * enableAutomaticReconnection and setConnectTimeout.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final URI uri;
    private WebSocket webSocket;

    public WebSocketClient(URI uri) {
        this.uri = uri;
    }

    /** Opens the socket; a ws/wss URI goes to the "smartee.server" machine when that is set. */
    public void connect() {
        Request request = new Request.Builder().url(AndroidNetworking.serverUrl(uri.toString())).build();
        webSocket = CLIENT.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                webSocket = socket; // onOpen may run before newWebSocket has returned, and onOpen sends
                WebSocketClient.this.onOpen();
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                onTextReceived(text);
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                onBinaryReceived(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(1000, null);
                onCloseReceived();
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                onException(t instanceof Exception ? (Exception) t : new Exception(t));
            }
        });
    }

    public void send(String message) {
        if (webSocket != null) {
            webSocket.send(message);
        }
    }

    /** Safe to call when connect() was never called or the socket never opened. */
    public void close() {
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
    }

    public abstract void onOpen();

    public abstract void onTextReceived(String message);

    public abstract void onBinaryReceived(byte[] data);

    public abstract void onPingReceived(byte[] data);

    public abstract void onPongReceived(byte[] data);

    public abstract void onException(Exception e);

    public abstract void onCloseReceived();
}
