package unnamed;

public class RotationDelayTask {
    public RotationDelayTask(android.app.Activity a) {}
}
