package unnamed;

public class AppSettings {
    public AppSettings(android.content.Context c) {}
}
