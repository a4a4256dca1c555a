/*
 * Holds DEFAULT_VALUE, which BehaviorReporter uses as the lower bound and fallback for page alive
 * time.
 */
package app.tracking.lifecycle;

import java.util.HashMap;

public class Constants {

    public static final int DEFAULT_VALUE = 0;

    static {
        new HashMap<>();
    }
}
