package river.sdk.component.handler.base;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of a component router (one component type per subclass). A platform's handler is made by
 * class name the first time the platform is checked, so a platform whose module is not in the app
 * simply fails the check.
 */
public abstract class ComponentHandlerBase {
    private static final String TAG = "ComponentHandlerBase";

    /**
     * A concurrent map, so the check in checked() can read it without taking the lock.
     */
    protected final Map<PlatformInfo.Platform, ComponentHandler> handlers = new ConcurrentHashMap<>();

    public Checker getChecker(ComponentType type) {
        return new Checker(type);
    }

    public class Checker {
        private final ComponentType type;

        Checker(ComponentType type) {
            this.type = type;
        }

        /**
         * True when a handler of this type is loaded for the platform, loading it if needed. A
         * null platform or one without a handler class fails.
         */
        public boolean checked(PlatformInfo.Platform platform) {
            if (platform == null) {
                return false;
            }
            // The map is keyed by platform alone. Once any handler is loaded for a platform, every
            // type checks true for it.
            if (handlers.containsKey(platform)) {
                return true;
            }
            String className = platform.getHandlerClass(type);
            if (className == null) {
                return false;
            }
            // The lock and the second look keep two threads from both creating and initialising a
            // handler for one platform.
            synchronized (handlers) {
                if (handlers.containsKey(platform)) {
                    return true;
                }
                try {
                    ComponentHandler handler = (ComponentHandler) Class.forName(className)
                            .getDeclaredConstructor().newInstance();
                    // The handler is initialised before it is stored, so the lock-free path only
                    // ever finds initialised handlers.
                    handler.init(RiverSDKApplicationProxy.getContext());
                    handlers.put(platform, handler);
                    return true;
                } catch (Exception | LinkageError e) {
                    LogHelper.w(TAG, "no " + type + " handler for " + platform + ": " + e);
                    return false;
                }
            }
        }
    }
}
