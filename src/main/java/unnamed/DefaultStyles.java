package unnamed;

public class DefaultStyles {
}
