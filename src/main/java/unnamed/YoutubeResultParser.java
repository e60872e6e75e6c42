/*
 * Turns search, channel and playlist pages into lists of VideoObject or PlaylistObject plus a link
 * to the next page, and hands them to the callback interfaces declared here. There are two routes.
 * The fetch and search methods download a page with ContentPacker.fetchPage and post its text to a
 * remote parsing service, which answers with a flat JSON results list. The parse methods cut the
 * embedded JSON out of the page themselves with a regex and walk the renderer tree. Every method
 * is static, blocks until done, and ends by calling its callback on the calling thread; caught
 * failures still reach it with whatever was parsed first. extractText flattens the text objects
 * that all the parse methods read.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zenletra.floatviewer2.model.PlaylistObject;
import com.zenletra.floatviewer2.model.VideoObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so concurrent calls share no parser state. Each
 * server-backed call builds its own OkHttpClient for that one request.
 */
public class YoutubeResultParser {

    /**
     * Receives the parsed videos and the next-page link. Server-backed methods pass null when no
     * link was read, while the HTML parsers pass an empty string, so a caller has to treat both
     * null and empty as the end of the results.
     */
    public interface VideoCallback {
        void onVideosLoaded(ArrayList<VideoObject> videos, String nextPageUrl);
    }

    /**
     * Playlist form of VideoCallback, with the same null-or-empty convention for the link
     * depending on which method produced it.
     */
    public interface PlaylistCallback {
        void onPlaylistsLoaded(ArrayList<PlaylistObject> playlists, String nextPageUrl);
    }

    public interface UrlCallback {
        void onPageLoaded(String page);
    }

