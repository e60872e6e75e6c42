package unnamed;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ZzListsProbeTest {
    @Test public void probe() throws Exception {
        android.content.pm.PackageInfo pi = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.zenletra.floatviewer2", android.content.pm.PackageManager.GET_PROVIDERS);
        System.out.println("PROBE providers=" + java.util.Arrays.toString(pi.providers));
        java.lang.reflect.Field f = com.squareup.picasso.PicassoProvider.class.getDeclaredField("context");
        f.setAccessible(true);
        System.out.println("PROBE context=" + f.get(null));
    }
}
