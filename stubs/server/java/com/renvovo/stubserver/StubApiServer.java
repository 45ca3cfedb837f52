/*
 * Serves HTTP on a system-chosen loopback port, recording each request before routing it by
 * lower-cased path. handle runs route while holding the ServerState lock, so calls see and change
 * the state one at a time; a byte array result is sent as is, anything else as Gson JSON. A Fail
 * keeps its status and other RuntimeExceptions become 400, each sent as a JSON error with download
 * headers dropped. route answers sign-in, code and reset paths without a token, then maps the
 * bearer token to a user whose site ids limit which sites, cameras and recordings it may reach;
 * changes also need Edit permission.
 */
package com.renvovo.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvovo.stubserver.ServerState.Camera;
import com.renvovo.stubserver.ServerState.Recording;
import com.renvovo.stubserver.ServerState.Site;
import com.renvovo.stubserver.ServerState.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the video API server (the real one commands cameras): a small HTTP server on
 * 127.0.0.1 that answers every endpoint of the app's rest.APIInterface from a ServerState held in
 * memory and changes that state as the calls ask. Bearer endpoints answer 401 unless the token came
 * from "token" and was not logged out. Errors are {"error": ..., "error_description": ...}.
 * <p>
 * Data file (JSON, keys as the app's models name them):
 * {"Users": [{"UserId": "17", "Email", "Password", "Code" (second-factor code), "FirstName",
 * "LastName", "ProfileImage", "ApiKey", "JSessionId", "Phone", "Sites": [site ids]}],
 * "DefaultSettings": {CameraSettings keys without cameraId/CameraName},
 * "Sites": [{"SiteId", "SiteName", "Location", "Cameras": [{"CameraId", "Name", "CameraState"
 * (CONNECTED/DISCONNECTED), "CameraPermission" (Edit/View), "IsPinToQuickView", "ThumbnailImage",
 * "LastRecordingStartTime", "Farmware", "RecordingMode", "ReocrdResolution", "Settings",
 * "DefaultSettings" (both default to the top-level DefaultSettings)}]}],
 * "Recordings": [{"RecordingId", "CameraId", "RecordingStartDateTime", "recordingDuration"
 * (minutes), "RecordingEventType" (fulltime/Motion), "IsLocked", "Permission" (default: the
 * camera's), "ThumbnailImage"}]}.
 * Times are epoch ms; a negative time counts back from when the file is loaded. A recording's end,
 * site and camera keys and a camera's LastRecordingStartTime (at least its newest recording) are
 * derived.
 */
public class StubApiServer {

    /** One received request: method, path with decoded query (no leading slash), body text. */
    public record Request(String method, String path, String body) {
    }

    private static class Fail extends RuntimeException {
        final int status;
        final String error;

        Fail(int status, String error, String description) {
            super(description);
            this.status = status;
            this.error = error;
        }
    }

    private static final long DAY = 24 * 3600 * 1000L;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final ServerState state;
    private final HttpServer server;

    private StubApiServer(ServerState state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port with the file named by "renvovo.server.data", else stubs/server/data.json. */
    public static StubApiServer start() {
        return start(null);
    }

    public static StubApiServer start(String dataFile) {
        if (dataFile == null) dataFile = System.getProperty("renvovo.server.data", "stubs/server/data.json");
        try {
            return new StubApiServer(ServerState.load(dataFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state; synchronize on it when changing it while the app may be calling. */
    public ServerState state() {
        return state;
    }

    /** Requests received so far, oldest first (may be cleared). */
    public List<Request> requests() {
        return requests;
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        URI uri = ex.getRequestURI();
        String path = uri.getPath().substring(1);
        requests.add(new Request(ex.getRequestMethod(), uri.getQuery() == null ? path : path + "?" + uri.getQuery(), body));
        Map<String, String> q = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        byte[] out;
        try {
            synchronized (state) {
                Object result = route(ex, path.toLowerCase(Locale.ROOT), q, body);
                out = result instanceof byte[] ? (byte[]) result : gson.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(400, "invalid_request", "Bad request: " + e);
            JsonObject error = new JsonObject();
            error.addProperty("error", f.error);
            error.addProperty("error_description", f.getMessage());
            status = f.status;
            out = error.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().remove("Content-Disposition");
            ex.getResponseHeaders().remove("Content-Type");
        }
        if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(HttpExchange ex, String path, Map<String, String> q, String body) throws IOException {
        switch (path) {
            case "token": {
                User u = checkSignIn(json(body));
                String token = new BigInteger(130, random).toString(32);
                state.tokens.put(token, u.Email);
                JsonObject r = pick(u, "UserId", "Email", "FirstName", "LastName", "ProfileImage", "ApiKey", "JSessionId");
                r.addProperty("access_token", token);
                r.addProperty("token_type", "bearer");
                return r;
            }
            case "token/isauthorize":
                return sendCode(checkSignIn(json(body)), "A verification code has been sent to ");
            case "token/resendvarificationcode": {
                User u = state.user(str(json(body), "username"));
                if (u == null) throw new Fail(400, "invalid_grant", "The user name is incorrect.");
                return sendCode(u, "A new verification code has been sent to ");
            }
            case "user/forgetpassword": {
                User u = state.user(q.get("email"));
                if (u == null) throw new Fail(400, "invalid_request", "No account is registered with this e-mail address.");
                return message("Instructions to reset your password have been sent to " + u.Email + ".");
            }
        }
        String header = ex.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.regionMatches(true, 0, "bearer ", 0, 7) ? header.substring(7).trim() : "";
        User u = state.user(state.tokens.get(token));
        if (u == null) throw new Fail(401, "invalid_token", "Authorization has been denied for this request.");
        switch (path) {
            case "customer/getsitelist": {
                JsonArray sites = new JsonArray();
                for (Site s : sites(u)) {
                    JsonObject site = pick(s, "SiteId", "SiteName", "Location");
                    JsonArray cameras = new JsonArray();
                    for (Camera c : s.Cameras) {
                        cameras.add(pick(c, "CameraId", "Name", "CameraState", "ThumbnailImage", "IsPinToQuickView", "LastRecordingStartTime", "CameraPermission"));
                    }
                    site.add("CameraList", cameras);
                    sites.add(site);
                }
                return sites;
            }
            case "recording/getrecordinglist": {
                List<Recording> list = recordings(u, Integer.parseInt(q.get("siteId")));
                List<String> cameras = split(q.get("cameraId"));
                list.removeIf(r -> !cameras.isEmpty() && !cameras.contains(r.CameraId));
                return page(list, Integer.parseInt(q.getOrDefault("pageIndex", "1")), Integer.parseInt(q.getOrDefault("pageSize", "0")));
            }
            case "recording/getrecordinglistfilter":
                return filter(u, json(body));
            case "recording/lockedrecordings": {
                boolean lock = Boolean.parseBoolean(q.get("isLock"));
                for (Recording r : recordings(u, q.get("recordingId"), true)) r.IsLocked = lock;
                return true;
            }
            case "recording/deleterecordings": {
                int count = 0;
                for (Recording r : recordings(u, q.get("recordingId"), true)) {
                    if (!r.IsLocked && state.Recordings.remove(r)) count++;
                }
                JsonObject r = new JsonObject();
                r.addProperty("Count", String.valueOf(count));
                return r;
            }
            case "media/downloadrecording":
                return download(ex, recordings(u, q.get("recordingId"), false));
            case "camera/getcamerapreview": {
                Camera c = camera(u, q.get("cameraId"), false);
                JsonObject r = pick(c, "CameraPermission", "Farmware", "RecordingMode", "ReocrdResolution");
                r.addProperty("CameraStatus", c.CameraState);
                r.addProperty("PinToQuickView", c.IsPinToQuickView);
                r.addProperty("SiteName", state.siteOf(c).SiteName);
                r.add("CamSettings", settings(c));
                r.add("StreamUrls", streamUrls(c));
                return r;
            }
            case "camera/getstreamurl":
                return streamUrls(camera(u, q.get("cameraId"), false));
            case "camera/getcamerasettings":
                return settings(camera(u, q.get("cameraId"), false));
            case "camera/updatecamerasettings": {
                JsonObject s = json(body);
                Camera c = camera(u, str(s, "cameraId"), true);
                s.remove("cameraId");
                s.remove("CameraName");
                for (Map.Entry<String, JsonElement> e : s.entrySet()) c.Settings.add(e.getKey(), e.getValue());
                return true;
            }
            case "camera/resetcamerasettings": {
                Camera c = camera(u, q.get("cameraId"), true);
                c.Settings = c.DefaultSettings.deepCopy();
                return true;
            }
            case "camera/rebootcamera":
                camera(u, q.get("cameraId"), true).RebootCount++;
                return true;
            case "camera/updateresolution":
                camera(u, q.get("cameraId"), true).ReocrdResolution = q.get("resolution");
                return true;
            case "recording/updaterecordingmode":
                camera(u, q.get("cameraId"), true).RecordingMode = q.get("recordingMode");
                return true;
            case "camera/pintoqickview": {
                Camera c = camera(u, q.get("cameraId"), false);
                c.IsPinToQuickView = Boolean.parseBoolean(q.get("isPinToQuickView"));
                return message(c.Name + (c.IsPinToQuickView ? " is pinned to quick view." : " is no longer pinned to quick view."));
            }
            case "user/changepassword":
                if (!u.Password.equals(str(json(body), "oldPassword"))) throw new Fail(400, "invalid_request", "The old password is incorrect.");
                u.Password = str(json(body), "newPassword");
                return message("Your password has been changed. Please sign in again.");
            case "user/logout":
                state.tokens.remove(token);
                return message("You have been logged out.");
        }
        throw new Fail(404, "not_found", "No endpoint " + path);
    }

    /** Checks "username" and "password": the password, or the current code for "2fa". */
    private User checkSignIn(JsonObject credentials) {
        User u = state.user(str(credentials, "username"));
        boolean secondFactor = "2fa".equalsIgnoreCase(str(credentials, "authentication_type"));
        if (u == null || !str(credentials, "password").equals(secondFactor ? u.Code : u.Password)) {
            throw new Fail(400, "invalid_grant", secondFactor ? "The verification code is incorrect." : "The user name or password is incorrect.");
        }
        return u;
    }

    /** Issues a new code (the old one stops working) and answers an AuthorizeResponse. */
    private JsonObject sendCode(User u, String text) {
        u.Code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        JsonObject r = message(text + u.Email + ".");
        r.addProperty("Param", u.Email);
        r.addProperty("ParamCell", u.Phone);
        return r;
    }

    private List<Site> sites(User u) {
        List<Site> sites = new ArrayList<>();
        for (Site s : state.Sites) {
            if (u.Sites.contains(s.SiteId)) sites.add(s);
        }
        return sites;
    }

    private Camera camera(User u, String cameraId, boolean change) {
        Camera c = state.camera(cameraId);
        if (c == null || !sites(u).contains(state.siteOf(c))) throw new Fail(404, "not_found", "Camera not found.");
        if (change && !"Edit".equalsIgnoreCase(c.CameraPermission)) throw new Fail(403, "forbidden", "You do not have permission to change this camera.");
        if (change && !"CONNECTED".equals(c.CameraState)) throw new Fail(409, "camera_offline", c.Name + " is not connected.");
        return c;
    }

    /** The site's recordings, newest first. */
    private List<Recording> recordings(User u, int siteId) {
        Site site = null;
        for (Site s : sites(u)) {
            if (s.SiteId == siteId) site = s;
        }
        if (site == null) throw new Fail(404, "not_found", "Site not found.");
        List<Recording> list = new ArrayList<>();
        for (Recording r : state.Recordings) {
            if (site.Cameras.contains(state.camera(r.CameraId))) list.add(r);
        }
        list.sort(Comparator.comparingLong((Recording r) -> r.RecordingStartDateTime).reversed());
        return list;
    }

    /** The recordings named by comma-separated ids; with change, each must have Edit permission. */
    private List<Recording> recordings(User u, String ids, boolean change) {
        List<Recording> list = new ArrayList<>();
        for (String id : split(ids)) {
            Recording r = state.recording(id);
            if (r == null || !sites(u).contains(state.siteOf(state.camera(r.CameraId)))) throw new Fail(404, "not_found", "Recording " + id + " not found.");
            if (change && !"Edit".equalsIgnoreCase(r.Permission)) throw new Fail(403, "forbidden", "You do not have permission to change this recording.");
            list.add(r);
        }
        if (list.isEmpty()) throw new Fail(400, "invalid_request", "No recording selected.");
        return list;
    }

    /** Body of recording/GetRecordingListFilter (the app's RecordFilterInputModel). */
    private List<Recording> filter(User u, JsonObject f) {
        List<Recording> list = recordings(u, f.get("SiteId").getAsInt());
        long from = str(f, "StartDate").isEmpty() ? Long.MIN_VALUE : Long.parseLong(str(f, "StartDate"));
        long to = str(f, "EndDate").isEmpty() ? Long.MAX_VALUE : Long.parseLong(str(f, "EndDate"));
        if (bool(f, "FilterByToday")) from = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (bool(f, "FilterByLastWeek")) from = System.currentTimeMillis() - 7 * DAY;
        if (bool(f, "LastMonth")) from = ZonedDateTime.now().minusMonths(1).toInstant().toEpochMilli();
        List<String> cameras = split(str(f, "CameraId"));
        List<String> types = split(str(f, "MotionRecordingType").toLowerCase(Locale.ROOT));
        boolean locked = bool(f, "IsLock");
        boolean unlocked = bool(f, "IsUnLock");
        long start = from, end = to;
        list.removeIf(r -> r.RecordingStartDateTime < start || r.RecordingStartDateTime > end
                || !cameras.isEmpty() && !cameras.contains(r.CameraId)
                || !types.isEmpty() && !types.contains(r.RecordingEventType.toLowerCase(Locale.ROOT))
                || locked != unlocked && r.IsLocked != locked);
        return page(list, f.has("PageNo") ? f.get("PageNo").getAsInt() : 1, f.has("PageSize") ? f.get("PageSize").getAsInt() : 0);
    }

    /** pageIndex is the 1-based row to start at; a size of 0 or less means all rows. */
    private static List<Recording> page(List<Recording> list, int pageIndex, int pageSize) {
        int from = Math.min(Math.max(pageIndex, 1) - 1, list.size());
        return new ArrayList<>(list.subList(from, pageSize > 0 ? Math.min(from + pageSize, list.size()) : list.size()));
    }

    /** One recording as its video file, several as one zip; the name follows "filename=" unquoted, as the app reads it. */
    private byte[] download(HttpExchange ex, List<Recording> list) throws IOException {
        byte[] out;
        String name;
        if (list.size() == 1) {
            out = video(list.get(0));
            name = "recording_" + list.get(0).RecordingId + ".mp4";
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            List<String> ids = new ArrayList<>();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Recording r : list) {
                    zip.putNextEntry(new ZipEntry("recording_" + r.RecordingId + ".mp4"));
                    zip.write(video(r));
                    ids.add(r.RecordingId);
                }
            }
            out = bytes.toByteArray();
            name = "recordings_" + String.join("_", ids) + ".zip";
            ex.getResponseHeaders().set("Content-Type", "application/zip");
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
        return out;
    }

    /** Stand-in file content: this server records no video. */
    private static byte[] video(Recording r) {
        return ("Stand-in video of recording " + r.RecordingId + ", " + r.CameraName + ", " + r.RecordingStartDateTime + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private JsonObject settings(Camera c) {
        JsonObject s = c.Settings.deepCopy();
        s.addProperty("cameraId", c.CameraId);
        s.addProperty("CameraName", c.Name);
        return s;
    }

    private JsonObject streamUrls(Camera c) {
        JsonObject r = new JsonObject();
        r.addProperty("rtmpPath", "rtmp://127.0.0.1:1935/live");
        r.addProperty("wsPath", "ws://127.0.0.1:8088/live");
        r.addProperty("wssPath", "wss://127.0.0.1:8443/live");
        r.addProperty("streamName", "camera_" + c.CameraId);
        return r;
    }

    private JsonObject pick(Object source, String... keys) {
        JsonObject all = gson.toJsonTree(source).getAsJsonObject();
        JsonObject r = new JsonObject();
        for (String key : keys) {
            if (all.has(key)) r.add(key, all.get(key));
        }
        return r;
    }

    private static JsonObject message(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("Message", text);
        return r;
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static List<String> split(String list) {
        List<String> r = new ArrayList<>();
        for (String s : list == null ? new String[0] : list.split(",")) {
            if (!s.trim().isEmpty()) r.add(s.trim());
        }
        return r;
    }
}
