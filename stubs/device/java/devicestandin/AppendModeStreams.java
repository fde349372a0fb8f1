package devicestandin;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

/**
 * Stand-in for the device's append-mode file descriptors, not device code. Robolectric opens a
 * ParcelFileDescriptor with MODE_APPEND at the end of the file, so a stream read from it gets
 * nothing; on the device, append mode moves only the writes, and reading starts at the beginning.
 * This shadow, named in robolectric.properties, starts an input stream made on such a descriptor
 * at the beginning of the file.
 */
@Implements(ParcelFileDescriptor.AutoCloseInputStream.class)
public class AppendModeStreams {
    @RealObject
    private ParcelFileDescriptor.AutoCloseInputStream realStream;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor pfd) {
        Shadow.invokeConstructor(ParcelFileDescriptor.AutoCloseInputStream.class, realStream,
                ClassParameter.from(ParcelFileDescriptor.class, pfd));
        int mode = ReflectionHelpers.getField(Shadow.extract(pfd), "origMode");
        if ((mode & ParcelFileDescriptor.MODE_APPEND) != 0) {
            try {
                realStream.getChannel().position(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
