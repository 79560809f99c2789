/*
 * Runs the Jetifier processor once with its default configuration. It maps the file named by the
 * first argument to a rewritten file named by the second, and keeps the previous entry timestamps.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.Set;

/** Rewrites the support-library AAR args[0] to use AndroidX, into args[1]. Run by prepare.sh. */
public class Jetify {
    public static void main(String[] args) {
        // Both arguments are required; with fewer, the array access throws before the transform
        // runs.
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                        false, false, false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
                .transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