    /**
     * Downloads searchUrl and posts the raw page, together with searchUrl, to the parsing service.
     * Each entry of the reply's results array becomes a VideoObject built from id, title, user,
     * image, duration, date and view. Unlike the other server-backed methods, it catches every
     * Exception, so any failure, including a missing key or a runtime error, ends parsing and
     * still reaches the callback with the videos mapped so far.
     */
    public static void searchVideos(Context context, String searchUrl, VideoCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        // Stays null unless the reply is non-empty and its nextPageUrl key is read, which only
        // happens after every result has been mapped.
        String nextPageUrl = null;
        try {
            // The endpoint is stored in encoded form. DeviceUtils.decode turns it into the request
            // URL before use, and every server-backed method follows this pattern with its own
            // string.
            String url = "aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYXBpL1NlcnZpY2VzL3BhcnNlcllUU2VhWa8SAipjLkcmNoL3NlYXJjaFZpZGVvcw==";
            String urlFinal = DeviceUtils.decode(url);
            // The page is downloaded on the device first, and its whole text becomes the content
            // field of the form posted below.
            String page = ContentPacker.fetchPage(context, searchUrl);
            OkHttpClient client = new OkHttpClient();
            // The form carries two fields: content holds the page text and urlSearch holds the
            // original search URL, so the service receives both the markup and the query it came
            // from.
            RequestBody requestBody = new FormBody.Builder().add("content",  page).add("urlSearch", searchUrl).build();
            Request request = new Request.Builder().url(urlFinal)
                    .post(requestBody)
                    .build();
            // execute() blocks until the reply arrives. On Android, network calls are refused on
            // the main thread, so this method has to be called from a worker thread.
            Response response = client.newCall(request).execute();
            // The HTTP status is not checked. A reply whose body is not the expected JSON fails in
            // the JSONObject constructor and ends in the catch with an empty list.
            String vids = response.body().string();
            // An empty body skips parsing entirely, so the callback gets an empty list and a null
            // link.
            if(!TextUtils.isEmpty(vids)) {
                JSONObject json = new JSONObject(vids);
                // getJSONArray throws when results is absent, which ends parsing before
                // nextPageUrl is read.
                JSONArray array = json.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        // Each entry must carry all seven keys. getString throws on a missing key,
                        // and getInt also throws on a value that cannot be read as a number. One
                        // bad entry therefore stops the loop: later entries are dropped and
                        // earlier ones stay in videos.
                        JSONObject e = array.getJSONObject(i);
                        String id = e.getString("id");
                        String name = e.getString("title");
                        String user = e.getString("user");
                        String image = e.getString("image");
                        int duration = e.getInt("duration");
                        String date = e.getString("date");
                        int view = e.getInt("view");
                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(id);
                        videoObject.setAuthor(user);
                        videoObject.setDuration(duration);
                        videoObject.setThumbnail(image);
                        videoObject.setTitle(name);
                        videoObject.setDate(date);
                        videoObject.setViewCount(view);
                        videos.add(videoObject);
                    }
                }
                // Read only after the loop, so a reply without this key still delivers the full
                // mapped list, with the link left null.
                nextPageUrl = json.getString("nextPageUrl");
            }
        } catch (Exception ex) { ex.printStackTrace(); }
        // Reached both on success and after any caught failure, so the callback always sees a
        // list, possibly empty.
        callback.onVideosLoaded(videos, nextPageUrl);
    }

    /**
     * Same flow as searchVideos against a separate encoded endpoint, but each result becomes a
     * PlaylistObject built from id, title, user, image and videoCount. Only IOException and
     * JSONException are caught here, so any other runtime exception leaves the method without
     * calling the callback.
     */
    public static void searchPlaylists(Context context, String searchUrl, PlaylistCallback callback) {
        ArrayList<PlaylistObject> playlists = new ArrayList<>();
        String nextPageUrl = null;
        try {
            String url = "aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYXBpL1NlcnZpY2VzL3BhcnNlcllWa8SAipjLkUU2VhcmNoL3NlYXJjaFBsYXlsaXN0";
            String urlFinal = DeviceUtils.decode(url);
            String page = ContentPacker.fetchPage(context, searchUrl);
            OkHttpClient client = new OkHttpClient();
            // Sends the same two form fields as the video search, with the page text as content
            // and the query URL as urlSearch.
            RequestBody requestBody = new FormBody.Builder().add("content",  page).add("urlSearch", searchUrl).build();
            Request request = new Request.Builder().url(urlFinal)
                    .post(requestBody)
                    .build();
            Response response = client.newCall(request).execute();
            String lists = response.body().string();
            if(!TextUtils.isEmpty(lists)) {
                JSONObject json = new JSONObject(lists);
                JSONArray array = json.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject e = array.getJSONObject(i);
                        String id = e.getString("id");
                        String name = e.getString("title");
                        String user = e.getString("user");
                        String image = e.getString("image");
                        // videoCount must be numeric or a numeric string. Any other value throws
                        // and keeps only the playlists mapped before this entry.
                        int videoCount = e.getInt("videoCount");
                        PlaylistObject playlistObject = new PlaylistObject();
                        playlistObject.setId(id);
                        playlistObject.setAuthor(user);
                        playlistObject.setVideoCount(videoCount);
                        playlistObject.setThumbnail(image);
                        playlistObject.setTitle(name);
                        playlists.add(playlistObject);
                    }
                }
                // A missing key here raises JSONException after the loop. The catch then hands
                // over the complete playlist list with a null link.
                nextPageUrl = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException ex) { ex.printStackTrace(); }
        callback.onPlaylistsLoaded(playlists, nextPageUrl);
    }

    /**
     * Builds the playlist page URL from the app settings and playlistId, fetches it, and posts
     * only the page text to the playlist-details endpoint, with no urlSearch field. Entries need
     * id, title, user, image and duration. Date and view count are never set on these
     * VideoObjects.
     */
    public static void fetchPlaylistVideos(Context context, String playlistId, VideoCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String nextPageUrl = null;
        // AppSettings is created from the context only so that ParamParser.buildPlaylistUrl can
        // read from it when building the page URL.
        AppSettings settings = new AppSettings(context);
        try {
            // Built inside the try, so a failure while building the URL or fetching the page is
            // handled like a network failure, as long as it is an IOException or JSONException.
            String pageUrl = ParamParser.buildPlaylistUrl(settings, playlistId);
            String url = "aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYWa8SAipjLkXBpL1NlcnZpY2VzL3BhcnNlcllUU2VhcmNoL2dldFBsYXlsaXN0RGV0YWlscw==";
            String finalUrl = DeviceUtils.decode(url);
            String page = ContentPacker.fetchPage(context, pageUrl);
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormBody.Builder().add("content", page).build();
            Request request =
                    new Request.Builder().url(finalUrl)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            // An empty reply leaves both the list empty and the link null.
            if(!TextUtils.isEmpty(responseText)) {
                JSONObject json = new JSONObject(responseText);
                JSONArray array = json.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("id");
                        String name = object.getString("title");
                        String user = object.getString("user");
                        String image = object.getString("image");
                        int duration = object.getInt("duration");
                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(id);
                        videoObject.setAuthor(user);
                        videoObject.setDuration(duration);
                        videoObject.setThumbnail(image);
                        videoObject.setTitle(name);
                        videos.add(videoObject);
                    }
                }
                nextPageUrl = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) { e.printStackTrace(); }
        callback.onVideosLoaded(videos, nextPageUrl);
    }

    /**
     * Fetches the page at nextUrl and posts it to its own endpoint, mapping results with the same
     * five fields as fetchPlaylistVideos. The link delivered here can be passed back in as nextUrl
     * to walk further pages, until it comes back null.
     */
    public static void fetchNextPlaylistVideos(Context context, String nextUrl, VideoCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String nextPageUrl = null;
        try {
            String content = ContentPacker.fetchPage(context, nextUrl);
            String url = "aHR0cDovL21zb2Z0ZGWa8SAipjLkF0YS5jb20vczAvYXBpL1NlcnZpY2VzL3BhcnNlcllUU2VhcmNoL25leHRQYWdlUGxheWxpc3REZXRhaWxz";
            String finalUrl = DeviceUtils.decode(url);
            OkHttpClient client = new OkHttpClient();
            // Only the content field is sent. A continuation page carries no separate query URL
            // here.
            RequestBody body = new FormBody.Builder().add("content", content).build();
            Request request = new Request.Builder().url(finalUrl)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            if(!TextUtils.isEmpty(responseText)) {
                JSONObject json = new JSONObject(responseText);
                JSONArray array = json.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("id");
                        String name = object.getString("title");
                        String user = object.getString("user");
                        String image = object.getString("image");
                        int duration = object.getInt("duration");
                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(id);
                        videoObject.setAuthor(user);
                        videoObject.setDuration(duration);
                        videoObject.setThumbnail(image);
                        videoObject.setTitle(name);
                        videos.add(videoObject);
                    }
                }
                // Overwritten from the reply each time. A reply without the key ends in the catch,
                // with the entries of this page still delivered.
                nextPageUrl = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) { e.printStackTrace(); }
        callback.onVideosLoaded(videos, nextPageUrl);
    }

    /**
     * Channel variant: the page URL comes from ParamParser.buildChannelVideosUrl, and the fetched
     * text is posted straight into the form. Results carry no user key, so the author is never set
     * on these videos; date and view are read instead.
     */
    public static void fetchChannelVideos(Context context, String channelId, VideoCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String nextPageUrl = null;
        try {
            String pageUrl = ParamParser.buildChannelVideosUrl(context, channelId);
            String url = "aHR0cDovL21zb2Z0ZGF0YS5jb20vcWa8SAipjLkzAvYXBpL1NlcnZpY2VzL3BhcnNlcllUU2VhcmNoL2dldFZpZGVvT2ZDaGFubmVscw==";
            String finalUrl = DeviceUtils.decode(url);
            OkHttpClient client = new OkHttpClient();
            // fetchPage runs inside the form-builder call, so a download problem surfaces while
            // the body is being built, still inside the try.
            RequestBody body = new FormBody.Builder().add("content", ContentPacker.fetchPage(context, pageUrl)).build();
            Request request = new Request.Builder().url(finalUrl)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            if(!TextUtils.isEmpty(responseText)) {
                JSONObject json = new JSONObject(responseText);
                JSONArray array = json.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject e = array.getJSONObject(i);
                        // Six keys are required per entry: id, title, image, duration, date and
                        // view. Missing any of them stops the loop at that entry.
                        String id = e.getString("id");
                        String name = e.getString("title");
                        String image = e.getString("image");
                        int duration = e.getInt("duration");
                        String date = e.getString("date");
                        int view = e.getInt("view");
                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(id);
                        videoObject.setDuration(duration);
                        videoObject.setThumbnail(image);
                        videoObject.setTitle(name);
                        videoObject.setDate(date);
                        videoObject.setViewCount(view);
                        videos.add(videoObject);
                    }
                }
                // The inner guard swallows a missing nextPageUrl without printing anything.
                // Elsewhere the same case goes to the outer handler, which prints the stack trace;
                // the same list is delivered either way.
                try {
                    nextPageUrl = json.getString("nextPageUrl");
                } catch (Exception ignored) { }
            }
        } catch (IOException | JSONException e) { e.printStackTrace(); }
        callback.onVideosLoaded(videos, nextPageUrl);
    }

    /**
     * Next-page counterpart of fetchChannelVideos. It fetches nextUrl, posts it to its own
     * endpoint and maps the same six fields. Unlike fetchChannelVideos, a missing nextPageUrl here
     * goes to the outer catch.
     */
    public static void fetchNextChannelVideos(Context context, String nextUrl, VideoCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String nextPageUrl = null;
        try {
            String content = ContentPacker.fetchPage(context, nextUrl);
            String url = "aHR0cDovL21zb2Z0Wa8SAipjLkZGF0YS5jb20vczAvYXBpL1NlcnZpY2VzL3BhcnNlcllUU2VhcmNoL2dldE5leHRQYWdlVmlkZW9PZkNoYW5uZWxz";
            String finalUrl = DeviceUtils.decode(url);
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormBody.Builder().add("content", content).build();
            Request request = new Request.Builder().url(finalUrl)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            if(!TextUtils.isEmpty(responseText)) {
                JSONObject json = new JSONObject(responseText);
                JSONArray array = json.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject e = array.getJSONObject(i);
                        String id = e.getString("id");
                        String name = e.getString("title");
                        String image = e.getString("image");
                        int duration = e.getInt("duration");
                        String date = e.getString("date");
                        int view = e.getInt("view");
                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(id);
                        videoObject.setDuration(duration);
                        videoObject.setThumbnail(image);
                        videoObject.setTitle(name);
                        videoObject.setDate(date);
                        videoObject.setViewCount(view);
                        videos.add(videoObject);
                    }
                }
                nextPageUrl = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) { e.printStackTrace(); }
        callback.onVideosLoaded(videos, nextPageUrl);
    }

    /**
     * Builds the channel playlists URL, posts the fetched page and maps id, title, image and
     * videoCount. No user key is read, so playlists from this path carry no author.
     */
    public static void fetchChannelPlaylists(Context context, String channelId, PlaylistCallback callback) {
        ArrayList<PlaylistObject> playlists = new ArrayList<>();
        String nextPageUrl = null;
        try {
            String pageUrl = ParamParser.buildChannelPlaylistsUrl(context, channelId);
            String url = "aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYXBpL1NlcnZpY2VzL3BhcnNlcllUU2VhcmNoL2dlWa8SAipjLkdFBsYXlsaXN0T2ZDaGFubmVscw==";
            String finalUrl = DeviceUtils.decode(url);
            OkHttpClient client = new OkHttpClient();
            // As in fetchChannelVideos, the page is fetched inline while the form is built. The
            // body is only the content field.
            RequestBody body = new FormBody.Builder().add("content", ContentPacker.fetchPage(context, pageUrl)).build();
            Request request = new Request.Builder().url(finalUrl)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            if(!TextUtils.isEmpty(responseText)) {
                JSONObject json = new JSONObject(responseText);
                JSONArray array = json.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject e = array.getJSONObject(i);
                        String id = e.getString("id");
                        String name = e.getString("title");
                        String image = e.getString("image");
                        int videoCount = e.getInt("videoCount");
                        PlaylistObject playlistObject = new PlaylistObject();
                        playlistObject.setId(id);
                        playlistObject.setVideoCount(videoCount);
                        playlistObject.setThumbnail(image);
                        playlistObject.setTitle(name);
                        playlists.add(playlistObject);
                    }
                }
                nextPageUrl = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) { e.printStackTrace(); }
        callback.onPlaylistsLoaded(playlists, nextPageUrl);
    }

    /**
     * Next-page counterpart of fetchChannelPlaylists. It posts the page at nextUrl to its own
     * endpoint and maps the same four fields.
     */
    public static void fetchNextChannelPlaylists(Context context, String nextUrl, PlaylistCallback callback) {
        ArrayList<PlaylistObject> playlists = new ArrayList<>();
        String nextPageUrl = null;
        try {
            String content = ContentPacker.fetchPage(context, nextUrl);
            String url = "aHR0cDovL21zb2Z0ZGF0YS5Wa8SAipjLkjb20vczAvYXBpL1NlcnZpY2VzL3BhcnNlcllUU2VhcmNoL2dldE5leHRQYWdlUGxheWxpc3RPZkNoYW5uZWxz";
            String finalUrl = DeviceUtils.decode(url);
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormBody.Builder().add("content", content).build();
            Request request = new Request.Builder().url(finalUrl)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            if(!TextUtils.isEmpty(responseText)) {
                JSONObject json = new JSONObject(responseText);
                JSONArray array = json.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject e = array.getJSONObject(i);
                        String id = e.getString("id");
                        String name = e.getString("title");
                        String image = e.getString("image");
                        int videoCount = e.getInt("videoCount");
                        PlaylistObject playlistObject = new PlaylistObject();
                        playlistObject.setId(id);
                        playlistObject.setVideoCount(videoCount);
                        playlistObject.setThumbnail(image);
                        playlistObject.setTitle(name);
                        playlists.add(playlistObject);
                    }
                }
                nextPageUrl = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) { e.printStackTrace(); }
        callback.onPlaylistsLoaded(playlists, nextPageUrl);
    }

    /**
     * Parses a search page the caller already holds in source, with no network call. It cuts the
     * sectionListRenderer JSON out of the page and scans its contents for the item section holding
     * the results and for a continuation item. Results become VideoObjects, and the continuation
     * data becomes a next link built on searchUrl. Unlike the playlist variant, there is no retry
     * on normalized text, so a page that fails the regex yields an empty list and an empty link.
     */
    public static void parseSearchVideosFromHtml(Context context, String searchUrl, String source, VideoCallback callback) {
        ArrayList<VideoObject> items = new ArrayList<>();
        // Starts as an empty string, not null. It stays empty when no continuation is found or
        // when any step fails before the link is built.
        String nextPageUrl = "";
        // Captures everything after "sectionListRenderer": up to the last }'; on the same line,
        // because .* is greedy and does not cross line breaks. The closing brace is consumed by
        // the pattern, so it is appended again below. For "sectionListRenderer":{"contents":[]}';
        // group 1 is {"contents":[] and the rebuilt text is {"contents":[]}.
        String regex = "\\\"sectionListRenderer\\\":(.*)\\}\\'\\;";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        if(matcher.find()) {
            String sectionListJson = matcher.group(1)+"}";
            try {
                JSONObject json = new JSONObject(sectionListJson);
                JSONArray array = json.getJSONArray("contents");
                JSONObject continuationItemRenderer = null;
                JSONArray contents = null;
                JSONArray nextContinuationData = null;
                // The string test matches the key anywhere inside the serialized item. A nested
                // occurrence with no top-level itemSectionRenderer makes getJSONObject throw and
                // ends the whole parse in the catch. When several items match, the last one wins
                // for both variables.
                for(int j = 0; j < array.length(); j++) {
                    JSONObject item = array.getJSONObject(j);
                    if(item.toString().contains("itemSectionRenderer")) {
                        JSONObject itemSectionRenderer = item.getJSONObject("itemSectionRenderer");
                        contents = itemSectionRenderer.getJSONArray("contents");
                        if(itemSectionRenderer.has("continuations"))
                            nextContinuationData = itemSectionRenderer.getJSONArray("continuations");
                    }
                    if(item.toString().contains("continuationItemRenderer"))
                        continuationItemRenderer = item.getJSONObject("continuationItemRenderer");
                }
                // contents stays null if no item section was seen. That skips the item loop but
                // still lets a continuation link be built below.
                if(contents != null) {
                    for(int i = 0; i < contents.length(); i++) {
                        JSONObject item = contents.getJSONObject(i);
                        JSONObject content = null;
                        // Only compactVideoRenderer and videoWithContextRenderer entries are read.
                        // Every other entry type leaves content null and is skipped without error.
                        if(item.has("compactVideoRenderer")) {
                            content = item.getJSONObject("compactVideoRenderer");
                        } else if(item.has("videoWithContextRenderer")) {
                            content = item.getJSONObject("videoWithContextRenderer");
                        }
                        if(content != null) {
                            VideoObject video = new VideoObject();
                            String videoId = content.getString("videoId");
                            String title = "";
                            // getJSONObject throws when title is absent, which falls back to
                            // headline. If neither exists, the second throw escapes to the outer
                            // catch and ends the parse.
                            try {
                                title = extractText(content.getJSONObject("title"));
                            } catch (Exception ex) {
                                title = extractText(content.getJSONObject("headline"));
                            }
                            // Takes the second thumbnail, so an entry with fewer than two
                            // thumbnails throws and stops the loop. Videos already added are kept,
                            // but the continuation link after the loop is then never built.
                            String image = content.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(1).getString("url");
                            if(!image.contains("http"))
                                image = "https:" + image;
                            String publish = "";
                            if(content.has("publishedTimeText")) {
                                publish = extractText(content.getJSONObject("publishedTimeText"));
                            }
                            // The full view text is preferred over the short form. The chosen
                            // string, or an empty one when both are missing, goes to
                            // ParamParser.parseViews below.
                            String yTViews = "";
                            if(content.has("viewCountText")) {
                                yTViews = extractText(content.getJSONObject("viewCountText"));
                            } else if(content.has("shortViewCountText")) {
                                yTViews = extractText(content.getJSONObject("shortViewCountText"));
                            }
                            String duration = "";
                            if(content.has("lengthText")) {
                                duration = extractText(content.getJSONObject("lengthText"));
                            }
                            // The author falls back from longBylineText to shortBylineText and
                            // finally to the fixed label Publisher, so a missing byline never ends
                            // the parse.
                            String author = "";
                            try {
                                author = extractText(content.getJSONObject("longBylineText"));
                            } catch (Exception ex) {
                                try {
                                    author = extractText(content.getJSONObject("shortBylineText"));
                                } catch (Exception ex2) {
                                    author = "Publisher";
                                }
                            }
                            video.setVideoId(videoId);
                            video.setTitle(title);
                            video.setAuthor(author);
                            video.setThumbnail(image);
                            video.setDate(publish);
                            // Duration and view count arrive as display text and are converted by
                            // ParamParser. The published text is stored as it came.
                            video.setDuration(ParamParser.parseDuration(duration));
                            video.setViewCount(ParamParser.parseViews(yTViews));
                            items.add(video);
                        }
                    }
                }
                // One page form signals more results with a continuationItemRenderer carrying a
                // token and clickTrackingParams. With token abc and params xyz, the link becomes
                // searchUrl followed by &pbj=1&ctoken=abc&continuation=abc&itct=xyz.
                if(continuationItemRenderer != null) {
                    JSONObject continuationEndpoint = continuationItemRenderer.getJSONObject("continuationEndpoint");
                    String token = continuationEndpoint.getJSONObject("continuationCommand").getString("token");
                    nextPageUrl = searchUrl+"&pbj=1&ctoken="+token+"&continuation="+token+"&itct="+continuationEndpoint.getString("clickTrackingParams");
                }
                // The other form keeps the token in the first continuations entry under
                // nextContinuationData. It is checked second, so when both forms are present this
                // link replaces the one built above.
                if(nextContinuationData != null) {
                    JSONObject data = nextContinuationData.getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = data.getString("continuation");
                    nextPageUrl = searchUrl+"&pbj=1&ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data.getString("clickTrackingParams");
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        callback.onVideosLoaded(items, nextPageUrl);
    }

    /**
     * Playlist counterpart of parseSearchVideosFromHtml. It uses the same regex and section scan,
     * and maps compactPlaylistRenderer entries to PlaylistObjects. Each playlist gets a video
     * count parsed from its short count text and an author from longBylineText.
     */
    public static void parseSearchPlaylistsFromHtml(Context context, String searchUrl, String source, PlaylistCallback callback) {
        ArrayList<PlaylistObject> items = new ArrayList<>();
        String nextPageUrl = "";
        String regex = "\\\"sectionListRenderer\\\":(.*)\\}\\'\\;";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        boolean found = matcher.find();
        // retry on the normalized page text when the raw page does not match
        if(!found) {
            // A fresh matcher over the normalized text replaces the first one, so group(1) below
            // reads from whichever matcher found the match.
            matcher = pattern.matcher(PageTextNormalizer.normalize(source));
            found = matcher.find();
        }
        if(found) {
            // The brace consumed by the pattern's }'; ending is restored, exactly as in the video
            // search parser.
            String sectionListJson = matcher.group(1)+"}";
            try {
                JSONObject json = new JSONObject(sectionListJson);
                JSONObject continuationItemRenderer = null;
                JSONArray contents = null;
                JSONArray nextContinuationData = null;
                JSONArray array = json.getJSONArray("contents");
                for(int j = 0; j < array.length(); j ++) {
                    JSONObject item = array.getJSONObject(j);
                    if(item.toString().contains("itemSectionRenderer")) {
                        JSONObject itemSectionRenderer = item.getJSONObject("itemSectionRenderer");
                        contents = itemSectionRenderer.getJSONArray("contents");
                        if(itemSectionRenderer.has("continuations")) {
                            nextContinuationData = itemSectionRenderer.getJSONArray("continuations");
                        }
                    }
                    if(item.toString().contains("continuationItemRenderer")) {
                        continuationItemRenderer = item.getJSONObject("continuationItemRenderer");
                    }
                }
                if(contents != null) {
                    for(int i = 0; i < contents.length(); i++) {
                        JSONObject item = contents.getJSONObject(i);
                        if(item.has("compactPlaylistRenderer")) {
                            JSONObject compactPlaylistRenderer = item.getJSONObject("compactPlaylistRenderer");
                            String playlistId = compactPlaylistRenderer.getString("playlistId");
                            // title, thumbnail, videoCountShortText and longBylineText are all
                            // required here. Any missing one ends the loop through the catch,
                            // keeping the playlists already added.
                            String title = extractText(compactPlaylistRenderer.getJSONObject("title"));
                            String image = compactPlaylistRenderer.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(1).getString("url");
                            if(!image.contains("http"))
                                image = "https:" + image;
                            // This path reads videoCountShortText, whereas the channel playlist
                            // parser reads videoCountText. ParamParser.parseCount turns the text
                            // into the stored int.
                            String videoShortText = extractText(compactPlaylistRenderer.getJSONObject("videoCountShortText"));
                            int videoCount = ParamParser.parseCount(videoShortText);
                            String channelName = extractText(compactPlaylistRenderer.getJSONObject("longBylineText"));
                            PlaylistObject playlist = new PlaylistObject();
                            playlist.setId(playlistId);
                            playlist.setTitle(title);
                            playlist.setAuthor(channelName);
                            playlist.setThumbnail(image);
                            playlist.setVideoCount(videoCount);
                            items.add(playlist);
                        }
                        // This block sits inside the item loop, so the link is rebuilt once per
                        // entry with the same result each time. With an empty or absent contents
                        // array, nextPageUrl stays empty even when continuation data exists. As in
                        // the video parser, nextContinuationData is checked last and wins when
                        // both forms are present.
                        if(continuationItemRenderer != null) {
                            JSONObject continuationEndpoint = continuationItemRenderer.getJSONObject("continuationEndpoint");
                            String token = continuationEndpoint.getJSONObject("continuationCommand").getString("token");
                            nextPageUrl = searchUrl+"&pbj=1&ctoken="+token+"&continuation="+token+"&itct="+continuationEndpoint.getString("clickTrackingParams");
                        }
                        if(nextContinuationData != null) {
                            JSONObject data = nextContinuationData.getJSONObject(0).getJSONObject("nextContinuationData");
                            String ctoken = data.getString("continuation");
                            nextPageUrl = searchUrl+"&pbj=1&ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data.getString("clickTrackingParams");
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        callback.onPlaylistsLoaded(items, nextPageUrl);
    }

    /**
     * Fetches the channel videos page itself and cuts the singleColumnBrowseResultsRenderer JSON
     * out of it, retrying on normalized text. The videos live in the section list under the second
     * tab. Its item section supplies the entries, mapped as in the search parser, and its
     * continuation data gives a link on the fixed browse endpoint instead of on a search URL.
     */
    public static void parseChannelVideosFromHtml(Context context, String channelId, VideoCallback callback) {
        ArrayList<VideoObject> items = new ArrayList<>();
        String pageUrl = ParamParser.buildChannelVideosUrl(context, channelId);
        String page = ContentPacker.fetchPage(context, pageUrl);
        // Same cut-out idea as the search regex, but it ends at }; with no quote. For
        // "singleColumnBrowseResultsRenderer":{"tabs":[]}; group 1 is {"tabs":[] and the rebuilt
        // text is {"tabs":[]}.
        String regex = "\\\"singleColumnBrowseResultsRenderer\\\":(.*)\\}\\;";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(page);
        boolean found = matcher.find();
        // retry on the normalized page text when the raw page does not match
        if (!found) {
            matcher = pattern.matcher(PageTextNormalizer.normalize(page));
            found = matcher.find();
        }
        String nextPageUrl = "";
        if (found) {
            String source = matcher.group(1) + "}";
            try {
                JSONObject json = new JSONObject(source);
                JSONArray tabs = json.getJSONArray("tabs");
                // Tab index 1 is taken to hold the videos. A page with fewer tabs, or missing any
                // key along this chain, throws and yields an empty list and link.
                JSONArray contents =
                        tabs.getJSONObject(1)
                        .getJSONObject("tabRenderer")
                        .getJSONObject("content")
                        .getJSONObject("sectionListRenderer")
                        .getJSONArray("contents");
                // The last matching section wins. If none matches, itemSectionRenderer stays null,
                // and the lookup after the loop throws into the catch, giving an empty list and
                // link.
                JSONObject itemSectionRenderer = null;
                for (int j = 0; j < contents.length(); j++) {
                    JSONObject item = contents.getJSONObject(j);
                    if (item.toString().contains("itemSectionRenderer")) {
                        itemSectionRenderer = item.getJSONObject("itemSectionRenderer");
                    }
                }
                JSONArray itemsArray = itemSectionRenderer.getJSONArray("contents");
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject e = itemsArray.getJSONObject(i);
                    JSONObject content = null;
                    if (e.has("compactVideoRenderer")) {
                        content = e.getJSONObject("compactVideoRenderer");
                    } else if (e.has("videoWithContextRenderer")) {
                        content = e.getJSONObject("videoWithContextRenderer");
                    } else {
                        // Unknown entry types are skipped with continue, so only the two compact
                        // renderer forms produce videos.
                        continue;
                    }
                    VideoObject video = new VideoObject();
                    String videoId = content.getString("videoId");
                    String title = "";
                    try {
                        title = extractText(content.getJSONObject("title"));
                    } catch (Exception ex) {
                        title = extractText(content.getJSONObject("headline"));
                    }
                    // The second thumbnail is required. Fewer than two stops the loop and prevents
                    // the continuation link from being read.
                    String image = content.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(1).getString("url");
                    if(!image.contains("http"))
                        image = "https:" + image;
                    String publish = "";
                    if(content.has("publishedTimeText")) {
                        publish = extractText(content.getJSONObject("publishedTimeText"));
                    }
                    String yTViews = "";
                    if(content.has("viewCountText")) {
                        yTViews = extractText(content.getJSONObject("viewCountText"));
                    } else if(content.has("shortViewCountText")) {
                        yTViews = extractText(content.getJSONObject("shortViewCountText"));
                    }
                    String duration = "";
                    if(content.has("lengthText")) {
                        duration = extractText(content.getJSONObject("lengthText"));
                    }
                    String author = "";
                    try {
                        author = extractText(content.getJSONObject("longBylineText"));
                    } catch (Exception ex) {
                        try {
                            author = extractText(content.getJSONObject("shortBylineText"));
                        } catch (Exception ex2) {
                            author = "Publisher";
                        }
                    }
                    video.setVideoId(videoId);
                    video.setTitle(title);
                    video.setAuthor(author);
                    video.setThumbnail(image);
                    video.setDate(publish);
                    video.setDuration(ParamParser.parseDuration(duration));
                    video.setViewCount(ParamParser.parseViews(yTViews));
                    items.add(video);
                }
                // Only the continuations form is checked on this path. For token abc and params
                // xyz, the link on the fixed browse endpoint ends in
                // ctoken=abc&continuation=abc&itct=xyz.
                if(itemSectionRenderer.has("continuations")) {
                    JSONObject data = itemSectionRenderer.getJSONArray("continuations").getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = data.getString("continuation");
                    nextPageUrl = "https://www.youtube.com/browse_ajax?ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data.getString("clickTrackingParams");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        callback.onVideosLoaded(items, nextPageUrl);
    }

    /**
     * Playlist counterpart of parseChannelVideosFromHtml. It reads the third tab and maps
     * compactPlaylistRenderer entries to PlaylistObjects without an author. A missing item section
     * is guarded here, so that case returns an empty list quietly instead of going through the
     * catch.
     */
    public static void parseChannelPlaylistsFromHtml(Context context, String channelId, PlaylistCallback callback) {
        ArrayList<PlaylistObject> items = new ArrayList<>();
        String pageUrl = ParamParser.buildChannelPlaylistsUrl(context, channelId);
        String page = ContentPacker.fetchPage(context, pageUrl);
        String regex = "\\\"singleColumnBrowseResultsRenderer\\\":(.*)\\}\\;";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(page);
        boolean found = matcher.find();
        // retry on the normalized page text when the raw page does not match
        if (!found) {
            matcher = pattern.matcher(PageTextNormalizer.normalize(page));
            found = matcher.find();
        }
        String nextPageUrl = "";
        if (found) {
            String source = matcher.group(1) + "}";
            try {
                JSONObject json = new JSONObject(source);
                JSONArray tabs = json.getJSONArray("tabs");
                // Tab index 2 is read for playlists, where the channel video parser reads index 1.
                // A page with fewer than three tabs throws into the catch.
                JSONArray contents =
                        tabs.getJSONObject(2)
                        .getJSONObject("tabRenderer")
                        .getJSONObject("content")
                        .getJSONObject("sectionListRenderer")
                        .getJSONArray("contents");
                JSONObject itemSectionRenderer = null;
                for (int j = 0; j < contents.length(); j++) {
                    JSONObject item = contents.getJSONObject(j);
                    if (item.toString().contains("itemSectionRenderer")) {
                        itemSectionRenderer = item.getJSONObject("itemSectionRenderer");
                    }
                }
                if(itemSectionRenderer != null) {
                    JSONArray itemsArray = itemSectionRenderer.getJSONArray("contents");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject e = itemsArray.getJSONObject(i);
                        if (e.has("compactPlaylistRenderer")) {
                            JSONObject compactPlaylistRenderer = e.getJSONObject("compactPlaylistRenderer");
                            String playlistId = compactPlaylistRenderer.getString("playlistId");
                            String title = extractText(compactPlaylistRenderer.getJSONObject("title"));
                            String image = compactPlaylistRenderer.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(1).getString("url");
                            if(!image.contains("http"))
                                image = "https:" + image;
                            // videoCountText is read here, not the short form used by the search
                            // path, and no author is set on channel playlists.
                            String videoShortText = extractText(compactPlaylistRenderer.getJSONObject("videoCountText"));
                            int videoCount = ParamParser.parseCount(videoShortText);
                            PlaylistObject playlist = new PlaylistObject();
                            playlist.setId(playlistId);
                            playlist.setTitle(title);
                            playlist.setThumbnail(image);
                            playlist.setVideoCount(videoCount);
                            items.add(playlist);
                        }
                    }
                    // The link is only built when an item section was found, and it uses the same
                    // browse endpoint format as the channel video parser.
                    if(itemSectionRenderer.has("continuations")) {
                        JSONObject data = itemSectionRenderer.getJSONArray("continuations").getJSONObject(0).getJSONObject("nextContinuationData");
                        String ctoken = data.getString("continuation");
                        nextPageUrl = "https://www.youtube.com/browse_ajax?ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data.getString("clickTrackingParams");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        callback.onPlaylistsLoaded(items, nextPageUrl);
    }

    /**
     * Parses a playlist page the caller supplies as source. The first entry of the item section
     * must be a playlistVideoListRenderer, and its playlistVideoRenderer entries become
     * VideoObjects with an empty date. The parameter order, source before searchUrl, differs from
     * parseSearchVideosFromHtml. There is no retry on normalized text.
     */
    public static void parsePlaylistVideosFromHtml(Context context, String source, String searchUrl, VideoCallback callback) {
        ArrayList<VideoObject> items = new ArrayList<>();
        String nextPageUrl = "";
        String regex = "\\\"sectionListRenderer\\\":(.*)\\}\\'\\;";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        if(matcher.find()) {
            String sectionListJson = matcher.group(1)+"}";
            try {
                JSONObject json = new JSONObject(sectionListJson);
                JSONArray array = json.getJSONArray("contents");
                JSONObject itemSectionRenderer = null;
                for(int j = 0; j < array.length(); j++) {
                    JSONObject item = array.getJSONObject(j);
                    if(item.toString().contains("itemSectionRenderer")) {
                        itemSectionRenderer = item.getJSONObject("itemSectionRenderer");
                    }
                }
                // The playlist list is taken from the first entry of the section. A missing
                // section leaves itemSectionRenderer null, and this dereference ends in the catch
                // with nothing parsed.
                JSONObject playlistVideoListRenderer = itemSectionRenderer.getJSONArray("contents").getJSONObject(0).getJSONObject("playlistVideoListRenderer");
                JSONArray itemsArray = playlistVideoListRenderer.getJSONArray("contents");
                for(int i = 0; i < itemsArray.length(); i++) {
                    JSONObject e = itemsArray.getJSONObject(i);
                    if(e.has("playlistVideoRenderer")) {
                        JSONObject playlistVideoRenderer = e.getJSONObject("playlistVideoRenderer");
                        VideoObject video = new VideoObject();
                        String videoId = playlistVideoRenderer.getString("videoId");
                        String title = extractText(playlistVideoRenderer.getJSONObject("title"));
                        String thumbnail = "";
                        // A missing thumbnail, or a list with a single entry, is tolerated here:
                        // the inner catch leaves thumbnail empty instead of ending the parse.
                        try {
                            thumbnail = playlistVideoRenderer.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(1).getString("url");
                            if(!thumbnail.contains("http"))
                                thumbnail = "https:" + thumbnail;
                        } catch (Exception ignored) { }
                        String duration = "";
                        if(playlistVideoRenderer.has("lengthText")) {
                            duration = extractText(playlistVideoRenderer.getJSONObject("lengthText"));
                        }
                        String name = "";
                        if(playlistVideoRenderer.has("shortBylineText"))
                            name = extractText(playlistVideoRenderer.getJSONObject("shortBylineText"));
                        video.setVideoId(videoId);
                        video.setTitle(title);
                        video.setAuthor(name);
                        video.setThumbnail(thumbnail);
                        video.setDate("");
                        video.setDuration(ParamParser.parseDuration(duration));
                        // The view count is parsed from an empty string, since these entries are
                        // never read for views. The stored value is whatever
                        // ParamParser.parseViews gives for empty input.
                        video.setViewCount(ParamParser.parseViews(""));
                        // Entries without shortBylineText, or whose byline text is empty, are
                        // built but not added to the result.
                        if(!TextUtils.isEmpty(name))
                            items.add(video);
                    }
                }
                // The continuation lives on playlistVideoListRenderer, not on the item section,
                // and it becomes a browse-endpoint link.
                if(playlistVideoListRenderer.has("continuations")) {
                    JSONObject data = playlistVideoListRenderer.getJSONArray("continuations").getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = data.getString("continuation");
                    nextPageUrl = "https://www.youtube.com/browse_ajax?ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data.getString("clickTrackingParams");
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        callback.onVideosLoaded(items, nextPageUrl);
    }

    /**
     * Fetches nextUrl and reads it as a JSON array. The array's second element must hold response,
     * then continuationContents, then playlistVideoListContinuation. Entries are mapped as in
     * parsePlaylistVideosFromHtml, and that object's continuations give the following link, so
     * repeated calls walk the playlist page by page.
     */
    public static void parsePlaylistVideoContinuation(Context context, String nextUrl, VideoCallback callback) {
        ArrayList<VideoObject> items = new ArrayList<>();
        String nextPageUrl = "";
        String page = ContentPacker.fetchPage(context, nextUrl);
        // A null or empty page skips parsing and delivers an empty list with an empty link.
        if(!TextUtils.isEmpty(page)) {
            try {
                // The JSONArray constructor throws if the page is an object or markup instead of
                // an array, which lands in the catch with nothing parsed.
                JSONArray json = new JSONArray(page);
                JSONObject data = json.getJSONObject(1);
                JSONObject response = data.getJSONObject("response");
                JSONObject playlistVideoListContinuation = response.getJSONObject("continuationContents").getJSONObject("playlistVideoListContinuation");

                JSONArray contents = playlistVideoListContinuation.getJSONArray("contents");
                for(int i = 0; i < contents.length(); i++) {
                    JSONObject e = contents.getJSONObject(i);
                    if(e.has("playlistVideoRenderer")) {
                        JSONObject playlistVideoRenderer = e.getJSONObject("playlistVideoRenderer");
                        String videoId = playlistVideoRenderer.getString("videoId");
                        String title = extractText(playlistVideoRenderer.getJSONObject("title"));
                        String thumbnail = "";
                        try {
                            // This path uses the first thumbnail, while the HTML playlist parser
                            // takes the second. A failure still leaves thumbnail empty without
                            // ending the parse.
                            thumbnail = playlistVideoRenderer.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(0).getString("url");
                            if(!thumbnail.contains("http"))
                                thumbnail = "https:" + thumbnail;
                        } catch (Exception ignored) { }
                        String duration = "";
                        if(playlistVideoRenderer.has("lengthText")) {
                            duration = extractText(playlistVideoRenderer.getJSONObject("lengthText"));
                        }
                        String name = "";
                        if(playlistVideoRenderer.has("shortBylineText"))
                            name = extractText(playlistVideoRenderer.getJSONObject("shortBylineText"));
                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(videoId);
                        videoObject.setTitle(title);
                        videoObject.setAuthor(name);
                        videoObject.setThumbnail(thumbnail);
                        videoObject.setDate("");
                        videoObject.setDuration(ParamParser.parseDuration(duration));
                        videoObject.setViewCount(ParamParser.parseViews(""));
                        if(!TextUtils.isEmpty(name))
                            items.add(videoObject);
                    }
                }
                // The link is only set when more continuation data exists. Otherwise it stays
                // empty, marking the last page.
                if(playlistVideoListContinuation.has("continuations")) {
                    JSONObject data2 = playlistVideoListContinuation.getJSONArray("continuations").getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = data2.getString("continuation");
                    nextPageUrl = "https://www.youtube.com/browse_ajax?ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data2.getString("clickTrackingParams");
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        callback.onVideosLoaded(items, nextPageUrl);
    }

    /**
     * Server-backed next page of a video search. The page at nextUrl is posted together with the
     * original searchUrl to its own endpoint, and results are mapped with the same seven fields as
     * searchVideos. Only IOException and JSONException are caught, unlike searchVideos.
     */
    public static void fetchNextVideos(Context context, String searchUrl, String nextUrl, VideoCallback callback) {
        ArrayList<VideoObject> videos = new ArrayList<>();
        String nextPageUrl = null;
        try {
            String url = "aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYXBpL1NlcnZpY2VzL3BhWa8SAipjLknNlcllUU2VhcmNoL25leHRQYWdlVmlkZW9z";
            String finalUrl = DeviceUtils.decode(url);
            String content = ContentPacker.fetchPage(context, nextUrl);
            OkHttpClient client = new OkHttpClient();
            // urlSearch is sent again alongside the continuation page, matching the form shape
            // searchVideos uses.
            RequestBody body = new FormBody.Builder().add("content", content).add("urlSearch", searchUrl).build();
            Request request = new Request.Builder().url(finalUrl)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            if(!TextUtils.isEmpty(responseText)) {
                JSONObject json = new JSONObject(responseText);
                JSONArray array = json.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject e = array.getJSONObject(i);
                        String id = e.getString("id");
                        String name = e.getString("title");
                        String user = e.getString("user");
                        String image = e.getString("image");
                        int duration = e.getInt("duration");
                        String date = e.getString("date");
                        int view = e.getInt("view");
                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(id);
                        videoObject.setAuthor(user);
                        videoObject.setDuration(duration);
                        videoObject.setThumbnail(image);
                        videoObject.setTitle(name);
                        videoObject.setDate(date);
                        videoObject.setViewCount(view);
                        videos.add(videoObject);
                    }
                }
                // A missing key raises JSONException after the loop, so this page's videos are
                // still delivered with a null link.
                nextPageUrl = json.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) { e.printStackTrace(); }
        callback.onVideosLoaded(videos, nextPageUrl);
    }

    /**
     * Server-backed next page of a playlist search. It posts nextUrl's page with searchUrl and
     * maps id, title, user, image and videoCount, as searchPlaylists does.
     */
    public static void fetchNextPlaylists(Context context, String searchUrl, String nextUrl, PlaylistCallback callback) {
        ArrayList<PlaylistObject> playlists = new ArrayList<>();
        String nextPageUrl = null;
        try {
            String url = "aHR0cDovL21zb2Z0ZGF0YS5jb20vczAvYXBpLWa8SAipjLk1NlcnZpY2VzL3BhcnNlcllUU2VhcmNoL25leHRQYWdlUGxheWxpc3Q=";
            String finalUrl = DeviceUtils.decode(url);
            String content = ContentPacker.fetchPage(context, nextUrl);
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormBody.Builder().add("content", content).add("urlSearch", searchUrl).build();
            Request request = new Request.Builder().url(finalUrl)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String responseText = response.body().string();
            if(!TextUtils.isEmpty(responseText)) {
                JSONObject object = new JSONObject(responseText);
                JSONArray array = object.getJSONArray("results");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        String id = item.getString("id");
                        String title = item.getString("title");
                        String nickname = item.getString("user");
                        String thumbnail = item.getString("image");
                        int videoCount = item.getInt("videoCount");
                        PlaylistObject playlistObject = new PlaylistObject();
                        playlistObject.setId(id);
                        playlistObject.setAuthor(nickname);
                        playlistObject.setVideoCount(videoCount);
                        playlistObject.setThumbnail(thumbnail);
                        playlistObject.setTitle(title);
                        playlists.add(playlistObject);
                    }
                }
                nextPageUrl = object.getString("nextPageUrl");
            }
        } catch (IOException | JSONException e) { e.printStackTrace(); }
        callback.onPlaylistsLoaded(playlists, nextPageUrl);
    }

    /**
     * Parses a fetched search continuation page on the device and handles two response shapes. In
     * the first, onResponseReceivedCommands with appendContinuationItemsAction yields the video
     * section and a continuationItemRenderer. In the second, continuationContents holds an
     * itemSectionContinuation or a sectionListContinuation, whose continuations array gives the
     * next token. Links are built on searchUrl exactly as in parseSearchVideosFromHtml.
     */
    public static void parseVideoContinuation(Context context, String searchUrl, String nextUrl, VideoCallback callback) {
        ArrayList<VideoObject> items = new ArrayList<>();
        String nextPageUrl = "";
        String page = ContentPacker.fetchPage(context, nextUrl);
        if(!TextUtils.isEmpty(page)) {
            try {
                JSONArray json = new JSONArray(page);
                JSONObject object1 = json.getJSONObject(1);
                JSONObject response = object1.getJSONObject("response");
                boolean has = response.has("onResponseReceivedCommands");
                JSONArray contents = null;
                JSONObject continuationItemRenderer = null;
                JSONArray nextContinuationData = null;
                if(has) {
                    // Only the first command is read. It must be an appendContinuationItemsAction,
                    // otherwise the lookup throws and nothing is returned.
                    JSONArray continuationItems = response.getJSONArray("onResponseReceivedCommands").getJSONObject(0).getJSONObject("appendContinuationItemsAction").getJSONArray("continuationItems");
                    for(int i = 0; i < continuationItems.length(); i++) {
                        JSONObject item = continuationItems.getJSONObject(i);
                        // As in the HTML parser, the string test also matches nested keys, and the
                        // last matching item wins.
                        if(item.toString().contains("itemSectionRenderer")) {
                            contents = item.getJSONObject("itemSectionRenderer").getJSONArray("contents");
                        }
                        if(item.toString().contains("continuationItemRenderer")) {
                            continuationItemRenderer = item.getJSONObject("continuationItemRenderer");
                        }
                    }
                } else {
                    if(response.has("continuationContents")) {
                        JSONObject data = response.getJSONObject("continuationContents");
                        if(data.has("itemSectionContinuation")) {
                            JSONObject itemSectionContinuation = data.getJSONObject("itemSectionContinuation");
                            contents = itemSectionContinuation.getJSONArray("contents");
                            if(itemSectionContinuation.has("continuations")) {
                                nextContinuationData = itemSectionContinuation.getJSONArray("continuations");
                            }
                        } else if(data.has("sectionListContinuation")) {
                            JSONObject sectionListContinuation = data.getJSONObject("sectionListContinuation");
                            // For a section list, only the first section's item list is read, and
                            // its items must sit under itemSectionRenderer.
                            contents = sectionListContinuation.getJSONArray("contents").getJSONObject(0).getJSONObject("itemSectionRenderer").getJSONArray("contents");
                            if(sectionListContinuation.has("continuations")) {
                                nextContinuationData = sectionListContinuation.getJSONArray("continuations");
                            }
                        }
                    }
                }
                // If neither shape matched, contents is still null. This loop then throws, ending
                // in the catch with an empty list and an empty link.
                for(int i = 0; i < contents.length(); i++) {
                    JSONObject item = contents.getJSONObject(i);
                    // Only videoRenderer entries count here, not the compact renderers that the
                    // HTML parser reads.
                    if(item.has("videoRenderer")) {
                        JSONObject video = item.getJSONObject("videoRenderer");
                        String videoId = video.getString("videoId");
                        String title = extractText(video.getJSONObject("title"));
                        // The first thumbnail, the title and longBylineText are required. A
                        // missing one stops the loop and skips the link built after it.
                        String thumbnail = video.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(0).getString("url");
                        if(!thumbnail.contains("http"))
                            thumbnail = "https:" + thumbnail;
                        String date = "";
                        if(video.has("publishedTimeText"))
                            date = extractText(video.getJSONObject("publishedTimeText"));
                        String views = "";
                        if(video.has("viewCountText"))
                            views = extractText(video.getJSONObject("viewCountText"));
                        String duration = "";
                        if(video.has("lengthText"))
                            duration = extractText(video.getJSONObject("lengthText"));
                        String name = extractText(video.getJSONObject("longBylineText"));
                        VideoObject videoObject = new VideoObject();
                        videoObject.setVideoId(videoId);
                        videoObject.setTitle(title);
                        videoObject.setAuthor(name);
                        videoObject.setThumbnail(thumbnail);
                        videoObject.setDate(date);
                        videoObject.setDuration(ParamParser.parseDuration(duration));
                        videoObject.setViewCount(ParamParser.parseViews(views));
                        items.add(videoObject);
                    }
                }

                // nextContinuationData is checked after this block, so when both are present its
                // link is the one delivered.
                if(continuationItemRenderer != null) {
                    JSONObject continuationEndpoint = continuationItemRenderer.getJSONObject("continuationEndpoint");
                    String token = continuationEndpoint.getJSONObject("continuationCommand").getString("token");
                    nextPageUrl = searchUrl+"&pbj=1&ctoken="+token+"&continuation="+token+"&itct="+continuationEndpoint.getString("clickTrackingParams");
                }
                if(nextContinuationData != null) {
                    JSONObject data = nextContinuationData.getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = data.getString("continuation");
                    nextPageUrl = searchUrl+"&pbj=1&ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data.getString("clickTrackingParams");
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        callback.onVideosLoaded(items, nextPageUrl);
    }

    /**
     * Reads a grid continuation page. The second array element's response must hold
     * continuationContents.gridContinuation, and every item must be a gridVideoRenderer. The
     * author is always set to an empty string on this path.
     */
    public static void parseGridVideoContinuation(Context context, String nextUrl, VideoCallback callback) {
        ArrayList<VideoObject> items = new ArrayList<>();
        String nextPageUrl = "";
        String page = ContentPacker.fetchPage(context, nextUrl);
        if(!TextUtils.isEmpty(page)) {
            try {
                JSONArray json = new JSONArray(page);
                JSONObject data = json.getJSONObject(1);
                JSONObject response = data.getJSONObject("response");
                JSONObject gridContinuation = response.getJSONObject("continuationContents").getJSONObject("gridContinuation");

                JSONArray array = gridContinuation.getJSONArray("items");
                for(int i = 0; i < array.length(); i++) {
                    JSONObject video = array.getJSONObject(i);
                    // getJSONObject throws on any item that is not a gridVideoRenderer, so a mixed
                    // grid ends the loop at the first such item and skips the link.
                    JSONObject gridVideoRenderer = video.getJSONObject("gridVideoRenderer");
                    String videoId = gridVideoRenderer.getString("videoId");
                    String title = extractText(gridVideoRenderer.getJSONObject("title"));
                    String thumbnail = gridVideoRenderer.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(0).getString("url");
                    if(!thumbnail.contains("http"))
                        thumbnail = "https:" + thumbnail;

                    String date = "";
                    if(gridVideoRenderer.has("publishedTimeText"))
                        date = extractText(gridVideoRenderer.getJSONObject("publishedTimeText"));
                    String views = "";
                    if(gridVideoRenderer.has("viewCountText"))
                        views = extractText(gridVideoRenderer.getJSONObject("viewCountText"));
                    // The duration comes from the first thumbnail overlay's time-status text, not
                    // from lengthText. A grid item without that overlay stops the loop.
                    String duration = gridVideoRenderer.getJSONArray("thumbnailOverlays").getJSONObject(0).getJSONObject("thumbnailOverlayTimeStatusRenderer").getJSONObject("text").getString("simpleText");

                    VideoObject videoObject = new VideoObject();
                    videoObject.setVideoId(videoId);
                    videoObject.setTitle(title);
                    videoObject.setAuthor("");
                    videoObject.setThumbnail(thumbnail);
                    videoObject.setDate(date);
                    videoObject.setDuration(ParamParser.parseDuration(duration));
                    videoObject.setViewCount(ParamParser.parseViews(views));
                    items.add(videoObject);
                }
                // The browse-endpoint link is built only when continuations exist; otherwise the
                // empty string marks the final page.
                if(gridContinuation.has("continuations")) {
                    JSONObject data2 = gridContinuation.getJSONArray("continuations").getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = data2.getString("continuation");
                    nextPageUrl = "https://www.youtube.com/browse_ajax?ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data2.getString("clickTrackingParams");
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        callback.onVideosLoaded(items, nextPageUrl);
    }

    /**
     * Playlist form of parseGridVideoContinuation. Every item must be a gridPlaylistRenderer,
     * mapped to id, title, first thumbnail and a count parsed from videoCountText, with no author.
     */
    public static void parseGridPlaylistContinuation(Context context, String nextUrl, PlaylistCallback callback) {
        ArrayList<PlaylistObject> items = new ArrayList<>();
        String nextPageUrl = "";
        String page = ContentPacker.fetchPage(context, nextUrl);
        if(!TextUtils.isEmpty(page)) {
            try {
                JSONArray json = new JSONArray(page);
                JSONObject data = json.getJSONObject(1);
                JSONObject response = data.getJSONObject("response");
                JSONObject gridContinuation = response.getJSONObject("continuationContents").getJSONObject("gridContinuation");

                JSONArray array = gridContinuation.getJSONArray("items");
                for(int i = 0; i < array.length(); i++) {
                    JSONObject playlist = array.getJSONObject(i);
                    JSONObject gridPlaylistRenderer = playlist.getJSONObject("gridPlaylistRenderer");
                    String playlistId = gridPlaylistRenderer.getString("playlistId");
                    String title = extractText(gridPlaylistRenderer.getJSONObject("title"));
                    String thumbnail = gridPlaylistRenderer.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(0).getString("url");
                    if(!thumbnail.contains("http"))
                        thumbnail = "https:" + thumbnail;
                    // videoCountText is required here. Its absence stops the loop at this item and
                    // prevents the next link from being read.
                    String videoCountText = extractText(gridPlaylistRenderer.getJSONObject("videoCountText"));
                    PlaylistObject playlistObject = new PlaylistObject();
                    playlistObject.setId(playlistId);
                    playlistObject.setTitle(title);
                    playlistObject.setThumbnail(thumbnail);
                    playlistObject.setVideoCount(ParamParser.parseCount(videoCountText));
                    items.add(playlistObject);
                }
                if(gridContinuation.has("continuations")) {
                    JSONObject data2 = gridContinuation.getJSONArray("continuations").getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = data2.getString("continuation");
                    nextPageUrl = "https://www.youtube.com/browse_ajax?ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data2.getString("clickTrackingParams");
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        callback.onPlaylistsLoaded(items, nextPageUrl);
    }

    /**
     * Handles the same two response shapes and link rules as parseVideoContinuation, but maps
     * playlistRenderer entries. Each thumbnail sits in a nested thumbnails array, and the video
     * count is read as a number instead of parsed from text.
     */
    public static void parsePlaylistContinuation(Context context, String searchUrl, String nextUrl, PlaylistCallback callback) {
        ArrayList<PlaylistObject> items = new ArrayList<>();
        String nextPageUrl = "";
        String page = ContentPacker.fetchPage(context, nextUrl);
        if(!TextUtils.isEmpty(page)) {
            try {
                JSONArray json = new JSONArray(page);
                JSONObject data = json.getJSONObject(1);
                JSONObject response = data.getJSONObject("response");
                boolean has = response.has("onResponseReceivedCommands");
                JSONArray contents = null;
                JSONArray nextContinuationData = null;
                JSONObject continuationItemRenderer = null;
                if(has) {
                    JSONArray continuationItems = response.getJSONArray("onResponseReceivedCommands").getJSONObject(0).getJSONObject("appendContinuationItemsAction").getJSONArray("continuationItems");
                    for(int i = 0; i < continuationItems.length(); i++) {
                        JSONObject item = continuationItems.getJSONObject(i);
                        if(item.toString().contains("itemSectionRenderer")) {
                            contents = item.getJSONObject("itemSectionRenderer").getJSONArray("contents");
                        }
                        if(item.toString().contains("continuationItemRenderer")) {
                            continuationItemRenderer = item.getJSONObject("continuationItemRenderer");
                        }
                    }
                } else {
                    if(response.has("continuationContents")) {
                        JSONObject data2 = response.getJSONObject("continuationContents");
                        if(data2.has("itemSectionContinuation")) {
                            JSONObject itemSectionContinuation = data2.getJSONObject("itemSectionContinuation");
                            contents = itemSectionContinuation.getJSONArray("contents");
                            if(itemSectionContinuation.has("continuations")) {
                                nextContinuationData = itemSectionContinuation.getJSONArray("continuations");
                            }
                        } else if(data2.has("sectionListContinuation")) {
                            JSONObject sectionListContinuation = data2.getJSONObject("sectionListContinuation");
                            contents = sectionListContinuation.getJSONArray("contents").getJSONObject(0).getJSONObject("itemSectionRenderer").getJSONArray("contents");
                            if(sectionListContinuation.has("continuations")) {
                                nextContinuationData = sectionListContinuation.getJSONArray("continuations");
                            }
                        }
                    }
                }

                // contents is null when neither response shape matched. This loop then throws into
                // the catch, delivering an empty list and link.
                for(int i = 0; i < contents.length(); i++) {
                    JSONObject jsonObject = contents.getJSONObject(i);
                    if(jsonObject.has("playlistRenderer")) {
                        JSONObject playlistRenderer = jsonObject.getJSONObject("playlistRenderer");
                        String playlistId = playlistRenderer.getString("playlistId");
                        String title = extractText(playlistRenderer.getJSONObject("title"));
                        // shortBylineText is required for every playlist here. A missing one stops
                        // the loop.
                        String nickname = extractText(playlistRenderer.getJSONObject("shortBylineText"));
                        // The first thumbnail of the first thumbnail set is used.
                        String thumbnail = playlistRenderer.getJSONArray("thumbnails").getJSONObject(0).getJSONArray("thumbnails").getJSONObject(0).getString("url");
                        if(!thumbnail.startsWith("http"))
                            thumbnail = "https:" + thumbnail;
                        // getInt accepts a number or a numeric string. Any other text throws and
                        // stops the loop.
                        int videoCount = playlistRenderer.getInt("videoCount");
                        PlaylistObject playlistObject = new PlaylistObject();
                        playlistObject.setId(playlistId);
                        playlistObject.setTitle(title);
                        playlistObject.setAuthor(nickname);
                        playlistObject.setThumbnail(thumbnail);
                        playlistObject.setVideoCount(videoCount);
                        items.add(playlistObject);
                    }
                }
                if(continuationItemRenderer != null) {
                    JSONObject continuationEndpoint = continuationItemRenderer.getJSONObject("continuationEndpoint");
                    String token = continuationEndpoint.getJSONObject("continuationCommand").getString("token");
                    nextPageUrl = searchUrl+"&pbj=1&ctoken="+token+"&continuation="+token+"&itct="+continuationEndpoint.getString("clickTrackingParams");
                }
                if(nextContinuationData != null) {
                    JSONObject data2 = nextContinuationData.getJSONObject(0).getJSONObject("nextContinuationData");
                    String ctoken = data2.getString("continuation");
                    nextPageUrl = searchUrl+"&pbj=1&ctoken="+ctoken+"&continuation="+ctoken+"&itct="+data2.getString("clickTrackingParams");
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        callback.onPlaylistsLoaded(items, nextPageUrl);
    }

    /**
     * Flattens a text object to a plain string. simpleText is used when present; otherwise the
     * text of every runs entry is joined in order, so runs [{"text":"1,234"},{"text":" views"}]
     * give "1,234 views". An object with neither key gives an empty string. A JSONException
     * partway through returns the runs joined so far instead of throwing.
     */
    public static String extractText(JSONObject object) {
        StringBuilder simple = new StringBuilder();
        try {
            if(object.has("simpleText")) {
                simple.append(object.getString("simpleText"));
            } else if(object.has("runs")) {
                JSONArray array = object.getJSONArray("runs");
                if(array.length() > 0) {
                    for(int i = 0; i < array.length(); i++) {
                        simple.append(array.getJSONObject(i).getString("text"));
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return simple.toString();
    }
}
