// Rewrites the support-library references in the AARs named on the command line to AndroidX, in
// place, as Android's build does with Jetifier. Run with: java -cp <jetifier> Jetify.java a.aar...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, null, null);
        for (String name : args) {
            File in = new File(name), out = new File(name + ".jetified");
            processor.transform(Collections.singleton(new FileMapping(in, out)), false);
            if (out.exists() && !out.renameTo(in)) throw new IllegalStateException("cannot replace " + in);
        }
    }
}
