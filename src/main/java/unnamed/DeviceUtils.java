package unnamed;

public class DeviceUtils {
}
