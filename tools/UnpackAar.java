/*
 * Copies class files out of AAR archives into plain class folders: main walks each argument pair's
 * folder of AARs, picks each AAR's embedded jars, and passes each jar's bytes to unjar, which
 * writes its entries under that pair's output folder; same-named files overwrite, so the last
 * written wins.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Maven puts no AAR on a class path: this writes the classes of each AAR's classes.jar and libs/*.jar
 * into a class folder. Arguments: pairs of (folder of AARs, class folder).
 */
public class UnpackAar {
    public static void main(String[] args) throws IOException {
        // A trailing unpaired argument is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            File[] aars = new File(args[i]).listFiles((d, n) -> n.endsWith(".aar"));
            // listFiles returns null when the path is not a readable directory, so that pair is
            // skipped.
            if (aars == null) continue;
            Path out = Path.of(args[i + 1]);
            for (File aar : aars) {
                try (ZipFile zip = new ZipFile(aar)) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            // The nested jar is read fully into memory because ZipInputStream
                            // needs a stream.
                            unjar(zip.getInputStream(e).readAllBytes(), out);
                        }
                    }
                }
            }
        }
    }

    private static void unjar(byte[] jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries are dropped.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path target = out.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the output folder, such as "../x.class",
                // are skipped.
                if (!target.startsWith(out)) continue;
                Files.createDirectories(target.getParent());
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
