package devicestandin;

import android.os.IBinder;

import com.drametix.dmservice.ObjectData;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Stand-in for the device service's servicectrl binding (com.drametix.dmservice,
 * action com.drametix.dmservice.action.servicectrl), not device code: executeMethod calls the named
 * method of another stand-in service (named by its class, e.g. devicestandin.GeneralService) with
 * the given arguments and answers its result. Its interface, IServiceCtrlAidl, belongs to the
 * stand-in, because ServiceCtrl loads the interface the binder names.
 */
public class ServiceCtrlService extends IServiceCtrlAidl.Stub {

    @Override
    public ObjectData executeMethod(String serviceClassName, String methodName, ObjectData[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i].getObject();
        }
        DeviceStandIns.log("dmservice.servicectrl",
                "executeMethod(" + serviceClassName + ", " + methodName + ", " + Arrays.toString(values) + ")");
        try {
            IBinder service = DeviceStandIns.get(Class.forName(serviceClassName).asSubclass(IBinder.class));
            if (service == null) {
                throw new IllegalArgumentException("no service " + serviceClassName);
            }
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == values.length) {
                    return new ObjectData(method.invoke(service, values));
                }
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException(e.toString());
        }
        throw new IllegalArgumentException("no method " + methodName + " in " + serviceClassName);
    }
}
