// Stand-in for the Android device's sound output: a SoundPool whose loads read the sound's bytes and
// complete on the main looper, as a device's do, whose plays return 0 until the sound has loaded, and
// which prints each audible play by the sound's resource name (or file path) and volume. Plays at
// volume 0, such as BaseActivity's checks that a sound has loaded, are neither printed nor recorded.
package device;

import android.content.Context;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class Speaker extends ShadowSoundPool {

  private final Map<Integer, String> names = new ConcurrentHashMap<>();
  private final Set<Integer> loaded = ConcurrentHashMap.newKeySet();

  @Override
  @Implementation
  protected int load(String path, int priority) {
    return read(super.load(path, priority), path, () -> new FileInputStream(path));
  }

  @Override
  @Implementation
  protected int load(Context context, int resId, int priority) {
    return read(super.load(context, resId, priority), context.getResources().getResourceEntryName(resId),
        () -> context.getResources().openRawResource(resId));
  }

  private int read(int soundId, String name, Callable<InputStream> source) {
    names.put(soundId, name);
    new Handler(Looper.getMainLooper()).post(() -> {
      try (InputStream in = source.call()) {
        in.readAllBytes();
        loaded.add(soundId);
      } catch (Exception e) {
        System.out.println("sound " + name + " failed to load: " + e);
      }
    });
    return soundId;
  }

  @Override
  @Implementation
  protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
    if (!loaded.contains(soundId)) {
      return 0;
    }
    if (left > 0 || right > 0) {
      System.out.println(String.format("sound %s volume %.2f", names.get(soundId), left));
      super._play(soundId, left, right, priority, loop, rate);
    }
    return soundId;
  }
}
