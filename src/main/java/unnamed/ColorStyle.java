package unnamed;

public class ColorStyle {
}
