/*
 * Stand-in for ArcGIS Runtime's RouteTask, which no registry here serves: the client of the
 * replacement server's route service. GET <url>/solve?stops=x1,y1,z1;x2,y2,z2 (Web Mercator, z
 * left out for a stop without Z) answers {"code":1,"msg":"ok","row":[[x,y,z],...]}, the vertices
 * from the first stop to the last, which become the route's one-part polyline; any other code,
 * or an IO failure, makes get() throw ExecutionException. When the system property
 * arguide.server is set (e.g. http://127.0.0.1:8080), the request goes to that server with the
 * URL's own path and query. Loading finishes at once (LOADED); done-listeners run on the main
 * thread.
 */
package com.esri.arcgisruntime.tasks.networkanalysis;

import android.content.Context;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointCollection;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.loadable.LoadableSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RouteTask {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private final String url;
    private final LoadableSupport loadable = new LoadableSupport();

    public RouteTask(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void loadAsync() {
        loadable.loadAsync();
    }

    public void addDoneLoadingListener(Runnable listener) {
        loadable.addDoneLoadingListener(listener);
    }

    public LoadStatus getLoadStatus() {
        return loadable.getLoadStatus();
    }

    public ListenableFuture<RouteParameters> createDefaultParametersAsync() {
        ListenableFuture<RouteParameters> future = new ListenableFuture<>(RouteParameters::new);
        future.run();
        return future;
    }

    /**
     * Solves on a background thread.
     */
    public ListenableFuture<RouteResult> solveRouteAsync(RouteParameters parameters) {
        ListenableFuture<RouteResult> future = new ListenableFuture<>(() -> solve(parameters));
        new Thread(future, "RouteTask solve").start();
        return future;
    }

    private RouteResult solve(RouteParameters parameters) throws IOException {
        StringBuilder stops = new StringBuilder();
        for (Stop stop : parameters.getStops()) {
            Point point = stop.getGeometry();
            if (stops.length() > 0) {
                stops.append(';');
            }
            stops.append(plain(point.getX())).append(',').append(plain(point.getY()));
            if (point.hasZ()) {
                stops.append(',').append(plain(point.getZ()));
            }
        }
        String solveUrl = url + "/solve?stops=" + stops;
        String server = System.getProperty("arguide.server");
        if (server != null && !server.isEmpty()) {
            URI uri = URI.create(solveUrl);
            solveUrl = server + uri.getRawPath() + "?" + uri.getRawQuery();
        }
        Request request = new Request.Builder().url(solveUrl).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (reply.get("code").getAsInt() != 1) {
                throw new IOException(reply.get("msg").getAsString());
            }
            SpatialReference webMercator = SpatialReferences.getWebMercator();
            List<Point> vertices = new ArrayList<>();
            for (JsonElement element : reply.getAsJsonArray("row")) {
                JsonArray xyz = element.getAsJsonArray();
                double x = xyz.get(0).getAsDouble();
                double y = xyz.get(1).getAsDouble();
                vertices.add(xyz.size() > 2 ? new Point(x, y, xyz.get(2).getAsDouble(), webMercator)
                        : new Point(x, y, webMercator));
            }
            Polyline routeGeometry = new Polyline(new PointCollection(vertices, webMercator), webMercator);
            return new RouteResult(Collections.singletonList(new Route(routeGeometry)));
        }
    }

    /** The number without an exponent, e.g. 13026174.406 rather than 1.3026174406E7. */
    private static String plain(double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }
}
