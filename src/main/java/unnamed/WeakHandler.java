package unnamed;

public class WeakHandler<T> extends android.os.Handler {
}
