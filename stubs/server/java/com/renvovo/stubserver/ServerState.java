/*
 * Holds the in-memory data the stub server answers from, read by Gson from a JSON file whose keys
 * are the field names. load fills in derived values: negative times are shifted by the load time,
 * a camera without defaults shares the top-level DefaultSettings, missing Settings become deep
 * copies of the defaults, and each recording takes its camera's name, its camera's permission when
 * it has none, and its site's id, name and location. Lookups scan the lists in order and give null
 * when nothing matches.
 */
package com.renvovo.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live state of the stand-in video API server (see StubApiServer for the data file format). Field
 * names are the JSON keys; tests may read and change them directly.
 */
public class ServerState {

    public static class User {
        public String UserId, Email, Password, Code, FirstName, LastName, ProfileImage, ApiKey, JSessionId, Phone;
        public List<Integer> Sites = new ArrayList<>();
    }

    public static class Site {
        public int SiteId;
        public String SiteName, Location;
        public List<Camera> Cameras = new ArrayList<>();
    }

    public static class Camera {
        public String CameraId, Name, CameraState, ThumbnailImage, CameraPermission, Farmware, RecordingMode, ReocrdResolution;
        public boolean IsPinToQuickView;
        public long LastRecordingStartTime;
        public JsonObject Settings, DefaultSettings;
        public int RebootCount;
    }

    /** A recording row; the keys are those of the app's RecordingListItem. */
    public static class Recording {
        public String RecordingId, CameraId, recordingDuration, RecordingEventType, ThumbnailImage, SiteName, Location, CameraName, Permission;
        public int SiteId;
        public long RecordingStartDateTime, RecordingEndDateTime;
        public boolean IsLocked, IsMarkedForDeletion;
    }

    public List<User> Users = new ArrayList<>();
    public List<Site> Sites = new ArrayList<>();
    public List<Recording> Recordings = new ArrayList<>();
    public JsonObject DefaultSettings;
    /** Signed-in sessions: access token to e-mail. */
    public transient Map<String, String> tokens = new HashMap<>();

    /** Reads a data file and fills in the derived values. */
    public static ServerState load(String file) throws IOException {
        ServerState s;
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(in, ServerState.class);
        }
        s.tokens = new HashMap<>();
        long now = System.currentTimeMillis();
        for (Site site : s.Sites) {
            for (Camera c : site.Cameras) {
                if (c.DefaultSettings == null) c.DefaultSettings = s.DefaultSettings;
                if (c.Settings == null) c.Settings = c.DefaultSettings.deepCopy();
                if (c.LastRecordingStartTime < 0) c.LastRecordingStartTime += now;
            }
        }
        for (Recording r : s.Recordings) {
            Camera c = s.camera(r.CameraId);
            Site site = s.siteOf(c);
            if (r.RecordingStartDateTime < 0) r.RecordingStartDateTime += now;
            if (r.RecordingEndDateTime == 0) r.RecordingEndDateTime = r.RecordingStartDateTime + Long.parseLong(r.recordingDuration) * 60000;
            if (r.Permission == null) r.Permission = c.CameraPermission;
            r.CameraName = c.Name;
            r.SiteId = site.SiteId;
            r.SiteName = site.SiteName;
            r.Location = site.Location;
            c.LastRecordingStartTime = Math.max(c.LastRecordingStartTime, r.RecordingStartDateTime);
        }
        return s;
    }

    /** The user with this e-mail (ignoring case and surrounding spaces), or null. */
    public User user(String email) {
        for (User u : Users) {
            if (email != null && u.Email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    public Camera camera(String cameraId) {
        for (Site s : Sites) {
            for (Camera c : s.Cameras) {
                if (c.CameraId.equals(cameraId)) return c;
            }
        }
        return null;
    }

    public Site siteOf(Camera camera) {
        for (Site s : Sites) {
            if (s.Cameras.contains(camera)) return s;
        }
        return null;
    }

    public Recording recording(String recordingId) {
        for (Recording r : Recordings) {
            if (r.RecordingId.equals(recordingId)) return r;
        }
        return null;
    }
}
