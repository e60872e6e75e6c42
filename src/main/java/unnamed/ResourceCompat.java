package unnamed;

public class ResourceCompat {
}
