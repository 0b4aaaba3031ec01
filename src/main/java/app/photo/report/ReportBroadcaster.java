/*
 * Sends two boolean broadcasts through the static Companion: action.BOUND with extra boundValue,
 * and action.COCOK with extra cocokValue. Unlike the report intent in ReportChannel, these set no
 * target package.
 */
package app.photo.report;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ReportBroadcaster {
    public static final ReportBroadcaster.Companion Companion = new ReportBroadcaster.Companion(null);

    public static final class Companion {
        public final void sendBoundBroadcast(Context context, boolean bound) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent("action.BOUND");
            intent.putExtra("boundValue", bound);
            context.sendBroadcast(intent);
        }

        public final void sendCocokBroadcast(Context context, boolean cocok) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent("action.COCOK");
            intent.putExtra("cocokValue", cocok);
            context.sendBroadcast(intent);
        }

        private Companion() {
        }

        /**
         * Ignores the marker and delegates to the private constructor, which lets the static
         * Companion field be created.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
