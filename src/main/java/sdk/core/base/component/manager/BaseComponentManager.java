package sdk.core.base.component.manager;

import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;

import java.util.Map;

import river.sdk.component.handler.base.ComponentHandlerBase;

/**
 * Base of a feature manager: the same handler loading as ComponentHandlerBase, under the names
 * the managers use.
 */
public abstract class BaseComponentManager extends ComponentHandlerBase {

    /**
     * This is the same map object as handlers, not a copy. Entries added under either name are
     * seen under both.
     */
    protected final Map<PlatformInfo.Platform, ComponentHandler> componentHandlers = handlers;

    /**
     * Same Checker as getChecker, under the name the managers use.
     */
    public Checker getComponent(ComponentType type) {
        return getChecker(type);
    }
}
