package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Wear data layer that Play services runs between a handheld and a watch. Here one
 * process is both devices: a client connected through {@link Wearable#API} sees one connected node,
 * the paired device. A message sent to that node goes, on one worker thread, to this package's
 * listener service (the manifest's service with action BIND_LISTENER). A data item that is put is
 * reported, on the main thread, to each DataListener added through a client of the same
 * application that is still connected. The GoogleApiClient is the served one (play-services-basement);
 * what it connects for this API is a {@link Connection}.
 */
final class DataLayer implements DataApi, MessageApi, NodeApi {

    static final DataLayer INSTANCE = new DataLayer();

    static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API",
            new Api.zza<Connection, Api.ApiOptions.NoOptions>() {
                @Override
                public Connection zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    return new Connection(looper, callbacks);
                }
            }, new Api.zzc<Connection>());

    static final String PAIRED_NODE = "paired";
    private static final String BIND_LISTENER = "com.google.android.gms.wearable.BIND_LISTENER";

    private final Map<DataListener, GoogleApiClient> dataListeners = new ConcurrentHashMap<>();
    private final ExecutorService listenerThread = Executors.newSingleThreadExecutor();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private WearableListenerService listenerService;

    private DataLayer() {
    }

    private static Status status(GoogleApiClient client) {
        return new Status(client.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.API_NOT_CONNECTED);
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final Status status = status(client);
        final List<Node> nodes = status.isSuccess()
                ? Collections.<Node>singletonList(() -> PAIRED_NODE) : Collections.<Node>emptyList();
        return PendingResults.immediatePendingResult(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, final String path,
            final byte[] data) {
        Status status = status(client);
        if (status.isSuccess() && !PAIRED_NODE.equals(nodeId)) {
            status = new Status(4000, "target node not connected: " + nodeId);
        }
        if (status.isSuccess()) {
            final Context context = client.getContext().getApplicationContext();
            final MessageEvent event = new MessageEvent() {
                @Override
                public String getPath() {
                    return path;
                }

                @Override
                public byte[] getData() {
                    return data;
                }
            };
            listenerThread.execute(() -> {
                WearableListenerService service = listenerService(context);
                if (service != null) {
                    service.onMessageReceived(event);
                }
            });
        }
        final Status result = status;
        // The result carries only its status; the library's SendMessageResult also gives a request
        // id through getRequestId.
        return PendingResults.immediatePendingResult((SendMessageResult) () -> result);
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final Status status = status(client);
        if (status.isSuccess()) {
            final Uri uri = request.getUri();
            final byte[] data = request.getData();
            final DataItem item = new DataItem() {
                @Override
                public Uri getUri() {
                    return uri;
                }

                @Override
                public byte[] getData() {
                    return data;
                }
            };
            Context app = client.getContext().getApplicationContext();
            for (Map.Entry<DataListener, GoogleApiClient> entry : dataListeners.entrySet()) {
                final DataListener listener = entry.getKey();
                GoogleApiClient listenerClient = entry.getValue();
                if (listenerClient.isConnected() && listenerClient.getContext().getApplicationContext() == app) {
                    mainThread.post(() -> listener.onDataChanged(
                            new DataEventBuffer(Collections.<DataEvent>singletonList(() -> item))));
                }
            }
        }
        return PendingResults.immediatePendingResult((DataItemResult) () -> status);
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        Status status = status(client);
        if (status.isSuccess()) {
            dataListeners.put(listener, client);
        }
        return PendingResults.immediatePendingResult(status);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        dataListeners.remove(listener);
        return PendingResults.immediatePendingResult(status(client));
    }

    /**
     * The listener service of this package, made and attached on first use, as Play services binds it.
     */
    private WearableListenerService listenerService(Context context) {
        if (listenerService == null || listenerService.getBaseContext() != context) {
            Intent intent = new Intent(BIND_LISTENER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
            if (found.isEmpty()) {
                Log.w("DataLayer", "no service for " + BIND_LISTENER);
                return null;
            }
            try {
                listenerService = (WearableListenerService) Class.forName(found.get(0).serviceInfo.name)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            listenerService.attach(context);
        }
        return listenerService;
    }

    /**
     * The connection that the GoogleApiClient holds for this API: it binds at once and, asked for
     * the service, reports it connected, each time on the client's thread as the client expects.
     */
    static final class Connection implements Api.zzb {

        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        Connection(Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void zza(final GoogleApiClient.zza callbacks) {
            // Connects at once and always reports success, whereas the library's connection can
            // fail, for instance with API_UNAVAILABLE when no Wear app is installed.
            connected = true;
            handler.post(() -> callbacks.zza(new ConnectionResult(ConnectionResult.SUCCESS, null)));
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
            handler.post(() -> callbacks.onConnected(null));
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
