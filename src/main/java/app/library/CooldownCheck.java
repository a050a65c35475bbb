package app.library;

import java.util.ArrayList;

public final class CooldownCheck {

    /**
     * null means the check failed and less than 120000 has passed since j.
     */
    public static final PathBatch evaluate(kotlin.jvm.functions.Function0 check, ArrayList arrayList, CooldownCheck cooldown, long j) {
        if (((Boolean) check.invoke()).booleanValue()) {
            return new PathBatch(arrayList, false);
        }
        // At exactly 120000 the wait already counts as expired.
        if (((Number) ElapsedRealtimeSupplier.INSTANCE.invoke()).longValue() - j >= 120000) {
            return new PathBatch(arrayList, true);
        }
        return null;
    }
}
