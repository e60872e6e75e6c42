/*
 * Returns entry 0 of a freshly built style list, so every call gives a new ColorStyle equal in
 * value to the first style.
 */
package unnamed;

/**
 * The style stored when none was ever saved: the first of DeviceUtils.getColorStyles().
 */
public class DefaultStyles {

    public static ColorStyle getDefaultStyle() {
        return DeviceUtils.getColorStyles().get(0);
    }
}
